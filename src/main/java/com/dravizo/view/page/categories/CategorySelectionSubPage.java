/*
 * Shows a list of categories for the user to pick one, filled from a fetcher object that
 * subclasses supply. The fetcher keeps a locked list of categories, and when it has a parent page
 * it puts a root entry with a null id at index 0 and turns that page's title into a drop-down that
 * opens this sub page. When the sub page's components are created, it builds a list adapter,
 * registers as the fetcher's single update listener and fills the list from a snapshot. Each later
 * fetch result refills the list on the UI thread. Picking a row passes the category id to the
 * subclass, renames the parent page's title and closes the sub page; kill detaches the listener.
 */
package com.dravizo.view.page.categories;

import android.app.Activity;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dravizo.OLLAppBranding;
import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.drawables.OLLRFBGDrawable;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.ViewWithFlatScaledBackground;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.controller.mainactivity.MainActivity;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.AbstractSubPage;

import java.util.ArrayList;
import java.util.List;

public abstract class CategorySelectionSubPage extends AbstractSubPage {
	
	/**
	 * An id and display name pair; toString returns the name so plain adapters show it, and a null
	 * categoryId marks the root entry.
	 */
	public static class SelectableCategory{
		
		public final Integer categoryId;
		public final String categoryName;
		
		public SelectableCategory(Integer categoryId, String categoryName) {
			this.categoryId = categoryId;
			this.categoryName = categoryName;
		}
		
		@Override
		public String toString() {
			return this.categoryName;
		}
	}
	
	
	/**
	 * Called after every fetch result has replaced the fetcher's category list.
	 */
	public static interface SelectableCategoriesFetcherListener {
		public void categoriesUpdated();
	}
	
	/**
	 * Subclasses supply the fetch in startFetchingCategoriesRun, which must hand its results to
	 * categoriesFetchResult, and say which sub page to open in createCategorySelectionSubPage.
	 */
	public static abstract class SelectableCategoriesFetcher {
		private final MainView mainView;
	
		/**
		 * The parent page on which this sub page will display the categories.
		 * Only required for a title drop down that displays the root (null) category name as well as subcategories.
		 * Warning: This parent page will be given a new listener on its drop down.
		 */
		private final AbstractPage parentPage;
		/**
		 * Guarded by synchronizing on the list itself; outside readers only get copies through
		 * getAvailableCategories.
		 */
		private final List<SelectableCategory> categoriesList;
		/**
		 * Only one listener is held: the sub page sets it in initComponents and clears it in kill.
		 */
		private SelectableCategoriesFetcherListener categoriesUpdatedListener;
		public final int rootCategoryIconResId;
		public final String rootCategoryName;
		
		/**
		 * Without a parent page there is no root entry and no title drop-down; the icon id is -1
		 * and the root name is null.
		 */
		public SelectableCategoriesFetcher(MainView mainView) {
			this(mainView, null, -1, null);
		}
		
		public SelectableCategoriesFetcher(MainView mainView, AbstractPage parentPage, int rootCategoryIconResId, String rootCategoryName) {
			this.mainView = mainView;
			this.parentPage = parentPage;
			// Wiring happens in the constructor, so building a fetcher changes the parent's title
			// view at once, and that page must already have a title view.
			if(this.parentPage != null){
				setTitleDropDownClickListener(this.mainView, this.parentPage, new OLLAOnClickListener(OLLAAppAction.PAGE_TITLE_CATEGORY_DROPDOWN) {
					@Override
					public void onClickImpl(View view, OLLAUIActionListenerCallback uiActionListenerCallback) {
						actionOpenCategorySelectionPage();
						// Completion is reported right after the sub page is opened.
						uiActionListenerCallback.onUIActionCompleted();
					}
				});
			}
			this.rootCategoryIconResId = rootCategoryIconResId;
			this.rootCategoryName = rootCategoryName;
			this.categoriesList = new ArrayList<>();
			// Before any fetch result arrives the list holds only this root entry.
			if(this.parentPage != null){
				this.categoriesList.add(new SelectableCategory(null, rootCategoryName));
			}
		}
		
		protected abstract CategorySelectionSubPage createCategorySelectionSubPage();
		
		public void actionOpenCategorySelectionPage() {
			// A new sub page instance is created on each open.
			this.mainView.openPage(createCategorySelectionSubPage());
		}
		
		protected abstract void startFetchingCategoriesRun();
		
		public void startFetchingCategories(){
			startFetchingCategoriesRun();
		}
		
