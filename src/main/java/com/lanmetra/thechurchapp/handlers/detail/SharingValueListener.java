package com.lanmetra.thechurchapp.handlers.detail;

import android.sax.EndTextElementListener;

import com.lanmetra.thechurchapp.handlers.sharing.SharingContent;
import com.lanmetra.util.StringUtils;

/**
 * Stores the sharing value as the Facebook URL after stripping it.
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
		this.sharing.facebookUrl = StringUtils.stripText("MediaDetailParser", body);
	}
}
