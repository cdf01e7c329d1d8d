/*
 * Runs the four-tab main screen and drives the data exchange between the band, the server and
 * local storage. onCreate builds the views, starts a seven-day download when no upload date is
 * stored yet, and opens the personal tab. onResume registers this activity's handler in MyApp and
 * queues delayed messages on timerHandler. Server replies come back through the ResultHandler in
 * syncTask to onResult, keyed by a numeric code, and each reply starts the next request:
 * day-search replies walk weekList, upload replies step uploadPendingRange one day at a time, and
 * version replies lead to the upgrade dialog. Static accessors give the handler and listener
 * classes access to private state.
 */
package com.lanvavik.one.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvavik.one.bean.DayData;
import com.lanvavik.one.bean.DaysData;
import com.lanvavik.one.bean.State;
import com.lanvavik.one.bean.UpPackageInfo;
import com.lanvavik.one.bean.UploadData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;

import unnamed.MainActivityHandler;
import unnamed.MainAssetsDialogClickListener;
import unnamed.MainConnectClickListener;
import unnamed.MainHandler;
import unnamed.MainUpgradeDialogClickListener;
import unnamed.DayDataStore;
import unnamed.PersonalFragment;
import unnamed.SettingFragment;
import unnamed.SleepInfoFragment;
import unnamed.InfoPagerFragment;
import unnamed.OnResultListener;
import unnamed.ResultHandler;
import unnamed.HttpUtils;
import unnamed.ScreenshotUtils;
import unnamed.AppUtils;
import unnamed.MenuItem;
import unnamed.PopupMenu;
import unnamed.OnMenuItemClickListener;
import unnamed.ShareDialog;
import unnamed.OnShareListener;
import unnamed.Log2;

