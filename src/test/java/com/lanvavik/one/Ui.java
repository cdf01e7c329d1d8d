/*
 * Test helpers that step the paused main looper in 50 ms slices while real time passes for worker
 * threads. next and follow build on until to wait for, check and open the activity a screen
 * starts.
 */
package com.lanvavik.one;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Drives the app's screens in tests: waits for worker threads' replies and follows started activities. */
public final class Ui {

	/** Runs the main looper until the condition holds (a worker's reply has been handled), at most 10 s. */
	public static void until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idles before the first check, so queued messages run even when the condition is
			// already true.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean()) {
				return;
			}
			// The limit is real time, so a test fails after about 10 s even though each pass moves
			// the looper only 50 ms.
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				// Gives worker threads real time to post their replies.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits for the activity to start another one, and checks which; returns its intent. */
	public static Intent next(Activity from, Class<? extends Activity> expected) {
		// A one-element array, because the lambda can only assign into an effectively final
		// holder.
		Intent[] next = new Intent[1];
		// The intent is consumed here, so a later call waits for a newer one.
		until(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertNotNull(next[0].getComponent());
		assertEquals(expected.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	/** As next, then starts that activity as the system would, to go on with it. */
	public static <T extends Activity> T follow(Activity from, Class<T> expected) {
		return Robolectric.buildActivity(expected, next(from, expected)).setup().get();
	}
}
