package com.dravizo.view.page.feed;

import com.dravizo.R;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.studentlifemobileapi.resource.CampusWallThread;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.feed.tabs.AbstractFeedUI;

/**
 * Campus wall thread feed that also drives the empty feed view after the first page loads.
 */
public abstract class CampusWallThreadListViewAdapter extends AbstractCampusWallThreadListViewAdapter {
	
	private final AbstractFeedUI feedUI;
	private final EmptyFeedUI emptyFeedUI;
	
    /**
     * Post types filter passed to the campus wall threads query
     */
    private String postTypesQueryString = null;
	
	public CampusWallThreadListViewAdapter(MainView mainView, AbstractPage parentPage, AbstractFeedUI feedUI,
			PullToRefreshListViewContainer listViewContainer, EmptyFeedUI emptyFeedUI, Integer notifiedPostId, boolean notifiedContentLikeOnly) {
		// The notified post offset is always 0 for this feed.
		super(mainView, parentPage, listViewContainer, notifiedPostId, 0, notifiedContentLikeOnly);
		this.feedUI = feedUI;
		this.emptyFeedUI = emptyFeedUI;
	}
	
	
	
	
	/**
	 * Is the current feed a postable one ?
	 */
	protected abstract boolean isPostable();
	
	/**
	 * Should we only display posts that are from the same user ???
	 */
	boolean isSelfPostsOnly() {
        return false;
    }
	
    @Override
    protected void refreshQuery(final int _start, final int _end, final Runnable _preRunnable, final Runnable _postRunnable) {
    	//will be used for call back
    	final String usedSearchText = this.feedUI.getSearchText();
    	this.controller.getWebserviceAPISubController().getCampusWallThreads(_start, _end, this.postTypesQueryString, usedSearchText, isSelfPostsOnly(), new GetRequestCallBack<ResourcesListResource<CampusWallThread>>() {
    		
    		@Override
    		protected void requestResult(final ResourcesListResource<CampusWallThread> _resource) {
    			queryResult(_start, _end, _preRunnable, _postRunnable, _resource);
    			// Only the first page decides the empty state; later pages never show or hide it.
    			if(_start == 1){
    				//first page, display UI reflecting the result
    				controller.getMainActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// A failed request (null) hides the empty view rather than claiming
							// the feed is empty.
							if(_resource == null || !_resource.resourcesList.isEmpty()){
								//hide the empty feed ui
								emptyFeedUI.setUIState(controller.getMainActivity(), false, -1, -1);
							}
							else{
								int imageResId = R.drawable.no_posts;
								int textResId;
								//we successfully got results but there are not posts in the feed
								if(!Utils.isStringNullOrEmpty(usedSearchText)){
									//a search was done but no results were found
									textResId = R.string.feed_empty_search;
								}
								else{
									if(isPostable()){
										//we are allowed to post there
										textResId = R.string.post_to_this_feed_to_populate;
									}
									else{
										textResId = R.string.no_posts_yet;
									}
								}
								//display empty feed ui
								emptyFeedUI.setUIState(controller.getMainActivity(), true, imageResId, textResId);
							}
						}
					});
    			}
    		}
		});
    }
    
    /**
     * Sets post types filter.
     * @param queryString
     */
	public void setPostTypesQueryString(String queryString) {
        // null means no post type filter is passed to the query.
        this.postTypesQueryString = queryString;
    }
	
	public String getPostTypesQueryString() {
        return this.postTypesQueryString;
    }
	




	@Override
	public void hideContentEmptyView() {
		this.emptyFeedUI.setUIState(this.controller.getMainActivity(), false, -1, -1);
	}
}
