/*
 * Builds a settings screen whose rows open other activities, show confirmation dialogs or expand
 * one of three submenus, and whose sync, upload, unbind and upgrade work is started through
 * AppUtils with resultHandler. Each response comes back to handleResult as a request code plus
 * response text; the matching branch parses it into a bean and either finishes, by dismissing
 * progressDialog and showing a toast, or starts the next request. State is carried between these
 * steps in fields: uploading is cleared on every result and set again whenever a new request goes
 * out, startTime and endTime bound a day-by-day upload, and dayIndex walks the dates list during a
 * search. firmwareVersion starts at 0 and is set only by handleVersion, so handleUpgradeInfo
 * compares the server version with 0 unless handleVersion ran first. Binding and login flags in
 * MyApp.prefs decide which account rows updateBindVisibility shows.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanvavik.one.activity.AboutActivity;
import com.lanvavik.one.activity.AlarmClockActivity;
import com.lanvavik.one.activity.BindUserActivity;
import com.lanvavik.one.activity.ChangePassWordActivity;
import com.lanvavik.one.activity.CustomSettingActivity;
import com.lanvavik.one.activity.LoginActivity;
import com.lanvavik.one.activity.MailActivity;
import com.lanvavik.one.activity.MyApp;
import com.lanvavik.one.activity.MyGoalOneActivity;
import com.lanvavik.one.activity.NotiToggleActivity;
import com.lanvavik.one.activity.R;
import com.lanvavik.one.activity.SearchDeviceActivity;
import com.lanvavik.one.activity.UserInfoActivity;
import com.lanvavik.one.bean.DayData;
import com.lanvavik.one.bean.DaysData;
import com.lanvavik.one.bean.State;
import com.lanvavik.one.bean.UpPackageInfo;
import com.lanvavik.one.bean.UploadData;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Settings screen that opens account and device activities and runs sync, upload and upgrade
 * requests through ResultHandler. Their results arrive in handleResult.
 */
public class SettingFragment extends Fragment implements View.OnClickListener {

    private TextView aboutText = null;

    private RelativeLayout myInfoLayout, myOneLayout, passLayout, goalLayout, alertLayout, aboutLayout, updateLayout, alarmLayout, notiLayout, braceletLayout,bindUserLayout,unBindUserLayout,mailLayout,customLayout;
    private TextView infoText, passText, oneText, alertText, clockText, notiText, updateText, equipText,bindUserText,unBindUserText,mailText, goalText, customText;
    private View passDividingView, bindUserView, unBindUserView;

    /**
     * True while a request started here is in flight; handleResult clears it first and each branch
     * that sends another request sets it again, and isUploading exposes it.
     */
    boolean uploading = false;
    boolean pending = false;
    boolean busy = false;
    ProgressDialog pendingDialog;

    LinearLayout oneSubmenu, updateSubmenu, equipSubmenu;

    /**
     * Receives message 23 on every submenu toggle, 45 after a user unbind succeeds, and the copies
     * made by forwardMessage.
     */
    Handler handler = new SettingFragmentHandler(this);

    /**
     * Cache-directory file that initViews creates at view creation; nothing is written to it in
     * this class.
     */
    public File resFile;
    public File imageFile;
    /**
     * Index into dates of the day whose search result was handled last; case 50 advances it by one
     * per result.
     */
    private int dayIndex;
    /**
     * List of day strings searched one after another in case 50; while it is null, case 50 stores
     * the result and stops.
     */
    private ArrayList dates;
    /**
     * Device firmware version assembled big-endian from bytes 4 to 7 of the version reply; 0 until
     * handleVersion runs.
     */
    private int firmwareVersion = 0;

    /**
     * The one AlertDialog this fragment keeps a handle to; showUnbindDialog dismisses it before
     * replacing it.
     */
    private AlertDialog dialog = null;
    private View rootView;
    ResultHandler resultHandler;
    /**
     * Shared spinner for the running operation; every finishing path dismisses it and sets it to
     * null, so later code can test for null before showing a new one.
     */
    ProgressDialog progressDialog;
    /**
     * Timer for the timed send in startBlueUpgrade; it is cancelled before a new one is made, so
     * only one runs from here at a time.
     */
    Timer timer;
    /**
     * Which device action (0 standby, 1 reset, 2 restart) the last showActionDialog call was
     * opened for.
     */
    int actionType;
    /**
     * Chooses where a successful device unbind in case 25 goes: the device search screen when
     * true, otherwise a full logout to the login screen.
     */
    boolean searchMode;
    /**
     * Current day of an upload, in the yyyy-MM-dd form that case 10002 parses; moved forward one
     * day at a time until it equals endTime.
     */
    public String startTime;
    public String endTime;
    /**
     * Upgrade type codes passed to startUpgradeAsk and startUpgradeDownload; handleUpgradeInfo
     * acts only on UPGRADE_FIRMWARE and ignores other types.
     */
    private static final int UPGRADE_COMMUNITY = 2;
    private static final int UPGRADE_FIRMWARE = 3;
    /**
     * Static handle to the most recently created view of this fragment, set in initViews.
     */
    public static SettingFragment instance;

