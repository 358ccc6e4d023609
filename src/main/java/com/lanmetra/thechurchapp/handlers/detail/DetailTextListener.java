/*
 * Stores an element's body as the parser's text without any check, overwriting any fallback value
 * set earlier.
 */
package com.lanmetra.thechurchapp.handlers.detail;

import android.sax.EndTextElementListener;

class DetailTextListener implements EndTextElementListener {
	
	final MediaDetailParser parent;
	
    DetailTextListener(MediaDetailParser parent) {
    	this.parent = parent;
    }
    
	@Override
	public void end(String body) {
		parent.text = body;
	}
}
