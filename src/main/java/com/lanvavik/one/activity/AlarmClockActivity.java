/*
 * Lets the user review, add and send up to four alarms. The list comes from MyApp.dayDataStore,
 * and the toString text of each alarm is recorded when the screen opens. On Save the current list
 * is compared with that snapshot. Only when something differs are the enabled alarms packed into
 * an int array and sent through a timed Bluetooth send, with a spinner shown. AlarmClockHandler
 * reaches the dialog, timer, alarms and adapter through the static accessors, and can call
 * saveAlarms to rewrite the store. Destroying the activity drops pending handler messages and
 * cancels the timer.
 */
package com.lanvavik.one.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavik.one.bean.Alarm;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;

import unnamed.AddAlarmTimeDialog;
import unnamed.AlarmClockAdapter;
import unnamed.AlarmClockHandler;
import unnamed.AppUtils;

public class AlarmClockActivity extends Activity implements View.OnClickListener
{
    private ImageView quitImage;
    private TextView titleText, addText;
    private LinearLayout addLayout;
    private Button saveButton;
    private ListView alarmListView;
    private AlarmClockAdapter adapter;
    /**
     * Holds each alarm's text as it was when the screen opened and is used only to detect edits on
     * save.
     */
    private ArrayList alarmLabels;
    private ArrayList alarms;
    private Handler handler = new AlarmClockHandler(this);
    private Timer timer;
    private ProgressDialog progressDialog;

    public static ProgressDialog getProgressDialog(AlarmClockActivity activity)
    {
        return activity.progressDialog;
    }

    public static void setProgressDialog(AlarmClockActivity activity, ProgressDialog progressDialog)
    {
        activity.progressDialog = progressDialog;
    }

    public static Timer getTimer(AlarmClockActivity activity)
    {
        return activity.timer;
    }

    public static void setTimer(AlarmClockActivity activity, Timer timer)
    {
        activity.timer = timer;
    }

    public static void saveAlarms(AlarmClockActivity activity)
    {
        activity.persistAlarms();
    }

    public static ArrayList getAlarms(AlarmClockActivity activity)
    {
        return activity.alarms;
    }

    public static AlarmClockAdapter getAdapter(AlarmClockActivity activity)
    {
        return activity.adapter;
    }

    private void initViews()
    {
        titleText = (TextView) findViewById(R.id.title_txt);
        quitImage = (ImageView) findViewById(R.id.quit_image);
        addLayout = (LinearLayout) findViewById(R.id.add_lnly);
        addText = (TextView) findViewById(R.id.add_txt);
        alarmListView = (ListView) findViewById(R.id.clock_listview);
        saveButton = (Button) findViewById(R.id.alarm_save);
        alarms = MyApp.dayDataStore.getAlarms();
        this.alarmLabels = new ArrayList();
        Iterator iterator = this.alarms.iterator();
        while (iterator.hasNext())
        {
            Alarm alarm = (Alarm) iterator.next();
            this.alarmLabels.add(alarm.toString());
        }
        this.adapter = new AlarmClockAdapter(this, this, this.alarms);
        this.alarmListView.setAdapter(this.adapter);

        this.titleText.setTypeface(MyApp.cnTypeface);
        this.saveButton.setTypeface(MyApp.cnTypeface);
        this.addText.setTypeface(MyApp.cnTypeface);

        this.addLayout.setOnClickListener(this);
        this.quitImage.setOnClickListener(this);
        this.saveButton.setOnClickListener(this);
    }

