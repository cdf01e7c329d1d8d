/*
 * Splash screen that loads saved login values from MyApp.prefs, applies MyApp.cnTypeface to its
 * text and, 1500 ms later, runs a WelcomeStartupTask through its own WelcomeHandler. Helper
 * classes reach its private state and its navigation only through the static accessors below, and
 * report server replies back through onResult. Only an id 100 reply whose top-level status and
 * user status are both 1 saves user, vibration and mail data and moves on. Every failure path
 * sends message 1001 to the handler instead. Each navigation method finishes this activity after
 * starting the next one.
 */
package com.lanvavik.one.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanvavik.one.R;
import com.lanvavik.one.bean.MailInfo;
import com.lanvavik.one.bean.State;

import unnamed.WelcomeLoginThread;
import unnamed.OnResultListener;
import unnamed.AppUtils;
import unnamed.ResultHandler;
import unnamed.WelcomeContinueListener;
import unnamed.WelcomeHandler;
import unnamed.WelcomeRetryListener;
import unnamed.WelcomeStartupTask;

public class WelcomeActivity extends Activity implements OnResultListener {

	/**
	 * Created in initialize and handed out through getWelcomeHelper; it is null until onCreate has
	 * run.
	 */
	private ResultHandler welcomeHelper;
	/**
	 * Read from preferences with a default of true; when true, the loading bar and loading text
	 * are hidden.
	 */
	private boolean isLogin;
	/**
	 * Kept so that showNoQQDialog can dismiss an earlier dialog before it shows a new one.
	 */
	private AlertDialog noQQDialog;
	private String email;
	private String password;
	private boolean isQQ;
	private String openId;
	private String accessToken;
	private TextView logoText;
	private TextView welcomeText;
	private TextView loadingText;
	private ProgressBar loadingProgressBar;
	/**
	 * Raw openid extra from the launching intent, which may be null; getIntentOpenId returns it as
	 * is, whatever its length.
	 */
	private String intentOpenId;

	/**
	 * handler message deal
	 */

	public final Handler handler = new WelcomeHandler(this);

	/**
	 * delayed startup task
	 */

	Runnable startDelayTask = new WelcomeStartupTask(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_welcome);

