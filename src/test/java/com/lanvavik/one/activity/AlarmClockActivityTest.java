/*
 * Exercises the alarm clock screen reached from the main screen's settings tab, with a simulated
 * Band bound to the signed-in user. setUp leaves the band powered off, so each test decides when
 * it becomes reachable. Alarms are built through the time picker and the list rows, then saved.
 * Each save is checked in three places: the triples the band received, the alarms in
 * MyApp.dayDataStore, and the rows a reopened screen draws. The flag byte layout in the second
 * test's doc governs the expected arrays.
 */
package com.lanvavik.one.activity;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.lanvavik.one.BandTests;
import com.lanvavik.one.Ui;
import com.lanvavik.one.bean.Alarm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import wristband.Band;

import static com.lanvavik.one.BandTests.pass;
import static com.lanvavik.one.BandTests.until;
import static com.lanvavik.one.activity.Screens.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1: the alarm clock screen from the settings tab, against a bound band. */
@RunWith(RobolectricTestRunner.class)
public class AlarmClockActivityTest {
	/**
	 * The simulated band; its alarms list records each accepted alarm command as hour, minute and
	 * flag triples.
	 */
	private Band band;
	private MainActivity main;

	/** Signed in with a bound band, out of reach until the test says; the main screen is open. */
	@Before
	public void setUp() {
		BandTests.start();
		String amy = BandTests.signIn("amy", "1.70");
		band = BandTests.boundBand(amy, "C4:BE:84:00:07:01");
		// Powered off before the restart, so the app starts without a link.
		band.powerOff();
		BandTests.restartApp();
		main = BandTests.openMain();
		// The settings tab holds the alarm clock row that open() clicks; the short pass lets the
		// tab switch settle.
		main.findViewById(R.id.btn_setting).performClick();
		pass(200);
	}

	private void reachable() {
		band.powerOn();
		// One entry in times is what the first link's setup leaves, so the link is known to be
		// fully set up.
		until("the band linked", () -> band.linked() && MyApp.deviceBound && band.times.size() == 1);
		// The wait keeps the replies to those setup commands from being taken as the answer to a
		// later save.
		pass(3000); // the first link's own commands are answered
	}

	private AlarmClockActivity open() {
		main.findViewById(R.id.my_alarm_clock).performClick();
		// Ui.follow returns the activity that the click started.
		return Ui.follow(main, AlarmClockActivity.class);
	}

