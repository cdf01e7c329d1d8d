/*
 * Keeps the TimeRangePicker's endMinute field in step with its end-minute picker on every change.
 */
package unnamed;

import android.widget.NumberPicker;

class EndMinutePickerListener implements NumberPicker.OnValueChangeListener {
    final TimeRangePicker view;

    EndMinutePickerListener(TimeRangePicker view) {
        this.view = view;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        view.endMinute = view.endMinutePicker.getValue();
        // Runs after the field is written, so notifyChanged can read the updated endMinute.
        view.notifyChanged();
    }
}
