package com.lanmetra.thechurchapp.handlers.table;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * List adapter over a list of items: each row is inflated from one layout and filled by bindView.
 */
public class BaseTableAdapter<T> extends ArrayAdapter<T>
{
	private final int rowResourceId;

	public BaseTableAdapter(Context context, int resourceId, List<T> items)
	{
		// The same layout id goes to the superclass and is kept for inflating rows here.
		super(context, resourceId, items);
		this.rowResourceId = resourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A recycled row is reused as it is, so bindView must set every field the row shows.
		View view = (convertView != null) ? convertView : LayoutInflater.from(getContext()).inflate(rowResourceId, parent, false);
		bindView(position, view, getItem(position));
		return view;
	}

	/**
	 * Fills a row; a row that is a TextView shows the item's text.
	 */
	protected void bindView(int position, View view, T item)
	{
		if (view instanceof TextView) ((TextView) view).setText(String.valueOf(item));
	}
}
