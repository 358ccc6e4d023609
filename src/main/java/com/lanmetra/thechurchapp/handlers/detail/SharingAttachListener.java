/*
 * Attaches its SharingContent to the handler when its element ends, replacing any earlier value.
 * Until then, handler.sharing keeps that earlier value, and the detail screen's divider and
 * sharing view both check whether it is null.
 */
package com.lanmetra.thechurchapp.handlers.detail;

import android.sax.EndElementListener;

import com.lanmetra.thechurchapp.handlers.sharing.SharingContent;

class SharingAttachListener implements EndElementListener {
	
	final MediaDetailParser parent;
	final MediaDetailHandler handler;
	final SharingContent sharing;
	
    SharingAttachListener(MediaDetailParser parent, MediaDetailHandler handler, SharingContent sharing) {
    	this.parent = parent;
    	this.handler = handler;
    	this.sharing = sharing;
    }
    
	@Override
	public void end() {
		 this.handler.sharing = this.sharing;
	}
}
