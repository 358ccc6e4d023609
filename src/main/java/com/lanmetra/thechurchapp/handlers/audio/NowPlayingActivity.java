/*
 * Full-screen now-playing screen that hides the action bar's home and title, disables the options
 * menu and, on JELLY_BEAN and later, lays content out behind the system bars. It tracks whether it
 * has been stopped: a new intent that arrives after onStop finishes this instance and asks the
 * player to reconnect its context. When the activity is destroyed, it clears the player's context.
 */
package com.lanmetra.thechurchapp.handlers.audio;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.View;

import com.lanmetra.thechurchapp.FullscreenFragmentActivity;

public class NowPlayingActivity extends FullscreenFragmentActivity
{
    private boolean wasStopped = false;

    @Override
    protected void configureWindow()
    {
        super.configureWindow();
        // Removes the window background so only the content is drawn.
        getWindow().setBackgroundDrawable(null);
    }

    /**
     * True when running on JELLY_BEAN or higher
     */
    @Override
    public boolean supportsImmersiveMode()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(false);
            ab.setDisplayShowHomeEnabled(false);
            ab.setDisplayShowTitleEnabled(false);
        }

        setFullscreen(false);

        if (supportsImmersiveMode())
        {
            View decor = getWindow().getDecorView();
            // These flags only let content extend under the status and navigation bars; they do
            // not hide the bars.
            decor.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    @Override
    public void onDestroy()
    {
        AudioPlayer.getInstance().clearContext();
        wasStopped = false;
        super.onDestroy();
    }

    @Override
    protected void onNewIntent( Intent intent )
    {
        // wasStopped is set in onStop and cleared in onStart and onDestroy.
        if ( wasStopped ) {
            finish();
            AudioPlayer.getInstance().reconnectContext();
        } else
        	super.onNewIntent( intent );
    }

    @Override
    public boolean onPrepareOptionsMenu( Menu menu )
    {
        // Returning false keeps the options menu from being shown.
        return false;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        wasStopped = false;
    }

    @Override
    public void onStop()
    {
        wasStopped = true;
        super.onStop();
    }
}
