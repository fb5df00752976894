/*
 * Store detail page whose list tab shows a campus club's events, built on AbstractStoreSubPage.
 * The adapter pages events from the web service by storeId. When storeId is 0 it makes no request
 * and completes the query without results. On the first page (_start == 1), it tells the base page
 * whether the list is empty through elementsListStartLoad. Tapping an event opens its details page
 * together with the store.
 */
package com.dravizo.view.page.campusdirectory;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.dravizo.R;
import com.dravizo.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.Event;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.Store;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.view.MainView;
import com.dravizo.view.page.events.EventDetailsSubPage;
import com.dravizo.view.uicomponents.OLLListElementDisplay;

public class CampusClubSubPage extends AbstractStoreSubPage<Event>{
    
    public CampusClubSubPage(MainView mainView, int storeId) {
        // Defaults listTabId to 1.
        this(mainView, storeId, 1);
    }
    
    public CampusClubSubPage(MainView mainView, int storeId, int listTabId) {
        super(mainView, storeId, listTabId);
    }
    
    @Override
    protected void onElementClick(@NonNull Event element, @NonNull Store store) {
        this.openPage(new EventDetailsSubPage(this.mainView, element.id, store));
	}
    
    
    @Override
    protected OLLAAppAction getAnalyticsActionForListTab() {
        return OLLAAppAction.GROUP_CLUB_EVENTS_SUB_TAB;
    }
    
    @Override
    protected OLLAAppContext getAnalyticsCurrentContextForListTab() {
        return OLLAAppContext.GROUP_CLUB_EVENTS;
    }
    

	@Override
	protected int getElementId(@NonNull Event element) {
		return element.id;
	}
	
	@Override
	protected String getElementName(@NonNull Event element) {
		return element.title;
	}
	
	@Override
	protected AbstractFeedArrayAdapter<Event> createArrayAdapter(Activity activity, final PullToRefreshListViewContainer listView) {
		return new AbstractFeedArrayAdapter<Event>(activity, listView) {
			
			@Override
			protected int getObjectId(Event object) {
				return object.id;
			}

			@Override
			protected void refreshQuery(final int _start, final int _end, final Runnable _preRunnable, final Runnable _postRunnable) {
                // A storeId of 0 means there is no store to query, so the page is finished
                // immediately. A first page is reported as empty.
                if(CampusClubSubPage.this.storeId == 0) {
                    if(_start == 1) {
                        CampusClubSubPage.this.elementsListStartLoad(Boolean.TRUE);
                    }
                    queryResult(_start, _end, _preRunnable, _postRunnable);
                }
                else {
                    CampusClubSubPage.this.controller.getWebserviceAPISubController().getEventsForCampusClub(CampusClubSubPage.this.storeId, _start, _end, new GetRequestCallBack<ResourcesListResource<Event>>() {
                        
                        @Override
                        protected void requestResult(ResourcesListResource<Event> result) {
                            if(_start == 1) {
                                // The empty flag is true when the request failed (null) or
                                // returned no events. It is sent only for the first page, so later
                                // pages never change it.
                                CampusClubSubPage.this.elementsListStartLoad(result == null || result.resourcesList.isEmpty());
                            }
                            queryResult(_start, _end, _preRunnable, _postRunnable, result);
                        }
                    });
                }
			}

			@Override
			protected View createView(int position, Event element, ViewGroup parent, View convertView) {
				// Uses getItem(position) rather than the element argument to build the event row.
				Event item = this.getItem(position);
				return OLLListElementDisplay.getViewForEvent(CampusClubSubPage.this.controller, convertView, parent, item);
			}

		};
	
	}

    @Override
    protected int getTitleStringResId(@NonNull Store store) {
        // Example: a store with category_id 16 is titled with team_details; any other value uses
        // club_details.
        return store.category_id == 16 ?
                R.string.team_details
                :
                R.string.club_details
                ;
    }

    @Override
    protected int getListElementsTabTitleStringResId(Store store) {
        // Same category test as the title: 16 selects athletics_club_tab_schedule for the tab
        // label; otherwise events.
        return store.category_id == 16 ?
                R.string.athletics_club_tab_schedule
                :
                R.string.events
                ;
    }

}
