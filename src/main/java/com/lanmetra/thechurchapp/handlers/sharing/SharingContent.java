package com.lanmetra.thechurchapp.handlers.sharing;

import java.net.URL;

/**
 * Content for SharingView; a null or empty field hides the button that uses it.
 */
public class SharingContent {
	/**
	 * the URL opened by the buy button.
	 */
	public URL buyUrl;
	/**
	 * the text to tweet.
	 */
	public String twitterText;
	/**
	 * the text to send via email.
	 */
	public String emailText;
	/**
	 * the subject to include in the email send via email.
	 */
	public String emailSubject;
	/**
	 * the text to post to facebook.
	 */
	public String facebookText;
	/**
	 * the URL included in tweets.
	 */
	public URL tweetUrl;
}
