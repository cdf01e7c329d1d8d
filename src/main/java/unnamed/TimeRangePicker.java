/*
 * Four NumberPickers mirror their values into the four time fields, and every change is reported
 * through one listener with all four values at once. The start pickers update their fields
 * directly here. The end pickers' listeners are separate classes that get this view, which is why
 * the end fields, the end pickers and notifyChanged are package-visible. The fields are seeded
 * from the current clock before the pickers are built, so each picker opens on its field's value.
 */
package unnamed;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Locale;

/**
 * A quiet period picker built in code: four NumberPickers in a row, start hour and minute, then
 * end hour and minute. It starts at the current time and ends an hour later.
 */
public class TimeRangePicker extends LinearLayout {

	private int startHour, startMinute;
	int endHour, endMinute;

	NumberPicker endHourPicker, endMinutePicker;

	private OnTimeRangeChangedListener callback;

	// Two digits with ASCII digits whatever the device locale: 5 gives "05".
	private static final NumberPicker.Formatter TWO_DIGITS = new NumberPicker.Formatter() {
		@Override
		public String format(int value) {
			return String.format(Locale.US, "%02d", value);
		}
	};

	public TimeRangePicker(Context context) {
		super(context);
		setOrientation(HORIZONTAL);

		Calendar now = Calendar.getInstance();
		startHour = now.get(Calendar.HOUR_OF_DAY);
		startMinute = now.get(Calendar.MINUTE);
		// An equal start and end would silence every alert, so the end starts one hour later.
		endHour = (startHour + 1) % 24;
		endMinute = startMinute;

		NumberPicker startHourPicker = addPicker(context, 23, startHour);
		NumberPicker startMinutePicker = addPicker(context, 59, startMinute);
		endHourPicker = addPicker(context, 23, endHour);
		endMinutePicker = addPicker(context, 59, endMinute);

		startHourPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				startHour = newVal;
				notifyChanged();
			}
		});
		startMinutePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				startMinute = newVal;
				notifyChanged();
			}
		});
		endHourPicker.setOnValueChangedListener(new EndHourPickerListener(this));
		endMinutePicker.setOnValueChangedListener(new EndMinutePickerListener(this));
	}

	/**
	 * Adds a picker ranging from 0 to max, with width 0 and weight 1 so the four share the row
	 * equally. The value passed must lie in that range, as the seeded hours 0-23 and minutes 0-59
	 * do.
	 */
	private NumberPicker addPicker(Context context, int max, int value) {
		NumberPicker picker = new NumberPicker(context);
		picker.setMinValue(0);
		picker.setMaxValue(max);
		picker.setValue(value);
		picker.setFormatter(TWO_DIGITS);
		// Typed input is off; the values only change by scrolling.
		picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return picker;
	}

	/**
	 * The listener hears the values shown now, and then every change.
	 */
	public void setOnTimeChangedListener(OnTimeRangeChangedListener callback) {
		this.callback = callback;
		// Reports at once, so a listener set after construction learns the seeded range without
		// waiting for a scroll.
		notifyChanged();
	}

	void notifyChanged() {
		// Without a listener the change is only kept in the fields.
		if (callback != null) {
			// The year argument is not part of the range; the current one is passed.
			callback.onTimeRangeChanged(this, Calendar.getInstance().get(Calendar.YEAR),
					startHour, startMinute, endHour, endMinute);
		}
	}
}
