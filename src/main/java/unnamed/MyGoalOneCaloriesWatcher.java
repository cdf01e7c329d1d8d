/*
 * Text watcher for the calories field. After each edit it parses the text, stores the value on the
 * activity, then rewrites the step and mileage fields with the values the activity reports.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import com.lanvavik.one.activity.MyGoalOneActivity;

public class MyGoalOneCaloriesWatcher implements TextWatcher {

	final MyGoalOneActivity activity;

	public MyGoalOneCaloriesWatcher(MyGoalOneActivity activity) {
		this.activity = activity;
	}

	@Override
	public void afterTextChanged(Editable editable) {
        String caloriesText = editable.toString();
        // Empty text counts as 0. Text that is not a valid int makes Integer.parseInt throw
        // NumberFormatException out of the watcher.
        int calories = 0;
        if (caloriesText != null && caloriesText.length() > 0) {
            calories = Integer.parseInt(caloriesText);
        }
        MyGoalOneActivity.setCaloriesFor(activity, calories);
        // The steps and mileage getters are read only after setCaloriesFor, so they see whatever
        // that call updated.
        MyGoalOneActivity.getCustomStepEdit(activity).setText(MyGoalOneActivity.getSteps(activity) + "");
        MyGoalOneActivity.getCustomMileageEdit(activity).setText(MyGoalOneActivity.getMileage(activity) + "");
	}

	@Override
	public void beforeTextChanged(CharSequence sequence, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence sequence, int start, int before, int count) {
	}

}
