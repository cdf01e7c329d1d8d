/*
 * Manages up to two notification time ranges, stored in the "info" prefs under noti_one and
 * noti_two as "start-end" strings. initViews shows a row for each non-empty key and counts the
 * filled slots in notiCount. The add button opens a time range dialog unless two ranges already
 * exist. Deleting the first row while both are filled moves the second value into slot one, so
 * filled slots stay packed from the front. The static accessors expose the count, the rows and the
 * shared editor to the dialog's listener.
 */
package com.lanvavik.one.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.TimeRangePickerDialog;
import unnamed.NotiToggleTimeListener;
import unnamed.AppUtils;

public class NotiToggleActivity extends Activity implements View.OnClickListener {

    private ImageView quitImage, delOneButton, delTwoButton;
    private LinearLayout addLayout, layoutOne, layoutTwo;
    private TextView addText, notiOneText, notiTwoText;
    private View barOne, barTwo;

    /**
     * Number of filled slots, from 0 to 2, kept in step with the visible rows. It decides whether
     * adding is allowed and how deleting row one behaves.
     */
    private int notiCount = 0;

    /**
     * Both are created in initViews. The same editor is reused for every change, and each change
     * ends with commit.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    // Accessors used by the time picker listener
    public static int getNotiCount(NotiToggleActivity activity) {
        return activity.notiCount;
    }

    public static void setNotiCount(NotiToggleActivity activity, int notiCount) {
        activity.notiCount = notiCount;
    }

    public static String formatNotiTime(NotiToggleActivity activity, String timeStr) {
        return activity.formatTime(timeStr);
    }

    public static TextView getNotiOneText(NotiToggleActivity activity) {
        return activity.notiOneText;
    }

    public static LinearLayout getLayoutOne(NotiToggleActivity activity) {
        return activity.layoutOne;
    }

    public static ImageView getDelOneButton(NotiToggleActivity activity) {
        return activity.delOneButton;
    }

    public static View getBarOne(NotiToggleActivity activity) {
        return activity.barOne;
    }

    public static SharedPreferences.Editor getEditor(NotiToggleActivity activity) {
        return activity.editor;
    }

    public static TextView getNotiTwoText(NotiToggleActivity activity) {
        return activity.notiTwoText;
    }

    public static LinearLayout getLayoutTwo(NotiToggleActivity activity) {
        return activity.layoutTwo;
    }

    public static ImageView getDelTwoButton(NotiToggleActivity activity) {
        return activity.delTwoButton;
    }

    public static View getBarTwo(NotiToggleActivity activity) {
        return activity.barTwo;
    }

    /**
     * Splits "start-end" at '-' and joins the first two parts with " ~ ". For example,
     * "22:00-07:00" becomes "22:00 ~ 07:00". The input must contain a '-'.
     */
    private String formatTime(String timeStr) {
        return timeStr.split("-")[0] + " ~ " + timeStr.split("-")[1];
    }

    private void initViews() {
        
        // Prefs and editor are set up before any view handler can write through them.
        prefs = getSharedPreferences("info", Context.MODE_PRIVATE);
        editor = prefs.edit();
        
        quitImage = (ImageView) findViewById(R.id.quit_image);
        addLayout = (LinearLayout) findViewById(R.id.add_lnly);
        addText = (TextView) findViewById(R.id.add_txt);
        layoutOne = (LinearLayout) findViewById(R.id.rl_noti_one);
        layoutTwo = (LinearLayout) findViewById(R.id.rl_noti_two);
        quitImage.setOnClickListener(this);
        addLayout.setOnClickListener(this);
        notiOneText = (TextView) findViewById(R.id.noti_one);
        notiTwoText = (TextView) findViewById(R.id.noti_two);
        delOneButton = (ImageView) findViewById(R.id.del_one);
        delTwoButton = (ImageView) findViewById(R.id.del_two);
        barOne = findViewById(R.id.bar_one);
        barTwo = findViewById(R.id.bar_two);
        notiOneText.setTypeface(MyApp.symbolTypeface);
        notiTwoText.setTypeface(MyApp.symbolTypeface);
        addText.setTypeface(MyApp.symbolTypeface);

        // An empty or missing key counts as an unused slot.
        String noti1 = prefs.getString("noti_one", "");
        String noti2 = prefs.getString("noti_two", "");

        // Each row is shown, and its delete button wired, only when its slot was filled at load
        // time.
        if (!TextUtils.isEmpty(noti1)) {
            notiCount++;
            layoutOne.setVisibility(View.VISIBLE);
            notiOneText.setText(formatTime(noti1));
            notiOneText.setVisibility(View.VISIBLE);
            delOneButton.setVisibility(View.VISIBLE);
            delOneButton.setOnClickListener(this);
            barOne.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(noti2)) {
            notiCount++;
            layoutTwo.setVisibility(View.VISIBLE);
            notiTwoText.setText(formatTime(noti2));
            notiTwoText.setVisibility(View.VISIBLE);
            delTwoButton.setVisibility(View.VISIBLE);
            delTwoButton.setOnClickListener(this);
            barTwo.setVisibility(View.VISIBLE);
        }

        TextView titleText = (TextView) findViewById(R.id.title_txt);
        titleText.setTypeface(MyApp.cnTypeface);
    }

    public void showAddDialog() {

        // The dialog is seeded with the current time. The chosen range goes to
        // NotiToggleTimeListener, which updates the rows and count through the accessors.
        TimeRangePickerDialog dialog = new TimeRangePickerDialog(this, System.currentTimeMillis());
        dialog.setOnTimeRangeSetListener(new NotiToggleTimeListener(this));
        dialog.show();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
        case R.id.quit_image:
            finish();
            break;
        case R.id.add_lnly: {
            // Two is the cap, so a third range is refused with a toast.
            if (notiCount == 2) {
                AppUtils.showToast(this, R.string.noti_count_error2);
            } else {
                showAddDialog();
            }
        }
            break;
        case R.id.del_one: {
            // With both slots filled, slot two's value moves into slot one and row two is hidden,
            // so row one stays visible showing the moved text. For example, ranges A and B become
            // B in noti_one with noti_two empty.
            if (notiCount == 2) {
                String noti2 = prefs.getString("noti_two", "");
                editor.putString("noti_one", noti2);
                editor.putString("noti_two", "");
                notiOneText.setText(formatTime(noti2));
                layoutTwo.setVisibility(View.GONE);
                notiTwoText.setVisibility(View.GONE);
                delTwoButton.setVisibility(View.GONE);
                barTwo.setVisibility(View.GONE);
            } else {
                // Only slot one is filled here, so it is cleared and its row hidden.
                editor.putString("noti_one", "");
                layoutOne.setVisibility(View.GONE);
                notiOneText.setVisibility(View.GONE);
                delOneButton.setVisibility(View.GONE);
                barOne.setVisibility(View.GONE);
            }
            // The count drops by one in both branches, and the change is then committed.
            notiCount--;
            editor.commit();
        }
            break;
        case R.id.del_two: {
            // Clearing slot two never touches slot one.
            editor.putString("noti_two", "");
            editor.commit();
            notiCount--;
            layoutTwo.setVisibility(View.GONE);
            notiTwoText.setVisibility(View.GONE);
            delTwoButton.setVisibility(View.GONE);
            barTwo.setVisibility(View.GONE);
        }
            break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_noti_toggle);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records this screen as MyApp's current activity on every resume.
        MyApp.currentActivity = this;
    }
}
