package com.lanmetra.thechurchapp.handlers.detail;

import android.sax.EndElementListener;

import com.lanmetra.thechurchapp.handlers.common.ButtonItem;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;

/**
 * One shared ButtonItem is filled per element; a copy goes into the list before it is reset.
 */
class ButtonEndListener implements EndElementListener {

	final MediaDetailParser parent;
	final ButtonItem button;
	final MediaDetailHandler handler;
	
    ButtonEndListener(MediaDetailParser parent, ButtonItem button, MediaDetailHandler handler) {
    	this.parent = parent;
    	this.button = button;
    	this.handler = handler;
    }

	@Override
	public void end() {
		// Make the handler for this button
		button.setNavigationHandler(NavigationHandler.CreateHandler(parent.text, parent.secondaryText));
		
		// Add it to the list
		handler.addButtonItem(0, button.copy());
		
		// Reuse the object for the next item
		button.reuse();
		
		// Clear the collected text
		parent.text = null;
		// Clearing both texts lets the fallback listeners fill them again for the next button.
		parent.secondaryText = null;
	}
}
