package com.dravizo.androidutils.view.uicomponents.slidingtitlelistview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.R;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class SlidingTitleListViewAdapter<T> extends OLLArrayAdapter<T> {

	private final List<View> recycledTitleViews;
	private AbstractSlidingTitleListViewContainer slidingTitleListViewContainer; // the container
	
	/**
	 * Constructor
	 * @param context The context
	 * @param resource The resource ID
	 */
	public SlidingTitleListViewAdapter (Context context, int resource) {
		super(context, resource);
        this.recycledTitleViews = new ArrayList<>();
	}

	/**
	 * Constructor
	 * @param context The context
	 * @param resource The resource ID
	 * @param textViewResourceId The textview resource ID
	 */
	public SlidingTitleListViewAdapter (Context context, int resource, int textViewResourceId) {
		super(context, resource, textViewResourceId);
		this.recycledTitleViews = new ArrayList<View>();
	}

	/**
	 * Constructor
	 * @param context The context
	 * @param resource The resource id
	 * @param textViewResourceId The textview resource ID
	 * @param objects The objects
	 */
	public SlidingTitleListViewAdapter (Context context, int resource, int textViewResourceId, List<T> objects) {
		super(context, resource, textViewResourceId, objects);
		this.recycledTitleViews = new ArrayList<View>();
	}

	/**
	 * Constructor
	 * @param context The context
	 * @param resource The resource id
	 * @param textViewResourceId The textview resource Id
	 * @param objects The objects
	 */
	public SlidingTitleListViewAdapter (Context context, int resource, int textViewResourceId, T[] objects) {
		super(context, resource, textViewResourceId, objects);
		this.recycledTitleViews = new ArrayList<View>();
	}

	/**
	 * Constructor
	 * @param context The context
	 * @param resource The resource ID
	 * @param objects The objects
	 */
	public SlidingTitleListViewAdapter (Context context, int resource, List<T> objects) {
		super(context, resource, objects);
		this.recycledTitleViews = new ArrayList<View>();
	}

	/**
	 * Constructor
	 * @param context The context
	 * @param resource The resource ID
	 * @param objects The objects
	 */
	public SlidingTitleListViewAdapter (Context context, int resource, T[] objects) {
		super(context, resource, objects);
		this.recycledTitleViews = new ArrayList<View>();
	}

	/**
	 * Creates layout params
	 * @return the layout params
	 */
	private static LinearLayout.LayoutParams createLayoutParams() {
		return new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT, 
			LinearLayout.LayoutParams.WRAP_CONTENT
		);
	}
	
	/**
	 * Creates a title view with the given string resource
	 * @param context The context
	 * @param convertView The view to convert
	 * @param parent The parent view
	 * @param titleStringResId The string resource for the title
	 * @return the new title view
	 */
	public static View getDefaultTitleView(Context context, View convertView, ViewGroup parent, int titleStringResId) {
		// -1 stands for no string resource and gives an empty title.
		return getDefaultTitleView(context, convertView, parent, titleStringResId == -1 ? "" : context.getString(titleStringResId));
	}
	
	/**
	 * Creates a title view with the given title
	 * @param context The context
	 * @param convertView The view to convert
	 * @param parent The parent view
	 * @param title The title to display
	 * @return the new title view
	 */
	public static View getDefaultTitleView(Context context, View convertView, ViewGroup parent, String title) {
		return getDefaultTitleViewHolder(context, convertView, parent, title).rootView;
	}
	
	/**
	 * Creates a default title view holder with the given title
	 * @param context The context
	 * @param convertView The view to convert
	 * @param parent The parent view
	 * @param title The title to display
	 * @return the new title view holder
	 */
	public static DefaultTitleViewHolder getDefaultTitleViewHolder(Context context, View convertView, ViewGroup parent, String title) {
		
		if (convertView == null) {
			convertView = AndroidUtils.getLayoutInflaterFromContext(context).inflate(R.layout.component_sliding_title_listview_default_title, parent, false);
			convertView.setTag(new DefaultTitleViewHolder(convertView));
		}
		
		DefaultTitleViewHolder holder = (DefaultTitleViewHolder)convertView.getTag();
		holder.titleTextView.setText(title);

		// the root view is made one pixel taller than the title text view
		convertView.getLayoutParams().height = holder.titleTextView.getLayoutParams().height + 1;
		
		return holder;
	}
	
	/**
	 * Retrieves the first title view index following the given index
	 * @param firstVisiblePosition The given index
	 * @return the first following title index
	 */
	public int getFirstFollowingTitleIndex(int firstVisiblePosition) {
		// Returns -1 when no later item has a title. The container then asks for list child -1 -
		// firstVisiblePosition, gets null, and treats the next title as off screen.
		for (int i = firstVisiblePosition + 1; i < this.getCount(); i++) {
			if (this.hasTitleView(i)) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Retrieves the first title view index preceding the given index
	 * @param firstVisiblePosition The given index
	 * @return the first preceding title index
	 */
	public int getFirstPrecedingTitleIndex(int firstVisiblePosition) {
		// The given position itself counts, so a row with its own title returns its own index.
		// Negative input, such as the initial -1, returns -1.
		for (int i = firstVisiblePosition; i >= 0; i--) {
			if (this.hasTitleView(i)) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Tells if the this adapter has a title view returned by {@link #getTitleView(int, View, ViewGroup)} for the given position
	 * This function is used internally to determine if the reuse title view rather
	 * than create a new one. This also prevents the function
	 * {@link #getTitleView(int, View, ViewGroup)} from being called
	 * several time if not necessary
	 * 
	 * Note that if you return true for a given position, then
	 * {@link #getTitleView(int, View, ViewGroup)} must not return null in this
	 * case.
	 * 
	 * @param position
	 * 
	 * @return Whether this adapter has a title view for the given item position
	 */
	protected abstract boolean hasTitleView(int position);

	/**
	 * Note: this function is only called for positions for which
	 * {@link #hasTitleView(int)} returns true, and should not return null.
	 * 
	 * @param position
	 * @param convertView
	 * @param parent
	 * 
	 * @return the title view for this item.
	 */
	protected abstract View getTitleView(int position, View convertView, ViewGroup parent);

	/**
	 * This method displays the item's data in the rest of the view (minus the
	 * title area)
	 * 
	 * @param position
	 * @param convertView
	 * @param parent
	 * 
	 * @return a View that represents the item's data.
	 */
	protected abstract View getViewWithoutTitle(int position, View convertView, ViewGroup parent);

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter#notifyDataSetChanged()
	 */
	@Override
	public final void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// The container is null until the adapter is set on a container's list view; the title
		// update is skipped until then.
		if (this.slidingTitleListViewContainer != null) {
			this.slidingTitleListViewContainer.updateExternalTitleViewFromScratch();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter#ollGetView(int, android.view.View,android.view.ViewGroup)
	 */
	@NonNull
	@Override
	public final View ollGetView(int position, View convertView, ViewGroup parent) {
		boolean has_title = this.hasTitleView(position);

		AbstractSlidingTitleListViewContainer.ASTLVLinearLayout layout;
		if (convertView == null) {
			layout = new AbstractSlidingTitleListViewContainer.ASTLVLinearLayout(parent.getContext());
			layout.setOrientation(LinearLayout.VERTICAL);

			View title_view = null;
			if (has_title) {
				title_view = this.getTitleView(position, null, layout);

				layout.addView(title_view, createLayoutParams());
			}

			View view_without_title = this.getViewWithoutTitle(position, null, layout);

			layout.addView(view_without_title, createLayoutParams());

			layout.setTag(new ViewHolder(title_view, view_without_title));

		}
		else {
			layout = (AbstractSlidingTitleListViewContainer.ASTLVLinearLayout)convertView;

			ViewHolder holder = (ViewHolder)layout.getTag();
			// A recycled row whose title was taken out still holds the placeholder at index 0,
			// which is removed before the row is rebound.
			if (holder.titleView == null && layout.getChildCount() > 1) {
				layout.removeViewAt(0);
			}

			if (holder.titleView != null && !has_title) {

				// A title that is no longer needed goes to the shared pool so another row can
				// reuse it.
				this.recycleTitleView(holder.titleView);
				layout.removeView(holder.titleView);
				holder.titleView = null;
			}
			else if (holder.titleView == null && has_title) {
				if (this.recycledTitleViews.isEmpty()) {
					holder.titleView = this.getTitleView(position, null, layout);
				}
				else {
					// Titles are taken from the pool in FIFO order and handed to getTitleView for
					// rebinding.
					holder.titleView = this.getTitleView(position, this.recycledTitleViews.remove(0), layout);
				}
				// Index 0 keeps the title above the content view.
				layout.addView(holder.titleView, 0, createLayoutParams());
			}
			else if (has_title) {
				View recycledView = this.getTitleView(position, holder.titleView, layout);

				if (recycledView != holder.titleView) {
					// If getTitleView returned a different view, the old one is dropped from the
					// pool so it is not reused while still attached somewhere else.
					this.recycledTitleViews.remove(holder.titleView);
					layout.removeView(holder.titleView);
					holder.titleView = recycledView;
					layout.addView(holder.titleView, 0, createLayoutParams());
				}
			}

			View recycledViewWithoutTitle = this.getViewWithoutTitle(position, holder.contentView, layout);

			if (recycledViewWithoutTitle != holder.contentView) {
				layout.removeView(holder.contentView);
				holder.contentView = recycledViewWithoutTitle;
				layout.addView(holder.contentView, createLayoutParams());
			}
		}
		return layout;
	}
	
	/**
	 * Adds the given view to the list of views to recycle
	 * @param recyclableView The view to recycle
	 */
	void recycleTitleView(View recyclableView) {
		this.recycledTitleViews.add(recyclableView);
	}
	
	/**
	 * Sets the container to be associated with this adapter
	 * @param container The container
	 */
	void setSlidingTitleListViewContainer(AbstractSlidingTitleListViewContainer container) {
		this.slidingTitleListViewContainer = container;
	}

	static final class ViewHolder {
		
		public View titleView;
		public View contentView;

		public ViewHolder(View titleView, View contentView) {
			this.titleView = titleView;
			this.contentView = contentView;
		}
	}
	
	public static class DefaultTitleViewHolder {
		
		public final View rootView;
		public final TextView titleTextView;
		
		public DefaultTitleViewHolder(View rootView) {
			this.rootView = rootView;
			this.titleTextView = ((TextView)rootView.findViewById(R.id.component_sliding_title_listview_default_title_textview));
		}
	}
}
