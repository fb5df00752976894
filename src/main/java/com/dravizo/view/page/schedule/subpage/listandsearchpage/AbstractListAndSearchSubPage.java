/*
 * Shows a page with a locally loaded, filterable list of items and, when a SearchHandler is
 * supplied, a second list of search results with a status footer. initComponents gives each
 * ListView its own adapter from createItemsListAdapter, and both lists share one click listener.
 * It also builds a UITitleSearchInfo whose results are converted and copied into the search
 * adapter on the UI thread. refreshUIImpl loads the local list, passes it through
 * getFilteredItemList and refills the local adapter. updateSearchResultsListViewHeaderRun rebuilds
 * the footer after each edit of the search text and each change of results, so the footer always
 * reflects the current search state.
 */
package com.dravizo.view.page.schedule.subpage.listandsearchpage;

import android.annotation.SuppressLint;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.drawables.OLLRFBGDrawable;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.ViewWithFlatScaledBackground;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.utils.Callback;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.uidatainfo.UITitleSearchInfo;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractListAndSearchSubPage<T, S> extends AbstractSubPage {
    
	/**
	 * Created once in the constructor; null means the page offers no search, which hides the
	 * search button and leaves the footer with no no-result text.
	 */
	@Nullable
	private final SearchHandler<S> searchHandler;
	
	/**
	 * Assigned in initComponents, so it is null before that call; protected so subclasses can read
	 * the search state.
	 */
	protected UITitleSearchInfo<S> uiSearchInfo;
	
	/**
	 * Backs the main list; filled only by refreshUIRun.
	 */
	private OLLArrayAdapter<T> localListViewAdapter;
	
	/**
	 * A second adapter from the same factory, so search results never mix with the local items.
	 */
	private OLLArrayAdapter<T> searchResultListViewAdapter;
	
	/**
	 * Footer under the search results list, restyled by updateSearchResultsListViewHeaderRun for
	 * each search state.
	 */
	private SearchResultFooterViewHolder searchResultsListViewFooterViewHolder;
	
	
	
	
	/**
	 * @param mainView the main view
	 */
	protected AbstractListAndSearchSubPage(MainView mainView) {
	    super(mainView);
	    
	    // createSearchHandler runs during the superclass constructor, before the subclass's own
	    // field initializers and constructor body, so implementations cannot depend on subclass
	    // fields here.
	    this.searchHandler = this.createSearchHandler();
	}
	
	/**
	 * Shorter text is never sent to the handler; for example "a" (length 1) gives a null result
	 * and the footer shows the minimum-length hint.
	 */
	protected static int getMinimumSearchCharNumber() {
        return 2;
    }
	
	/**
	 * A negative value means the page has no empty-state text view.
	 */
	protected abstract int getEmptyStateTextViewTextResId();
	
	protected abstract OLLArrayAdapter<T> createItemsListAdapter();
	
	protected abstract void getLocalItemList(Callback<List<T>> callback);
	
	/**
	 * Allows to implement local filtering.
	 * Use this when items are coming from a local source.
	 * 
	 * @param localItemList the item list to filter
	 * @param callback callback called with the filtered list
	 */
	protected void getFilteredItemList(List<T> localItemList, Callback<List<T>> callback) {
	    // A null input list yields an empty list, and null items are dropped before passesFilter
	    // is asked; for example [a, null, b] with the default filter gives [a, b]. Because of
	    // this, the local list never holds nulls.
	    List<T> res = new ArrayList<>();
	    if(localItemList != null) {
	        for(T itemObj : localItemList) {
	            if(itemObj != null) {
	                if(this.passesFilter(itemObj)) {
	                    res.add(itemObj);
	                }
	            }
	        }
	    }
	    // The callback is always called synchronously here, even when the result is empty.
	    callback.result(res);
	}
	
	/**
	 * @param itemObj the item to test
	 * @return true if this item should be in the list
	 */
	protected boolean passesFilter(@NonNull T itemObj) {
	    // The default keeps every non-null item.
	    return true;
	}
	
	@Override
	@SuppressLint("InflateParams")
	protected void initComponents(View rootView) {
		
		if(this.searchHandler == null) {
			this.setSearchButtonVisible(false);
		}
		
		// Empty state text view
		int emptyStateTextViewTextResId = this.getEmptyStateTextViewTextResId();
		TextView emptyStateTextView;
		// Only a negative id skips the view; zero is not negative, so it would be passed to
		// setText.
		if(emptyStateTextViewTextResId < 0) {
		    emptyStateTextView = null;
		}else {
    		emptyStateTextView = (TextView)rootView.findViewById(R.id.subpage_list_and_search_empty_state_textview);
    		emptyStateTextView.setText(emptyStateTextViewTextResId);
		}
		
		// List View
		ListView listView = (ListView)rootView.findViewById(R.id.subpage_list_and_search_listview);
		
		this.localListViewAdapter = this.createItemsListAdapter();
		if(emptyStateTextView != null) {
		    final TextView emptyStateTextViewFinal = emptyStateTextView;
		    // Each notifyDataSetChanged on the local adapter shows the empty-state text when the
		    // adapter holds no items and hides it otherwise.
		    this.localListViewAdapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    // When already on the UI thread, runOnUiThread runs the visibility change
                    // immediately.
                    AbstractListAndSearchSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            emptyStateTextViewFinal.setVisibility(AbstractListAndSearchSubPage.this.localListViewAdapter.isEmpty() ? View.VISIBLE : View.GONE);
                        }
                    });
                }
            });
		}
	    
		listView.setAdapter(AbstractListAndSearchSubPage.this.localListViewAdapter);
		
		
		// One listener serves both the local and the search list, so actionClickItem receives
		// items from either list.
		OLLAOnItemClickListener itemClickListener = new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {
			@Override
			protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, OLLAUIActionListenerCallback uiActionListenerCallBack) {
				Object item = parent.getItemAtPosition(position);
				// A null item means a footer row was clicked; the local list cannot hold nulls
				// because of the filtering above.
				if(item == null) {
					// clicked on the list footer
					if(AbstractListAndSearchSubPage.this.searchHandler != null) {
						Runnable noSearchResultClickRunnable = AbstractListAndSearchSubPage.this.searchHandler.getNoSearchResultClickRunnable();
						if(noSearchResultClickRunnable != null) {
							noSearchResultClickRunnable.run();
						}
					}
				}else {
					// Non-footer rows come from adapters holding T, and search results are
					// converted to T before being added.
					@SuppressWarnings("unchecked")
                    T localListItem = (T)item;
					AbstractListAndSearchSubPage.this.actionClickItem(localListItem, uiActionListenerCallBack);
				}
			}
		};
		
		listView.setOnItemClickListener(itemClickListener);
		
		// Search Handler components UI setup
		this.searchResultsListViewFooterViewHolder = new SearchResultFooterViewHolder(this.controller.getMainActivity().getLayoutInflater().inflate(R.layout.component_last_and_search_list_footer, null));
		this.uiSearchInfo = new UITitleSearchInfo<S>(this.controller.getMainActivity(), this, rootView, 0) {
		    @Override
            protected void performSearch(String searchText, Callback<List<S>> callback) {
                if(AbstractListAndSearchSubPage.this.searchHandler != null) {
                    
                    // Short or empty text reports null instead of calling the handler, so the
                    // handler only sees queries of at least getMinimumSearchCharNumber characters.
                    if(Utils.isStringNullOrEmpty(searchText) || searchText.length() < getMinimumSearchCharNumber()) {
                        callback.result(null);
                    }else {
                        AbstractListAndSearchSubPage.this.searchHandler.performSearch(searchText, callback);
                    }
                }
            }
            @Override
            protected void searchResultListChanged(final List<S> _resource) {
                // The handler may deliver results on any thread, for example after a network call,
                // so the adapter update is posted to the UI thread.
                AbstractListAndSearchSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(AbstractListAndSearchSubPage.this.searchHandler != null) {
                            // The old results are replaced and not merged; a null result list
                            // leaves the adapter empty.
                            AbstractListAndSearchSubPage.this.searchResultListViewAdapter.clear();
                            if(_resource != null) {
                                for(S localListItem : _resource) {
                                    AbstractListAndSearchSubPage.this.searchResultListViewAdapter.add(AbstractListAndSearchSubPage.this.searchResultToListObject(localListItem));
                                }
                            }
                            AbstractListAndSearchSubPage.this.searchResultListViewAdapter.notifyDataSetChanged();
                            
                            // The footer depends on the result count, so it is refreshed after the
                            // adapter changes.
                            AbstractListAndSearchSubPage.this.updateSearchResultsListViewHeaderRun();
                        }
                    }
                });
            }
        };
        
        this.uiSearchInfo.getSearchResultListView().setVisibility(View.VISIBLE);
        this.searchResultListViewAdapter = this.createItemsListAdapter();
        // The footer is added before setAdapter, because older Android releases reject
        // addFooterView once an adapter is set.
        this.uiSearchInfo.getSearchResultListView().addFooterView(this.searchResultsListViewFooterViewHolder.view);
        this.uiSearchInfo.getSearchResultListView().setAdapter(this.searchResultListViewAdapter);
        this.uiSearchInfo.getSearchResultListView().setOnItemClickListener(itemClickListener);
        
        // Only afterTextChanged is used, so the minimum-length hint appears or disappears as the
        // user types, before any search result arrives.
        this.uiSearchInfo.getSearchEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                AbstractListAndSearchSubPage.this.updateSearchResultsListViewHeaderRun();
            }
        });
        
        // Sets the footer's initial state, which is the minimum-length hint while the search text
        // is shorter than the minimum.
        this.updateSearchResultsListViewHeaderRun();
        
        // Starts the first load of the local list through refreshUIImpl.
        this.refreshUI();
	}
	
	@Override
    protected final void refreshUIImpl(final Runnable _refreshEndRunnable) {
		this.setWaitViewVisible(true);
		
		// First the local list ...
		this.getLocalItemList(new Callback<List<T>>() {
		    @Override
		    public void result(@Nullable final List<T> _resultParam) {
		        // ... then the filtered result
		        AbstractListAndSearchSubPage.this.getFilteredItemList(_resultParam, new Callback<List<T>>() {
                    @Override
                    public void result(@Nullable final List<T> _filteredResult) {
                        // The filter callback may arrive off the UI thread, so only the adapter
                        // work is posted.
                        AbstractListAndSearchSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AbstractListAndSearchSubPage.this.refreshUIRun(_filteredResult);
                            }
                        });
                        
                        AbstractListAndSearchSubPage.this.setWaitViewVisible(false);
                        _refreshEndRunnable.run();
                    }
                });
		    }
		});
	}
	
	/**
	 * Expects a non-null list; the default getFilteredItemList always supplies one, and overrides
	 * need to do the same.
	 */
	private void refreshUIRun(List<T> items) {
		// run on ui thread
	    this.localListViewAdapter.clear();
		for(T localListItem : items) {
		    this.localListViewAdapter.add(localListItem);
		}
		// This notification also drives the empty-state observer registered in initComponents.
		this.localListViewAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Called when an item is clicked in the list
	 * @param itemObj object of the item clicked
	 * @param _callback callback for feedback when the ui action ends
	 */
	protected abstract void actionClickItem(@NonNull T itemObj, OLLAUIActionListenerCallback _callback);
	
	@Override
	protected int getSoftInputMode() {
		// The window pans rather than resizes when the keyboard opens.
		return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_list_and_search;
	}
	
	/**
	 * Creates and returns the search handler to be used by this page
	 * 
	 * @return the search handler
	 */
	@Nullable
	protected abstract SearchHandler<S> createSearchHandler();
	
	/**
	 * Converts a search result to a list displayable type of object
	 * 
	 * @param _localListItem item to convert
	 * @return the converted object
	 */
	@SuppressWarnings("unchecked")
    private T searchResultToListObject(S _localListItem) {
	    // The cast is unchecked, so search results need to be T instances; otherwise the failure
	    // surfaces later, where the adapter or actionClickItem uses the item as a T.
	    return (T)_localListItem;
	}
	
	/**
	 * @return the action tracked when the no result footer is clicked, UNDEFINED by default
	 */
	@NonNull
	protected OLLAAppAction getNoResultClickedAction() {
		return OLLAAppAction.UNDEFINED;
	}
	
	/**
	 * The checks run in priority order: text too short, then a search in progress, then results
	 * present, then no results. For example, "ab" while a search is in progress shows the
	 * searching text; if that search then returns zero results and the handler has a click
	 * runnable, the footer becomes highlighted and clickable.
	 */
	private void updateSearchResultsListViewHeaderRun() {
		
		if(this.uiSearchInfo.getCurrentSearchText().length() < getMinimumSearchCharNumber()) {
			
			// Every non-clickable state resets the background, hides the icon and removes the
			// click listener, undoing what the clickable state set.
			this.searchResultsListViewFooterViewHolder.view.setBackgroundColor(Color.TRANSPARENT);
			this.searchResultsListViewFooterViewHolder.iconView.setVisibility(View.GONE);
			this.searchResultsListViewFooterViewHolder.textView.setText(this.controller.getMainActivity().getString(R.string.search_minimum_char_message, getMinimumSearchCharNumber()));
			this.searchResultsListViewFooterViewHolder.view.setOnClickListener(null);
			
		}else if(this.uiSearchInfo.isSearchInProgress()) {
			
			this.searchResultsListViewFooterViewHolder.view.setBackgroundColor(Color.TRANSPARENT);
			this.searchResultsListViewFooterViewHolder.iconView.setVisibility(View.GONE);
			this.searchResultsListViewFooterViewHolder.textView.setText(R.string.searching_ellipsize);
			this.searchResultsListViewFooterViewHolder.view.setOnClickListener(null);
			
		} else if(this.searchResultListViewAdapter.getCount() > 0) {
			
			this.searchResultsListViewFooterViewHolder.view.setBackgroundColor(Color.TRANSPARENT);
			this.searchResultsListViewFooterViewHolder.iconView.setVisibility(View.GONE);
			this.searchResultsListViewFooterViewHolder.textView.setText(this.controller.getMainActivity().getString(R.string.refine_search_text));
			this.searchResultsListViewFooterViewHolder.view.setOnClickListener(null);
			
		} else {
		    // The no-result state is clickable only when the handler exists and supplies a
		    // runnable; with no handler the text is left unchanged.
		    if((this.searchHandler == null) || (this.searchHandler.getNoSearchResultClickRunnable() == null)) {
		        
		        this.searchResultsListViewFooterViewHolder.view.setBackgroundColor(Color.TRANSPARENT);
	            this.searchResultsListViewFooterViewHolder.iconView.setVisibility(View.GONE);
	            if(this.searchHandler != null) {
	                this.searchResultsListViewFooterViewHolder.textView.setText(this.searchHandler.getNoSearchResultTextResId());
	            }
	            this.searchResultsListViewFooterViewHolder.view.setOnClickListener(null);
	            
		    }else {
    			
    			// Gives the footer a light square background, which marks it as clickable.
    			OLLRFBGDrawable.createSquareLightBgNoBorder(this.searchResultsListViewFooterViewHolder.view);
    			this.searchResultsListViewFooterViewHolder.iconView.setVisibility(View.VISIBLE);
    			this.searchResultsListViewFooterViewHolder.textView.setText(this.searchHandler.getNoSearchResultTextResId());
    			
    			// Add custom actions
                final Runnable noSearchResultClickRunnable = this.searchHandler.getNoSearchResultClickRunnable();
                if(noSearchResultClickRunnable == null) {
                    this.searchResultsListViewFooterViewHolder.view.setOnClickListener(null);
                }else {
                    // The tracked action comes from getNoResultClickedAction; the runnable runs
                    // before completion is reported to the callback.
                    this.searchResultsListViewFooterViewHolder.view.setOnClickListener(new OLLAOnClickListener(this.getNoResultClickedAction()) {
                        @Override
                        public void onClickImpl(View view, OLLAUIActionListenerCallback uiActionListenerCallBack) {
                            noSearchResultClickRunnable.run();
                            uiActionListenerCallBack.onUIActionCompleted();
                        }
                    });
                }
		    }
		}
	}
	
	/**
	 * Wrapper holding the views for the search results list view footer
	 */
	static final class SearchResultFooterViewHolder {
		
		/**
		 * The root footer view; its background and click listener change with the search state.
		 */
		public final View view;
		public final ViewWithFlatScaledBackground iconView;
		public final TextView textView;
		
		/**
		 * @param view the footer view
		 */
		public SearchResultFooterViewHolder(View view) {
			this.view = view;
			this.iconView = (ViewWithFlatScaledBackground)view.findViewById(R.id.component_last_and_search_list_footer_icon);
			// The icon is painted gray once here; its visibility is then toggled per state.
			this.iconView.setPaintColor(AndroidUtils.getColor(view, R.color.gray));
			this.textView = (TextView)view.findViewById(R.id.component_last_and_search_list_footer_text);
		}
	}
	
	/**
	 * Interface of an object that handles searching in this class
	 */
	protected interface SearchHandler<T> {
		
		/**
		 * Performs the actual search using the implementation "control" search option.
		 * This could be a server call for example.
		 * 
		 * @param query the search query
	     * @param callback callback called with the list of results
		 */
	    void performSearch(String query, Callback<List<T>> callback);
		
	    /**
	     * @return the string res id for the no search result text
	     */
	    int getNoSearchResultTextResId();
		
		/**
		 * @return the runnable executed when the "no results text" is clicked, or null
		 */
		@Nullable
		Runnable getNoSearchResultClickRunnable();
	}
    
}
