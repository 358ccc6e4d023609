/*
 * Fills the buyUrl of its SharingContent when the element ends. The body is passed through
 * StringUtils.stripText under the parser's tag, and a later matching element replaces the earlier
 * URL.
 */
package com.lanmetra.thechurchapp.handlers.detail;

import android.sax.EndTextElementListener;

import com.lanmetra.thechurchapp.handlers.sharing.SharingContent;
import com.lanmetra.util.StringUtils;

/**
 * Stores the sharing value as the buy URL after stripping it.
 */
class SharingValueListener implements EndTextElementListener {
	
	final MediaDetailParser parent;
	final SharingContent sharing;
	
    SharingValueListener(MediaDetailParser parent, SharingContent sharing) {
    	this.parent = parent;
    	this.sharing = sharing;
    }
    
	@Override
	public void end(String body) {
		this.sharing.buyUrl = StringUtils.stripText("MediaDetailParser", body);
	}
}
