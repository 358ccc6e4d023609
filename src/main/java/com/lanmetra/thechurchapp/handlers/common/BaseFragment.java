package com.lanmetra.thechurchapp.handlers.common;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanmetra.thechurchapp.R;

/**
 * The screen of a navigation handler: inflates getLayoutId(), finds its views, sets its
 * background and title, and fills its content in setupViews once the handler's data is there
 * (initializeContent).
 */
public abstract class BaseFragment extends Fragment
{
	public static final int CONTENT_TYPE_DEFAULT = 0;
	public static final int CONTENT_TYPE_VIDEO = 4;

	protected NavigationHandler handler = null;

	/**
	 * The artwork view of the layout, when it has one (R.id.detail_artwork).
	 */
	protected View posterView = null;

	private View rootView = null;
	private String title = null;
	/**
	 * Starts true, so a screen never hidden or shown still updates the action bar.
	 */
	private boolean visible = true;

	public BaseFragment()
	{
		super();
	}

	public BaseFragment(NavigationHandler handler)
	{
		super();
		this.handler = handler;
	}

	public abstract int getLayoutId();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// attachToRoot is false because the fragment manager adds the view to container itself.
		rootView = inflater.inflate(getLayoutId(), container, false);
		posterView = rootView.findViewById(R.id.detail_artwork);
		return rootView;
	}

	@Override
	public void onDestroyView()
	{
		// Cleared so findView returns null once the views are destroyed.
		rootView = null;
		posterView = null;
		super.onDestroyView();
	}

	/**
	 * Finds a view of this screen; works from onCreateView on, before getView() is set.
	 */
	public View findView(int id)
	{
		// Null before onCreateView and after onDestroyView.
		return (rootView != null) ? rootView.findViewById(id) : null;
	}

	//region Content
	/**
	 * Called by the handler when its data is ready and the view exists.
	 */
	public void initializeContent()
	{
		setupViews();
	}

	/**
	 * Fills the screen from the handler; by default shows the handler's title.
	 */
	public void setupViews()
	{
		if (handler != null) setTitle(handler.getTitle());
		// An override of setupViews that skips super must call setupComplete itself to rebuild the
		// menu.
		setupComplete();
	}

	/**
	 * The content is filled: the options menu is built again so it can offer the loaded data.
	 */
	public void setupComplete()
	{
		Activity activity = getActivity();
		if (activity != null) activity.invalidateOptionsMenu();
	}

	public void onViewsSetUp()
	{
		setupComplete();
	}

	/**
	 * Screens without a video of their own keep the video area of their layout hidden.
	 */
	public void setupVideo()
	{
		View videoContainer = findView(R.id.video_container);
		if (videoContainer != null) videoContainer.setVisibility(View.GONE);
	}

	public int getContentType()
	{
		return CONTENT_TYPE_DEFAULT;
	}

	public int getRequestedOrientation()
	{
		return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	}
	//endregion

	//region Background
	public int getBackgroundColor()
	{
		return R.color.transparent;
	}

	public void setBackgroundColor(int colorResId)
	{
		// colorResId is a color resource id, not a color value. Nothing happens before the view
		// exists.
		if (rootView != null) rootView.setBackgroundColor(getResources().getColor(colorResId));
	}

	/**
	 * The drawable behind the screen; 0 for none.
	 */
	public int getBackgroundId()
	{
		return 0;
	}

	public void applyBackground(int drawableResId)
	{
		// 0, the default of getBackgroundId, leaves the layout's own background.
		if (rootView != null && drawableResId != 0) rootView.setBackgroundResource(drawableResId);
	}
	//endregion

	//region Title and action bar
	public void setTitle(String title)
	{
		this.title = title;
		// The title is stored first, so a screen that is hidden or detached shows it later through
		// updateActionBar.
		updateActionBar();
	}

	/**
	 * Shows the action bar's home icon and title.
	 */
	public void setupToolbar()
	{
		ActionBar actionBar = (getActivity() != null) ? getActivity().getActionBar() : null;
		if (actionBar != null)
		{
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setDisplayShowTitleEnabled(true);
		}
	}

	/**
	 * Puts this screen's title on its activity; a video screen gets a black action bar.
	 */
	public void updateActionBar()
	{
		Activity activity = getActivity();
		// A hidden screen leaves the shared activity's title to the visible screen.
		if (activity == null || !visible) return;

		if (title != null) activity.setTitle(title);

		ActionBar actionBar = activity.getActionBar();
		// Other content types leave the action bar's background untouched.
		if (actionBar != null && getContentType() == CONTENT_TYPE_VIDEO)
		{
			actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.black)));
		}
	}
	//endregion

	//region Visibility
	@Override
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);
		// hidden is inverted into the visible flag.
		onVisibilityChanged(!hidden);
	}

	/**
	 * A screen that becomes visible puts its title back on the activity.
	 */
	public void onVisibilityChanged(boolean visible)
	{
		this.visible = visible;
		if (visible) updateActionBar();
	}
	//endregion
}
