/*
 * Checks how the step-goal screen converts between steps, calories and distance for two body
 * sizes. It calls the screen's static setters and then reads all three static getters after each
 * one. goalScreen rewrites the shared MyApp profile and prefs and then builds a fresh activity, so
 * the second body size starts on a new screen.
 */
package com.lanvavik.one.activity;

import com.lanvavik.one.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The rule under the step goal: its arithmetic. (The quiet-period check: PhoneAlertsTest.) */
@RunWith(RobolectricTestRunner.class)
public class SettingRulesTest {

	private static MyGoalOneActivity goalScreen(String height, String weight) {
		TestServer.get();
		MyApp.myInfo.height = height;
		MyApp.myInfo.bodyWeight = weight;
		MyApp.prefs.edit().putInt("walk", 1).putInt("calorie", 1).putInt("run", 1).putInt("type_goal", 0).commit();
		return Robolectric.buildActivity(MyGoalOneActivity.class).setup().get();
	}

	/**
	 * Joins steps, calories and distance with spaces so that one assertion checks all three, as in
	 * "5000 250 3".
	 */
	private static String goal(MyGoalOneActivity g) {
		return MyGoalOneActivity.getSteps(g) + " " + MyGoalOneActivity.getCalories(g) + " " + MyGoalOneActivity.getMileage(g);
	}

	/** stride = height x 0.4 cut to 0.01 m, kcal a km = weight x 1.25; any one value sets the other two. */
	@Test
	public void goalArithmetic() {
		MyGoalOneActivity g = goalScreen("1.25", "80");     // stride 0.50, 100 kcal a km
		MyGoalOneActivity.setStepsFor(g, 5000);
		assertEquals("5000 250 3", goal(g));                 // 2.5 km rounds up from the steps
		MyGoalOneActivity.setCaloriesFor(g, 250);
		assertEquals("5000 250 2", goal(g));                 // and to even from the calories
		MyGoalOneActivity.setMileageFor(g, 3);
		// 3 km over a 0.50 m stride gives 6000 steps, and 3 x 100 kcal gives 300 kcal.
		assertEquals("6000 300 3", goal(g));

		g = goalScreen("1.79", "64");                        // stride 0.71 (0.716 cut), 80 kcal a km
		MyGoalOneActivity.setMileageFor(g, 71);
		// 71 km / 0.71 m gives 100000 steps, and 71 x 80 gives 5680 kcal.
		assertEquals("100000 5680 71", goal(g));
		MyGoalOneActivity.setStepsFor(g, 10000);
		// 10000 steps x 0.71 m gives 7.1 km, which shows as 7, and 7.1 x 80 gives 568 kcal.
		assertEquals("10000 568 7", goal(g));
	}
}
