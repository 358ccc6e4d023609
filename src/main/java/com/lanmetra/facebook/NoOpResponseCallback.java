/*
 * Ignores every response; subclasses override onResponse to act on it.
 */
package com.lanmetra.facebook;

public class NoOpResponseCallback implements GraphRequestListener.ResponseCallback {
    @Override
    public void onResponse(String response, Object state) {
    }
}
