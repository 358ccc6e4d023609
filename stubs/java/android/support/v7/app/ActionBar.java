/*
 * Stand-in for the support library's action bar (android.support.v7.app.ActionBar) that
 * ActionBarActivity.getSupportActionBar() returns. Its display options hand on to the platform
 * action bar.
 */
package android.support.v7.app;

public class ActionBar {

	private final android.app.ActionBar actionBar;

	ActionBar(android.app.ActionBar actionBar) {
		this.actionBar = actionBar;
	}

	public void setDisplayShowHomeEnabled(boolean show) {
		actionBar.setDisplayShowHomeEnabled(show);
	}

	public void setDisplayHomeAsUpEnabled(boolean show) {
		actionBar.setDisplayHomeAsUpEnabled(show);
	}

	public void setDisplayShowTitleEnabled(boolean show) {
		actionBar.setDisplayShowTitleEnabled(show);
	}
}
