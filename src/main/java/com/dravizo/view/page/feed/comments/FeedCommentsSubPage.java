/*
 * Shows the comments of one campus wall thread and lets the user post a new one from a footer. The
 * page parameters always carry the thread id and may carry the thread itself. When the thread is
 * missing, initComponents fetches it by id and then runs initComponents2 on the UI thread, which
 * builds the comment adapter, the footer and a model listener. Posting goes from the footer's
 * writer into shareButtonActionBlocking, which waits for the webservice callback and returns its
 * result code. Model events for comments posted to the same thread are inserted at the start of
 * the adapter.
 */
package com.dravizo.view.page.feed.comments;

import android.support.annotation.NonNull;
import android.view.View;

import com.dravizo.R;
import com.dravizo.androidutils.InvertedListAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.controller.service.OLLNotificationsManager;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.CampusWallComment;
import com.dravizo.studentlifemobileapi.resource.CampusWallThread;
import com.dravizo.studentlifemobileapi.resource.factory.ResourceFactory;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.tuple.Tuple2NN;
import com.dravizo.view.MainView;
import com.dravizo.view.PageFactory;
import com.dravizo.view.page.feed.AbstractFeedSubPage;
import com.dravizo.view.page.feed.listadapters.AbstractCampusWallThreadListViewAdapter;
import com.dravizo.view.page.feed.listadapters.CampusThreadCommentListAdapter;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sub page showing the comments of a campus wall thread
 * 
 *
 */
public final class FeedCommentsSubPage extends AbstractFeedSubPage {
	
							
	/**
	 * Parameters used to rebuild the page. campusWallThreadId is always set. campusWallThread is
	 * null when only the id is known, and that null is what makes initComponents fetch the thread
	 * before building the UI.
	 */
	private static class PageParams extends PageFactory.AbstractPageParams<FeedCommentsSubPage>{
		
	    public final int campusWallThreadId;
	    public final CampusWallThread campusWallThread;
	    
		public PageParams(int _campusWallThreadId, CampusWallThread _campusWallThread) {
		    this.campusWallThreadId = _campusWallThreadId;
		    this.campusWallThread = _campusWallThread;
		}
		
		/**
		 * Restores the parameters from JSON. "campusWallThreadId" is required, and getInt throws
		 * JSONException when it is absent or not a number. "campusWallThread" is optional, and
		 * when it is absent the field stays null so the thread is fetched later.
		 */
		public PageParams(JSONObject o) throws JSONException {
            super(o);
            this.campusWallThreadId = o.getInt("campusWallThreadId");
            if (o.has("campusWallThread")) {
            	 // The nested value is turned back into a JSON string because the resource factory
            	 // takes a string.
            	 this.campusWallThread = ResourceFactory.createResourceFromJSON(CampusWallThread.class, o.get("campusWallThread").toString());
            }
            else {
            	this.campusWallThread = null;
            }
        }
	}
	
	
	/**
	 * Rebuilds the page from parameters through PageFactory. Pages built this way have no notified
	 * post id, and notifiedContentLikeOnly is false.
	 */
	public static final PageFactory.AbstractPageBuilder<FeedCommentsSubPage> BUILDER = new PageFactory.AbstractPageBuilder<FeedCommentsSubPage>() {
		
		@Override
		public FeedCommentsSubPage buildPage(MainView _mainView, PageFactory.AbstractPageParams<FeedCommentsSubPage> _params) {
		    // The cast only works for parameters created by buildPageParams below or by this
		    // class. Any other subclass of AbstractPageParams throws ClassCastException here.
		    return new FeedCommentsSubPage(_mainView, (PageParams) _params, null, false);
		}
		
		@Override
        public PageFactory.AbstractPageParams<FeedCommentsSubPage> buildPageParams(JSONObject o) throws JSONException {
            return new PageParams(o);
        }
	};
	
	
	private WriteNewCommentFooterView writeNewCommentFooterView;
	
	
	private CampusThreadCommentListAdapter commentsListAdapter;
    /**
     * Created in the constructor and handed to CampusThreadCommentListAdapter in initComponents2.
     * Its refreshQuery override is empty, so it runs no query of its own.
     */
    private final AbstractCampusWallThreadListViewAdapter wallThreadListViewAdapter;
	
	
	
	public FeedCommentsSubPage(MainView _mainView, int campusWallThreadId) {
        this(_mainView, campusWallThreadId, null, false);
    }
	
