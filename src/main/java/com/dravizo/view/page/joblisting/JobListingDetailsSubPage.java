/*
 * Shows one job listing in full. initComponents binds the layout's views, paints them at once from
 * the listing given to the constructor, then asks the web service for a fresh copy by that
 * listing's id. A non-null result is posted to the main activity's UI thread and painted through
 * the same refreshUIRun pass, so the first paint and every refresh fill the views the same way.
 * The tags, how-to-apply and year-of-study sections collapse when their data is empty, and the
 * phone and email fall back from the listing's own values to the store's.
 */
package com.dravizo.view.page.joblisting;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.dravizo.OLLAppBranding;
import com.dravizo.R;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebImageView;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.JobListing;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.DateFormatUtils;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.uicomponents.tagsselector.TagsDisplayView;
import com.dravizo.view.uicomponents.tagsselector.TagsDisplayWithoutSelectionView;
import com.dravizo.view.uidatainfo.UICallMailWwwInfo;

import java.util.ArrayList;
import java.util.List;

public class JobListingDetailsSubPage extends AbstractSubPage {

	/**
	 * Listing supplied by the caller, used for the first paint and as the source of the id for
	 * every fetch; fetched copies are painted but never stored here, so later refreshes still
	 * query by this id.
	 */
	private final JobListing initialJobListing;
	
	private TextView jobTitleTextView;
	private WebImageView storeLogoImageView;
	private TextView storeNameTextView;
	
	private TextView jobStartDateTextView;
	private TextView jobApplicationDeadlineTextView;
	
	//tags
	private View tagsDisplayViewContainer;
	private TagsDisplayWithoutSelectionView tagsDisplayView;
	
	private TextView descriptionTextView;
	
	private View howToApplyContainer;
	private TextView howToApplyTextView;
	
	private View yearOfStudyContainer;
	private TextView yearOfStudyTextView;
	
