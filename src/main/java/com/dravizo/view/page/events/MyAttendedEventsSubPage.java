/*
 * Lists the events the user is verified to have attended. It fills in the AbstractMyEventsSubPage
 * hooks: title, empty-state icon and text, and analytics context. Its getEvents passes the
 * requested range and the caller's callback straight to the web-service sub-controller, so the
 * base page handles the response unchanged.
 */
package com.dravizo.view.page.events;

import android.support.annotation.NonNull;

import com.dravizo.R;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.Event;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.view.MainView;

public class MyAttendedEventsSubPage extends AbstractMyEventsSubPage {

	public MyAttendedEventsSubPage(@NonNull MainView _view) {
		super(_view);
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.my_attended_events;
	}
	
	@Override
	protected int getEmptyStateFooterIcon() {
		return R.drawable.my_profile_attended_events;
	}

	@Override
	@NonNull
	protected String getEmptyStateFooterPlaceHolderText() {
		return controller.getMainActivity().getString(R.string.my_attended_events_empty_placeholder_text);
	}
	
	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.MY_ATTENDED_EVENTS;
	}
	
	@Override
	protected void getEvents(int _start, int _end, GetRequestCallBack<ResourcesListResource<Event>> _callback) {
		// No filtering or conversion happens here; the range is the one the base page requested.
		controller.getWebserviceAPISubController().getUserEventVerifiedAttended(_start, _end, _callback);
	}
}
