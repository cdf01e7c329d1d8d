/*
 * Listens to phone call state. When a call starts ringing, it may send a two-element zero int
 * array through the app's Bluetooth controller. Two quiet periods are read from preferences on
 * every ring and tested by isAllowedAt against the current minute of the day. The send also needs
 * the alarm preference, an existing controller and no sync in progress. Idle and off-hook states
 * do nothing.
 */
package unnamed;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.lanvavik.one.activity.MyApp;
import com.lanvavik.one.service.PhoneService;

import java.util.Calendar;

public final class PhoneServiceCallListener extends PhoneStateListener {
    final PhoneService service;

    private PhoneServiceCallListener(PhoneService service) {
        this.service = service;
    }

    /**
     * The second argument is never read; this overload only delegates to the private constructor.
     */
    public PhoneServiceCallListener(PhoneService service, PhoneServiceCallListener ignored) {
        this(service);
    }

    /**
     * Returns false if the minute of day lies strictly inside the period given as
     * "HH:mm-HH:mm" (which may wrap past midnight) or if the period's start equals its end.
     */
    private boolean isAllowedAt(String range, int minuteOfDay) {
        boolean allowed = true;
        if (!TextUtils.isEmpty(range)) {
            String[] startParts = range.split("-")[0].split(":");
            // Example: "22:30-07:00" gives start 1350 and end 420. Each side needs an hour and a
            // minute part, or parsing throws, and the ringing branch's catch absorbs the error.
            int start = 60 * Integer.parseInt(startParts[0]) + Integer.parseInt(startParts[1]);
            String[] endParts = range.split("-")[1].split(":");
            int end = 60 * Integer.parseInt(endParts[0]) + Integer.parseInt(endParts[1]);
            if (end != start) {
                // When start ≤ end the period stays within one day; otherwise it wraps. With 1350
                // and 420, minute 1400 (after the start) and minute 60 (before the end) are
                // blocked, and 600 is allowed. Both tests are strict, so the endpoints themselves
                // are allowed.
                if (start <= end)
                    if (start < minuteOfDay && minuteOfDay < end)
                        allowed = false;
                    else
                        allowed = true;
                else if (start < minuteOfDay || minuteOfDay < end)
                    allowed = false;
            } else {
                // Equal start and end blocks every minute of the day rather than none.
                allowed = false;
            }
        }
        return allowed;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                break;
            case TelephonyManager.CALL_STATE_RINGING: {
                try {
                    Calendar calendar = Calendar.getInstance();
                    // Minutes since midnight, 0 to 1439, in the same units isAllowedAt computes.
                    int minuteOfDay = 60 * calendar.get(Calendar.HOUR_OF_DAY) + calendar.get(Calendar.MINUTE);

                    String quietPeriodOne = MyApp.prefs.getString("noti_one", "");
                    String quietPeriodTwo = MyApp.prefs.getString("noti_two", "");
                    // An empty preference counts as no quiet period. Both periods must allow the
                    // minute.
                    if (this.isAllowedAt(quietPeriodOne, minuteOfDay) && this.isAllowedAt(quietPeriodTwo, minuteOfDay)) {
                        boolean alarmEnabled = MyApp.prefs.getBoolean("alarm1", true);
                        // The alarm preference counts as on when it was never saved.
                        if ((MyApp.bluetoothController != null) && (!MyApp.syncEnabled) && (alarmEnabled)) {
                            MyApp.bluetoothController.sendData(new int[2]);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

}
