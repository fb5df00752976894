/*
 * Shows the current app user's friends in a pull-to-refresh feed list, with an invite-a-friend row
 * as the list header. initComponents wires up the header, a paging adapter and row clicks. It also
 * registers listeners so that a change of current user, or a push notification of type 211, calls
 * refreshUI, which asks the adapter for its most recent entries. The adapter fetches friends from
 * the webservice controller by start and end index and passes each answer back through
 * queryResult. initComponents must run before refreshUI, because refreshUI reads the adapter field
 * that initComponents sets.
 */
package com.dravizo.view.page.students;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.view.drawables.OLLRFBGDrawable;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.pushnotification.PushNotification;
import com.dravizo.controller.service.session.listener.OLLSessionManagerAdapter;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.userprofile.userpage.OtherUserSubPage;
import com.dravizo.view.uicomponents.OLLListElementDisplay;

class MyFriendsSubPage extends AbstractSubPage {
	
	
	public MyFriendsSubPage(@NonNull MainView mainView) {
		super(mainView);
	}
	
	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext(){
		return OLLAAppContext.MY_FRIENDS;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.my_friends;
	}
	
	@Override
	protected int getLayoutID(){
		return R.layout.subpage_my_friends;
	}
	
	@Override
	protected void actionSearchButton(final OLLAUIActionListenerCallback uiActionListener){
		// Opens the student search page and reports the action as completed at once, without
		// waiting on the new page.
		this.openPage(new SearchStudentsSubPage(this.mainView));
		
		uiActionListener.onUIActionCompleted();
	}
	
	
	/**
	 * Null until initComponents assigns it, so refreshUI cannot be called before then.
	 */
	private AbstractFeedArrayAdapter<User> friendsListAdapter;
	

	@Override
	protected void initComponents(View contentFillerView) {
		final PullToRefreshListViewContainer friendsListView = (PullToRefreshListViewContainer) contentFillerView.findViewById(R.id.subpage_my_friends_listview);
		
		/* view before feed header */
		final View header = this.createHeaderView();
		// The header is added before setAdapter, so it occupies list position 0 and shifts every
		// friend row down by one.
		friendsListView.getListView().addHeaderView(header);
		
		friendsListAdapter = this.createAdapter(friendsListView);
		
		friendsListView.setAdapter(friendsListAdapter);
		
		
		
		
		/* clicking on items */
		friendsListView.getListView().setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION){
			
			@Override
			protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, OLLAUIActionListenerCallback uiActionListener){
				// Reads through the list view rather than the adapter so the header offset is
				// taken into account; the header position yields null, which the check below
				// skips.
				final User clickedFriend = (User) friendsListView.getListView().getItemAtPosition(position);
                if(clickedFriend != null){
                    OtherUserSubPage.openOtherUserSubPage(MyFriendsSubPage.this.mainView, clickedFriend.id);
                    // The clicked friend's id is reported along with the completed action.
                    uiActionListener.onUIActionCompleted(clickedFriend.id);
                }
			}
		});
		
		
		/* add a session manager listener, when we change user we re-fetch the list of friends (visible to app user only) */
		this.addSessionManagerListener(new OLLSessionManagerAdapter() {
			@Override
			public void currentUserChanged() {
				// The list belongs to whoever is the current user, so a change of user needs a
				// fresh fetch.
				MyFriendsSubPage.this.refreshUI();
			}
		});
		
		// refresh on push notifications of type 211
        this.addModelListener(new OLLModelAdapter(){
            @Override
            public void onPushNotificationReceived(PushNotification pushNotification){
                // Only type 211 triggers a refetch; every other notification type is ignored.
                if (pushNotification.type == 211) {
                	MyFriendsSubPage.this.refreshUI();
                }
            }
        });
		
		
		// Loads the list immediately, after the session and model listeners are already
		// registered.
		this.refreshUI();
	}
	
	
	@NonNull
	private AbstractFeedArrayAdapter<User> createAdapter(PullToRefreshListViewContainer listView) {
		
		return new AbstractFeedArrayAdapter<User>(this.mainView.getController().getMainActivity(), listView) {
			
			@Override
			protected @Nullable Integer getPositionAfterClearRefresh(){
				// clear and starts at beginning
				return null;
			}
			
			@Override
			protected boolean isIgnoredObject(User object){
				// appUser is always ignored
				User appUser = MyFriendsSubPage.this.controller.getSessionManager().getCurrentUser();
				// With no current user the base adapter's rule decides; otherwise only a non-null
				// row whose id equals the app user's id is hidden, so the user never appears in
				// their own friends list.
				if (appUser == null) {
					return super.isIgnoredObject(object);
				} else {
					return (object != null && object.id == appUser.id);
				}
			}

			@Override
			protected int getObjectId(User object) {
				return object.id;
			}

			@Override
			protected View createView(int position, User element, ViewGroup parent, View convertView) {
				
				return OLLListElementDisplay.getViewForUser(MyFriendsSubPage.this.controller, convertView, parent, element);
			}

			@Override
			protected void refreshQuery(final int start, final int end, final Runnable preRunnable, final Runnable postRunnable) {
				// The current app user id is given as both id arguments, together with the
				// requested start and end, and the answer is handed to queryResult with that same
				// range and the same runnables.
				MyFriendsSubPage.this.controller.getWebserviceAPISubController().getUserFriends(
						MyFriendsSubPage.this.controller.getCurrentAppUserId(),
						MyFriendsSubPage.this.controller.getCurrentAppUserId(),
						start,
						end,
                    new GetRequestCallBack<ResourcesListResource<User>>(){
                
                @Override
                protected void requestResult(ResourcesListResource<User> resource){
                    queryResult(start, end, preRunnable, postRunnable, resource);
                }
            }
                );
			}
			
		};
	}
	
	
	/**
	 * @return the invite a friend header view
	 */
	private View createHeaderView() {
		final SimpleListElementDisplay.SLEDParams.Builder params = new SimpleListElementDisplay.SLEDParams.Builder()
			.setLayout(SimpleListElementDisplay.RowLayout.BIG_ROW_ROUND_SIDE_HINT)
			.setIconSize(48)
			.setIconBackgroundOutline(false)
			.setIcon(new AndroidImageLoaderUtils.OLLLoadableImage(R.drawable.flat_icon_invite))
			.setTitle(this.controller.getMainActivity().getString(R.string.invite_friend));
		
		// Null convertView and parent are passed because this view is a fixed header that is built
		// once, not a recycled row.
		final View headerView = SimpleListElementDisplay.getViewForListAdapter(this.controller.getMainActivity(), null, null, params);
		OLLRFBGDrawable.createSquareLightBgNoBorder(headerView);
		
		// Taps on the header go to this listener, not to the list's item click listener.
		headerView.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.INVITE_FRIENDS_BUTTON){
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback uiActionListener){
				MyFriendsSubPage.this.controller.actionInviteFriend(uiActionListener);
				
				uiActionListener.onUIActionCompleted();
			}
		});
		
		return headerView;
	}

	@Override
	public void refreshUI() {
		// Delegates to the adapter, whose fetches go through refreshQuery above.
		this.friendsListAdapter.refreshMostRecent();
	}
	
	
	
}
