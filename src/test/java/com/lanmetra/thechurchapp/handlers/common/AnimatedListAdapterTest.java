package com.lanmetra.thechurchapp.handlers.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.Arrays;

/** Rows of an animating list are hidden when bound, then come in one after another with anim/list_item_enter. */
@RunWith(RobolectricTestRunner.class)
public class AnimatedListAdapterTest {

	/**
	 * All three rows must fit the 400 by 800 list, which show() asserts, so every row is bound and
	 * can be checked.
	 */
	private static final int ROWS = 3;

	/** The subclass a list uses to turn the animation on. */
	static class EnteringAdapter extends AnimatedListAdapter<String> {
		EnteringAdapter(Context context, AbsListView list) {
			super(context, list, null, android.R.layout.simple_list_item_1, Arrays.asList("one", "two", "three"));
		}

		@Override
		protected boolean isAnimationEnabled() {
			return true;
		}
	}

	private static ListView list(Activity activity) {
		ListView list = new ListView(activity);
		FrameLayout content = new FrameLayout(activity);
		// A fixed size so the list lays out every row in one pass.
		content.addView(list, new FrameLayout.LayoutParams(400, 800));
		activity.setContentView(content);
		return list;
	}

	private static void show(ListView list, ArrayAdapter<String> adapter) {
		list.setAdapter(adapter);
		View content = (View) list.getParent();
		// Measures and lays out by hand at that same size, so rows are bound now, while the
		// adapter is still hiding them.
		content.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		content.layout(0, 0, 400, 800);
		assertEquals(ROWS, list.getChildCount());
	}

	private static int visibleRows(ListView list) {
		int visible = 0;
		for (int i = 0; i < list.getChildCount(); i++) if (list.getChildAt(i).getVisibility() == View.VISIBLE) visible++;
		return visible;
	}

	/** Runs the main looper and its clock, and lets LoadItemsTask's thread start the chain. */
	private static void advance() throws InterruptedException {
		// The sleep is wall-clock time for the background thread; idleFor then runs what it posted
		// and moves the animation clock by 20 ms.
		Thread.sleep(20);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	@Test
	public void rowsAreHiddenThenEnterOneAfterAnother() throws Exception {
		// animation frames come only as the clock moves on
		ShadowChoreographer.setPaused(true);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ListView list = list(activity);
		show(list, new EnteringAdapter(activity, list));
		assertEquals(0, visibleRows(list));

		boolean sawPartial = false;
		// A ten-second wall-clock cap, so an animation that stalls fails the assertion below
		// instead of hanging the run.
		long end = System.currentTimeMillis() + 10000;
		while (visibleRows(list) < ROWS && System.currentTimeMillis() < end) {
			advance();
			int visible = visibleRows(list);
			if (visible > 0 && visible < ROWS) {
				sawPartial = true;
				// rows come in from the top
				assertEquals(View.VISIBLE, list.getChildAt(visible - 1).getVisibility());
				// While only some rows are shown, the last of the three must still be hidden.
				assertEquals(View.INVISIBLE, list.getChildAt(ROWS - 1).getVisibility());
			}
		}
		assertEquals(ROWS, visibleRows(list));
		// Proves there was at least one step where only some rows were shown, so rows did not all
		// appear at once.
		assertTrue(sawPartial);
	}

	@Test
	public void rowsShowAtOnceWithoutTheAnimation() throws Exception {
		// the plain adapter does not animate
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ListView list = list(activity);
		show(list, new AnimatedListAdapter<String>(activity, list, null, android.R.layout.simple_list_item_1, Arrays.asList("one", "two", "three")));
		assertEquals(ROWS, visibleRows(list));

		// a list that already had an adapter is not animated again
		list = list(activity);
		// Gives the list an adapter first, so the animating adapter set after it is not the list's
		// first.
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, Arrays.asList("a")));
		show(list, new EnteringAdapter(activity, list));
		assertEquals(ROWS, visibleRows(list));

		// scrolling stops the animation for rows bound afterwards
		list = list(activity);
		EnteringAdapter scrolled = new EnteringAdapter(activity, list);
		// The scroll happens before the rows are bound, so every row is bound after scrolling and
		// shows at once.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		show(list, scrolled);
		assertEquals(ROWS, visibleRows(list));

		// a low-end device does not animate
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setIsLowRamDevice(true);
		list = list(activity);
		show(list, new EnteringAdapter(activity, list));
		assertEquals(ROWS, visibleRows(list));
	}
}
