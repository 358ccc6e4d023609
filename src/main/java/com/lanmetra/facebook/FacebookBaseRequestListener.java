package com.lanmetra.facebook;

import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Every failure overload logs the message and prints the stack trace, ignoring state; subclasses
 * only supply the success overload.
 */
public abstract class FacebookBaseRequestListener implements com.a.a.a.a_2 {
    @Override
    public void a(com.a.a.g e, final Object state) {
        Log.e("FacebookBaseRequestListener", e.getMessage());
        e.printStackTrace();
    }
    
    @Override
    public void a(FileNotFoundException e, final Object state) {
        Log.e("FacebookBaseRequestListener", e.getMessage());
        e.printStackTrace();
    }

    @Override
    public void a(IOException e, final Object state) {
        Log.e("FacebookBaseRequestListener", e.getMessage());
        e.printStackTrace();
    }

    @Override
    public void a(MalformedURLException e, final Object state) {
        Log.e("FacebookBaseRequestListener", e.getMessage());
        e.printStackTrace();
    }
}