    /**
     * Read from prefs in initViews; after a successful user unbind, openId is stored under
     * "email".
     */
    String openId,productNumber;
    ScrollView scrollView;
    /**
     * Parallel to alarmKeys by index; the dialog receives this array as its checked states, and
     * the loop in showAlertModeDialog reloads it from prefs each time the dialog opens.
     */
    boolean[] alarmEnabled = new boolean[3];
    String[] alarmKeys = {"alarm1", "alarm2", "alarm3"};

    public SettingFragment() {
    }

    /**
     * resultHandler is created here, before onCreateView, so every click handler that starts a
     * request already has it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resultHandler = new ResultHandler(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_setting, null);
        initViews();
        return rootView;
    }

    private void initViews() {
        // Runs on every view creation, so instance always points at the fragment whose view was
        // built last.
        instance = this;
        resFile = new File(getActivity().getCacheDir(), "res.bin");
        imageFile = new File(getActivity().getCacheDir(), "image.bin");
        updateSubmenu = (LinearLayout) rootView.findViewById(R.id.setting_update_submenu);
        equipSubmenu = (LinearLayout) rootView.findViewById(R.id.setting_my_equip);
        myInfoLayout = (RelativeLayout) rootView.findViewById(R.id.my_info);
        customLayout = (RelativeLayout) rootView.findViewById(R.id.custom_setting_rlly);
        passLayout = (RelativeLayout) rootView.findViewById(R.id.setpass);
        mailLayout = (RelativeLayout) rootView.findViewById(R.id.mailrlly);
        passDividingView = rootView.findViewById(R.id.pass_dividing_view);
        bindUserLayout = (RelativeLayout) rootView.findViewById(R.id.setBindUser);
        unBindUserLayout = (RelativeLayout) rootView.findViewById(R.id.unBind_user);
        bindUserView = rootView.findViewById(R.id.user_bind_view);
        unBindUserView = rootView.findViewById(R.id.user_unBind_view);

        // Read once per view creation; openId is what case 26 later stores as the email.
        openId = MyApp.prefs.getString("openid", "");
        productNumber= MyApp.prefs.getString("productNumber", "");
        // Must come after the six pass and bind views above are looked up, because it sets their
        // visibility.
        updateBindVisibility();

        aboutLayout = (RelativeLayout) rootView.findViewById(R.id.setting_about);
        myOneLayout = (RelativeLayout) rootView.findViewById(R.id.my_one);
        alertLayout = (RelativeLayout) rootView.findViewById(R.id.my_alert);
        goalLayout = (RelativeLayout) rootView.findViewById(R.id.my_goal);
        updateLayout = (RelativeLayout) rootView.findViewById(R.id.setting_update);
        alarmLayout = (RelativeLayout) rootView.findViewById(R.id.my_alarm_clock);
        notiLayout = (RelativeLayout) rootView.findViewById(R.id.notitoggle);
        braceletLayout = (RelativeLayout) rootView.findViewById(R.id.setting_bracelet);

        oneSubmenu = (LinearLayout) rootView.findViewById(R.id.my_one_submenu);
        scrollView = (ScrollView) rootView.findViewById(R.id.setting_scroll);
        infoText = (TextView) rootView.findViewById(R.id.text_info);
        customText=(TextView) rootView.findViewById(R.id.custom_txt);
        goalText=(TextView) rootView.findViewById(R.id.text_goal);
        passText = (TextView) rootView.findViewById(R.id.text_pass);
        oneText = (TextView) rootView.findViewById(R.id.text_one);
        alertText = (TextView) rootView.findViewById(R.id.text_alert);
        clockText = (TextView) rootView.findViewById(R.id.text_clock);
        notiText = (TextView) rootView.findViewById(R.id.text_noti);
        updateText = (TextView) rootView.findViewById(R.id.text_update);
        equipText = (TextView) rootView.findViewById(R.id.text_equip);
        aboutText = (TextView) rootView.findViewById(R.id.about_txt);
        mailText= (TextView) rootView.findViewById(R.id.mail_txt);
        bindUserText=(TextView) rootView.findViewById(R.id.text_bind_user);
        unBindUserText=(TextView) rootView.findViewById(R.id.text_unBind_user);
        ((TextView) rootView.findViewById(R.id.update_sync)).setTypeface(MyApp.cnTypeface);
        ((TextView) rootView.findViewById(R.id.update_service)).setTypeface(MyApp.cnTypeface);
        ((TextView) rootView.findViewById(R.id.update_firmware)).setTypeface(MyApp.cnTypeface);
        ((TextView) rootView.findViewById(R.id.update_bluetooth)).setTypeface(MyApp.cnTypeface);
        ((TextView) rootView.findViewById(R.id.bracelet_standby)).setTypeface(MyApp.cnTypeface);
        ((TextView) rootView.findViewById(R.id.bracelet_reset)).setTypeface(MyApp.cnTypeface);
        ((TextView) rootView.findViewById(R.id.bracelet_restart)).setTypeface(MyApp.cnTypeface);
        aboutText.setTypeface(MyApp.cnTypeface);
        infoText.setTypeface(MyApp.cnTypeface);
        customText.setTypeface(MyApp.cnTypeface);
        goalText.setTypeface(MyApp.cnTypeface);
        passText.setTypeface(MyApp.cnTypeface);
        oneText.setTypeface(MyApp.cnTypeface);
        alertText.setTypeface(MyApp.cnTypeface);
        clockText.setTypeface(MyApp.cnTypeface);
        notiText.setTypeface(MyApp.cnTypeface);
        updateText.setTypeface(MyApp.cnTypeface);
        equipText.setTypeface(MyApp.cnTypeface);
        mailText.setTypeface(MyApp.cnTypeface);
        bindUserText.setTypeface(MyApp.cnTypeface);
        unBindUserText.setTypeface(MyApp.cnTypeface);
        ((TextView) rootView.findViewById(R.id.text_loginoff)).setTypeface(MyApp.cnTypeface);
        ((TextView) rootView.findViewById(R.id.text_unbind)).setTypeface(MyApp.cnTypeface);

        // Only these top-level rows route to onClick; the rows inside the three submenus get their
        // own listeners when a submenu opens.
        myInfoLayout.setOnClickListener(this);
        customLayout.setOnClickListener(this);
        passLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        myOneLayout.setOnClickListener(this);
        alertLayout.setOnClickListener(this);
        goalLayout.setOnClickListener(this);
        updateLayout.setOnClickListener(this);
        alarmLayout.setOnClickListener(this);
        notiLayout.setOnClickListener(this);
        braceletLayout.setOnClickListener(this);
        mailLayout.setOnClickListener(this);
        bindUserLayout.setOnClickListener(this);
        unBindUserLayout.setOnClickListener(this);
    }


    /**
     * Re-reads the binding flags on every return to this screen, so a change made in another
     * activity shows up without rebuilding the view.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateBindVisibility();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * Sends a new Message carrying only what, arg1 and arg2, because a Message already delivered
     * cannot be sent again; obj and any data bundle are not copied.
     */
    public void forwardMessage(Message m){
        Message msg=new Message();
        msg.what=m.what;
        msg.arg1=m.arg1;
        msg.arg2=m.arg2;
        handler.sendMessage(msg);
    }

