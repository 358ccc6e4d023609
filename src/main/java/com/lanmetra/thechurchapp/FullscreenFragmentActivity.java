package com.lanmetra.thechurchapp;

import android.app.ActionBar;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * A fragment host whose content can take the whole screen: the action bar lies over the content,
 * the status bar can be hidden (setFullscreen), and a fullscreen video can hide the system bars
 * (setSystemUiVisible, immersive where supported).
 */
public class FullscreenFragmentActivity extends FragmentHostActivity
{
	/**
	 * Keeps the content laid out as if the bars were hidden, so showing or hiding them does not
	 * resize it.
	 */
	private static final int LAYOUT_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Window features must be requested before content is set, and super.onCreate adds the
		// fragment, so this call must come first.
		configureWindow();
		super.onCreate(savedInstanceState);
		setFullscreen(isFullscreenEnabled());
	}

	/**
	 * Subclasses return false to keep the status bar.
	 */
	protected boolean isFullscreenEnabled()
	{
		return true;
	}

	/**
	 * Runs before the content is set: the action bar is laid over the content.
	 */
	protected void configureWindow()
	{
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
	}

	/**
	 * Immersive mode came with KitKat.
	 */
	public boolean supportsImmersiveMode()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	/**
	 * Hides or shows the status bar.
	 */
	public void setFullscreen(boolean fullscreen)
	{
		if (fullscreen)
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		else
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * Shows or hides the status and navigation bars while the content stays laid out under them.
	 */
	public void setSystemUiVisible(boolean visible)
	{
		int flags = LAYOUT_FLAGS;
		if (!visible)
		{
			flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
			// Without IMMERSIVE, the first touch clears the hide flags and the bars come back.
			if (supportsImmersiveMode()) flags |= View.SYSTEM_UI_FLAG_IMMERSIVE;
		}
		getWindow().getDecorView().setSystemUiVisibility(flags);
	}

	public void setActionBarVisible(boolean visible)
	{
		ActionBar actionBar = getActionBar();
		// getActionBar is null when the window has no action bar.
		if (actionBar == null) return;

		if (visible)
			actionBar.show();
		else
			actionBar.hide();
	}

	/**
	 * Back to the normal layout with the system bars and the action bar shown.
	 */
	public void exitImmersive()
	{
		// SYSTEM_UI_FLAG_VISIBLE is 0, so this also drops the layout flags that setSystemUiVisible
		// sets.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		setActionBarVisible(true);
	}
}
