/*
 * Handles sync and upload status messages for API17And18ParentService. Codes 10 and 12 start a
 * band sync. Codes 11, 12, 13, 20 and 31 end the sync state by clearing MyApp.syncEnabled and the
 * data-loading flag. Codes 39, 40 and 43 clear the query-in-progress flag. Code 11 also reloads
 * the cached week and month data before uploading, and 32 and 40 trigger an upload directly. Any
 * other code is ignored.
 */
package unnamed;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.lanvavik.one.activity.MyApp;
import com.lanvavik.sz80net.zlblewristband.serv.API17And18ParentService;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ParentServiceMessageHandler extends Handler {
    final API17And18ParentService service;

    /**
     * Создаёт новый хендлер сообщений для нашего сервиса
     *
     * @param service родительский сервис
     */
    public ParentServiceMessageHandler(API17And18ParentService service) {
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 10:
                this.service.startBandSync();
                break;
            case 11:
                MyApp.syncEnabled = false;
                API17And18ParentService.setDataLoading(this.service, false);
                MyApp.weekDates = MyApp.dayDataStore.getWeekData();
                // The pattern gives a four-digit year, a hyphen and a two-digit month, so
                // getMonthData receives the current month in that form.
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM", Locale.CHINA);
                MyApp.monthDates = MyApp.dayDataStore.getMonthData(df.format(new Date()));
                this.service.triggerUpload();
                break;
            case 12:
                // Code 12 resets the sync flags first and only then starts the next sync.
                MyApp.syncEnabled = false;
                API17And18ParentService.setDataLoading(this.service, false);
                this.service.startBandSync();
                break;
            case 13:
                MyApp.syncEnabled = false;
                API17And18ParentService.setDataLoading(this.service, false);
                break;
            case 20:
                MyApp.syncEnabled = false;
                API17And18ParentService.setDataLoading(this.service, false);
                break;
            case 31:
                MyApp.syncEnabled = false;
                API17And18ParentService.setDataLoading(this.service, false);
                break;
            case 32:
                this.service.triggerUpload();
                break;
            case 39:
                API17And18ParentService.setQueryInProgress(this.service, false);
                // Запоминаем время последней выгрузки
                Date today = Calendar.getInstance().getTime();
                SharedPreferences.Editor editor = MyApp.prefs.edit();
                editor.putLong("upload_time", today.getTime());
                editor.commit();
                break;
            case 40:
                API17And18ParentService.setQueryInProgress(this.service, false);
                this.service.triggerUpload();
                break;
            case 43:
                API17And18ParentService.setQueryInProgress(this.service, false);
                break;
            default:
                break;
        }
    }

}
