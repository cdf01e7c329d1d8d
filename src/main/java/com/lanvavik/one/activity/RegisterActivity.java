/*
 * Registers a new account from an email and a password entered twice. submitRegister checks the
 * network, empty fields, password match and email format before requestRegister shows a spinner
 * and starts RegisterThread. onResult handles status 100 carrying JSON. Status 1 stores the email,
 * the encrypted password and isQQ false in prefs, fills MyApp.myInfo and opens UserInfoActivity.
 * Status 2 and any other status clear both password fields and refocus the email. The email field
 * also shows a right or error tip whenever it loses focus.
 */
package com.lanvavik.one.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavik.one.bean.ImageUrl;
import com.lanvavik.one.bean.State;

import unnamed.RegisterHandler;
import unnamed.RegisterThread;
import unnamed.OnResultListener;
import unnamed.ResultHandler;
import unnamed.HttpUtils;
import unnamed.AppUtils;
import unnamed.PasswordEncryptor;

public class RegisterActivity extends Activity implements View.OnClickListener,
        View.OnFocusChangeListener, OnResultListener {

    private TextView titleText, nextText, userLabel, passwordLabel, loginText,
            loginTipText;
    private EditText userIdEdit, passwordEdit, passwordConfirmEdit;
    private ImageView quitImage, userTipImage;

    /**
     * Created in onCreate with this activity as its listener.
     */
    private ResultHandler client;

    /**
     * Hold the values last submitted by submitRegister. onResult reads them again to fill prefs
     * and MyApp.myInfo after a successful reply.
     */
    private String email, password;
    private ProgressDialog progressDialog;

    private Handler handler = new RegisterHandler(this);

    // Accessors used by the register thread and handler
    public static ProgressDialog getProgressDialog(RegisterActivity activity) {
        return activity.progressDialog;
    }

    public static void setProgressDialog(RegisterActivity activity, ProgressDialog progressDialog) {
        activity.progressDialog = progressDialog;
    }

    public static String getEmail(RegisterActivity activity) {
        return activity.email;
    }

    public static String getPassword(RegisterActivity activity) {
        return activity.password;
    }

    public static ResultHandler getClient(RegisterActivity activity) {
        return activity.client;
    }

    public static Handler getHandler(RegisterActivity activity) {
        return activity.handler;
    }

    /**
     * Passes isRegister true to the next screen. finish removes this form from the back stack.
     */
    private void goToUserInfo() {
        Intent intent = new Intent(this, UserInfoActivity.class);
        intent.putExtra("isRegister", true);
        startActivity(intent);
        finish();
    }

    private void initViews() {
        quitImage = (ImageView) findViewById(R.id.register_quit_image);
        titleText = (TextView) findViewById(R.id.register_title_txt);
        nextText = (TextView) findViewById(R.id.register_next_txt);
        userLabel = (TextView) findViewById(R.id.user_txt);
        userIdEdit = (EditText) findViewById(R.id.user_id_edit);
        userTipImage = (ImageView) findViewById(R.id.user_tip_image);
        passwordLabel = (TextView) findViewById(R.id.password_txt);
        passwordEdit = (EditText) findViewById(R.id.password_edit);
        passwordConfirmEdit = (EditText) findViewById(R.id.password_confirm_edit);
        loginText = (TextView) findViewById(R.id.login_txt);
        loginTipText = (TextView) findViewById(R.id.login_tip_txt);
        titleText.setTypeface(MyApp.cnTypeface);
        nextText.setTypeface(MyApp.cnTypeface);
        userIdEdit.setTypeface(MyApp.cnTypeface);
        userLabel.setTypeface(MyApp.cnTypeface);
        passwordLabel.setTypeface(MyApp.cnTypeface);
        passwordEdit.setTypeface(MyApp.cnTypeface);
        passwordConfirmEdit.setTypeface(MyApp.cnTypeface);
        loginText.setTypeface(MyApp.cnTypeface);
        loginTipText.setTypeface(MyApp.cnTypeface);
        quitImage.setOnClickListener(this);
        loginText.setOnClickListener(this);
        nextText.setOnClickListener(this);
        userIdEdit.setOnFocusChangeListener(this);
        // Focus starts on the email field, so leaving it later triggers the format check in
        // onFocusChange.
        userIdEdit.requestFocus();
    }

    /**
     * Replaces any open spinner before showing a new one. In this class the spinner is dismissed
     * only by case 100 of onResult.
     */
    private void requestRegister() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = AppUtils.createSpinnerDialog(this,
                R.string.registor_loading);
        progressDialog.show();
        new RegisterThread(this).start();
    }

    private void submitRegister() {
        // Checks stop at the first failure. For example, a filled form with mismatched passwords
        // shows errorpass without testing the email format.
        if (!HttpUtils.isNetworkAvailable(this)) {
            AppUtils.showToast(this, R.string.pleaseCheckNetwork);
            return;
        }
        email = userIdEdit.getText().toString().trim();
        // Input is trimmed, so a password made only of spaces counts as empty.
        password = passwordEdit.getText().toString().trim();
        String passwordConfirm = passwordConfirmEdit.getText().toString().trim();

        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)
                || TextUtils.isEmpty(passwordConfirm)) {
            Toast.makeText(this, R.string.errorinfo, Toast.LENGTH_SHORT).show();
        } else if (!password.equals(passwordConfirm)) {
            Toast.makeText(this, R.string.errorpass, Toast.LENGTH_SHORT).show();
        } else if (!AppUtils.isValidEmail(email)) {
            Toast.makeText(this, R.string.email_format_error, Toast.LENGTH_SHORT)
                    .show();
        } else {
            requestRegister();
        }
    }

    /**
     * valid chooses the text colour and icon, and show controls whether the icon appears at all.
     * onCreate passes true and false, so the form opens with no tip.
     */
    private void updateUserIdState(boolean valid, boolean show) {
        if (valid) {
            userIdEdit.setTextColor(getResources().getColor(
                    R.color.input_txt_right));
            userTipImage.setImageResource(R.drawable.inputbox_right);
        } else {
            userIdEdit.setTextColor(getResources().getColor(
                    R.color.input_txt_error));
            userTipImage.setImageResource(R.drawable.inputbox_error);
        }
        if (show) {
            userTipImage.setVisibility(View.VISIBLE);
        } else {
            userTipImage.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.register_quit_image:
        // Going to login just closes this screen and returns to whatever opened it.
        case R.id.login_txt:
            finish();
            break;
        case R.id.register_next_txt:
            submitRegister();
            break;
        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_register);
        client = new ResultHandler(this);
        initViews();
        updateUserIdState(true, false);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        switch (view.getId()) {
        case R.id.user_id_edit: {
            // While the field has focus it shows the valid colour with no tip; the email check
            // runs only when focus leaves.
            if (hasFocus) {
                updateUserIdState(true, false);
            } else {
                String email = userIdEdit.getText().toString().trim();
                if (!AppUtils.isValidEmail(email)) {
                    updateUserIdState(false, true);
                } else {
                    updateUserIdState(true, true);
                }
            }
        }
            break;
        default:
            break;
        }
    }

    @Override
    public void onResult(int statusCode, String result) {
        switch (statusCode) {
        // A connection failure only shows a toast here.
        case -1: {
            AppUtils.showToast(this, R.string.connfail);
        }
            break;
        case 100: {
            State state = new State();
            AppUtils.fillFromJson(result, state);
            // Status 1 is success and 2 shows existingfail; every other status is treated as a
            // generic failure.
            switch (state.status) {
            case 1: {
                ImageUrl imageUrl = new ImageUrl();
                // The same JSON is parsed a second time, into ImageUrl, to get the image URL.
                AppUtils.fillFromJson(result, imageUrl);
                SharedPreferences.Editor editor = MyApp.prefs.edit();
                editor.putString("email", email);
                // Only the encrypted form of the password goes into prefs.
                editor.putString("password", PasswordEncryptor.encrypt(password));
                editor.putBoolean("isQQ", false);
                editor.commit();
                MyApp.myInfo.accountNumber = email;
                MyApp.myInfo.imageUrl = imageUrl.imageUrl;
                AppUtils.showToast(this, R.string.registersuccess);
                goToUserInfo();
            }
                break;
            case 2: {
                AppUtils.showToast(this, R.string.existingfail);
                passwordEdit.setText("");
                passwordConfirmEdit.setText("");
                userIdEdit.requestFocus();
            }
                break;
            default: {
                AppUtils.showToast(this, R.string.registerfail);
                passwordEdit.setText("");
                passwordConfirmEdit.setText("");
                userIdEdit.requestFocus();
            }
            }
            // Runs after every status 100 reply, whichever branch was taken.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
            break;
        default:
            break;
        }
    }
}
