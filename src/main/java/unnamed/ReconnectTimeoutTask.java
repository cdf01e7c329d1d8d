package unnamed;

import java.util.TimerTask;

/**
 * стартовые RECONNECT тайм-аут задача
 */
class ReconnectTimeoutTask extends TimerTask
{

	final ReconnectTask parentTask;

	ReconnectTimeoutTask(ReconnectTask parentTask)
	{
		this.parentTask=parentTask;
	}

	@Override
	public void run()
	{
		// Runs 10 s after reconnecting gives up. It reports state false and drops the idle timer
		// so a new one can be created.
		parentTask.service.onStateChanged(false);
		if (parentTask.service.idleTimer!=null) {
			parentTask.service.idleTimer.cancel();
			parentTask.service.idleTimer=null;
		}
	}
}
