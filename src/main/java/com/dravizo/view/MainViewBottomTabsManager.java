/*
 * Wires up the bottom tab bar of the main view. At construction it walks the container's view tree
 * to collect the tabs in layout order, attaches a click handler at each known index, and
 * subscribes to the model so the feed tab shows the unread feed counter. A tab click either opens
 * a fresh root page or, when that tab already owns the current root page, closes every sub page
 * above it. The owner calls rootPageChanged after each root page switch to update which tab looks
 * selected, and calls kill to drop the model listener.
 */
package com.dravizo.view;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.AbstractRootPage;
import com.dravizo.view.page.campusguide.CampusGuidePage;
import com.dravizo.view.page.feed.FeedPage;
import com.dravizo.view.page.inbox.InboxPage;
import com.dravizo.view.page.rcview.RCViewPage;
import com.dravizo.view.page.schedule.SchedulePage;
import com.dravizo.view.page.students.ProfilePage;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages one bar of bottom tabs of the {@link MainView}: the {@link MainViewBottomTab} children of its container, in the
 * order campus guide, schedule, feed, inbox, profile. A click on a tab opens its root page, and the tab of the current
 * root page is rendered as selected.
 */
public class MainViewBottomTabsManager {
	
	/* Tab indexes, in the order of the tabs in the container */
	private static final int TAB_CAMPUS_GUIDE = 0;
	private static final int TAB_SCHEDULE = 1;
	private static final int TAB_FEED = 2;
	private static final int TAB_INBOX = 3;
	private static final int TAB_PROFILE = 4;
	
	private final MainView mainView;
	
	@NonNull
	private final View rootView;
	
	/**
	 * Holds the tabs in depth-first layout order. An index constant reaches a tab only if at least
	 * that many tabs were found, so with three tabs TAB_INBOX (3) and TAB_PROFILE (4) have none.
	 */
	private final List<MainViewBottomTab> tabs = new ArrayList<MainViewBottomTab>();
	
	private final OLLModelAdapter modelListener;
	
	/**
	 * @param _mainView
	 * @param _containerId id of the view holding the tabs, in the main view layout
	 */
	public MainViewBottomTabsManager(@NonNull final MainView _mainView, final int _containerId) {
		this.mainView = _mainView;
		// The container is looked up in the main activity. If the id is not found, findViewById
		// returns null, collectTabs then adds nothing, and every tab lookup returns null.
		this.rootView = this.mainView.getController().getMainActivity().findViewById(_containerId);
		
		// The tabs are found in layout order, whatever view groups they sit in.
		this.collectTabs(this.rootView);
		
		// Each handler is attached only when a tab exists at that index. Every click that opens a
		// page builds a new page instance rather than reusing one.
		this.setTabClickListener(TAB_CAMPUS_GUIDE, OLLAAppAction.CAMPUS_GUIDE_TAB, new Runnable() {
			@Override
			public void run() {
				mainView.openPage(new CampusGuidePage(mainView));
			}
		});
		this.setTabClickListener(TAB_SCHEDULE, OLLAAppAction.TIMETABLE_TAB, new Runnable() {
			@Override
			public void run() {
				mainView.openPage(new SchedulePage(mainView));
			}
		});
		this.setTabClickListener(TAB_FEED, OLLAAppAction.CAMPUS_FEED_TAB, new Runnable() {
			@Override
			public void run() {
				mainView.openPage(new FeedPage(mainView));
			}
		});
		this.setTabClickListener(TAB_INBOX, OLLAAppAction.INBOX_TAB, new Runnable() {
			@Override
			public void run() {
				mainView.openPage(new InboxPage(mainView));
			}
		});
		this.setTabClickListener(TAB_PROFILE, OLLAAppAction.PROFILE_TAB, new Runnable() {
			@Override
			public void run() {
				mainView.openPage(new ProfilePage(mainView));
			}
		});
		
		// The listener is kept in a field so that kill removes the same instance that was added.
		this.modelListener = new OLLModelAdapter() {
			@Override
			public void counterFeedChanged() {
				refreshFeedCounter();
			}
		};
		this.mainView.getController().getModel().addOLLModelListener(this.modelListener);
		// An initial refresh shows the current count before the first change event arrives.
		this.refreshFeedCounter();
	}
	
