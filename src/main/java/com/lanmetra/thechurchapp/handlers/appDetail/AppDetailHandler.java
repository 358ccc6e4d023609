package com.lanmetra.thechurchapp.handlers.appDetail;

import com.google.gson.JsonParseException;
import com.google.gson.annotations.Expose;
import com.lanmetra.thechurchapp.api.ContentParser;
import com.lanmetra.thechurchapp.handlers.common.BaseFragment;
import com.lanmetra.thechurchapp.handlers.common.Handler;
import com.lanmetra.thechurchapp.handlers.common.HandlerType;
import com.lanmetra.thechurchapp.handlers.detail.DetailHandler;

import org.xml.sax.SAXException;

import java.util.ArrayList;
import java.util.List;

/**
 * Detail of another app that can be started inside this one. The app comes inline with the
 * handler's JSON, or else from its feed, which is the handler's JSON too.
 */
public class AppDetailHandler extends DetailHandler implements ContentParser
{
	public static class App
	{
		@Expose
		public String appKey;

		@Expose
		public String title;

		@Expose
		public String description;

		/**
		 * The url of the app's icon.
		 */
		@Expose
		public String artwork;

		@Expose
		public List<String> alternateText = new ArrayList<String>();

		@Expose
		public List<OtherField> otherFields;
	}

	/**
	 * A labelled line listed instead of the description.
	 */
	public static class OtherField
	{
		@Expose
		public String name;

		@Expose
		public String value;
	}

	@Expose
	public App app;

	/**
	 * The icon already has its shadow and shine, so the overlays are hidden.
	 */
	@Expose
	public boolean iconPreRendered;

	public AppDetailHandler()
	{
		super();

		type = HandlerType.AppDetail;
	}

	@Override
	public BaseFragment getFragment()
	{
		// Created once, then reused for the handler's lifetime.
		if (fragment == null) fragment = new AppDetailFragment(this);

		return fragment;
	}

	@Override
	public boolean loadData()
	{
		// Inline data needs no feed
		if (app != null)
		{
			onParseCompleted();
			return true;
		}

		return super.loadData();
	}

	@Override
	public ContentParser getParser()
	{
		return this;
	}

	@Override
	public void parse(String content, Handler handler) throws SAXException
	{
		AppDetailHandler loaded;
		try
		{
			// The feed holds a whole handler JSON, but only app and iconPreRendered are copied to
			// the target.
			loaded = createGsonBuilder().create().fromJson(content, AppDetailHandler.class);
		}
		catch (JsonParseException e)
		{
			throw new SAXException(e);
		}
		// Gson returns null for empty content.
		if (loaded == null) throw new SAXException("Empty app detail feed");

		// handler is the one being loaded. A handler of another class throws ClassCastException
		// here.
		AppDetailHandler target = (AppDetailHandler)handler;
		target.app = loaded.app;
		target.iconPreRendered = loaded.iconPreRendered;
	}

	@Override
	protected void onParseCompleted()
	{
		// Without an app, dataState is left as it was.
		if (app != null) dataState = DataState.DOWNLOAD_COMPLETE;

		// The screen needs the app and its view
		BaseFragment appDetailFragment = getFragment();
		if (app != null && appDetailFragment.getView() != null) appDetailFragment.initializeContent();
	}
}
