/*
 * Root page of the inbox, created directly or by PageFactory from JSON parameters, that hands its
 * content to an InboxPageDisplay. initComponents creates that display, refreshes it whenever the
 * session's current user changes, and keeps the alert button's icon in step with the notification
 * center's unread state. The alert button opens the notification center. The page also reports
 * friend requests as viewed, and openChatSubPageWithUser needs initComponents to have run first.
 */
package com.dravizo.view.page.inbox;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.WindowManager;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.service.OLLNotificationsManager;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.session.listener.OLLSessionManagerAdapter;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.utils.tuple.Tuple2NN;
import com.dravizo.view.MainView;
import com.dravizo.view.PageFactory;
import com.dravizo.view.page.AbstractRootPage;

import java.util.List;

import org.json.JSONObject;

/**
 * Main inbox page.
 * 
 */
public final class InboxPage extends AbstractRootPage {

	private InboxPageDisplay inboxPageDisplay;

	/**
	 * Lets PageFactory create this page either from parameters it already has or from parameters
	 * rebuilt from JSON.
	 */
	public static final PageFactory.AbstractPageBuilder<InboxPage> BUILDER = new PageFactory.AbstractPageBuilder<InboxPage>() {
		@Override
		public InboxPage buildPage(MainView mainView, PageFactory.AbstractPageParams<InboxPage> params) {
			return new InboxPage(mainView, (PageParams) params);
		}
		@Override
		public PageFactory.AbstractPageParams<InboxPage> buildPageParams(JSONObject json) {
			return new PageParams(json);
		}
	};
	
	
	/**
	 * Carries no fields of its own beyond the base parameters; it exists so the builder can type
	 * its parameters to this page.
	 */
	private static class PageParams extends PageFactory.AbstractPageParams<InboxPage> {
		public PageParams() {
			super();
		}
		public PageParams(JSONObject json) {
			super(json);
		}
	}
	
	
	/**
	 * Constructor
	 */
	public InboxPage(MainView _mainView) {
		super(_mainView, new PageParams());
	}
	public InboxPage(MainView _mainView, PageParams params) {
		super(_mainView, params);
	}
	
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.INBOX;
	}
	
	@Override
	public int getLayoutID() {
		return R.layout.page_inbox;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.inbox;
	}
	
	@Override
	protected int getSoftInputMode() {
		// Pan mode moves the window so the focused input stays visible when the keyboard opens,
		// instead of resizing the layout.
		return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
	}
	
	
	@Override
	public void initComponents(View rootView) {
		//create and init inbox display
		this.inboxPageDisplay = new InboxPageDisplay(mainView, this);
		this.inboxPageDisplay.initComponents(rootView);
		
		
		this.addSessionManagerListener(new OLLSessionManagerAdapter() {
			@Override
			public void currentUserChanged() {
				//the current user has changed, we need to do a full UI refresh
				InboxPage.this.inboxPageDisplay.refreshUI();
			}
		});
		

		this.addModelListener(new OLLModelAdapter() {
			@Override
			public void notificationCenterContentChanged() {
				InboxPage.this.updateAlertButton();
			}
		});
		
		

		// Sets the button once at start, since the model listener only fires on later changes.
		this.updateAlertButton();
	}

	private void updateAlertButton() {
		// Posted to the UI thread so the button is changed there whichever thread reports the
		// notification change.
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				boolean hasUnreadNotifications = InboxPage.this.controller.getMainActivity().getService().getNotificationCenterManager().hasUnreadNotifications();
				// Unread notifications give a filled black bell; otherwise an outline bell in
				// light gray.
				if(hasUnreadNotifications){
					setAlertButtonIconAndColor(R.drawable.ic_notifications, Color.BLACK);
				}
				else{
					setAlertButtonIconAndColor(R.drawable.ic_notifications_none, AndroidUtils.getColor(InboxPage.this.controller.getMainActivity(), R.color.light_gray2));
				}
			}
		});
	}


	@Override
	protected void actionAlertButton(OLLAUIActionListenerCallback onUIActionCompleteListener) {
		super.openPage(new NotificationCenterSubPage(this.mainView));
		onUIActionCompleteListener.onUIActionCompleted();
	}

	@Override
	protected void getViewedNotification(List<Tuple2NN<OLLNotificationsManager.NotificationsTag, Integer>> notificationsAlreadyViewed) {
		//report that we have viewed the friend requests
		notificationsAlreadyViewed.add(new Tuple2NN<>(OLLNotificationsManager.NotificationsTag.USER_FRIEND_REQUEST, Integer.valueOf(-2)));
	}	
	
	
	

	/**
	 * Open the chat subpage corresponding to the selected user
	 * 
	 * @param _userID
	 * User ID to open the chat subpage
	 * 
	 */
	public void openChatSubPageWithUser(int _userID){
		// Delegates to the display, which must already exist; calling this before initComponents
		// would dereference a null display.
		this.inboxPageDisplay.openChatSubPageWithUser(_userID);
	}
	
}