public class MainActivity extends FragmentActivity implements android.view.View.OnClickListener, OnResultListener,
		OnMenuItemClickListener, OnShareListener
{
	private LinearLayout mainLayout;
	private FrameLayout contentLayout;
	private LinearLayout personalButton;
	private LinearLayout historyButton;
	private LinearLayout sleepingButton;
	private LinearLayout settingButton;
	private LinearLayout menuButton;
	private LinearLayout topLayout;
	private LinearLayout contentBakLayout;
	private View currentTab = null;
	/**
	 * Replaced by a new instance on every tab change in switchTab, and getSyncTask returns
	 * whichever instance is current.
	 */
	private ResultHandler syncTask = null;
	private ProgressDialog progressDialog;
	/**
	 * Created in initViews when Bluetooth is ready but not connected, and replaced in
	 * startSyncTimer. setTimer lets handler classes swap it.
	 */
	private Timer timer; 	//定时发送
	/**
	 * Built by parseVersion from bytes 4 to 7 of a band reply. handleUpPackageInfo compares the
	 * server's version against it.
	 */
	private int firmwareVersion = 0;
	/**
	 * Dates for the first-run download, requested one at a time. weekIndex is the position being
	 * requested, and weekSyncing stays true from the first request until the last reply or a
	 * failure.
	 */
	private ArrayList weekList;
	private int weekIndex;
	private boolean weekSyncing = false;
	private boolean pendingSync = false;
	/**
	 * Bounds of the upload range as date strings. startTime moves one day forward after each
	 * confirmed upload and stops when it equals endTime.
	 */
	private String startTime;
	private String endTime;
	private LinearLayout disconnectTipLayout;
	private TextView disconnectTipText;
	private PersonalFragment personalFragment = null;
	private SleepInfoFragment sleepFragment = null;
	private InfoPagerFragment historyFragment = null;
	private SettingFragment settingFragment = null;
	
	/**
	 * The share popup, the SNS dialog and their item lists are built on first use and then reused.
	 */
	ArrayList shareItems = null;
	PopupMenu sharePopup = null;
	ArrayList snsItems = null;
	ShareDialog snsDialog = null;
	private DayDataStore dayDataStore = null;
	
	/**
	 * Static entry point so outside classes can run the private upload check.
	 */
	public static void runCheckUpload(MainActivity instance)
	{
		instance.checkUpload();
	}
	
	/**
	 * Starts a band sync when the newest stored day has more than 30 unuploaded minutes and the
	 * band is bound and reachable. Otherwise it triggers an upload once an hour has passed since
	 * "upload_time". Example: a stored time 40 minutes old gives a diff of 2,400,000 ms, below
	 * 3,600,000, so nothing happens. A missing key reads as 0, so the diff is the whole epoch time
	 * and the upload fires.
	 */
	private void checkUpload()
	{
		boolean scanStarted = false;
		DayData day = MyApp.dayDataStore.getLatestDay();
		if(day != null)
		{
			if(AppUtils.countUnuploadedMinutes(day.date, day.getData()) > 30)
			{
				if(AppUtils.checkBleReady(this) && MyApp.deviceBound)
				{
					if(MyApp.bluetoothController != null)
					{
						scanStarted = true;
						MyApp.bluetoothController.startBandSync();
					}
				}
			}
		}
		if(!scanStarted)
		{
			//stop scan
			Calendar current = Calendar.getInstance();
			long curTime = current.getTime().getTime();
			long diff = curTime - MyApp.prefs.getLong("upload_time", 0);
			if(diff >= 3600000)
			{
				if(MyApp.bluetoothController != null)
				{
					MyApp.bluetoothController.triggerUpload();
				}
			}
		}
	}
	
	private void selectPersonalTab()
	{
		switchTab(personalButton);
	}
	
	/**
	 * settingFragment is non-null only while the setting tab is shown, so the menu button shows a
	 * toast there instead of the share popup. Every other registered view is a tab button.
	 */
	@Override
	public void onClick(View v)
	{
		if(v.equals(menuButton))
		{
			if(settingFragment != null)
			{
				AppUtils.showToast(this, R.string.no_menu);
			}
			else
			{
				showShareMenu(v);
			}
		}
		else
		{
			switchTab(v);
		}
	}
	
	/**
	 * The popup is anchored to the view from the first call and reused afterwards. Its single item
	 * has id 0, which onMenuItemClick maps to the SNS dialog.
	 */
	private void showShareMenu(View v)
	{
		if(shareItems == null)
		{
			shareItems = new ArrayList();
			MenuItem item = new MenuItem(this, 0, R.drawable.share_icon, R.string.share_str);
			shareItems.add(item);
		}
		if(sharePopup == null)
		{
			sharePopup = new PopupMenu(this, shareItems, v);
			sharePopup.setOnMenuItemClickListener(this);
		}
		sharePopup.show();
	}
	
	/**
	 * Runs from onCreate after setContentView, so findViewById can resolve. syncTask is created
	 * before any request is started.
	 */
	private void initViews()
	{
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = getWindowManager();
		Display dis = wm.getDefaultDisplay();
		dis.getMetrics(dm);
		MyApp.displayMetrics = dm;
		
		this.syncTask = new ResultHandler(this);
		
		// Dismisses any earlier global spinner before replacing it, so at most one is held.
		if(MyApp.globalProgressDialog != null)
		{
			MyApp.globalProgressDialog.dismiss();
			MyApp.globalProgressDialog = null;
		}
		
		MyApp.globalProgressDialog = AppUtils.createSpinnerDialog(this, R.string.syn_loading);
		boolean alreadyConnected = false;
		// Connection state comes from the launching intent, and a missing extra means not
		// connected.
		alreadyConnected = this.getIntent().getBooleanExtra("isConn", false);
		MyApp.isConnected = alreadyConnected;
		if(AppUtils.checkBleReady(this))
		{
			if(!MyApp.isConnected)
			{
				this.timer = new Timer();
				// Repeated sends with code 12 start only when Bluetooth is ready and the band is
				// not already connected.
				AppUtils.startTimedSend(this.connHandler, this.timer, MyApp.bluetoothController, 
						new int[]{12});
			}
		}
		
		String lastDate = MyApp.dayDataStore.getLastUploadDate();
		// An empty last-upload date marks a first run. Only the date at index 0 is requested here,
		// and onResult case 50 chains the rest.
		if(TextUtils.isEmpty(lastDate))
		{
			//获取当前最新的一周时间
			weekList = AppUtils.getLastSevenDates();
			Log2.log("week.size() = "+weekList.size(), new Object[0]);
			if(weekList.size() > 0)
			{
				// Without a network no request starts, so weekSyncing stays false and onResume
				// still queues message 4.
				if(!HttpUtils.isNetworkAvailable(this))
				{
					AppUtils.showToast(this, R.string.pleaseCheckNetwork);
				}
				else
				{
					weekIndex = 0;
					if(this.progressDialog != null)
					{
						this.progressDialog.dismiss();
						this.progressDialog = null;
					}
					this.progressDialog = AppUtils.createSpinnerDialog(this, R.string.last_seven_day_data);
					this.progressDialog.show();
					Log2.log("week.0 = "+(String)weekList.get(weekIndex), new Object[0]);
					weekSyncing = true;
					AppUtils.startDataSearch(syncTask, (String)weekList.get(weekIndex));
				}
			}
			else
			{
				AppUtils.startDateSync();
			}
		}
		
		mainLayout = (LinearLayout)this.findViewById(R.id.main_lnly);
		contentLayout = (FrameLayout)this.findViewById(R.id.content);
		personalButton = (LinearLayout)this.findViewById(R.id.btn_personal);
		historyButton = (LinearLayout)this.findViewById(R.id.btn_history);
		sleepingButton = (LinearLayout)this.findViewById(R.id.btn_sleeping);
		settingButton = (LinearLayout)this.findViewById(R.id.btn_setting);
		topLayout = (LinearLayout)this.findViewById(R.id.useless_maintop);
		menuButton = (LinearLayout)this.findViewById(R.id.btn_menu);
		contentBakLayout = (LinearLayout)this.findViewById(R.id.content_bak_layout);
		disconnectTipLayout = (LinearLayout)this.findViewById(R.id.disconnect_tip_lnly);
		disconnectTipText = (TextView)this.findViewById(R.id.disconnect_tip_txt);
		
		personalButton.setOnClickListener(this);
		historyButton.setOnClickListener(this);
		sleepingButton.setOnClickListener(this);
		settingButton.setOnClickListener(this);
		menuButton.setOnClickListener(this);
		
		disconnectTipText.setTypeface(MyApp.cnTypeface);
	}
	
	/**
	 * Both listeners are built at field initialisation, so they exist before onCreate runs.
	 */
	private View.OnClickListener disconnectClickListener = new MainConnectClickListener(this);
	private Handler connHandler = new MainActivityHandler(this);
	
	public static Timer getTimer(MainActivity instance)
	{
		return instance.timer;
	}
	
	public static Handler getConnHandler(MainActivity instance)
	{
		return instance.connHandler;
	}
	
	/**
	 * While the setting tab is uploading, every reply goes to that fragment and none of the cases
	 * below run.
	 */
	@Override
	public void onResult(int what, String result)
	{
		if(this.settingFragment != null && this.settingFragment.isUploading())
		{
			this.settingFragment.handleResult(what, result);
		}
		else
		{
			switch(what)
			{
			// Request failure. This case tells mainHandler to refresh today (message 38), closes
			// the spinner and ends the seven-day walk.
			case -1:
				if(MyApp.mainHandler != null)
				{
					Message msg = new Message();
					msg.what = 38;
					msg.obj = MyApp.today;
					MyApp.mainHandler.sendMessage(msg);
				}
				if(this.progressDialog != null)
				{
					this.progressDialog.dismiss();
					this.progressDialog = null;
				}
				if(pendingSync)
				{
					pendingSync = false;
				}
				weekSyncing = false;
				AppUtils.showToast(this, R.string.connfail);
				break;
			// One day of the seven-day download. A parse error is printed and skipped, so the walk
			// still moves on. With seven dates, the seventh reply raises weekIndex to 7, which
			// ends the walk: the list is cleared, the index is reset, and a date sync starts if
			// the store still has no day.
			case 50:
				DaysData daysData = new DaysData();
				AppUtils.fillFromJson(result, daysData);
				try
				{
					JSONArray contentArray = new JSONArray(daysData.data);
					AppUtils.saveDayRecords(contentArray, daysData.searchDateTime, false);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				weekIndex++;
				if(weekList == null || weekIndex >= weekList.size())
				{
					weekIndex = 0;
					weekSyncing = false;
					if(weekList != null)
					{
						weekList.clear();
					}
					if(this.progressDialog != null)
					{
						this.progressDialog.dismiss();
						this.progressDialog = null;
					}
					if(MyApp.dayDataStore.getLatestDay() == null)
					{
						AppUtils.startDateSync();
					}
				}
				else
				{
					AppUtils.startDataSearch(syncTask, (String)weekList.get(weekIndex));
				}
				break;
			case 10001:
				UpPackageInfo upPackageInfo = new UpPackageInfo();
				AppUtils.fillFromJson(result, upPackageInfo);
				handleUpPackageInfo(upPackageInfo);
				break;
			// Upload range reply. Status 1 takes both bounds from the server. Any other status
			// starts from the earliest local date, and with no local data nothing is uploaded.
			case 10002:
				UploadData uploadData = new UploadData();
				AppUtils.fillFromJson(result, uploadData);
				if(uploadData.status == 1)
				{
					startTime = uploadData.startTime;
					endTime = uploadData.endTime;
					uploadPendingRange();
				}
				else
				{
					startTime = MyApp.dayDataStore.getEarliestDate();
					if(startTime != null)
					{
						endTime = uploadData.endTime;
						uploadPendingRange();
					}
				}
				break;
			// A confirmed day moves startTime forward and uploads the next day. A refused day
			// closes the spinner and ends the chain.
			case 10003:
				State state = new State();
				AppUtils.fillFromJson(result, state);
				if(state.status == 1)
				{
					startTime = AppUtils.addDays(startTime, 1);
					uploadPendingRange();
				}
				else
				{
					if(this.progressDialog != null)
					{
						this.progressDialog.dismiss();
						this.progressDialog = null;
					}
				}
				break;
			case 10004:
				if(this.progressDialog != null)
				{
					this.progressDialog.dismiss();
					this.progressDialog = null;
				}
				AppUtils.loadUpgradeFiles(this.getCacheDir());
				break;
			// Code 10005 requests the upgrade download. Code 10004, handled above, loads the
			// downloaded files from the cache directory.
			case 10005:
				AppUtils.startUpgradeDownload(syncTask, 2, this.getCacheDir());
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Uploads the single day at startTime. The end is exclusive: for a range from day A to day C,
	 * A is sent, a confirmed A leads to B, and at C the bounds are equal, so the chain stops.
	 * startTime must be non-null when this runs.
	 */
	public void uploadPendingRange()
	{
		Log2.log("startTime = "+startTime+",endTime = "+endTime, new Object[0]);
		if(!startTime.equals(endTime))
		{
			String json = MyApp.dayDataStore.getDayJson(startTime);
			if(!TextUtils.isEmpty(json))
			{
				try
				{
					JSONArray array = new JSONArray(json);
					// Stored days are sent only when they are empty or hold exactly 1440 entries,
					// one per minute. Any other length sends nothing and ends the chain.
					if(array.length() == 0 || array.length() == 1440)
					{
						Log2.log("上传有数据"+json, new Object[0]);
						AppUtils.startDataReport(syncTask, startTime, json);
					}
				}
				catch(JSONException e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				String lastDate = MyApp.dayDataStore.getLastUploadDate();
				if(TextUtils.isEmpty(lastDate) || AppUtils.isDateAfter(startTime, lastDate))
				{
					Log2.log("上传[]", new Object[0]);
					AppUtils.startDataReport(syncTask, startTime, "[]");
				}
			}
		}
	}
	
	private void handleUpPackageInfo(UpPackageInfo pack)
	{
		SharedPreferences.Editor editor = MyApp.prefs.edit();
		if(pack.status == 1)
		{
			Log2.log("version = "+pack.versionNumber, new Object[0]);
			int version = 0;
			// Only upgrade type 3 is acted on. The server version is hex, so "1A" parses to 26. A
			// newer version is saved under both image and resource keys and the dialog opens.
			// Otherwise both keys are reset to 0.
			switch(pack.upgradeType)
			{
			case 3:
				version = Integer.valueOf(pack.versionNumber, 16);
				if(version > firmwareVersion)
				{
					editor.putInt("imageVersion", version);
					editor.putInt("resVersion", version);
					editor.commit();
					showUpgradeDialog(3);
				}
				else
				{
					editor.putInt("imageVersion", 0);
					editor.putInt("resVersion", 0);
					editor.commit();
				}
				break;
			default:
				break;
			}
		}
		else
		{
			if(progressDialog != null)
			{
				progressDialog.dismiss();
				progressDialog = null;
			}
			AppUtils.showToast(this, R.string.getinfo_fail);
		}
	}
	
	/**
	 * Shared by the upgrade and repair dialogs. Each dismisses the previous one, so only one is
	 * held at a time.
	 */
	private AlertDialog alertDialog = null;
	private void showUpgradeDialog(int tag)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);	
		
		String title = this.getString(R.string.upgrade_firmware);
		String msg = this.getString(R.string.check_up);
		builder.setPositiveButton(R.string.ok, new MainUpgradeDialogClickListener(this, tag));
		
		if(alertDialog != null)
		{
			alertDialog.dismiss();
			alertDialog = null;
		}
		alertDialog = builder.create();
		alertDialog.setTitle(title);
		alertDialog.setMessage(msg);
		alertDialog.setIcon(0);
		alertDialog.show();
	}
	
	private void showRepairDialog(final boolean noDir)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);	
		
		String title = this.getString(R.string.repair);
		String msg = this.getString(R.string.version_error);
		builder.setPositiveButton(R.string.ok, new MainAssetsDialogClickListener(this));
		
		if(alertDialog != null)
		{
			alertDialog.dismiss();
			alertDialog = null;
		}
		alertDialog = builder.create();
		alertDialog.setTitle(title);
		alertDialog.setMessage(msg);
		alertDialog.setIcon(0);
		alertDialog.show();
	}
	
	/**
	 * With animation set, the tap text and click listener are applied only when the tip is hidden,
	 * so a tip already on screen keeps its state. Without animation, the other text is set and
	 * tapping is disabled. Visibility then follows visible.
	 */
	private void updateDisconnectTip(boolean visible, boolean animation)
	{
		if(animation)
		{
			if(this.disconnectTipLayout.getVisibility() == View.GONE)
			{
				this.disconnectTipText.setText(R.string.disconnect_tip);
				this.disconnectTipLayout.setOnClickListener(this.disconnectClickListener);
			}
		}
		else
		{
			this.disconnectTipText.setText(R.string.disconnect_click_tip);
			this.disconnectTipLayout.setOnClickListener(null);
		}
		if(visible)
		{
			this.disconnectTipLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			this.disconnectTipLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Reads bytes 4 to 7 as a big-endian int, so data needs at least 8 bytes. For example, 01 02
	 * 0A FF gives 0x01020AFF. The & 0xFF keeps a byte such as 0xFF from sign-extending to -1 and
	 * setting all the higher bits.
	 */
	private void parseVersion(byte[] data)
	{
		byte[] version = new byte[4];
		this.firmwareVersion = 0;
		for(int i=0;i<4;i++)
		{
			version[i] = data[i+4];
			this.firmwareVersion |= ((data[i + 4] & 0xFF) << ((3-i)*8));
		}
		Log2.log("version = "+String.format(Locale.US, "0x%08x", firmwareVersion), new Object[0]);
		// Only a version passing isValidVersion asks the server for upgrade info. Otherwise the
		// repair dialog is shown.
		if(AppUtils.isValidVersion(version))
		{
			if(!HttpUtils.isNetworkAvailable(this))
			{
				AppUtils.showToast(this, R.string.pleaseCheckNetwork);
			}
			else
			{
				AppUtils.startUpgradeAsk(syncTask, 3);
			}
		}
		else
		{
			showRepairDialog(true);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView, or Android throws.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_main);
		this.dayDataStore = new DayDataStore(this);
		initViews();
		selectPersonalTab();
		// The disconnect tip starts hidden with no click listener.
		this.updateDisconnectTip(false, false);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// Drops the delayed codes 0 to 4 so work queued by onResume does not run while paused.
		timerHandler.removeMessages(0);
		timerHandler.removeMessages(1);
		timerHandler.removeMessages(2);
		timerHandler.removeMessages(3);
		timerHandler.removeMessages(4);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Queues code 0 after 200 ms and code 1 after 8 s. Code 4 is queued after 3 s only when no
		// seven-day walk is running.
		this.timerHandler.sendEmptyMessageDelayed(0, 200);
		// Background code posts to MyApp.mainHandler, so pointing it at connHandler routes those
		// messages to this activity.
		MyApp.mainHandler = this.connHandler;
		MyApp.currentActivity = this;
		this.startSyncTimer();
		this.timerHandler.sendEmptyMessageDelayed(1, 8000);
		if(!weekSyncing)
		{
			this.timerHandler.sendEmptyMessageDelayed(4, 3000);
		}
	}
	
	private Handler timerHandler = new MainHandler(this);
	
	public static PersonalFragment getPersonalFragment(MainActivity instance)
	{
		return instance.personalFragment;
	}
	
	/**
	 * Runs only for a bound band with syncEnabled off. A cancelled Timer cannot be reused, so a
	 * new one is made before range sends with code 20 start.
	 */
	private void startSyncTimer()
	{
		if(MyApp.deviceBound)
		{
			if(!MyApp.syncEnabled)
			{
				if(this.timer != null)
				{
					this.timer.cancel();
					this.timer = null;
				}
				this.timer = new Timer();
				AppUtils.startTimedSendRange(this.connHandler, this.timer, MyApp.bluetoothController, 
						new int[]{20}, 5, 2);
			}
		}
	}
	
	/**
	 * Clicking the current tab does nothing, and its transaction is never committed. An unknown id
	 * still resets all fragment fields but replaces no fragment and uses color 0.
	 */
	private void switchTab(View v)
	{
		FragmentTransaction fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
		if(this.currentTab != v)
		{
			int backColor = 0;
			int frontColor = 0;
			this.currentTab = v;
			// Every switch gets a fresh ResultHandler, and all fragment fields are reset. Only the
			// field of the shown tab is then non-null.
			this.syncTask = new ResultHandler(this);
			this.personalFragment = null;
			this.sleepFragment = null;
			this.historyFragment = null;
			this.settingFragment = null;

			
			personalButton.setBackgroundResource(0);
			historyButton.setBackgroundResource(0);
			sleepingButton.setBackgroundResource(0);
			settingButton.setBackgroundResource(0);
			switch(v.getId())
			{
			case R.id.btn_personal:
				backColor = R.color.personal_back;
				frontColor = R.color.personal_frone;
				this.personalFragment = new PersonalFragment();
				fragmentTransaction.replace(R.id.content, this.personalFragment);
				break;
			case R.id.btn_history:
				backColor = R.color.sport_back;
				frontColor = R.color.sport_frone;
				this.historyFragment = new InfoPagerFragment();
				fragmentTransaction.replace(R.id.content, this.historyFragment);
				break;
			case R.id.btn_sleeping:
				backColor = R.color.sleep_back;
				frontColor = R.color.sleep_frone;
				this.sleepFragment = new SleepInfoFragment();
				fragmentTransaction.replace(R.id.content, this.sleepFragment);
				break;
			case R.id.btn_setting:
				backColor = R.color.setting_back;
				frontColor = R.color.setting_frone;
				this.settingFragment = new SettingFragment();
				fragmentTransaction.replace(R.id.content, this.settingFragment);
				break;
			default:
				break;
			}
			// The setting tab leaves the content backdrop without a background, while the other
			// tabs take their front color.
			if(v.getId() != R.id.btn_setting)
			{
				this.contentBakLayout.setBackgroundResource(frontColor);
			}
			else
			{
				this.contentBakLayout.setBackgroundResource(0);
			}
			v.setBackgroundResource(frontColor);
			topLayout.setBackgroundResource(backColor);
			fragmentTransaction.commit();
		}
	}
	
	public static ResultHandler getSyncTask(MainActivity instance)
	{
		return instance.syncTask;
	}
	
	public static ProgressDialog getProgressDialog(MainActivity instance)
	{
		return instance.progressDialog;
	}
	
	public static void updateDisconnectTipFor(MainActivity instance, boolean visible, boolean animation)
	{
		instance.updateDisconnectTip(visible, animation);
	}
	
	public static SettingFragment getSettingFragment(MainActivity instance)
	{
		return instance.settingFragment;
	}
	
	public static void setProgressDialog(MainActivity instance, ProgressDialog d)
	{
		instance.progressDialog = d;
	}
	
	public static void setTimer(MainActivity instance, Timer timer)
	{
		instance.timer = timer;
	}

	public static Handler getUiHandler(MainActivity instance)
	{
		return instance.timerHandler;
	}
	
	public static void startSyncTimerFor(MainActivity instance)
	{
		instance.startSyncTimer();
	}
	
	public static void handleVersionBytesFor(MainActivity instance, byte[] data)
	{
		instance.parseVersion(data);
	}
	
	/**
	 * The activity is not finished here, so it stays alive behind the home screen.
	 */
	@Override
	public void onBackPressed()
	{
		//按返回键时跳到桌面上去
		Intent intent = new Intent(Intent.ACTION_MAIN);  
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);  
        startActivity(intent);
	}

	/**
	 * Ids 0 and 1 match the two SNS items. Both send a screen capture, and the last argument picks
	 * chat (0) or moments (1).
	 */
	@Override
	public void onShareItemClick(MenuItem item) 
	{
		switch(item.getId())
		{
		case 0:
			Bitmap bmp = ScreenshotUtils.captureScreen(this, 1);
			AppUtils.shareToWeChat(this, bmp, getString(R.string.webchat), 0);
			break;
		case 1:
			bmp = ScreenshotUtils.captureScreen(this, 1);
			AppUtils.shareToWeChat(this, bmp, getString(R.string.webchat_moments), 1);
			break;
			default:break;
		}
	}

	private void showSnsMenu()
	{
		if(snsItems == null)
		{
			snsItems = new ArrayList();
			MenuItem item = new MenuItem(this, 0, R.drawable.sns_weixin_icon, R.string.webchat);
			snsItems.add(item);
			item = new MenuItem(this, 1, R.drawable.sns_weixin_timeline_icon, R.string.webchat_moments);
			snsItems.add(item);
		}
		if(snsDialog == null)
		{
			snsDialog = new ShareDialog(this, snsItems);
			snsDialog.setOnShareListener(this);
		}
		snsDialog.show();
	}
	
	@Override
	public void onMenuItemClick(MenuItem item) 
	{
		switch(item.getId())
		{
		case 0:
			showSnsMenu();
			break;
			default:break;
		}
	}
}
