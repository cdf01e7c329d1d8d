/*
 * Lets the user edit ten per-row counts held in MyApp.customSetting, save them through a
 * background thread, and then push them out over Bluetooth. onCreate binds the views and copies
 * the stored counts into a working set and an unchanging snapshot. It then starts a timed
 * Bluetooth request whose reply bytes, handed to onVersionData, decide whether the screen stays
 * open. Tapping a row opens that row's NumberPicker and closes the others, and turning a picker
 * updates the working count and its label. The update text either closes the screen when nothing
 * changed or shows a spinner and starts a save thread whose result onResult handles. The timer and
 * the progress dialog are shared with outside classes through static accessors, and onDestroy
 * tears both down.
 */
package com.lanvavik.one.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanvavik.one.bean.CustomSetting;
import com.lanvavik.one.bean.State;
import com.lanvavik.one.view.CircleImageView;

import java.util.Locale;
import java.util.Timer;

import unnamed.AppUtils;
import unnamed.CustomSettingImageThread;
import unnamed.CustomSettingHandler;
import unnamed.CustomSettingSaveThread;
import unnamed.HttpUtils;
import unnamed.OnResultListener;
import unnamed.ResultHandler;
import unnamed.Log2;

/**
 * Implements three callbacks so that one instance serves every row click, every picker change and
 * every background result. Each callback dispatches on a view id or a result code, so adding a row
 * means adding a case to onClick and onValueChange plus a matching toggle and setter pair.
 */
