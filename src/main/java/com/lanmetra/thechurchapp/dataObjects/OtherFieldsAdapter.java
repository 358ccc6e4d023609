/*
 * Binds each other field to the platform's two-line list row, its name in text1 and its value in
 * text2, after the base adapter has bound the row.
 */
package com.lanmetra.thechurchapp.dataObjects;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lanmetra.thechurchapp.handlers.appDetail.AppDetailHandler;
import com.lanmetra.thechurchapp.handlers.common.AnimatedListAdapter;

import java.util.List;

/**
 * Lists an app's other fields, each as its name over its value.
 */
public class OtherFieldsAdapter extends AnimatedListAdapter<AppDetailHandler.OtherField>
{
	public OtherFieldsAdapter(Context context, List<AppDetailHandler.OtherField> otherFields)
	{
		// The row layout is the framework's simple_list_item_2, whose text1 and text2 views
		// bindView fills.
		super(context, null, null, android.R.layout.simple_list_item_2, otherFields);
	}

	@Override
	protected void bindView(int position, View view, AppDetailHandler.OtherField item)
	{
		super.bindView(position, view, item);

		((TextView)view.findViewById(android.R.id.text1)).setText(item.name);
		((TextView)view.findViewById(android.R.id.text2)).setText(item.value);
	}
}
