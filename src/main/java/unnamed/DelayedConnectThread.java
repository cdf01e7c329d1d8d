/*
 * Waits half a second off the handler's thread, then asks the handler's service to connect to its
 * stored device.
 */
package unnamed;

class DelayedConnectThread extends Thread {
    final ParentServiceHandler handler;

    DelayedConnectThread(ParentServiceHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        Log2.sleep(500L);
        this.handler.service.connect(this.handler.service.device);
    }
}
