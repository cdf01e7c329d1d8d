/*
 * Lets the user change the account password after checking the current one, and shows the user's
 * nickname, account number and avatar. The stored password is read from the shared preferences in
 * onCreate, and typed passwords are compared with it in their encrypted form. A passing check
 * starts ChangePasswordThread with this activity, and a spinner dialog stays up until onResult
 * receives the outcome. On success the new password is encrypted and written back to the
 * preferences before the screen closes. The same onResult callback also receives the avatar image
 * when it has to be fetched over the network.
 */
package com.lanvavik.one.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvavik.one.bean.State;
import com.lanvavik.one.view.CircleImageView;

import unnamed.AppUtils;
import unnamed.ChangePasswordImageThread;
import unnamed.ChangePasswordThread;
import unnamed.HttpUtils;
import unnamed.OnResultListener;
import unnamed.PasswordEncryptor;
import unnamed.ResultHandler;

/**
 * @目标 修改密码
 */
public class ChangePassWordActivity extends Activity implements
		OnClickListener, OnResultListener {

	private TextView titleText;
	private ImageView quitImage;
	private TextView changeText;
	private CircleImageView photo;
	private TextView nicknameText;
	private TextView accountText;
	private EditText passwordEdit;
	private EditText newPasswordEdit;
	private EditText confirmPasswordEdit;
	/**
	 * Encrypted password read from the preferences key "password", or an empty string when the key
	 * is missing; it is only ever compared with encrypted input, never with plain text.
	 */
	private String savedPassword;
	private ProgressDialog progressDialog;
	/**
	 * Plain new password, set only after every check in checkInput passes; onResult encrypts it
	 * again to store it.
	 */
	private String newPassword;
	private ResultHandler presenter;

	/**
	 * Static accessors expose the presenter and the accepted new password to code outside the
	 * activity.
	 */
	public static ResultHandler getPresenter(ChangePassWordActivity activity) {
		return activity.presenter;
	}

	public static String getNewPassword(ChangePassWordActivity activity) {
		return activity.newPassword;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.password_quit_image:
			finish();
			break;
		case R.id.password_change_txt:
			checkInput();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setpass);
		// Created before initViews runs, because initViews may start the avatar thread, which is
		// handed this activity.
		this.presenter = new ResultHandler(this);
		SharedPreferences prefs = MyApp.prefs;
		savedPassword = prefs.getString("password", "");
		initViews();
	}

	private void initViews() {
		titleText = (TextView) findViewById(R.id.password_title_txt);

		quitImage = (ImageView) findViewById(R.id.password_quit_image);
		changeText = (TextView) findViewById(R.id.password_change_txt);
		photo = (CircleImageView) findViewById(R.id.password_photo);
		nicknameText = (TextView) findViewById(R.id.nikename_txt);
		accountText = (TextView) findViewById(R.id.account_txt);

		passwordEdit = (EditText) findViewById(R.id.password_edit);
		newPasswordEdit = (EditText) findViewById(R.id.password_new_edit);
		confirmPasswordEdit = (EditText) findViewById(R.id.password_confirm_edit);

		titleText.setTypeface(MyApp.cnTypeface);
		changeText.setTypeface(MyApp.cnTypeface);
		nicknameText.setTypeface(MyApp.cnTypeface);
		accountText.setTypeface(MyApp.cnTypeface);

		passwordEdit.setTypeface(MyApp.cnTypeface);
		newPasswordEdit.setTypeface(MyApp.cnTypeface);
		confirmPasswordEdit.setTypeface(MyApp.cnTypeface);

		quitImage.setOnClickListener(this);
		changeText.setOnClickListener(this);

		nicknameText.setText(MyApp.myInfo.nickname);
		accountText.setText(MyApp.myInfo.accountNumber);

		// A cached avatar file is decoded directly; otherwise the image is fetched and arrives
		// through onResult with code 49.
		if (MyApp.avatarPath != null) {
			Bitmap bm = BitmapFactory.decodeFile(MyApp.avatarPath);
			photo.setImageBitmap(bm);
		} else {
			loadPhoto();
		}
	}

	private void loadPhoto() {
		// 判断是否有网络
		boolean isNetConnect = HttpUtils.isNetworkAvailable(this);
		if (isNetConnect) {
			ChangePasswordImageThread thread = new ChangePasswordImageThread(this);
			thread.start();
		} else {
			AppUtils.showToast(ChangePassWordActivity.this,
					R.string.pleaseCheckNetwork);
		}
	}

	/**
	 * Checks run in a fixed order: current password, then an empty new password, then a
	 * confirmation mismatch, then a new password equal to the old one. Each failure shows its own
	 * message, clears the fields and moves focus to the field to retype. The local newPassword
	 * hides the field of the same name.
	 */
	private void checkInput() {
		String password = passwordEdit.getText().toString().trim();
		String newPassword = newPasswordEdit.getText().toString().trim();
		String newPasswordAgain = confirmPasswordEdit.getText().toString()
				.trim();

		if (!TextUtils.isEmpty(password) && savedPassword.equals(PasswordEncryptor.encrypt(password))) {
			if (TextUtils.isEmpty(newPassword)) {
				AppUtils.showToast(this, R.string.setpass_error);
				newPasswordEdit.setText("");
				confirmPasswordEdit.setText("");
				newPasswordEdit.requestFocus();
			} else {
				if (!newPassword.equals(newPasswordAgain)) {
					AppUtils.showToast(this, R.string.errorpass);
					newPasswordEdit.setText("");
					confirmPasswordEdit.setText("");
					newPasswordEdit.requestFocus();
				} else {
					// The new password is rejected when its encrypted form equals the stored one,
					// that is, when it is unchanged.
					if (savedPassword.equals(PasswordEncryptor.encrypt(newPassword))) {
						AppUtils.showToast(ChangePassWordActivity.this,
								R.string.old_new_equal);
						newPasswordEdit.setText("");
						confirmPasswordEdit.setText("");
						newPasswordEdit.requestFocus();
					} else {

						// The field must be set before the thread starts, since onResult reads it
						// when success is reported.
						this.newPassword = newPassword;
						submitPasswordChange();
					}
				}
			}
		} else {
			AppUtils.showToast(ChangePassWordActivity.this,
					R.string.current_pass_error);
			passwordEdit.setText("");
			newPasswordEdit.setText("");
			confirmPasswordEdit.setText("");
			passwordEdit.requestFocus();
		}
	}

	private void submitPasswordChange() {
		// 判断是否有网络
		boolean isNetConnect = HttpUtils.isNetworkAvailable(this);
		if (!isNetConnect) {
			AppUtils.showToast(ChangePassWordActivity.this,
					R.string.pleaseCheckNetwork);
		} else {
			// Any dialog left from an earlier submit is dismissed first, so repeated taps never
			// stack spinners.
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			progressDialog = AppUtils.createSpinnerDialog(
					ChangePassWordActivity.this, R.string.changing_password);
			progressDialog.show();
			ChangePasswordThread changePasswordThread = new ChangePasswordThread(
					ChangePassWordActivity.this);
			changePasswordThread.start();
		}
	}

	@Override
	public void onResult(int what, String json) {
		switch (what) {
		case 100:

			State state = new State();
			AppUtils.fillFromJson(json, state);
			// Only status 1 counts as success. The encrypted new password replaces the stored one,
			// so the next change is checked against it, and commit writes it before the activity
			// finishes.
			switch (state.status) {
			case 1:
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				SharedPreferences.Editor editor = MyApp.prefs.edit();
				editor.putString("password", PasswordEncryptor.encrypt(newPassword));
				editor.commit();
				finish();
				break;
			default:
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				AppUtils.showToast(this, R.string.modifyfail);
				break;
			}

			break;
		case -1:
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			AppUtils.showToast(this, R.string.connfail);
			break;
		case 49:
			Bitmap bm = BitmapFactory.decodeFile(json);
			photo.setImageBitmap(bm);
			break;
		default:
			break;
		}

	}
}
