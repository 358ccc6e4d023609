package com.lanmetra.thechurchapp.handlers.detail;

import android.util.Log;

import com.google.gson.annotations.Expose;
import com.lanmetra.thechurchapp.api.ApiClient;
import com.lanmetra.thechurchapp.api.ContentParser;
import com.lanmetra.thechurchapp.api.FeedListener;
import com.lanmetra.thechurchapp.handlers.common.BaseFragment;
import com.lanmetra.thechurchapp.handlers.common.ButtonItem;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.thechurchapp.handlers.sharing.SharingContent;
import com.lanmetra.util.SharingData;

import org.xml.sax.SAXException;

import java.util.ArrayList;
import java.util.List;

/**
 * A handler whose screen is filled from its feed: loadData fetches the feed url, the parser from
 * getParser() puts the feed's buttons and sharing into the handler, then onParseCompleted runs.
 * Buttons come in two groups, 0 before the description and 1 after it.
 */
public abstract class DetailHandler extends NavigationHandler implements FeedListener
{
	private static final String TAG = "DetailHandler";

	public enum DataState
	{
		NOT_LOADED,
		DOWNLOADING,
		DOWNLOAD_COMPLETE,
		DOWNLOAD_FAILED
	}

	/**
	 * Shown inline by the sharing view; filled from the feed's sharing element.
	 */
	public SharingContent sharing = null;

	/**
	 * Offered in the share sheet of the options menu.
	 */
	@Expose
	public SharingData sharingData = null;

	protected BaseFragment fragment = null;

	public DataState dataState = DataState.NOT_LOADED;

	private final List<List<ButtonItem>> buttonGroups = new ArrayList<List<ButtonItem>>();

	public DetailHandler()
	{
		super();

		// Groups 0 and 1 always exist, so addButtonItem and getButtons accept either index; any
		// other index throws.
		buttonGroups.add(new ArrayList<ButtonItem>());
		buttonGroups.add(new ArrayList<ButtonItem>());
	}

	public abstract ContentParser getParser();

	/**
	 * Runs once the feed is parsed, and also when it could not be loaded, so the screen still
	 * shows the handler's own content.
	 */
	protected abstract void onParseCompleted();

	@Override
	public boolean loadData()
	{
		dataState = DataState.DOWNLOADING;
		// A null feed url is passed on as null, and the type goes as text.
		ApiClient.getInstance().requestFeed((feedUri != null) ? feedUri.toString() : null, String.valueOf(type), this);

		return true;
	}

	@Override
	public void FeedLoaded(String feed)
	{
		try
		{
			// A parse error leaves in place whatever the parser had already added to the handler.
			getParser().parse(feed, this);
		}
		catch (SAXException e)
		{
			Log.e(TAG, "Feed could not be parsed: " + feedUri, e);
			dataState = DataState.DOWNLOAD_FAILED;
		}

		// Runs after both success and parse failure, so subclasses see DOWNLOAD_FAILED in
		// dataState when parsing failed.
		onParseCompleted();
	}

	@Override
	public void FeedLoadError(Exception e)
	{
		Log.e(TAG, "Feed could not be loaded: " + feedUri, e);
		dataState = DataState.DOWNLOAD_FAILED;

		onParseCompleted();
	}

	public void addButtonItem(int group, ButtonItem item)
	{
		buttonGroups.get(group).add(item);
	}

	public List<ButtonItem> getButtons(int group)
	{
		return buttonGroups.get(group);
	}

	/**
	 * True when the group has a button that shows.
	 */
	public boolean hasButtons(int group)
	{
		// Hidden buttons are skipped, so a group holding only hidden items counts as empty.
		for (ButtonItem item : buttonGroups.get(group))
		{
			if (!item.hideItem()) return true;
		}

		return false;
	}

	public String getHeaderTitle()
	{
		return title;
	}

	public boolean hasActionSheetData()
	{
		// A sharing object without items offers no share sheet.
		return (sharingData != null) && sharingData.hasItems();
	}
}
