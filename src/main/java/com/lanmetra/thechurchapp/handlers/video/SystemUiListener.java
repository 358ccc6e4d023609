/*
 * Redisplays the controls and restarts their hide timer when the navigation bar comes back.
 */
package com.lanmetra.thechurchapp.handlers.video;

import android.view.View;

class SystemUiListener implements View.OnSystemUiVisibilityChangeListener {

    final VideoController controller;

    SystemUiListener ( VideoController controller) {
        this.controller = controller;
    }

    @Override
    public void onSystemUiVisibilityChange ( int visibility ) {
        // XOR against the previously stored flags leaves only the bits that changed.
        int diff = controller.systemUiFlags ^ visibility;
        controller.systemUiFlags = visibility;
        if ( (diff & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0 && ( visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
            controller.showControls();
            controller.scheduleHide();
        }
    }

}