    /**
     * Opens a confirm dialog for a device action: 0 standby, 1 reset, 2 restart; any other value
     * returns without a dialog.
     */
    void showActionDialog(int which) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String title = "";
        String message = "";
        // Assigned before the switch, so an out-of-range value still overwrites actionType even
        // though no dialog appears.
        actionType = which;
        switch (which) {
            case 0:
                title = getString(R.string.my_equipment_standby);
                message = getString(R.string.tip_recovery);
                break;
            case 1:
                title = getString(R.string.my_equipment_reset);
                message = getString(R.string.tip_shutdow);
                break;
            case 2:
                title = getString(R.string.my_equipment_restart);
                message = getString(R.string.tip_reboot);
                break;
            default:
                return;
        }

        // The positive listener gets this fragment, so the choice recorded in actionType is
        // available when the user confirms.
        builder.setPositiveButton(R.string.ok, new DeviceActionConfirmListener(this));
        builder.setNegativeButton(R.string.cancel, new NoOpClickListener(this));
        dialog = builder.create();
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIcon(0);
        dialog.show();
    }

    private void showAlertModeDialog() {
        // Loads the three alarm flags with a default of true, so on first use every item shows as
        // checked.
        for (int i = 0; i < 3; i++)
            alarmEnabled[i] = MyApp.prefs.getBoolean(alarmKeys[i], true);
        // This local dialog hides the field of the same name, so showUnbindDialog cannot dismiss
        // it.
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.setting_alert_icon)
                .setTitle(R.string.alert_mode)
                .setMultiChoiceItems(R.array.select_alert_mode, alarmEnabled, new MultiChoiceListener(this))
                .setPositiveButton(R.string.ok, new SavePreferencesListener(this))
                .setNegativeButton(R.string.cancel, new NoOpClickListener(this)).create();
        dialog.show();
    }
    private void showUnbindDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String title = getString(R.string.prompt);
        String message = getString(R.string.unBind_user);
        builder.setPositiveButton(R.string.ok, new UnBindConfirmListener(this));
        builder.setNegativeButton(R.string.cancel, new CancelUnbindListener(this));
        // Dismisses any dialog held in the field before replacing it, so an earlier dialog does
        // not stay on screen without a handle.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = builder.create();
        dialog.setIcon(R.drawable.setting_alert_icon);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIcon(0);
        dialog.show();
    }

    private void openAbout() {
        Intent intent = new Intent(getActivity(), AboutActivity.class);
        startActivity(intent);
    }


    /**
     * Handles the upgrade-info reply: status 1 with a firmware type either starts the download or
     * reports that the device is current, and any other status ends with a failure toast.
     */
    private void handleUpgradeInfo(UpPackageInfo info) {
        SharedPreferences.Editor editor = MyApp.prefs.edit();
        if (info.status == 1) {
            Log2.log("version = " + info.versionNumber);
            switch (info.upgradeType) {
                case UPGRADE_FIRMWARE:
                    // versionNumber is hex text, e.g. "1A" gives 26; Integer.valueOf throws
                    // NumberFormatException on text that is not hex.
                    int version = Integer.valueOf(info.versionNumber, 16);
                    // Only a strictly newer version downloads; for equal versions both stored
                    // versions are reset to 0 and the spinner closes.
                    if (version > firmwareVersion) {
                        // imageVersion and resVersion are both set to the same server version
                        // before the download starts.
                        editor.putInt("imageVersion", version);
                        editor.putInt("resVersion", version);
                        editor.commit();
                        uploading = true;
                        // The spinner stays open here because the download is still running; the
                        // firmware branch closes it only when no download starts.
                        AppUtils.startUpgradeDownload(resultHandler, UPGRADE_FIRMWARE, getActivity().getCacheDir());
                    } else {
                        editor.putInt("imageVersion", 0);
                        editor.putInt("resVersion", 0);
                        editor.commit();
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        AppUtils.showToast(getActivity(), R.string.earlynew);
                    }
                    break;
                default:
                    break;
            }
        } else {
            // Status other than 1 means the info request failed, so the spinner closes and a
            // failure toast is shown.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            AppUtils.showToast(getActivity(), R.string.getinfo_fail);
        }
    }

    /**
     * fixed true comes from handleVersion when the version bytes fail the check and shows the
     * repair text; false comes from case 10004 and shows the normal upgrade text.
     */
    private void showUpgradeDialog(boolean fixed) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String title = "";
        String message = "";
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        if (fixed) {
            title = getString(R.string.repair);
            message = getString(R.string.version_error);
        } else {
            title = getString(R.string.upgrade_firmware);
            message = getString(R.string.update_info);
        }

        // There is no negative button; the dialog offers only the confirm button, whose listener
        // receives the fixed flag.
        builder.setPositiveButton(R.string.ok, new UpgradeFilesConfirmListener(this, fixed));
        dialog = builder.create();
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIcon(0);
        dialog.show();
    }

    /**
     * Starts a data report for one day and returns true only if that request was sent; false means
     * no date, no stored JSON, an empty array or JSON that did not parse.
     */
    public boolean uploadUnsynced(int omit, String dateTime) {
        Log2.log("isUpload=====>updateTime = " + dateTime + ",endTime = " + endTime);
        if (dateTime != null && dateTime.length() > 0) {
            // omit 1 sets the spinner title to upload and requires progressDialog to be non-null;
            // case 10003 passes 0 because the title is already set.
            if (omit == 1)
                progressDialog.setTitle(R.string.upload);
            // The stored day JSON is looked up by the startTime field, and every caller passes
            // startTime as dateTime, so both refer to the same day.
            String json = MyApp.dayDataStore.getDayJson(startTime);
            if (!TextUtils.isEmpty(json)) {
                try {
                    JSONArray array = new JSONArray(json);
                    Log2.log("上传有数据 = " + array.length());
                    // An empty array counts as no data, so the callers' loops skip to the next
                    // day.
                    if (array.length() > 0) {
                        uploading = true;
                        AppUtils.startDataReport(resultHandler, dateTime, json);
                        return true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    protected void requestUnbind() {
        AppUtils.startUnbind(resultHandler);
    }

    /**
     * Reads the firmware version from bytes 4 to 7 of a device reply, so version must hold at
     * least 8 bytes; a valid version asks the server for upgrade info, an invalid one opens the
     * repair dialog.
     */
    void handleVersion(byte[] version) {
        byte[] versionBytes = new byte[4];
        firmwareVersion = 0;
        for (int i = 0; i < 4; i++) {
            // The same four bytes are kept in versionBytes so AppUtils can check them before any
            // upgrade is requested.
            versionBytes[i] = version[i + 4];
            // Big-endian: byte 4 lands in the top 8 bits and byte 7 in the lowest, e.g. 00 01 02
            // 0a gives 0x0001020a; the & 0xff keeps a negative byte from filling the upper bits
            // with ones.
            firmwareVersion |= ((version[i + 4] & 0xff) << (3 - i) * 8);
        }
        // Eight hex digits with leading zeros, written to the log only; Locale.US keeps the digits
        // ASCII.
        String hex = String.format(Locale.US, "0x%08x", firmwareVersion);
        Log2.log("version = " + hex);
        // Version bytes that fail the check lead to the repair dialog instead of a version request.
        if (AppUtils.isValidVersion(versionBytes)) {
            // Without a network the spinner closes and no request is sent, so the upgrade flow
            // ends here.
            if (!HttpUtils.isNetworkAvailable(getActivity())) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                AppUtils.showToast(getActivity(), R.string.pleaseCheckNetwork);
            } else {
                uploading = true;
                AppUtils.startUpgradeAsk(resultHandler, UPGRADE_FIRMWARE);
            }
        } else {
            showUpgradeDialog(true);
        }
    }

    /**
     * Runs only when Bluetooth is ready and a device is bound; it then shows a spinner and starts
     * a timed send on a fresh timer.
     */
    final void startBlueUpgrade(){
        if (AppUtils.checkBleReady(getActivity())) {
            if (!MyApp.deviceBound) {
                AppUtils.showToast(getActivity(), R.string.device_notconn);
            } else {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                progressDialog = AppUtils.createSpinnerDialog(getActivity(), R.string.blueup_load);
                progressDialog.show();
                // Cancelling the old timer first stops two timed sends from running together when
                // the user taps again.
                if(timer!=null){
                    timer.cancel();
                    timer=null;
                }
                timer = new Timer();
                // The timer is passed in so that a later call can cancel it through the timer
                // field.
                AppUtils.startTimedSendRange(handler, timer, MyApp.bluetoothController, new int[]{0x14},5,2);
            }
        }
    }

    /**
     * Hides or shows the password and bind rows from two prefs flags, both defaulting to true when
     * missing.
     */
    public void updateBindVisibility(){
        boolean isQq=MyApp.prefs.getBoolean("isQQ", true);
        boolean bindUser=MyApp.prefs.getBoolean("isBindUser",true);
        // With isQQ set, the password row is hidden, and exactly one of bind and unbind is shown
        // depending on isBindUser; with isQQ unset, both bind rows are hidden and the password row
        // is left as it is.
        if(isQq){
            passLayout.setVisibility(View.GONE);
            passDividingView.setVisibility(View.GONE);
            if(bindUser){
                unBindUserLayout.setVisibility(View.VISIBLE);
                unBindUserView.setVisibility(View.VISIBLE);
                bindUserLayout.setVisibility(View.GONE);
                bindUserView.setVisibility(View.GONE);
            }else {
                bindUserLayout.setVisibility(View.VISIBLE);
                bindUserView.setVisibility(View.VISIBLE);
                unBindUserLayout.setVisibility(View.GONE);
                unBindUserView.setVisibility(View.GONE);
            }
        }else {
            bindUserLayout.setVisibility(View.GONE);
            unBindUserLayout.setVisibility(View.GONE);
            bindUserView.setVisibility(View.GONE);
            unBindUserView.setVisibility(View.GONE);
        }
    }


    /**
     * Dispatches a finished request by its code. result is the response text that is parsed
     * into the bean for that code.
     */
    public void handleResult(int what, String result) {
        Log2.log("----onComplete---" + result);
        // Cleared before the switch so a result always ends the previous request; branches that
        // send a follow-up set it again.
        uploading = false;
        switch (what) {
            // -1 is a connection failure: close the spinner and show a toast.
            case -1: {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                AppUtils.showToast(getActivity(), R.string.connfail);
            }
            break;
            // A successful device unbind: clear the connection flags and stored device keys, drop
            // the Bluetooth device, then go to device search or log out depending on searchMode.
            case 25: {
                State state = new State();
                AppUtils.fillFromJson(result, state);
                if (state.status == 1) {
                    MyApp.bluetoothSupported=false;
                    MyApp.isConnected=false;
                    MyApp.isPaired=false;
                    // This editor is committed only at the end of the branch, after the prefs
                    // clear on the logout path, so every key put on it is written after the clear
                    // and survives it.
                    SharedPreferences.Editor editor=MyApp.prefs.edit();
                    editor.putString("productNumber", "");
                    editor.putString("macAddress", "");
                    editor.putBoolean("isBind", false);
                    editor.putString(MyApp.myInfo.accountNumber,"");

                    // manualDisconnect is set before disconnect is called, so the disconnect is
                    // already marked as manual when it happens.
                    MyApp.isUnbound=true;
                    MyApp.manualDisconnect=true;
                    MyApp.bluetoothController.disconnect(null);
                    MyApp.bluetoothController.setDevice(null);
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    if (searchMode) {
                        Intent intent = new Intent(getActivity(), SearchDeviceActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        getActivity().finish();
                    } else {
                        // Logout path: stored day data, the session and all prefs are cleared,
                        // then isLogin and the account as email are put on the earlier editor so
                        // they remain after the clear.
                        MyApp.dayDataStore.clearData();
                        MyApp.session = null;
                        MyApp.prefs.edit().clear().commit();
                        editor.putBoolean("isLogin",true);
                        editor.putString("email",MyApp.myInfo.accountNumber);
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        getActivity().startActivity(intent);
                        getActivity().finish();
                    }
                    editor.commit();
                }
            }
            break;
            // A successful user unbind: refresh myInfo from the reply, mark the user unbound and
            // store openId as the email, then save the info and send message 45.
            case 26: {
                State state = new State();
                AppUtils.fillFromJson(result, state);
                if (state.status == 1) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    // myInfo is filled from the same response text that was first parsed into
                    // State.
                    AppUtils.fillFromJson(result,MyApp.myInfo);
                    SharedPreferences.Editor editor = MyApp.prefs.edit();
                    editor.putBoolean("isBindUser", false);
                    editor.putString("email", openId);
                    editor.commit();
                    AppUtils.saveUserInfo(MyApp.prefs);
                    handler.sendEmptyMessage(45);
                }
            }
            break;
            // Result of one day's data search: store the returned records, then either request the
            // next day in dates or, after the last one, close the spinner and start a band sync.
            case 50: {
                DaysData info = new DaysData();
                AppUtils.fillFromJson(result, info);
                try {
                    JSONArray array = new JSONArray(info.data);
                    // A reply whose data is not a JSON array is logged and skipped, and the walk
                    // through dates still continues.
                    AppUtils.saveDayRecords(array, info.searchDateTime, false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Each day's result requests the next entry of dates until all are done. dates
                // must be set before the first query, and dayIndex points at the day just
                // returned. Without dates the day was asked for elsewhere (the today page): it is
                // saved above, and this fragment's own request is still in progress.
                if (dates == null) {
                    uploading = true;
                    break;
                }
                // Example with three dates: starting at index 0, results move dayIndex to 1 and
                // then 2, each sending the next search; when it reaches 3 the walk stops.
                dayIndex++;
                if (dayIndex < dates.size()) {
                    uploading = true;
                    AppUtils.startDataSearch(resultHandler, (String) dates.get(dayIndex));
                } else {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    // The band is synced with the newest stored day's date and data; with no
                    // stored days only the date is synced.
                    DayData day = MyApp.dayDataStore.getLatestDay();
                    if (day == null) {
                        AppUtils.startDateSync();
                    } else {
                        AppUtils.startBandSync(day.date, day.getData());
                    }
                }
            }
            break;
            // Upgrade-info reply, handled by handleUpgradeInfo.
            case 10001: {
                UpPackageInfo info=new UpPackageInfo();
                AppUtils.fillFromJson(result, info);
                handleUpgradeInfo(info);
            }
            break;
            // Reply to the upload-range request: work out the first and last day to upload, then
            // upload the first day that has stored data.
            case 10002: {
                UploadData upLoadData=new UploadData();
                AppUtils.fillFromJson(result, upLoadData);
                AppUtils.logMessage("upLoadData.startTime=" + upLoadData.startTime + ",upLoadData.endTime" + upLoadData.endTime + ",upLoadData.status=" + upLoadData.status);
                // Both are reset so that a status other than 1 or 2 falls through to the not-found
                // toast.
                startTime=null;
                endTime=null;
                if (upLoadData.status == 1) {
                    startTime=upLoadData.startTime;
                    endTime=upLoadData.endTime;
                }else if (upLoadData.status==2){
                    startTime=MyApp.dayDataStore.getEarliestDate();
                    if(startTime!=null){
                        endTime=upLoadData.endTime;
                    }
                }
                if(startTime != null && startTime.length() > 0) {
                    SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");

                    long span = 0;
                    //解析字符串
                    Date endDate,startDate;
                    try {
                        startDate = sdf.parse(startTime);
                        // A range that does not parse as yyyy-MM-dd ends the upload with a failure
                        // toast.
                        endDate = sdf.parse(endTime);
                    } catch (ParseException e1) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        AppUtils.showToast(getActivity(), R.string.uploadfail);
                        e1.printStackTrace();
                        break;
                    }
                    AppUtils.logMessage("startTime=" +startTime  + ",endTime" + endTime);
                    //获取时间的毫秒数
                    span = endDate.getTime() - startDate.getTime();
                    // span below 0 means the start lies after the end, so there is nothing to
                    // upload; span 0 still tries that single day.
                    if (span>=0) {
                        boolean isUpload = uploadUnsynced(1,startTime);
                        //如果没有数据，则日期再加一天，再检查一遍是否有数据。
                        while (!isUpload) {
                            if (startTime.equals(endTime)) {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                    progressDialog = null;
                                }
                                AppUtils.showToast(getActivity(), R.string.earlyupnew);
                                break;
                            } else {
                                // Moving one day at a time toward endTime makes the equality test
                                // above end the loop, which is why span is checked first.
                                startTime=AppUtils.addDays(startTime,1);
                            }
                            isUpload = uploadUnsynced(1,startTime);
                        }
                    } else {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        AppUtils.showToast(getActivity(), R.string.earlyupnew);
                    }
                }else {
                    AppUtils.showToast(getActivity(), R.string.notfound);
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }
            }
            break;
            // Reply to one day's data report: on success, either stop at endTime or move on to the
            // next day that has data.
            case 10003: {
                State state = new State();
                AppUtils.fillFromJson(result, state);
                if (state.status == 1) {
                    // startTime still holds the day just reported, so equality with endTime means
                    // the last day is done.
                    if(startTime.equals(endTime)){
                        AppUtils.showToast(getActivity(), R.string.earlyupnew);
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                    }else {
                        startTime=AppUtils.addDays(startTime,1);
                        // omit 0 keeps the spinner title as set in case 10002.
                        boolean isUpload=uploadUnsynced(0,startTime);
                        while (!isUpload){
                            if(startTime.equals(endTime)){
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                    progressDialog = null;
                                }
                                AppUtils.showToast(getActivity(), R.string.earlyupnew);
                                break;
                            }
                            startTime=AppUtils.addDays(startTime,1);
                            isUpload=uploadUnsynced(0,startTime);

                        }
                    }
                } else {
                // A rejected report only closes the spinner; no further days are tried.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

            }
            }
            break;
            // Shows the normal upgrade dialog, not the repair one.
            case 10004: {
                showUpgradeDialog(false);
            }
            break;
            // Starts the community package download into the cache directory; the result arrives
            // here again with a new code.
            case 10005: {
                uploading = true;
                AppUtils.startUpgradeDownload(resultHandler, UPGRADE_COMMUNITY, getActivity().getCacheDir());
            }
            break;
            default:
                break;
        }
    }


    /**
     * True from a request start until handleResult runs for it.
     */
    public boolean isUploading() {
        return uploading;
    }

    /**
     * Registered only on the top-level rows; ids from the submenu rows never reach this switch.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.my_info:
                intent=new Intent(getActivity(),UserInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.setpass:
                intent=new Intent(getActivity(),ChangePassWordActivity.class);
                startActivity(intent);
                break;
            case R.id.mailrlly:
                intent=new Intent(getActivity(),MailActivity.class);
                startActivity(intent);
                break;
            case R.id.my_goal:
                intent = new Intent(getActivity(), MyGoalOneActivity.class);
                startActivity(intent);
                break;
            case R.id.custom_setting_rlly://自定义
                intent=new Intent(getActivity(),CustomSettingActivity.class);
                startActivity(intent);
                break;
            case R.id.setBindUser:
                intent=new Intent(getActivity(),BindUserActivity.class);
                startActivity(intent);
                break;
            case R.id.unBind_user:
                showUnbindDialog();
                break;
            case R.id.my_alert:
                showAlertModeDialog();
                break;
            case R.id.my_alarm_clock:
                intent = new Intent(getActivity(), AlarmClockActivity.class);
                startActivity(intent);
                break;
            case R.id.notitoggle:
                intent = new Intent(getActivity(), NotiToggleActivity.class);
                startActivity(intent);
                break;
            case R.id.setting_about:
                openAbout();
                break;
            case R.id.my_one:
                // Each submenu branch closes the other two, so at most one of the three stays
                // open; message 23 goes out on both open and close.
                if (oneSubmenu.getVisibility() == View.GONE) {
                    oneSubmenu.setVisibility(View.VISIBLE);
                    // setOnClickListener replaces the old listener, so attaching again on every
                    // opening does not stack handlers.
                    rootView.findViewById(R.id.unbind).setOnClickListener(new UnbindDeviceClickListener(this));
                    rootView.findViewById(R.id.log_off).setOnClickListener(new LogOffClickListener(this));
                    handler.sendEmptyMessage(23);
                } else {
                    oneSubmenu.setVisibility(View.GONE);
                    handler.sendEmptyMessage(23);
                }
                if (updateSubmenu.getVisibility() == View.VISIBLE) {
                    updateSubmenu.setVisibility(View.GONE);
                }
                if (equipSubmenu.getVisibility() == View.VISIBLE) {
                    equipSubmenu.setVisibility(View.GONE);
                }
                break;
            case R.id.setting_update:
                // Scrolls before the submenu is made visible.
                scrollView.fullScroll(View.FOCUS_DOWN);
                if (updateSubmenu.getVisibility() == View.GONE) {
                    updateSubmenu.setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.synchronous_data).setOnClickListener(new SyncClickListener(this));
                    rootView.findViewById(R.id.upload_server).setOnClickListener(new UploadClickListener(this));

                    rootView.findViewById(R.id.upgrade_firmware).setOnClickListener(new FirmwareUpgradeClickListener(this));
                    rootView.findViewById(R.id.upgrade_bluetooth).setOnClickListener(new BlueUpgradeClickListener(this));

                    handler.sendEmptyMessage(23);
                } else {
                    updateSubmenu.setVisibility(View.GONE);
                    handler.sendEmptyMessage(23);
                }
                if (oneSubmenu.getVisibility() == View.VISIBLE) {
                    oneSubmenu.setVisibility(View.GONE);
                }
                if (equipSubmenu.getVisibility() == View.VISIBLE) {
                    equipSubmenu.setVisibility(View.GONE);
                }
                break;
            // Same toggle as the two submenus above, for the device actions; each row opens
            // showActionDialog through its own listener.
            case R.id.setting_bracelet:
                if (equipSubmenu.getVisibility() == View.GONE) {
                    equipSubmenu.setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.layout_bracelet_standby).setOnClickListener(new StandbyClickListener(this));
                    rootView.findViewById(R.id.layout_bracelet_reset).setOnClickListener(new ResetClickListener(this));
                    rootView.findViewById(R.id.layout_bracelet_restart).setOnClickListener(new RestartClickListener(this));

                    handler.sendEmptyMessage(23);
                } else {
                    equipSubmenu.setVisibility(View.GONE);
                    handler.sendEmptyMessage(23);
                }
                if (oneSubmenu.getVisibility() == View.VISIBLE) {
                    oneSubmenu.setVisibility(View.GONE);
                }
                if (updateSubmenu.getVisibility() == View.VISIBLE) {
                    updateSubmenu.setVisibility(View.GONE);
                }
                break;
        }
    }


}
