package unnamed;

import java.util.Calendar;

/**
 * The time part of time-sync and alert packets: year since 2000, month (1-12), day, hour, minute,
 * second, as the band reads them.
 */
public class PayloadSource {
	public static int[] getPayload() {
		Calendar c = Calendar.getInstance();
		return new int[]{c.get(Calendar.YEAR) - 2000, c.get(Calendar.MONTH) + 1,
				c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY),
				c.get(Calendar.MINUTE), c.get(Calendar.SECOND)};
	}
}
