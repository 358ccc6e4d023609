package com.lanmetra.thechurchapp.handlers.detail;

import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;

import com.lanmetra.thechurchapp.api.ContentParser;
import com.lanmetra.thechurchapp.handlers.common.ButtonItem;
import com.lanmetra.thechurchapp.handlers.common.Handler;
import com.lanmetra.thechurchapp.handlers.sharing.SharingContent;
import com.lanmetra.util.StringUtils;

import org.xml.sax.SAXException;

/**
 * Parses a media detail feed:
 * <pre>
 * &lt;detail&gt;
 *   &lt;video&gt;url to resolve&lt;/video&gt;
 *   &lt;buttons&gt;
 *     &lt;button&gt;
 *       &lt;name/&gt; &lt;priority/&gt; &lt;text&gt;handler type&lt;/text&gt; &lt;secondaryText&gt;its url&lt;/secondaryText&gt;
 *       &lt;fallback&gt; the same four, used where the button lacks them &lt;/fallback&gt;
 *     &lt;/button&gt;
 *   &lt;/buttons&gt;
 *   &lt;sharing&gt; &lt;text&gt;email subject&lt;/text&gt; &lt;value&gt;buy link&lt;/value&gt; &lt;/sharing&gt;
 * &lt;/detail&gt;
 * </pre>
 * A fallback name or priority is replaced by the button's own when that comes after it.
 */
public class MediaDetailParser implements ContentParser {

	/**
	 * The current button's handler type and url.
	 */
	String text = null;
	String secondaryText = null;

	@Override
	public void parse(String content, Handler handler) throws SAXException {
		// The cast throws ClassCastException for any handler other than a MediaDetailHandler.
		final MediaDetailHandler detailHandler = (MediaDetailHandler)handler;
		// Created once per parse and passed to every button listener, so all button elements of
		// the feed go through this one object.
		ButtonItem button = new ButtonItem();
		SharingContent sharing = new SharingContent();

		RootElement root = new RootElement("detail");

		root.getChild("video").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				// The url is only stored here; resolving it is left to the handler.
				detailHandler.unresolvedVideoUrl = StringUtils.stripText("MediaDetailParser", body);
			}
		});

		Element buttonElement = root.getChild("buttons").getChild("button");
		buttonElement.getChild("name").setEndTextElementListener(new ButtonNameListener(this, button));
		buttonElement.getChild("priority").setEndTextElementListener(new ButtonPriorityListener(this, button));
		buttonElement.getChild("text").setEndTextElementListener(new DetailTextListener(this));
		buttonElement.getChild("secondaryText").setEndTextElementListener(new DetailSecondaryTextListener(this));

		// Fallback listeners write to the same button and parser fields, so document order decides
		// which value is kept.
		Element fallback = buttonElement.getChild("fallback");
		fallback.getChild("name").setEndTextElementListener(new ButtonNameTextListener(this, button));
		fallback.getChild("priority").setEndTextElementListener(new ButtonPriorityTextListener(this, button));
		fallback.getChild("text").setEndTextElementListener(new DetailTextFallbackListener(this));
		fallback.getChild("secondaryText").setEndTextElementListener(new DetailSecondaryFallbackListener(this));

		// Fires at each closing button tag, after the text listeners of its children.
		buttonElement.setEndElementListener(new ButtonEndListener(this, button, detailHandler));

		Element sharingElement = root.getChild("sharing");
		sharingElement.getChild("text").setEndTextElementListener(new SharingTextListener(this, sharing));
		sharingElement.getChild("value").setEndTextElementListener(new SharingValueListener(this, sharing));
		// The sharing object reaches the handler only when the sharing element closes.
		sharingElement.setEndElementListener(new SharingAttachListener(this, detailHandler, sharing));

		// A malformed feed reaches the caller as SAXException.
		Xml.parse(content, root.getContentHandler());
	}
}
