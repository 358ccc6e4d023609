/*
 * Empty FragmentHostActivity subclass, named as the target of FacebookHandler's intent.
 */
package com.lanmetra.facebook;

import com.lanmetra.thechurchapp.FragmentHostActivity;

public class FacebookActivity extends FragmentHostActivity {
}
