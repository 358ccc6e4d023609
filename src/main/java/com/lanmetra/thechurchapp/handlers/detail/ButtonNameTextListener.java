/*
 * Copies an element's text, cleaned by StringUtils.cleanText under the parser's tag, into the
 * current button's name when that element ends.
 */
package com.lanmetra.thechurchapp.handlers.detail;

import android.sax.EndTextElementListener;

import com.lanmetra.thechurchapp.handlers.common.ButtonItem;
import com.lanmetra.util.StringUtils;

class ButtonNameTextListener implements EndTextElementListener {

	final MediaDetailParser parent;
	final ButtonItem button;
	
    ButtonNameTextListener(MediaDetailParser parent, ButtonItem button) {
    	this.parent = parent;
    	this.button = button;
    }

	@Override
	public void end(String body) {
		// Whichever name element ends last sets the name, since each call overwrites it.
		button.setName(StringUtils.cleanText("MediaDetailParser", body));
	}
}
