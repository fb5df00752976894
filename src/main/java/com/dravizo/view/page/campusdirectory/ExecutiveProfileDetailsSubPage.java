/*
 * Displays one executive profile: initComponents fills the page title, a round picture loaded from
 * the profile's picture URL, and name, position and description text views, all read from the
 * profile given to the constructor. The email goes to a UICallMailWwwInfo built on the same root
 * view.
 */
package com.dravizo.view.page.campusdirectory;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebRoundImageView;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.subresource.ExecutiveProfile;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.uidatainfo.UICallMailWwwInfo;

public class ExecutiveProfileDetailsSubPage extends AbstractSubPage {

	/**
	 * Set once by the constructor and dereferenced without a check in initComponents, so it must
	 * be non-null before components are built.
	 */
	private final ExecutiveProfile executiveProfile;

	public ExecutiveProfileDetailsSubPage(MainView mainView, ExecutiveProfile executiveProfile) {
		super(mainView);
		this.executiveProfile = executiveProfile;
	}

	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.EXECUTIVE_PROFILE_DETAILS;
	}

	@Override
	public int getLayoutID() {
		return R.layout.subpage_executive_profile_details;
	}

	@Override
	public void initComponents(View subPageRootView) {

		// The title and the name view both get "first last" joined by one space; a null part shows
		// as the text "null" through string concatenation.
		this.setTitleComponentText(this.executiveProfile.firstname + " " + this.executiveProfile.lastname);

		WebRoundImageView profilePictureView = (WebRoundImageView) subPageRootView
				.findViewById(R.id.executive_details_profile_picture_view);
		TextView nameView = (TextView) subPageRootView.findViewById(R.id.executive_details_name_textview);
		TextView positionView = (TextView) subPageRootView.findViewById(R.id.executive_details_position_textview);
		TextView descriptionView = (TextView) subPageRootView.findViewById(R.id.executive_details_description_textview);

		profilePictureView.setBitmapUrl(this.executiveProfile.profile_pic_url);
		nameView.setText(this.executiveProfile.firstname + " " + this.executiveProfile.lastname);
		positionView.setText(this.executiveProfile.position);
		// The instance is not kept; only the email is passed, with null in the two other value
		// arguments.
		new UICallMailWwwInfo(this.controller, subPageRootView, null, this.executiveProfile.email, null);
		descriptionView.setText(this.executiveProfile.description);
	}
}
