/*
 * Drives LongPressTouchListener with built MotionEvents and advances the paused main looper,
 * recording each callback in order. A tap gives press, release, click; a held press gives repeated
 * long presses and no click; moving too far or a cancel gives neither.
 */
package com.lanmetra.util.touch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The now-playing previous/next buttons use this listener: a tap skips, a held press scans. */
@RunWith(RobolectricTestRunner.class)
public class LongPressTouchListenerTest {

	/**
	 * The order of the callbacks is what each test asserts.
	 */
	private final List<String> calls = new ArrayList<>();
	private View view;
	private LongPressTouchListener listener;
	private long downTime;

	@Before
	public void setUp() {
		view = new View(RuntimeEnvironment.getApplication());
		listener = new LongPressTouchListener(RuntimeEnvironment.getApplication()) {
			@Override public void onPress(View v) { calls.add("press"); }
			@Override public void onRelease(View v) { calls.add("release"); }
			@Override public void onLongPress(View v) { calls.add("long"); }
			@Override public void onClick(View v) { calls.add("click"); }
		};
	}

	private void touch(int action, float x, long atMs) {
		// The event time is only a timestamp, downTime plus atMs. The listener's timers follow
		// looper time, which waitMs advances on its own.
		if (action == MotionEvent.ACTION_DOWN) downTime = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(downTime, downTime + atMs, action, x, 10, 0);
		listener.onTouch(view, event);
		// Each event is recycled once the listener has handled it, so it is not reused.
		event.recycle();
	}

	private void waitMs(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void quickTapWithinSlopClicks() {
		touch(MotionEvent.ACTION_DOWN, 10, 0);
		touch(MotionEvent.ACTION_MOVE, 20, 100);
		waitMs(100);
		touch(MotionEvent.ACTION_UP, 20, 200);
		waitMs(1000);
		assertEquals(List.of("press", "release", "click"), calls);
	}

	@Test
	public void heldPressRepeatsLongPressUntilReleasedWithoutClick() {
		touch(MotionEvent.ACTION_DOWN, 10, 0);
		waitMs(500);   // long press timeout
		waitMs(250);   // two repeats at repeatInterval 100
		touch(MotionEvent.ACTION_UP, 10, 750);
		waitMs(1000);
		// Long presses fire at 500, 600 and 700 ms, three in all, before the release at 750 ms.
		assertEquals(List.of("press", "long", "long", "long", "release"), calls);
	}

	@Test
	public void movingPastSlopOrCancelSuppressesClickAndLongPress() {
		touch(MotionEvent.ACTION_DOWN, 10, 0);
		// The move is 51 dp scaled by display density, which the test expects to exceed the slop.
		// The 10 px move in the tap test stays within it.
		touch(MotionEvent.ACTION_MOVE, 10 + 51 * view.getResources().getDisplayMetrics().density, 50);
		waitMs(1000);
		touch(MotionEvent.ACTION_UP, 10, 1000);

		touch(MotionEvent.ACTION_DOWN, 10, 0);
		touch(MotionEvent.ACTION_CANCEL, 10, 100);
		waitMs(1000);
		// A release is still reported after both the large move and the cancel.
		assertEquals(List.of("press", "release", "press", "release"), calls);
	}
}
