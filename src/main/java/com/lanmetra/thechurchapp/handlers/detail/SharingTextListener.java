/*
 * Stores an element's raw, uncleaned body as the email subject of its SharingContent, replacing
 * any earlier subject when the element ends.
 */
package com.lanmetra.thechurchapp.handlers.detail;

import android.sax.EndTextElementListener;

import com.lanmetra.thechurchapp.handlers.sharing.SharingContent;

class SharingTextListener implements EndTextElementListener {
	
	final MediaDetailParser parent;
	final SharingContent sharing;
	
    SharingTextListener(MediaDetailParser parent, SharingContent sharing) {
    	this.parent = parent;
    	this.sharing = sharing;
    }
    
	@Override
	public void end(String body) {
		this.sharing.emailSubject = body;
	}
}