	/**
	 * Recursive depth-first walk. A tab view is added without searching its own children, while
	 * other view groups are searched child by child in order. Null and plain views add nothing.
	 */
	private void collectTabs(@Nullable final View _view) {
		if (_view instanceof MainViewBottomTab) {
			this.tabs.add((MainViewBottomTab) _view);
		}
		else if (_view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) _view;
			for (int i = 0; i < group.getChildCount(); i++) {
				this.collectTabs(group.getChildAt(i));
			}
		}
	}
	
	@Nullable
	private MainViewBottomTab getTab(final int _index) {
		// Only the upper bound is checked. Callers pass the non-negative tab constants, so an
		// index past the found tabs yields null instead of throwing.
		return _index < this.tabs.size() ? this.tabs.get(_index) : null;
	}
	
	private void setTabClickListener(final int _index, final OLLAAppAction _action, final Runnable _openRootPage) {
		MainViewBottomTab tab = this.getTab(_index);
		if (tab != null) {
			tab.setOnClickListener(new OLLAOnClickListener(_action) {
				@Override
				public void onClickImpl(final View _view, final OLLAUIActionListenerCallback _callback) {
					// Example: with a SchedulePage current, a click on TAB_SCHEDULE (1) matches
					// index 1 and only closes the sub pages, while a click on TAB_FEED (2) opens a
					// new FeedPage. With no current root page, the page is always opened.
					AbstractRootPage currentRootPage = mainView.getPagesContainer().getCurrentRootPage();
					if (currentRootPage != null && getTabIndexForRootPage(currentRootPage.getClass()) == _index) {
						// The tab of the current root page brings the root page back to the top.
						mainView.getPagesContainer().closeAllSubPagesWithOneAnimation();
					}
					else {
						_openRootPage.run();
					}
					// The action is reported as completed on both branches.
					_callback.onUIActionCompleted();
				}
			});
		}
	}
	
	/**
	 * Returns the index of the tab showing the given root page, or -1 if no tab shows it.
	 * @param _rootPageClass
	 * @return
	 */
	private static int getTabIndexForRootPage(@Nullable final Class<? extends AbstractPage> _rootPageClass) {
		if (_rootPageClass == null) {
			return -1;
		}
		// Checks run in order and the first match wins. Because isAssignableFrom is used,
		// subclasses map to the same tab as their parent class, and an RCViewPage root is also
		// shown under the campus guide tab.
		if (CampusGuidePage.class.isAssignableFrom(_rootPageClass) || RCViewPage.class.isAssignableFrom(_rootPageClass)) {
			return TAB_CAMPUS_GUIDE;
		}
		if (SchedulePage.class.isAssignableFrom(_rootPageClass)) {
			return TAB_SCHEDULE;
		}
		if (FeedPage.class.isAssignableFrom(_rootPageClass)) {
			return TAB_FEED;
		}
		if (InboxPage.class.isAssignableFrom(_rootPageClass)) {
			return TAB_INBOX;
		}
		if (ProfilePage.class.isAssignableFrom(_rootPageClass)) {
			return TAB_PROFILE;
		}
		// An unknown class gives -1, which matches no tab index. rootPageChanged then clears every
		// selection, and a tab click always opens its page.
		return -1;
	}
	
	/**
	 * Called when a new root page was opened: renders its tab as selected and the others as not selected.
	 * @param _rootPageClass
	 */
	public void rootPageChanged(@Nullable final Class<? extends AbstractRootPage> _rootPageClass) {
		// A null class also gives -1, so every tab is drawn as not selected.
		int selectedIndex = getTabIndexForRootPage(_rootPageClass);
		for (int i = 0; i < this.tabs.size(); i++) {
			this.tabs.get(i).setSelectedRendering(i == selectedIndex);
		}
	}
	
	private void refreshFeedCounter() {
		MainViewBottomTab feedTab = this.getTab(TAB_FEED);
		if (feedTab != null) {
			// Does nothing when no tab was found at TAB_FEED (2). Otherwise the feed tab's counter
			// view is set from the model's current unread feed count through
			// updateTextViewWithNumber.
			AndroidUtils.updateTextViewWithNumber(this.mainView.getController().getMainActivity(), feedTab.getCounterTextView(), this.mainView.getController().getModel().getUnreadContentCounter().getCurrentCounterFeed());
		}
	}
	
	/**
	 * The view holding the tabs.
	 * @return
	 */
	@NonNull
	public View getRootView() {
		return this.rootView;
	}
	
	/**
	 * Removes the listeners added by this manager.
	 */
	public void kill() {
		// Only the model listener is removed here. The click listeners stay on the tab views.
		this.mainView.getController().getModel().removeOLLModelListener(this.modelListener);
	}
}
