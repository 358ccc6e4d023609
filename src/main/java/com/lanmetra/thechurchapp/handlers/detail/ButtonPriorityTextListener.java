/*
 * Copies an element's cleaned text into the priority name of the button being built, using
 * StringUtils.cleanText tagged with the parser name.
 */
package com.lanmetra.thechurchapp.handlers.detail;

import android.sax.EndTextElementListener;

import com.lanmetra.thechurchapp.handlers.common.ButtonItem;
import com.lanmetra.util.StringUtils;

class ButtonPriorityTextListener implements EndTextElementListener {

	final MediaDetailParser parent;
	final ButtonItem button;
	
    ButtonPriorityTextListener(MediaDetailParser parent, ButtonItem button) {
    	this.parent = parent;
    	this.button = button;
    }

	@Override
	public void end(String body) {
		// Called once per element end, and each call replaces the earlier value.
		button.setPriorityName(StringUtils.cleanText("MediaDetailParser", body));
	}
}