    public void onClick(View view)
    {
        switch (view.getId())
        {
        default:
            break;
        case R.id.quit_image:
            finish();
            break;
        case R.id.add_lnly:
            // Adding is refused once four alarms exist. A null list skips the check and still
            // opens the time dialog.
            if ((this.alarms != null) && (this.alarms.size() == 4))
            {
                Toast.makeText(this, getResources().getString(R.string.alarm_count), Toast.LENGTH_SHORT).show();
                return;
            }
            new AddAlarmTimeDialog(this).show(getFragmentManager(), "current_timepicker");
            return;
        case R.id.alarm_save:
            // A different count means an alarm was added or removed, so the alarms are sent
            // without comparing entries.
            if (this.alarms.size() != this.alarmLabels.size())
            {
                sendAlarms();
                return;
            }
            // With the same count, any alarm whose current text is not in the snapshot counts as a
            // change and triggers a send. If every alarm matches, the screen just closes without
            // sending.
            Iterator iterator = this.alarms.iterator();
            while (iterator.hasNext())
            {
                Alarm alarm = (Alarm) iterator.next();
                if (this.alarmLabels.contains(alarm.toString()))
                {
                    continue;
                }
                sendAlarms();
                return;
            }
            finish();
            return;
        }
    }

    /**
     * Replaces the stored alarms wholesale: it clears the store, then re-adds every alarm in list
     * order. Disabled alarms are included, each with its seven day flags and getAllType value.
     */
    private void persistAlarms()
    {
        MyApp.dayDataStore.clearAlarms();
        Iterator iterator = this.alarms.iterator();
        while (iterator.hasNext())
        {
            Alarm alarm = (Alarm) iterator.next();
            MyApp.dayDataStore.addAlarm(alarm.getHour(), alarm.getMinute(), alarm.getEnable_one(), alarm.getEnable_two(),
                    alarm.getEnable_three(), alarm.getEnable_four(), alarm.getEnable_five(), alarm.getEnable_six(),
                    alarm.getEnable_seven(), alarm.getAllType());
        }
    }

    private void sendAlarms()
    {
        // The first pass counts enabled alarms to size the array: one leading element plus three
        // per enabled alarm. For example, two enabled alarms give 1 + 2*3 = 7 ints.
        int index = 0;
        Iterator iterator = this.alarms.iterator();
        while (iterator.hasNext())
        {
            Alarm alarm = (Alarm) iterator.next();
            if (alarm.getEnable())
            {
                index++;
            }
        }
        int[] alarmInfos = new int[1 + index * 3];
        alarmInfos[0] = 4;
        index = 0;
        iterator = this.alarms.iterator();
        while (iterator.hasNext())
        {
            Alarm alarm = (Alarm) iterator.next();
            if (alarm.getEnable())
            {
                // Each enabled alarm fills three slots after the leading 4. For the first alarm, i
                // = 1 puts the hour at 1, the minute at 2 and the flags at 3, and index ends at 3
                // so the next alarm starts at 4.
                int i = index + 1;
                alarmInfos[i] = alarm.getHour();
                alarmInfos[(i + 1)] = alarm.getMinute();
                index = i + 2;
                // The flag int puts getType in bit 7 and the seven day enables in bits 6 down to
                // 0. For example, type 1 with only enable_one set gives 128 + 64 = 192.
                alarmInfos[index] = (alarm.getType() << 7)
                        + (alarm.getEnable_one() << 6)
                        + (alarm.getEnable_two() << 5)
                        + (alarm.getEnable_three() << 4)
                        + (alarm.getEnable_four() << 3)
                        + (alarm.getEnable_five() << 2)
                        + (alarm.getEnable_six() << 1) + alarm.getEnable_seven();
            }
        }

        // Any earlier dialog and timer are torn down first, so repeated Save taps leave only one
        // spinner and one running send.
        if (progressDialog != null)
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = AppUtils.createSpinnerDialog(this, R.string.update_loading);
        progressDialog.show();
        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        AppUtils.startTimedSend(handler, timer, MyApp.bluetoothController, alarmInfos);
    }

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_alarm_clock);
        initViews();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (handler != null)
        {
            // Messages 9, 18 and 13 are removed and the handler is nulled, so nothing queued by
            // the timed send runs against a destroyed activity.
            handler.removeMessages(9);
            handler.removeMessages(18);
            handler.removeMessages(13);
            handler = null;
        }
        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        MyApp.currentActivity = this;
    }
}
