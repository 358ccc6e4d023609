/*
 * Stand-in for the support library's obfuscated action bar class (android.support.v7.app.a, the
 * compat ActionBar) that ActionBarActivity.a() returns. Its three switches hand on to the platform
 * action bar as the compat ActionBar's display options do:
 *   a(boolean) = setDisplayShowHomeEnabled, b(boolean) = setDisplayHomeAsUpEnabled,
 *   c(boolean) = setDisplayShowTitleEnabled.
 */
package android.support.v7.app;

import android.app.ActionBar;

public class a {

	private final ActionBar actionBar;

	a(ActionBar actionBar) {
		this.actionBar = actionBar;
	}

	public void a(boolean show) {
		actionBar.setDisplayShowHomeEnabled(show);
	}

	public void b(boolean show) {
		actionBar.setDisplayHomeAsUpEnabled(show);
	}

	public void c(boolean show) {
		actionBar.setDisplayShowTitleEnabled(show);
	}
}
