/*
 * Adds a header search panel to a page on top of the generic UISearchInfo, which receives the
 * search field, progress bar and clear button ids. The header search button fades the panel in and
 * shows the keyboard; the close button clears the search, fades the panel out and hides the
 * keyboard. The instance registers itself with its parent page, and interceptBackButtonAction lets
 * a back press close an open panel before anything else handles it. Scrolling the result list also
 * hides the keyboard.
 */
package com.dravizo.view.uidatainfo;

import android.app.Activity;
import android.view.View;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.OLLAListView;
import com.dravizo.androidutils.view.uidatainfo.UISearchInfo;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.view.page.AbstractPage;

public abstract class UITitleSearchInfo<T> extends UISearchInfo<T> {

    private final View searchContainer;
    
    private final OLLAListView searchResultListView;

    public UITitleSearchInfo(Activity activity, AbstractPage parentPage, View rootView) {
        // Uses search type 0 when the caller gives none.
        this(activity, parentPage, rootView, 0);
    }
    
    public UITitleSearchInfo(Activity activity, AbstractPage parentPage, View rootView, int searchType) {
        super(activity, rootView, searchType, R.id.component_search_bar_search_edittext, R.id.component_search_bar_progressbar, R.id.component_search_bar_clear_search_button);
        
        // Registers this instance with the page while it is still being constructed, before the
        // fields below are assigned.
        parentPage.setTitleSearchInfo(this);
        
        rootView.findViewById(R.id.component_search_header_container).setBackgroundColor(AppBranding.getBrandingColorForTitleBar(activity));
        
        
        
        //init search container
        this.searchContainer = rootView.findViewById(R.id.component_search_container);
        this.searchResultListView = (OLLAListView) rootView.findViewById(R.id.component_search_bar_result_listview);
        
        View searchButton = rootView.findViewById(R.id.header_search_button);
        View closeSearchButton = rootView.findViewById(R.id.component_search_bar_close_search_button);
        

        // Scrolling the results dismisses the keyboard opened for the search field.
        this.searchResultListView.addOnScrollListenerHidingSoftKeyboard(this.searchEditText);
        
        
        searchButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.SEARCH_HEADER_BUTTON) {
            @Override
            public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
                openSearch();
                
                // Reports completion to the analytics click wrapper only after the panel has been
                // opened.
                callback.onUIActionCompleted();
            }
        });
        
        closeSearchButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.SEARCH_TEXT_BOX_CLOSE) {
            @Override
            public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
                closeSearch();
                
                callback.onUIActionCompleted();
            }
        });
        
    }
    
    /**
     * Clears the query first so that stale results are not left behind the hidden panel.
     */
    public void closeSearch() {
        clearSearchAction();
        AndroidUtils.setViewVisibleWithFadeAnimation(this.searchContainer, View.GONE);
        AndroidUtils.hideSoftKeyboard(this.searchContainer.getContext(), this.searchEditText);
    }

    public OLLAListView getSearchResultListView() {
        return this.searchResultListView;
    }

    /**
     * Returns true, and closes the panel, only when it is visible; false means the caller should
     * handle back as usual.
     */
    public boolean interceptBackButtonAction() {
        boolean intercept;                  
        if (this.searchContainer.getVisibility() == View.VISIBLE) {
            closeSearch();
            intercept = true;
        }
        else {
            intercept = false;
        }
        return intercept;
    }

    /**
     * Protected so subclasses can add behavior when the panel opens.
     */
    protected void openSearch() {
        AndroidUtils.setViewVisibleWithFadeAnimation(this.searchContainer, View.VISIBLE);
        AndroidUtils.showSoftKeyboard(this.searchContainer.getContext(), this.searchEditText);
    }

}
