package com.lanmetra.thechurchapp.api;

import com.lanmetra.thechurchapp.handlers.common.Handler;

import org.xml.sax.SAXException;

/**
 * Turns the text of a handler's feed into the handler's content.
 */
public interface ContentParser {

	/**
	 * Fills handler from content. Any failure, a JSON one too, is thrown as SAXException.
	 */
	void parse(String content, Handler handler) throws SAXException;
}
