package com.lanmetra.thechurchapp.handlers.sharing;

import com.lanmetra.thechurchapp.FragmentHostActivity;

/**
 * Target of TwitterHandler.getIntent; all behaviour comes from FragmentHostActivity.
 */
public class TwitterActivity extends FragmentHostActivity {
}
