// Stand-in for the Facebook SDK's dialog error (obfuscated as com.a.a.d): a failure of the sign-in
// dialog.
package com.a.a;

public class d extends Exception {
	public d(String message) {
		super(message);
	}
}
