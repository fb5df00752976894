/*
 * Root page of the campus feed. When its layout is set up, it builds the feed content UI, the side
 * drawer and an unread channel counter. A model listener keeps the counter current. The page is
 * created through BUILDER or directly, with an optional post id to highlight. It also lists four
 * notification tags through getViewedNotification, opens notification settings from its settings
 * button, and lets the drawer handle the back button first.
 */
package com.dravizo.view.page.feed;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.service.OLLNotificationsManager;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.utils.tuple.Tuple2NN;
import com.dravizo.view.MainView;
import com.dravizo.view.PageFactory;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.feed.ui.CampusFeedUI;
import com.dravizo.view.page.userprofile.settings.notifications.NotificationSettingsSubPage;

import java.util.List;

import org.json.JSONObject;

public final class FeedPage extends AbstractFeedRootPage {
	
	/**
	 * Parses JSON into page params, but buildPage ignores them and always creates a page with no
	 * notified post.
	 */
	public static final PageFactory.AbstractPageBuilder<FeedPage> BUILDER = new PageFactory.AbstractPageBuilder<FeedPage>() {
		
		@Override
		public FeedPage buildPage(MainView mainView, PageFactory.AbstractPageParams<FeedPage> pageParams){
			return new FeedPage(mainView);
		}
		
		@Override
		public PageFactory.AbstractPageParams<FeedPage> buildPageParams(JSONObject jsonObject){
			return new PageParams(jsonObject);
		}
	};
	
	
	private CampusFeedUI campusFeedUI;
	private @Nullable FeedPageDrawer feedPageDrawer;
	private TextView unreadChannelCounterTextView;

	
	private static class PageParams extends PageFactory.AbstractPageParams<FeedPage> {
		public PageParams(){
			
		}
		public PageParams(JSONObject jsonObject){
			super(jsonObject);
		}
	}
	
	/**
	 * Create a new feed page with no constraint
	 */
	public FeedPage(MainView mainView){
		// Delegates with no notified post and like-only turned off.
		this(mainView, null, false);
	}
	
	/**
	 * Create a new feed page with given constraints for highlighting
	 */
	public FeedPage(MainView mv, Integer notifiedPostId, boolean notifiedContentLikeOnly) {
		super(mv, new FeedPage.PageParams(), notifiedPostId, notifiedContentLikeOnly);
	}
	
	
	@Override
	protected void actionSettingsButton(OLLAUIActionListenerCallback listenerCallback) {
		//open notification settings page
		this.openPage(new NotificationSettingsSubPage(this.mainView));
		// Signals completion once the settings page has been opened.
		listenerCallback.onUIActionCompleted();
	}
	
	@Override
	public void refreshUI() {
		// Requires initComponents to have run first, since campusFeedUI is only assigned there.
		this.campusFeedUI.refreshUI();
	}
	
	@Override
	public int getLayoutID() {
		return R.layout.page_feed;
	}

	@Override
	public AbstractPage.MultiPaneMode getMultiPaneMode(){
		return AbstractPage.MultiPaneMode.ON_SUBPAGE_OPEN;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.campus_feed;
	}
	
	@Override
	protected int getSoftInputMode(){
		return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
	}
	
	
	
	
	@Override
	public void initComponents(View rootPageView) {
		// The content UI must exist before the refreshUI call at the end of this method, which
		// uses it.
		this.campusFeedUI = new CampusFeedUI(this.controller, this.mainView, this, rootPageView.findViewById(R.id.page_feed_content));
		this.unreadChannelCounterTextView = (TextView)rootPageView.findViewById(R.id.page_feed_unread_channel_counter);
		
		this.feedPageDrawer = new FeedPageDrawer(this.controller, this, rootPageView);
		
		// Recomputes the counter whenever the model reports that feed post categories changed.
		this.addModelListener(new OLLModelAdapter() {
			@Override
			public void campusFeedPostCategoriesChanged() {
				refreshUnreadChannelCounter();
			}
		});
		this.refreshUI();
		this.refreshUnreadChannelCounter();
	}

	@Override
	protected void getViewedNotification(List<Tuple2NN<OLLNotificationsManager.NotificationsTag, Integer>> list) {
		list.add(new Tuple2NN<OLLNotificationsManager.NotificationsTag, Integer>(OLLNotificationsManager.NotificationsTag.NEW_CAMPUS_WALL_THREAD, -2));
		list.add(new Tuple2NN<OLLNotificationsManager.NotificationsTag, Integer>(OLLNotificationsManager.NotificationsTag.NEW_CAMPUS_WALL_THREAD_LIKE, -2));
		list.add(new Tuple2NN<OLLNotificationsManager.NotificationsTag, Integer>(OLLNotificationsManager.NotificationsTag.NEW_SOCIAL_GROUP_THREAD, -2));
		list.add(new Tuple2NN<OLLNotificationsManager.NotificationsTag, Integer>(OLLNotificationsManager.NotificationsTag.NEW_SOCIAL_GROUP_THREAD_LIKE, -2));
	}
	
	/*
	 * ==== Unread channel counter methods ====
	 */
	private void refreshUnreadChannelCounter() {
		// Posts the update to the UI thread, so the TextView is only changed there, whichever
		// thread calls this, including the model listener.
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				refreshUnreadChannelCounterRun();
			}
		});
	}
	private void refreshUnreadChannelCounterRun() {
		// Shows the model's current feed counter from its unread content counter.
		AndroidUtils.updateTextViewWithNumber(this.controller.getMainActivity(), this.unreadChannelCounterTextView, this.controller.getModel().getUnreadContentCounter().getCurrentCounterFeed());
	}
	
	
	@Override
	public boolean interceptBackButtonAction() {
		// Returns false until initComponents creates the drawer. After that, the drawer decides
		// whether it consumes the back press.
		return this.feedPageDrawer != null && this.feedPageDrawer.interceptBackButtonAction();
	}



	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext(){
		return OLLAAppContext.CAMPUS_FEED;
	}

	/**
	 * Returns null before initComponents has run.
	 */
	CampusFeedUI getCampusFeedUI() {
		return this.campusFeedUI;
	}
}
