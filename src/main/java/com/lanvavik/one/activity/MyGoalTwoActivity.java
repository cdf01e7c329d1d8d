/*
 * Lets the user view and change a sleep goal made of a start time and a duration, each set as an
 * hour and a minute on four number pickers. On start it reads the goal cached in MyApp.prefs as
 * "HH:MM" strings. If both are 00:00 it fetches the goal in the background; otherwise it loads the
 * cached values into the pickers. Picker changes update the timer and length fields, while the
 * start and interval fields keep the last known stored goal, so submitGoal can tell whether
 * anything changed. onResult dispatches replies by status code: it refreshes the photo or the
 * pickers, caches the goal and moves on through goNext.
 */
package com.lanvavik.one.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lanvavik.one.bean.SleepGoal;
import com.lanvavik.one.bean.State;
import com.lanvavik.one.view.CircleImageView;

import java.util.Locale;

import unnamed.MyGoalTwoImageThread;
import unnamed.MyGoalTwoNumberFormatter;
import unnamed.MyGoalTwoSaveThread;
import unnamed.MyGoalTwoSearchThread;
import unnamed.OnResultListener;
import unnamed.ResultHandler;
import unnamed.HttpUtils;
import unnamed.AppUtils;

public class MyGoalTwoActivity extends Activity implements View.OnClickListener,
		NumberPicker.OnValueChangeListener, OnResultListener {

	private TextView titleText, nextText, nicknameText, sleepTimeText, sleepLengthText;
	private CircleImageView photo;
	private ImageView quitImage;
	private NumberPicker timerHourPicker, timerMinPicker, lengthHourPicker, lengthMinPicker;
	private ResultHandler client;
	/**
	 * Values currently on the pickers: timer is the start of sleep and length is the duration.
	 * onValueChange updates them, and saveGoal writes them.
	 */
	private int timerHour, timerMin, lengthHour, lengthMin;
	/**
	 * Baseline goal as last read from prefs or from the server. submitGoal compares the picker
	 * values against this pair and the interval pair to skip an unchanged save.
	 */
	private int startHour, startMin;
	private int intervalHour, intervalMin;
	private boolean fromRegister;
	private ProgressDialog progressDialog;

	/**
	 * One formatter instance is shared by all four pickers.
	 */
	private NumberPicker.Formatter formatter = new MyGoalTwoNumberFormatter(this);

	// Accessors used by the worker threads
	public static ResultHandler getClient(MyGoalTwoActivity activity) {
		return activity.client;
	}

	public static int getTimerHour(MyGoalTwoActivity activity) {
		return activity.timerHour;
	}

	public static int getTimerMin(MyGoalTwoActivity activity) {
		return activity.timerMin;
	}

	public static int getLengthHour(MyGoalTwoActivity activity) {
		return activity.lengthHour;
	}

	public static int getLengthMin(MyGoalTwoActivity activity) {
		return activity.lengthMin;
	}

	/**
	 * Starts the image worker only when a network is available. Otherwise it shows a toast and
	 * leaves the photo unset. The worker is started and not joined, so this returns at once.
	 */
	private void downloadPhoto() {
		if (!HttpUtils.isNetworkAvailable(this)) {
			AppUtils.showToast(this, R.string.pleaseCheckNetwork);
			return;
		}
		new MyGoalTwoImageThread(this).start();
	}

	/**
	 * Called from initViews only when the cached goal is all zeros. Without a network the pickers
	 * keep their default of zero.
	 */
	private void fetchSleepGoal() {
		if (!HttpUtils.isNetworkAvailable(this)) {
			AppUtils.showToast(this, R.string.pleaseCheckNetwork);
			return;
		}
		new MyGoalTwoSearchThread(this).start();
	}

	/**
	 * Outside registration (no isRegister extra) this just finishes and returns to the caller.
	 * During registration, a stored product number means it tries to reconnect the saved MAC
	 * address and opens MainActivity flagged isConn. With no product number it opens
	 * SearchDeviceActivity instead.
	 */
	private void goNext() {
		if (fromRegister) {
			Intent intent = null;
			if (!TextUtils.isEmpty(MyApp.myInfo.productNumber)) { // 已有东西
				// 自动连接东西不检查是否已配对
				if (MyApp.myInfo != null && MyApp.myInfo.macAddress != null && MyApp.myInfo.macAddress.length() != 0)
					MyApp.bluetoothController.connectByAddress(MyApp.myInfo.macAddress);
				intent = new Intent(this, MainActivity.class);
				intent.putExtra("isConn", true);
			} else { // 未有东西
				intent = new Intent(this, SearchDeviceActivity.class);
			}
			startActivity(intent);
		}
		// Reached in both branches, so this screen leaves the back stack once the next one is
		// started.
		finish();
	}

	private void initViews() {
		quitImage = (ImageView) findViewById(R.id.sleep_goal_quit_image);
		titleText = (TextView) findViewById(R.id.sleep_goal_title_txt);
		nextText = (TextView) findViewById(R.id.sleep_goal_next_txt);
		photo = (CircleImageView) findViewById(R.id.sleep_goal_photo);
		nicknameText = (TextView) findViewById(R.id.nikename_txt);
		sleepTimeText = (TextView) findViewById(R.id.sleep_time_txt);
		sleepLengthText = (TextView) findViewById(R.id.sleep_length_txt);
		timerHourPicker = (NumberPicker) findViewById(R.id.sleep_timer_hour_select_picker);
		timerMinPicker = (NumberPicker) findViewById(R.id.sleep_timer_min_select_picker);
		lengthHourPicker = (NumberPicker) findViewById(R.id.sleep_length_hour_select_picker);
		lengthMinPicker = (NumberPicker) findViewById(R.id.sleep_length_min_select_picker);
		titleText.setTypeface(MyApp.cnTypeface);
		nextText.setTypeface(MyApp.cnTypeface);
		nicknameText.setTypeface(MyApp.cnTypeface);
		sleepTimeText.setTypeface(MyApp.cnTypeface);
		sleepLengthText.setTypeface(MyApp.cnTypeface);
		// Pickers use a 24-hour clock: hours 0 to 23, minutes 0 to 59. The length pickers share
		// these ranges, so the longest duration that can be entered is 23:59.
		timerHourPicker.setMinValue(0);
		timerHourPicker.setMaxValue(23);
		timerMinPicker.setMinValue(0);
		timerMinPicker.setMaxValue(59);
		lengthHourPicker.setMinValue(0);
		lengthHourPicker.setMaxValue(23);
		lengthMinPicker.setMinValue(0);
		lengthMinPicker.setMaxValue(59);
		timerHourPicker.setFormatter(formatter);
		timerMinPicker.setFormatter(formatter);
		lengthHourPicker.setFormatter(formatter);
		lengthMinPicker.setFormatter(formatter);

		// 显示个人信息
		if (MyApp.avatarPath != null) {
			// A cached local avatar file is decoded directly. With no path, the photo is
			// downloaded instead, and case 49 of onResult sets it later.
			Bitmap bitmap = BitmapFactory.decodeFile(MyApp.avatarPath);
			photo.setImageBitmap(bitmap);
		} else {
			downloadPhoto();
		}
		nicknameText.setText(MyApp.myInfo.nickname);
		
		// 显示我的睡眠目标
		String startTime = MyApp.prefs.getString("startTime", "00:00");
		// Both keys default to "00:00" when absent. Each string is split on ':' into an hour part
		// and a minute part, e.g. "22:30" gives hour 22 and minute 30.
		String timeInterval = MyApp.prefs.getString("timeInterval", "00:00");
		String[] startArray = startTime.split(":");
		String sH = startArray[0];
		String sM = startArray[1];
		String[] intervalArray = timeInterval.split(":");
		String iH = intervalArray[0];
		String iM = intervalArray[1];
		
		// 记得转型
		startHour = Integer.parseInt(sH);
		startMin = Integer.parseInt(sM);
		intervalHour = Integer.parseInt(iH);
		intervalMin = Integer.parseInt(iM);
		
		// The pickers start at the stored values, so submitting without touching them counts as
		// unchanged.
		timerHour = startHour;
		timerMin = startMin;
		lengthHour = intervalHour;
		lengthMin = intervalMin;
		
		// All four zero is taken to mean no goal is cached, so the goal is fetched. In that case
		// the pickers stay at zero until case 50 of onResult sets them.
		if (startHour == 0 && startMin == 0 &&
				intervalHour == 0 && intervalMin == 0)
			fetchSleepGoal();
		else {
			timerHourPicker.setValue(timerHour);
			timerMinPicker.setValue(timerMin);
			lengthHourPicker.setValue(lengthHour);
			lengthMinPicker.setValue(lengthMin);
		}

		// Listeners are attached only after the initial picker values are set.
		quitImage.setOnClickListener(this);
		nextText.setOnClickListener(this);
		timerHourPicker.setOnValueChangedListener(this);
		timerMinPicker.setOnValueChangedListener(this);
		lengthHourPicker.setOnValueChangedListener(this);
		lengthMinPicker.setOnValueChangedListener(this);
	}

	/**
	 * Writes the picker values as zero-padded "HH:MM", the same format initViews and case 50
	 * parse. For example, hour 7 and minute 5 give "07:05". Locale.US keeps the digits ASCII, and
	 * commit writes synchronously before returning.
	 */
	private void saveGoal() {
		SharedPreferences.Editor editor = MyApp.prefs.edit();
		String startTime = String.format(Locale.US, "%02d:%02d", timerHour, timerMin);
		String timeInterval = String.format(Locale.US, "%02d:%02d", lengthHour, lengthMin);
		editor.putString("startTime", startTime);
		editor.putString("timeInterval", timeInterval);
		editor.commit();
	}

	/**
	 * A zero duration is rejected with a toast. An unchanged goal skips the network and goes
	 * straight to goNext. Anything else is sent through updateGoal.
	 */
	private void submitGoal() {
		if (lengthHour == 0 && lengthMin == 0) {
			AppUtils.showToast(this, R.string.setgoal);
		} else {
			if (timerHour == startHour && timerMin == startMin &&
					lengthHour == intervalHour && lengthMin == intervalMin
					) // 没有修改数据直接跳到下一页
				goNext();
			else
				updateGoal();
		}
	}

	/**
	 * Any spinner still open is dismissed before a new one is made. The new spinner stays up until
	 * onResult handles code -1 or 100.
	 */
	private void updateGoal() {
		if (!HttpUtils.isNetworkAvailable(this)) {
			AppUtils.showToast(this, R.string.pleaseCheckNetwork);
			return;
		}
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		progressDialog = AppUtils.createSpinnerDialog(this,
				R.string.update_loading);
		progressDialog.show();
		new MyGoalTwoSaveThread(this).start();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.sleep_goal_quit_image:
			finish();
			break;
		case R.id.sleep_goal_next_txt:
			submitGoal();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_goal_two);
		fromRegister = getIntent().getBooleanExtra("isRegister", false);
		// Created before initViews, which may start background requests.
		client = new ResultHandler(this);
		initViews();
	}

	@Override
	public void onResult(int statusCode, String result) {
		switch (statusCode) {
		// Dismisses the spinner in case a save was in flight, then reports the failure; no goal
		// fields change.
		case -1: {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			AppUtils.showToast(this, R.string.connfail);
		}
			break;
		case 49: { // 下载头像
			Bitmap bitmap = BitmapFactory.decodeFile(result);
			photo.setImageBitmap(bitmap);
		}
			break;
		case 50: { // 获取sleep goal

			SleepGoal sleepGoal = new SleepGoal();
			AppUtils.fillFromJson(result, sleepGoal);
			// Only status 1 is applied; any other status leaves the pickers and prefs untouched.
			// The strings are split like the cached ones, e.g. startTime "23:00" gives start hour
			// 23 and minute 0.
			if (sleepGoal.status == 1) {
				String startTime = sleepGoal.startTime;
				String timeInterval = sleepGoal.timeInterval;
				String[] startArray = startTime.split(":");
				String sH = startArray[0];
				String sM = startArray[1];
				String[] intervalArray = timeInterval.split(":");
				String iH = intervalArray[0];
				String iM = intervalArray[1];
				// 更新sleep goal
				startHour = Integer.parseInt(sH);
				startMin = Integer.parseInt(sM);
				intervalHour = Integer.parseInt(iH);
				intervalMin = Integer.parseInt(iM);
				
				// Baseline and picker fields both take the fetched values, so a later submit
				// without changes skips the save.
				timerHour = startHour;
				timerMin = startMin;
				lengthHour = intervalHour;
				lengthMin = intervalMin;
				
				timerHourPicker.setValue(timerHour);
				timerMinPicker.setValue(timerMin);
				lengthHourPicker.setValue(lengthHour);
				lengthMinPicker.setValue(lengthMin);
				// 保存数据
				saveGoal();
			}
		}
			break;
		case 100: { // 保存sleep goal
			State state = new State();
			AppUtils.fillFromJson(result, state);
			// The spinner is closed before branching, so it never stays up after the reply.
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			// The goal is cached locally only once the server reports status 1.
			if (state.status == 1) { // 更新本地变量和shared preference
				saveGoal();
				goNext();
			} else {
				AppUtils.showToast(this, R.string.setgoal_fail);
			}
		}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Records this screen as MyApp's current activity on every resume.
		MyApp.currentActivity = this;
	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		// Maps each picker to its field by view id. Nothing is saved here; changes are only sent
		// on submit.
		switch (picker.getId()) {
		case R.id.sleep_timer_hour_select_picker:
			timerHour = newVal;
			break;
		case R.id.sleep_timer_min_select_picker:
			timerMin = newVal;
			break;
		case R.id.sleep_length_hour_select_picker:
			lengthHour = newVal;
			break;
		case R.id.sleep_length_min_select_picker:
			lengthMin = newVal;
			break;
		default:
			break;
		}
	}

}
