package com.dravizo.controller.service.schedule.sync;

import com.dravizo.controller.service.schedule.ScheduleDatabase;
import com.dravizo.studentlifemobileapi.SLMAPIBridge;
import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for calendar syncs. The resource type passed to the sync status table is always 0.
 */
abstract class AbstractCalendarSyncProcedure<T extends AbstractResource, R> extends SyncProcedure<T, R>{

	/**
	 * The query size (qs) to query the user calendars from the
	 * WS. We use a size to handle getting all calendars to make
	 * sure we don't create duplicates.
	 */
	private static final int CALENDAR_QUERY_SIZE = 100;

	AbstractCalendarSyncProcedure(SLMAPIBridge wsApiBridge, ScheduleDatabase dataBase, int localResourceId) {
		super(wsApiBridge, dataBase, 0, localResourceId);
	}


	/**
	 * Gets the user calendars from the WS that match given
	 * UserCalendarWSFilter.
	 * @param callback responded with the matching user calendars or null if query failed
	 */
	final void getUserCalendarsFromWSMatchingFilters(final UserCalendarWSFilter filter, final Callback<List<UserCalendar>> callback){
		// Shared across pages, because the same callback object is reused for every follow-up
		// request.
		final List<UserCalendar> res = new ArrayList<>();

		// query start index
		final int[] offset = new int[]{ 1 };

		final GetRequestCallBack<ResourcesListResource<UserCalendar>> callBack = new GetRequestCallBack<ResourcesListResource<UserCalendar>>(){
			@Override
			protected void requestResult(ResourcesListResource<UserCalendar> resourceList) {
				if(resourceList == null) {

					// failed to get calendars
					callback.result(null);

				} else {

					// get matching user calendars and add them
					for(UserCalendar user_calendar : resourceList.resourcesList) {
						if(filter.isMatching(user_calendar)){
							res.add(user_calendar);
						}
					}

					// check if we have received all calendars
					if(resourceList.resourcesList.size() < CALENDAR_QUERY_SIZE){

						// yes, all were fetched
						callback.result(res);
					} else {

						// no, there are maybe some missing, so next query.
						offset[0] += CALENDAR_QUERY_SIZE;
						// Passing this callback again makes the query recursive until a short page
						// arrives. A failure on any page reports null and drops the matches
						// collected so far.
						AbstractCalendarSyncProcedure.this.wsApiBridge.getCurrentUserCalendars(offset[0], offset[0] + CALENDAR_QUERY_SIZE, this);
					}
				}
			}
		};

		// go, get calendars
		this.wsApiBridge.getCurrentUserCalendars(offset[0], offset[0] + CALENDAR_QUERY_SIZE, callBack);
	}


	/**
	 * Class that will be used to perform certain filtering and check
	 * if a WS user calendar matches certain attributes.
	 */
	protected static abstract class UserCalendarWSFilter{
		protected abstract boolean isMatching(UserCalendar wsInitialUserCalendar);
	}

}
