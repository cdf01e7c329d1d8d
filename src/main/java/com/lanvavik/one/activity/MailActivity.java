/*
 * Lets the user set up the mail account that a mail monitor checks: an address, a password, an
 * optional IMAP host and port, and a switch that starts or stops checking through
 * MyApp.bluetoothController. onCreate builds the cipher and binds the views, then loadSettings
 * fills the form from MyApp.prefs and decrypts the stored password. The Next button runs submit,
 * which reads the form. Changed data is then sent by MailInfoUploadThread (startUpdate) or checked
 * by MailCheckRunnable on a new thread (startConnect), with a spinner dialog shown during the
 * work. Results arrive through onResult and the MailHandler. saveSettings writes the fields back
 * with the password encrypted, and the static accessors give outside code access to private state
 * and methods.
 */
package com.lanvavik.one.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.lanvavik.one.R;
import com.lanvavik.one.bean.State;

import unnamed.AppUtils;
import unnamed.HttpUtils;
import unnamed.MailAccount;
import unnamed.MailChecker;
import unnamed.MailCheckRunnable;
import unnamed.MailHandler;
import unnamed.MailInfoUploadThread;
import unnamed.MailTextWatcher;
import unnamed.OnResultListener;
import unnamed.PasswordDecryptor;
import unnamed.ResultHandler;

