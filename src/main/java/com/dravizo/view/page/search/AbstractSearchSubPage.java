package com.dravizo.view.page.search;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.OLLAListView;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.androidutils.view.uidatainfo.UISearchInfo;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.utils.Callback;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.uicomponents.OLLListElementDisplay;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles a search bar overlay in which a search bar appears along with a
 * list of clickable elements that reacts to the search query.
 *
 * @param <T> the type of search result
 */
public abstract class AbstractSearchSubPage<T> extends AbstractSubPage{
    
	
	////// DISPLAY CUSTOMIZATION //////
	
	
	
	protected int getSearchCharNumberThreshold(){
		// This is the number of characters the query needs before a search runs. A value of 0
		// makes initComponents start a search at once, so the full list shows before anything is
		// typed.
		return 1;
	}
	
	
	/**
	 * @return the hint text that should be displayed in the search edit text
	 */
	@NonNull
	protected abstract String getSearchHintText();
	
	/**
	 * @param searchable the text to highlight
	 * @param searchQuery the search query, split into words on spaces
	 * @return the searchable text with every occurrence of each query word shown in bold black
	 */
	private static Spanned getHtmlHighlightedString(String searchable, String searchQuery){
		// Both the searchable text and every query word go through the same normalization, so a
		// match can be found even where the two differ in the way normalization evens out.
		String nornmalizedSearchable = Utils.normalizeString(searchable);
		
        
		Spannable html = Spannable.Factory.getInstance().newSpannable(searchable);
        
        // Several spaces in a row give empty words, and those are skipped below. Each word is
        // highlighted on its own, so "jo sm" bolds both "jo" and "sm".
        String[] subQueries = searchQuery.split(" ");
        
        for(String subQuery : subQueries){
        	subQuery = Utils.normalizeString(subQuery);
            
            if(Utils.isStringNullOrEmpty(subQuery)){
                continue;
            }
            
            // Matches are found in the normalized copy but the spans are set on the original text,
            // so the offsets only line up while normalizing keeps the length of the string.
            int start = nornmalizedSearchable.indexOf(subQuery);
            while(start != -1){
            	int end = start + subQuery.length();
            	
                // If setSpan throws, for example on an end offset beyond the text, only that one
                // match loses its highlight and the rest of the text is still returned.
                try{
                    ForegroundColorSpan fcs = new ForegroundColorSpan(Color.BLACK);
                    StyleSpan boldSpan = new StyleSpan(android.graphics.Typeface.BOLD);
                    html.setSpan(fcs, start, end , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    html.setSpan(boldSpan, start, end , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                catch(Throwable e){
                    e.printStackTrace();
                }
                
                // The search resumes after the whole match, so overlapping matches are not
                // highlighted; for example, "aa" in "aaa" is bolded only once, at 0..2.
                start = nornmalizedSearchable.indexOf(subQuery, start + subQuery.length());
            }
        }
        
        return html;
	}
	
	/**
	 * @return a search result's raw id represented as an int, reported when the result is selected
	 */
	protected abstract int getSearchResultId(@NonNull T searchResult);
	
	@NonNull
	protected SimpleListElementDisplay.RowLayout getSearchResultRowLayout(){
		return SimpleListElementDisplay.RowLayout.VERY_BIG_ROW;
	}
	
	protected boolean isSearchResultRowIconOutlined(){
		return true;
	}
	
	/**
	 * @return the text corresponding to the search result's title textview
	 */
	protected abstract String getSearchResultTitle(@NonNull T searchResult);
	
	/**
	 * @return the text corresponding to the search result's short description textview
	 */
	protected abstract String getSearchResultShortDescription(@NonNull T searchResult);
	
	/**
	 * @return the text corresponding to the search result's long description textview
	 */
	protected abstract String getSearchResultLongDescription(@NonNull T searchResult);
	
	/**
	 * @return the image url corresponding to the search result's image url
	 */
	protected abstract String getSearchResultImgUrl(@NonNull T searchResult);
	
	/**
	 * @return the image corresponding to the search result's large hint image
	 */
	protected abstract AndroidImageLoaderUtils.OLLLoadableImage getSearchResultHintImg(T searchResult);
	
	
	/**
	 * Performs the action for selecting a particular search result.
	 */
	protected abstract void actionClickOnSearchResult(@NonNull T searchResult);
	
	
	/**
	 * 
	 * @return the place holder message for no search results that will be displayed in no results textview
	 */
	@Nullable
	protected abstract String getNoResultsPlaceHolderText();
	
	
	
	
	
	
	
	

	/************************************************************
	 *  VIEW CODE:                                              *
	 ************************************************************/
	
	
	@Override
	public boolean isFullScreen(){
		return true;
	}
	
	@Override
	public boolean isTransparent(){
		return true;
	}
	
	@Override
	public int getInAnimation(){
		return 4;
	}
	
	@Override
	public int getOutAnimation(){
		return 4;
	}
	
	
	@Override
	protected int getSoftInputMode(){
		return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
	}
	
	protected AbstractSearchSubPage(MainView mainView){
		super(mainView);
	}
	
	
	@Override
	public int getLayoutID(){
		return R.layout.subpage_search_overlay;
	}
	
	
    private EditText searchEditText;
    private TextView noSearchResultsTextView;
    
	@Override
	public final void initComponents(View view){
        
        view.findViewById(R.id.subpage_search_overlay_background_view).setOnClickListener(new OLLAOnClickListener(OLLAAppAction.CLICK_OUTSIDE_TO_CLOSE) {
            
            @Override
            public void onClickImpl(View v, OLLAUIActionListenerCallback uiActionLitener){
                closeSubPage();
                
                uiActionLitener.onUIActionCompleted();
            }
        });
        
        view.findViewById(R.id.subpage_search_overlay_header_container).setBackgroundColor(AppBranding.getBrandingColorForTitleBar(controller.getMainActivity()));
        
        
        /* initialize search bar */
        this.searchEditText = (EditText) view.findViewById(R.id.subpage_search_overlay_header_edittext);
        this.searchEditText.setHint(this.getSearchHintText());

        
        /* initialize list of search results */
        final OLLAListView resultsListView = (OLLAListView) view.findViewById(R.id.subpage_search_overlay_results_listview);
        
        /* initialize no search results message */
        this.noSearchResultsTextView = (TextView) view.findViewById(R.id.subpage_search_overlay_no_results_textview);
        // When the placeholder is null the no-results view keeps its layout visibility.
        // setSearchResultsList never touches it while it is GONE.
        String noResultPlaceHolder = this.getNoResultsPlaceHolderText();
        if(noResultPlaceHolder != null){
            this.noSearchResultsTextView.setText(noResultPlaceHolder);
            this.noSearchResultsTextView.setVisibility(View.INVISIBLE);
        }

        
        
        
        
        this.resultsListAdapter = new OLLArrayAdapter<T>(this.controller.getMainActivity(), android.R.layout.simple_list_item_1) {

			@Override
			@NonNull
			public View ollGetView(int position, View convertView, ViewGroup parent){
				T searchResult = this.getItem(position);
				assert searchResult != null;
						
				// The title and long description are highlighted with the query text as it stands
				// when the row is drawn, not the query that produced the results.
				final Spanned searchResultHtmlTitleDescription = getHtmlHighlightedString(AbstractSearchSubPage.this.getSearchResultTitle(searchResult), searchEditText.getText().toString());
				final String searchResultShortDescription = AbstractSearchSubPage.this.getSearchResultShortDescription(searchResult);
				final Spanned searchResultHtmlLongDescription =  getHtmlHighlightedString(AbstractSearchSubPage.this.getSearchResultLongDescription(searchResult), searchEditText.getText().toString());
				final AndroidImageLoaderUtils.OLLLoadableImage searchResultImg = new AndroidImageLoaderUtils.OLLLoadableImage(AbstractSearchSubPage.this.getSearchResultImgUrl(searchResult));
				final AndroidImageLoaderUtils.OLLLoadableImage searchResultHintImg = AbstractSearchSubPage.this.getSearchResultHintImg(searchResult);

				View newConvertView = OLLListElementDisplay.getViewForListAdapter(AbstractSearchSubPage.this.controller, convertView, parent, new SimpleListElementDisplay.SLEDParams.Builder()
                    .setLayout(AbstractSearchSubPage.this.getSearchResultRowLayout())
                    .setIconSize(64)
                    .setIconBackgroundOutline(AbstractSearchSubPage.this.isSearchResultRowIconOutlined())
                    .setIcon(searchResultImg)
                    .setHintIcon(searchResultHintImg)
                    .setTitle("")
                    .setShortDescription(searchResultShortDescription)
                    .setLongDescription(""));
                
                // This assumes the row view carries a SimpleListElementViewHolder as its tag, and
                // the cast fails if the row display uses any other tag.
                SimpleListElementDisplay.SimpleListElementViewHolder holder =  (SimpleListElementDisplay.SimpleListElementViewHolder) newConvertView.getTag();
                holder.titleTextView.setTextColor(AndroidUtils.getColor(AbstractSearchSubPage.this.controller.getMainActivity(), R.color.gray));
                holder.longDescriptionTextView.setTextColor(AndroidUtils.getColor(AbstractSearchSubPage.this.controller.getMainActivity(), R.color.gray));
				
				
				holder.titleTextView.setText(searchResultHtmlTitleDescription);
                holder.longDescriptionTextView.setText(searchResultHtmlLongDescription);
				
				
				return newConvertView;
			}
        };
        
        /* set results list adapter */
        resultsListView.setAdapter(this.resultsListAdapter);
        resultsListView.addOnScrollListenerHidingSoftKeyboard(this.searchEditText);
        
        
        
        /* what happens when we click on the search results */
        resultsListView.setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION){
            
            @Override
            protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, final OLLAUIActionListenerCallback uiActionListener){
                @SuppressWarnings("unchecked")
                final T searchResult = (T) resultsListView.getItemAtPosition(position);
                if(searchResult != null){
                    
                    
                    // The keyboard is hidden before the wait dialog appears so that it does not
                    // stay over the dialog.
                    AndroidUtils.hideSoftKeyboard(AbstractSearchSubPage.this.controller.getMainActivity(), searchEditText);
                    
                    
                    // The selection action runs as a background task behind a wait dialog. The
                    // analytics completion reports the result id only after that action returns.
                    AbstractSearchSubPage.this.controller.runTaskInBackgroundWithWaitDialog(R.string.processing, R.string.please_wait, new Runnable(){
                        @Override
                        public void run(){
                            /* perform search result selection action */
                            AbstractSearchSubPage.this.actionClickOnSearchResult(searchResult);
                            
                            uiActionListener.onUIActionCompleted(AbstractSearchSubPage.this.getSearchResultId(searchResult));
                        }
                    });
                }
            }
        });
        
		
        int searchCharNumberThreshold = AbstractSearchSubPage.this.getSearchCharNumberThreshold();
        UISearchInfo<T> uiSearchInfo = new UISearchInfo<T>(
                controller.getMainActivity(),
                view,
                searchCharNumberThreshold,
                R.id.subpage_search_overlay_header_edittext,
                R.id.subpage_search_overlay_header_progressbar,
                R.id.subpage_search_overlay_header_search_bar_clear_search_button){

			@Override
            protected void performSearch(String query, Callback<List<T>> callback){
                AbstractSearchSubPage.this.performSearch(query, callback);
            }

            @Override
            protected void searchResultListChanged(List<T> searchResults){
                // A null result list is treated as empty, so the list is cleared and never keeps
                // stale rows.
                if(searchResults == null){
                    searchResults = new ArrayList<T>();
                }
                setSearchResultsList(searchResults);
            }
            
        };
        
        // With a threshold of 0, the first search is started here, because no text change would
        // trigger one.
        if(searchCharNumberThreshold == 0){
            uiSearchInfo.startSearch();
        }
        
        
        
	}
	
	
	@Override
	public void viewAdded(){
		super.viewAdded();
		
		/* show keyboard when we open the search bar */
		AndroidUtils.showSoftKeyboard(this.controller.getMainActivity(), this.searchEditText);
	}
	
	
	protected abstract void performSearch(String query, Callback<List<T>> callback);
	
	
	    // results adapter
    private OLLArrayAdapter<T> resultsListAdapter;
	
