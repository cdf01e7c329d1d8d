/*
 * Signs the user in either with an email and password or through a QQ login, and can request a
 * password-reset mail. Clicks validate the input, show a spinner and start LoginThread,
 * QqLoginThread or PasswordBackThread. Replies come back through onResult as a type code plus a
 * JSON message: it closes the spinner, parses a State, and on success writes account fields into
 * MyApp and SharedPreferences, then moves to the next page. initViews may start QQ authorization
 * by itself from the saved openid, access token and mHealthOpenId. The threads and listeners read
 * and set this activity's private fields through the static accessors at the end.
 */
package com.lanvavik.one.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvavik.one.R;
import com.lanvavik.one.bean.BindUser;
import com.lanvavik.one.bean.MailInfo;
import com.lanvavik.one.bean.State;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.Tencent;

import java.util.Locale;

import unnamed.AppUtils;
import unnamed.HttpUtils;
import unnamed.LoginConfirmClickListener;
import unnamed.LoginDialogClickListener;
import unnamed.LoginThread;
import unnamed.OnResultListener;
import unnamed.PasswordBackThread;
import unnamed.PasswordEncryptor;
import unnamed.QqLoginEmptyListener;
import unnamed.QqLoginSuccessListener;
import unnamed.QqLoginThread;
import unnamed.ResultHandler;
import unnamed.Log2;

/**
 * 用于用户登录
 *
 */
