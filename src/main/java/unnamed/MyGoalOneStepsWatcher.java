/*
 * Text watcher for the steps field, mirroring the calories watcher. It parses the text, stores it
 * as the step count, then rewrites the calories and mileage fields from the activity's getters.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import com.lanvavik.one.activity.MyGoalOneActivity;

public class MyGoalOneStepsWatcher implements TextWatcher {
	
	final MyGoalOneActivity activity;
	
	public MyGoalOneStepsWatcher(MyGoalOneActivity activity) {
		this.activity = activity;
	}

	@Override
	public void afterTextChanged(Editable editable) {
        String stepsText = editable.toString();
        // Empty text means 0 steps. Text that is not a valid int makes Integer.parseInt throw
        // NumberFormatException out of the watcher.
        int steps = 0;
        if (stepsText != null && stepsText.length() > 0) {
            steps = Integer.parseInt(stepsText);
        }
        MyGoalOneActivity.setStepsFor(activity, steps);
        MyGoalOneActivity.getCustomHeatEdit(activity).setText(MyGoalOneActivity.getCalories(activity) + "");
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
