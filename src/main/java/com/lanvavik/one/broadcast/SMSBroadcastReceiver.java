/*
 * Handles an incoming broadcast by reading preferences and the Bluetooth controller from MyApp
 * statics, and returns early if either is null. It then checks the current minute against two
 * configured quiet windows and the "alarm2" switch. If none of these silences the alert and
 * syncEnabled is false, it sends {0, 1} through the controller. The quiet-window parsing and
 * comparison match the other receivers' private copies.
 */
package com.lanvavik.one.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.lanvavik.one.activity.MyApp;

import java.util.Calendar;

import unnamed.Log2;
import unnamed.SmsSentHandler;

public class SMSBroadcastReceiver extends BroadcastReceiver {

	private Handler handler = new SmsSentHandler(this);

	// Returns false when alerts should stay silent at nowTime (minutes since midnight)
	private boolean isAlertAllowed(String alert_time, int nowTime)
	{
		// alert_time = 8:00-10:00
		if (!TextUtils.isEmpty(alert_time))
		{
			String start_time = alert_time.split("-")[0];
			int s_hour = Integer.parseInt(start_time.split(":")[0]);
			int s_minute = Integer.parseInt(start_time.split(":")[1]);
			int s_time = s_hour * 60 + s_minute; // 8:00 = 480
			String end_time = alert_time.split("-")[1];
			int e_hour = Integer.parseInt(end_time.split(":")[0]);
			int e_minute = Integer.parseInt(end_time.split(":")[1]);
			int e_time = e_hour * 60 + e_minute;// 10:00 = 600

			// Equal ends, such as "8:00-8:00", make every minute of the day silent.
			if(e_time == s_time) // 静音时间设置相同不允许震动
				return false;

			if(s_time <= e_time)
			{
				if(s_time < nowTime && nowTime < e_time)
				{
					return false;
				}
			}
			else
			{
				// Crossing midnight, 23:00-06:30 gives 1380 and 390: nowTime 1390 and 100 are
				// silent, and 600 alerts.
				if(s_time < nowTime || nowTime < e_time)
				{
					return false;
				}
			}
			return true;

		}else
		{
			return true;
		}
	}

	@Override
	public void onReceive(final Context context, Intent intent) {

		Log2.log("---短信到达---");

		// Both MyApp statics must be set before anything is read or sent; otherwise the broadcast
		// is ignored.
		if (MyApp.prefs==null) {
			return;
		}
		if (MyApp.bluetoothController == null)
		{
			return;
		}
		// alarm2 defaults to true, so alerts stay on until the preference is written as false.
		boolean alarm2 = MyApp.prefs.getBoolean("alarm2",true);

		Calendar calendar = Calendar.getInstance();
		int currHour = calendar.get(Calendar.HOUR_OF_DAY);// 获取当前小时
		int currMinute = calendar.get(Calendar.MINUTE);//获取当前分钟
		// Minutes since midnight, the unit isAlertAllowed compares against; 13:45 gives 825.
		int currTime = currHour*60 + currMinute;
		String notiTime1 = MyApp.prefs.getString("noti_one", "");
		String notiTime2 = MyApp.prefs.getString("noti_two", "");

		// Either configured window can silence the alert; an unset window reads as empty, which
		// isAlertAllowed never treats as silent.
		if (!isAlertAllowed(notiTime1,currTime) || !isAlertAllowed(notiTime2,currTime)
            || alarm2 == false )
		{
			return;
		}


		// Sending also requires syncEnabled to be false; when it is true, this alert is dropped,
		// not deferred.
		if (MyApp.bluetoothController != null && MyApp.syncEnabled == false &&
            alarm2 == true)
		{
			MyApp.bluetoothController.sendData(new int[]{0, 1});
		}
	}

}
