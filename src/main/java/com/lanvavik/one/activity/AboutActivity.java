/*
 * Shows a list of software version, firmware version and device ID, plus a close image that
 * finishes the activity. Only the software row starts with a value, the app's version name; the
 * other two start empty. AboutHandler gets message 0 on every resume and can reach the items,
 * adapter, timer and handler through the static accessors. Pausing cancels the timer and drops
 * pending messages 0, 33 and 15, so no queued work runs while the screen is hidden.
 */
package com.lanvavik.one.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Timer;

import unnamed.AboutHandler;
import unnamed.AboutItem;
import unnamed.DeviceInfoAdapter;
import unnamed.AppUtils;

public class AboutActivity extends Activity implements View.OnClickListener
{

    private ListView deviceInfoList = null;
    private ImageView quitImage = null;
    private TextView titleText,logoText;
    private ArrayList infoItems = new ArrayList();
    private DeviceInfoAdapter adapter = null;
    private Timer timer = new Timer();
    private Handler handler = new AboutHandler(this);

    /**
     * These static accessors let AboutHandler and other helpers read or replace this activity's
     * private state.
     */
    public static Handler getHandler(AboutActivity activity)
    {
        return activity.handler;
    }

    public static void setTimer(AboutActivity activity, Timer timer)
    {
        activity.timer = timer;
    }

    public static Timer getTimer(AboutActivity activity)
    {
        return activity.timer;
    }

    public static ArrayList getInfoItems(AboutActivity activity)
    {
        return activity.infoItems;
    }

    public static DeviceInfoAdapter getAdapter(AboutActivity activity)
    {
        return activity.adapter;
    }

    /**
     * Rows are added in a fixed order (software, firmware, device ID), which is the order the
     * adapter shows. The numbers 3, 1 and 2 are passed to AboutItem as given.
     */
    private void initInfoItems()
    {
        AboutItem software = new AboutItem(this, 3,
                getString(R.string.soft_version), "Version " + AppUtils.getVersionName(this));
        AboutItem firmware = new AboutItem(this, 1, getString(R.string.fire_version),
                "");
        
        AboutItem deviceId = new AboutItem(this, 2, getString(R.string.device_id),"");

        infoItems.add(software);
        infoItems.add(firmware);
        infoItems.add(deviceId);
    }

    private void initViews()
    {
        quitImage = (ImageView) findViewById(R.id.about_quit_image);
        titleText = (TextView) findViewById(R.id.about_title_txt);
        logoText = (TextView) findViewById(R.id.about_logo_txt);
        deviceInfoList = (ListView) findViewById(R.id.device_info_list);

        quitImage.setOnClickListener(this);

        titleText.setTypeface(MyApp.cnTypeface);
        logoText.setTypeface(MyApp.cnTypeface);
        adapter = new DeviceInfoAdapter(this, this, infoItems);
        deviceInfoList.setAdapter(adapter);
    }

    @Override
    public void onClick(View view)
    {
        switch(view.getId()){
        case R.id.about_quit_image:
            finish();
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_about);
        // initInfoItems must run before initViews, because initViews builds the adapter from
        // infoItems.
        initInfoItems();
        initViews();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if (timer != null)
        {
            timer.cancel();
            // A cancelled Timer can never be scheduled again, so later work needs a new one
            // installed through setTimer.
            timer = null;
        }
        if (handler != null)
        {
            handler.removeMessages(0);
            handler.removeMessages(33);
            handler.removeMessages(15);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        MyApp.currentActivity = this;
        // Restarts the handler's work each time the screen becomes visible; this pairs with the
        // message removal in onPause.
        handler.sendEmptyMessage(0);
    }

}