	private static void add(AlarmClockActivity clock, int hour, int minute) {
		Screens.tap(clock, R.id.add_lnly);
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// Idling the main looper after the positive button lets the picker's result reach the
		// screen before the next add.
		picker.updateTime(hour, minute);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Row i as the list draws it. */
	private static View row(AlarmClockActivity clock, int i) {
		ListView list = clock.findViewById(R.id.clock_listview);
		// Built fresh with no view to reuse, so the row reflects the adapter's current data;
		// reading after a tap needs a new call, not the tapped view.
		assertTrue(i < list.getAdapter().getCount());
		return list.getAdapter().getView(i, null, list);
	}

	private static void tap(View row, int... ids) {
		for (int id : ids) {
			row.findViewById(id).performClick();
		}
	}

	private static boolean checked(View row, int id) {
		return ((ToggleButton) row.findViewById(id)).isChecked();
	}

	private static void save(AlarmClockActivity clock) {
		clock.findViewById(R.id.alarm_save).performClick();
	}

	@Test
	public void alarmsAreSentAndStoredOnlyOnTheBandsAck() {
		AlarmClockActivity clock = open();
		// The picker always starts a new alarm on five days; the second 7:30 is refused as a
		// duplicate, and a fifth alarm is refused once four exist.
		add(clock, 7, 30);   // Sun, Sat, Fri, Thu, Wed (a new alarm's five days)
		add(clock, 9, 15);
		add(clock, 7, 30);
		assertEquals(clock.getString(R.string.alarm_is_same), ShadowToast.getTextOfLatestToast());
		add(clock, 12, 0);
		add(clock, 18, 45);
		clock.findViewById(R.id.add_lnly).performClick();
		assertEquals(clock.getString(R.string.alarm_count), ShadowToast.getTextOfLatestToast());
		tap(row(clock, 3), R.id.clock_del_lnly);                           // 18:45 deleted
		tap(row(clock, 2), R.id.clock_opne_lnly);                          // 12:00 switched off
		// Toggling all seven day buttons inverts the alarm's days: Sun to Wed go off, Tue and Mon
		// come on.
		tap(row(clock, 1), R.id.alarm1, R.id.alarm2, R.id.alarm3, R.id.alarm4, R.id.alarm5,
				R.id.alarm6, R.id.alarm7, R.id.clock_smart_switch);            // 9:15 Tue and Mon, smart
		assertEquals("Off", text(row(clock, 2), R.id.clock_opne_txt));

		save(clock);                                                        // 13: no band
		until("told", () -> clock.getString(R.string.device_notconn).equals(ShadowToast.getTextOfLatestToast()));
		reachable();
		// With unreachable set the band drops commands, so the save runs out its retries.
		band.unreachable = true;
		save(clock);                                                        // 9: no reply after five tries
		until("told", () -> clock.getString(R.string.modifyfail).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// A failed save stores nothing and leaves the screen open.
		assertTrue(MyApp.dayDataStore.getAlarms().isEmpty());
		assertFalse(clock.isFinishing());
		band.unreachable = false;
		save(clock);                                                        // 18: the band's ack
		until("closed", clock::isFinishing);

		// One command carries the two enabled alarms: 0x7C sets bits 6..2 (Sun to Wed), and 0x83
		// sets bit 7 (smart) with bits 1 and 0 (Tue, Mon). The switched-off 12:00 is not sent but
		// is still stored, third and disabled.
		assertEquals(1, band.alarms.size());
		assertArrayEquals(new int[]{7, 30, 0x7C, 9, 15, 0x83}, band.alarms.get(0));
		List<Alarm> stored = MyApp.dayDataStore.getAlarms();
		assertEquals(3, stored.size());
		assertFalse(stored.get(2).getEnable());

		// A reopened screen rebuilds its rows from the store, so these checks prove the days, the
		// smart flag and the on/off state were kept.
		AlarmClockActivity again = open();
		assertEquals("07:30", text(row(again, 0), R.id.clock_label));
		assertEquals("On", text(row(again, 0), R.id.clock_opne_txt));
		assertTrue(checked(row(again, 0), R.id.alarm5) && !checked(row(again, 0), R.id.alarm6));
		assertEquals("09:15", text(row(again, 1), R.id.clock_label));
		assertTrue(checked(row(again, 1), R.id.clock_smart_switch));
		assertTrue(checked(row(again, 1), R.id.alarm7) && !checked(row(again, 1), R.id.alarm1));
		assertEquals("12:00", text(row(again, 2), R.id.clock_label));
		assertEquals("Off", text(row(again, 2), R.id.clock_opne_txt));
	}

	/** Flag byte: bit 7 smart, bits 6..0 the days alarm1 (Sun) .. alarm7 (Mon); switched-off alarms are not sent. */
	@Test
	public void flagByteAndTheAlarmsLeftOnThePhone() {
		// Seeded straight into the store before the screen opens, so the screen lists them when it
		// opens.
		MyApp.dayDataStore.addAlarm(6, 0, 0, 0, 0, 0, 0, 0, 0, 2);      // smart, no day
		MyApp.dayDataStore.addAlarm(6, 10, 1, 0, 0, 0, 0, 0, 0, 0);     // Sun
		MyApp.dayDataStore.addAlarm(6, 20, 0, 0, 0, 1, 0, 0, 1, 0);     // Thu and Mon
		// Listed as off with smart on, and left out of what the band receives.
		MyApp.dayDataStore.addAlarm(6, 30, 1, 1, 1, 1, 1, 1, 1, 3);     // every day, smart, off
		reachable();
		AlarmClockActivity clock = open();
		assertEquals("Off", text(row(clock, 3), R.id.clock_opne_txt));
		assertTrue(checked(row(clock, 3), R.id.clock_smart_switch));
		// Turning smart on for the Sun alarm makes its flag 0xC0: bit 7 plus bit 6.
		tap(row(clock, 1), R.id.clock_smart_switch);
		save(clock);
		until("closed", clock::isFinishing);
		// Three triples for the three enabled alarms: 0x80 is smart with no day, then 0xC0, then
		// 0x09 from bits 3 (Thu) and 0 (Mon); all four alarms remain in the store.
		assertArrayEquals(new int[]{6, 0, 0x80, 6, 10, 0xC0, 6, 20, 0x09}, band.alarms.get(0));
		assertEquals(4, MyApp.dayDataStore.getAlarms().size());
	}
}
