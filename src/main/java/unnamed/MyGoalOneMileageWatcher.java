package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import com.lanvavik.one.activity.MyGoalOneActivity;

/**
 * Takes the number typed into this field as mileage. It then rewrites the steps and calories
 * fields from the stored values.
 */
public class MyGoalOneMileageWatcher implements TextWatcher {

	final MyGoalOneActivity activity;

	public MyGoalOneMileageWatcher(MyGoalOneActivity activity) {
		this.activity = activity;
	}

	@Override
	public void afterTextChanged(Editable editable) {
		String mileageText = editable.toString();
		int mileage = 0;
		// An empty field counts as 0.
		if (mileageText != null && mileageText.length() > 0) {
			mileage = Integer.parseInt(mileageText);
		}
		
		// The value is stored before the other fields are refreshed from it.
		MyGoalOneActivity.setMileageFor(activity, mileage);

		MyGoalOneActivity.getCustomStepEdit(activity).setText("" + MyGoalOneActivity.getSteps(activity));
		MyGoalOneActivity.getCustomHeatEdit(activity).setText("" + MyGoalOneActivity.getCalories(activity));
	}

	@Override
	public void beforeTextChanged(CharSequence sequence, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence sequence, int start, int before, int count) {
	}

}
