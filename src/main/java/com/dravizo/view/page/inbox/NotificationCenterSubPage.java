/*
 * Shows the user's stored notifications as a list and sends a tapped row to the notification
 * center manager for handling. initComponents builds an adapter whose ollGetView turns each
 * StoredNotificationEntry into a row, attaches a click listener, registers a model listener for
 * content changes, and then asks for a first refresh. refreshUIRun refills that adapter from the
 * manager's current list. It reads the adapter field that initComponents assigns, so
 * initComponents must run before any refresh.
 */
package com.dravizo.view.page.inbox;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils.OLLLoadableImage;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay.SimpleListElementViewHolder;
import com.dravizo.controller.service.NotificationCenterManager.StoredNotificationEntry;
import com.dravizo.controller.service.OLLNotificationsManager.NotificationsTag;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

import java.util.List;

class NotificationCenterSubPage extends AbstractSubPage {
	
	/**
	 * Adapter shared by initComponents, which creates it and hands it to the list view, and
	 * refreshUIRun, which refills it; null until initComponents runs.
	 */
	private OLLArrayAdapter<StoredNotificationEntry> notificationsListAdapter;
	
	
	NotificationCenterSubPage(MainView mainView) {
		super(mainView);
	}
	
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_notification_center;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.notification_center;
	}
	
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext(){
		return OLLAAppContext.NOTIFICATION_CENTER;
	}
	
	
	@Override
	protected void initComponents(View rootView) {
		final ListView notificationsListView = (ListView)rootView.findViewById(R.id.subpage_notification_center_listview);
		
		this.notificationsListAdapter = new OLLArrayAdapter<StoredNotificationEntry>(this.controller.getMainActivity(), android.R.layout.simple_list_item_1) {
			
			@Override
			@NonNull
			public View ollGetView(int position, View convertView, ViewGroup parent) {
				StoredNotificationEntry storedNotificationEntry = this.getItem(position);
				assert (storedNotificationEntry != null);
				
				SimpleListElementDisplay.SLEDParams.Builder sledParamsBuilder = new SimpleListElementDisplay.SLEDParams.Builder();
				sledParamsBuilder.setIconBackgroundOutline(false);
				sledParamsBuilder.setIconSize(32);
				
				// Entries tagged as campus wall or social group comments get a comment icon; any
				// other tag gets the thumbs-up icon. A null tag also falls to the else branch,
				// because equals(null) returns false.
				if (NotificationsTag.NEW_CAMPUS_WALL_COMMENT.name().equals(storedNotificationEntry.notificationTag) || NotificationsTag.NEW_SOCIAL_GROUP_COMMENT.name().equals(storedNotificationEntry.notificationTag)) {
					sledParamsBuilder.setIcon(new OLLLoadableImage(R.drawable.ic_comment));
				}
				else{
					sledParamsBuilder.setIcon(new OLLLoadableImage(R.drawable.ic_thumbsup));
				}
				
				String summary;
				// The summary is an extra line placed before the description. A count of 0 or 1
				// adds nothing. A count of 3 on a comment tag adds the n_other_comments text
				// formatted with 3, then a newline; on other tags it uses the n_times text
				// instead.
				if (storedNotificationEntry.count < 2) {
					summary = "";
				}
				else if (NotificationsTag.NEW_CAMPUS_WALL_COMMENT.name().equals(storedNotificationEntry.notificationTag) || NotificationsTag.NEW_SOCIAL_GROUP_COMMENT.name().equals(storedNotificationEntry.notificationTag)) {
					summary = NotificationCenterSubPage.this.controller.getMainActivity().getString(R.string.n_other_comments, storedNotificationEntry.count) + "\n";
				}
				else {
					summary = NotificationCenterSubPage.this.controller.getMainActivity().getString(R.string.n_times, storedNotificationEntry.count) + "\n";
				}
				
				// Read entries put the title in the short description slot and unread entries put
				// it in the title slot, so the two states render differently while sharing the
				// same long description.
				if (storedNotificationEntry.read) {
					sledParamsBuilder.setShortDescription(storedNotificationEntry.title);
					sledParamsBuilder.setLongDescription(summary + storedNotificationEntry.description);
				}
				else {
					sledParamsBuilder.setTitle(storedNotificationEntry.title);
					sledParamsBuilder.setLongDescription(summary + storedNotificationEntry.description);
				}
				
				SimpleListElementViewHolder handler = SimpleListElementDisplay.getViewHolderForListAdapter(NotificationCenterSubPage.this.controller.getMainActivity(), convertView, parent, sledParamsBuilder);
				// Caps the summary plus description at three lines in the row, whatever their
				// length.
				handler.longDescriptionTextView.setMaxLines(3);
				return handler.rootView;
			}
			
		};
		notificationsListView.setAdapter(this.notificationsListAdapter);
		notificationsListView.setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {
			@Override
			protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, OLLAUIActionListenerCallback uiActionListenerCallback) {
				// The position is resolved through the list view, and rows that are not
				// StoredNotificationEntry instances are ignored. The UI action is reported
				// completed only when an entry was handled.
				Object item = notificationsListView.getItemAtPosition(position);
				if (item instanceof StoredNotificationEntry) {
					StoredNotificationEntry notification = (StoredNotificationEntry)item;
					NotificationCenterSubPage.this.controller.getMainActivity().getService().getNotificationCenterManager().triggerNotificationClickAction(notification.notificationTag, notification.notificationId);
					uiActionListenerCallback.onUIActionCompleted();
				}
			}
		});
		
		// Refreshes the page whenever the model reports that notification center content changed,
		// so the list follows the manager without manual reloads.
		this.addModelListener(new OLLModelAdapter() {
			@Override
			public void notificationCenterContentChanged() {
				NotificationCenterSubPage.this.refreshUI();
			}
		});
		
		this.refreshUI();
	}
	
	
	@Override
	protected void refreshUIRun(){
		List<StoredNotificationEntry> notifications = this.controller.getMainActivity().getService().getNotificationCenterManager().getNotificationsList();
		
		// Clearing first and re-adding the whole list replaces the old rows instead of appending
		// to them; the order and any duplicates come from the manager's list.
		this.notificationsListAdapter.clear();
		for (StoredNotificationEntry entry : notifications) {
			this.notificationsListAdapter.add(entry);
		}
		this.notificationsListAdapter.notifyDataSetChanged();
	}
	
}
