/*
 * Shows the comments of one social group thread and lets the user post a new one from a footer,
 * which is shown only to members whose role allows commenting. The page parameters carry the
 * thread id and possibly the thread. initComponents fetches a missing thread and then runs
 * initComponents2 on the UI thread, which builds the footer, a group-list listener and a comment
 * adapter subclass. The adapter checks the commenting permission again before each most-recent
 * refresh. A listener registered in the constructor inserts posted comments for this thread once
 * the adapter exists. Posting goes through shareButtonActionBlocking, which waits for the
 * webservice result code.
 */
package com.dravizo.view.page.feed.comments;

import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.view.View;

import com.dravizo.R;
import com.dravizo.androidutils.InvertedListAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.controller.service.OLLNotificationsManager;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.SocialGroup;
import com.dravizo.studentlifemobileapi.resource.SocialGroupComment;
import com.dravizo.studentlifemobileapi.resource.SocialGroupThread;
import com.dravizo.studentlifemobileapi.resource.factory.ResourceFactory;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.utils.tuple.Tuple2NN;
import com.dravizo.view.MainView;
import com.dravizo.view.PageFactory;
import com.dravizo.view.page.feed.AbstractFeedSubPage;
import com.dravizo.view.page.feed.listadapters.AbstractSocialGroupThreadListViewAdapter;
import com.dravizo.view.page.feed.listadapters.SocialGroupThreadCommentListAdapter;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class SocialGroupThreadCommentsSubPage extends AbstractFeedSubPage {

	/**
	 * Parameters used to rebuild the page. socialGroupThreadId is always set. socialGroupThread is
	 * null when only the id is known, and that null makes initComponents fetch the thread first.
	 */
	private static class PageParams extends PageFactory.AbstractPageParams<SocialGroupThreadCommentsSubPage>{
	    public final int socialGroupThreadId;
	    
	    public final SocialGroupThread socialGroupThread;
	    
	    /**
	     * @param _socialGroupThreadId
	     */
	    private PageParams(int _socialGroupThreadId, SocialGroupThread _socialGroup) {
	        this.socialGroupThreadId = _socialGroupThreadId;
	        this.socialGroupThread = _socialGroup;
	    }
	    
	    /**
	     * Constructor used for JSON serialization and deserialization
	     * @param o json object
	     * @throws JSONException
	     */
	    public PageParams(JSONObject o) throws JSONException {
            super(o);
            
            // Required key. getInt throws JSONException when it is absent or not a number.
            this.socialGroupThreadId = o.getInt("socialGroupThreadId");
            
            if (o.has("socialGroupThread")) {
            	 // The optional nested thread is turned back into a JSON string for the resource
            	 // factory.
            	 this.socialGroupThread = ResourceFactory.createResourceFromJSON(SocialGroupThread.class, o.get("socialGroupThread").toString());
            }
            else {
            	this.socialGroupThread = null;
            }
        }
	}
	
	
	/**
	 * Rebuilds the page from parameters through PageFactory, with no notified post and
	 * notifiedContentLikeOnly false.
	 */
	public static final PageFactory.AbstractPageBuilder<SocialGroupThreadCommentsSubPage> BUILDER = new PageFactory.AbstractPageBuilder<SocialGroupThreadCommentsSubPage>() {
	    @Override
	    public SocialGroupThreadCommentsSubPage buildPage(MainView _mainView, PageFactory.AbstractPageParams<SocialGroupThreadCommentsSubPage> _pageParams) {
	        // The cast only succeeds for parameters made by this class or by buildPageParams
	        // below.
	        return new SocialGroupThreadCommentsSubPage(_mainView, (PageParams) _pageParams);
	    }
	    
	    @Override
	    public PageFactory.AbstractPageParams<SocialGroupThreadCommentsSubPage> buildPageParams(JSONObject o) throws JSONException {
	        return new PageParams(o);
	    }
	};
	
	
	/**
	 * Assigned first in initComponents2. updateCommentButtonVisibilityRun changes its visibility.
	 */
	private WriteNewCommentFooterView writeNewCommentFooterView;
	
	
	private SocialGroupThreadCommentListAdapter commentsListAdapter;
    /**
     * Passed to SocialGroupThreadCommentListAdapter in initComponents2. Its refreshQuery override
     * is empty, so it runs no query of its own.
     */
    private final AbstractSocialGroupThreadListViewAdapter wallThreadListViewAdapter;
	
	
	/**
	 * 
	 * @param _mainView
	 * @param _socialGroupThreadId
	 */
	public SocialGroupThreadCommentsSubPage(MainView _mainView, int _socialGroupThreadId) {
		this(_mainView, _socialGroupThreadId, null, false);
	}
	
	/**
	 * 
	 * @param _mainView
	 * @param _socialGroupThreadId
	 * @param _notifiedPostId notified post id to scroll to and show the highlighted animation
	 * @param _notifiedContentLikeOnly true if the notification is post liked notification (like content, not comments)
	 */
	public SocialGroupThreadCommentsSubPage(MainView _mainView, int _socialGroupThreadId, Integer _notifiedPostId, boolean _notifiedContentLikeOnly) {
		// Only the id is known, so initComponents fetches the thread before building the UI.
		this(_mainView, new PageParams(_socialGroupThreadId, null), _notifiedPostId, _notifiedContentLikeOnly);
	}
	
	/**
	 * 
	 * @param _mainView
	 * @param _socialGroup
	 */
	public SocialGroupThreadCommentsSubPage(MainView _mainView, SocialGroupThread _socialGroup) {
		// The id is taken from the thread so that both parameter fields agree. A null thread
		// throws NullPointerException here.
		this(_mainView, new PageParams(_socialGroup.id, _socialGroup), null, false);
	}
	
	/**
	 * 
	 * @param _mainView
	 * @param _pageParams
	 */
	public SocialGroupThreadCommentsSubPage(MainView _mainView, PageParams _pageParams) {
	    this(_mainView, _pageParams, null, false);
	}
	
	/**
	 * 
	 * @param _mainView
	 * @param _pageParams
	 * @param _notifiedPostId notified post id to scroll to and show the highlighted animation
	 * @param _notifiedContentLikeOnly true if the notification is post liked notification (like content, not comments)
	 */
	public SocialGroupThreadCommentsSubPage(MainView _mainView, PageParams _pageParams, Integer _notifiedPostId, boolean _notifiedContentLikeOnly) {
	    super(_mainView, _pageParams, _notifiedPostId, _notifiedContentLikeOnly);
		
        // Built on a new container made from the main activity, not the list in the layout, and
        // given null where a notified post id would go.
        this.wallThreadListViewAdapter = new AbstractSocialGroupThreadListViewAdapter(this.mainView, this, new PullToRefreshListViewContainer(this.controller.getMainActivity()), null, 0.0F) {
            
            /**
             * @see com.dravizo.view.page.feed.listadapters.AbstractSocialGroupThreadListViewAdapter#refreshQuery(int, int, java.lang.Runnable, java.lang.Runnable)
             */
            @Override
            protected void refreshQuery(int _what, int _data, Runnable _onSuccessCallback, Runnable _onErrorcallback) {
            }
        };
        
		// This listener is registered in the constructor, before commentsListAdapter exists. A
		// comment posted for this thread before initComponents2 has run is skipped here, as the
		// first refresh of the adapter loads it.
		this.addModelListener(new OLLModelAdapter() {
		    
		    /**
		     * @see com.dravizo.model.listener.OLLModelAdapter#socialGroupThreadCommentPosted(com.dravizo.studentlifemobileapi.resource.SocialGroupComment)
		     */
		    @Override
		    public void socialGroupThreadCommentPosted(final SocialGroupComment _socialGroupThreadComment) {
		        
		        // The id check runs on the thread that delivers the event and uses the page
		        // parameters, because the thread object may not have been fetched yet.
		        if (_socialGroupThreadComment.group_thread_id == SocialGroupThreadCommentsSubPage.this.getPageParams().socialGroupThreadId) {
		            SocialGroupThreadCommentsSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
		                
		                @Override
		                public void run() {
		                    // Read on the UI thread, which is also where initComponents2 assigns
		                    // the field.
		                    if (SocialGroupThreadCommentsSubPage.this.commentsListAdapter != null) {
		                        SocialGroupThreadCommentsSubPage.this.commentsListAdapter.insertAtStart(_socialGroupThreadComment);
		                    }
		                }
		            });
		        }
		    }
		});
	}
	    
        
	/**
	 * Builds the UI for a known thread on the UI thread. The footer is assigned first because
	 * updateCommentButtonVisibilityRun uses it, and both the listener below and the adapter's
	 * refreshMostRecent override trigger that method.
	 */
	private void initComponents2(View _inflatedView, final SocialGroupThread _socialGroupThread) {
        this.writeNewCommentFooterView = (WriteNewCommentFooterView) _inflatedView.findViewById(R.id.campus_feed_thread_comments_write_new_comment_footer_view);
        this.writeNewCommentFooterView.init(this.controller, this.mainView, this, _inflatedView, new WriteNewCommentFooterView.AbstractCommentWriter() {
            
            @Override
            protected int shareButtonActionBlocking(String _messageText, List<String> _messageImagesURLs) {
                return SocialGroupThreadCommentsSubPage.this.shareButtonActionBlocking(_messageText, _messageImagesURLs);
            }
        });
        
        // A change in the social groups list can change the user's role, so the footer visibility
        // is checked again for this thread's group.
        this.addModelListener(new OLLModelAdapter() {
            
            /**
             * @see com.dravizo.model.listener.OLLModelAdapter#socialGroupsListChanged()
             */
            @Override
            public void socialGroupsListChanged() {
                SocialGroupThreadCommentsSubPage.this.updateCommentButtonVisibility(_socialGroupThread);
            }
        });
        
		PullToRefreshListViewContainer plv = (PullToRefreshListViewContainer) _inflatedView.findViewById(R.id.campus_feed_thread_comments_list);
        // Subclassed so that refreshes also keep the comment footer and the social group counters
        // up to date.
        this.commentsListAdapter = new SocialGroupThreadCommentListAdapter(this.mainView, this, plv, this.wallThreadListViewAdapter, _socialGroupThread, this.notifiedPostId, this.notifiedContentLikeOnly) {
        
        	/**
        	 * @see com.dravizo.view.page.feed.listadapters.SocialGroupThreadCommentListAdapter#refreshMostRecent(java.lang.Runnable)
        	 */
        	@Override
        	public void refreshMostRecent(Runnable refreshListAction) {
        		// The permission check is queued on the UI thread before each most-recent refresh
        		// is handed to the base adapter.
        		SocialGroupThreadCommentsSubPage.this.updateCommentButtonVisibility(_socialGroupThread);
        		super.refreshMostRecent(refreshListAction);
        	}
        	
        	/**
        	 * @see com.dravizo.view.page.feed.listadapters.SocialGroupThreadCommentListAdapter#refreshQuery(int, int, java.lang.Runnable, java.lang.Runnable, com.dravizo.utils.Callback)
        	 */
        	@Override
        	protected void refreshQuery(int _what, int _data, Runnable _onSuccessCallback, Runnable _onErrorCallback, Callback<List<SocialGroupComment>> _updateListAction) {
        		// Only when _what is 1 is the social group content counters update started, and
        		// the query then proceeds as usual.
        		if (_what == 1) {
        			controller.getNewContentCounterViewsController().startUpdateSocialGroups();
        		}
        		
        		super.refreshQuery(_what, _data, _onSuccessCallback, _onErrorCallback, _updateListAction);
        	}
        };
        
        plv.setAdapter(new InvertedListAdapter(this.commentsListAdapter));

        // The first load runs after the adapter is attached, and the wait view is hidden right
        // after the call.
        this.commentsListAdapter.refreshMostRecent();
        
        this.setWaitViewVisible(false);
	}
	
	/**
	 * The code returned when the callback never stores a result code.
	 */
	private static final int defaultErrorCode = -2;
	
	/**
	 * Posts a comment to this thread and waits for the request to complete. The one-element array
	 * carries the result code out of the anonymous callback, because captured locals cannot be
	 * reassigned.
	 */
	private int shareButtonActionBlocking(String _messageText, List<String> _messageImagesURLs) {
		
		final int[] requestResult = { defaultErrorCode };
		PostRequestCallBack<SocialGroupComment> postRequestCallBack = new PostRequestCallBack<SocialGroupComment>() {
			
			@Override
			protected void requestResult(SocialGroupComment _campusWallComment, int _resultCode, String _errorMessage) {
				requestResult[0] = _resultCode;
			}
		};
		
		// Uses the id from the page parameters, so this works for both given and fetched threads.
		this.controller.getWebserviceAPISubController().postSocialGroupThreadComment(this.getPageParams().socialGroupThreadId, _messageText, _messageImagesURLs, postRequestCallBack);
		postRequestCallBack.waitForRequestCompletion();

		return requestResult[0];
    }
	
	/**
	 * Update the comment button depending on the social group current role
	 * @param _socialGroupThread
	 */
	private void updateCommentButtonVisibility(final SocialGroupThread _socialGroupThread) {
		
		// Posted to the UI thread so that model listeners and adapter refreshes can call this from
		// any thread.
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
		    @Override
		    public void run() {
		    	updateCommentButtonVisibilityRun(_socialGroupThread);
		    }
		});
	}
	
	/**
	 * Update the comment button depending on the social group current role.
	 * 
	 * This method must be run on ui thread
	 */
	@UiThread
	private void updateCommentButtonVisibilityRun(@NonNull SocialGroupThread _socialGroupThread) {
	    
	    // Looks up the thread's group in the model's unread content counter to read the user's
	    // current role.
	    int socialGroupId = _socialGroupThread.group_id;
	    
		//The social group membership might have been changed, update the comment button accordingly, to only enable it when allowed
		SocialGroup socialGroup = this.controller.getModel().getUnreadContentCounter().getSocialGroupById(socialGroupId);
		// Commenting is allowed when the member type is at least the group's minimum commenting
		// type. For example, types 2 and 2 show the footer, while types 1 and 2 hide it. A group
		// missing from the counter also hides it.
		if ((socialGroup != null) && (socialGroup.member_type >= socialGroup.min_commenting_member_type)) {
			this.writeNewCommentFooterView.setVisibility(View.VISIBLE);
			return;
		}
		//Not allowed to comment: hide the comment button
		this.writeNewCommentFooterView.setVisibility(View.GONE);
	}
	
	/**
	 * @see com.dravizo.view.page.AbstractPage#getAnalyticsCurrentContext()
	 */
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
	    return OLLAAppContext.CLASS_WALL_COMMENTS;
	}
	
	/**
	 * @see com.dravizo.view.page.AbstractPage#getLayoutID()
	 */
	@Override
	public int getLayoutID() {
		// Uses the same layout as the campus comments page, so the list and footer ids found in
		// initComponents2 are shared.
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
	    int threadId = this.getPageParams().socialGroupThreadId;
	    notificationsTagsList.add( new Tuple2NN<>(OLLNotificationsManager.NotificationsTag.NEW_SOCIAL_GROUP_COMMENT, threadId) );
	    notificationsTagsList.add( new Tuple2NN<>(OLLNotificationsManager.NotificationsTag.NEW_SOCIAL_GROUP_COMMENT_LIKE, threadId) );
	    
	}

	/**
	 * @see com.dravizo.view.page.AbstractPage#initComponents(android.view.View)
	 */
	@Override
	public void initComponents(final View _inflatedView) {

		// A null thread means only the id was given, so the thread is fetched before
		// initComponents2 runs.
		if (this.getPageParams().socialGroupThread == null) {
			
			//We only have social group thread id, we need to get the social group thread first
			GetRequestCallBack<SocialGroupThread> callback = new GetRequestCallBack<SocialGroupThread>() {
				
				/**
				 * @see com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack#requestResult(com.dravizo.studentlifemobileapi.resource.AbstractResource)
				 */
				@Override
				public void requestResult(final SocialGroupThread _socialGroupThread) {
					// A null result means the thread could not be retrieved. closeSubPage is then
					// called straight from the callback thread.
					if (_socialGroupThread == null) {
						//Could not retrieve the social group thread, leave page
						SocialGroupThreadCommentsSubPage.this.closeSubPage();
					}
					else {
						// We need to initialize the UI in the UI Thread
						SocialGroupThreadCommentsSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								SocialGroupThreadCommentsSubPage.this.initComponents2(_inflatedView, _socialGroupThread);
							}
						});						
					}
				}
			};
			
			// The fetch is asynchronous, and the wait view stays until initComponents2 hides it.
			this.controller.getWebserviceAPISubController().getSocialGroupThread(this.getPageParams().socialGroupThreadId, callback);
		}
		else {
			//We have a social group thread: init UI immediately
			initComponents2(_inflatedView, this.getPageParams().socialGroupThread);
		}
	}

}