public class LoginActivity extends Activity implements View.OnClickListener,
        View.OnFocusChangeListener, OnResultListener {

    /**
     * Reassigned in onStart and loginQQ right before each Tencent.createInstance call.
     */
    public static String qqAppId;

    private TextView titleTxt;
    private EditText usernameEdit;
    private EditText passwordEdit;
    private Button loginBtn;
    private TextView registerTxt;
    private TextView registerTipTxt;
    private TextView findPasswordTxt;
    private LinearLayout inputLayout;
    private ImageView userTipImage;

    /**
     * Created in initViews with this activity and handed to other classes only through
     * getLoginHelper.
     */
    private ResultHandler loginHelper = null;

    // 记录用户名和密码
    private String username;
    /**
     * username and password are captured from the trimmed fields in onLoginClick, exposed through
     * getUsername and getPassword, and written to preferences in onResult on success.
     */
    private String password;
    // 记录上次登陆的邮箱
    private String savedEmail;

    /**
     * At most one spinner is kept: every caller dismisses and nulls the old one before creating
     * another, and onResult dismisses and nulls it on each handled reply.
     */
    private ProgressDialog progressDialog;

    // 开放平台登录成功后的KEY值
    private String openId;
    /**
     * Filled from saved values in initViews or through setOpenId and setAccessToken, then compared
     * with the saved pair in onResult to tell whether local data belongs to another account.
     */
    private String accessToken;
    // 记录登陆过的用户OPENID值
    private String savedOpenId;
    private String savedAccessToken;
    // 保存的mHealthOpenId值
    private String healthOpenId;
    // 是否开始了QQ登录过程
    private boolean isQqLogin;
    /**
     * Rebuilt each time the switch-account prompt is shown.
     */
    private AlertDialog switchDialog;

    private Tencent tencent;
    private UserInfo userInfo;
    private TextView qqTxt;
    private LinearLayout qqLayout;
    private final String appId = "YOUR_QQ_APP_ID";

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_registor:
                openRegister();
                break;
            case R.id.btn_login:
                onLoginClick();
                break;
            case R.id.btn_find_password:
                onFindPasswordClick();
                break;
            case R.id.qq_lnly:
                loginQQ();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);

        initViews();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.username:
                if (hasFocus) {
                    updateInputState(true, false);
                } else {
                    if (!AppUtils.isValidEmail(usernameEdit.getText().toString().trim())) {
                        updateInputState(false, true);
                    } else {
                        updateInputState(true, true);
                    }
                }
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        getApplicationContext();
        qqAppId = "YOUR_QQ_APP_ID";
        // A fresh Tencent instance is created on every start; loginQQ creates yet another before
        // logging in.
        tencent = Tencent.createInstance(qqAppId, this);
    }

    @Override
    public void onResult(int type, String msg) {
        State state;
        switch (type) {
            // Type 100 answers the email login: status 1 is success, 2 a wrong password, and
            // anything else a generic failure.
            case 100:
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                state = new State();
                // The reply is parsed into State first, and only with status 1 is the same JSON
                // also copied into the user info, custom settings and mail info.
                AppUtils.fillFromJson(msg, state);
                if (state.status == 1) {
                    AppUtils.fillFromJson(msg, MyApp.myInfo);
                    AppUtils.fillFromJson(msg, MyApp.customSetting);
                    MailInfo mailInfo = new MailInfo();
                    AppUtils.fillFromJson(msg, mailInfo);
                    SharedPreferences.Editor editor = MyApp.prefs.edit();

                    // Logging in with a different email than the saved one wipes the stored day
                    // data and every preference before the new values are written; with no saved
                    // email nothing is wiped.
                    if (!TextUtils.isEmpty(savedEmail) && !savedEmail.equals(username)) {
                        MyApp.dayDataStore.clearData();
                        editor.clear().commit();
                    }
                    editor.putString("email", username);
                    // The password is stored after PasswordEncryptor.encrypt; isLogin and isQQ
                    // false mark an email login, the opposite of the QQ branch below.
                    editor.putString("password", PasswordEncryptor.encrypt(password));
                    editor.putBoolean("isLogin", false);
                    editor.putBoolean("isQQ", false);
                    editor.commit();

                    AppUtils.saveUserInfo(MyApp.prefs);
                    AppUtils.saveVibrationSettings(MyApp.prefs);
                    AppUtils.saveMailConfig(MyApp.prefs, mailInfo);
                    AppUtils.navigateToNextPage(this);
                } else if (state.status == 2) {
                    AppUtils.showToast(this, R.string.pass_error);
                } else {
                    AppUtils.showToast(this, R.string.loginfail);
                }
                break;
            // 开放平台授权登录处理
            case 101:
                // Type 101 answers the QQ authorization request and follows the same status codes
                // as type 100.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                state = new State();
                AppUtils.fillFromJson(msg, state);
                if (state.status == 1) {
                    AppUtils.fillFromJson(msg, MyApp.myInfo);
                    SharedPreferences.Editor editor = MyApp.prefs.edit();
                    // Local data is wiped when either the saved openid or the saved token is
                    // non-empty and differs from the current value.
                    if ((!TextUtils.isEmpty(savedOpenId) && !savedOpenId
                            .equals(openId))
                            || (!TextUtils.isEmpty(savedAccessToken) && !savedAccessToken
                            .equals(accessToken))) {
                        MyApp.dayDataStore.clearData();
                        editor.clear().commit();
                    }
                    // Emptying mHealthOpenId makes the 32-character check in initViews fail, so
                    // that value cannot start another automatic login.
                    editor.putString("mHealthOpenId", "");
                    BindUser bindUser = new BindUser();
                    AppUtils.fillFromJson(msg, bindUser);
                    // A bound account stores its account number under "email"; an unbound one
                    // stores the openid there, and in both cases the access token goes in the
                    // password slot.
                    if (bindUser.isBindUser.equals("true")) {
                        editor.putString("email", MyApp.myInfo.accountNumber);
                        editor.putBoolean("isBindUser", true);
                    } else {
                        editor.putString("email", openId);
                        editor.putBoolean("isBindUser", false);
                    }
                    editor.putString("password", accessToken);
                    editor.putString("openid", openId);
                    editor.putString("access_tokend", accessToken);
                    editor.putBoolean("isLogin", true);
                    editor.putBoolean("isQQ", true);
                    editor.commit();
                    AppUtils.saveUserInfo(MyApp.prefs);
                    AppUtils.navigateToNextPage(this);
                } else if (state.status == 2) {
                    AppUtils.showToast(this, R.string.access_authorization_fail);
                } else {
                    AppUtils.showToast(this, R.string.saveQfail);
                }
                break;
            // Type 25 is only logged; no spinner or screen state changes.
            case 25:
                Log2.log("解绑：" + msg, new Object[0]);
                break;
            // 发回邮箱信息
            case 10002:
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                state = new State();
                AppUtils.fillFromJson(msg, state);
                // Statuses 1 to 3 each show their own toast; any other status only closes the
                // spinner.
                switch (state.status) {
                    case 1:
                        AppUtils.showToast(this, R.string.find_password_content);
                        break;
                    case 2:
                        AppUtils.showToast(this, R.string.pass_reset_fail);
                        break;
                    case 3:
                        AppUtils.showToast(this, R.string.pass_reset_usererror);
                        break;
                }
                break;
            // Type -1 reports a connection failure: the spinner closes and a toast is shown.
            case -1:
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                AppUtils.showToast(this, R.string.connfail);
                break;
            default:
                break;
        }
    }

    private void onLoginClick() {
        username = usernameEdit.getText().toString().trim();
        password = passwordEdit.getText().toString().trim();
        // Checks run in order: email format and a non-empty password first, then the network; only
        // then is the QQ flag cleared and the request started.
        if (!AppUtils.isValidEmail(username) || TextUtils.isEmpty(password)) {
            AppUtils.showToast(this, R.string.errorinfo);
        } else if (!HttpUtils.isNetworkAvailable(this)) {
            AppUtils.showToast(this, R.string.pleaseCheckNetwork);
        } else {
            isQqLogin = false;
            startLoginRequest();
        }
    }

    private void onFindPasswordClick() {
        // Unlike onLoginClick, this text is not trimmed before it is validated and sent.
        String findUser = usernameEdit.getText().toString();
        if (TextUtils.isEmpty(findUser)) {
            AppUtils.showToast(this, R.string.email_null);
        } else if (!AppUtils.isValidEmail(findUser)) {
            AppUtils.showToast(this, R.string.email_format_error);
        } else if (!HttpUtils.isNetworkAvailable(this)) {
            AppUtils.showToast(this, R.string.pleaseCheckNetwork);
        } else {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            progressDialog = AppUtils.createSpinnerDialogWithMessage(this,
                    String.format(Locale.US,
                            getString(R.string.send_password_to_mail),
                            findUser));
            progressDialog.show();
            // The spinner stays up until onResult handles the reply and dismisses it.
            new PasswordBackThread(this, findUser).start();
        }
    }

    private void openRegister() {
        Intent intent = new Intent(this, RegisterActivity.class);
        startActivity(intent);
    }

    private void loginQQ() {
        getApplicationContext();
        // Set before the login starts, so anything reading isQqLogin during the flow sees the QQ
        // path.
        isQqLogin = true;
        qqAppId = "YOUR_QQ_APP_ID";
        tencent = Tencent.createInstance(qqAppId, this);
        // A still-valid session is logged out first, so both branches open a fresh login with
        // scope "all" and a new QqLoginSuccessListener.
        if (!tencent.isSessionValid()) {
            QqLoginSuccessListener listener = new QqLoginSuccessListener(this);
            tencent.login(LoginActivity.this, "all", listener);
        } else {
            tencent.logout(this);
            tencent.login(LoginActivity.this, "all", new QqLoginSuccessListener(this));
        }
    }

    private void initViews() {
        titleTxt = (TextView) findViewById(R.id.login_title);
        inputLayout = (LinearLayout) findViewById(R.id.login_info_lnly);
        usernameEdit = (EditText) findViewById(R.id.username);
        userTipImage = (ImageView) findViewById(R.id.user_tip_image);
        passwordEdit = (EditText) findViewById(R.id.password);
        registerTxt = (TextView) findViewById(R.id.btn_registor);
        registerTipTxt = (TextView) findViewById(R.id.btn_registor_tip);
        loginBtn = (Button) findViewById(R.id.btn_login);
        findPasswordTxt = (TextView) findViewById(R.id.btn_find_password);

        // Compared with the new username in onResult to detect an account change.
        savedEmail = MyApp.prefs.getString("email", "");
        qqTxt = (TextView) findViewById(R.id.qq_txt);
        qqLayout = (LinearLayout) findViewById(R.id.qq_lnly);

        // 取出上次登陆的OPENID值
        savedOpenId = MyApp.prefs.getString("openid", "");
        savedAccessToken = MyApp.prefs.getString("access_tokend", "");

        // 取出保存的mHealthOpenId值
        healthOpenId = MyApp.prefs.getString("mHealthOpenId", "");

        // 判断是否QQ登录的
        isQqLogin = false;

        loginHelper = new ResultHandler(this);

        titleTxt.setTypeface(MyApp.cnTypeface);
        usernameEdit.setTypeface(MyApp.cnTypeface);
        passwordEdit.setTypeface(MyApp.cnTypeface);
        registerTxt.setTypeface(MyApp.cnTypeface);
        loginBtn.setTypeface(MyApp.cnTypeface);
        findPasswordTxt.setTypeface(MyApp.cnTypeface);
        registerTipTxt.setTypeface(MyApp.cnTypeface);
        qqTxt.setTypeface(MyApp.cnTypeface);

        // A valid saved email is filled in and focus moves to the password; otherwise the field is
        // cleared and focused.
        if (AppUtils.isValidEmail(savedEmail)) {
            usernameEdit.setText(savedEmail);
            updateInputState(true, true);
            passwordEdit.requestFocus();
        } else {
            usernameEdit.setText("");
            updateInputState(true, false);
            usernameEdit.requestFocus();
        }

        registerTxt.setOnClickListener(this);
        loginBtn.setOnClickListener(this);
        findPasswordTxt.setOnClickListener(this);
        usernameEdit.setOnFocusChangeListener(this);

        qqLayout.setOnClickListener(this);

        // Auto-login: a 32-character mHealthOpenId equal to the saved openid authorizes with the
        // saved token; if the saved openid is non-empty but different, the user is asked whether
        // to switch; with no saved openid a QQ login starts. Without such an id, a saved non-empty
        // openid and token pair authorizes silently, and otherwise the form just waits for input.
        if (healthOpenId != null && healthOpenId.length() == 32) {
            if (savedOpenId != null && healthOpenId.equals(savedOpenId)) {
                openId = healthOpenId;
                accessToken = savedAccessToken;
                startAuthorization();
            } else if (savedOpenId != null && !"".equals(savedOpenId)) {
                showSwitchAccountDialog();
            } else {
                loginQQ();
            }
        } else if (!"".equals(savedOpenId) && savedOpenId != null
                && !"".equals(savedAccessToken) && savedAccessToken != null) {
            openId = savedOpenId;
            accessToken = savedAccessToken;
            startAuthorization();
        }
    }

    /**
     * 登陆请求，该处仅仅负责启动线程，具体功能由Thread完成
     **/
    private void startLoginRequest() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = AppUtils.createSpinnerDialog(this, R.string.login_loading);
        progressDialog.show();
        // The spinner stays up until onResult receives the reply for type 100 or -1.
        new LoginThread(this).start();
    }

    private void fetchUserInfo() {
        // Does nothing unless a Tencent instance exists with a valid session; the user info reply
        // goes to a QqLoginEmptyListener.
        if (tencent != null && tencent.isSessionValid()) {
            QqLoginEmptyListener listener = new QqLoginEmptyListener(this);
            userInfo = new UserInfo(LoginActivity.this,
                    tencent.getQQToken());
            userInfo.getUserInfo(listener);
        }
    }


    /**
     * 获取到授权信息后，启动授权登录线程
     **/
    public void startAuthorization() {
        // Expects openId and accessToken to be set already, as initViews does before each call.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = AppUtils.createSpinnerDialog(this, R.string.access_authorization_loading);
        progressDialog.show();
        new QqLoginThread(this).start();
    }

    private void showSwitchAccountDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String title = getString(R.string.prompt);
        String msg = getString(R.string.login_different_prompt);
        // The positive button goes to LoginDialogClickListener and the negative one to
        // LoginConfirmClickListener, each given this activity.
        builder.setPositiveButton(R.string.login_switch,
                new LoginDialogClickListener(this));
        builder.setNegativeButton(R.string.cancel,
                new LoginConfirmClickListener(this));
        switchDialog = builder.create();
        switchDialog.setMessage(msg);
        switchDialog.setIcon(0);
        switchDialog.show();
    }

    private void updateInputState(boolean isValid, boolean isShow) {
        // isValid picks the text colour, frame background and tip icon together; isShow only
        // controls whether the icon is visible.
        if (isValid) {
            usernameEdit.setTextColor(getResources().getColor(
                    R.color.input_txt_right));
            inputLayout.setBackgroundResource(R.drawable.shape_dark);
            userTipImage.setImageResource(R.drawable.inputbox_right);
        } else {
            usernameEdit.setTextColor(getResources().getColor(
                    R.color.input_txt_error));
            inputLayout.setBackgroundResource(R.drawable.shape_red);
            userTipImage.setImageResource(R.drawable.inputbox_error);
        }
        if (isShow) {
            userTipImage.setVisibility(View.VISIBLE);
        } else {
            userTipImage.setVisibility(View.GONE);
        }
    }

    // 供登录线程和回调类访问界面状态
    public static ProgressDialog getProgressDialog(LoginActivity activity) {
        return activity.progressDialog;
    }

    /**
     * Outside code that replaces the spinner here must keep the one-at-a-time rule, dismissing any
     * old dialog first.
     */
    public static void setProgressDialog(LoginActivity activity, ProgressDialog progressDialog) {
        activity.progressDialog = progressDialog;
    }

    public static void setOpenId(LoginActivity activity, String openId) {
        activity.openId = openId;
    }

    /**
     * Lets the login callbacks restart the private QQ login flow, including the logout of a
     * still-valid session.
     */
    public static void requestQQLogin(LoginActivity activity) {
        activity.loginQQ();
    }

    public static void setAccessToken(LoginActivity activity, String accessToken) {
        activity.accessToken = accessToken;
    }

    public static String getSavedOpenId(LoginActivity activity) {
        return activity.savedOpenId;
    }

    public static String getSavedAccessToken(LoginActivity activity) {
        return activity.savedAccessToken;
    }

    public static boolean isQqLogin(LoginActivity activity) {
        return activity.isQqLogin;
    }

    public static String getUsername(LoginActivity activity) {
        return activity.username;
    }

    public static String getPassword(LoginActivity activity) {
        return activity.password;
    }

    public static ResultHandler getLoginHelper(LoginActivity activity) {
        return activity.loginHelper;
    }

    public static String getOpenId(LoginActivity activity) {
        return activity.openId;
    }

    public static String getAccessToken(LoginActivity activity) {
        return activity.accessToken;
    }

    /**
     * Lets outside callbacks trigger the private fetchUserInfo, which is skipped without a valid
     * session.
     */
    public static void requestUserInfo(LoginActivity activity) {
        activity.fetchUserInfo();
    }
}
