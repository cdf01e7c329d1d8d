/*
 * Shows one day's activity summary for the date in MyApp.today: calories as a percentage of the
 * stored calorie goal, steps, distance, and 24 hourly bars built from the day's JSON entries at 60
 * entries per bar. onCreate reads the stored data, binds the views, fills the text and builds
 * barItems. It then posts message 0 at once and message 2 after 200 ms to a DaySportHandler, which
 * reaches private state such as tick, percent, interval, the bar views and isToday through the
 * static accessors at the end. startWalkAnimation slides the walker strip in, and its start and
 * end callbacks drive and finish the percentage counter through message 1. A popup menu leads to a
 * dialog that shares a screenshot.
 */
package com.lanvavik.one.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvavik.one.R;
import com.lanvavik.one.bean.DayData;
import com.lanvavik.one.view.BarCharView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppUtils;
import unnamed.BarData;
import unnamed.DaySportHandler;
import unnamed.MenuItem;
import unnamed.OnMenuItemClickListener;
import unnamed.OnShareListener;
import unnamed.PopupMenu;
import unnamed.ScreenshotUtils;
import unnamed.ShareDialog;

/**
 * 每日运动统计的详细信息界面
 *
 */
public class DaySportActivity extends Activity implements View.OnClickListener,
        Animation.AnimationListener, OnMenuItemClickListener, OnShareListener {

    private ImageView quitImage;
    private TextView titleTxt;
    private TextView dateTxt;
    private TextView perTxt;
    private TextView kcalTipTxt;
    private TextView kcalTxt;
    private TextView stepTipTxt;
    private TextView stepTxt;
    private TextView mileageTipTxt;
    private TextView mileageTxt;
    private TextView tipTxt;
    private TextView unitTxt;
    private LinearLayout walkLayout;
    private LinearLayout menuLayout;
    private ImageView walkImage;
    private BarCharView barChart;
    private HorizontalScrollView barScroll;

    // 记录选中日期的年、月、日
    private int selectedYear = 0;
    private int selectedMonth = 0;
    private int selectedDay = 0;
    // 记录当前小时(0-23)
    private int currentHour = 0;
    // 记录选中的日期是否是当天
    private boolean isToday = false;

    private int screenWidth = 0;
    /**
     * Calories as a rounded percentage of calorieGoal; it may exceed 100 and stays 0 when the goal
     * is 0.
     */
    private int percent = 0;
    /**
     * Delay in milliseconds between counter messages, derived from percent when the walk animation
     * starts.
     */
    private int interval = 0;
    /**
     * Counter position, reset to 0 when the animation starts and read and written by the handler
     * through getTick and setTick.
     */
    private int tick = 0;
    /**
     * Read from the preference key "calorie" with default 0, which updateStats treats as no goal
     * set.
     */
    private int calorieGoal;

    private DayData dayData;
    /**
     * Holds exactly 24 bars after loadBarData, unless the data holds more than 24 buckets of 60
     * entries.
     */
    private ArrayList<BarData> barItems = new ArrayList<BarData>();

    private Handler animHandler = new DaySportHandler(this);

    /**
     * The share menu, the dialog and their item lists are built on first use and then reused for
     * the life of the activity.
     */
    ArrayList<MenuItem> shareItems = null;
    PopupMenu sharePopup = null;
    ArrayList<MenuItem> dialogItems = null;
    ShareDialog dialog = null;

    @Override
    public void onAnimationEnd(Animation animation) {
        // Drops any pending counter step so it cannot overwrite the final text, which is the
        // uncapped percent, e.g. "130" even though the walker stops at 100%.
        animHandler.removeMessages(1);
        perTxt.setText(String.valueOf(percent));
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // With percent 0 no counting is scheduled, which also avoids the division by zero below.
        if (percent == 0) {
            return;
        }

        // Spreads the count over the 1000 ms animation: percent 75 gives 1000 / 75 = 13 ms per
        // step by integer division, and any percent above 1000 gives 0.
        interval = 1000 / percent;
        tick = 0;
        animHandler.sendEmptyMessageDelayed(1, interval);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_lnly:
                showShareMenu(v);
                break;
            case R.id.sport_day_quit_image:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onMenuItemClick(MenuItem item) {
        switch (item.getId()) {
            case 0:
                showShareDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public void onShareItemClick(MenuItem item) {
        switch (item.getId()) {
            case 0:
                // The screenshot is taken at the moment of the click; items 0 and 1 differ only in
                // the label string and the final argument, 0 or 1.
                AppUtils.shareToWeChat(DaySportActivity.this,
                        ScreenshotUtils.captureScreen(this, 0),
                        getString(R.string.webchat), 0);
                break;
            case 1:
                AppUtils.shareToWeChat(DaySportActivity.this,
                        ScreenshotUtils.captureScreen(this, 0),
                        getString(R.string.webchat_moments), 1);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_day_sport);

        // Order matters here: dayData must be loaded before updateStats and loadBarData read it,
        // and initViews must run before updateStats because it sets both the views and the
        // selected date.
        dayData = MyApp.dayDataStore.getDayData(MyApp.today);

        calorieGoal = MyApp.prefs.getInt("calorie", 0);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;

        initViews();

        updateStats();

        loadBarData();

        // Both messages are queued only after barItems is complete, so the handler always finds
        // the full list.
        animHandler.sendEmptyMessage(0);
        animHandler.sendEmptyMessageDelayed(2, 200);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removes every message id this activity uses, so no queued step is delivered after
        // destruction.
        animHandler.removeMessages(0);
        animHandler.removeMessages(1);
        animHandler.removeMessages(2);
        animHandler.removeMessages(3);
    }

    private void initViews() {
        quitImage = (ImageView) findViewById(R.id.sport_day_quit_image);
        titleTxt = (TextView) findViewById(R.id.sport_day_title_txt);
        dateTxt = (TextView) findViewById(R.id.sport_day_date_txt);
        perTxt = (TextView) findViewById(R.id.sport_day_per_txt);
        kcalTipTxt = (TextView) findViewById(R.id.sport_day_kcal_tip_txt);
        kcalTxt = (TextView) findViewById(R.id.sport_day_kcal_txt);
        stepTipTxt = (TextView) findViewById(R.id.sport_day_step_tip_txt);
        stepTxt = (TextView) findViewById(R.id.sport_day_step_txt);
        mileageTipTxt = (TextView) findViewById(R.id.sport_day_mileage_tip_txt);
        mileageTxt = (TextView) findViewById(R.id.sport_day_mileage_txt);
        tipTxt = (TextView) findViewById(R.id.sport_day_tip_txt);
        unitTxt = (TextView) findViewById(R.id.sport_day_unit_txt);
        walkLayout = (LinearLayout) findViewById(R.id.sport_day_walk_lnly);
        menuLayout = (LinearLayout) findViewById(R.id.menu_lnly);
        walkImage = (ImageView) findViewById(R.id.sport_day_walk_image);
        barChart = (BarCharView) findViewById(R.id.sport_day_barchar_lnly);
        barScroll = (HorizontalScrollView) findViewById(R.id.sport_day_barchar_scroll);

        // Must run before updateStats, which formats selectedMonth and selectedDay into the date
        // label.
        initDate();

        quitImage.setOnClickListener(this);
        menuLayout.setOnClickListener(this);

        titleTxt.setTypeface(MyApp.cnTypeface);
        dateTxt.setTypeface(MyApp.cnTypeface);
        perTxt.setTypeface(MyApp.cnTypeface);
        kcalTipTxt.setTypeface(MyApp.cnTypeface);
        kcalTxt.setTypeface(MyApp.cnTypeface);
        stepTipTxt.setTypeface(MyApp.cnTypeface);
        stepTxt.setTypeface(MyApp.cnTypeface);
        mileageTipTxt.setTypeface(MyApp.cnTypeface);
        mileageTxt.setTypeface(MyApp.cnTypeface);
        tipTxt.setTypeface(MyApp.cnTypeface);
        unitTxt.setTypeface(MyApp.cnTypeface);
    }

    private void initDate() {
        Calendar today = Calendar.getInstance();
        int year = today.get(Calendar.YEAR);
        // Calendar months count from zero, so one is added before comparing with the month parsed
        // from MyApp.today.
        int month = today.get(Calendar.MONTH) + 1;
        int dayOfMonth = today.get(Calendar.DAY_OF_MONTH);
        currentHour = today.get(Calendar.HOUR_OF_DAY);

        // MyApp.today must be year-month-day with numeric parts; any other shape throws here and
        // aborts onCreate.
        String[] date = MyApp.today.split("-");
        selectedYear = Integer.parseInt(date[0]);
        selectedMonth = Integer.parseInt(date[1]);
        selectedDay = Integer.parseInt(date[2]);

        // isToday starts false and is set only here, when the stored date equals the device's
        // current date.
        if (year == selectedYear && month == selectedMonth
                && dayOfMonth == selectedDay) {
            isToday = true;
        }
    }

    private void updateStats() {
        String dateString = String.format(Locale.US,
                getString(R.string.show_slect_data), selectedMonth,
                selectedDay);
        dateTxt.setText(dateString);

        percent = 0;
        if (calorieGoal != 0) {
            // Example: 450 kcal against a goal of 600 gives rint(75.0) = 75; 700 kcal gives 117,
            // which only the walker position caps.
            percent = (int) Math
                    .rint(dayData.getCalories() * 100.0 / calorieGoal);
        }
        // The label starts at 0 and is counted up while the walker animation runs.
        perTxt.setText("0");

        kcalTxt.setText(String.valueOf(dayData.getCalories()));
        stepTxt.setText(String.valueOf(dayData.getSteps()));

        int mileage = dayData.getMetres();
        // Below 10000 the value stays in metres; from 10000 up it is rounded to whole kilometres,
        // e.g. 12345 becomes rint(12.345) = 12.
        if (mileage < 10000) {
            mileageTipTxt.setText(R.string.mileage_m);
        } else {
            mileage = (int) Math.rint(mileage / 1000.0f);
            mileageTipTxt.setText(R.string.mileage_km);
        }
        mileageTxt.setText(String.valueOf(mileage));
    }

    private void loadBarData() {
        // Both body values are stored as strings and parsed here; a non-numeric value throws
        // NumberFormatException out of onCreate.
        float scaledWeight = Float.parseFloat(MyApp.myInfo.bodyWeight) * 1.25f;
        float height = Float.parseFloat(MyApp.myInfo.height);

        // When heightType is 2 the height is multiplied by 0.3048 before it is passed to
        // calcDistance.
        if (MyApp.myInfo.heightType == 2) {
            height *= 0.3048f;
        }

        String hours = getString(R.string.hour_short);
        // A null or empty data string skips parsing entirely, leaving only the padding loop at the
        // end.
        if (!TextUtils.isEmpty(dayData.data)) {
            try {
                JSONArray data = new JSONArray(dayData.data);
                float value = 0.0f;
                int hour = 0;
                for (int i = 0; i < data.length(); i++) {
                    JSONObject item = (JSONObject) data.get(i);
                    int flag = item.getInt("f");
                    // Only entries flagged 1 or 3 add to the sum; entries with other flags still
                    // count toward the 60-entry bucket but add nothing.
                    if (flag == 1) {
                        value += (scaledWeight * AppUtils
                                .calcDistance(1, item.getInt("e"), height));
                    } else if (flag == 3) {
                        value += (scaledWeight * AppUtils
                                .calcDistance(3, item.getInt("e"), height));
                    }
                    // Every 60th entry closes a bar: the sum is divided by 1000, shown with one
                    // decimal, and labelled with the bar index plus the hour suffix.
                    if (i % 60 == 59) {
                        value /= 1000.0f;
                        String txt = String.format(Locale.US, "%1.1f",
                                value);
                        barItems.add(new BarData(value, 0.0f, txt, hour
                                + hours));
                        ++hour;
                        value = 0.0f;
                    }
                }
                // Flushes a final partial bucket: with 150 entries bars close at i = 59 and 119,
                // and the 30 leftover entries become bar 2; an empty array gives (0 - 1) % 60 =
                // -1, so a single zero bar is added.
                if ((data.length() - 1) % 60 != 59) {
                    value /= 1000.0f;
                    String txt = String.format(Locale.US, "%1.1f",
                            value);

                    barItems.add(new BarData(value, 0.0f, txt, hour + hours));
                    ++hour;
                }
                // Pads the bars after the last filled one with zero bars up to index 23.
                for (int i = hour; i < 24; i++) {
                    barItems.add(new BarData(0.0f, 0.0f, "0", hour + hours));
                    ++hour;
                }
            } catch (JSONException e) {
                // A malformed entry stops parsing; bars added before it are kept and the loop
                // below fills the rest.
                e.printStackTrace();
            }
        }
        // Guarantees 24 bars when parsing was skipped or failed, labelling each padding bar with
        // its index.
        for (int i = barItems.size(); i < 24; ++i) {
            barItems.add(new BarData(0.0f, 0.0f, "0", i + hours));
        }
    }

    /**
     * 启动进度动画
     */
    private void startWalkAnimation() {
        // 进度位置最多到100%
        int shownPercent = percent <= 100 ? percent : 100;
        int paddingRight = walkLayout.getPaddingRight();
        int imageWidth = walkImage.getDrawable().getIntrinsicWidth();

        // curLeft is how far from the left edge the strip ends: with screenWidth 1080,
        // paddingRight 20, imageWidth 60 and 50%, it is 60 + 0.5 × 1000 + 20 = 580.
        float curLeft = imageWidth + (shownPercent / 100.0f
                * (screenWidth - paddingRight - imageWidth) + paddingRight);

        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) walkLayout.getLayoutParams();
        // The right margin fixes the final position before animating, 1080 - 580 = 500 in the
        // example above.
        param.rightMargin = (int) (screenWidth - curLeft);
        walkLayout.setLayoutParams(param);

        // Slides the strip in from curLeft pixels to the left over one second at constant speed,
        // the same 1000 ms the counter is spread over in onAnimationStart.
        TranslateAnimation animation = new TranslateAnimation(-curLeft, 0, 0, 0);
        animation.setDuration(1000);
        animation.setInterpolator(new LinearInterpolator());
        walkLayout.setAnimation(animation);
        walkLayout.setVisibility(View.VISIBLE);
        // Through this listener, onAnimationStart and onAnimationEnd start and stop the counter
        // messages.
        animation.setAnimationListener(this);
    }

    private void showShareMenu(View v) {
        if (shareItems == null) {
            shareItems = new ArrayList<MenuItem>();
            MenuItem item = new MenuItem(this, 0, R.drawable.share_icon,
                    R.string.share_str);
            shareItems.add(item);
        }
        if (sharePopup == null) {
            // The popup is anchored to the view that was clicked first and is reused on later
            // clicks.
            sharePopup = new PopupMenu(this, shareItems, v);
            sharePopup.setOnMenuItemClickListener(this);
        }
        sharePopup.show();
    }

    private void showShareDialog() {
        if (dialogItems == null) {
            dialogItems = new ArrayList<MenuItem>();
            MenuItem item = new MenuItem(this, 0, R.drawable.sns_weixin_icon,
                    R.string.webchat);
            dialogItems.add(item);
            item = new MenuItem(this, 1,
                    R.drawable.sns_weixin_timeline_icon,
                    R.string.webchat_moments);
            dialogItems.add(item);
        }
        if (dialog == null) {
            // Item ids 0 and 1 set here are the ids onShareItemClick switches on.
            dialog = new ShareDialog(this, dialogItems);
            dialog.setOnShareListener(this);
        }
        dialog.show();
    }

    // 供消息处理类访问界面状态
    public static void runWalkAnimation(DaySportActivity activity) {
        activity.startWalkAnimation();
    }

    /**
     * tick, percent and interval form the counter state shared with the handler; changing how any
     * of them is set means checking both sides.
     */
    public static void setTick(DaySportActivity activity, int tick) {
        activity.tick = tick;
    }

    public static int getTick(DaySportActivity activity) {
        return activity.tick;
    }

    public static TextView getPerTxt(DaySportActivity activity) {
        return activity.perTxt;
    }

    public static int getPercent(DaySportActivity activity) {
        return activity.percent;
    }

    public static Handler getHandler(DaySportActivity activity) {
        return activity.animHandler;
    }

    public static int getInterval(DaySportActivity activity) {
        return activity.interval;
    }

    public static HorizontalScrollView getBarScroll(DaySportActivity activity) {
        return activity.barScroll;
    }

    public static BarCharView getBarChart(DaySportActivity activity) {
        return activity.barChart;
    }

    public static ArrayList<BarData> getBarItems(DaySportActivity activity) {
        return activity.barItems;
    }

    public static boolean isToday(DaySportActivity activity) {
        return activity.isToday;
    }

    public static int getCurrentHour(DaySportActivity activity) {
        return activity.currentHour;
    }
}
