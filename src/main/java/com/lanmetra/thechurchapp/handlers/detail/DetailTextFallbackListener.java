/*
 * Sets the parser's text from an element's body only while it is null, so DetailTextListener's
 * value wins in either order.
 */
package com.lanmetra.thechurchapp.handlers.detail;

import android.sax.EndTextElementListener;

class DetailTextFallbackListener implements EndTextElementListener {
	
	final MediaDetailParser parent;
	
    DetailTextFallbackListener(MediaDetailParser parent) {
    	this.parent = parent;
    }
    
	@Override
	public void end(String body) {
		if (parent.text == null) parent.text = body;
	}
}
