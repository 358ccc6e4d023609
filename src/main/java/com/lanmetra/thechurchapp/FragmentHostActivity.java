package com.lanmetra.thechurchapp;

import android.os.Bundle;
import android.os.Parcel;
import android.support.v7.app.ActionBarActivity;

import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;

/**
 * Shows the screen of the navigation handler in the intent's keyHandlerParcel, then has the
 * handler load its data.
 */
public class FragmentHostActivity extends ActionBarActivity
{
	protected NavigationHandler handler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Runs on every create. After a recreation the intent still carries the parcel, so the
		// handler is rebuilt from it.
		handler = rebuild((NavigationHandler) getIntent().getParcelableExtra(NavigationHandler.KEY_HANDLER_PARCEL));
		if (savedInstanceState == null)
		{
			getFragmentManager().beginTransaction().add(android.R.id.content, handler.getFragment()).commit();
		}
		else
		{
			// The screen the system restored has no handler, so the handler's own screen takes its place.
			getFragmentManager().beginTransaction().replace(android.R.id.content, handler.getFragment()).commit();
			// Runs the replace now, so the handler's fragment is attached before onPostCreate
			// calls loadData.
			getFragmentManager().executePendingTransactions();
		}
	}

	/**
	 * The fragment's view exists from here on, so the handler can fill it as soon as its data is
	 * there.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
		handler.loadData();
	}

	/**
	 * An intent delivered inside the process can hand over the sender's own object; the handler is
	 * rebuilt through its CREATOR, as a delivery by the system does, so this screen has its own.
	 */
	private static NavigationHandler rebuild(NavigationHandler handler)
	{
		Parcel parcel = Parcel.obtain();
		try
		{
			handler.writeToParcel(parcel, 0);
			// Rewinds to the start. Without it, createFromParcel would read past the written data.
			parcel.setDataPosition(0);
			return NavigationHandler.CREATOR.createFromParcel(parcel);
		}
		finally
		{
			// In finally, so the parcel is recycled even when writing or reading throws.
			parcel.recycle();
		}
	}
}
