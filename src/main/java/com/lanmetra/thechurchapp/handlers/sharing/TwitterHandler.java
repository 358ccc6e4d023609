/*
 * Navigation handler for Twitter sharing that carries the tweet text and link into TwitterActivity
 * as a parcel. It picks the screen to show from its authenticated flag: the login fragment until
 * the flag is set, the tweet fragment after.
 */
package com.lanmetra.thechurchapp.handlers.sharing;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;

import com.lanmetra.thechurchapp.handlers.common.BaseFragment;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;

public class TwitterHandler extends NavigationHandler {
	
	protected BaseFragment fragment = null;
	
	public String url = null;
	public String status = null;
	
	private boolean authenticated = false;

	@Override
	public BaseFragment getFragment() {
		// Built once and cached, so a later setAuthenticated call doesn't swap it; fragment isn't
		// parcelled, so an instance filled from a parcel chooses afresh.
		if (fragment == null) {
			if (authenticated) {
				fragment = new TwitterTweetFragment(this);
			} else {
				fragment = new TwitterLoginFragment(this);
			}
		}
		
		return fragment;
	}
	
	@Override
	public Intent getIntent(Context context) {
		Intent intent = new Intent(context, TwitterActivity.class);
        intent.putExtra(KEY_HANDLER_PARCEL, this);
        return intent;
	}
	
	@Override
	public boolean loadData() {
		return true;
	}
	
	@Override
	public void readFromParcel(Parcel source) {
		super.readFromParcel(source);
		
		// Must read in the same order writeToParcel writes: url, status, then authenticated as one
		// byte, with 1 meaning true.
		url = source.readString();
		status = source.readString();
		authenticated = source.readByte() == 1;
	}
	
	public void setAuthenticated(boolean authenticated) {
		this.authenticated = authenticated;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);

		dest.writeString(url);
		dest.writeString(status);
		dest.writeByte((byte) (authenticated ? 1 : 0));
	}
}