    /**
     * @param _searchResults the search results list, can be empty
     */
    private void setSearchResultsList(@NonNull final List<T> _searchResults){
        
        // The user id is read on the calling thread before the UI runnable is posted. With no
        // signed-in user, 0 is passed to passesFilter.
        final User currentAppUser = this.controller.getSessionManager().getCurrentUser();
        final int currentAppUserId = (currentAppUser == null ? 0 : currentAppUser.id);
    	
        // refresh the list of displayed items.
        this.controller.getMainActivity().runOnUiThread(new Runnable(){
            @Override
            public void run(){

                // The adapter is only changed on the UI thread, because search callbacks may
                // arrive on other threads.
                AbstractSearchSubPage.this.resultsListAdapter.clear();
                for(T t: _searchResults){
                    if(AbstractSearchSubPage.this.passesFilter(currentAppUserId, t)){
                        AbstractSearchSubPage.this.resultsListAdapter.add(t);
                    }
                }
                AbstractSearchSubPage.this.resultsListAdapter.notifyDataSetChanged();
                
                /* check if there are search results or not and display appropriate message*/
                if(AbstractSearchSubPage.this.noSearchResultsTextView.getVisibility() != View.GONE){
                	// The message stays hidden while the query is empty. This check uses the
                	// unfiltered list, so results that passesFilter removes entirely still count
                	// as results.
                	if(!_searchResults.isEmpty() || Utils.isStringNullOrEmpty(AbstractSearchSubPage.this.searchEditText.getText().toString())){
                		// These visibility checks keep an already shown or hidden message from
                		// fading again.
                		if(AbstractSearchSubPage.this.noSearchResultsTextView.getVisibility() != View.INVISIBLE){
                			AndroidUtils.setViewVisibleWithFadeAnimation(AbstractSearchSubPage.this.noSearchResultsTextView, View.INVISIBLE);
                		}
                	}
                	else{
                		if(AbstractSearchSubPage.this.noSearchResultsTextView.getVisibility() != View.VISIBLE){
                			AndroidUtils.setViewVisibleWithFadeAnimation(AbstractSearchSubPage.this.noSearchResultsTextView, View.VISIBLE);
                		}
                	}
                }
            }
        });
    }
    
    
    /**
     * Applies additional filters on the search result list
     * 
     * @param currentAppUserId the app user's id
     * @param searchResult the search result we are currently applying the filter on
     * @return true if the search result should be displayed, false otherwise
     */
    protected abstract boolean passesFilter(int currentAppUserId, T searchResult);
    
	
	
}
