/*
 * Receives a broadcast and hands this receiver and the context to a newly started
 * AlarmCheckThread. It also holds a quiet-window test for strings in "H:MM-H:MM" form, which other
 * classes reach through the static checkAlertAllowed by passing a receiver instance.
 */
package com.lanvavik.one.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import unnamed.AlarmCheckThread;

public class AlertReceiver extends BroadcastReceiver {

    // Exposes isAlertAllowed to other classes
    public static boolean checkAlertAllowed(AlertReceiver receiver, String alert_time, int nowTime)
    {
        return receiver.isAlertAllowed(alert_time, nowTime);
    }

    // Returns false when alerts should stay silent at nowTime (minutes since midnight)
    private boolean isAlertAllowed(String alert_time, int nowTime)
    {
        // alert_time = 8:00-10:00
        if (!TextUtils.isEmpty(alert_time))
        {
            // Both ends are parsed to minutes since midnight. A string with no "-" or ":", or with
            // non-numeric parts, throws here instead of returning.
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

            // For a window within one day, only times strictly inside it are silent, so nowTime
            // 480 or 600 still alerts.
            if(s_time <= e_time)
            {
                if(s_time < nowTime && nowTime < e_time)
                {
                    return false;
                }
            }
            else
            {
                // A start after the end means the window crosses midnight: 22:00-07:00 gives 1320
                // and 420, so 60 (01:00) and 1400 are silent, while 1320 itself alerts.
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
        // Every broadcast starts its own new AlarmCheckThread.
        new AlarmCheckThread(this,context).start();
    }
}
