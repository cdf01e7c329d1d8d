/*
 * Timer task that ends a reconnect scan. It reaches the service through the parent task, clears
 * the scanning flag, and then releases the service's scan timer.
 */
package unnamed;

import java.util.TimerTask;

/**
 * стартовые RECONNECT тайм-аут задача
 */
class ScanTimeoutTask extends TimerTask
{

	final ReconnectTask parentTask;

	ScanTimeoutTask(ReconnectTask parentTask)
	{
		this.parentTask=parentTask;
	}

	@Override
	public void run()
	{
		// Runs 10 s after the reconnect scan starts. It stops the scan and drops the scan timer
		// so a new one can be created.
		parentTask.service.setScanning(false);
		// The null check lets a run that finds the timer already cleared finish without throwing.
		if (parentTask.service.scanTimer!=null) {
			parentTask.service.scanTimer.cancel();
			parentTask.service.scanTimer=null;
		}
	}
}
