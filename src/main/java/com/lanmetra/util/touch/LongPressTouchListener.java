/*
 * Turns raw touch events into press, release, click, long-press and repeating long-press
 * callbacks. ACTION_DOWN records the position and time and queues message 1 after
 * longPressTimeout. That message marks a long press, fires onLongPress, and keeps sending message
 * 2 every repeatInterval. UP or CANCEL clears the queued messages, and moving beyond the slop
 * radius cancels both the press and the long press.
 */
package com.lanmetra.util.touch;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

public abstract class LongPressTouchListener implements View.OnTouchListener
{
	private boolean pressed, longPressed;
	private float downX, downY, touchSlopSquared;
	private long downTime;
	
	/**
	 * Both values are in milliseconds and are read each time a message is scheduled.
	 */
	public long longPressTimeout = 500;
	public long repeatInterval = 100;

	private PressHandler handler;
	private View pressedView;

	public LongPressTouchListener(Context context)
	{
		final float density = context.getResources().getDisplayMetrics().density;
		// The slop radius is 50 dp in pixels, stored squared so no square root is needed: at
		// density 2, 100 px gives 10000.
		final float touchSlop = 50 * density;
		touchSlopSquared = touchSlop * touchSlop;

		// The handler is tied to the Looper of the thread that builds this listener, so build it
		// on a thread with a Looper, such as the UI thread.
		handler = new PressHandler();
	}

	private class PressHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				// There is no break here: the first message falls into case 2, so onLongPress
				// fires right away and repeats begin.
				case 1:
					longPressed = true;
					pressed = false;
				case 2:
					if (longPressed)
					{
						onLongPress(pressedView);
						// A repeatInterval of zero or less gives one long-press callback with no
						// repeats.
						scheduleRepeat();
					}
					break;
			}
		}

		private void scheduleRepeat()
		{
			if (repeatInterval > 0)
			{
				sendEmptyMessageDelayed(2, repeatInterval);
			}
		}
	}

	public abstract void onPress(View view);

	public abstract void onRelease(View view);

	public abstract void onLongPress(View view);

	public abstract void onClick(View view);

	@Override
	public boolean onTouch(View view, MotionEvent event)
	{
		boolean handled = false;

		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				longPressed = false;
				pressed = true;
				downX = event.getX();
				downY = event.getY();
				downTime = event.getEventTime();

				pressedView = view;
				onPress(view);
				handler.sendEmptyMessageDelayed(1, longPressTimeout);

				view.setPressed(true);
				handled = true;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (event.getAction() == MotionEvent.ACTION_CANCEL)
				{
					pressed = false;
				}
				handler.removeMessages(1);
				handler.removeMessages(2);
				long pressDuration = event.getEventTime() - downTime;
				view.setPressed(false);
				onRelease(view);
				// A long press or a cancel clears pressed, so no click follows. With the default
				// timeout, a plain 300 ms tap calls onClick.
				if (pressed && pressDuration < longPressTimeout)
				{
					onClick(view);
				}
				handled = true;
				break;
			case MotionEvent.ACTION_MOVE:
				if (pressed || longPressed)
				{
					float dX = event.getX() - downX;
					float dY = event.getY() - downY;
					// For example, with density 1 the limit is 2500; a move of dX 30 and dY 40
					// gives exactly 2500, which is still inside the radius.
					if ((dX * dX) + (dY * dY) > touchSlopSquared)
					{
						handler.removeMessages(1);
						handler.removeMessages(2);
						pressed = false;
						longPressed = false;
					}
				}
				handled = true;
				break;
		}

		return handled;
	}
}
