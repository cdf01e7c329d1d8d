package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import java.util.Locale;

public class Log2 {
    public static Toast toast;

    /**
     * An interruption is caught and printed, and the thread's interrupt flag stays cleared.
     */
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
            return;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    // 不输出日志
    public static void log(String format, Object... args) {
    }

    /**
     * message is a format string, so a literal % must be written as %%. One Toast is reused
     * and keeps the first caller's context, so a new message replaces the one shown.
     */
    public static void showToast(Context context, String message, Object... args) {
        message = String.format(Locale.US, message, args);
        if (toast == null) {
            toast = Toast.makeText(context, "", 1000);
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        toast.setText(message);
        toast.show();
    }
}
