/*
 * Signs in, binds a simulated band and waits for the link, then saves the profile with the height
 * changed from 170 to 182. The save is checked in three places: the server account and the prefs
 * hold "1.82", and the band has received new height values. The profile screen finishes only once
 * the band acknowledges, which is what the wait on isFinishing shows.
 */
package com.lanvavik.one.activity;

import android.widget.NumberPicker;

import com.lanvavik.one.BandTests;
import com.lanvavik.one.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import wristband.Band;

import static com.lanvavik.one.BandTests.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The profile saved with a new height while a band is bound: the band is told the height. */
@RunWith(RobolectricTestRunner.class)
public class ProfileHeightTest {

	@Test
	public void changedHeightReachesTheBoundBand() throws Exception {
		BandTests.start();
		String eve = BandTests.signIn("eve", "1.70");
		Band band = BandTests.boundBand(eve, "C4:BE:84:00:02:0E");
		// The nickname and weight are stored so that the profile screen opens with a complete
		// profile.
		MyApp.prefs.edit().putString("nickname", "Eve").putString("bodyWeight", "70.0").commit();
		BandTests.restartApp();
		BandTests.openMain();
		until("the band linked", () -> band.linked() && MyApp.deviceBound && band.times.size() == 1);

		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		info.findViewById(R.id.height_rlly).performClick();
		NumberPicker picker = info.findViewById(R.id.height_select_picker);
		picker.setValue(182);
		// NumberPicker.setValue does not fire the change listener, so the test calls it directly
		// with the old and new values, as a user scroll would.
		shadowOf(picker).getOnValueChangeListener().onValueChange(picker, 170, 182);
		info.findViewById(R.id.info_next_txt).performClick();

		until("the screen closed on the band's ack", info::isFinishing);
		assertEquals("1.82", TestServer.get().account(eve).get("height"));
		// Only the last entry is compared, the one sent after the save; the array is checked
		// exactly as the band recorded it.
		assertArrayEquals(new int[]{54, 54, 72, 100, 141, 141, 141}, band.heights.get(band.heights.size() - 1));
		assertEquals("1.82", MyApp.prefs.getString("height", ""));
	}
}
