package com.dravizo.androidutils.view.uicomponents.slidingtitlelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.dravizo.androidutils.view.uicomponents.listview.OLLAListView;

/**
 * A container for Sliding Title ListViews
 * This view holds the actual list view and the externally floating title view
 *
 */
public abstract class AbstractSlidingTitleListViewContainer extends FrameLayout {
	
	/**
	 * -1 means no title has been placed yet, so the next update always counts as a new position
	 * and a title change.
	 */
	private int currentExternalTitleViewIndex = -1; //current title view index
	private View currentExternalTitleView = null; //current title view
	
	private View emptyViewForTitle; //general replacement view
	
	/**
	 * Raised on every scroll event; a posted update compares its own id with this value to decide
	 * if it is too stale to run.
	 */
	private int currentUpdateId = 0; //update id, used to delay updates and not block the UI
	
	/**
	 * Constructor
	 * @param context The context
	 */
	public AbstractSlidingTitleListViewContainer (Context context) {
		super(context);
		
		this.initComponents(null);
	}

	/**
	 * Constructor
	 * @param context The context
	 * @param attrs The attributes
	 */
	public AbstractSlidingTitleListViewContainer (Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initComponents(attrs);
	}

	/**
	 * Constructor
	 * @param context The context
	 * @param attrs The attributes
	 * @param defStyle The default style
	 */
	public AbstractSlidingTitleListViewContainer (Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		this.initComponents(attrs);
	}
	
