/*
 * Formats NumberPicker day values as at least two digits, e.g. 7 becomes "07" and 12 stays "12".
 */
package unnamed;

import android.widget.NumberPicker;

import com.lanvavik.one.activity.UserInfoActivity;

import java.util.Locale;

/**
 * 日格式化器
 */
public class DayFormatter implements NumberPicker.Formatter {
    /**
     * 所属的Activity
     */
    final UserInfoActivity activity;

    /**
     * 构造
     *
     * @param activity 所属的Activity
     */
    public DayFormatter(UserInfoActivity activity) {
        this.activity = activity;
    }

    /* (non-Javadoc)
     * @see android.widget.NumberPicker.Formatter#format(int)
     */
    @Override
    public String format(int value) {
        // Locale.US keeps ASCII digits whatever the device locale is; a value of 123 prints as
        // "123" because width is a minimum.
        return String.format(Locale.US, "%02d", value);
    }
}
