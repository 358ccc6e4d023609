/*
 * Base for Graph request listeners that implements the four failure callbacks by logging the
 * message under one tag and printing the stack trace, ignoring the state argument. onComplete is
 * left to subclasses, so only completed responses reach a ResponseCallback. A failed request is
 * logged and swallowed here, and no callback or UI code hears about it.
 */
package com.lanmetra.facebook;

import android.util.Log;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public abstract class FacebookBaseRequestListener implements AsyncFacebookRunner.RequestListener {
    @Override
    public void onFacebookError(FacebookError e, final Object state) {
        Log.e("FacebookBaseRequestListener", e.getMessage());
        e.printStackTrace();
    }
    
    @Override
    public void onFileNotFoundException(FileNotFoundException e, final Object state) {
        Log.e("FacebookBaseRequestListener", e.getMessage());
        e.printStackTrace();
    }

    @Override
    public void onIOException(IOException e, final Object state) {
        Log.e("FacebookBaseRequestListener", e.getMessage());
        e.printStackTrace();
    }

    @Override
    public void onMalformedURLException(MalformedURLException e, final Object state) {
        Log.e("FacebookBaseRequestListener", e.getMessage());
        e.printStackTrace();
    }
}
