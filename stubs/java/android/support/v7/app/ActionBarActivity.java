/*
 * Stand-in for the support library's ActionBarActivity (android.support.v7.app) as the app's
 * obfuscated build ships it: the base of the app's activities, on the platform Activity, whose a()
 * gives the action bar as the obfuscated class a.
 */
package android.support.v7.app;

import android.app.ActionBar;
import android.app.Activity;

public class ActionBarActivity extends Activity {

	/**
	 * The action bar of this activity; null when the window has none.
	 */
	public a a() {
		ActionBar actionBar = getActionBar();
		return (actionBar != null) ? new a(actionBar) : null;
	}
}