		/**
		 * Replaces the whole contents rather than appending, with the root entry re-added first;
		 * an empty result leaves only the root, and a null list throws at addAll.
		 */
		public void categoriesFetchResult(List<SelectableCategory> categoriesList){
			synchronized (this.categoriesList) {
				this.categoriesList.clear();
				if(this.parentPage != null){
					this.categoriesList.add(new SelectableCategory(null, this.rootCategoryName));
				}
				this.categoriesList.addAll(categoriesList);
			}
			// The listener is called outside the lock and on whatever thread delivered the result,
			// which is why the sub page posts its refresh to the UI thread.
			if(this.categoriesUpdatedListener != null){
				this.categoriesUpdatedListener.categoriesUpdated();
			}
		}
		
		
		public List<SelectableCategory> getAvailableCategories(){
			synchronized (this.categoriesList) {
				// A snapshot copy, so the caller can iterate while a new fetch result replaces the
				// contents.
				return new ArrayList<>(this.categoriesList);
			}
		}
		
		
		public AbstractPage getParentPage() {
			return this.parentPage;
		}
		
		
		public void setCategoriesUpdatedListener(SelectableCategoriesFetcherListener categoriesUpdatedListener) {
			this.categoriesUpdatedListener = categoriesUpdatedListener;
		}
	}
	
	private ListView categoriesListView;
	private OLLArrayAdapter<SelectableCategory> categoriesListAdapter;
	private final SelectableCategoriesFetcher categoriesFetcher;
	private final View listHeaderView;
	/**
	 * Gray resolved once in the constructor and used to tint the root row's icon.
	 */
	private final int rootColor;
	private final String title;
	
	
	public CategorySelectionSubPage(MainView mainView, SelectableCategoriesFetcher categoriesFetcher) {
		this(mainView, categoriesFetcher, null);
	}
	
	
	public CategorySelectionSubPage(MainView mainView, SelectableCategoriesFetcher categoriesFetcher, String title) {
		super(mainView);
		this.categoriesFetcher = categoriesFetcher;
		this.listHeaderView = createListHeaderView();
		this.rootColor = AndroidUtils.getColor(this.controller.getMainActivity(), R.color.gray);
		this.title = title;
	}
	
	/**
	 * Can return null if there is no list header required
	 */
	private View createListHeaderView() {
		return null;
	}
	
	@NonNull
	public static OLLArrayAdapter<SelectableCategory> createCategoriesArrayAdapter(final Activity activity){
		// Public variant with no parent page, so no row is treated as root and every position gets
		// an indexed color.
		return createCategoriesArrayAdapter(activity, null, 0, 0);
	}
	
	@NonNull
	private static OLLArrayAdapter<SelectableCategory> createCategoriesArrayAdapter(final Activity activity, @Nullable final AbstractPage parentPage, final int rootCategoryDrawableResId, final int rootColor){
		return new OLLArrayAdapter<SelectableCategory>(activity, android.R.layout.simple_list_item_1) {
			@Override
			@NonNull
			public View ollGetView(int position, View convertView, ViewGroup parent) {
				View rowView;
				if (convertView == null) {
					LayoutInflater inflater = activity.getLayoutInflater();
					rowView = inflater.inflate(R.layout.component_categories_list_element, parent, false);
					
					// The holder is stored as the row's tag so recycled rows skip the view
					// lookups.
					rowView.setTag(new CategoryViewHolder(rowView));
				}else {
					rowView = convertView;
				}
				
				final CategoryViewHolder holder = (CategoryViewHolder) rowView.getTag();
				
				// The root row only exists when a parent page is given, matching the fetcher,
				// which adds the root entry only in that case.
				if(position == 0 && parentPage != null){ //put the root option
					holder.iconView.setBackgroundResource(rootCategoryDrawableResId);
					holder.iconView.setPaintColor(rootColor);
				}else{
					// The index is shifted past the root row so the first real category gets color
					// index 0; with a parent page position 3 uses index 2, without one it uses
					// index 3.
					int color = OLLAppBranding.getCategoryColorForIndex(activity, position - (parentPage != null? 1 : 0));
					// The circle is drawn at the icon's layout width and height.
					int width = holder.iconView.getLayoutParams().width;
					int height = holder.iconView.getLayoutParams().height;
					holder.iconView.setBackgroundDrawable(AndroidUtils.createDrawableCircleWithColor(width, height, color));
					holder.iconView.setPaintColor(color);
				}
				
				SelectableCategory event = getItem(position);
				assert event != null;
				holder.nameTextView.setText(event.categoryName);
				return rowView;
			}
		};
	}
	
