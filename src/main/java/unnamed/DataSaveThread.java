package unnamed;

import com.lanvavik.sz80net.zlblewristband.serv.API17And18ParentService;

import org.json.JSONArray;

/**
 * Stores one day's records through AppUtils.saveDayRecords on its own thread, so the caller
 * is not blocked.
 */
public class DataSaveThread extends Thread {
    final API17And18ParentService service;
    private final int year;
    private final int month;
    private final int day;
    private final JSONArray data;
    private final boolean notify;

    public DataSaveThread(API17And18ParentService service, int year, int month, int day, JSONArray data, boolean notify) {
        this.service = service;
        this.year = year;
        this.month = month;
        this.day = day;
        this.data = data;
        this.notify = notify;

    }

    @Override
    public void run() {
        // Year, month and day each pass through padTwoDigits and are joined with "-". The data
        // array and notify are passed on unchanged.
        String date =
                new StringBuilder(String.valueOf(AppUtils.padTwoDigits(year))).append("-")
                        .append(AppUtils.padTwoDigits(month))
                        .append("-")
                        .append(AppUtils.padTwoDigits(day))
                        .toString();
        AppUtils.saveDayRecords(data, date, notify);
    }
}
