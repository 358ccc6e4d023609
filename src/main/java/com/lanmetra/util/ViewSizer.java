package com.lanmetra.util;

import android.view.View;
import android.view.ViewGroup;

/**
 * Sets the size of a view through its layout parameters.
 */
public class ViewSizer
{
	public static void setSize(View view, int width, int height)
	{
		if (view == null) return;

		ViewGroup.LayoutParams params = view.getLayoutParams();
		// A view not yet in a layout has no params, so new ones are made.
		if (params == null)
		{
			params = new ViewGroup.LayoutParams(width, height);
		}
		else
		{
			params.width = width;
			params.height = height;
		}
		// Setting the params, even the same object, makes the view request a new layout.
		view.setLayoutParams(params);
	}
}
