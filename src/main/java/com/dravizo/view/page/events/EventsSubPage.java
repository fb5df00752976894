/*
 * Shows a pull-to-refresh list of campus events with a search box. initComponents first finds the
 * list container, then builds the search helper, then builds the adapter. The adapter's
 * refreshQuery asks the web-service sub-controller for a range of campus events, filtered by the
 * current search text, and passes the response back through queryResult. Tapping a row opens the
 * event's detail page and reports the event id and title to the analytics callback. refreshUI uses
 * the adapter, so it only works once initComponents has run.
 */
package com.dravizo.view.page.events;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.controller.service.AnalyticsManager;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.Event;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.uicomponents.OLLListElementDisplay;
import com.dravizo.view.uidatainfo.UITitleSearchInfo;

import java.util.List;

public class EventsSubPage extends AbstractSubPage {

	private AbstractFeedArrayAdapter<Event> eventsListAdapter;
	private PullToRefreshListViewContainer eventsListView;
	
	public EventsSubPage(MainView _view) {
		super(_view);
		
	}

	@Override
	public int getLayoutID() {
		return R.layout.subpage_events;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.events;
	}
	
	@Override
	protected int getSoftInputMode() {
		return LayoutParams.SOFT_INPUT_ADJUST_PAN;
	}

	@Override
	public void initComponents(View rootView) {
		this.eventsListView = (PullToRefreshListViewContainer) rootView.findViewById(R.id.page_events_pulltorefreshlistview);
		
		// The search helper is built before the adapter because the adapter's refreshQuery reads
		// its search text. performSearch only triggers a refresh, so the search text reaches the
		// server through refreshQuery rather than through this method.
		UITitleSearchInfo<String> uiSearchInfo = new UITitleSearchInfo<String>(this.controller.getMainActivity(), this, rootView) {
			@Override
			protected void performSearch(String _searchText, final Callback<List<String>> _callback) {
				
				//TODO search
				EventsSubPage.this.eventsListAdapter.refreshMostRecent(new Runnable() {
					
					@Override
					public void run() {
						// The search produces no list of result strings, so the callback gets null
						// once the refresh has finished.
						_callback.result(null);
					}
				});
				
			}
			@Override
			protected void searchResultListChanged(List<String> _resultsArrayList) {
				//TODO search
			}
		};
		
		this.eventsListAdapter = new AbstractFeedArrayAdapter<Event>(this.mainView.getController().getMainActivity(), this.eventsListView) {
			
			@Override
			protected View createView(int position, Event _item, ViewGroup _parentView, View oldView) {
				
				Event event = this.getItem(position);
				
				return OLLListElementDisplay.getViewForEvent(EventsSubPage.this.controller, oldView, _parentView, event);
				
			}
			
			@Override
			protected int getObjectId(Event _object) {
				return _object.id;
			}
			
			@Override
			protected void refreshQuery(final int _start, final int _end, final Runnable _preRunnable, final Runnable _postRunnable) {
				
				// The text is read again on every query, so paging requests after a search stay
				// filtered by the same text.
				String currentSearchText = uiSearchInfo.getCurrentSearchText();
				
				EventsSubPage.this.controller.getWebserviceAPISubController().getCampusEvents(_start, _end, currentSearchText, new GetRequestCallBack<ResourcesListResource<Event>>() {
					
					@Override
					protected void requestResult(ResourcesListResource<Event> _resource) {
						
						// The original range and runnables are passed back so the base adapter can
						// place the results and run the before and after steps.
						queryResult(_start, _end, _preRunnable, _postRunnable, _resource);
					}
				});
				
				
				
			}
		};
		
		this.eventsListView.setAdapter(this.eventsListAdapter);
		
		
		this.eventsListView.getListView().setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {

            @Override
            protected void onItemClickImpl(AdapterView<?> adapterView, View view, int position, long id, OLLAUIActionListenerCallback _callback) {
                // The item is read through the list view's own adapter, using the position the
                // list reports. The null check below skips any row that yields no event.
                Event event = (Event) EventsSubPage.this.eventsListView.getListView().getAdapter().getItem(position);


                if (event != null) {
                    //open event page (detailed event zoom in)
                    EventsSubPage.this.openPage(new EventDetailsSubPage(EventsSubPage.this.mainView, event.id, event.store_id));

                    AnalyticsManager.EventPropertiesBuilder props = new AnalyticsManager.EventPropertiesBuilder();
                    props.set(AnalyticsManager.EventProperties.OBJECT_NAME.friendlyName, event.title);
                    // The callback gets the event id plus an object-name property set to the
                    // title, so the row selection is logged against that event.
                    _callback.onUIActionCompleted(event.id, props.build());
                }


            }
		});
		
		// Scrolling the list hides the soft keyboard that the search field may have opened.
		this.eventsListView.getListView().addOnScrollListenerHidingSoftKeyboard(uiSearchInfo.getSearchEditText());
		
		
		// Starts the first load once the adapter and listeners are in place.
		this.refreshUI();
	}

	@Override
	public void refreshUI() {
		this.eventsListAdapter.refreshMostRecent();
	}
	
	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.CAMPUS_EVENT_LIST;
	}
}