	/**
	 * Makes a page's title act as a drop-down: a light background on the title's parent, a 24dp
	 * arrow on the right with an 8dp margin, and 36dp right padding on the title so its text stays
	 * clear of the 24+8dp arrow area. Each call adds another arrow view.
	 */
	public static void setTitleDropDownClickListener(MainView mainView, AbstractPage page, OLLAOnClickListener clickListener){
		MainActivity mainActivity = mainView.getController().getMainActivity();
		
		TextView topTitleTextView = page.getTitleView();
		assert topTitleTextView != null;
		
		View titleLayout = (View)topTitleTextView.getParent();
		OLLRFBGDrawable.createSquareLightBgNoBorder(titleLayout);
		
		ViewGroup titleContainer = (ViewGroup) topTitleTextView.getParent();
		
		ViewWithFlatScaledBackground dropDownIndicator = new ViewWithFlatScaledBackground(mainActivity);
		dropDownIndicator.setBackgroundResource(R.drawable.ic_arrow_drop_down);
		dropDownIndicator.setPaintColor(Color.BLACK);
		dropDownIndicator.setPaintPressedColor(Color.BLACK);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int)AndroidUtils.dipToPixels(mainActivity, 24), (int)AndroidUtils.dipToPixels(mainActivity, 24));
		layoutParams.rightMargin = (int)AndroidUtils.dipToPixels(mainActivity, 8);
		layoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		titleContainer.addView(dropDownIndicator, layoutParams);
		topTitleTextView.setPadding((int)AndroidUtils.dipToPixels(mainActivity, 8), topTitleTextView.getPaddingTop(), (int)AndroidUtils.dipToPixels(mainActivity, 36), topTitleTextView.getPaddingBottom());
		
		titleLayout.setOnClickListener(clickListener);
	}
	
	
	@Override
	public int getInAnimation() {
		return 3;
	}
	
	@Override
	public int getOutAnimation() {
		return 2;
	}
	
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.CATEGORY_SELECTION;
	}
	
	
	@Override
	public final int getLayoutID() {
		return R.layout.subpage_category_selection;
	}
	
	
	@Override
	protected int getTitleStringResId() {
		return R.string.categories;
	}
	
	
	@Override
	public final void initComponents(View subPageView) {
		
		// A given title replaces the default categories string.
		if(this.title != null){
			setTitleComponentText(this.title);
		}
		
		this.categoriesListView = (ListView) subPageView.findViewById(R.id.subpage_category_selection_listview);
		// The header is added before the adapter is set, and the click handler subtracts the
		// header count to match.
		if(this.listHeaderView != null){
			this.categoriesListView.addHeaderView(this.listHeaderView);
		}
		
		// Uses the fetcher's parent page so the adapter treats position 0 as root exactly when the
		// fetcher has put a root entry there.
		this.categoriesListAdapter = createCategoriesArrayAdapter(this.controller.getMainActivity(), this.categoriesFetcher.parentPage, this.categoriesFetcher.rootCategoryIconResId, this.rootColor);
		
		this.categoriesListView.setAdapter(this.categoriesListAdapter);
		this.categoriesListView.setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {
			@Override
			protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, OLLAUIActionListenerCallback uiActionListenerCallback) {
				
				// ListView positions count header rows, so the header count is removed to index
				// into the adapter.
				SelectableCategory category = CategorySelectionSubPage.this.categoriesListAdapter.getItem(position - CategorySelectionSubPage.this.categoriesListView.getHeaderViewsCount());
				assert category != null;
				// The subclass is told first, with a null id for the root entry, before the parent
				// title changes and the page closes.
				categorySelected(category.categoryId);
				
				AbstractPage parentPage = CategorySelectionSubPage.this.categoriesFetcher.getParentPage();
				if(parentPage != null){
					parentPage.setTitleComponentText(category.categoryName);
				}
				
				closeSubPage();
				
				uiActionListenerCallback.onUIActionCompleted(category.categoryId);
			}
		});
		
		// Replaces any listener set earlier on this fetcher; the call right after fills the list
		// from what has already been fetched, without waiting for the next result.
		this.categoriesFetcher.setCategoriesUpdatedListener(new SelectableCategoriesFetcherListener() {
			@Override
			public void categoriesUpdated() {
				updateCategoriesList();
			}
		});
		updateCategoriesList();
	}
	
	private void updateCategoriesList() {
		// Fetch results can arrive off the UI thread, and the adapter must be changed on the UI
		// thread.
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateCategoriesListRun();
			}
		});
	}
	
	private void updateCategoriesListRun() {
		// Cleared and refilled from a fresh snapshot, so the rows always mirror the fetcher's
		// current list, root entry included.
		this.categoriesListAdapter.clear();
		List<SelectableCategory> availableCategories = this.categoriesFetcher.getAvailableCategories();
		for(SelectableCategory category : availableCategories){
			this.categoriesListAdapter.add(category);
		}
		this.categoriesListAdapter.notifyDataSetChanged();
	}
	
	
	protected abstract void categorySelected(Integer categoryId);
	

	@Override
	public void viewAdded() {
		super.viewAdded();
		// Hides any open soft keyboard once the sub page's view is shown.
		AndroidUtils.hideSoftKeyboard(this.controller.getMainActivity(), this.view);
	}
	
	
	@Override
	public synchronized void kill() {
		super.kill();
		// Detached so later fetch results no longer refresh this killed page's adapter.
		this.categoriesFetcher.setCategoriesUpdatedListener(null);
	}

	public static final class CategoryViewHolder {
		public final ViewWithFlatScaledBackground iconView;
		public final TextView nameTextView;

		public CategoryViewHolder(View convertView) {
			this.iconView = (ViewWithFlatScaledBackground) convertView.findViewById(R.id.component_categories_list_element_iconview);
			this.nameTextView = (TextView) convertView.findViewById(R.id.component_categories_list_element_name_textview);
		}
	}
}
