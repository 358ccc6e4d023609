package com.lanmetra.thechurchapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper until a condition holds; the app's network work answers on background threads. */
public final class Waits {

	private Waits() {
	}

	public static void until(BooleanSupplier condition) {
		// Gives up after 15 seconds with an AssertionError, so a condition that never holds fails
		// the test instead of hanging it.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("condition not reached in time");
			shadowOf(Looper.getMainLooper()).idle();
			try {
				// The 20 ms pause lets background threads post their results before the next idle.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt fails the test rather than ending the wait early.
				throw new AssertionError(e);
			}
		}
	}
}
