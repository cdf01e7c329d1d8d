/*
 * Shows and edits the user's profile (nickname, sex, height, weight, birthday and photo) in a
 * register mode or an update mode, chosen by the "isRegister" intent extra. onCreate binds the
 * views, then loadUserInfo reads the saved values from MyApp.prefs into the original* snapshot
 * fields and into working copies that the pickers and rows change through the update* methods.
 * saveUserInfo closes every editor and finishes if nothing changed; otherwise it validates the
 * values, shows a spinner dialog and starts UserInfoUpdateThread. Results return through onResult,
 * where code 100 rebuilds and saves MyApp.myInfo, then opens the goal screen or sends the new
 * height over Bluetooth. Static getters and setters let code outside the class read the working
 * values and set the dialog and timer.
 */
package com.lanvavik.one.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanvavik.one.bean.ImageUrl;
import com.lanvavik.one.bean.MyInfo;
import com.lanvavik.one.view.CircleImageView;

import java.util.Locale;
import java.util.Timer;

import unnamed.AppUtils;
import unnamed.DayFormatter;
import unnamed.FourDigitFormatter;
import unnamed.HttpUtils;
import unnamed.ImageFetchThread;
import unnamed.MonthFormatter;
import unnamed.OnResultListener;
import unnamed.ResultHandler;
import unnamed.UserInfoHandler;
import unnamed.UserInfoUpdateThread;

/**
 * Listens for its own clicks, picker changes and background results, so every callback in the
 * screen comes back into this one object.
 */
