/*
 * Holds app-wide state in public static fields that activities, handlers and the Bluetooth proxy
 * read and write directly. onCreate picks a Bluetooth proxy by API level, loads two fonts, opens
 * the "info" preferences, creates the shared DayDataStore, and stores today's date and title. It
 * then loads the user profile and per-event settings from the preferences. prefs must be assigned
 * before loadMyInfo and loadCustomSetting, which read it. initBluetooth runs first, before prefs
 * is set.
 */
package com.lanvavik.one.activity;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;

import com.lanvavik.one.bean.CustomSetting;
import com.lanvavik.one.bean.MyInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;

import unnamed.DayDataStore;
import unnamed.BleServiceProxy;
import unnamed.GalaxyServiceProxy;
import unnamed.Api18ServiceProxy;
import unnamed.Log2;

public class MyApp extends Application
{
	public static MyInfo myInfo = null;
	public static CustomSetting customSetting = null;
	public static Typeface cnTypeface;
	public static Typeface symbolTypeface;
	
	public static ArrayList monthDates;
	public static ArrayList weekDates;
	public static String dayTitle;
	public static String textValue;
	public static JSONArray dataArray;
	public static String today;
	public static BluetoothAdapter bluetoothAdapter;
	/**
	 * Stays null below API 17, which is why callers check it before use.
	 */
	public static BleServiceProxy bluetoothController;
	public static Handler serviceHandler;
	/**
	 * Set by MainActivity.onResume to that activity's connection handler.
	 */
	public static Handler mainHandler;
	public static boolean bluetoothSupported;
	public static boolean deviceBound;
	
	public static Activity currentActivity;
	
	/**
	 * MainActivity.startSyncTimer starts its timer only while this is false and deviceBound is
	 * true.
	 */
	public static boolean syncEnabled;
	
	public static boolean extraFlag;
	public static boolean isConnected;
	
	public static ProgressDialog globalProgressDialog;
	
	public static DisplayMetrics displayMetrics;
	
	public static DayDataStore dayDataStore;
	
	/**
	 * Null until onCreate opens the "info" preferences.
	 */
	public static SharedPreferences prefs;
	public static boolean spareFlag;
	public static Calendar startCalendar;
	public static Calendar endCalendar;
	public static int syncMinute;
	public static int syncEndMinute;
	public static String captureFileName;
	public static boolean auxFlag;
	
	public static int uploadCount;
	public static int receiveCount;
	public static int extraCount;

	public static File cacheDir;

	/** Path of the local cropped avatar, null until a crop is made. */
	public static String avatarPath;
	/** The day a band sync is reading, and whether it is today. */
	public static int syncYear;
	public static int syncMonth;
	public static int syncDay;
	public static boolean startDateIsToday;
	/** Set while the service looks for the bound band again after the link was lost. */
	public static boolean isReconnecting;
	/** Set when the user dropped the link, so it is not restored by itself. */
	public static boolean manualDisconnect;
	public static Object session;
	public static boolean bleIdle;
	public static Handler activeHandler;
	public static boolean isBind;
	public static boolean isPaired;
	public static boolean isUnbound;
	/**
	 * API 17 gets GalaxyServiceProxy and higher levels get Api18ServiceProxy. The service opens
	 * only when the proxy returns an adapter.
	 */
	private void initBluetooth()
	{
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			if(Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1)
			{
				bluetoothController = new GalaxyServiceProxy(this);
			}
			else if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1)
			{
				bluetoothController = new Api18ServiceProxy(this);
			}
			if(bluetoothController != null)
			{
				bluetoothAdapter = bluetoothController.getAdapter();
				if(bluetoothAdapter != null)
				{
					bluetoothController.openService();
				}
			}
		}
	}
	
	/**
	 * Missing keys fall back to defaults, such as "0.00" height and "1990.01.01" age. The seventh
	 * argument is always 0.
	 */
	private void loadMyInfo()
	{
		myInfo = new MyInfo(prefs.getString("email", ""), 
				prefs.getString("nickname", ""), 
				prefs.getString("height", "0.00"), 
				prefs.getString("bodyWeight", "0.0"), 
				prefs.getString("age", "1990.01.01"), 
				prefs.getInt("sex", 0),
				0, 
				prefs.getString("imageUrl", ""),
				prefs.getInt("heightType", 0),
				prefs.getString("productNumber", ""),
				prefs.getString("macAddress", ""));
		Log.e("ONE_WATCH", "info.macAddress="+myInfo.macAddress);
	}
	
	/**
	 * Missing keys default to 3 for phone, 1 for message, pair and disconnect, and 2 for the rest.
	 */
	private void loadCustomSetting()
	{
		customSetting = new CustomSetting(prefs.getInt("phoneShakeTimes", 3), 
				prefs.getInt("messageShakeTimes", 1), 
				prefs.getInt("mailShakeTimes", 2), 
				prefs.getInt("calShakeTimes", 2), 
				prefs.getInt("pairShakeTimes", 1), 
				prefs.getInt("disconnectShakeTimes", 1), 
				prefs.getInt("webchatShakeTimes", 2), 
				prefs.getInt("qqShakeTimes", 2), 
				prefs.getInt("alarmShakeTimes", 2), 
				prefs.getInt("normalShowTimes", 2));
	}
	
	@Override
    public void onCreate()
	{
        super.onCreate();
        Log2.log("MyApp:onCreate", "");
        this.initBluetooth();
        
        cnTypeface = Typeface.createFromAsset(this.getAssets(), "fonts/cnfont.ttf");
        symbolTypeface = Typeface.createFromAsset(this.getAssets(), "fonts/nofont.otf");
        
        prefs = this.getSharedPreferences("info", Context.MODE_PRIVATE);
        
        dayDataStore = new DayDataStore(this.getApplicationContext());

    	Calendar c = Calendar.getInstance();
    	// The date is computed once at process start, and this class does not refresh it.
    	today = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    	// Calendar.MONTH is zero-based, so March 5 yields 2 + 1 = 3 and 5 for the title format.
    	dayTitle = String.format(Locale.US, this.getString(R.string.show_slect_data), c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE));
    	MyApp.cacheDir = this.getCacheDir();
    	
    	this.loadMyInfo();
    	this.loadCustomSetting();
    }
}
