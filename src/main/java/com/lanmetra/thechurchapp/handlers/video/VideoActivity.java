package com.lanmetra.thechurchapp.handlers.video;

import com.lanmetra.thechurchapp.FullscreenFragmentActivity;

/**
 * Fullscreen screen showing the VideoFragment of the handler in its intent.
 */
public class VideoActivity extends FullscreenFragmentActivity {
}
