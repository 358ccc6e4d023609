package com.lanmetra.util.http;

/**
 * The body of a POST made by HttpDownloader.request.
 */
public class HttpPostData
{
	/**
	 * Raw body bytes. The feed test fills only this field and leaves contentType null.
	 */
	public byte[] data;
	public String contentType;
}
