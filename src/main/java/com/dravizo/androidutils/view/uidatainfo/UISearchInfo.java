package com.dravizo.androidutils.view.uidatainfo;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.app.controller.service.analytics.AnalyticsHandler;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.utils.Callback;
import com.dravizo.utils.Utils;

import java.util.List;

/**
 * Runs at most one search at a time. Text typed during a request is marked by requestNeeded and
 * searched once that request ends. Stale results are dropped.
 */
public abstract class UISearchInfo<T> {
	
	private final Activity activity;
	private final View inflatedView;
	
	protected final EditText searchEditText;
	private final View searchProgressbar;
	
	private boolean listenTextChanges = true;
	private boolean clearingSearch = false;
	
	private final int searchCharNumberThreshold;
	
	private View clearSearchButton;
	
	/**
	 * The state below is read and written under this lock, because search callbacks may arrive on
	 * other threads.
	 */
	private final Object searchActionsMutex = new Object();//synchronize all actions on the view object
	private boolean requestOnGoing = false;
	//requestNeeded might be true even if requestOnGoing is false, when the request on going does not correspond to the most current text in the editText
	private boolean requestNeeded = false;
	
	private String lastSearchText = "";
	private final int initialSearchEditTextRightPadding;
	
	/////////////////////////////////////////////////////////

	/**
	 * Constructor with default searchCharNumberThreshold = 3
	 * 
	 * @param searchEditTextId
	 * 			The R.id.xxx of the EditText that will be used as the search bar
	 * @param progressbarId
	 * 			The R.id.xxx of the View that will be used during search operations
	 * @param clearSearchButtonId
	 * 			The R.id.xxx of the View that will be used as the clear search button. When clicked, the clear the search bar and clear focus.
	 * 			 The button will be hidden/displayed depending on the content of the search bar. Optional (-1 if none)
	 */
    public UISearchInfo(final Activity activity, final View inflatedView, int searchEditTextId, int progressbarId, int clearSearchButtonId) {
    	// Example: with the default threshold of 3, typing "ab" clears the results and typing
    	// "abc" starts a search.
    	this(activity, inflatedView, 3, searchEditTextId, progressbarId, clearSearchButtonId);
    }
    
