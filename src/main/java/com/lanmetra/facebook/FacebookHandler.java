/*
 * Navigation handler for the sharing screen. It carries the prefill text in post through an intent
 * as a Parcelable and lazily builds one FacebookPostFragment, which reads post back from it.
 * loadData has nothing to fetch and reports success.
 */
package com.lanmetra.facebook;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;

import com.lanmetra.thechurchapp.handlers.common.BaseFragment;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;

/**
 * NavigationHandler used to load the Facebook Sharing view.
 *
 */
public class FacebookHandler extends NavigationHandler {

	public String post = null;
	protected BaseFragment fragment = null;

	@Override
	public boolean loadData() {
		return true;
	}

	@Override
	public Intent getIntent(Context context) {
		Intent intent = new Intent(context, FacebookActivity.class);
		// The handler itself is the extra, so post travels with it through writeToParcel.
		intent.putExtra(KEY_HANDLER_PARCEL, this);
		return intent;
	}
	
	@Override
	public BaseFragment getFragment() {
		// Built once and cached, so repeated calls return the same fragment instance.
		if(fragment == null){
            fragment = new FacebookPostFragment(this);
        }
        return fragment;
	}
	
	@Override
	public void readFromParcel(Parcel in) {
		super.readFromParcel(in);
		// Must read in the order writeToParcel writes: superclass fields first, then post.
		post = in.readString();
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
        dest.writeString(post);
	}
}
