/*
 * Clips an ImageView's drawing to a rounded rectangle. setCornerRadius turns dp into pixels and
 * asks for a redraw, and each onDraw rebuilds the clip path from the view's current size before
 * ImageView draws inside it.
 */
package com.lanmetra.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that clips its content to rounded corners.
 */
public class BetterImageView extends ImageView
{
	private float cornerRadius = 0;
	private final Path clipPath = new Path();
	private final RectF bounds = new RectF();

	public BetterImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * The radius is in dp.
	 */
	public void setCornerRadius(double radius)
	{
		// Density scales dp to pixels: 8 dp at density 2.0 gives a 16 px radius.
		cornerRadius = (float)(radius * getResources().getDisplayMetrics().density);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if (cornerRadius > 0)
		{
			bounds.set(0, 0, getWidth(), getHeight());
			clipPath.reset();
			clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
			canvas.clipPath(clipPath);
		}

		super.onDraw(canvas);
	}
}
