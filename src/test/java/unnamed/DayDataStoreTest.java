package unnamed;

import com.lanvavik.one.activity.MyApp;
import com.lanvavik.one.bean.DayData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class DayDataStoreTest {

	@Test
	public void savedDayReadsBackAndMissingDayIsEmpty() throws Exception {
		JSONArray minutes = new JSONArray();
		for (int m = 480; m < 510; m++) {
			minutes.put(new JSONObject().put("m", m).put("f", 1).put("e", 50));
		}
		AppUtils.uploadSleepRecords(minutes, "2026-12-10", false);

		DayData day = MyApp.deviceManager.getDayData("2026-12-10");
		assertEquals(1500, day.getSteps());
		assertEquals(minutes.toString(), day.getData());
		assertEquals(480, new JSONArray(day.getTimeSlot()).getJSONObject(0).getInt("startMin"));
		assertEquals("2026-12-10", MyApp.deviceManager.getLatestDay().getDate());

		DayData empty = new DayDataStore(RuntimeEnvironment.getApplication()).getDayData("2026-12-11");
		assertEquals("[]", empty.getData());
		assertEquals(0, empty.getSteps());
		assertNull(MyApp.deviceManager.getDayJson("2026-12-11"));
	}
}
