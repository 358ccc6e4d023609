/*
 * Fills the parser's secondary text from an element only while it is still null. As a result,
 * DetailSecondaryTextListener's value wins whichever element ends first.
 */
package com.lanmetra.thechurchapp.handlers.detail;

import android.sax.EndTextElementListener;

class DetailSecondaryFallbackListener implements EndTextElementListener {
	
	final MediaDetailParser parent;
	
    DetailSecondaryFallbackListener(MediaDetailParser parent) {
    	this.parent = parent;
    }
    
	@Override
	public void end(String body) {
		if (parent.secondaryText == null) parent.secondaryText = body;
	}
}