		initialize();
	}

	private void initialize() {
		welcomeHelper = new ResultHandler(this);
		// retrieve isLogin from shared preferences
		isLogin = MyApp.prefs.getBoolean("isLogin", true);

		// Missing keys give empty strings rather than null, so email and password are never null
		// once initialize has run.
		email = MyApp.prefs.getString("email", "");
		password = MyApp.prefs.getString("password", "");
		// Like isLogin, isQQ defaults to true when it was never saved.
		isQQ = MyApp.prefs.getBoolean("isQQ", true);
		openId = MyApp.prefs.getString("openid", "");
		accessToken = MyApp.prefs.getString("access_tokend", "");

		// Schedules startDelayTask to run 1500 ms after this call; nothing in this method waits
		// for it.
		handler.postDelayed(startDelayTask, 1500);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Stores the display metrics in the shared MyApp field, replacing any earlier value each
		// time this screen is created.
		MyApp.displayMetrics = metrics;
		
		welcomeText=(TextView)findViewById(R.id.welcom_txt);
		logoText=(TextView)findViewById(R.id.logo_txt);
		loadingText=(TextView)findViewById(R.id.loading_txt);
		loadingProgressBar=(ProgressBar)findViewById(R.id.loading_processBar);
		
		welcomeText.setTypeface(MyApp.cnTypeface);  
		logoText.setTypeface(MyApp.cnTypeface);  
		loadingText.setTypeface(MyApp.cnTypeface);  
		
		// A saved login hides the progress UI; otherwise the loading text shows login_loading and
		// the bar stays visible.
		if(isLogin){
			loadingProgressBar.setVisibility(View.GONE);
			loadingText.setVisibility(View.GONE);
		}
		else{
			loadingText.setText(R.string.login_loading);
		}
		
		Intent intent = getIntent();
		if (intent != null) {
			
			intentOpenId = intent.getStringExtra("openid");
			// Only a 32-character openid is written under mHealthOpenId; a null or other-length
			// value leaves the stored one untouched, though intentOpenId still holds it.
			if (intentOpenId != null && intentOpenId.length() == 32) {
				SharedPreferences.Editor editor = MyApp.prefs.edit();
				editor.putString("mHealthOpenId", intentOpenId);
				editor.commit();
			}
		}
	}

	@Override
	public void onResult(int id, String result) {
		// Id 100 carries the server JSON, -1 marks a failed request, and any other id is ignored.
		switch (id) {
		case 100:
			// 拉取用户设置、用户信息、邮箱信息成功
			State state = new State();
			// The same JSON string is parsed into several objects; State is read first, so the
			// shared MyApp objects are only filled when the top-level status is 1.
			AppUtils.fillFromJson(result, state);
			if (state.status == 1) {
				AppUtils.fillFromJson(result, MyApp.myInfo);
				AppUtils.fillFromJson(result, MyApp.customSetting);
				MailInfo mailInfo = new MailInfo();
				AppUtils.fillFromJson(result, mailInfo);

				// The user's own status must also be 1, although myInfo and customSetting have
				// already been overwritten before this check in either case.
				switch (MyApp.myInfo.status) {
				case 1:
					// 登录成功，保存个人信息、振动设置和邮箱信息到本地
					AppUtils.saveUserInfo(MyApp.prefs);
					AppUtils.saveVibrationSettings(MyApp.prefs);
					AppUtils.saveMailConfig(MyApp.prefs,mailInfo);
					AppUtils.navigateToNextPage(this);
					break;
				default:
					// 服务器返回失败状态
					handler.sendEmptyMessage(1001);
					break;
				}
			} else {
				// 服务器返回失败状态
				handler.sendEmptyMessage(1001);
			}

			break;
		case -1:
			// 拉取用户设置、用户信息、邮箱信息 失败
			handler.sendEmptyMessage(1001);
			break;
		default:
			break;
		}
	}

	public void startLoginThread() {
		new WelcomeLoginThread(this).start();
	}

	// static accessors used by the helper classes in the unnamed package

	public static String getEmail(WelcomeActivity activity) {
		return activity.email;
	}

	public static String getPassword(WelcomeActivity activity) {
		return activity.password;
	}

	public static boolean getIsLogin(WelcomeActivity activity) {
		return activity.isLogin;
	}

	public static boolean getIsQQ(WelcomeActivity activity) {
		return activity.isQQ;
	}

	public static String getIntentOpenId(WelcomeActivity activity) {
		return activity.intentOpenId;
	}

	public static ResultHandler getWelcomeHelper(WelcomeActivity activity) {
		return activity.welcomeHelper;
	}

	private void startLoginActivity() {
		Intent loginActivity = new Intent(this, LoginActivity.class);
		startActivity(loginActivity);
		// Finishing here removes the splash screen, so Back from the next screen does not return
		// to it; the two methods below do the same.
		finish();
	}

	private void startMainActivity() {
		Intent mainActivity = new Intent(this, MainActivity.class);
		// isConn is always true when MainActivity is started from this screen.
		mainActivity.putExtra("isConn", true);
		startActivity(mainActivity);
		finish();
	}

	private void startSearchDeviceActivity() {
		Intent searchDeviceActivity = new Intent(this,
				SearchDeviceActivity.class);
		startActivity(searchDeviceActivity);
		finish();
	}

	public static void goToLogin(WelcomeActivity activity) {
		activity.startLoginActivity();
	}

	public static void goToMain(WelcomeActivity activity) {
		activity.startMainActivity();
	}

	public static void goToSearchDevice(WelcomeActivity activity) {
		activity.startSearchDeviceActivity();
	}

	public static void showNoQQPrompt(WelcomeActivity activity) {
		activity.showNoQQDialog();
	}
	
	private void showNoQQDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String title = getString(R.string.prompt);
		String message = getString(R.string.login_noQQ_prompt);
		builder.setPositiveButton(R.string.qq_login,
				new WelcomeContinueListener(this));
		builder.setNegativeButton(R.string.cancel, new WelcomeRetryListener(this));
		// Dismissing and dropping any earlier dialog keeps at most one no-QQ prompt on screen when
		// this is called more than once.
		if (noQQDialog != null) {
			noQQDialog.dismiss();
			noQQDialog = null;
		}
		noQQDialog = builder.create();
		noQQDialog.setMessage(message);
		noQQDialog.setIcon(0);
		noQQDialog.show();
	}
}
