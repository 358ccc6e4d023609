package com.lanmetra.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.ActionProvider;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.lanmetra.thechurchapp.R;
import com.lanmetra.util.SharingData;
import com.lanmetra.util.StringUtils;

/**
 * Share item of an options menu: choosing it opens the system share sheet with the sharing data.
 */
public class TCAShareActionProvider extends ActionProvider
{
	public interface OnPreparedListener
	{
		void onShareReady();
	}

	private final Context context;
	private final Intent shareIntent;
	private final OnPreparedListener listener;

	private TCAShareActionProvider(Context context, Intent shareIntent, OnPreparedListener listener)
	{
		super(context);

		this.context = context;
		this.shareIntent = shareIntent;
		this.listener = listener;
	}

	/**
	 * Adds the share item only when there is something to share.
	 */
	public static void setup(Activity activity, Menu menu, SharingData sharingData, OnPreparedListener listener)
	{
		// Any null argument or empty sharing data leaves the menu unchanged, with no share item
		// added.
		if (activity == null || menu == null || sharingData == null || !sharingData.hasItems()) return;

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// The subject is added only when non-empty. The items are joined one per line as the
		// shared text.
		if (StringUtils.isNotEmpty(sharingData.subject)) intent.putExtra(Intent.EXTRA_SUBJECT, sharingData.subject);
		intent.putExtra(Intent.EXTRA_TEXT, TextUtils.join("\n", sharingData.items));

		MenuItem item = menu.add(Menu.NONE, R.id.menu_share, Menu.NONE, R.string.share);
		item.setIcon(android.R.drawable.ic_menu_share);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		// The intent is built here, once per menu setup. Changes to sharingData after this are not
		// seen by the share item.
		item.setActionProvider(new TCAShareActionProvider(activity, intent, listener));
	}

	/**
	 * The item shows as a plain menu item, so there is no action view.
	 */
	@Override
	public View onCreateActionView()
	{
		return null;
	}

	@Override
	public boolean onPerformDefaultAction()
	{
		// The listener runs before the chooser is started, on every choice of the item.
		if (listener != null) listener.onShareReady();

		// Returning true marks the selection as handled.
		context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.share)));
		return true;
	}
}
