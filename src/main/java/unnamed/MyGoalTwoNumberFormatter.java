/*
 * NumberPicker formatter that zero-pads values to two digits with the US locale, so 7 shows as
 * "07" and 12 stays "12".
 */
package unnamed;

import android.widget.NumberPicker;

import com.lanvavik.one.activity.MyGoalTwoActivity;

import java.util.Locale;

public class MyGoalTwoNumberFormatter implements NumberPicker.Formatter {
	
	final MyGoalTwoActivity activity;
	
	public MyGoalTwoNumberFormatter(MyGoalTwoActivity activity) {
		this.activity = activity;
	}

    @Override
    public String format(int value) {
        return String.format(Locale.US, "%02d", value);
    }

}
