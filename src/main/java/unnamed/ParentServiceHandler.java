package unnamed;

import android.os.Handler;
import android.os.Message;

import com.lanvavik.sz80net.zlblewristband.serv.API17And18ParentService;

public class ParentServiceHandler extends Handler {
    final API17And18ParentService service;

    /**
     * Конструирует хендлер для нашего сервиса
     *
     * @param service сервис, сообщения которого обрабатывает хендлер
     */
    public ParentServiceHandler(API17And18ParentService service) {
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        // Unknown codes are ignored.
        switch (msg.what) {
            case 35:
                this.service.release();
                break;
            // Попытаться снова подключиться к устройству
            case 13:
            	//start delay to get connected with gatt
                new DelayedConnectThread(this).start();
                break;
            case 22:
                // Codes 22 and 36 both report the stored device and differ only in the boolean.
                this.service.setUpServices(this.service.device, false);
                break;
            case 36:
                this.service.setUpServices(this.service.device, true);
                break;
            case 24:
                this.service.disconnect(this.service.device);
                break;
            case 21:
                // Service discovery runs on a separate thread, off this handler's thread.
                new DiscoverServicesThread(this).start();
                break;
            default:
                break;
        }
    }
}
