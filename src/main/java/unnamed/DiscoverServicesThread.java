package unnamed;

class DiscoverServicesThread extends Thread {
    final ParentServiceHandler handler;

    DiscoverServicesThread(ParentServiceHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        // Discovers the services of the device stored when the thread runs.
        this.handler.service.discoverServices(this.handler.service.device);
    }
}
