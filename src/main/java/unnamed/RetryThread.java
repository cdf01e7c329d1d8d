package unnamed;

class RetryThread extends Thread {
    final ParentServiceHandler handler;

    RetryThread(ParentServiceHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        // Disconnects the device stored when the thread runs.
        this.handler.service.disconnectDevice(this.handler.service.device);
    }
}
