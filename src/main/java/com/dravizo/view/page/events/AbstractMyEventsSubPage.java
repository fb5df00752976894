/*
 * Shows a list of the user's events in a pull-to-refresh list, leaving the events query and the
 * empty-state icon and text to subclasses. initComponents builds a feed adapter whose refreshQuery
 * calls the abstract getEvents and passes each result to queryResult. It then attaches the
 * adapter, installs a row click handler and calls refreshUI, which reloads the most recent items.
 * The empty-state footer offers a button that opens the general EventsSubPage. refreshUI uses the
 * adapter that initComponents creates, so it must not run before initComponents.
 */
package com.dravizo.view.page.events;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.Event;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.uicomponents.OLLListElementDisplay;

public abstract class AbstractMyEventsSubPage extends AbstractSubPage{

	//the events list adapter
	private AbstractFeedArrayAdapter<Event> eventsListAdapter;
	
	AbstractMyEventsSubPage(@NonNull MainView mainView){
		super(mainView);
	}
	
	/*=============================
	 * Empty State Footer
	 *============================*/
	@NonNull
	private OLLAOnClickListener getEmptyStateFooterAction() {
		// The empty-state button takes the user to the full event browser, logged as
		// BROWSE_EVENTS.
		return new OLLAOnClickListener(OLLAAppAction.BROWSE_EVENTS) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
				AbstractMyEventsSubPage.this.openPage(new EventsSubPage(mainView));
			}
		};
	}

	@NonNull
	private String getEmptyStateFooterActionButtonText(){
		return controller.getMainActivity().getString(R.string.browse_events);
	}

	/**
	 * This is final, so every subclass shares one layout, which must contain the pull-to-refresh
	 * list that initComponents looks up.
	 */
	@Override
	protected final int getLayoutID() {
		return R.layout.subpage_my_events;
	}

	protected abstract int getEmptyStateFooterIcon();

	@NonNull
	protected abstract String getEmptyStateFooterPlaceHolderText();

	/**
	 * Returning null keeps the adapter's own default count; subclasses return a value to override
	 * it.
	 */
	@Nullable
	Integer getListRefreshMostRecentItemCount(){
		return null;
	}

	/*=============================
	 * Init functions
	 *============================*/
	@Override
	protected void initComponents(View view){
		final PullToRefreshListViewContainer eventsListView = (PullToRefreshListViewContainer) view.findViewById(R.id.subpage_my_events_pulllistview);
		this.eventsListAdapter = new AbstractFeedArrayAdapter<Event>(this.controller.getMainActivity(), eventsListView) {
			@Override
			protected View createView(int position, Event obj, ViewGroup parent, View convertView) {
				return OLLListElementDisplay.getViewForEvent(AbstractMyEventsSubPage.this.controller, convertView, parent, obj);
			}

			@Override
			protected int getObjectId(Event obj) {
				return obj.id;
			}

			@Override
			protected View getEmptyStateFooterView() {
				// The footer is built from the abstract icon and text hooks plus the fixed browse
				// button and its action.
				return this.createFooterView(AbstractMyEventsSubPage.this.controller.getMainActivity(),
						getEmptyStateFooterIcon(),
						getEmptyStateFooterPlaceHolderText(),
						getEmptyStateFooterActionButtonText(),
						getEmptyStateFooterAction());
			}

			@Override
			protected int getListRefreshMostRecentItemCount() {
				Integer itemCount = AbstractMyEventsSubPage.this.getListRefreshMostRecentItemCount();
				// Null from the page hook defers to the adapter's default count.
				return itemCount == null ? super.getListRefreshMostRecentItemCount() : itemCount;
			}

			@Override
			protected View getLoadFailedStateFooterView() {
				// A failed load shows a footer with a refresh action instead of the empty-state
				// footer.
				return this.createFooterViewForRefreshAction(AbstractMyEventsSubPage.this.controller.getMainActivity(), AbstractMyEventsSubPage.this.controller.getMainActivity().getString(R.string.refresh));
			}

			@Override
			protected void refreshQuery(final int _start, final int _end, final Runnable _preRunnable, final Runnable _postRunnable) {
				AbstractMyEventsSubPage.this.getEvents(_start, _end, new GetRequestCallBack<ResourcesListResource<Event>>() {
					@Override
					protected void requestResult(@Nullable ResourcesListResource<Event> _resource, int _httpCode, String _message) {
						// Any response, null included, is passed to queryResult with the original
						// range and runnables; the HTTP code and message are not used here.
						queryResult(_start, _end, _preRunnable, _postRunnable, _resource);
					}
				});
			}
		};

		//set the adapter
		eventsListView.setAdapter(this.eventsListAdapter);

		eventsListView.getListView().setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {
			@Override
			protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, final OLLAUIActionListenerCallback uiActionCallback) {
				Object selectedItem = eventsListView.getListView().getItemAtPosition(position);
				// Rows with a null item or an item that is not an Event do nothing and report no
				// completed UI action.
				if (selectedItem != null && selectedItem instanceof Event) {
					Event e = (Event) selectedItem;
					actionEventClick(e);
					// Completion is reported with the event id only after the click has been acted
					// on.
					uiActionCallback.onUIActionCompleted(e.id);
				}
			}
		});
		this.refreshUI();
	}

	/**
	 * This is package-private and not final, so subclasses in this package can change what a row
	 * click opens.
	 */
	void actionEventClick(Event event) {
		// The event's store_id is passed along with its id to the details page.
		openPage(new EventDetailsSubPage(mainView, event.id, event.store_id));
	}

	@Override
	public void refreshUI() {
		super.refreshUI();
		// The adapter field must already be set at this point, so refreshUI can only run after
		// initComponents.
		this.eventsListAdapter.refreshMostRecent();
	}

	/**
	 * Implementations must always call back with the response, including on failure, because the
	 * adapter finishes the load only through queryResult.
	 */
	protected abstract void getEvents(int _start, int _end, GetRequestCallBack<ResourcesListResource<Event>> _callback);
}