	/**
     * 
     * @param _mainView
     * @param campusWallThreadId
     * @param _notifiedPostId notified post id to scroll to and show the highlighted animation
     * @param _notifiedContentLikeOnly true if the notification is post liked notification (like content, not comments)
     */
	public FeedCommentsSubPage(MainView _mainView, int campusWallThreadId, Integer _notifiedPostId, boolean _notifiedContentLikeOnly) {
        // Only the id is known, so initComponents has to fetch the thread first.
        this(_mainView, new PageParams(campusWallThreadId, null), _notifiedPostId, _notifiedContentLikeOnly);
    }
	
	/**
	 * 
	 * @param _mainView
	 * @param _campusWallThread
	 */
	public FeedCommentsSubPage(MainView _mainView, CampusWallThread _campusWallThread) {
		// The id is read from the thread so that both parameter fields refer to the same thread. A
		// null thread throws NullPointerException here.
		this(_mainView, new PageParams(_campusWallThread.id, _campusWallThread), null, false);
	}
	
	/**
	 * 
	 * @param _mainView
	 * @param _pageParams
	 * @param _notifiedPostId notified post id to scroll to and show the highlighted animation
	 * @param _notifiedContentLikeOnly true if the notification is post liked notification (like content, not comments)
	 */
	public FeedCommentsSubPage(MainView _mainView, PageParams _pageParams, Integer _notifiedPostId, boolean _notifiedContentLikeOnly) {
		super(_mainView, _pageParams, _notifiedPostId, _notifiedContentLikeOnly);
		
		// The adapter is given a new PullToRefreshListViewContainer built on the main activity,
		// not the list from the page layout, together with the notified post id.
		this.wallThreadListViewAdapter = new AbstractCampusWallThreadListViewAdapter(this.mainView, this, new PullToRefreshListViewContainer(this.controller.getMainActivity()), _notifiedPostId, 0) {
            
            /**
             * @see com.dravizo.view.page.feed.listadapters.AbstractCampusWallThreadListViewAdapter#refreshQuery(int, int, java.lang.Runnable, java.lang.Runnable)
             */
            @Override
            protected void refreshQuery(int _what, int _data, Runnable _onSuccessCallback, Runnable _onErrorcallback) {
            }
            
        };
	}
	
