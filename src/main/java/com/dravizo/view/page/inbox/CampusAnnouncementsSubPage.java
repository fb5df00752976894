/*
 * Lists store announcements in a paged feed adapter that gets its pages from the webservice
 * controller's getStoreAnnouncements and builds its rows with ChatDisplay. Loading the first page
 * records the id of its first announcement as the most recent one read, unless the model holds a
 * current emergency announcement. A model listener refreshes the list on push notifications of
 * type 301 and claims a notification only when its extra_obj_id is not 0. refreshUI reloads the
 * newest entries through the adapter.
 */
package com.dravizo.view.page.inbox;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dravizo.R;
import com.dravizo.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.dravizo.controller.service.OLLNotificationsManager;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.pushnotification.PushNotification;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.StoreAnnouncement;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple2NN;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

import java.util.List;

public class CampusAnnouncementsSubPage extends AbstractSubPage {

	/**
	 * The array adapter manager for the list of announcements
	 */
	private AbstractFeedArrayAdapter<StoreAnnouncement> campusAnnouncementsListViewManager;

	/**
	 * @constructor
	 * @param _mainView
	 */
	public CampusAnnouncementsSubPage(MainView _mainView) {
		super(_mainView);
	}

	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.CAMPUS_ANNOUNCEMENT_LIST;
	}

	@Override
	public int getLayoutID() {
		return R.layout.subpage_campus_announcements;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.campus_announcements;
	}

	@Override
	protected void getViewedNotification(List<Tuple2NN<OLLNotificationsManager.NotificationsTag, Integer>> _result) {
		// Adds exactly one entry, for STORE_ANNOUNCEMENT, to the caller-supplied list instead of
		// returning a value.
		_result.add(new Tuple2NN<OLLNotificationsManager.NotificationsTag, Integer>(OLLNotificationsManager.NotificationsTag.STORE_ANNOUNCEMENT, Integer.valueOf(-2)));
	}

	@Override
	public void initComponents(View _parentView) {

		ListView campusAnnouncementsListView = (ListView) _parentView.findViewById(R.id.subpage_campus_announcements_list);
		// Dividers are removed by setting both a null drawable and a zero height.
		campusAnnouncementsListView.setDivider(null);
		campusAnnouncementsListView.setDividerHeight(0);

		this.campusAnnouncementsListViewManager = new AbstractFeedArrayAdapter<StoreAnnouncement>(this.controller.getMainActivity(), campusAnnouncementsListView) {

			@Override
			protected View createView(int _position, StoreAnnouncement _item, ViewGroup _parent, View _convertView) {
				View view = ChatDisplay.createStoreAnnouncementViewForArrayAdapter(CampusAnnouncementsSubPage.this.mainView, CampusAnnouncementsSubPage.this, _position, _item, _convertView, _parent);
				return view;
			}

			@Override
			protected int getObjectId(StoreAnnouncement _object) {
				return _object.id;
			}

			@Override
			public boolean ollIsEnabled(int _position) {
				// Returns false for every position, whatever the announcement is.
				return false;
			}

			@Override
			protected void refreshQuery(final int _start, final int _end, final Runnable _preRunnable, final Runnable _postRunnable) {
				CampusAnnouncementsSubPage.this.controller.getWebserviceAPISubController().getStoreAnnouncements(_start, _end, new GetRequestCallBack<ResourcesListResource<StoreAnnouncement>>() {

					@Override
					protected void requestResult(ResourcesListResource<StoreAnnouncement> _result) {

						// A null result goes to the queryResult overload that takes no data, still
						// passing along the same pre and post runnables.
						if (_result == null) {
							queryResult(_start, _end, _preRunnable, _postRunnable);
						}
						else {
							// Only a page that starts at 1 and has at least one entry updates the
							// read marker. Example: a first page whose first entry has id 57
							// stores 57, while a page starting at 21 stores nothing.
							if (_start == 1) {
								if (!_result.resourcesList.isEmpty()) {
									// Checks if we are not displaying chat emergency announcement

									// since we got results from the first page, update identifier
									if (CampusAnnouncementsSubPage.this.controller.getModel().getUnreadContentCounter().getCurrentEmergencyAnnouncement() == null) {
										CampusAnnouncementsSubPage.this.controller.getNewContentCounterViewsController().setLastMostRecentStoreAnnouncementRead(_result.resourcesList.get(0).id);
									}
								}
							}
							queryResult(_start, _end, _preRunnable, _postRunnable, _result);
						}
					}
				});
			}
		};

		campusAnnouncementsListView.setAdapter(this.campusAnnouncementsListViewManager);

		this.addModelListener(new OLLModelAdapter() {

			@Override
			public boolean onPushNotificationIntercepted(PushNotification _notification) {

				boolean isIntercepted = false;

				// Type 301 always triggers a refresh; the return value is true only when
				// extra_obj_id is not equal to 0, so 12 returns true and 0 returns false.
				if (_notification.type == 301) {
					// refresh current content
					CampusAnnouncementsSubPage.this.refreshUI();

					// only in the case of an emergency announcement
					isIntercepted = !Utils.isObjectsEqual(_notification.extra_obj_id, Integer.valueOf(0));
				}

				return isIntercepted;

			}
		});

		// refresh the views
		this.refreshUI();

	}

	@Override
	public void refreshUI() {
		super.refreshUI();

		// Uses the adapter assigned in initComponents, so this must not run before initComponents;
		// initComponents itself calls it after the adapter is set.
		this.campusAnnouncementsListViewManager.refreshMostRecent();
	}

}
