package com.lanvavik.one.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import unnamed.CallStateListener;
import unnamed.Log2;

public class PhoneBroadcastReceiver extends BroadcastReceiver{
	
	/**
	 * One listener for the process, registered at the first phone-state broadcast; later call
	 * states reach it directly, so a ring alerts once.
	 */
	static PhoneStateListener listener;

	// Exposes isAlertAllowed to other classes
	public static boolean checkAlertAllowed(PhoneBroadcastReceiver receiver, String alert_time, int nowTime)
	{
		return receiver.isAlertAllowed(alert_time, nowTime);
	}

	// Returns false when alerts should stay silent at nowTime (minutes since midnight)
	private boolean isAlertAllowed(String alert_time, int nowTime)
	{
		// alert_time = 8:00-10:00
		if (!TextUtils.isEmpty(alert_time))
		{
			// Expects "H:MM-H:MM"; a missing "-" or ":" throws ArrayIndexOutOfBoundsException and
			// a non-numeric part throws NumberFormatException.
			String start_time = alert_time.split("-")[0];
			int s_hour = Integer.parseInt(start_time.split(":")[0]);
			int s_minute = Integer.parseInt(start_time.split(":")[1]);
			int s_time = s_hour * 60 + s_minute; // 8:00 = 480
			String end_time = alert_time.split("-")[1];
			int e_hour = Integer.parseInt(end_time.split(":")[0]);
			int e_minute = Integer.parseInt(end_time.split(":")[1]);
			int e_time = e_hour * 60 + e_minute;// 10:00 = 600

			if(e_time == s_time) // 静音时间设置相同不允许震动
				return false;

			if(s_time <= e_time)
			{
				// Exclusive bounds: 8:00-10:00 (480-600) silences 481 through 599, not 480 or 600.
				if(s_time < nowTime && nowTime < e_time)
				{
					return false;
				}
			}
			else
			{
				// Wrapping window, e.g. 22:00-07:00: silent after 1320 or before 420.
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
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		Log2.log("action="+action);

		// Other actions are only logged.
		if (action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED) && listener == null) {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			listener = new CallStateListener(this);
			telephonyManager.listen(listener,PhoneStateListener.LISTEN_CALL_STATE);
		}
	}

}