	public JobListingDetailsSubPage(MainView mainView, JobListing initialJobListing) {
		super(mainView);
		this.initialJobListing = initialJobListing;
	}

	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_joblisting_details;
	}

	
	@Override
	public void initComponents(View _rootView) {
		this.jobTitleTextView = (TextView) _rootView.findViewById(R.id.subpage_joblisting_details_title);
		this.storeLogoImageView = (WebImageView) _rootView.findViewById(R.id.subpage_joblisting_details_store_logo_imageview);
		this.storeNameTextView = (TextView) _rootView.findViewById(R.id.subpage_joblisting_details_store_name_textview);
		this.jobStartDateTextView = (TextView) _rootView.findViewById(R.id.subpage_joblisting_details_job_start_date_textview);
		this.jobApplicationDeadlineTextView = (TextView) _rootView.findViewById(R.id.subpage_joblisting_details_job_application_deadline_textview);
		
		this.tagsDisplayViewContainer = _rootView.findViewById(R.id.subpage_joblisting_details_tags_view_container);
		this.tagsDisplayView = (TagsDisplayWithoutSelectionView) _rootView.findViewById(R.id.subpage_joblisting_details_tags_view);
		
		this.descriptionTextView = (TextView) _rootView.findViewById(R.id.subpage_joblisting_details_details_textview);
		
		this.howToApplyContainer = _rootView.findViewById(R.id.subpage_joblisting_details_how_to_apply_container);
		this.howToApplyTextView = (TextView) _rootView.findViewById(R.id.subpage_joblisting_details_how_to_apply_textview);
		
		this.yearOfStudyContainer = _rootView.findViewById(R.id.subpage_joblisting_details_container);
		this.yearOfStudyTextView = (TextView) _rootView.findViewById(R.id.subpage_joblisting_details_yos_textview);
		
		// Painting the given listing first keeps the page filled while the request is pending; the
		// views must already be bound above, because refreshUIRun writes to all of them.
		this.refreshUIRun(this.initialJobListing);
		this.refreshUI();
	}
	
	@Override
	public void refreshUI() {
		//try to fetch latest data
		this.controller.getWebserviceAPISubController().getCampusJobListing(this.initialJobListing.id, new GetRequestCallBack<JobListing>() {
			@Override
			public void requestResult(final JobListing _resource) {
				// A null result leaves whatever is already displayed untouched.
				if (_resource != null) {
					// The view writes are posted through runOnUiThread so they run on the UI
					// thread whichever thread delivers the callback.
					JobListingDetailsSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							JobListingDetailsSubPage.this.refreshUIRun(_resource);
						}
					});
				}
			}
		});
	}
	
	/**
	 * Writes every field of jobListing into the bound views; it is called from initComponents and
	 * from the fetch callback, so it needs initComponents to have run and must be on the UI
	 * thread.
	 */
	private void refreshUIRun(final JobListing jobListing) {
		this.setTitleComponentText(jobListing.title);
		this.jobTitleTextView.setText(jobListing.title);
		this.storeLogoImageView.setBitmapUrl(jobListing.store_logo_url);
		this.storeNameTextView.setText(jobListing.store_name);
		// Multiplying by 1000L turns the seconds value into the milliseconds the formatter takes,
		// in long arithmetic; for example 1,500,000,000 seconds becomes 1,500,000,000,000 ms,
		// beyond int range.
		this.jobStartDateTextView.setText(DateFormatUtils.getDateStringWithoutYearFromTimeMillis(jobListing.contract_start * 1000L));
		this.jobApplicationDeadlineTextView.setText(DateFormatUtils.getDateStringWithoutYearFromTimeMillis(jobListing.application_deadline * 1000L));
		
		//tags
		if (jobListing.tags.isEmpty()) {
			this.tagsDisplayViewContainer.setVisibility(View.GONE);
		}
		else {
			// Each tag's color is chosen by its position, not its text: the first tag gets
			// category color 0, the second color 1, and so on.
			this.tagsDisplayViewContainer.setVisibility(View.VISIBLE);
			List<TagsDisplayView.DisplayableTag> tags = new ArrayList<>();
			for (int i = 0; i < jobListing.tags.size(); i++) {
				String tagString = jobListing.tags.get(i);
				tags.add(new TagsDisplayView.DisplayableTag(tagString, OLLAppBranding.getCategoryColorForIndex(this.controller.getMainActivity(), i)));
			}
			this.tagsDisplayView.setTagsList(this.mainView, tags);
		}
		
		this.descriptionTextView.setText(jobListing.description);
		// A null or empty how_to_apply hides the whole section, label included, rather than
		// showing a blank.
		if (Utils.isStringNullOrEmpty(jobListing.how_to_apply)) {
			this.howToApplyContainer.setVisibility(View.GONE);
		}
		else {
			this.howToApplyContainer.setVisibility(View.VISIBLE);
			this.howToApplyTextView.setText(jobListing.how_to_apply);
		}
		
		if (jobListing.year_of_study.isEmpty()) {
			this.yearOfStudyContainer.setVisibility(View.GONE);
		}
		else {
			this.yearOfStudyContainer.setVisibility(View.VISIBLE);
			// The year-of-study values are joined into a single string by
			// Utils.objectCollectionToString.
			this.yearOfStudyTextView.setText(Utils.objectCollectionToString(jobListing.year_of_study));
		}
		
		// A null or empty listing phone falls back to the store phone, and email below does the
		// same; the website always comes from the store.
		String phone = jobListing.phone;
		if ((phone == null) || ("".equals(phone))) {
			phone = jobListing.store_phone;
		}
		
		String email = jobListing.email; 
		if ((email == null) || ("".equals(email))) {
			email = jobListing.store_email;
		}
		
		// The instance is not kept; it receives this page's view together with the contact values
		// chosen above.
		new UICallMailWwwInfo(this.controller, this.view, phone, email, jobListing.store_website);
	}



	@Override
	public @NonNull OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.JOB_DETAILS;
	}
	
}