public class CustomSettingActivity extends Activity implements
        View.OnClickListener, NumberPicker.OnValueChangeListener, OnResultListener {

    /**
     * Working counts, one per row. The pickers change them through the set*Times methods. onResult
     * reads them when building the new CustomSetting, and the static getters expose them. They
     * start equal to the initial* snapshot.
     */
    private int phoneVibration, messageVibration, mailVibration, calVibration,
            lowpowerVibration, disconnectVibration, webchatVibration,
            qqVibration, alarmVibration, normalVibration;

    private ScrollView scrollView;
    private ImageView quitImage;
    private TextView titleTxt, updateTxt;
    private CircleImageView photo;
    private TextView nicknameTxt, tipTxt;

    private RelativeLayout phoneLayout;
    private TextView phoneTimesTxt;
    private LinearLayout phoneSelectLayout;
    private NumberPicker phonePicker;
    private TextView phoneTitleTxt, phoneUnitTxt;

    private RelativeLayout messageLayout;
    private TextView messageTimesTxt;
    private LinearLayout messageSelectLayout;
    private NumberPicker messagePicker;
    private TextView messageTitleTxt, messageUnitTxt;

    private RelativeLayout mailLayout;
    private TextView mailTimesTxt;
    private LinearLayout mailSelectLayout;
    private NumberPicker mailPicker;
    private TextView mailTitleTxt, mailUnitTxt;

    private RelativeLayout calLayout;
    private TextView calTimesTxt;
    private LinearLayout calSelectLayout;
    private NumberPicker calPicker;
    private TextView calTitleTxt, calUnitTxt;

    private RelativeLayout lowpowerLayout;
    private TextView lowpowerTimesTxt;
    private LinearLayout lowpowerSelectLayout;
    private NumberPicker lowpowerPicker;
    private TextView lowpowerTitleTxt, lowpowerUnitTxt;

    private RelativeLayout disconnectLayout;
    private TextView disconnectTimesTxt;
    private LinearLayout disconnectSelectLayout;
    private NumberPicker disconnectPicker;
    private TextView disconnectTitleTxt, disconnectUnitTxt;

    private RelativeLayout webchatLayout;
    private TextView webchatTimesTxt;
    private LinearLayout webchatSelectLayout;
    private NumberPicker webchatPicker;
    private TextView webchatTitleTxt, webchatUnitTxt;

    private RelativeLayout qqLayout;
    private TextView qqTimesTxt;
    private LinearLayout qqSelectLayout;
    private NumberPicker qqPicker;
    private TextView qqTitleTxt, qqUnitTxt;

    private RelativeLayout alarmLayout;
    private TextView alarmTimesTxt;
    private LinearLayout alarmSelectLayout;
    private NumberPicker alarmPicker;
    private TextView alarmTitleTxt, alarmUnitTxt;

    private RelativeLayout normalLayout;
    private TextView normalTimesTxt;
    private LinearLayout normalSelectLayout;
    private NumberPicker normalPicker;
    private TextView normalTitleTxt, normalUnitTxt;

    /**
     * Created during field initialisation with this activity, so it already exists when onCreate
     * runs. It is passed to startTimedSendRange in startVersionCheck and onResult, and it receives
     * empty message 23 from onClick.
     */
    private Handler handler = new CustomSettingHandler(this);

    /**
     * Static accessor for code outside the class that holds an activity reference. It returns null
     * until initViews has bound the scroll view.
     */
    public static ScrollView getScrollView(CustomSettingActivity activity) {
        return activity.scrollView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature has to come before setContentView, because Android refuses window
        // features once content has been added.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.activity_custom_setting);
        // connector is assigned before initViews because initViews may start the avatar thread,
        // which is handed this activity and could then call getConnector.
        connector = new ResultHandler(this);
        // Views must be bound before loadSettings, which writes into the count labels and would
        // otherwise hit null fields.
        initViews();
        loadSettings();
        // Runs last and may finish the activity straight away when no device is bound.
        startVersionCheck();
    }

    /**
     * Snapshot of the stored counts, taken once in loadSettings. saveSettings compares the working
     * counts against it to decide whether anything changed. Nothing in this class reassigns it
     * after a save.
     */
    private int initialPhoneVibration, initialMessageVibration,
            initialMailVibration, initialCalVibration,
            initialLowpowerVibration, initialDisconnectVibration,
            initialWebchatVibration, initialQqVibration,
            initialAlarmVibration, initialNormalVibration;

    /**
     * Reads each of the ten counts from MyApp.customSetting into the snapshot and then into the
     * working fields, and writes every label. The setters get isUpdate false, so only the text
     * changes, since each working field already holds that value. No range check is made here, so
     * a stored count outside its picker's range still appears unchanged in the label.
     */
    private void loadSettings() {
        initialPhoneVibration = MyApp.customSetting.vibrationNumber_phone;
        initialMessageVibration = MyApp.customSetting.vibrationNumber_EMS;
        initialMailVibration = MyApp.customSetting.vibrationNumber_mail;
        initialCalVibration = MyApp.customSetting.vibrationNumber_schedule;
        initialLowpowerVibration = MyApp.customSetting.vibrationNumber_lowPowe;
        initialDisconnectVibration = MyApp.customSetting.vibrationNumber_breakOff;
        initialWebchatVibration = MyApp.customSetting.vibrationNumber_weiXin;
        initialQqVibration = MyApp.customSetting.vibrationNumber_qq;
        initialAlarmVibration = MyApp.customSetting.vibrationNumber_clock;
        initialNormalVibration = MyApp.customSetting.vibrationNumber_Normal;
        phoneVibration = initialPhoneVibration;
        messageVibration = initialMessageVibration;
        mailVibration = initialMailVibration;
        calVibration = initialCalVibration;
        lowpowerVibration = initialLowpowerVibration;
        disconnectVibration = initialDisconnectVibration;
        webchatVibration = initialWebchatVibration;
        qqVibration = initialQqVibration;
        alarmVibration = initialAlarmVibration;
        normalVibration = initialNormalVibration;
        setPhoneTimes(phoneVibration, false);
        setMessageTimes(messageVibration, false);
        setMailTimes(mailVibration, false);
        setCalTimes(calVibration, false);
        setLowpowerTimes(lowpowerVibration, false);
        setDisconnectTimes(disconnectVibration, false);
        setWebchatTimes(webchatVibration, false);
        setQqTimes(qqVibration, false);
        setAlarmTimes(alarmVibration, false);
        setNormalTimes(normalVibration, false);
    }

    /**
     * Binds every view, gives the text views MyApp.cnTypeface, registers this activity as the
     * click and value listener, sets the picker ranges, and fills the nickname and photo. It has
     * to run before anything touches the view fields.
     */
    private void initViews() {
        quitImage = (ImageView) findViewById(R.id.custom_setting_quit_image);
        titleTxt = (TextView) findViewById(R.id.custom_setting_title_txt);
        updateTxt = (TextView) findViewById(R.id.custom_setting_update_txt);
        photo = (CircleImageView) findViewById(R.id.custom_setting_photo);
        nicknameTxt = (TextView) findViewById(R.id.nikename_txt);
        tipTxt = (TextView) findViewById(R.id.tip_txt);
        scrollView = (ScrollView) findViewById(R.id.custom_setting_scroll);
        phoneLayout = (RelativeLayout) findViewById(R.id.phone_rlly);
        phoneTimesTxt = (TextView) findViewById(R.id.phone_times_txt);
        phoneSelectLayout = (LinearLayout) findViewById(R.id.phone_select_lnly);
        phonePicker = (NumberPicker) findViewById(R.id.phone_select_picker);
        phoneTitleTxt = (TextView) findViewById(R.id.phone_title_txt);
        phoneUnitTxt = (TextView) findViewById(R.id.phone_unit_txt);
        messageLayout = (RelativeLayout) findViewById(R.id.message_rlly);
        messageTimesTxt = (TextView) findViewById(R.id.message_times_txt);
        messageSelectLayout = (LinearLayout) findViewById(R.id.message_select_lnly);
        messagePicker = (NumberPicker) findViewById(R.id.message_select_picker);
        messageTitleTxt = (TextView) findViewById(R.id.message_title_txt);
        messageUnitTxt = (TextView) findViewById(R.id.message_unit_txt);
        mailLayout = (RelativeLayout) findViewById(R.id.mail_rlly);
        mailTimesTxt = (TextView) findViewById(R.id.mail_times_txt);
        mailSelectLayout = (LinearLayout) findViewById(R.id.mail_select_lnly);
        mailPicker = (NumberPicker) findViewById(R.id.mail_select_picker);
        mailTitleTxt = (TextView) findViewById(R.id.mail_title_txt);
        mailUnitTxt = (TextView) findViewById(R.id.mail_unit_txt);
        calLayout = (RelativeLayout) findViewById(R.id.cal_rlly);
        calTimesTxt = (TextView) findViewById(R.id.cal_times_txt);
        calSelectLayout = (LinearLayout) findViewById(R.id.cal_select_lnly);
        calPicker = (NumberPicker) findViewById(R.id.cal_select_picker);
        calTitleTxt = (TextView) findViewById(R.id.cal_title_txt);
        calUnitTxt = (TextView) findViewById(R.id.cal_unit_txt);
        lowpowerLayout = (RelativeLayout) findViewById(R.id.lowpower_rlly);
        lowpowerTimesTxt = (TextView) findViewById(R.id.lowpower_times_txt);
        lowpowerSelectLayout = (LinearLayout) findViewById(R.id.lowpower_select_lnly);
        lowpowerPicker = (NumberPicker) findViewById(R.id.lowpower_select_picker);
        lowpowerTitleTxt = (TextView) findViewById(R.id.lowpower_title_txt);
        lowpowerUnitTxt = (TextView) findViewById(R.id.lowpower_unit_txt);
        disconnectLayout = (RelativeLayout) findViewById(R.id.disconnect_rlly);
        disconnectTimesTxt = (TextView) findViewById(R.id.disconnect_times_txt);
        disconnectSelectLayout = (LinearLayout) findViewById(R.id.disconnect_select_lnly);
        disconnectPicker = (NumberPicker) findViewById(R.id.disconnect_select_picker);
        disconnectTitleTxt = (TextView) findViewById(R.id.disconnect_title_txt);
        disconnectUnitTxt = (TextView) findViewById(R.id.disconnect_unit_txt);
        webchatLayout = (RelativeLayout) findViewById(R.id.webchat_rlly);
        webchatTimesTxt = (TextView) findViewById(R.id.webchat_times_txt);
        webchatSelectLayout = (LinearLayout) findViewById(R.id.webchat_select_lnly);
        webchatPicker = (NumberPicker) findViewById(R.id.webchat_select_picker);
        webchatTitleTxt = (TextView) findViewById(R.id.webchat_title_txt);
        webchatUnitTxt = (TextView) findViewById(R.id.webchat_unit_txt);
        qqLayout = (RelativeLayout) findViewById(R.id.qq_rlly);
        qqTimesTxt = (TextView) findViewById(R.id.qq_times_txt);
        qqSelectLayout = (LinearLayout) findViewById(R.id.qq_select_lnly);
        qqPicker = (NumberPicker) findViewById(R.id.qq_select_picker);
        qqTitleTxt = (TextView) findViewById(R.id.qq_title_txt);
        qqUnitTxt = (TextView) findViewById(R.id.qq_unit_txt);
        alarmLayout = (RelativeLayout) findViewById(R.id.alarm_rlly);
        alarmTimesTxt = (TextView) findViewById(R.id.alarm_times_txt);
        alarmSelectLayout = (LinearLayout) findViewById(R.id.alarm_select_lnly);
        alarmPicker = (NumberPicker) findViewById(R.id.alarm_select_picker);
        alarmTitleTxt = (TextView) findViewById(R.id.alarm_title_txt);
        alarmUnitTxt = (TextView) findViewById(R.id.alarm_unit_txt);
        normalLayout = (RelativeLayout) findViewById(R.id.normal_rlly);
        normalTimesTxt = (TextView) findViewById(R.id.normal_times_txt);
        normalSelectLayout = (LinearLayout) findViewById(R.id.normal_select_lnly);
        normalPicker = (NumberPicker) findViewById(R.id.normal_select_picker);
        normalTitleTxt = (TextView) findViewById(R.id.normal_title_txt);
        normalUnitTxt = (TextView) findViewById(R.id.normal_unit_txt);
        // The typeface goes on the title, update, nickname and tip texts and on each row's three
        // labels. The pickers keep their default font.
        titleTxt.setTypeface(MyApp.cnTypeface);
        updateTxt.setTypeface(MyApp.cnTypeface);
        nicknameTxt.setTypeface(MyApp.cnTypeface);
        tipTxt.setTypeface(MyApp.cnTypeface);
        phoneTimesTxt.setTypeface(MyApp.cnTypeface);
        phoneTitleTxt.setTypeface(MyApp.cnTypeface);
        phoneUnitTxt.setTypeface(MyApp.cnTypeface);
        messageTimesTxt.setTypeface(MyApp.cnTypeface);
        messageTitleTxt.setTypeface(MyApp.cnTypeface);
        messageUnitTxt.setTypeface(MyApp.cnTypeface);
        mailTimesTxt.setTypeface(MyApp.cnTypeface);
        mailTitleTxt.setTypeface(MyApp.cnTypeface);
        mailUnitTxt.setTypeface(MyApp.cnTypeface);
        calTimesTxt.setTypeface(MyApp.cnTypeface);
        calTitleTxt.setTypeface(MyApp.cnTypeface);
        calUnitTxt.setTypeface(MyApp.cnTypeface);
        lowpowerTimesTxt.setTypeface(MyApp.cnTypeface);
        lowpowerTitleTxt.setTypeface(MyApp.cnTypeface);
        lowpowerUnitTxt.setTypeface(MyApp.cnTypeface);
        disconnectTimesTxt.setTypeface(MyApp.cnTypeface);
        disconnectTitleTxt.setTypeface(MyApp.cnTypeface);
        disconnectUnitTxt.setTypeface(MyApp.cnTypeface);
        webchatTimesTxt.setTypeface(MyApp.cnTypeface);
        webchatTitleTxt.setTypeface(MyApp.cnTypeface);
        webchatUnitTxt.setTypeface(MyApp.cnTypeface);
        qqTimesTxt.setTypeface(MyApp.cnTypeface);
        qqTitleTxt.setTypeface(MyApp.cnTypeface);
        qqUnitTxt.setTypeface(MyApp.cnTypeface);
        alarmTimesTxt.setTypeface(MyApp.cnTypeface);
        alarmTitleTxt.setTypeface(MyApp.cnTypeface);
        alarmUnitTxt.setTypeface(MyApp.cnTypeface);
        normalTimesTxt.setTypeface(MyApp.cnTypeface);
        normalTitleTxt.setTypeface(MyApp.cnTypeface);
        normalUnitTxt.setTypeface(MyApp.cnTypeface);
        // Only the quit icon, the update text and the ten row layouts take clicks, and onClick
        // switches on exactly these ids.
        quitImage.setOnClickListener(this);
        updateTxt.setOnClickListener(this);
        phoneLayout.setOnClickListener(this);
        messageLayout.setOnClickListener(this);
        mailLayout.setOnClickListener(this);
        calLayout.setOnClickListener(this);
        lowpowerLayout.setOnClickListener(this);
        disconnectLayout.setOnClickListener(this);
        webchatLayout.setOnClickListener(this);
        qqLayout.setOnClickListener(this);
        alarmLayout.setOnClickListener(this);
        normalLayout.setOnClickListener(this);
        phonePicker.setOnValueChangedListener(this);
        messagePicker.setOnValueChangedListener(this);
        mailPicker.setOnValueChangedListener(this);
        calPicker.setOnValueChangedListener(this);
        lowpowerPicker.setOnValueChangedListener(this);
        disconnectPicker.setOnValueChangedListener(this);
        webchatPicker.setOnValueChangedListener(this);
        qqPicker.setOnValueChangedListener(this);
        alarmPicker.setOnValueChangedListener(this);
        normalPicker.setOnValueChangedListener(this);
        // Eight rows allow 1 to 5, the alarm row allows 3 to 12 and the normal row allows 2 to 6.
        // These ranges limit what a user can pick but not what loadSettings reads from storage.
        phonePicker.setMinValue(1);
        phonePicker.setMaxValue(5);
        messagePicker.setMinValue(1);
        messagePicker.setMaxValue(5);
        mailPicker.setMinValue(1);
        mailPicker.setMaxValue(5);
        calPicker.setMinValue(1);
        calPicker.setMaxValue(5);
        lowpowerPicker.setMinValue(1);
        lowpowerPicker.setMaxValue(5);
        disconnectPicker.setMinValue(1);
        disconnectPicker.setMaxValue(5);
        webchatPicker.setMinValue(1);
        webchatPicker.setMaxValue(5);
        qqPicker.setMinValue(1);
        qqPicker.setMaxValue(5);
        alarmPicker.setMinValue(3);
        alarmPicker.setMaxValue(12);
        normalPicker.setMinValue(2);
        normalPicker.setMaxValue(6);
        // The avatar comes from a cached file path when MyApp has one. Otherwise loadAvatar starts
        // a background fetch, and the code 49 branch of onResult later decodes a file path into
        // the same view.
        nicknameTxt.setText(MyApp.myInfo.nickname);
        if (MyApp.avatarPath != null) {
            // BitmapFactory.decodeFile returns null for a file it cannot read, which leaves the
            // view with no bitmap.
            photo.setImageBitmap(BitmapFactory.decodeFile(MyApp.avatarPath));
        } else {
            loadAvatar();
        }
    }

    private void loadAvatar() {
        // Without a network this shows a toast and returns, and the photo keeps whatever the
        // layout gave it.
        if (!HttpUtils.isNetworkAvailable(this)) {
            AppUtils.showToast(this, R.string.pleaseCheckNetwork);
            return;
        }
        // The thread is handed this activity and started at once; nothing here waits for it.
        CustomSettingImageThread uploadThread = new CustomSettingImageThread(this);
        uploadThread.start();
    }

    @Override
    public void onClick(View v) {
        // Row clicks share one pattern. The clicked row's toggle gets closeOnly false, so its
        // picker opens if closed or closes if open. Every other toggle gets true, which only
        // closes. For example, tapping mail while phone's picker is open closes phone and opens
        // mail, and tapping mail again leaves every picker closed.
        switch (v.getId()) {
            case R.id.custom_setting_quit_image:
                // Quitting does not save, and any edited working counts are lost.
                finish();
                break;
            case R.id.custom_setting_update_txt:
                // Goes through saveSettings, which may simply finish when nothing changed.
                saveSettings();
                break;
            case R.id.phone_rlly:
                togglePhonePicker(false);
                toggleMessagePicker(true);
                toggleMailPicker(true);
                toggleCalPicker(true);
                toggleLowpowerPicker(true);
                toggleDisconnectPicker(true);
                toggleWebchatPicker(true);
                toggleQqPicker(true);
                toggleAlarmPicker(true);
                toggleNormalPicker(true);
                break;
            case R.id.message_rlly:
                togglePhonePicker(true);
                toggleMessagePicker(false);
                toggleMailPicker(true);
                toggleCalPicker(true);
                toggleLowpowerPicker(true);
                toggleDisconnectPicker(true);
                toggleWebchatPicker(true);
                toggleQqPicker(true);
                toggleAlarmPicker(true);
                toggleNormalPicker(true);
                break;
            case R.id.mail_rlly:
                togglePhonePicker(true);
                toggleMessagePicker(true);
                toggleMailPicker(false);
                toggleCalPicker(true);
                toggleLowpowerPicker(true);
                toggleDisconnectPicker(true);
                toggleWebchatPicker(true);
                toggleQqPicker(true);
                toggleAlarmPicker(true);
                toggleNormalPicker(true);
                break;
            case R.id.cal_rlly:
                togglePhonePicker(true);
                toggleMessagePicker(true);
                toggleMailPicker(true);
                toggleCalPicker(false);
                toggleLowpowerPicker(true);
                toggleDisconnectPicker(true);
                toggleWebchatPicker(true);
                toggleQqPicker(true);
                toggleAlarmPicker(true);
                toggleNormalPicker(true);
                break;
            case R.id.lowpower_rlly:
                togglePhonePicker(true);
                toggleMessagePicker(true);
                toggleMailPicker(true);
                toggleCalPicker(true);
                toggleLowpowerPicker(false);
                toggleDisconnectPicker(true);
                toggleWebchatPicker(true);
                toggleQqPicker(true);
                toggleAlarmPicker(true);
                toggleNormalPicker(true);
                break;
            case R.id.disconnect_rlly:
                togglePhonePicker(true);
                toggleMessagePicker(true);
                toggleMailPicker(true);
                toggleCalPicker(true);
                toggleLowpowerPicker(true);
                toggleDisconnectPicker(false);
                toggleWebchatPicker(true);
                toggleQqPicker(true);
                toggleAlarmPicker(true);
                toggleNormalPicker(true);
                // The disconnect, qq, alarm and normal rows also post empty message 23 to the
                // handler after toggling. The other six rows do not.
                handler.sendEmptyMessage(23);
                break;
            case R.id.webchat_rlly:
                togglePhonePicker(true);
                toggleMessagePicker(true);
                toggleMailPicker(true);
                toggleCalPicker(true);
                toggleLowpowerPicker(true);
                toggleDisconnectPicker(true);
                toggleWebchatPicker(false);
                toggleQqPicker(true);
                toggleAlarmPicker(true);
                toggleNormalPicker(true);
                break;
            case R.id.qq_rlly:
                togglePhonePicker(true);
                toggleMessagePicker(true);
                toggleMailPicker(true);
                toggleCalPicker(true);
                toggleLowpowerPicker(true);
                toggleDisconnectPicker(true);
                toggleWebchatPicker(true);
                toggleQqPicker(false);
                toggleAlarmPicker(true);
                toggleNormalPicker(true);
                handler.sendEmptyMessage(23);
                break;
            case R.id.alarm_rlly:
                togglePhonePicker(true);
                toggleMessagePicker(true);
                toggleMailPicker(true);
                toggleCalPicker(true);
                toggleLowpowerPicker(true);
                toggleDisconnectPicker(true);
                toggleWebchatPicker(true);
                toggleQqPicker(true);
                toggleAlarmPicker(false);
                toggleNormalPicker(true);
                handler.sendEmptyMessage(23);
                break;
            case R.id.normal_rlly:
                togglePhonePicker(true);
                toggleMessagePicker(true);
                toggleMailPicker(true);
                toggleCalPicker(true);
                toggleLowpowerPicker(true);
                toggleDisconnectPicker(true);
                toggleWebchatPicker(true);
                toggleQqPicker(true);
                toggleAlarmPicker(true);
                toggleNormalPicker(false);
                handler.sendEmptyMessage(23);
                break;
        }
    }

    /**
     * Handles only GONE and VISIBLE. With closeOnly false, a GONE picker opens and a VISIBLE one
     * closes. With closeOnly true, a VISIBLE picker closes and a GONE one stays closed. The value
     * is set on opening so the wheel shows the current working count rather than its last
     * position.
     */
    private void togglePhonePicker(boolean closeOnly) {
        if (!closeOnly && phoneSelectLayout.getVisibility() == View.GONE) {
            phoneSelectLayout.setVisibility(View.VISIBLE);
            phonePicker.setValue(phoneVibration);
        } else if (phoneSelectLayout.getVisibility() == View.VISIBLE) {
            phoneSelectLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The label is the count followed by the R.string.times text, so 3 shows as "3" plus that
     * text. With isUpdate true the working count takes the new value, and with false only the
     * label changes. The inequality test only skips an assignment that would change nothing.
     */
    private void setPhoneTimes(int timesInt, boolean isUpdate) {
        String timeStr = getResources().getString(R.string.times);
        phoneTimesTxt.setText(timesInt + timeStr);
        if (isUpdate && phoneVibration != timesInt) {
            phoneVibration = timesInt;
        }
    }

    /**
     * Same open and close rules as togglePhonePicker, with messageVibration as the value shown on
     * opening.
     */
    private void toggleMessagePicker(boolean closeOnly) {
        if (!closeOnly && messageSelectLayout.getVisibility() == View.GONE) {
            messageSelectLayout.setVisibility(View.VISIBLE);
            messagePicker.setValue(messageVibration);
        } else if (messageSelectLayout.getVisibility() == View.VISIBLE) {
            messageSelectLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Same label and update rule as setPhoneTimes, applied to the message row.
     */
    private void setMessageTimes(int timesInt, boolean isUpdate) {
        String timeStr = getResources().getString(R.string.times);
        messageTimesTxt.setText(timesInt + timeStr);
        if (isUpdate && messageVibration != timesInt) {
            messageVibration = timesInt;
        }
    }

    /**
     * Same rules as togglePhonePicker, with mailVibration shown on opening.
     */
    private void toggleMailPicker(boolean closeOnly) {
        if (!closeOnly && mailSelectLayout.getVisibility() == View.GONE) {
            mailSelectLayout.setVisibility(View.VISIBLE);
            mailPicker.setValue(mailVibration);
        } else if (mailSelectLayout.getVisibility() == View.VISIBLE) {
            mailSelectLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Same as setPhoneTimes for the mail row.
     */
    private void setMailTimes(int timesInt, boolean isUpdate) {
        String timeStr = getResources().getString(R.string.times);
        mailTimesTxt.setText(timesInt + timeStr);
        if (isUpdate && mailVibration != timesInt) {
            mailVibration = timesInt;
        }
    }

    /**
     * Same rules as togglePhonePicker, with calVibration shown on opening.
     */
    private void toggleCalPicker(boolean closeOnly) {
        if (!closeOnly && calSelectLayout.getVisibility() == View.GONE) {
            calSelectLayout.setVisibility(View.VISIBLE);
            calPicker.setValue(calVibration);
        } else if (calSelectLayout.getVisibility() == View.VISIBLE) {
            calSelectLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Same as setPhoneTimes for the cal row.
     */
    private void setCalTimes(int timesInt, boolean isUpdate) {
        String timeStr = getResources().getString(R.string.times);
        calTimesTxt.setText(timesInt + timeStr);
        if (isUpdate && calVibration != timesInt) {
            calVibration = timesInt;
        }
    }

    /**
     * Same rules as togglePhonePicker, with lowpowerVibration shown on opening.
     */
    private void toggleLowpowerPicker(boolean closeOnly) {
        if (!closeOnly && lowpowerSelectLayout.getVisibility() == View.GONE) {
            lowpowerSelectLayout.setVisibility(View.VISIBLE);
            lowpowerPicker.setValue(lowpowerVibration);
        } else if (lowpowerSelectLayout.getVisibility() == View.VISIBLE) {
            lowpowerSelectLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Same as setPhoneTimes for the lowpower row.
     */
    private void setLowpowerTimes(int timesInt, boolean isUpdate) {
        String timeStr = getResources().getString(R.string.times);
        lowpowerTimesTxt.setText(timesInt + timeStr);
        if (isUpdate && lowpowerVibration != timesInt) {
            lowpowerVibration = timesInt;
        }
    }

    /**
     * Same rules as togglePhonePicker, with disconnectVibration shown on opening.
     */
    private void toggleDisconnectPicker(boolean closeOnly) {
        if (!closeOnly && disconnectSelectLayout.getVisibility() == View.GONE) {
            disconnectSelectLayout.setVisibility(View.VISIBLE);
            disconnectPicker.setValue(disconnectVibration);
        } else if (disconnectSelectLayout.getVisibility() == View.VISIBLE) {
            disconnectSelectLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Same as setPhoneTimes for the disconnect row.
     */
    private void setDisconnectTimes(int timesInt, boolean isUpdate) {
        String timeStr = getResources().getString(R.string.times);
        disconnectTimesTxt.setText(timesInt + timeStr);
        if (isUpdate && disconnectVibration != timesInt) {
            disconnectVibration = timesInt;
        }
    }

    /**
     * Same rules as togglePhonePicker, with webchatVibration shown on opening.
     */
    private void toggleWebchatPicker(boolean closeOnly) {
        if (!closeOnly && webchatSelectLayout.getVisibility() == View.GONE) {
            webchatSelectLayout.setVisibility(View.VISIBLE);
            webchatPicker.setValue(webchatVibration);
        } else if (webchatSelectLayout.getVisibility() == View.VISIBLE) {
            webchatSelectLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Same as setPhoneTimes for the webchat row.
     */
    private void setWebchatTimes(int timesInt, boolean isUpdate) {
        String timeStr = getResources().getString(R.string.times);
        webchatTimesTxt.setText(timesInt + timeStr);
        if (isUpdate && webchatVibration != timesInt) {
            webchatVibration = timesInt;
        }
    }

    /**
     * Same rules as togglePhonePicker, with qqVibration shown on opening.
     */
    private void toggleQqPicker(boolean closeOnly) {
        if (!closeOnly && qqSelectLayout.getVisibility() == View.GONE) {
            qqSelectLayout.setVisibility(View.VISIBLE);
            qqPicker.setValue(qqVibration);
        } else if (qqSelectLayout.getVisibility() == View.VISIBLE) {
            qqSelectLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Same as setPhoneTimes for the qq row.
     */
    private void setQqTimes(int timesInt, boolean isUpdate) {
        String timeStr = getResources().getString(R.string.times);
        qqTimesTxt.setText(timesInt + timeStr);
        if (isUpdate && qqVibration != timesInt) {
            qqVibration = timesInt;
        }
    }

    /**
     * Same rules as togglePhonePicker, but this picker runs from 3 to 12 instead of 1 to 5.
     */
    private void toggleAlarmPicker(boolean closeOnly) {
        if (!closeOnly && alarmSelectLayout.getVisibility() == View.GONE) {
            alarmSelectLayout.setVisibility(View.VISIBLE);
            alarmPicker.setValue(alarmVibration);
        } else if (alarmSelectLayout.getVisibility() == View.VISIBLE) {
            alarmSelectLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Same as setPhoneTimes for the alarm row, whose values run from 3 to 12.
     */
    private void setAlarmTimes(int timesInt, boolean isUpdate) {
        String timeStr = getResources().getString(R.string.times);
        alarmTimesTxt.setText(timesInt + timeStr);
        if (isUpdate && alarmVibration != timesInt) {
            alarmVibration = timesInt;
        }
    }

    /**
     * Same rules as togglePhonePicker, with a picker running from 2 to 6.
     */
    private void toggleNormalPicker(boolean closeOnly) {
        if (!closeOnly && normalSelectLayout.getVisibility() == View.GONE) {
            normalSelectLayout.setVisibility(View.VISIBLE);
            normalPicker.setValue(normalVibration);
        } else if (normalSelectLayout.getVisibility() == View.VISIBLE) {
            normalSelectLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Differs from the other setters only in the unit text. It uses R.string.min instead of
     * R.string.times, so 4 shows as "4" followed by the R.string.min text.
     */
    private void setNormalTimes(int timesInt, boolean isUpdate) {
        String timeStr = getResources().getString(R.string.min);
        normalTimesTxt.setText(timesInt + timeStr);
        if (isUpdate && normalVibration != timesInt) {
            normalVibration = timesInt;
        }
    }

    /**
     * Created in onCreate before the views are bound. getConnector exposes it to code holding the
     * activity.
     */
    private ResultHandler connector;

    public static ResultHandler getConnector(CustomSettingActivity activity) {
        return activity.connector;
    }

    @Override
    public void onResult(int what, String value) {
        // Single entry point for background results, dispatched on what. Code 100 carries a JSON
        // reply, -1 shows the connfail toast, and 49 carries an image file path. Any other code is
        // ignored.
        switch (what) {
            case 100:
                State state = new State();
                // The reply is filled into a fresh State. Only status 1 takes the success path,
                // and every other status takes the failure branch.
                AppUtils.fillFromJson(value, state);
                switch (state.status) {
                    // This branch leaves progressDialog open only while the band is sent the
                    // counts; the handler closes it on the band's answer.
                    case 1:
                        // Success first commits the working counts to MyApp and to prefs, so they
                        // persist even if the Bluetooth send below never happens. The ten counts
                        // are passed in the same order as the fields are declared at the top of
                        // the class.
                        MyApp.customSetting = new CustomSetting(phoneVibration,
                                messageVibration, mailVibration, calVibration,
                                lowpowerVibration, disconnectVibration,
                                webchatVibration, qqVibration, alarmVibration,
                                normalVibration);
                        AppUtils.saveVibrationSettings(MyApp.prefs);
                        // The Bluetooth send starts only when checkBleReady passes and a device is
                        // bound. An unbound device gets a toast, and both misses fall through to
                        // the dismissal below.
                        if (AppUtils.checkBleReady(this)) {
                            if (!MyApp.deviceBound) {
                                AppUtils.showToast(this,
                                        R.string.check_no_connect);
                            } else {
                                // Any running timer is cancelled first. A cancelled
                                // java.util.Timer cannot accept new tasks, so a fresh one is
                                // created for the send.
                                if (timer != null) {
                                    timer.cancel();
                                    timer = null;
                                }
                                timer = new Timer();
                                AppUtils.startTimedSendRange(handler, timer,
                                        MyApp.bluetoothController, new int[]{24},
                                        5, 1);
                                // This break exits the status switch rather than the if, so it
                                // skips the dismissal lines that follow.
                                break;
                            }
                        }
                        // Reached when no send was started. The spinner is dismissed and the field
                        // is nulled so later null checks see it as gone.
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        break;
                    default:
                        // Any other status closes the spinner and shows the modifyfail toast. The
                        // working counts keep their edits, so tapping update again resubmits them.
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        AppUtils.showToast(this, R.string.modifyfail);
                        break;
                }
                break;
            case -1:
                // Same cleanup as the failure status, but with the connfail toast.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                AppUtils.showToast(this, R.string.connfail);
                break;
            case 49:
                // Here value is a file path. If it cannot be decoded, decodeFile returns null and
                // the photo is cleared.
                photo.setImageBitmap(BitmapFactory.decodeFile(value));
                break;
        }
    }

    private void saveSettings() {
        // Compares all ten working counts against the snapshot and closes the screen without any
        // network call when none moved. A count changed and then changed back counts as no change,
        // for example phone going from 2 to 4 and back to 2.
        if (phoneVibration == initialPhoneVibration
                && messageVibration == initialMessageVibration
                && mailVibration == initialMailVibration
                && calVibration == initialCalVibration
                && lowpowerVibration == initialLowpowerVibration
                && disconnectVibration == initialDisconnectVibration
                && webchatVibration == initialWebchatVibration
                && qqVibration == initialQqVibration
                && alarmVibration == initialAlarmVibration
                && normalVibration == initialNormalVibration) {
            finish();
            return;
        }
        // The network is checked before the spinner appears, so tapping update while offline only
        // shows a toast and leaves the screen open for another try.
        if (!HttpUtils.isNetworkAvailable(this)) {
            AppUtils.showToast(this, R.string.pleaseCheckNetwork);
            return;
        }
        submitSettings();
    }

    private void submitSettings() {
        // Any earlier dialog is dismissed before a new one is made, so two spinners never stack
        // and the old window is not left attached.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = AppUtils.createSpinnerDialog(this,
                R.string.update_loading);
        progressDialog.show();
        // The save thread is handed this activity. The static get*Vibration getters below are how
        // code outside the class can read the working counts.
        CustomSettingSaveThread saveThread = new CustomSettingSaveThread(this);
        saveThread.start();
    }

    // Bytes 4..7 of the reply hold the firmware version, big-endian.
    private void parseVersion(byte[] data) {
        // data must hold at least eight bytes, or the loop throws ArrayIndexOutOfBoundsException.
        byte[] version = new byte[4];
        int value = 0;
        for (int i = 0; i < 4; i++) {
            version[i] = data[i + 4];
            // Masking with 0xff stops sign extension: byte 0x83 reads as -125 and would otherwise
            // set every high bit. The shifts are 24, 16, 8 and 0 for i from 0 to 3, so bytes 00 11
            // 03 01 give 0x00110301.
            value = value | ((data[i + 4] & 0xff) << (8 * (3 - i)));
        }
        // Locale.US keeps the hex formatting the same whatever the device locale is.
        Log2.log("version = " + String.format(Locale.US, "0x%08x", value));
        // The comparison is strictly greater than. 0x00110301 passes and shows check_support,
        // while 0x00110300 or anything below shows check_no_support and closes the screen.
        if (value > 0x110300) {
            AppUtils.showToast(this, R.string.check_support);
        } else {
            AppUtils.showToast(this, R.string.check_no_support);
            finish();
        }
    }

    /**
     * Only one timer is held at a time. Each path in this class that creates one cancels the
     * previous one first, and onDestroy cancels the last.
     */
    private Timer timer;

    private void startVersionCheck() {
        // If checkBleReady fails, the method returns quietly and the screen stays usable with no
        // version check.
        if (!AppUtils.checkBleReady(this)) {
            return;
        }
        // With no bound device, the screen shows a toast and closes before any spinner or timer is
        // created.
        if (!MyApp.deviceBound) {
            AppUtils.showToast(this, R.string.check_no_connect);
            finish();
            return;
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // The spinner stays up until some other code dismisses it, either through the null-checked
        // paths here or through setProgressDialog and getProgressDialog.
        progressDialog = AppUtils.createSpinnerDialog(this, R.string.check_version);
        progressDialog.show();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        // Starts a timed send of {20} through the handler and MyApp.bluetoothController, using the
        // fresh timer.
        AppUtils.startTimedSendRange(handler, timer, MyApp.bluetoothController,
                new int[]{20}, 5, 2);
    }

    /**
     * At most one spinner is referenced. Every dismissal in this class also nulls the field, which
     * keeps the null checks elsewhere meaningful.
     */
    private ProgressDialog progressDialog;

    /**
     * Lets another class holding the activity swap the dialog. A swapped-in dialog is later
     * dismissed by the same null-checked paths here.
     */
    public static void setProgressDialog(CustomSettingActivity activity, ProgressDialog dialog) {
        activity.progressDialog = dialog;
    }

    /**
     * Returns the live dialog or null. Callers that dismiss it directly leave the field pointing
     * at a dismissed dialog until something here clears it.
     */
    public static ProgressDialog getProgressDialog(CustomSettingActivity activity) {
        return activity.progressDialog;
    }

    /**
     * Stores the given timer without cancelling the one already held.
     */
    public static void setTimer(CustomSettingActivity activity, Timer timer) {
        activity.timer = timer;
    }

    /**
     * Returns the current timer, or null after onDestroy or before any send has started.
     */
    public static Timer getTimer(CustomSettingActivity activity) {
        return activity.timer;
    }

    /**
     * Static bridge into the private parseVersion. Outside code holding raw reply bytes can
     * trigger the version decision through it, including the finish call.
     */
    public static void onVersionData(CustomSettingActivity activity, byte[] data) {
        activity.parseVersion(data);
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops further scheduled work aimed at the handler once the activity
        // is gone, and dismissing the dialog keeps its window from outliving the activity.
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records this instance in MyApp.currentActivity each time the screen returns to the
        // foreground. Nothing in this class clears that field.
        MyApp.currentActivity = this;
    }

    /**
     * The static getters return the working counts, not the snapshot, so they include picker edits
     * that have not yet been saved.
     */
    public static int getPhoneVibration(CustomSettingActivity activity) {
        return activity.phoneVibration;
    }

    public static int getMessageVibration(CustomSettingActivity activity) {
        return activity.messageVibration;
    }

    public static int getMailVibration(CustomSettingActivity activity) {
        return activity.mailVibration;
    }

    public static int getCalVibration(CustomSettingActivity activity) {
        return activity.calVibration;
    }

    public static int getLowpowerVibration(CustomSettingActivity activity) {
        return activity.lowpowerVibration;
    }

    public static int getDisconnectVibration(CustomSettingActivity activity) {
        return activity.disconnectVibration;
    }

    public static int getWebchatVibration(CustomSettingActivity activity) {
        return activity.webchatVibration;
    }

    public static int getQqVibration(CustomSettingActivity activity) {
        return activity.qqVibration;
    }

    public static int getAlarmVibration(CustomSettingActivity activity) {
        return activity.alarmVibration;
    }

    public static int getNormalVibration(CustomSettingActivity activity) {
        return activity.normalVibration;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // Every wheel move writes straight into the matching working count and label, and nothing
        // is sent until the update text is tapped. Picker ids without a case are ignored.
        switch (picker.getId()) {
            case R.id.phone_select_picker:
                setPhoneTimes(newVal, true);
                break;
            case R.id.message_select_picker:
                setMessageTimes(newVal, true);
                break;
            case R.id.mail_select_picker:
                setMailTimes(newVal, true);
                break;
            case R.id.cal_select_picker:
                setCalTimes(newVal, true);
                break;
            case R.id.lowpower_select_picker:
                setLowpowerTimes(newVal, true);
                break;
            case R.id.disconnect_select_picker:
                setDisconnectTimes(newVal, true);
                break;
            case R.id.webchat_select_picker:
                setWebchatTimes(newVal, true);
                break;
            case R.id.qq_select_picker:
                setQqTimes(newVal, true);
                break;
            case R.id.alarm_select_picker:
                setAlarmTimes(newVal, true);
                break;
            case R.id.normal_select_picker:
                setNormalTimes(newVal, true);
                break;
        }
    }
}
