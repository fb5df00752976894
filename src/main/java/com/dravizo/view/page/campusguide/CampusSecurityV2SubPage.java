/*
 * Reuses the campus service page for the school's security service, overriding only the title and
 * the analytics context. Content, layout and contact details all come from CampusServiceSubPage.
 */
package com.dravizo.view.page.campusguide;

import android.support.annotation.NonNull;

import com.dravizo.R;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.CampusService;
import com.dravizo.studentlifemobileapi.resource.Store;
import com.dravizo.view.MainView;
import com.dravizo.view.page.campusdirectory.CampusServiceSubPage;

/**
 * Displays the security service of the school (the campus service set as the school's security service): its contact
 * details (phone, email, web), location and events, as a campus service page titled "Campus security".
 */
public class CampusSecurityV2SubPage extends CampusServiceSubPage {

	/**
	 * Constructor
	 *
	 * @param mainView Main view
	 * @param securityService the campus service of the school's security
	 */
	public CampusSecurityV2SubPage(MainView mainView, @NonNull CampusService securityService) {
		// The security service is passed to the campus service page unchanged. This class adds no
		// checks of its own.
		super(mainView, securityService);
	}

	@Override
	protected int getTitleStringResId(@NonNull Store store) {
		// The store argument is ignored, so the title is the same fixed string whichever service
		// is shown.
		return R.string.campus_security;
	}

	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.CAMPUS_SECURITY;
	}
}
