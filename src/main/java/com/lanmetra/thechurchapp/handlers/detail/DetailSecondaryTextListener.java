/*
 * Stores an element's body as the parser's secondary text without any check, replacing a fallback
 * value already stored.
 */
package com.lanmetra.thechurchapp.handlers.detail;

import android.sax.EndTextElementListener;

class DetailSecondaryTextListener implements EndTextElementListener {
	
	final MediaDetailParser parent;
	
    DetailSecondaryTextListener(MediaDetailParser parent) {
    	this.parent = parent;
    }
    
	@Override
	public void end(String body) {
		parent.secondaryText = body;
	}
}
