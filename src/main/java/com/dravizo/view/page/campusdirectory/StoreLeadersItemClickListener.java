package com.dravizo.view.page.campusdirectory;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.studentlifemobileapi.resource.subresource.ExecutiveProfile;
import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppAction;
import com.dravizo.view.page.userprofile.userpage.OtherUserSubPage;

/**
 * Opens the detail page or user profile for a tapped leader row, then reports the executive user
 * id to analytics.
 */
class StoreLeadersItemClickListener extends OLLAOnItemClickListener {

	final AbstractStoreSubPage storePage;
	final ListView leadersTabContent;
	
	/**
	 * Constructor
	 * 
	 * @param storePage the store page
	 * @param roomSelectionAction the analytics action
	 * @param leadersTabContent the list of the leaders
	 */
	StoreLeadersItemClickListener(AbstractStoreSubPage storePage, IAnalyticsAppAction roomSelectionAction, ListView leadersTabContent) {
		super(roomSelectionAction);
		this.storePage = storePage;
		this.leadersTabContent = leadersTabContent;
	}

	@Override
	protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, OLLAUIActionListenerCallback callback) {
		ExecutiveProfile profile = (ExecutiveProfile) this.leadersTabContent.getItemAtPosition(position);
		// An exec_user_id of zero means the executive has no user account, so only the stored
		// profile details can be shown.
		if (profile.exec_user_id == 0) {
			//we clicked on an executive without a user account -> display the sub page with the details
			this.storePage.openPage(new ExecutiveProfileDetailsSubPage(this.storePage.getPageMainView(), profile));
		} else {
			//we clicked on an executive with a user account -> go to their profile
			OtherUserSubPage.openOtherUserSubPage(this.storePage.getPageMainView(), profile.exec_user_id);
		}
		// Reported for both branches, so analytics receives 0 for executives without an account.
		callback.onUIActionCompleted(profile.exec_user_id);
	}
}