public class UserInfoActivity extends Activity implements View.OnClickListener,
		NumberPicker.OnValueChangeListener, OnResultListener {
	private ImageView quitImage;
	private TextView titleText;
	private TextView nextText;
	private CircleImageView photo;

	private RelativeLayout nicknameLayout;
	private EditText nicknameInput;
	private TextView nicknameText;

	private TextView sexText;
	private RelativeLayout sexLayout;

	private LinearLayout sexSelectLayout;
	private RelativeLayout maleSelectLayout;
	private TextView maleTitleText;
	private ImageView maleSelectImage;
	private RelativeLayout femaleSelectLayout;
	private TextView femaleTitleText;
	private ImageView femaleSelectImage;

	private RelativeLayout heightLayout;
	private TextView heightText;

	private LinearLayout heightSelectLayout;
	private NumberPicker heightPicker;

	private RelativeLayout weightLayout;
	private TextView weightText;

	private LinearLayout weightSelectLayout;
	private NumberPicker weightPicker;

	private RelativeLayout birthdayLayout;
	private TextView birthdayText;
	private LinearLayout birthdaySelectLayout;
	private NumberPicker yearPicker;
	private NumberPicker monthPicker;
	private NumberPicker dayPicker;

	private ScrollView scrollView;
	private TextView nicknameTitleText;
	private TextView sexTitleText;
	private TextView heightTitleText;
	private TextView heightUnitText;
	private TextView weightTitleText;
	private TextView weightUnitText;
	private TextView birthdayTitleText;

	private ImageUrl imageUrl;

	private ProgressDialog progressDialog;
	private Timer timer;

	private ResultHandler activityHelper;

	/**
	 * Read once in onCreate from the "isRegister" extra; it decides the titles, the nickname
	 * handling, the unchanged-exit check and what happens after a successful update.
	 */
	private boolean registerMode = false;

	/**
	 * Snapshot of the stored profile taken in loadUserInfo; saveUserInfo compares the working
	 * values below against it to decide whether anything changed.
	 */
	private int originalYear = 0;
	private int originalDay = 0;
	private int originalMonth = 0;
	private int originalSex = 0;
	private int originalHeight = 0;
	private int originalWeight = 0;
	private String originalPhotoPath;
	private String originalNickname;

	/**
	 * Working values the editors change; these are what get validated, submitted and written into
	 * MyApp.myInfo.
	 */
	private int birthYear = 0;
	private int birthDay = 0;
	private int birthMonth = 0;
	private int sex = 0;
	private int height = 0;
	private int weight = 0;
	private String nicknameValue;

	private Handler handler;

	private NumberPicker.Formatter yearFormatter = new FourDigitFormatter(this);
	private NumberPicker.Formatter monthFormatter = new MonthFormatter(this);
	private NumberPicker.Formatter dayFormatter = new DayFormatter(this);

	public UserInfoActivity() {
		// Built in the constructor, so the handler exists before onCreate and is ready for the
		// message sent on birthday clicks and for AppUtils.startTimedSend.
		handler = new UserInfoHandler(this);
	}

	public static Timer getTimer(UserInfoActivity act) {
		return act.timer;
	}

	/**
	 * Must run before loadUserInfo, which sets picker values and text on these views. The height
	 * range 10 to 299 and the weight range 5 to 250 match the bounds that saveUserInfo enforces.
	 */
	private void initViews() {
		quitImage = (ImageView) findViewById(R.id.info_quit_image);
		titleText = (TextView) findViewById(R.id.info_title_txt);
		nextText = (TextView) findViewById(R.id.info_next_txt);
		photo = (CircleImageView) findViewById(R.id.info_photo);
		nicknameLayout = (RelativeLayout) findViewById(R.id.info_nickname_rlly);
		nicknameInput = (EditText) findViewById(R.id.nickname_input_edit);
		nicknameText = (TextView) findViewById(R.id.nickname_txt);
		sexText = (TextView) findViewById(R.id.sex_txt);
		sexLayout = (RelativeLayout) findViewById(R.id.sex_rlly);
		sexSelectLayout = (LinearLayout) findViewById(R.id.sex_select_lnly);
		maleSelectLayout = (RelativeLayout) findViewById(R.id.male_select_rlly);
		maleTitleText = (TextView) findViewById(R.id.male_title_txt);
		maleSelectImage = (ImageView) findViewById(R.id.male_select_image);
		femaleSelectLayout = (RelativeLayout) findViewById(R.id.female_select_rlly);
		femaleTitleText = (TextView) findViewById(R.id.female_title_txt);
		femaleSelectImage = (ImageView) findViewById(R.id.female_select_image);
		heightLayout = (RelativeLayout) findViewById(R.id.height_rlly);
		heightText = (TextView) findViewById(R.id.height_txt);
		heightSelectLayout = (LinearLayout) findViewById(R.id.height_select_lnly);
		heightPicker = (NumberPicker) findViewById(R.id.height_select_picker);
		weightLayout = (RelativeLayout) findViewById(R.id.weight_rlly);
		weightText = (TextView) findViewById(R.id.weight_txt);
		weightSelectLayout = (LinearLayout) findViewById(R.id.weight_select_lnly);
		weightPicker = (NumberPicker) findViewById(R.id.weight_select_picker);
		birthdayLayout = (RelativeLayout) findViewById(R.id.birthday_rlly);
		birthdayText = (TextView) findViewById(R.id.birthday_txt);
		birthdaySelectLayout = (LinearLayout) findViewById(R.id.birthday_select_lnly);
		yearPicker = (NumberPicker) findViewById(R.id.birthday_year_select_picker);
		monthPicker = (NumberPicker) findViewById(R.id.birthday_month_select_picker);
		dayPicker = (NumberPicker) findViewById(R.id.birthday_day_select_picker);
		scrollView = (ScrollView) findViewById(R.id.user_info_scroll);
		nicknameTitleText = (TextView) findViewById(R.id.nickname_title_txt);
		sexTitleText = (TextView) findViewById(R.id.sex_title_txt);
		heightTitleText = (TextView) findViewById(R.id.height_title_txt);
		heightUnitText = (TextView) findViewById(R.id.height_unit_txt);
		weightTitleText = (TextView) findViewById(R.id.weight_title_txt);
		weightUnitText = (TextView) findViewById(R.id.weight_unit_txt);
		birthdayTitleText = (TextView) findViewById(R.id.birthday_title_txt);

		titleText.setTypeface(MyApp.cnTypeface);
		nextText.setTypeface(MyApp.cnTypeface);
		nicknameInput.setTypeface(MyApp.cnTypeface);
		nicknameText.setTypeface(MyApp.cnTypeface);
		sexText.setTypeface(MyApp.cnTypeface);
		maleTitleText.setTypeface(MyApp.cnTypeface);
		femaleTitleText.setTypeface(MyApp.cnTypeface);
		nicknameTitleText.setTypeface(MyApp.cnTypeface);
		sexTitleText.setTypeface(MyApp.cnTypeface);
		heightText.setTypeface(MyApp.cnTypeface);
		weightText.setTypeface(MyApp.cnTypeface);
		birthdayText.setTypeface(MyApp.cnTypeface);
		heightTitleText.setTypeface(MyApp.cnTypeface);
		heightUnitText.setTypeface(MyApp.cnTypeface);
		weightTitleText.setTypeface(MyApp.cnTypeface);
		weightUnitText.setTypeface(MyApp.cnTypeface);
		birthdayTitleText.setTypeface(MyApp.cnTypeface);

		quitImage.setOnClickListener(this);
		nextText.setOnClickListener(this);
		photo.setOnClickListener(this);
		nicknameLayout.setOnClickListener(this);
		sexLayout.setOnClickListener(this);
		maleSelectLayout.setOnClickListener(this);
		femaleSelectLayout.setOnClickListener(this);
		heightLayout.setOnClickListener(this);
		weightLayout.setOnClickListener(this);
		birthdayLayout.setOnClickListener(this);

		heightPicker.setOnValueChangedListener(this);
		weightPicker.setOnValueChangedListener(this);

		yearPicker.setOnValueChangedListener(this);
		monthPicker.setOnValueChangedListener(this);
		dayPicker.setOnValueChangedListener(this);

		heightPicker.setMinValue(10);
		heightPicker.setMaxValue(299);
		weightPicker.setMinValue(5);
		weightPicker.setMaxValue(250);

		yearPicker.setMinValue(1900);
		yearPicker.setMaxValue(2100);
		monthPicker.setMinValue(1);
		monthPicker.setMaxValue(12);
		dayPicker.setMinValue(1);
		dayPicker.setMaxValue(31);

		yearPicker.setFormatter(yearFormatter);
		monthPicker.setFormatter(monthFormatter);
		dayPicker.setFormatter(dayFormatter);
	}

	/**
	 * Sets the day picker's upper limit from the month, with leap years taking 29 days in
	 * February: 2000 divides by 400 and gets 29, while 1900 divides by 100 but not 400 and gets
	 * 28. A month outside 1 to 12 leaves the limit as it was. Lowering the limit pulls a larger
	 * picker value down to it, so the text is refreshed from dayPicker.getValue() and the
	 * birthYear and birthMonth fields, which callers have already updated, rather than from the
	 * year and day arguments.
	 */
	private void updateDayRange(int year, int month, int day) {
		switch (month) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			dayPicker.setMaxValue(31);
			break;

		case 4:
		case 6:
		case 9:
		case 11:
			dayPicker.setMaxValue(30);
			break;

		case 2:
			if (year % 4 == 0 && year % 100 != 0 || year % 400 == 0) {
				dayPicker.setMaxValue(29);
			} else {
				dayPicker.setMaxValue(28);
			}

			break;

		default:
			break;
		}
		updateBirthdayText(birthYear, birthMonth, dayPicker.getValue(), true);
	}

	/**
	 * The label comes from the birthday_unit format string with Locale.US, so the digits stay
	 * Western in every locale. Only when isSave is true are the three birth fields overwritten.
	 */
	private void updateBirthdayText(int year, int month, int day, boolean isSave) {
		String printFormat = String.format(Locale.US,
				getResources().getString(R.string.birthday_unit), year, month,
				day);
		birthdayText.setText(printFormat);
		if (isSave) {
			if (year != this.birthYear || month != this.birthMonth
					|| day != this.birthDay) {
				this.birthYear = year;
				this.birthMonth = month;
				this.birthDay = day;
			}
		}

	}

	/**
	 * Only 1 and 2 change the views; any other value leaves the highlight and label as they are,
	 * though with isSave it is still stored.
	 */
	private void updateSex(int sex, boolean isSave) {
		if (sex == 1) {
			maleSelectImage.setVisibility(View.VISIBLE);
			maleTitleText.setTextColor(getResources().getColor(
					R.color.input_txt_right));
			femaleSelectImage.setVisibility(View.GONE);
			femaleTitleText.setTextColor(getResources().getColor(
					R.color.login_layout_right));
			sexText.setText(R.string.male);
		} else if (sex == 2) {
			femaleSelectImage.setVisibility(View.VISIBLE);
			femaleTitleText.setTextColor(getResources().getColor(
					R.color.input_txt_right));
			maleSelectImage.setVisibility(View.GONE);
			maleTitleText.setTextColor(getResources().getColor(
					R.color.login_layout_right));
			sexText.setText(R.string.female);
		}
		if (isSave && this.sex != sex) {
			this.sex = sex;
		}
	}

	public static void setProgressDialog(UserInfoActivity act,
			ProgressDialog dialog) {
		act.progressDialog = dialog;
	}

	public static void setTimer(UserInfoActivity act, Timer timer) {
		act.timer = timer;
	}

	/**
	 * A null nickname is ignored completely. Otherwise both the edit box and the read-only label
	 * get the same text so that either view shows the current value.
	 */
	private void updateNickname(String nickname, boolean isSave) {
		if (nickname != null) {
			nicknameInput.setText(nickname);
			nicknameText.setText(nickname);
			if (isSave) {
				if (!nickname.equals(nicknameValue)) {
					nicknameValue = nickname;
				}
			}
		}
	}

	/**
	 * With closeOnly set to true, this only closes the editor. With false, it opens a closed
	 * editor or closes an open one. Closing always saves the typed text as the nickname.
	 */
	private void toggleNicknameEdit(boolean closeOnly) {
		if (!closeOnly && nicknameInput.getVisibility() == View.GONE) {
			nicknameText.setVisibility(View.GONE);
			nicknameInput.setVisibility(View.VISIBLE);
			// Focusing and selecting the whole text means the first keystroke replaces the old
			// nickname.
			nicknameInput.requestFocus();
			nicknameInput.selectAll();
		} else {
			if (nicknameInput.getVisibility() == View.VISIBLE) {
				String input = nicknameInput.getText().toString();
				updateNickname(input, true);
				nicknameInput.setVisibility(View.GONE);
				nicknameText.setVisibility(View.VISIBLE);
			}
		}
	}

	public static ProgressDialog getProgressDialog(UserInfoActivity act) {
		return act.progressDialog;
	}

	/**
	 * Height is stored as a decimal string and scaled by 100, so "1.75" becomes 175; weight is
	 * truncated, so "70.5" becomes 70. The birthday string is split on a literal dot (escaped
	 * because split takes a regex). Any failure there, such as too few parts or a non-number,
	 * falls back to 1990-01-01.
	 */
	private void loadUserInfo() {
		originalSex = MyApp.prefs.getInt("sex", 1);
		originalNickname = MyApp.prefs.getString("nickname", "");
		originalHeight = (int) (Float.parseFloat(MyApp.prefs.getString(
				"height", "0.00")) * 100);
		originalWeight = (int) Float.parseFloat(MyApp.prefs.getString(
				"bodyWeight", "0.0"));
		String birth = MyApp.prefs.getString("age", "1990.01.01");
		try {
			String[] birthArray = birth.split("\\.");
			originalYear = Integer.parseInt(birthArray[0]);
			originalMonth = Integer.parseInt(birthArray[1]);
			originalDay = Integer.parseInt(birthArray[2]);
		} catch (Exception ex) {
			ex.printStackTrace();
			originalYear = 1990;
			originalMonth = 1;
			originalDay = 1;
		}
		originalPhotoPath = MyApp.avatarPath;

		sex = originalSex;
		nicknameValue = originalNickname;
		height = originalHeight;
		weight = originalWeight;
		birthYear = originalYear;
		birthDay = originalDay;
		birthMonth = originalMonth;

		// Only the working copies are clamped, so a stored value out of range no longer equals its
		// original and saveUserInfo goes past its unchanged check.
		if (sex != 1 && sex != 2) {
			sex = 1;
		}
		if (height < 10) {
			height = 175;
		}
		if (weight < 5) {
			weight = 70;
		}

		// Pickers must hold their values before updateDayRange, which reads dayPicker.getValue()
		// back.
		heightPicker.setValue(height);
		weightPicker.setValue(weight);
		yearPicker.setValue(birthYear);
		monthPicker.setValue(birthMonth);
		dayPicker.setValue(birthDay);

		// This call also saves the clamped day: a stored 1990.02.31 puts 31 in the picker, the
		// February limit of 28 pulls it to 28, and birthDay becomes 28.
		updateDayRange(birthYear, birthMonth, birthDay);
		updateSex(sex, false);
		updateHeightText(height, false);
		updateWeightText(weight, false);
		updateBirthdayText(birthYear, birthMonth, birthDay, false);

		// Registration starts with an empty nickname and the edit box open, so saveUserInfo
		// rejects the form until the user types one.
		if (registerMode) {
			this.nicknameValue = "";
			titleText.setText(R.string.register_title);
			nextText.setText(R.string.register_next);
			nicknameInput.setVisibility(View.VISIBLE);
			nicknameText.setVisibility(View.GONE);
			nicknameInput.requestFocus();
		} else {
			titleText.setText(R.string.user_title);
			nextText.setText(R.string.update);
			nicknameText.setVisibility(View.VISIBLE);
			nicknameInput.setVisibility(View.GONE);
			// An avatar already on disk is decoded directly; without one the photo is fetched on a
			// background thread, but only when the network is up.
			if (MyApp.avatarPath != null) {
				photo.setImageBitmap(BitmapFactory
						.decodeFile(MyApp.avatarPath));
			} else {
				if (!HttpUtils.isNetworkAvailable(this)) {
					AppUtils.showToast(this, R.string.pleaseCheckNetwork);
				} else {
					fetchPhoto();
				}
			}
		}
		// isSave is false because nicknameValue is already the value being shown.
		updateNickname(nicknameValue, false);
	}

	private void updateHeightText(int height, boolean isSave) {
		String heightUnit = getResources().getString(R.string.height_unit);
		heightText.setText(String.valueOf(height) + heightUnit);
		if (isSave && this.height != height) {
			this.height = height;
		}
	}

	/**
	 * Opening the chooser refreshes the male/female highlight from the current sex before the user
	 * sees it.
	 */
	private void toggleSexSelect(boolean closeOnly) {
		if (!closeOnly && sexSelectLayout.getVisibility() == View.GONE) {
			sexSelectLayout.setVisibility(View.VISIBLE);
			updateSex(sex, false);
		} else {
			if (sexSelectLayout.getVisibility() == View.VISIBLE) {
				sexSelectLayout.setVisibility(View.GONE);
			}
		}
	}

	public static int getHeight(UserInfoActivity act) {
		return act.height;
	}

	private void fetchPhoto() {
		ImageFetchThread thread = new ImageFetchThread(this);
		thread.start();
	}

	private void updateWeightText(int weight, boolean isSave) {
		String weightUnit = getResources().getString(R.string.weight_unit);
		weightText.setText(String.valueOf(weight) + weightUnit);
		if (isSave && this.weight != weight) {
			this.weight = weight;
		}
	}

	/**
	 * Opening resets the picker to the saved height, discarding any picker position left from
	 * earlier.
	 */
	private void toggleHeightSelect(boolean closeOnly) {
		if (!closeOnly && heightSelectLayout.getVisibility() == View.GONE) {

			heightSelectLayout.setVisibility(View.VISIBLE);
			heightPicker.setValue(height);
		} else {
			if (heightSelectLayout.getVisibility() == View.VISIBLE) {
				heightSelectLayout.setVisibility(View.GONE);
			}
		}
	}

	public static int getWeight(UserInfoActivity act) {
		return act.weight;
	}

	/**
	 * All editors are closed first because closing the nickname editor commits the typed text into
	 * nicknameValue, which the comparison below needs.
	 */
	private void saveUserInfo() {
		toggleSexSelect(true);
		toggleNicknameEdit(true);
		toggleHeightSelect(true);
		toggleBirthdaySelect(true);
		toggleWeightSelect(true);

		if (!registerMode && originalYear == birthYear
				&& originalDay == birthDay && originalMonth == birthMonth
				&& TextUtils.equals(originalNickname, nicknameValue) && originalSex == sex
				&& originalHeight == height && originalWeight == weight) {
			// With no field changed in update mode, the screen simply closes if neither photo path
			// was set, or if the original path ends with the current one.
			if (originalPhotoPath == null && MyApp.avatarPath == null) {
				finish();
				return;
			} else if (originalPhotoPath != null
					&& originalPhotoPath.endsWith(MyApp.avatarPath)) {
				finish();
				return;
			}
		}

		// Checks run in order weight, height, nickname, network; each of the first three failures
		// shows a toast and reopens the editor for that field.
		if (weight < 5 || weight > 250) {
			AppUtils.showToast(this, R.string.putweight);
			toggleWeightSelect(false);
			return;
		}
		if (height < 10 || height > 299) {
			AppUtils.showToast(this, R.string.putheight);
			toggleHeightSelect(false);
			return;
		}
		if (nicknameValue == null || nicknameValue.length() == 0) {
			AppUtils.showToast(this, R.string.nickname_error);
			toggleNicknameEdit(false);
			return;
		}
		if (!HttpUtils.isNetworkAvailable(this)) {
			AppUtils.showToast(this, R.string.pleaseCheckNetwork);
			return;
		}
		submitUserInfo();
	}

	private void toggleWeightSelect(boolean closeOnly) {
		if (!closeOnly && weightSelectLayout.getVisibility() == View.GONE) {
			weightSelectLayout.setVisibility(View.VISIBLE);
			weightPicker.setValue(weight);
		} else {
			if (weightSelectLayout.getVisibility() == View.VISIBLE) {
				weightSelectLayout.setVisibility(View.GONE);
			}
		}
	}

	public static int getBirthYear(UserInfoActivity act) {
		return act.birthYear;
	}

	/**
	 * Any earlier dialog is dismissed before a new one is made, so only one spinner is shown; the
	 * update thread starts after it is visible.
	 */
	private void submitUserInfo() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		progressDialog = AppUtils
				.createSpinnerDialog(this, R.string.update_loading);
		progressDialog.show();
		UserInfoUpdateThread updateThread = new UserInfoUpdateThread(this);
		updateThread.start();
	}

	/**
	 * Unlike the other editors, opening this one does not reset its pickers, which already track
	 * the birth fields through onValueChange.
	 */
	private void toggleBirthdaySelect(boolean closeOnly) {
		if (!closeOnly && birthdaySelectLayout.getVisibility() == View.GONE) {
			birthdaySelectLayout.setVisibility(View.VISIBLE);
		} else {
			if (birthdaySelectLayout.getVisibility() == View.VISIBLE) {
				birthdaySelectLayout.setVisibility(View.GONE);
			}
		}
	}

	public static int getBirthMonth(UserInfoActivity act) {
		return act.birthMonth;
	}

	/**
	 * Passes isRegister on so the goal screen continues the registration flow, and finishes this
	 * screen so back does not return to it.
	 */
	private void openGoalActivity() {
		Intent intent = new Intent(this, MyGoalOneActivity.class);
		intent.putExtra("isRegister", true);
		startActivity(intent);
		finish();
	}

	public static int getBirthDay(UserInfoActivity act) {
		return act.birthDay;
	}

	public static String getNickname(UserInfoActivity act) {
		return act.nicknameValue;
	}

	public static int getSex(UserInfoActivity act) {
		return act.sex;
	}

	public static ImageUrl getImageUrl(UserInfoActivity act) {
		return act.imageUrl;
	}

	public static ScrollView getScrollView(UserInfoActivity act) {
		return act.scrollView;
	}

	public static ResultHandler getActivityHelper(UserInfoActivity act) {
		return act.activityHelper;
	}

	/**
	 * Code -1 only dismisses the dialog; 49 treats content as an image file path and shows it
	 * cropped to a circle; 100 treats content as JSON for an ImageUrl. Any other code is ignored.
	 */
	@Override
	public void onResult(int requestCode, String content) {
		switch (requestCode) {
		case -1:
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			break;

		case 49:
			photo.setImageBitmap(AppUtils.toCircleBitmap(BitmapFactory
					.decodeFile(content)));
			break;

		case 100:
			imageUrl = new ImageUrl();
			AppUtils.fillFromJson(content, imageUrl);
			// Status 1 is success; any other status dismisses the dialog and shows the
			// modify-failed toast.
			switch (imageUrl.status) {
			case 1: {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				String account = MyApp.myInfo.accountNumber;
				String nickname = nicknameValue;
				// Values are converted back to the stored string forms that loadUserInfo parses:
				// height 175 gives "1.75", weight 70 gives "70.0", and 1990, 1, 1 gives
				// "1990.01.01".
				String height = String.format(Locale.US, "%1.2f",
						this.height / 100d);
				String weight = String.format(Locale.US, "%1.1f",
						this.weight / 1d);
				String birthday = String.format(Locale.US, "%04d.%02d.%02d",
						birthYear, birthMonth, birthDay);
				int sexType = sex;
				String sn = null;
				String mac = null;
				// The product number and MAC are read from the current MyApp.myInfo before it is
				// replaced on the next statement; registration blanks them instead.
				if (registerMode) {
					sn = "";
					mac = "";
				} else {
					sn = MyApp.myInfo.productNumber;
					mac = MyApp.myInfo.macAddress;
				}
				MyApp.myInfo = new MyInfo(account, nickname, height, weight,
						birthday, sexType, 0, imageUrl.imageUrl, 1, sn, mac);
				AppUtils.saveUserInfo(MyApp.prefs);

				// commit writes isLogin synchronously before the goal screen opens.
				if (registerMode) {
					SharedPreferences.Editor editor = MyApp.prefs.edit();
					editor.putBoolean("isLogin", false);
					editor.commit();
					openGoalActivity();
					finish();
				} else {
					// A changed height must also reach the device: if Bluetooth is not ready or no
					// device is bound, the method returns and the screen stays open. Any earlier
					// timer is cancelled first so only one timed send runs.
					if (this.height != originalHeight) {
						boolean ready = AppUtils.checkBleReady(this);
						if (!ready) {
							return;
						}
						if (!MyApp.deviceBound) {
							AppUtils.showToast(this, R.string.device_notconn);
							return;
						}
						if (timer != null) {
							timer.cancel();
							timer = null;
						}
						timer = new Timer();
						AppUtils.startTimedSend(handler, timer,
								MyApp.bluetoothController, new int[] { 3,
										this.height });
					} else {
						finish();
					}
				}
				break;
			}
			default:
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				AppUtils.showToast(this, R.string.modifyfail);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Only a non-null bitmap from AppUtils.handlePhotoResult replaces the shown photo; other
	 * results leave it untouched.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bitmap bmp = AppUtils.handlePhotoResult(requestCode, resultCode, data,
				this);
		if (bmp != null) {
			photo.setImageBitmap(bmp);
		}
	}

	/**
	 * Each row click first closes the other editors, closing the nickname editor commits its text,
	 * and then toggles its own, so only the clicked row's editor can be left open.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.info_quit_image:
			finish();
			break;
		case R.id.info_next_txt:
			saveUserInfo();
			break;
		case R.id.info_photo:
			AppUtils.showPhotoDialog(this);
			break;
		case R.id.info_nickname_rlly:
			toggleSexSelect(true);
			toggleHeightSelect(true);
			toggleWeightSelect(true);
			toggleBirthdaySelect(true);
			toggleNicknameEdit(false);
			break;
		case R.id.sex_rlly:
			toggleNicknameEdit(true);
			toggleHeightSelect(true);
			toggleWeightSelect(true);
			toggleBirthdaySelect(true);
			toggleSexSelect(false);
			break;
		case R.id.male_select_rlly:
			updateSex(1, true);
			break;
		case R.id.female_select_rlly:
			updateSex(2, true);
			break;
		case R.id.height_rlly:
			toggleSexSelect(true);
			toggleNicknameEdit(true);
			toggleWeightSelect(true);
			toggleBirthdaySelect(true);
			toggleHeightSelect(false);
			break;
		case R.id.weight_rlly:
			toggleSexSelect(true);
			toggleNicknameEdit(true);
			toggleHeightSelect(true);
			toggleBirthdaySelect(true);
			toggleWeightSelect(false);
			break;
		case R.id.birthday_rlly:
			toggleSexSelect(true);
			toggleNicknameEdit(true);
			toggleHeightSelect(true);
			toggleWeightSelect(true);
			toggleBirthdaySelect(false);
			handler.sendEmptyMessage(23);
			break;
		default:
			break;
		}
	}

	/**
	 * The no-title window feature must be requested before setContentView. registerMode is read
	 * and the views bound before loadUserInfo, which depends on both.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_user_info);

		activityHelper = new ResultHandler(this);

		Intent intent = getIntent();
		registerMode = intent.getBooleanExtra("isRegister", false);
		initViews();
		loadUserInfo();
	}

	/**
	 * For year and month, the new value is saved into the birth fields first, because
	 * updateDayRange rebuilds the text from those fields. Example: 2000.02.29 with the year
	 * changed to 2001 saves 2001.02.29, then the February limit becomes 28, the picker drops to
	 * 28, and birthDay becomes 28.
	 */
	@Override
	public void onValueChange(NumberPicker picker, int oldValue, int newValue) {
		switch (picker.getId()) {
		case R.id.height_select_picker:
			updateHeightText(newValue, true);
			break;
		case R.id.weight_select_picker:
			updateWeightText(newValue, true);
			break;
		case R.id.birthday_year_select_picker:
			updateBirthdayText(newValue, birthMonth, birthDay, true);
			updateDayRange(newValue, birthMonth, birthDay);
			break;
		case R.id.birthday_month_select_picker:
			updateBirthdayText(birthYear, newValue, birthDay, true);
			updateDayRange(birthYear, newValue, birthDay);
			break;
		case R.id.birthday_day_select_picker:
			updateBirthdayText(birthYear, birthMonth, newValue, true);
		default:
			break;
		}
	}
}
