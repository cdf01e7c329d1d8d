/*
 * Formats NumberPicker values as at least four digits, e.g. 12 becomes "0012" and 987 becomes
 * "0987".
 */
package unnamed;

import android.widget.NumberPicker;

import com.lanvavik.one.activity.UserInfoActivity;

import java.util.Locale;

/**
 * 4位数格式化器
 */
public class FourDigitFormatter implements NumberPicker.Formatter {
    /**
     * 所属的Activity
     */
    final UserInfoActivity activity;

    /**
     * 构造
     *
     * @param activity 所属的Activity
     */
    public FourDigitFormatter(UserInfoActivity activity) {
        this.activity = activity;
    }

    /* (non-Javadoc)
     * @see android.widget.NumberPicker.Formatter#format(int)
     */
    @Override
    public String format(int value) {
        // Locale.US keeps ASCII digits; values with more than four digits print in full, since the
        // width is a minimum.
        return String.format(Locale.US, "%04d", value);
    }
}