	/**
	 * 
	 * @param searchCharNumberThreshold
	 * 			The number of characters required in the {@link #searchEditText} before triggering asynchronous searches 
	 * @param searchEditTextId
	 * 			The R.id.xxx of the EditText that will be used as the search bar
	 * @param progressbarId
	 * 			The R.id.xxx of the View that will be used during search operations
	 * @param clearSearchButtonId
	 * 			The R.id.xxx of the View that will be used as the clear search button. When clicked, the clear the search bar and clear focus.
	 * 			 The button will be hidden/displayed depending on the content of the search bar. Optional (-1 if none)
	 */
	public UISearchInfo(final Activity activity, final View inflatedView, int searchCharNumberThreshold, int searchEditTextId, int progressbarId, int clearSearchButtonId) {
		this.activity = activity;
		this.inflatedView = inflatedView;
		
		this.searchCharNumberThreshold = searchCharNumberThreshold;
	      
        // Search bar
        this.searchEditText = (EditText) inflatedView.findViewById(searchEditTextId);
        // The original right padding is saved so it can be restored once text is entered. An empty
        // box uses 8 dip instead.
        this.initialSearchEditTextRightPadding = this.searchEditText.getPaddingRight();
        AndroidUtils.setViewPaddingRightDip(this.searchEditText, 8);
        this.searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			private boolean currentFocus = UISearchInfo.this.searchEditText.hasFocus();
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {//having this in the post insures that it's executed on the main thread
				// Focus is read again inside the post. Only a real change to focused is recorded,
				// which avoids duplicate analytics events.
				UISearchInfo.this.inflatedView.post(new Runnable() {
					@Override
					public void run() {
						boolean newFocus = UISearchInfo.this.searchEditText.hasFocus();
						if(currentFocus != newFocus) {
							currentFocus = newFocus;
							if(newFocus) {//gain focus
								AnalyticsHandler.recordNewAppEvent(UISearchInfo.this.searchEditText, AnalyticsHandler.getActionForTextBoxFocus());
							}
						}
					}
				});
			}
		});
        this.searchEditText.addTextChangedListener(new TextWatcher() {
        	private String previousText = UISearchInfo.this.searchEditText.getText().toString();
        	
        	@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
        		//text changed callback may be triggered if some other attributes other than text are modified. Don't consider them as a search.
        		if(!this.previousText.equals(UISearchInfo.this.searchEditText.getText().toString())) {
        			//text have changed
        			this.previousText = UISearchInfo.this.searchEditText.getText().toString();
        			
        			// clear search button fix
                 	if(Utils.isStringNullOrEmpty(this.previousText)) {
                 		AndroidUtils.setViewPaddingRightDip(UISearchInfo.this.searchEditText, 8);
                 	} else {
                 		AndroidUtils.setViewPaddingRightPx(UISearchInfo.this.searchEditText, UISearchInfo.this.initialSearchEditTextRightPadding);
                 	}
        			
        			// When listenTextChanges is off, the padding and the clear button still
        			// update, but no search starts.
        			if(UISearchInfo.this.listenTextChanges) {
	    				UISearchInfo.this.startSearch();//start search immediately
	    				
	    				// The search still runs while clearing, which resets the results through
	    				// the below-threshold branch. Only the analytics event is skipped.
	    				if(!UISearchInfo.this.clearingSearch) {
	    					//don't report clearing the search as a text change
		        			AnalyticsHandler.recordNewAppEvent(UISearchInfo.this.searchEditText, AnalyticsHandler.getActionForTextBoxChange());
		        		}
	        		}
        			
	        		//Clear button
	        		if(UISearchInfo.this.clearSearchButton != null) {
				        if(UISearchInfo.this.searchEditText.getText().length() == 0) {
				        	UISearchInfo.this.clearSearchButton.setVisibility(View.GONE);
	        			} else {
	        				UISearchInfo.this.clearSearchButton.setVisibility(View.VISIBLE);
	        			}
	        		}
        		}
    		}
    		
    		@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    		
    		@Override
			public void afterTextChanged(Editable s) {}
		});
        this.searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        this.searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				switch(actionId) {
					case EditorInfo.IME_ACTION_SEARCH:
						// Search only hides the keyboard. Searches are already driven by the text
						// changes.
						AndroidUtils.hideSoftKeyboard(UISearchInfo.this.activity, UISearchInfo.this.searchEditText);
						handled = true;
						break;
				}
				return handled;
			}
		});
        
        this.searchProgressbar = inflatedView.findViewById(progressbarId);
        // An id of -1 finds no view, so the clear button stays null and is skipped everywhere.
        this.clearSearchButton = inflatedView.findViewById(clearSearchButtonId);
        if(this.clearSearchButton != null) {
        	this.clearSearchButton.setOnClickListener(new OLLAOnClickListener(AnalyticsHandler.getActionForTextBoxClear()) {
				@Override
				public void onClickImpl(View _v, OLLAUIActionListenerCallback oLLAUIActionListenerCallback) {
					UISearchInfo.this.clearSearchAction();
					oLLAUIActionListenerCallback.onUIActionCompleted();
				}
			});
            this.clearSearchButton.setVisibility(View.GONE);
        }
        
        // Sets the initial progress bar state to not running.
        this.setRequestOnGoing(false);
	}
	
	private void actionClearSearchTextViewFocus() {
		AndroidUtils.hideSoftKeyboard(this.activity, this.inflatedView);
		UISearchInfo.this.searchEditText.clearFocus();
	}
	
	/**
	 * Clears the search bar, hide the keyboard and clear the search edit text focus
	 */
	protected final void clearSearchAction() {
		//performing search when clearing the search field is annoying
		this.clearingSearch = true;
		// The clearingSearch flag is valid only during this synchronous setText, since the watcher
		// runs inside it.
		this.searchEditText.setText("");
		this.clearingSearch = false;
		
		this.actionClearSearchTextViewFocus();
	}
	
	/**
	 * Returns the list view onScrollListener, to be used with a ListView.
	 * Automatically hides the soft keyboard when scrolling and clears the focus of the search edit text
	 */
	public final AbsListView.OnScrollListener getOnListViewScrollListener() {
		return this.onScrollListener;
	}
	
	private final AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Only a touch-driven scroll drops focus. Flings and programmatic scrolls do not.
			if(AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
				UISearchInfo.this.actionClearSearchTextViewFocus();
			}
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
	};
	
	/**
	 * Called when the search text changes.
	 * 		If the search bar contains {@link #searchCharNumberThreshold} characters or more, we call {@link #performSearch(String, Callback)} and after, call {@link #searchResultListChanged(List)}
	 * 		If the search bar contains less than {@link #searchCharNumberThreshold} characters, no calls are made and {@link #searchResultListChanged(List)} is directly called with null
	 */
	public void startSearch() {
		synchronized (this.searchActionsMutex) {
			String searchText = this.searchEditText.getText().toString();
			if(searchText.length() < this.searchCharNumberThreshold) {
				//less than searchCharNumberThreshold characters in the searchbar. Remove list.
				this.searchResultListChanged(null);
				// Recording the short text makes any in-flight result stale, so it is dropped when
				// it arrives.
				this.lastSearchText = searchText;
				this.setRequestOnGoing(false);
			} else {
				this.lastSearchText = searchText;
				// Only the latest text matters. Several edits during one request lead to a single
				// follow-up search.
				if(this.requestOnGoing) {
					//Request on going, wait until currentSearch is finished to start a new one
					this.requestNeeded = true;
				} else {
					//Request not on going, start asynchronous request
					this.setRequestOnGoing(true);
					this.performSearch(searchText, new Callback<List<T>>() {
						@Override
						public void result(@Nullable List<T> result) {
							// The callback keeps the text it was started with, so searchResult can
							// tell whether the result is stale.
							UISearchInfo.this.searchResult(searchText, result);
						}
					});
				}
			}
		}
	}
	
	/**
	 * Performs the search for the given text and passes the matching objects to the callback
	 */
	protected abstract void performSearch(String text, Callback<List<T>> callback);
	
	/**
	 * This method should add/remove objects from the array adapter depending on if they are in the list or not
	 * @param result
	 * 			null => empty
	 */
	protected abstract void searchResultListChanged(@Nullable List<T> result);
	
	private void searchResult(String searchText, List<T> result) {
		synchronized(this.searchActionsMutex) {
			this.setRequestOnGoing(false);
			
			// A stale result is discarded. The follow-up search reads the current text, not the
			// text that was queued.
			if(!this.lastSearchText.equals(searchText)) {
				//slow. Need to start another request
				if(this.requestNeeded) {
					this.requestNeeded = false;
					this.startSearch();
				}
			} else {
				this.customSearchResult(result);
			}
		}
	}
    
	/**
	 * Returns the current search text (search edit text content)
	 */
	@NonNull
	public final String getCurrentSearchText() {
		return this.searchEditText.getText().toString();
	}
	
	/**
	 * Custom search result function. Feed search results from an external source other than {@link #performSearch(String, Callback)}.
	 * If this method is called without stopping the current current request, the result might be overriden if the 'threshold' is not reached
	 * @param result
	 * 			null => empty
	 */
	public final void customSearchResult(List<T> result) {
		synchronized(this.searchActionsMutex) {
			// External results also end the request state and flush any pending search.
			this.setRequestOnGoing(false);
			this.searchResultListChanged(result);
			
			//make other calls if necessary
			if(this.requestNeeded) {
				this.requestNeeded = false;
				this.startSearch();
			}
		}
	}
	
	/////////////////////////////////////////////////////////
	
	
	/**
	 * Sets the search edit text content without triggering any search
	 * @param text
	 * 			The text to set
	 */
	public final void setSearchTextWithoutTriggeringSearch(String text) {
		// This relies on the watcher running synchronously inside the text change. The flag is
		// reset right after.
		this.listenTextChanges = false;
		AndroidUtils.setEditTextAndPlaceCursorToTheEnd(this.searchEditText, text);
		this.listenTextChanges = true;
	}
	
	public EditText getSearchEditText() {
		return this.searchEditText;
	}
	
	/**
	 * This method serves to override the state (search started) in case there is a way to know externally that a search started of finished.
	 * @param started
	 * 			True if we want the search progressbar to be displayed, False otherwise
	 */
	public final void setSearchStarted(boolean started) {
		this.setRequestOnGoing(started);
	}
	
	/**
	 * Returns true if there is a request in progress
	 */
	public final boolean isSearchInProgress() {
		return this.requestOnGoing;
	}
	
	/**
	 * Updates the request state and the progress bar visibility
	 */
	private void setRequestOnGoing(boolean onGoing) {
		final boolean _onGoing = onGoing;
		// The flag changes at once, but the progress bar updates later on the UI thread.
		this.requestOnGoing = _onGoing;
		//UI update on UI Thread
		this.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				//update progressbar visibility
				if(_onGoing) {
					if(UISearchInfo.this.searchProgressbar != null) {
						UISearchInfo.this.searchProgressbar.setVisibility(View.VISIBLE);
					}
					
				} else {
					if(UISearchInfo.this.searchProgressbar != null) {
						// INVISIBLE rather than GONE, so the layout does not shift when the bar
						// toggles.
						UISearchInfo.this.searchProgressbar.setVisibility(View.INVISIBLE);
					}
				}
			}
		});
	}
}