	/**
	 * Builds the UI for a known thread and must run on the UI thread. initComponents calls it
	 * directly or through runOnUiThread after the fetch. The comment adapter is assigned first
	 * because the model listener and the final refresh both use it.
	 */
	private void initComponents2(@NonNull View _inflatedView, @NonNull final CampusWallThread _campusWallThread) {
		PullToRefreshListViewContainer plv = (PullToRefreshListViewContainer) _inflatedView.findViewById(R.id.campus_feed_thread_comments_list);
        this.commentsListAdapter = new CampusThreadCommentListAdapter(this.mainView, this, plv, this.wallThreadListViewAdapter, _campusWallThread, this.notifiedPostId, this.notifiedContentLikeOnly);
        plv.setAdapter(new InvertedListAdapter(this.commentsListAdapter)); 
        // Both calls clear the divider, removing the drawable and leaving no gap height between
        // rows.
        plv.getListView().setDivider(null);
        plv.getListView().setDividerHeight(0);
        
        this.writeNewCommentFooterView = (WriteNewCommentFooterView) _inflatedView.findViewById(R.id.campus_feed_thread_comments_write_new_comment_footer_view);
        // The footer's writer forwards each send to this page's shareButtonActionBlocking, so
        // posting always uses the id from the page parameters.
        this.writeNewCommentFooterView.init(this.controller, this.mainView, this, _inflatedView, new WriteNewCommentFooterView.AbstractCommentWriter() {
			
			@Override
            protected int shareButtonActionBlocking(String _messageText, List<String> _messageImagesURLs) {
				return FeedCommentsSubPage.this.shareButtonActionBlocking(_messageText, _messageImagesURLs);
            }
			
		});
        
        // Model events may arrive off the UI thread, so the insert is posted to it. The id check
        // drops comments that belong to other threads.
        this.addModelListener(new OLLModelAdapter() {

            /**
             * @see com.dravizo.model.listener.OLLModelAdapter#campusWallThreadCommentPosted(com.dravizo.studentlifemobileapi.resource.CampusWallComment)
             */
            @Override
            public void campusWallThreadCommentPosted(final CampusWallComment _campusWallThreadComment) {
                FeedCommentsSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                    	if (_campusWallThread.id == _campusWallThreadComment.campus_thread_id) {
                    		FeedCommentsSubPage.this.commentsListAdapter.insertAtStart(_campusWallThreadComment);
                    	}
                    }
                });
                
            }
        });
        
        // The first load runs only after the adapter, footer and listener are set up, and the wait
        // view is hidden right after the call.
        this.commentsListAdapter.refreshMostRecent();
        
        this.setWaitViewVisible(false);
	}
	
	/**
	 * The code returned when the callback never stores a result code.
	 */
	private static final int defaultErrorCode = -2;
	
	/**
	 * Posts a comment and waits for the request to complete before returning the webservice result
	 * code. The one-element array lets the anonymous callback write that code back, because a
	 * captured local variable cannot be reassigned.
	 */
	private int shareButtonActionBlocking(String _messageText, List<String> _messageImagesURLs) {
		
		final int[] requestResult = { defaultErrorCode };
		PostRequestCallBack<CampusWallComment> postRequestCallBack = new PostRequestCallBack<CampusWallComment>() {
			
			@Override
			protected void requestResult(CampusWallComment _campusWallComment, int _resultCode, String _errorMessage) {
				requestResult[0] = _resultCode;
			}
		};
		
		// Uses the id from the page parameters, so this works whether the thread was passed in or
		// fetched.
		this.controller.getWebserviceAPISubController().postCampusWallComment(this.getPageParams().campusWallThreadId, _messageText, _messageImagesURLs, postRequestCallBack);
		postRequestCallBack.waitForRequestCompletion();

		return requestResult[0];
    }
	
	/**
	 * @see com.dravizo.view.page.AbstractPage#getAnalyticsCurrentContext()
	 */
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
	    return OLLAAppContext.CAMPUS_FEED_COMMENT;
	}
	
	/**
	 * @see com.dravizo.view.page.AbstractPage#getLayoutID()
	 */
	@Override
	public int getLayoutID() {
		return R.layout.subpage_campus_thread_comments;
	}

	/**
	 * @see com.dravizo.view.page.AbstractPage#getPageParams()
	 */
	@Override
	public PageParams getPageParams() {
		return (PageParams) super.getPageParams();
	}
	
	/**
	 * @see com.dravizo.view.page.feed.AbstractFeedSubPage#getTitleStringResId()
	 */
	@Override
	protected int getTitleStringResId() {
		return R.string.comments;
	}
	
	/**
	 * @see com.dravizo.view.page.feed.AbstractFeedSubPage#getViewedNotification(java.util.List)
	 */
	@Override
	protected void getViewedNotification(List<Tuple2NN<OLLNotificationsManager.NotificationsTag, Integer>> notificationsTagsList) {
	    
	    // Adds the new-comment and comment-like notification tags, each keyed by this thread's id.
	    int threadId = this.getPageParams().campusWallThreadId;
	    notificationsTagsList.add( new Tuple2NN<>(OLLNotificationsManager.NotificationsTag.NEW_CAMPUS_WALL_COMMENT, threadId) );
	    notificationsTagsList.add( new Tuple2NN<>(OLLNotificationsManager.NotificationsTag.NEW_CAMPUS_WALL_COMMENT_LIKE, threadId) );
	    
	}

	/**
	 * @see com.dravizo.view.page.feed.AbstractFeedSubPage#initComponents(android.view.View)
	 */
	@Override
	public void initComponents(final View _inflatedView) {
		// A null thread means only the id was given, so the thread is fetched before
		// initComponents2 runs.
		if (this.getPageParams().campusWallThread == null) {
			
			//We only have campus wall thread id, we need to get the campus wall thread first
			GetRequestCallBack<CampusWallThread> callback = new GetRequestCallBack<CampusWallThread>() {
				
				/**
				 * @see com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack#requestResult(com.dravizo.studentlifemobileapi.resource.AbstractResource)
				 */
				@Override
				public void requestResult(final CampusWallThread _campusWallThread) {
					// A null result means the thread could not be retrieved. closeSubPage is then
					// called straight from the callback, not through runOnUiThread.
					if (_campusWallThread == null) {
						//Could not retrieve the campus wall thread, leave page
						FeedCommentsSubPage.this.closeSubPage();
					}
					else {
						// We need to initialize the UI in the UI Thread
						FeedCommentsSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								FeedCommentsSubPage.this.initComponents2(_inflatedView, _campusWallThread);
							}
						});
					}
				}
			};
			
			// The fetch is asynchronous. The wait view is hidden only when initComponents2 runs,
			// so it stays up until the thread arrives.
			this.controller.getWebserviceAPISubController().getCampusWallThread(this.getPageParams().campusWallThreadId, callback);
		}
		else {
			//We have a campus wall thread: init UI immediately
			initComponents2(_inflatedView, this.getPageParams().campusWallThread);
		}
	}
	
	
	/**
	 * @see com.dravizo.view.page.AbstractPage#isFullScreen()
	 */
    @Override
    public boolean isFullScreen() {
        // The comments page always reports itself as full screen.
        return true;
    }
	
}
