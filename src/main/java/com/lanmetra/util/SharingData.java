package com.lanmetra.util;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * Content of the share sheet: a subject and the items shared under it (texts and links). Filled
 * from a handler's JSON, and kept with a downloaded or playing track as its encoded string.
 */
public class SharingData {
	@Expose
	public String subject;

	@Expose
	public List<String> items;

	public static String encode(SharingData data) {
		return new Gson().toJson(data);
	}

	public static SharingData decode(String dataString) {
		// Gson returns null for a null string.
		return new Gson().fromJson(dataString, SharingData.class);
	}

	/**
	 * Worth keeping: it has a subject or something to share.
	 */
	public boolean isValid() {
		// Uses isNotEmpty, not hasText, so a subject of only spaces still counts.
		return StringUtils.isNotEmpty(subject) || hasItems();
	}

	public boolean hasItems() {
		return items != null && !items.isEmpty();
	}
}
