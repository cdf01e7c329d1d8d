/*
 * Lets the user choose a daily exercise goal from four fixed step levels or a custom entry,
 * keeping steps, calories and mileage consistent through a stride and a calorie factor computed
 * from the user's height and body weight. initViews restores the last goal from preferences,
 * fetches it from the server, or starts at level one for a new registration. The select methods
 * switch radio images and collapsible panels, and onClick clears every other option before
 * selecting the one tapped. onResult handles the replies for the photo, the loaded goal and the
 * saved goal by code. Submitting uploads the goal only if it changed, stores it on success and
 * opens the second goal screen.
 */
package com.lanvavik.one.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanvavik.one.bean.ExerciseGoal;
import com.lanvavik.one.bean.State;
import com.lanvavik.one.view.CircleImageView;

import unnamed.MyGoalOneStepsWatcher;
import unnamed.MyGoalOneCaloriesWatcher;
import unnamed.MyGoalOneMileageWatcher;
import unnamed.MyGoalOneScrollHandler;
import unnamed.MyGoalOneImageThread;
import unnamed.MyGoalOneSearchThread;
import unnamed.MyGoalOneSaveThread;
import unnamed.OnResultListener;
import unnamed.ResultHandler;
import unnamed.HttpUtils;
import unnamed.AppUtils;

/**
 * 我的目标界面一（运动目标）
 *
 */

public class MyGoalOneActivity extends Activity implements View.OnClickListener, View.OnFocusChangeListener, OnResultListener{
	/**
	 * View references are all bound in initViews. Each level row has a clickable layout, a radio
	 * image, a sub-layout that opens and closes, and three value texts.
	 */
	private TextView titleText;
	private TextView nextText;
	private CircleImageView photo;
	private TextView nicknameText;
	private LinearLayout levelOneLayout;
	private ImageView levelOneSelectImage;
	private LinearLayout levelOneSubLayout;
	private TextView levelOneStepText;
	private TextView levelOneHeatText;
	private TextView levelOneMileageText;
	private LinearLayout levelTwoLayout;
	private ImageView levelTwoSelectImage;
	private LinearLayout levelTwoSubLayout;
	private TextView levelTwoStepText;
	private TextView levelTwoHeatText;
	private TextView levelTwoMileageText;
	private LinearLayout levelThreeLayout;
	private ImageView levelThreeSelectImage;
	private LinearLayout levelThreeSubLayout;
	private TextView levelThreeStepText;
	private TextView levelThreeHeatText;
	private TextView levelThreeMileageText;
	private LinearLayout levelFourLayout;
	private ImageView levelFourSelectImage;
	private LinearLayout levelFourSubLayout;
	private TextView levelFourStepText;
	private TextView levelFourHeatText;
	private TextView levelFourMileageText;
	private LinearLayout customLayout;
	private ImageView customSelectImage;
	private LinearLayout customSubLayout;
	private EditText customStepEdit;
	private EditText customHeatEdit;
	private EditText customMileageEdit;
	private TextView tipText;
	private ImageView quitImage;
	
	/**
	 * These title and tip texts only receive the shared typeface in initViews and are not changed
	 * afterwards.
	 */
	private TextView levelOneTitleText;
	private TextView levelOneTitleTipText;
	private TextView levelOneStepTipText;
	private TextView levelOneHeatTipText;
	private TextView levelOneMileageTipText;
	
	private TextView levelTwoTitleText;
	private TextView levelTwoTitleTipText;
	private TextView levelTwoStepTipText;
	private TextView levelTwoHeatTipText;
	private TextView levelTwoMileageTipText;
	
	private TextView levelThreeTitleText;
	private TextView levelThreeTitleTipText;
	private TextView levelThreeStepTipText;
	private TextView levelThreeHeatTipText;
	private TextView levelThreeMileageTipText;
	
	private TextView levelFourTitleText;
	private TextView levelFourTitleTipText;
	private TextView levelFourStepTipText;
	private TextView levelFourHeatTipText;
	private TextView levelFourMileageTipText;
	
	private TextView customTitleText;
	private TextView customStepTipText;
	private TextView customHeatTipText;
	private TextView customMileageTipText;
	
