/*
 * Shows a chain of onboarding pages, one Feature each (icon, title and description). Each instance
 * takes the first entry off the list it is given as its own feature. Next opens a new instance
 * with a copy of the rest, or, once none remain, opens registration for the selected school. A
 * session listener re-runs refreshUIRun on each connection change, which closes the page without
 * animation when the connection state is 2.
 */
package com.dravizo.view.page.onboarding;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.session.listener.OLLSessionManagerAdapter;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.login.registration.RegistrationSubPage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OnBoardingFeaturesListingSubPage extends AbstractSubPage {
	/**
	 * Taken from the head of the list in the constructor.
	 */
	@NonNull
	private final Feature currentFeature;
	
	@NonNull
	private final List<Feature> remainingFeaturesToShow;
	
	
	/**
	 * Declaration order is the order in which the pages appear.
	 */
	private enum Feature {
		
		EVENTS(R.drawable.ic_discover, R.string.onboarding_page_title_events, R.string.onboarding_page_description_events),
		ALERTS(R.drawable.ic_receive, R.string.onboarding_page_title_alerts, R.string.onboarding_page_description_alerts),
		INFO(R.drawable.ic_find, R.string.onboarding_page_title_find, R.string.onboarding_page_description_find),
		SOCIAL(R.drawable.ic_connect, R.string.onboarding_page_title_social, R.string.onboarding_page_description_social),
		
		;
		
		
		public final int iconDrawableResId;
		public final int titleTextResId;
		public final int descriptionTextResId;
		
		Feature(int iconDrawableResId, int titleTextResId, int descriptionTextResId){
			this.iconDrawableResId = iconDrawableResId;
			this.titleTextResId = titleTextResId;
			this.descriptionTextResId = descriptionTextResId;
		}
		
		/**
		 * Returns a fresh mutable ArrayList because the constructor calls remove(0) on the list it
		 * receives.
		 */
		static List<Feature> valuesToList() {
			ArrayList<Feature> featuresList = new ArrayList<>();
			Collections.addAll(featuresList, Feature.values());
			return featuresList;
		}
	}
	
	
	OnBoardingFeaturesListingSubPage(@NonNull MainView view) {
		// The first page starts from all four features.
		this(view, Feature.valuesToList());
	}
	
	private OnBoardingFeaturesListingSubPage(@NonNull MainView view, @NonNull List<Feature> remainingFeaturesToShow) {
		super(view);
		
		// Precondition: the list is non-empty, or remove(0) throws IndexOutOfBoundsException.
		// Callers only pass the full list or a copy checked as non-empty in the Next handler.
		this.currentFeature = remainingFeaturesToShow.remove(0);
		this.remainingFeaturesToShow = remainingFeaturesToShow;
	}
	
	
	@Override
	public int getInAnimation(){
		return 0;
	}

	@Override
	public int getOutAnimation(){
		return 1;
	}

	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.ONBOARDING_FEATURES_LISTING;
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_onboarding_features_listing;
	}
	
	@Override
	protected int getTitleStringResId(){
		return R.string.sign_up;
	}
	
	@Override
	public String getPageUniqueID(){
		// Appends the remaining count so each step has its own ID; with four features the pages
		// give 3, 2, 1, then 0.
		return super.getPageUniqueID() + this.remainingFeaturesToShow.size();
	}
	
	
	@Override
	protected void initComponents(View pageView) {
		View container = pageView.findViewById(R.id.subpage_onboarding_features_listing_container);
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
		// Centres a content block assumed to be 3 × 128 dip tall. Example: at a density of 2 that
		// is 768 px, so a 1000 px container gives (1000 - 768) / 2 = 116 px.
		params.topMargin = (int) (this.mainView.getPagesContainer().getMeasuredHeight() - AndroidUtils.dipToPixels(this.controller.getMainActivity(), ((float) 128 * 3))) / 2;
		// A container shorter than the assumed block would give a negative margin, so it is
		// clamped to 0.
		params.topMargin = Math.max(0, params.topMargin);
		container.setLayoutParams(params);
		
		ImageView iconImageView = (ImageView) pageView.findViewById(R.id.subpage_onboarding_features_listing_image);
		TextView titleTextView = (TextView) pageView.findViewById(R.id.subpage_onboarding_features_listing_title);
		TextView descriptionTextView = (TextView) pageView.findViewById(R.id.subpage_onboarding_features_listing_description);
		View nextButton = pageView.findViewById(R.id.subpage_onboarding_features_listing_next_button);

		iconImageView.setImageDrawable(AndroidUtils.getDrawable(this.controller.getMainActivity(), this.currentFeature.iconDrawableResId));
		titleTextView.setText(this.currentFeature.titleTextResId);
		descriptionTextView.setText(this.currentFeature.descriptionTextResId);
		
		
		
		nextButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.FEATURES_LISTING_NEXT) {
			@Override
			public void onClickImpl(View view, OLLAUIActionListenerCallback callback) {
				// An empty remaining list means this is the last feature; otherwise a copy of it
				// is passed on, so the remove(0) in the next page's constructor leaves this page's
				// list untouched.
				if(OnBoardingFeaturesListingSubPage.this.remainingFeaturesToShow.isEmpty()){
					// Move to registration page if no more feature page to show
					School selectedSchool = OnBoardingFeaturesListingSubPage.this.controller.getModel().getSchoolInfo().getSchool();
					// With no selected school nothing opens, but the action is still completed
					// below.
					if(selectedSchool != null){
						OnBoardingFeaturesListingSubPage.this.openPage(new RegistrationSubPage(OnBoardingFeaturesListingSubPage.this.mainView, selectedSchool));
					}
				}else{
					// Move to next feature page
					OnBoardingFeaturesListingSubPage.this.openPage(new OnBoardingFeaturesListingSubPage(OnBoardingFeaturesListingSubPage.this.mainView, new ArrayList<>(OnBoardingFeaturesListingSubPage.this.remainingFeaturesToShow)));
				}
				
				callback.onUIActionCompleted();
			}
		});
		
		

		// Re-checks the close condition each time the session connection state changes.
		this.addSessionManagerListener(new OLLSessionManagerAdapter(){
			@Override
			public void connectionStateChanged() {
				OnBoardingFeaturesListingSubPage.this.refreshUI();
			}
		});
		
		this.refreshUI();
	}
	
	@Override
	protected void refreshUIRun() {
		// Close the page depending on the session connection state
		if(OnBoardingFeaturesListingSubPage.this.controller.getSessionManager().getConnectionState() == 2){
			// Closes without animation when the session connection state is 2.
			OnBoardingFeaturesListingSubPage.this.closeSubPageWithoutAnimation();
		}
	}
}
