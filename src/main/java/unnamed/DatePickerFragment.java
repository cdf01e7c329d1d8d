/*
 * Shows a date picker opened on the day in MyApp.today and, when the user sets a date that is not
 * in the future, moves the PersonalFragment pager to it and loads its data.
 */
package unnamed;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

import com.lanvavik.one.activity.MyApp;
import com.lanvavik.one.activity.R;

import java.util.Calendar;
import java.util.Date;

public class DatePickerFragment extends DialogFragment implements
		DatePickerDialog.OnDateSetListener {
	final PersonalFragment fragment;
	
	public DatePickerFragment(PersonalFragment fragment) {
		super();
		this.fragment = fragment;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String dateid = MyApp.today;
		String[] parts = dateid.split("-");

		// MyApp.today holds yyyy-MM-dd with a 1-based month, while the dialog takes a 0-based one.
		return new DatePickerDialog(getActivity(), this,
				Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1,
				Integer.parseInt(parts[2]));
	}

	public void onDateSet(DatePicker view, int year, int month, int day) {
		Calendar cal;
		Date now;
		
		cal = Calendar.getInstance();
		now = cal.getTime();
		// The time of day stays that of now, so choosing today is not after now.
		cal.set(year, month, day);
		if (cal.getTime().after(now)) {
			AppUtils.showToast(getActivity(), R.string.than_day);
			return;
		}

		fragment.jumpToDate(year, month, day);
		fragment.loadDay(year, month, day);
	}

}
