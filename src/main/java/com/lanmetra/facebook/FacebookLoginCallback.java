package com.lanmetra.facebook;

import android.os.Bundle;

/**
 * On success, notifies that the session opened. Every failure path, including cancel, reports its
 * text through notifyUserNameReceived.
 */
public class FacebookLoginCallback implements com.a.a.e.a {
	@Override
	public void a(Bundle values) {
		FacebookCallbackRegistry.notifySessionOpened();
	}
	@Override public void a(com.a.a.g e) { FacebookCallbackRegistry.notifyUserNameReceived(e.getMessage()); }
	@Override public void a(com.a.a.d e) { FacebookCallbackRegistry.notifyUserNameReceived(e.getMessage()); }
	@Override public void a() { FacebookCallbackRegistry.notifyUserNameReceived("Action Canceled"); }
}
