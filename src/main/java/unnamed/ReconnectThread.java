package unnamed;

import com.lanvavik.sz80net.zlblewristband.serv.API17GalaxyService;

/**
 * Отдельный поток для подключения к устройству БТЛ
 */
public class ReconnectThread extends Thread {
    final API17GalaxyService service;

    /**
     * Создаёт нить пере-подключиться устройству с указанным сервисом
     *
     * @param service родительский сервис, который использует нить
     */
    public ReconnectThread(API17GalaxyService service) {
        this.service = service;
    }

    @Override
    public void run() {
        // Same as ConnectThread, except it targets service.device as read when the thread runs,
        // not a device fixed at construction.
        if (service.gatt != null) {
            Log2.log((service.gatt == null) + "");
            service.gatt.connect(service.device, false);
        }
    }
}
