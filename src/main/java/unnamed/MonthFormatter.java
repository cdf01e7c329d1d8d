/*
 * Formats NumberPicker month values as at least two digits, e.g. 3 becomes "03" and 11 stays "11".
 */
package unnamed;

import android.widget.NumberPicker;

import com.lanvavik.one.activity.UserInfoActivity;

import java.util.Locale;

/**
 * 月格式化器
 */
public class MonthFormatter implements NumberPicker.Formatter {
    /**
     * 所属的Activity
     */
    final UserInfoActivity activity;

    /**
     * 构造
     *
     * @param activity 所属的Activity
     */
    public MonthFormatter(UserInfoActivity activity) {
        this.activity = activity;
    }

    /* (non-Javadoc)
     * @see android.widget.NumberPicker.Formatter#format(int)
     */
    @Override
    public String format(int value) {
        // Locale.US keeps ASCII digits whatever the device locale is; width 2 is a minimum, not a
        // limit.
        return String.format(Locale.US, "%02d", value);
    }
}
