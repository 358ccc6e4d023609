/*
 * Shows list rows and, when enabled, keeps each bound row view so it can be revealed later by an
 * entrance animation. The constructor decides once whether animation applies, and a ScrollWatcher
 * switches it off as soon as the user scrolls. bindView records each new row view hidden in the
 * views list, indexed by position. Animation then runs one index at a time: animateItemAt posts a
 * task to the handler, runAnimation starts the animation on the stored view, and an end listener
 * is attached to that view.
 */
package com.lanmetra.thechurchapp.handlers.common;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;

import com.lanmetra.thechurchapp.R;
import com.lanmetra.thechurchapp.handlers.table.BaseTableAdapter;
import com.lanmetra.util.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class AnimatedListAdapter<T> extends BaseTableAdapter<T>
{

	protected View.OnClickListener clickListener = null;

	protected int resourceId;

	private List<View> views = new ArrayList<View>();

	private Handler handler = new Handler();

	/**
	 * Package-private so ScrollWatcher can clear it; while false, bindView stops recording views.
	 */
	boolean animateItems = false;

	boolean animationStarted = false;

	public AnimatedListAdapter( Context context, AbsListView listView, View.OnClickListener clickListener, int resourceId, List<T> items )
	{
		super( context, resourceId, items );

		this.resourceId = resourceId;
		this.clickListener = clickListener;

		if( listView != null )
		{
			// The list's own item listener is cleared.
			listView.setOnItemClickListener( null );

			// Animation needs all three: the subclass opts in, the device is not low-end, and the
			// list has no adapter yet. That last test only passes if this adapter is built before
			// it is set on the list.
			animateItems = isAnimationEnabled() && !DeviceUtils.isLowEndDevice( context ) && ( listView.getAdapter() == null );

			if( animateItems )
			{
				listView.setOnScrollListener( new ScrollWatcher( this ) );
			}
		}
	}

	void animateItemAt( int index )
	{
		if( views != null )
		{
			// Indexes past the recorded views are ignored, so the chain of animations ends at the
			// last stored view.
			if( index < views.size() )
			{
				handler.post( new ScheduleAnimationTask( this, index ) );
			}
		}
	}

	private void prepareView( int position, View view )
	{

		if( views != null )
		{
			// A view is recorded only for a position not seen before; rebinding an existing
			// position leaves the list unchanged. For example, with size 2 and position 4, indexes
			// 2 and 3 are filled with null and the view goes in at 4.
			if( views.size() < ( position + 1 ) )
			{
				if( view != null )
				{
					// The view is hidden so it stays invisible until its animation reveals it.
					view.setVisibility( View.INVISIBLE );
				}
				for( int i = views.size(); i < position; i++ )
				{
					views.add( null );
				}
				views.add( position, view );
			}
		}

		new Thread( new LoadItemsTask( this ) ).start();
	}

	void runAnimation( int index )
	{
		View view = views.get( index );
		if( view != null )
		{
			Animation animation = AnimationUtils.loadAnimation( getContext(), getAnimationResId() );
			animation.setAnimationListener( new AnimationEndListener( this, view, index ) );
			view.startAnimation( animation );
		}
		else
		{
			// Positions that were padded with null are skipped by moving straight on to the next
			// index.
			animateItemAt( index + 1 );
		}
	}

	protected boolean isAnimationEnabled()
	{
		// Off by default, so subclasses must override this to get any animation.
		return( false );
	}

	protected int getAnimationResId()
	{
		return( R.anim.list_item_enter );
	}

	@Override
	protected void bindView( int position, View view, T item )
	{
		// Prepare view for animation. Invokes super
		super.bindView( position, view, item );
		if( animateItems ) prepareView( position, view );
	}

}