	/**
	 * Creates the on scroll listener
	 * @return the on scroll listener
	 */
	private AbsListView.OnScrollListener createOnScrollListener() {
		
		return new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged (AbsListView view, int scrollState) {
				//do nothing
			}
			
			@Override
			public void onScroll (AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				AbstractSlidingTitleListViewContainer.this.updateExternalTitleView();
			}
		};
		
	}

       /*
	 * Removes the title view of the given ASTLVLinearLayout, replaces it
	 * with a placeholder empty view of the same size and returns it
	 * @param layout
	 * @return	the removed child, or null if no child was removed
	 */
	private View extractRecyclableTitleView(ASTLVLinearLayout layout) {
		View recyclableView = null;
		SlidingTitleListViewAdapter.ViewHolder viewHolder = (SlidingTitleListViewAdapter.ViewHolder)layout.getTag();
		// Rows without a title have nothing to extract, and null is returned.
		if (viewHolder.titleView != null) {
			recyclableView = layout.getChildAt(0);
			int recyclableWidth = recyclableView.getWidth();
			int recyclableHeight = recyclableView.getHeight();
			
			layout.removeViewAt(0);
			if (this.emptyViewForTitle.getParent() != null) {
				((ViewGroup)this.emptyViewForTitle.getParent()).removeView(this.emptyViewForTitle);
			}
			// The placeholder keeps the row's height while its title floats outside, so rows below
			// do not jump. Only one placeholder exists, so it is first detached from whichever row
			// held it.
			layout.addView(this.emptyViewForTitle, 0, new FrameLayout.LayoutParams(recyclableWidth, recyclableHeight));
			layout.removeView(recyclableView);
			
			viewHolder.titleView = null;
		}
		return recyclableView;
	}
	
    /*
	 * Extracts the title view from the layout in first position
	 * and make it the new currentExternalTitleView
	 * @param layout The given ASTLVLinearLayout
	 * @param firstVisiblePosition The first visible position
	 */
	private void extractTitleViewFromFirstVisiblePosition(ASTLVLinearLayout layout, int firstVisiblePosition) {
		final View recyclableView = this.extractRecyclableTitleView(layout);
		// The recyclable view is passed as convertView so the adapter can rebind it instead of
		// inflating a new title.
		this.currentExternalTitleView = this.getListAdapter().getTitleView(firstVisiblePosition, recyclableView, this);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, this.currentExternalTitleView.getLayoutParams().height
		);
		layoutParams.gravity = Gravity.BOTTOM;
		this.addView(this.currentExternalTitleView, layoutParams);
	}

    	/**
	 * Retrieves the list adapter whether it has a header view or not
	 * @return The list adapter
	 */
	private SlidingTitleListViewAdapter<?> getListAdapter() {
		ListAdapter listAdapter = this.getListView().getAdapter();
		if (listAdapter instanceof HeaderViewListAdapter) {
			return (SlidingTitleListViewAdapter<?>)((HeaderViewListAdapter)listAdapter).getWrappedAdapter();
		}
		else {
			return (SlidingTitleListViewAdapter<?>)listAdapter;
		}
	}
    
    	/**
	 * Initialize the component
	 * @param attrs Attributes from XML
	 */
	private void initComponents(AttributeSet attrs) {
		this.emptyViewForTitle = new View(this.getContext());
		
		this.createListView(attrs);
		this.getListView().addOnScrollListener(this.createOnScrollListener());
		
		this.addView(this.getListViewContainer(), new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
		));
	}

    /*
	 * Place the current title view as close as possible to next title view
	 * @param firstVisiblePosition The first visible position
	 */
	private void placeCurrentTitleView(int firstVisiblePosition) { // if there is actually an external title view
		if (this.currentExternalTitleView != null) {
			int nextFollowingTitleIndex = this.getListAdapter().getFirstFollowingTitleIndex(firstVisiblePosition);
			
			View viewNextTitle = this.getListView().getChildAt(nextFollowingTitleIndex - firstVisiblePosition);
			int titleTop;
			if (viewNextTitle == null) {
				// With no next title on screen the first term becomes zero, so the title stays
				// pinned to the top.
				titleTop = this.getListView().getHeight();
			}
			else {
				titleTop = viewNextTitle.getTop();
			}
			
			// The title sits at the bottom of the list height minus the bottom margin. The larger
			// of the two margins is used, so the next title's top pushes this title upward as it
			// arrives. Example: list height 1000, title height 50, next title top at 30 gives
			// max(970, 950) = 970, so the title is drawn 20 px above the top.
			int titleBottomMargin = Math.max(this.getListView().getHeight() - titleTop, this.getListView().getHeight() - this.currentExternalTitleView.getLayoutParams().height);
			
			FrameLayout.LayoutParams extViewLayoutParams = (FrameLayout.LayoutParams)this.currentExternalTitleView.getLayoutParams();
			// set only on a change: setLayoutParams asks a new layout, whose scroll callback places the title again
			if (extViewLayoutParams.gravity != Gravity.BOTTOM || extViewLayoutParams.bottomMargin != titleBottomMargin) {
				extViewLayoutParams.gravity = Gravity.BOTTOM;
				extViewLayoutParams.bottomMargin = titleBottomMargin;
				this.currentExternalTitleView.setLayoutParams(extViewLayoutParams);
			}
		}
	}
	
    	/*
	 * Places the given title view, currentExternalTitleView into the
	 * corresponding ListView child, or recycled it
	 * @param currentExternalTitleView The given current external title view
	 * @param firstVisiblePosition The first visible position
	 * @param visibleItemCount The visible item count
	 * @param titleIndex The corresponding title index
	 */
	private void reintegrateCurrentTitleView(View currentExternalTitleView, int firstVisiblePosition,
		int visibleItemCount, int titleIndex) {
        
		if (currentExternalTitleView != null) {
			this.removeView(currentExternalTitleView);	
			
			SlidingTitleListViewAdapter<?> listAdapter = this.getListAdapter();
			
			// The title is recycled when its row is off screen, and also when it is the first
			// visible row, because that row's title area is handled by the new extraction.
			if ((titleIndex <= firstVisiblePosition) || (titleIndex >= firstVisiblePosition + visibleItemCount)) {
				//corresponding child not visible
				listAdapter.recycleTitleView(currentExternalTitleView);
			}
			else {
				ASTLVLinearLayout child = (ASTLVLinearLayout)this.getListView().getChildAt(titleIndex - firstVisiblePosition);
				if (child == null) {
					listAdapter.recycleTitleView(currentExternalTitleView);
				}
				else {
					SlidingTitleListViewAdapter.ViewHolder childViewHolder = (SlidingTitleListViewAdapter.ViewHolder)child.getTag();
					if (childViewHolder.titleView != null) {
						child.removeView(childViewHolder.titleView);
						listAdapter.recycleTitleView(childViewHolder.titleView);
					}
					// A row with more than one child still holds the placeholder at index 0, which
					// the real title now replaces.
					if (child.getChildCount() > 1) { //removes placeholder
						child.removeViewAt(0);
					}
					int recyclableWidth = currentExternalTitleView.getWidth();
					int recyclableHeight = currentExternalTitleView.getHeight();
					child.addView(currentExternalTitleView, 0, new FrameLayout.LayoutParams(recyclableWidth, recyclableHeight));
					childViewHolder.titleView = currentExternalTitleView;
				}
			}
		}
	}

 	/**
	 * Updates the external title view
	 */
	private void updateExternalTitleView() {
		this.currentUpdateId++;
		final int updateId = this.currentUpdateId;
		
		// posted updates lagging more than 10 behind the latest one are skipped
		this.getListView().post(new Runnable() {
			@Override
			public void run() {
				// Skips a posted update once more than 10 newer ones have been queued, so fast
				// scrolling does not run every stale layout pass. For example, update 3 still runs
				// while the counter is 13 but is skipped at 14.
				if (updateId + 10 >= AbstractSlidingTitleListViewContainer.this.currentUpdateId) {
					AbstractSlidingTitleListViewContainer.this.updateExternalTitleViewRun(AbstractSlidingTitleListViewContainer.this.getListView().getFirstVisiblePosition(), AbstractSlidingTitleListViewContainer.this.getListView().getChildCount());
				}
			}
		});

	}
	
	
	/**
	 * Updates the title view
	 * 
	 */
	private void updateExternalTitleViewRun(int firstVisiblePosition, int visibleItemCount) {

		// Header views come before the adapter rows among the children, so the first data row is
		// taken after those still on screen. Without an ASTLVLinearLayout row there is nothing to float.
		View firstChild = this.getListView().getChildAt(Math.max(0, this.getListView().getHeaderViewsCount() - firstVisiblePosition));
		if (firstChild == null || !(firstChild instanceof ASTLVLinearLayout)) {
			return;
		}
		
		ASTLVLinearLayout layout = (ASTLVLinearLayout)firstChild;
		int currentTitleIndex = this.getListAdapter().getFirstPrecedingTitleIndex(this.currentExternalTitleViewIndex);
		int newTitleIndex = this.getListAdapter().getFirstPrecedingTitleIndex(firstVisiblePosition);
		boolean isNewPosition = (this.currentExternalTitleViewIndex != firstVisiblePosition);

        	// When the first visible row falls under a different title, a new floating title is
        	// taken from that row before the old one goes back into its own row.
        	if (currentTitleIndex != newTitleIndex) {
			View currentExternalTitleViewBuffer = this.currentExternalTitleView;
			this.extractTitleViewFromFirstVisiblePosition(layout, firstVisiblePosition);
			this.reintegrateCurrentTitleView(currentExternalTitleViewBuffer, firstVisiblePosition, visibleItemCount, currentTitleIndex);
		}
		else {
			// Within the same section, a title shown inline in the newly first row is recycled,
			// since the floating copy already covers it.
			if (isNewPosition) {
				if (layout.getChildCount() > 1) {
					View recyclableView = this.extractRecyclableTitleView(layout);
					if (recyclableView != null) {
						this.getListAdapter().recycleTitleView(recyclableView);
					}
				}
			}
		}
		
		this.placeCurrentTitleView(firstVisiblePosition);
		this.currentExternalTitleViewIndex = firstVisiblePosition;
		
	}

  	/**
	 * Creates the list view
	 * @param attrs Attributes from XML
	 * @return the list view
	 */
	OLLAListView createListView(AttributeSet attrs) {
		return new OLLAListView(this.getContext(), attrs) {
			
			@Override
			public void setAdapter(ListAdapter adapter) {
				// The adapter must know its container, because notifyDataSetChanged calls back
				// into it.
				if (adapter instanceof SlidingTitleListViewAdapter) {
					((SlidingTitleListViewAdapter<?>)adapter).setSlidingTitleListViewContainer(AbstractSlidingTitleListViewContainer.this);
				}
				super.setAdapter(adapter);
			}
		};
	}
	
	/**
	 * Retrieve the list view
	 * @return The list view
	 */
	protected abstract OLLAListView getListView();
	
	/**
	 * Retrieve the list view container
	 * @return The list view container
	 */
	protected abstract View getListViewContainer();

    	
	 /**
	 * Resets the current external title view and related variables,
	 * then schedules a new update of the external title view
	 * Called by the adapter when its data changes
     */
	void updateExternalTitleViewFromScratch() {
		int firstVisibleItem = this.getListView().getFirstVisiblePosition();
		int visibleItemCount = this.getListView().getChildCount();
		// The floating title is put back into its row before the adapter is invalidated, so the
		// rebuilt rows do not lose or duplicate it.
		if (this.currentExternalTitleView != null) {
			this.reintegrateCurrentTitleView(this.currentExternalTitleView, firstVisibleItem, visibleItemCount, this.currentExternalTitleViewIndex);
			this.currentExternalTitleView = null;
		}
		
		this.currentExternalTitleViewIndex = -1;
		this.getListAdapter().notifyDataSetInvalidated();
		// Restores the scroll position after the invalidation, then schedules a fresh title
		// update.
		this.getListView().setSelection(firstVisibleItem);
		this.updateExternalTitleView();
	}
	
	/**
	 * A {@link LinearLayout} sub class
	 */
	static class ASTLVLinearLayout extends LinearLayout {

		public ASTLVLinearLayout (Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public ASTLVLinearLayout (Context context) {
			super(context);
		}
	}

}
