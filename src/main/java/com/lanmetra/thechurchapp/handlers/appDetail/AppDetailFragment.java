/*
 * Shows the detail screen for one app held by the handler: its title, artwork, description,
 * alternate text and a start button that launches the app by its key. onCreateView inflates the
 * layout through the base class and captures the list view, and setupViews then fills each widget
 * from handler.app in a fixed order. When the app has other fields, they replace the description
 * in a list whose height is set to the summed height of its rows.
 */
package com.lanmetra.thechurchapp.handlers.appDetail;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmetra.thechurchapp.MainActivity;
import com.lanmetra.thechurchapp.R;
import com.lanmetra.thechurchapp.dataObjects.OtherFieldsAdapter;
import com.lanmetra.thechurchapp.handlers.common.BaseFragment;
import com.lanmetra.util.AppPreferences;
import com.lanmetra.util.ImageLoader;
import com.lanmetra.widgets.BetterImageView;

public class AppDetailFragment extends BaseFragment
{
	/**
	 * Null when built by the no-argument constructor; every setup method reads handler.app, so the
	 * views can only be filled when a handler is given through the second constructor.
	 */
	private AppDetailHandler handler = null;
	private AppPreferences preferences = null;
	protected ListView listView;

	public AppDetailFragment()
	{
		this.preferences = AppPreferences.getInstance();
	}

	@SuppressLint("ValidFragment")
	public AppDetailFragment(AppDetailHandler handler)
	{
		super(handler);
		this.preferences = AppPreferences.getInstance();
		this.handler = handler;
	}

	/**
	 * Builds and measures every row the adapter offers, then fixes the list's layout height to
	 * their total plus the dividers between them; nothing changes when the list has no adapter.
	 */
	private void sizeListViewToContent(ListView list)
	{
		ListAdapter listAdapter = list.getAdapter();
		int desiredTotalHeight = 0;
		if (listAdapter != null)
		{
			// Each row is measured against at most the list's current measured width with
			// unbounded height, so its measured height is the height it wants at that width.
			int desiredWidth = View.MeasureSpec.makeMeasureSpec(list.getMeasuredWidth(), View.MeasureSpec.AT_MOST);
			for (int i = 0; i < listAdapter.getCount(); i++)
			{
				View listItem = listAdapter.getView(i, null, list);
				listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
				desiredTotalHeight += listItem.getMeasuredHeight();
			}

			// Three rows of 40 pixels with a 2 pixel divider give 120 + 3 + 2 * 2 = 127; only
			// non-empty lists reach here from setupOtherFields, since zero rows would make the
			// divider term negative.
			ViewGroup.LayoutParams layoutParams = list.getLayoutParams();
			// Dividers don't include their height in their measured height.
			layoutParams.height = desiredTotalHeight + 3 + (list.getDividerHeight() * (listAdapter.getCount() - 1));
			list.setLayoutParams(layoutParams);
			list.requestLayout();
		}
	}

	final void openApp()
	{
		MainActivity.launchApp(handler.app.appKey, getActivity(), 0);
	}

	private void setupStartButton()
	{
		Button startButton = (Button) this.findView(R.id.app_detail_start);

		startButton.setOnClickListener(new StartButtonClickListener(this));
	}

	private void setupArtwork()
	{
		BetterImageView artworkImage = (BetterImageView) this.findView(R.id.app_detail_artwork);
		artworkImage.setCornerRadius(15.0);
		ImageLoader.loadImage(artworkImage, handler.app.artwork, true, true);
	}

	private void setupIconOverlays()
	{
		Log.d("AppDetailFragment", "App Detail Icon Pre-rendered: " + Boolean.toString(handler.iconPreRendered));
		// When the icon is pre-rendered the shadow and shine overlays are removed from layout;
		// otherwise they stay as the layout defines them.
		if (handler.iconPreRendered)
		{
			ImageView artworkShadow = (ImageView) this.findView(R.id.app_detail_artwork_shadow);
			ImageView artworkShine = (ImageView) this.findView(R.id.app_detail_artwork_shine);
			artworkShadow.setVisibility(View.GONE);
			artworkShine.setVisibility(View.GONE);
		}
	}

	private void setupTitle()
	{
		TextView appTitle = (TextView) this.findView(R.id.app_detail_title);
		appTitle.setText(handler.app.title);
	}

	private void setupDescription()
	{
		TextView description = (TextView) this.findView(R.id.app_detail_description);
		description.setText(handler.app.description);
	}

	private void setupAlternateText()
	{
		TextView appAlt1 = (TextView) this.findView(R.id.app_detail_alt1);
		TextView appAlt2 = (TextView) this.findView(R.id.app_detail_alt2);
		// A single entry goes to the second line and the first is blanked; two or more show only
		// the first two; an empty list leaves both views as the layout set them.
		if (handler.app.alternateText.size() == 1)
		{
			appAlt1.setText("");
			appAlt2.setText(handler.app.alternateText.get(0));
		}
		else if (handler.app.alternateText.size() >= 2)
		{
			appAlt1.setText(handler.app.alternateText.get(0));
			appAlt2.setText(handler.app.alternateText.get(1));
		}
	}

	private void setupOtherFields()
	{
		// Other fields take the description's place: the description is hidden and the list is
		// sized to its rows, otherwise the list itself is hidden.
		if (handler.app.otherFields != null && handler.app.otherFields.size() != 0)
		{
			hideDescription();
			OtherFieldsAdapter otherFieldsAdapter = new OtherFieldsAdapter(this.getActivity(), handler.app.otherFields);
			setListAdapter(otherFieldsAdapter);
			sizeListViewToContent(this.getListView());
		}
		else
		{
			hideOtherFieldsList();
		}
	}

	private void hideDescription()
	{
		TextView descriptionTextView = (TextView) this.findView(R.id.app_detail_description);
		descriptionTextView.setVisibility(View.GONE);
	}

	private void hideOtherFieldsList()
	{
		ListView listView = this.getListView();
		listView.setVisibility(View.GONE);
	}

	@Override
	public int getLayoutId()
	{
		return R.layout.app_detail;
	}

	public void setListAdapter(ListAdapter adapter)
	{
		// Before onCreateView has captured the list view, the adapter is dropped without effect.
		if (listView != null)
		{
			listView.setAdapter(adapter);
		}
	}

	@Override
	public int getBackgroundId()
	{
		return R.drawable.background_themed;
	}

	public ListView getListView()
	{
		return listView;
	}

	@Override
	public void setupViews()
	{
		this.setupTitle();
		this.setupIconOverlays();
		this.setupArtwork();
		this.setupStartButton();
		// The description is set here before setupOtherFields, which may hide it again;
		// onViewsSetUp runs only after every widget is filled.
		this.setupDescription();
		this.setupAlternateText();
		this.setupOtherFields();
		this.onViewsSetUp();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle)
	{
		View root = super.onCreateView(inflater, container, bundle);
		this.applyBackground(this.getBackgroundId());
		// The list is found under the platform's list id in the root that super.onCreateView
		// built, so getListView returns null before this runs.
		listView = (ListView) root.findViewById(android.R.id.list);
		return root;
	}
}
