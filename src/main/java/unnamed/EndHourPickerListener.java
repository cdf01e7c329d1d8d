/*
 * Copies each new end-hour picker value into the shared TimeRangePicker, then notifies it.
 */
package unnamed;

import android.widget.NumberPicker;

class EndHourPickerListener implements NumberPicker.OnValueChangeListener {
    final TimeRangePicker view;

    EndHourPickerListener(TimeRangePicker view) {
        this.view = view;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // Reads the view's own endHourPicker rather than the callback arguments.
        view.endHour = view.endHourPicker.getValue();
        view.notifyChanged();
    }
}
