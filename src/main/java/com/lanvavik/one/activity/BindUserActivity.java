/*
 * Binds the current user's account to an email and password login. The screen shows the saved
 * nickname and avatar, and downloads the avatar on a background thread when no local path is
 * known. On Bind the input is validated and stored in fields, a spinner is shown, and
 * BindUserRequestThread starts; that thread can read the fields through the static getters.
 * Results come back through onResult, either as a downloaded avatar path or as the server's JSON
 * reply. A successful reply updates MyApp.myInfo, marks the user as bound in shared preferences
 * and closes the screen.
 */
package com.lanvavik.one.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvavik.one.bean.State;
import com.lanvavik.one.view.CircleImageView;

import unnamed.BindUserRequestThread;
import unnamed.ImageLoadThread;
import unnamed.HttpUtils;
import unnamed.OnResultListener;
import unnamed.AppUtils;
import unnamed.ResultHandler;

public class BindUserActivity extends Activity implements View.OnClickListener,
		OnResultListener
{
	private ImageView quitImage;
	private TextView titleText, bindText, nicknameText;
	private CircleImageView photoView;
	private EditText accountEdit, passwordEdit;
	private ResultHandler presenter;
	private String productNumber;
	private String password;
	private String email;
	private String account;
	private ProgressDialog progressDialog;

	public static ResultHandler getPresenter(BindUserActivity activity)
	{
		return activity.presenter;
	}

	public static void setAccount(BindUserActivity activity, String account)
	{
		activity.account = account;
	}

	public static String getAccount(BindUserActivity activity)
	{
		return activity.account;
	}

	public static String getEmail(BindUserActivity activity)
	{
		return activity.email;
	}

	public static String getPassword(BindUserActivity activity)
	{
		return activity.password;
	}

	public static String getProductNumber(BindUserActivity activity)
	{
		return activity.productNumber;
	}

	private void bindViews()
	{
		titleText = (TextView) findViewById(R.id.binduser_title_txt);
		quitImage = (ImageView) findViewById(R.id.binduser_quit_image);
		bindText = (TextView) findViewById(R.id.binduser_bind_txt);
		photoView = (CircleImageView) findViewById(R.id.binduser_photo);
		nicknameText = (TextView) findViewById(R.id.bindUser_nikename_txt);
		accountEdit = (EditText) findViewById(R.id.bindUser_account_txt);
		passwordEdit = (EditText) findViewById(R.id.bindUser_password);
		titleText.setTypeface(MyApp.cnTypeface);
		bindText.setTypeface(MyApp.cnTypeface);
		nicknameText.setTypeface(MyApp.cnTypeface);
		accountEdit.setTypeface(MyApp.cnTypeface);
		passwordEdit.setTypeface(MyApp.cnTypeface);
		quitImage.setOnClickListener(this);
		bindText.setOnClickListener(this);
		nicknameText.setText(MyApp.myInfo.nickname);
		// A missing productNumber preference yields an empty string rather than null.
		productNumber = MyApp.prefs.getString("productNumber", "");
		if (MyApp.avatarPath != null)
		{
			photoView.setImageBitmap(BitmapFactory
					.decodeFile(MyApp.avatarPath));
		} else
		{
			downloadPhoto();
		}
	}

	private void downloadPhoto()
	{
		if (!HttpUtils.isNetworkAvailable(this))
		{
			AppUtils.showToast(this, R.string.pleaseCheckNetwork);
		} else
		{
			new ImageLoadThread(this).start();
		}
	}

	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.binduser_quit_image:
			finish();
			break;
		case R.id.binduser_bind_txt:
			attemptBind();
			break;
		default:
			break;
		}
	}

	private void attemptBind()
	{
		String email = accountEdit.getText().toString().trim();
		String password = passwordEdit.getText().toString().trim();
		// The email must pass AppUtils.isValidEmail and the trimmed password must be non-empty.
		// These checks come before the network check, so bad input gets the error-info toast even
		// when offline.
		if (!AppUtils.isValidEmail(email) || TextUtils.isEmpty(password))
		{
			AppUtils.showToast(this, R.string.errorinfo);
			return;
		}
		if (!HttpUtils.isNetworkAvailable(this))
		{
			AppUtils.showToast(this, R.string.pleaseCheckNetwork);
			return;
		}
		// The fields are set only after every check passes, so the request thread never sees
		// rejected input.
		this.password = password;
		this.email = email;
		startBinding();
	}

	private void startBinding()
	{
		if (progressDialog != null)
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
		progressDialog = AppUtils.createSpinnerDialog(this,
				R.string.bind_userInfo);
		progressDialog.show();
		new BindUserRequestThread(this).start();
	}

	/**
	 * Every outcome that ends a bind attempt dismisses and clears progressDialog. Reason codes not
	 * listed here are ignored.
	 */
	@Override
	public void onResult(int reason, String info)
	{
		State state;
		switch (reason)
		{
		case 49:
			// For reason 49, info is a file path, which is decoded straight into the avatar view.
			photoView.setImageBitmap(BitmapFactory.decodeFile(info));
			break;
		case -1:
			if (progressDialog != null)
			{
				progressDialog.dismiss();
				progressDialog = null;
			}
			AppUtils.showToast(this, R.string.connfail);
			break;
		case 100:
			state = new State();
			// The same JSON is parsed twice: first into a State to read its status, then, on
			// status 1, into MyApp.myInfo.
			AppUtils.fillFromJson(info, state);
			switch (state.status)
			{
			case 1:
				if (progressDialog != null)
				{
					progressDialog.dismiss();
					progressDialog = null;
				}
				AppUtils.fillFromJson(info, MyApp.myInfo);
				SharedPreferences.Editor editor = MyApp.prefs.edit();
				editor.putString("email", email);
				editor.putBoolean("isBindUser", true);
				AppUtils.showToast(this, R.string.bind_success);
				// commit writes synchronously, so email and isBindUser are stored before
				// saveUserInfo runs and the activity finishes.
				editor.commit();
				AppUtils.saveUserInfo(MyApp.prefs);
				finish();
				break;
			case 2:
				if (progressDialog != null)
				{
					progressDialog.dismiss();
					progressDialog = null;
				}
				AppUtils.showToast(this, R.string.other_user_bind);
				break;
			case 3:
				if (progressDialog != null)
				{
					progressDialog.dismiss();
					progressDialog = null;
				}
				AppUtils.showToast(this, R.string.bind_failed);
				break;
			case 4:
				if (progressDialog != null)
				{
					progressDialog.dismiss();
					progressDialog = null;
				}
				AppUtils.showToast(this, R.string.bind_user_notExist);
				break;
			default:
				if (progressDialog != null)
				{
					progressDialog.dismiss();
					progressDialog = null;
				}
				AppUtils.showToast(this, R.string.bind_failed);
				break;
			}

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_binduser);
		// The presenter is created before bindViews, which may already start the avatar download
		// thread.
		this.presenter = new ResultHandler(this);
		bindViews();
	}

}