	/**
	 * At most one spinner dialog is held at a time. Every path that creates or ends an upload
	 * dismisses the dialog and sets this field back to null.
	 */
	private ProgressDialog progressDialog;
	
	/**
	 * The saved values mirror what is stored in preferences, or zero for a new registration.
	 * submitGoal compares them with the current values to decide whether an upload is needed.
	 */
	private int savedSteps, savedCalories, savedMileage;
	// 0 表示自定义，1表示等级一 ...
	private int savedGoalType = 0, goalType = savedGoalType;
	/**
	 * These are the goal currently on screen. They are only written together, through one of the
	 * three setters or when the server reply is parsed, so they always describe the same goal.
	 */
	private int steps, calories, mileage;
	/**
	 * stride and calorieFactor are derived once in onCreate, and the setters divide by them. A
	 * height or weight of zero therefore makes the converted values depend on float infinity or
	 * NaN.
	 */
	private float stride, calorieFactor;

	/**
	 * isRegister comes from the launching intent and is passed on unchanged to the next screen.
	 */
	private boolean isRegister;
	private ResultHandler requester;
	private ScrollView userInfoScroll;
	
	/**
	 * All three watchers stay detached until onFocusChange attaches the one that belongs to the
	 * focused field.
	 */
	TextWatcher stepWatcher = new MyGoalOneStepsWatcher(this);
	TextWatcher heatWatcher = new MyGoalOneCaloriesWatcher(this);
	TextWatcher mileageWatcher = new MyGoalOneMileageWatcher(this);
	
	private Handler messageHandler = new MyGoalOneScrollHandler(this);
	
	/**
	 * These static accessors expose private fields and setters by instance. The setStepsFor,
	 * setCaloriesFor and setMileageFor variants go through the private setters, so the other two
	 * values are always recomputed.
	 */
	public static ResultHandler getRequester(MyGoalOneActivity instance) {
		return instance.requester;
	}

	public static ScrollView getUserInfoScroll(MyGoalOneActivity instance) {
		return instance.userInfoScroll;
	}
	
	public static EditText getCustomStepEdit(MyGoalOneActivity instance) {
		return instance.customStepEdit;
	}

	public static EditText getCustomHeatEdit(MyGoalOneActivity instance) {
		return instance.customHeatEdit;
	}
	
	public static EditText getCustomMileageEdit(MyGoalOneActivity instance) {
		return instance.customMileageEdit;
	}

	public static int getSteps(MyGoalOneActivity instance) {
		return instance.steps;
		
	}
	
	public static void setStepsFor(MyGoalOneActivity instance, int value) {
		instance.setSteps(value);
	}
	
	public static void setCaloriesFor(MyGoalOneActivity instance, int value) {
		instance.setCalories(value);
	}
	
	public static void setMileageFor(MyGoalOneActivity instance, int value) {
		instance.setMileage(value);
	}
	
	public static int getCalories(MyGoalOneActivity instance) {
		return instance.calories;
	}
	
	public static int getMileage(MyGoalOneActivity instance) {
		return instance.mileage;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_goal_one);
		// requester is created before initViews, because initViews can start background threads
		// that are given this activity.
		requester = new ResultHandler(this);
		
		isRegister = getIntent().getBooleanExtra("isRegister", false);
		// The cast truncates height times 0.4 to two decimals. For example, "165.37" gives 66.148,
		// then 6614.8, then 6614, so the stride is 66.14. parseFloat throws if the stored height
		// is not numeric.
		stride = ((int) (Float.parseFloat(MyApp.myInfo.height) * 0.4f * 100)) / 100f;
		// A body weight of "60" gives a calorie factor of 75. Both this factor and the stride must
		// be set before initViews, because selecting a level calls setSteps.
		calorieFactor = Float.parseFloat(MyApp.myInfo.bodyWeight) * 1.25f;
		
