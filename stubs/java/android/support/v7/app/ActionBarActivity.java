/*
 * Stand-in for the support library's ActionBarActivity (android.support.v7.app): the base of the
 * app's activities, on the platform Activity, whose getSupportActionBar() gives the action bar.
 */
package android.support.v7.app;

import android.app.Activity;

public class ActionBarActivity extends Activity {

	/**
	 * The action bar of this activity; null when the window has none.
	 */
	public ActionBar getSupportActionBar() {
		android.app.ActionBar actionBar = getActionBar();
		return (actionBar != null) ? new ActionBar(actionBar) : null;
	}
}
