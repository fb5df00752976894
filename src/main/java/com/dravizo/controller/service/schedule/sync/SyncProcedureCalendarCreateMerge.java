package com.dravizo.controller.service.schedule.sync;

import android.support.annotation.Nullable;

import com.dravizo.controller.service.schedule.ScheduleDatabase;
import com.dravizo.studentlifemobileapi.SLMAPIBridge;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.dravizo.utils.Callback;

import java.util.List;

/**
 * Syncs a calendar created locally that the user must have only once (such as the todos
 * calendar): if the user already has a calendar of the same type on the web service, the local
 * calendar is merged into it (it takes its WS id, so its events are uploaded into it); otherwise
 * the calendar is created on the web service.
 */
public class SyncProcedureCalendarCreateMerge extends AbstractCalendarSyncProcedure<UserCalendar, UserCalendar> {

	/**
	 * The calendar of the same type found on the WS, set by performCheckWSForExistingResource
	 */
	@Nullable
	private UserCalendar wsMatchingUserCalendar = null;


	public SyncProcedureCalendarCreateMerge(SLMAPIBridge wsApiBridge, ScheduleDatabase dataBase,
			int localResourceId) {
		super(wsApiBridge, dataBase, localResourceId);
	}


	@Override
	protected UserCalendar getResourceFromDBRun(int localResourceId) {
		return this.dataBase.getUserCalendarRun(localResourceId);
	}


	@Override
	protected int getResourceWSID(UserCalendar initialResource) {
		int res = 0;
		if (initialResource != null) {
			res = initialResource.id;
		}
		return res;
	}


	@Override
	protected void performCheckWSForExistingResource(final UserCalendar calendarToCheck, final Callback<Boolean> callback) {
		if (calendarToCheck == null) {
			// the calendar was removed meanwhile: nothing can be synced
			callback.result(null);
			return;
		}

		this.getUserCalendarsFromWSMatchingFilters(new UserCalendarWSFilter(){

			@Override
			protected boolean isMatching(UserCalendar curr) {
				// match with calendar type
				return curr.type == calendarToCheck.type;
			}

		}, new Callback<List<UserCalendar>>() {

			@Override
			public void result(@Nullable List<UserCalendar> wsMatchingUserCalendars) {

				if(wsMatchingUserCalendars == null){
					// query failed
					callback.result(null);
				} else {
					// the first matching calendar is the one merged into
					SyncProcedureCalendarCreateMerge.this.wsMatchingUserCalendar = wsMatchingUserCalendars.isEmpty() ? null : wsMatchingUserCalendars.get(0);
					callback.result(! wsMatchingUserCalendars.isEmpty());
				}

			}
		});

	}


	@Override
	protected void performSyncOnWS(UserCalendar initialResource, boolean existsOnWS, final Callback<UserCalendar> callback) {
		if (existsOnWS) {
			// merge: the existing WS calendar is kept as it is
			callback.result(this.wsMatchingUserCalendar);
		} else {
			this.wsApiBridge.postUserCalendar(initialResource.type, initialResource.name, initialResource.active_from, initialResource.active_until, initialResource.color, new PostRequestCallBack<UserCalendar>() {

				@Override
				public void requestResult(UserCalendar wsResResult, int statusCode,
						String jsonResponse) {
					callback.result(wsResResult);
				}

			});
		}
	}


	@Override
	protected void syncSuccessRun(UserCalendar wsResResult, boolean reuploadNeeded) {

		final UserCalendar initialResource = this.initialResource;
		// The WS calendar takes the local id, so the local row (and the events pointing to it) now
		// refer to the WS calendar.
		wsResResult.local_id = this.localResourceId;

		// preserve the local color
		if (initialResource != null) {
			wsResResult.color = initialResource.color;
		}

		this.dataBase.addOrUpdateUserCalendarRun(wsResResult);
	}


	@Override
	protected void syncFailedRun() {
	}


}
