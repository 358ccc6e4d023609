package com.lanmetra.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Inflates layouts, fills texts and scales sizes for the screen.
 */
public class ViewInflater
{
	/**
	 * Inflates a layout and adds it to parent when one is given; returns the inflated view.
	 */
	public static View inflate(int layoutId, ViewGroup parent, Context context)
	{
		// attachToRoot false still lets the parent build layout params from the layout's
		// attributes. Adding the view by hand means the inflated view is returned rather than the
		// parent.
		View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
		if (parent != null) parent.addView(view);
		return view;
	}

	/**
	 * Sets the text of a TextView under root; with hideIfEmpty an empty text hides the view.
	 */
	public static void setText(View root, int id, String text, boolean hideIfEmpty)
	{
		TextView textView = (TextView) root.findViewById(id);
		// A missing id is ignored.
		if (textView == null) return;

		textView.setText(text);
		// hasText is used, so a text of only spaces also hides. Without hideIfEmpty the visibility
		// is left alone.
		if (hideIfEmpty) textView.setVisibility(StringUtils.hasText(text) ? View.VISIBLE : View.GONE);
	}

	/**
	 * Density-independent pixels to screen pixels.
	 */
	public static float scale(float dp)
	{
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, DeviceUtils.getDisplayMetrics());
	}

	/**
	 * A size with the aspect of params that fills the width of parent.
	 */
	public static ViewGroup.LayoutParams scaleToParent(ViewGroup parent, ViewGroup.LayoutParams params)
	{
		// Takes the parent's layout width as given. MATCH_PARENT and WRAP_CONTENT are negative
		// constants, not pixels, so parent needs an exact width.
		return scaleToWidth(parent.getLayoutParams().width, params);
	}

	/**
	 * A size with the aspect of params that fits the screen.
	 */
	public static ViewGroup.LayoutParams scaleToFullscreen(ViewGroup.LayoutParams params)
	{
		DisplayMetrics metrics = DeviceUtils.getDisplayMetrics();
		ViewGroup.LayoutParams scaled = scaleToWidth(metrics.widthPixels, params);
		if (scaled.height > metrics.heightPixels)
		{
			// Example: a 1080x1920 screen and params of 1000x2000 scale to 1080x2160. That is too
			// tall, so width becomes 1080*1920/2160 = 960 and height 1920.
			scaled.width = (int) ((long) scaled.width * metrics.heightPixels / scaled.height);
			scaled.height = metrics.heightPixels;
		}
		return scaled;
	}

	private static ViewGroup.LayoutParams scaleToWidth(int width, ViewGroup.LayoutParams params)
	{
		// Example: params of 400x300 at width 1200 give a height of 900. The long math keeps the
		// product from overflowing int. A width of 0 or less keeps the height unchanged.
		int height = (params.width > 0) ? (int) ((long) params.height * width / params.width) : params.height;
		return new ViewGroup.LayoutParams(width, height);
	}
}