		initViews();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The global current-activity reference now points here whenever this screen is in front.
		MyApp.currentActivity = this;
	}
		
	private void initViews() {
		quitImage = (ImageView) findViewById(R.id.sport_goal_quit_image);
		titleText = (TextView) findViewById(R.id.sport_goal_title_txt);
		nextText = (TextView) findViewById(R.id.sport_goal_next_txt);
		photo = (CircleImageView) findViewById(R.id.sport_goal_photo);
		nicknameText = (TextView) findViewById(R.id.nikename_txt);
		levelOneLayout = (LinearLayout) findViewById(R.id.level_one_lnly);
		levelOneSelectImage = (ImageView) findViewById(R.id.level_one_select_image);
		levelOneSubLayout = (LinearLayout) findViewById(R.id.level_one_sub_lnly);
		levelOneStepText = (TextView) findViewById(R.id.level_one_step_txt);
		levelOneHeatText = (TextView) findViewById(R.id.level_one_heat_txt);
		levelOneMileageText = (TextView) findViewById(R.id.level_one_mileage_txt);
		userInfoScroll = (ScrollView) findViewById(R.id.user_info_scroll);
		levelTwoLayout = (LinearLayout) findViewById(R.id.level_two_lnly);
		levelTwoSelectImage = (ImageView) findViewById(R.id.level_two_select_image);
		levelTwoSubLayout = (LinearLayout) findViewById(R.id.level_two_sub_lnly);
		levelTwoStepText = (TextView) findViewById(R.id.level_two_step_txt);
		levelTwoHeatText = (TextView) findViewById(R.id.level_two_heat_txt);
		levelTwoMileageText = (TextView) findViewById(R.id.level_two_mileage_txt);
		levelThreeLayout = (LinearLayout) findViewById(R.id.level_three_lnly);
		levelThreeSelectImage = (ImageView) findViewById(R.id.level_three_select_image);
		levelThreeSubLayout = (LinearLayout) findViewById(R.id.level_three_sub_lnly);
		levelThreeStepText = (TextView) findViewById(R.id.level_three_step_txt);
		levelThreeHeatText = (TextView) findViewById(R.id.level_three_heat_txt);
		levelThreeMileageText = (TextView) findViewById(R.id.level_three_mileage_txt);
		levelFourLayout = (LinearLayout) findViewById(R.id.level_four_lnly);
		levelFourSelectImage = (ImageView) findViewById(R.id.level_four_select_image);
		levelFourSubLayout = (LinearLayout) findViewById(R.id.level_four_sub_lnly);
		levelFourStepText = (TextView) findViewById(R.id.level_four_step_txt);
		levelFourHeatText = (TextView) findViewById(R.id.level_four_heat_txt);
		levelFourMileageText = (TextView) findViewById(R.id.level_four_mileage_txt);
		customLayout = (LinearLayout) findViewById(R.id.custom_lnly);
		customSelectImage = (ImageView) findViewById(R.id.custom_select_image);
		customSubLayout = (LinearLayout) findViewById(R.id.custom_sub_lnly);
		customStepEdit = (EditText) findViewById(R.id.custom_step_edit);
		customHeatEdit = (EditText) findViewById(R.id.custom_heat_edit);
		customMileageEdit = (EditText) findViewById(R.id.custom_mileage_edit);
		tipText = (TextView) findViewById(R.id.tip_txt);
		
		levelOneTitleText = (TextView) findViewById(R.id.level_one_title_txt);
		levelOneTitleTipText = (TextView) findViewById(R.id.level_one_title_tip_txt);
		levelOneStepTipText = (TextView) findViewById(R.id.level_one_step_tip_txt);
		levelOneHeatTipText = (TextView) findViewById(R.id.level_one_heat_tip_txt);
		levelOneMileageTipText = (TextView) findViewById(R.id.level_one_mileage_tip_txt);
		
		levelTwoTitleText = (TextView) findViewById(R.id.level_two_title_txt);
		levelTwoTitleTipText = (TextView) findViewById(R.id.level_two_title_tip_txt);
		levelTwoStepTipText = (TextView) findViewById(R.id.level_two_step_tip_txt);
		levelTwoHeatTipText = (TextView) findViewById(R.id.level_two_heat_tip_txt);
		levelTwoMileageTipText = (TextView) findViewById(R.id.level_two_mileage_tip_txt);
		
		levelThreeTitleText = (TextView) findViewById(R.id.level_three_title_txt);
		levelThreeTitleTipText = (TextView) findViewById(R.id.level_three_title_tip_txt);
		levelThreeStepTipText = (TextView) findViewById(R.id.level_three_step_tip_txt);
		levelThreeHeatTipText = (TextView) findViewById(R.id.level_three_heat_tip_txt);
		levelThreeMileageTipText = (TextView) findViewById(R.id.level_three_mileage_tip_txt);
		
		levelFourTitleText = (TextView) findViewById(R.id.level_four_title_txt);
		levelFourTitleTipText = (TextView) findViewById(R.id.level_four_title_tip_txt);
		levelFourStepTipText = (TextView) findViewById(R.id.level_four_step_tip_txt);
		levelFourHeatTipText = (TextView) findViewById(R.id.level_four_heat_tip_txt);
		levelFourMileageTipText = (TextView) findViewById(R.id.level_four_mileage_tip_txt);
		
		customTitleText = (TextView) findViewById(R.id.custom_title_txt);
		customStepTipText = (TextView) findViewById(R.id.custom_step_tip_txt);
		customHeatTipText = (TextView) findViewById(R.id.custom_heat_tip_txt);
		customMileageTipText = (TextView) findViewById(R.id.custom_mileage_tip_txt);

		titleText.setTypeface(MyApp.cnTypeface);
		nicknameText.setTypeface(MyApp.cnTypeface);
		nextText.setTypeface(MyApp.cnTypeface);
		levelOneStepText.setTypeface(MyApp.cnTypeface);
		levelOneHeatText.setTypeface(MyApp.cnTypeface);
		levelOneMileageText.setTypeface(MyApp.cnTypeface);
		levelTwoStepText.setTypeface(MyApp.cnTypeface);
		levelTwoHeatText.setTypeface(MyApp.cnTypeface);
		levelTwoMileageText.setTypeface(MyApp.cnTypeface);
		levelThreeStepText.setTypeface(MyApp.cnTypeface);
		levelThreeHeatText.setTypeface(MyApp.cnTypeface);
		levelThreeMileageText.setTypeface(MyApp.cnTypeface);
		levelFourStepText.setTypeface(MyApp.cnTypeface);
		levelFourHeatText.setTypeface(MyApp.cnTypeface);
		levelFourMileageText.setTypeface(MyApp.cnTypeface);
		customStepEdit.setTypeface(MyApp.cnTypeface);
		customHeatEdit.setTypeface(MyApp.cnTypeface);
		customMileageEdit.setTypeface(MyApp.cnTypeface);
		tipText.setTypeface(MyApp.cnTypeface);
		
		levelOneTitleText.setTypeface(MyApp.cnTypeface);
		levelOneTitleTipText.setTypeface(MyApp.cnTypeface);
		levelOneStepTipText.setTypeface(MyApp.cnTypeface);
		levelOneHeatTipText.setTypeface(MyApp.cnTypeface);
		levelOneMileageTipText.setTypeface(MyApp.cnTypeface);
		
		levelTwoTitleText.setTypeface(MyApp.cnTypeface);
		levelTwoTitleTipText.setTypeface(MyApp.cnTypeface);
		levelTwoStepTipText.setTypeface(MyApp.cnTypeface);
		levelTwoHeatTipText.setTypeface(MyApp.cnTypeface);
		levelTwoMileageTipText.setTypeface(MyApp.cnTypeface);
		
		levelThreeTitleText.setTypeface(MyApp.cnTypeface);
		levelThreeTitleTipText.setTypeface(MyApp.cnTypeface);
		levelThreeStepTipText.setTypeface(MyApp.cnTypeface);
		levelThreeHeatTipText.setTypeface(MyApp.cnTypeface);
		levelThreeMileageTipText.setTypeface(MyApp.cnTypeface);
		
		levelFourTitleText.setTypeface(MyApp.cnTypeface);
		levelFourTitleTipText.setTypeface(MyApp.cnTypeface);
		levelFourStepTipText.setTypeface(MyApp.cnTypeface);
		levelFourHeatTipText.setTypeface(MyApp.cnTypeface);
		levelFourMileageTipText.setTypeface(MyApp.cnTypeface);
		
		customTitleText.setTypeface(MyApp.cnTypeface);
		customStepTipText.setTypeface(MyApp.cnTypeface);
		customHeatTipText.setTypeface(MyApp.cnTypeface);
		customMileageTipText.setTypeface(MyApp.cnTypeface);
		
		quitImage.setOnClickListener(this);
		nextText.setOnClickListener(this);
		levelOneLayout.setOnClickListener(this);
		levelTwoLayout.setOnClickListener(this);
		levelThreeLayout.setOnClickListener(this);
		levelFourLayout.setOnClickListener(this);
		customLayout.setOnClickListener(this);
		customStepEdit.setOnFocusChangeListener(this);
		customHeatEdit.setOnFocusChangeListener(this);
		customMileageEdit.setOnFocusChangeListener(this);
		
		nicknameText.setText(MyApp.myInfo.nickname);
		
		// The stored goal is read first, so that the current values and the saved mirrors start
		// out equal and an unchanged goal skips the upload.
		savedSteps = MyApp.prefs.getInt("walk", 0);
		savedCalories = MyApp.prefs.getInt("calorie", 0);
		savedMileage = MyApp.prefs.getInt("run", 0);
		savedGoalType = MyApp.prefs.getInt("type_goal", 0);
		
		steps = savedSteps;
		calories = savedCalories;
		mileage = savedMileage;
		goalType = savedGoalType;
		
		// A cached avatar file is decoded directly. Without one, the photo is downloaded and later
		// set in onResult.
		if (MyApp.avatarPath != null) {
			photo.setImageBitmap(BitmapFactory.decodeFile(MyApp.avatarPath));
		} else {
			downloadPhoto();
		}
		
		// For a new registration the saved mirrors are zeroed, so level one's 3000 steps always
		// count as a change and submitGoal uploads them. If all three stored values are zero the
		// goal is requested from the server. Otherwise the stored type is selected with its panel
		// collapsed.
		if (isRegister) {
			savedSteps = 0;
			savedCalories = 0;
			savedMileage = 0;
			savedGoalType = 0;
			
			selectLevelOne(false, true);
		} else if (steps == 0 && calories == 0 && mileage == 0) {
			loadGoal();
		} else {
			selectLevel(savedGoalType, false);
		}
	}

	/**
	 * The stride and calorie factor turn steps into the other two values. With stride 68 and
	 * factor 75, 3000 steps give 75*68*3000/1000 = 15300 calories and 3000*68/1000 = 204 mileage.
	 * Math.rint rounds halves to even, and the added 7e-4 moves an exact .5 result up.
	 */
	private void setSteps(int value) {
		steps = value;
		calories = (int) Math.rint((calorieFactor * stride * steps) / 1000f);
		mileage = (int) Math.rint((steps * stride) / 1000f + 7e-4);
	}
	
	/**
	 * Steps are recovered from calories by reversing the calorie formula, and mileage is then
	 * derived from those steps. For example, 15300 gives 15300000/75/68 = 3000 steps and 204
	 * mileage. The product value*1000 is int arithmetic, so it stays exact only while value is at
	 * most 2147483.
	 */
	private void setCalories(int value) {
		steps = (int) Math.rint(value * 1000 / calorieFactor / stride);
		calories = value;
		mileage = (int) Math.rint((steps * stride) / 1000f);
	}
	
	/**
	 * Steps come from mileage divided by stride, so 204 with stride 68 gives 3000 steps and then
	 * 15300 calories. Here too value*1000 is int arithmetic before the float division.
	 */
	private void setMileage(int value) {
		steps = (int) Math.rint(value * 1000 / stride);
		calories = (int) Math.rint((calorieFactor * stride * steps) / 1000f);
		mileage = value;
	}
	
	/**
	 * The codes follow the field comment: 0 is custom and 1 to 4 are the levels. Any other value
	 * matches no case, so nothing is selected or shown.
	 */
	private void selectLevel(int goalType, boolean expand) {
		switch (goalType) {
		case 0:
			selectCustom(expand, true);
			break;

		case 1: 
			selectLevelOne(expand, true);
			break;
			
		case 2:
			selectLevelTwo(expand, true);
			break;
			
		case 3:
			selectLevelThree(expand, true);
			break;
			
		case 4:
			selectLevelFour(expand, true);
			break;
		}
	}
	
	/**
	 * Selecting a level replaces the current goal with the level's fixed step count and shows the
	 * derived values. If expand is true, a hidden panel opens and a visible one closes, so tapping
	 * the same row twice collapses it. If expand is false, a visible panel is always closed.
	 */
	private void selectLevelOne(boolean expand, boolean select) {
		if (select) {
			goalType = 1;
			
			setSteps(3000);
			
			levelOneStepText.setText("" + steps);
			levelOneHeatText.setText("" + calories);
			levelOneMileageText.setText("" + mileage);
			levelOneSelectImage.setImageResource(R.drawable.radiobox_select);
		} else {
			levelOneSelectImage.setImageResource(R.drawable.radiobox_normal);
		}
		
		if (expand && levelOneSubLayout.getVisibility() == View.GONE) {
			levelOneSubLayout.setVisibility(View.VISIBLE);
		} else if (levelOneSubLayout.getVisibility() == View.VISIBLE) {
			levelOneSubLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Same as level one, with 5000 steps, type 2, and the level-two views.
	 */
	private void selectLevelTwo(boolean expand, boolean select) {
		if (select) {
			goalType = 2;
			
			setSteps(5000);
			
			levelTwoStepText.setText("" + steps);
			levelTwoHeatText.setText("" + calories);
			levelTwoMileageText.setText("" + mileage);
			levelTwoSelectImage.setImageResource(R.drawable.radiobox_select);
		} else {
			levelTwoSelectImage.setImageResource(R.drawable.radiobox_normal);
		}
		
		if (expand && levelTwoSubLayout.getVisibility() == View.GONE) {
			levelTwoSubLayout.setVisibility(View.VISIBLE);
		} else if (levelTwoSubLayout.getVisibility() == View.VISIBLE) {
			levelTwoSubLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Same as level one, with 8000 steps, type 3, and the level-three views.
	 */
	private void selectLevelThree(boolean expand, boolean select) {
		if (select) {
			goalType = 3;
			
			setSteps(8000);
			
			levelThreeStepText.setText("" + steps);
			levelThreeHeatText.setText("" + calories);
			levelThreeMileageText.setText("" + mileage);
			levelThreeSelectImage.setImageResource(R.drawable.radiobox_select);
		} else {
			levelThreeSelectImage.setImageResource(R.drawable.radiobox_normal);
		}
		
		if (expand && levelThreeSubLayout.getVisibility() == View.GONE) {
			levelThreeSubLayout.setVisibility(View.VISIBLE);
		} else if (levelThreeSubLayout.getVisibility() == View.VISIBLE) {
			levelThreeSubLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Same as level one, with 10000 steps, type 4, and the level-four views.
	 */
	private void selectLevelFour(boolean expand, boolean select) {
		if (select) {
			goalType = 4;
			
			setSteps(10000);
			
			levelFourStepText.setText("" + steps);
			levelFourHeatText.setText("" + calories);
			levelFourMileageText.setText("" + mileage);
			levelFourSelectImage.setImageResource(R.drawable.radiobox_select);
		} else {
			levelFourSelectImage.setImageResource(R.drawable.radiobox_normal);
		}
		
		if (expand && levelFourSubLayout.getVisibility() == View.GONE) {
			levelFourSubLayout.setVisibility(View.VISIBLE);
		} else if (levelFourSubLayout.getVisibility() == View.VISIBLE) {
			levelFourSubLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Custom does not reset the goal. It copies the current values into the edit fields, so
	 * choosing custom after level two starts from 5000 steps. Focus is requested before the panel
	 * opens, so onFocusChange attaches the step watcher.
	 */
	private void selectCustom(boolean expand, boolean select) {
		if (select) {
			goalType = 0;
			
			customStepEdit.setText("" + steps);
			customHeatEdit.setText("" + calories);
			customMileageEdit.setText("" + mileage);
			customSelectImage.setImageResource(R.drawable.radiobox_select);
		} else {
			customSelectImage.setImageResource(R.drawable.radiobox_normal);
		}
		
		if (expand && customSubLayout.getVisibility() == View.GONE) {
			customStepEdit.selectAll();
			customStepEdit.requestFocus();
			
			customSubLayout.setVisibility(View.VISIBLE);
		} else if (customSubLayout.getVisibility() == View.VISIBLE) {
			customSubLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Without a network the user only sees a toast, the default photo stays, and no retry is
	 * scheduled.
	 */
	private void downloadPhoto() {
		if (HttpUtils.isNetworkAvailable(this)) {
			new MyGoalOneImageThread(this).start();
		} else {
			AppUtils.showToast(this, R.string.pleaseCheckNetwork);
		}
	}
	
	/**
	 * This is called only when all three stored values are zero. Its result arrives in onResult as
	 * code 50, and without a network the screen keeps the zero goal.
	 */
	private void loadGoal() {
		if (HttpUtils.isNetworkAvailable(this)) {
			new MyGoalOneSearchThread(this).start();
		} else {
			AppUtils.showToast(this, R.string.pleaseCheckNetwork);
		}
	}
	
	/**
	 * commit writes the preferences synchronously before the mirrors are updated. After that, an
	 * unchanged goal makes submitGoal skip the upload.
	 */
	private void saveGoalPreferences() {
		SharedPreferences.Editor editor = MyApp.prefs.edit();
		editor.putInt("walk", steps);
		editor.putInt("calorie", calories);
		editor.putInt("run", mileage);
		editor.putInt("type_goal", goalType);
		editor.commit();
		
		savedSteps = steps;
		savedCalories = calories;
		savedMileage = mileage;
		savedGoalType = goalType;
	}
	
	/**
	 * A goal with any zero value is rejected with a toast. A goal that matches the saved one in
	 * all four fields moves on without any network call.
	 */
	private void submitGoal() {
		if (steps != 0 && calories != 0 && mileage != 0) {
			if (savedSteps != steps 
					|| savedCalories != calories 
					|| savedMileage != mileage 
					|| savedGoalType != goalType) {
				uploadGoal();
			} else {
				goToNextStep();
			}
		} else {
			AppUtils.showToast(this, R.string.setgoal);
		}
	}
	
	private void uploadGoal() {
		if (HttpUtils.isNetworkAvailable(this)) {
			// Any earlier dialog is dismissed before a new one is created, so repeated taps do not
			// stack dialogs.
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			
			progressDialog = AppUtils.createSpinnerDialog(this, R.string.update_loading);
			progressDialog.show();
			new MyGoalOneSaveThread(this).start();
		} else {
			AppUtils.showToast(this, R.string.pleaseCheckNetwork);
		}
	}

	private void goToNextStep() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
			
		// isRegister is passed on so that the next screen runs the same flow. finish removes this
		// screen, so going back does not return to it.
		Intent intent = new Intent(this, MyGoalTwoActivity.class);
		intent.putExtra("isRegister", isRegister);
		startActivity(intent);
		finish();
	}
	
	@Override
	public void onFocusChange(View edit, boolean isFocus) {
		// All three watchers are detached first and then only the focused field gets its own. This
		// means at most one watcher is ever attached, and text set into the other two fields fires
		// none. Removing a watcher that is not attached has no effect.
		switch (edit.getId()) {
		case R.id.custom_step_edit:
			customStepEdit.removeTextChangedListener(stepWatcher);
			customHeatEdit.removeTextChangedListener(heatWatcher);
			customMileageEdit.removeTextChangedListener(mileageWatcher);

			if (isFocus) {
				customStepEdit.addTextChangedListener(stepWatcher);
			}
			break;

		case R.id.custom_heat_edit:
			customStepEdit.removeTextChangedListener(stepWatcher);
			customHeatEdit.removeTextChangedListener(heatWatcher);
			customMileageEdit.removeTextChangedListener(mileageWatcher);

			if (isFocus) {
				customHeatEdit.addTextChangedListener(heatWatcher);
			}
			break;

		case R.id.custom_mileage_edit:
			customStepEdit.removeTextChangedListener(stepWatcher);
			customHeatEdit.removeTextChangedListener(heatWatcher);
			customMileageEdit.removeTextChangedListener(mileageWatcher);

			if (isFocus) {
				customMileageEdit.addTextChangedListener(mileageWatcher);
			}
			break;
		}
	}

	/**
	 * 点击响应方法
	 *
	 */
	@Override
	public void onClick(View v) {
		// Each level case deselects the other four options before selecting its own. The deselect
		// calls change only radio images and panels, never the goal values.
		switch (v.getId()) {
		case R.id.sport_goal_quit_image: 
			finish();
			break;
			
		case R.id.sport_goal_next_txt: 
			submitGoal();
			break;
			
		case R.id.level_one_lnly:
			selectLevelTwo(false, false);
			selectLevelThree(false, false);
			selectLevelFour(false, false);
			selectCustom(false, false);
			selectLevelOne(true, true);
			break;
			
		case R.id.level_two_lnly:
			selectLevelOne(false, false);
			selectLevelThree(false, false);
			selectLevelFour(false, false);
			selectCustom(false, false);
			selectLevelTwo(true, true);
			break;
			
		case R.id.level_three_lnly:
			selectLevelOne(false, false);
			selectLevelTwo(false, false);
			selectLevelFour(false, false);
			selectCustom(false, false);
			selectLevelThree(true, true);
			// Code 23 is posted to messageHandler, which is built from MyGoalOneScrollHandler with
			// this activity. Levels three, four and custom post it, but levels one and two do not.
			messageHandler.sendEmptyMessage(23);
			break;
			
		case R.id.level_four_lnly:
			selectLevelOne(false, false);
			selectLevelTwo(false, false);
			selectLevelThree(false, false);
			selectCustom(false, false);
			selectLevelFour(true, true);
			messageHandler.sendEmptyMessage(23);
			break;
			
		case R.id.custom_lnly:
			selectLevelOne(false, false);
			selectLevelTwo(false, false);
			selectLevelThree(false, false);
			selectLevelFour(false, false);
			selectCustom(true, true);
			messageHandler.sendEmptyMessage(23);
			break;
		}
	}
	
	@Override
	public void onResult(int what, String data) {
		switch (what) {
		// photo downloaded, data is the local file path
		case 49:
			photo.setImageBitmap(BitmapFactory.decodeFile(data));
			break;
					
		// goal loaded from the server
		case 50:
			// Fields are filled from the JSON reply. Any reply whose status is not 1 leaves the
			// screen and the preferences unchanged.
			ExerciseGoal goal = new ExerciseGoal();
			AppUtils.fillFromJson(data, goal);
			
			if (goal.status == 1) {
				// parseInt throws if any of the three strings is missing or not numeric.
				steps = Integer.parseInt(goal.stepsNumber);
				// Read back under the names MyGoalOneSaveThread sends them with.
				calories = Integer.parseInt(goal.calories);
				mileage = Integer.parseInt(goal.kilometerNumber);
				
				saveGoalPreferences();
				// goalType still holds the type read from preferences. When it is 0, the custom
				// fields show the loaded numbers.
				selectLevel(goalType, false);
			}
			break;
		// goal uploaded to the server
		case 100:
			State state = new State();
			AppUtils.fillFromJson(data, state);
			
			// Preferences are written only after the server accepts the goal. A rejected goal
			// keeps the old saved mirrors, so the next submit uploads it again.
			if (state.status == 1) {
				saveGoalPreferences();
				goToNextStep();
			} else {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				AppUtils.showToast(this, R.string.setgoal_fail);
			}
			break;
					
		// connection failed
		case -1:
			// A connection failure only clears the spinner and shows a toast. The current goal is
			// kept, so the user can press next again to retry.
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			AppUtils.showToast(this, R.string.connfail);
			break;
		}
	}

}
