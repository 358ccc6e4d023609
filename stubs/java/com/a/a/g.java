// Stand-in for the Facebook SDK's error (obfuscated as com.a.a.g): an error the service answered.
package com.a.a;

public class g extends Exception {
	public g(String message) {
		super(message);
	}
}