public class MailActivity
  extends Activity
  implements View.OnClickListener, View.OnFocusChangeListener, CompoundButton.OnCheckedChangeListener,OnResultListener
{
  private ImageView backButton;
  private TextView titleText;
  private TextView nextText;
  private TextView openEmailText;
  private ToggleButton openEmailSwitch;
  private TextView userText;
  private EditText userIdEdit;
  private ImageView userTipImage;
  private TextView passwordText;
  private EditText passwordEdit;
  private TextView seniorTipUseText;
  private TextView hostText;
  private EditText hostEdit;
  private TextView portText;
  private EditText portEdit;
  private TextView seniorTipText;
  private LinearLayout seniorLayout;
  private ProgressDialog progressDialog;
  /**
   * Defaults to true when no preference is stored yet.
   */
  private boolean monitorOpen = false;
  /**
   * The saved* values are the ones loaded at start; submit compares the form with them to tell
   * whether anything changed.
   */
  private String savedEmail = "";
  private String savedPassword = "";
  private String savedHost = "";
  private int savedPort = 0;
  private boolean openEmailState = false;
  /**
   * Current values, first copied from the saved ones and then read from the form by submit; a port
   * of 0 means none was given.
   */
  private String email = "";
  private String password = "";
  private String host = "";
  private int port = 0;
  /**
   * Set by startConnect to the thread running MailCheckRunnable, and reachable through getThread
   * and setThread.
   */
  private Thread thread = null;
  /**
   * If the constructor in onCreate throws, this stays null, the calls in loadSettings and
   * saveSettings throw, and their catch blocks leave the password empty.
   */
  public PasswordDecryptor cipher = null;
  private ResultHandler helper;
  private Handler handler = new MailHandler(this);
  
  /**
   * Must run after setContentView and before loadSettings, which writes into these views; it also
   * sets the shared typeface and registers this activity as the click, focus and switch listener.
   */
  private void initViews()
  {
    this.backButton = ((ImageView)findViewById(R.id.quit_image));
    this.titleText = ((TextView)findViewById(R.id.title_txt));
    this.nextText = ((TextView)findViewById(R.id.next_txt));
    this.openEmailText = ((TextView)findViewById(R.id.open_email_txt));
    this.openEmailSwitch = ((ToggleButton)findViewById(R.id.open_email_switch));
    this.userText = ((TextView)findViewById(R.id.user_txt));
    this.userIdEdit = ((EditText)findViewById(R.id.user_id_edit));
    this.userTipImage = ((ImageView)findViewById(R.id.user_tip_image));
    this.passwordText = ((TextView)findViewById(R.id.password_txt));
    this.passwordEdit = ((EditText)findViewById(R.id.password_edit));
    this.hostText = ((TextView)findViewById(R.id.host_txt));
    this.hostEdit = ((EditText)findViewById(R.id.host_edit));
    this.portText = ((TextView)findViewById(R.id.port_txt));
    this.portEdit = ((EditText)findViewById(R.id.port_edit));
    this.seniorTipUseText = ((TextView)findViewById(R.id.senior_tip_use_txt));
    this.seniorTipText = ((TextView)findViewById(R.id.senior_tip_txt));
    this.seniorLayout = ((LinearLayout)findViewById(R.id.senior_lnly));
    this.titleText.setTypeface(MyApp.cnTypeface);
    this.nextText.setTypeface(MyApp.cnTypeface);
    this.userText.setTypeface(MyApp.cnTypeface);
    this.userIdEdit.setTypeface(MyApp.cnTypeface);
    this.passwordText.setTypeface(MyApp.cnTypeface);
    this.passwordEdit.setTypeface(MyApp.cnTypeface);
    this.hostText.setTypeface(MyApp.cnTypeface);
    this.hostEdit.setTypeface(MyApp.cnTypeface);
    this.portText.setTypeface(MyApp.cnTypeface);
    this.portEdit.setTypeface(MyApp.cnTypeface);
    this.seniorTipText.setTypeface(MyApp.cnTypeface);
    this.openEmailText.setTypeface(MyApp.cnTypeface);
    this.seniorTipUseText.setTypeface(MyApp.cnTypeface);
    this.backButton.setOnClickListener(this);
    this.seniorTipText.setOnClickListener(this);
    this.nextText.setOnClickListener(this);
    this.userIdEdit.setOnFocusChangeListener(this);
    this.userIdEdit.addTextChangedListener(new MailTextWatcher(this));
    this.openEmailSwitch.setOnCheckedChangeListener(this);
    this.userIdEdit.requestFocus();
  }
  
  private void loadSettings()
  {
    this.monitorOpen = MyApp.prefs.getBoolean("monitor_open_email", true);
    this.savedEmail = MyApp.prefs.getString("monitor_email", "");
    String encryptedPassword = MyApp.prefs.getString("monitor_email_password", "");
    // If decryption throws, savedPassword keeps its empty default, so the password field loads
    // blank.
    try
    {
      this.savedPassword = this.cipher.decrypt(encryptedPassword);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    this.savedHost = MyApp.prefs.getString("monitor_email_imap", "");
    this.savedPort = MyApp.prefs.getInt("monitor_email_port", 0);
    this.email = this.savedEmail;
    this.password = this.savedPassword;
    this.host = this.savedHost;
    this.port = this.savedPort;
    this.openEmailState = this.monitorOpen;
    this.userIdEdit.setText(this.email);
    this.passwordEdit.setText(this.password);
    this.hostEdit.setText(this.host);
    // A stored port of 0 means none was set, so the field stays blank instead of showing "0".
    if (this.port > 0) {
      this.portEdit.setText(String.valueOf(this.port));
    }
    // setChecked calls onCheckedChanged when it changes the switch's state, so loading can start
    // or stop mail checking.
    this.openEmailSwitch.setChecked(this.openEmailState);
    this.userIdEdit.selectAll();
  }
  
  /**
   * Reads the switch state, then stores either the full account or four cleared account keys, and
   * finally reapplies the switch.
   */
  private void saveSettings()
  {
    SharedPreferences.Editor editor = MyApp.prefs.edit();
    this.openEmailState = this.openEmailSwitch.isChecked();
    editor.putBoolean("monitor_open_email", this.openEmailState);
    // An empty address clears the address, password, host and port together, so no partial account
    // is kept.
    if (TextUtils.isEmpty(this.email))
    {
      editor.putString("monitor_email", "");
      editor.putString("monitor_email_password", "");
      editor.putString("monitor_email_imap", "");
      editor.putInt("monitor_email_port", 0);
    }
    else
    {
      editor.putString("monitor_email", this.email);
      // If encryption throws, an empty string is stored as the password.
      String encryptedPassword = "";
      try
      {
        encryptedPassword = this.cipher.encrypt(this.password);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      editor.putString("monitor_email_password", encryptedPassword);
      editor.putString("monitor_email_imap", this.host);
      editor.putInt("monitor_email_port", this.port);
    }
    // commit writes synchronously, so the values are stored before the switch handler below runs.
    editor.commit();
    // The monitor restarts with what was saved; one started earlier may have ended before the account was set.
    onCheckedChanged(this.openEmailSwitch, this.openEmailState);
  }
  
  private void toggleSeniorPanel()
  {
    // A panel set to INVISIBLE matches neither branch and is left unchanged.
    if (this.seniorLayout.getVisibility() == View.VISIBLE)
    {
      this.seniorLayout.setVisibility(View.GONE);
      this.seniorTipText.setText(R.string.show_senior);
    }
    else if (this.seniorLayout.getVisibility() == View.GONE)
    {
      this.seniorLayout.setVisibility(View.VISIBLE);
      this.seniorTipText.setText(R.string.hide_senior);
    }
  }
  
  /**
   * Reads the form into the current fields. Unchanged values save only the switch and close; an
   * empty address goes to startUpdate; a valid address is checked with a mail login first. A port
   * field left blank becomes 0.
   */
  private void submit()
  {
    this.email = this.userIdEdit.getText().toString().trim();
    this.host = this.hostEdit.getText().toString().trim();
    String portStr = this.portEdit.getText().toString().trim();
    // A blank field gives port 0, which attemptLogin treats as "keep the domain's default port".
    if ((portStr != null) && (portStr.length() > 0)) {
      this.port = Integer.parseInt(portStr);
    } else {
      this.port = 0;
    }
    this.password = this.passwordEdit.getText().toString().trim();
    // Example: with savedPort 993 and the port field reading "993", the ports match; if the
    // address, password and host also match, the settings are only saved and the screen closes,
    // with no network work.
    if ((this.email.equals(this.savedEmail)) && (this.password.equals(this.savedPassword)) && (this.host.equals(this.savedHost)) && (this.port == this.savedPort)) {
      saveSettings();
      finish();
    } else if (TextUtils.isEmpty(this.email)) {
      startUpdate();
    } else if (!AppUtils.isValidEmail(this.email)) {
      Toast.makeText(this, R.string.email_format_error, Toast.LENGTH_SHORT).show();
    } else {
      startConnect();
    }
  }
  
  /**
   * Reached from submit when the address is empty; it needs a network and shows a spinner while
   * MailInfoUploadThread runs.
   */
  private void startUpdate()
  {
    if (!HttpUtils.isNetworkAvailable(this))
    {
      AppUtils.showToast(this, R.string.pleaseCheckNetwork);
    }
    else
    {
      // Any older dialog is dismissed first, so only one spinner is on screen and the field holds
      // the visible one.
      if (this.progressDialog != null) {
        this.progressDialog.dismiss();
        this.progressDialog = null;
      }
      this.progressDialog = AppUtils.createSpinnerDialog(this, R.string.update_email);
      this.progressDialog.show();
      new MailInfoUploadThread(this).start();
    }
  }
  
  private void startConnect()
  {
    if (!HttpUtils.isNetworkAvailable(this))
    {
      AppUtils.showToast(this, R.string.pleaseCheckNetwork);
    }
    else
    {
      // Removing any pending check failure before posting it again leaves at most one delayed
      // message, sent 30000 ms (30 s) after the latest connect attempt.
      this.handler.removeMessages(MailHandler.MSG_MAIL_CHECK_FAIL);
      this.handler.sendEmptyMessageDelayed(MailHandler.MSG_MAIL_CHECK_FAIL, 30000L);
      if (this.progressDialog != null)
      {
        this.progressDialog.dismiss();
        this.progressDialog = null;
      }
      this.progressDialog = AppUtils.createSpinnerDialog(this, R.string.connect_email);
      this.progressDialog.show();
      // The thread is kept in the field so outside code can reach it through getThread.
      this.thread = new Thread(new MailCheckRunnable(this));
      this.thread.start();
    }
  }
  
  /**
   * isRight picks the text color and tip icon; isShowTipImage alone decides whether the icon
   * shows, so (true, false) gives the normal look with no icon.
   */
  private void updateInputState(boolean isRight, boolean isShowTipImage)
  {
    if (isRight)
    {
      this.userIdEdit.setTextColor(getResources().getColor(R.color.input_txt_right));
      this.userTipImage.setImageResource(R.drawable.inputbox_right);
    }
    else
    {
      this.userIdEdit.setTextColor(getResources().getColor(R.color.input_txt_error));
      this.userTipImage.setImageResource(R.drawable.inputbox_error);
    }
    if (isShowTipImage) {
      this.userTipImage.setVisibility(View.VISIBLE);
    } else {
      this.userTipImage.setVisibility(View.GONE);
    }
  }
  
  /**
   * These static methods take the activity as an argument and let outside code read and set its
   * private fields and call its private methods.
   */
  public static Handler getHandler(MailActivity activity)
  {
    return activity.handler;
  }
  
  public static EditText getPasswordEdit(MailActivity activity)
  {
    return activity.passwordEdit;
  }
  
  public static Thread getThread(MailActivity activity)
  {
    return activity.thread;
  }
  
  public static EditText getPortEdit(MailActivity activity)
  {
    return activity.portEdit;
  }
  
  public static String getEmail(MailActivity activity)
  {
    return activity.email;
  }
  
  public static String getPassword(MailActivity activity)
  {
    return activity.password;
  }
  
  public static String getHost(MailActivity activity)
  {
    return activity.host;
  }
  
  public static int getPort(MailActivity activity)
  {
    return activity.port;
  }
  
  /**
   * Builds a MailAccount from the part of the address after '@'; a non-empty form host and a
   * non-zero port override the account's own values before the connection test.
   */
  private boolean attemptLogin(String account, String password)
  {
    String domain = account.split("@")[1];
    MailAccount acc = MailChecker.getAccountForDomain(domain);
    if ((this.host != null) && (this.host.length() > 0)) {
      acc.setHost(this.host);
    }
    if (this.port != 0) {
      acc.setPort(this.port);
    }
    MailChecker checker = new MailChecker(acc, account, password);
    return checker.canConnect();
  }
  
  public static boolean attemptLoginFor(MailActivity activity, String acc, String pass)
  {
    return activity.attemptLogin(acc, pass);
  }
  
  public static void invokeStartUpdate(MailActivity activity)
  {
    activity.startUpdate();
  }
  
  public static ProgressDialog getProgressDialog(MailActivity activity)
  {
    return activity.progressDialog;
  }
  
  public static void invokeSaveSettings(MailActivity activity)
  {
    activity.saveSettings();
  }
  
  public static void setProgressDialog(MailActivity activity, ProgressDialog dialog)
  {
    activity.progressDialog = dialog;
  }
  
  public static void setThread(MailActivity activity, Thread thread)
  {
    activity.thread = thread;
  }
  
  public static EditText getHostEdit(MailActivity activity)
  {
    return activity.hostEdit;
  }
  
  public static ResultHandler getHelper(MailActivity activity)
  {
    return activity.helper;
  }
  
  /**
   * The back image closes the screen without saving, Next submits the form, and the tip text shows
   * or hides the advanced panel.
   */
  public void onClick(View v)
  {
    switch (v.getId())
    {
    case R.id.quit_image: 
      finish();
      break;
    case R.id.next_txt: 
      submit();
      break;
    case R.id.senior_tip_txt: 
      toggleSeniorPanel();
    }
  }
  
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // requestFeature has to come before setContentView; Android throws if a feature is requested
    // after content is set.
    getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.activity_mail);
    helper=new ResultHandler(this);
    try
    {
      // The cipher must exist before loadSettings runs, because loadSettings decrypts the stored
      // password.
      this.cipher = new PasswordDecryptor();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    initViews();
    loadSettings();
    // The form starts with the normal text color and no tip icon, whatever address was loaded.
    updateInputState(true, false);
  }
  
  /**
   * Gaining focus clears any error look; losing focus checks the field's current text, not the
   * email field, which only submit updates.
   */
  public void onFocusChange(View view, boolean hasFocus)
  {
    switch (view.getId())
    {
    case R.id.user_id_edit: 
      if (hasFocus) {
        updateInputState(true, false);
      } else if (!AppUtils.isValidEmail(this.userIdEdit.getText().toString().trim())) {
        updateInputState(false, true);
      } else {
        updateInputState(true, true);
      }
      break;
    }
  }

/**
 * Only types 100 and -1 are handled; for any other type the spinner stays open.
 */
@Override
public void onResult(int type, String result) {
	switch (type)
	{
	// Type 100 carries a JSON reply. Only status 1 sends MSG_MAIL_SAVE; any other status just closes
	// the dialog.
	case 100:
		if (progressDialog != null)
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
    	// A State is filled from the JSON text, and its status field decides what follows.
    	State state=new State();
    	AppUtils.fillFromJson(result, state);
    	switch (state.status)
    	{
    	case 1:
            handler.sendEmptyMessage(MailHandler.MSG_MAIL_SAVE);
			break;
    	}
		break;
	// Type -1 means the request failed: the spinner is closed and a connection-failure toast is
	// shown.
	case -1:
		if (progressDialog != null)
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
		AppUtils.showToast(this, R.string.connfail);
		break;
	}
}

/**
 * Checking starts or stops on MyApp.bluetoothController; when that controller is null, the switch
 * changes nothing, including when saveSettings calls this directly.
 */
@Override
public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	switch (buttonView.getId())
	{
	case R.id.open_email_switch :
		if (isChecked)
		{
			if (MyApp.bluetoothController!=null)
				MyApp.bluetoothController.startMailCheck();
		}
		else {
			if (MyApp.bluetoothController!=null)
				MyApp.bluetoothController.stopMailCheck();
		}
		break;
	}
}
}
