/*
 * Edits the job filter. initComponents presets the search field and seven checkboxes from the
 * initial filter, and viewAdded opens the soft keyboard on the search field. Validation, through
 * the validate action or the keyboard's search key, builds a new filter from the widgets, passes
 * it to the subclass's filterChangeApplied only when it differs from the initial one, then closes
 * the page. Subclasses decide what a changed filter does.
 */
package com.dravizo.view.page.joblisting;

import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.OLLCheckBox;
import com.dravizo.androidutils.view.uidatainfo.UISearchInfo;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.utils.Callback;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

import java.util.List;

/**
 * Sub-page to display the job listing filters
 * 
 */
public abstract class JobListingFilterSubPage extends AbstractSubPage {

	/**
	 * Filter the page opened with; read to preset the widgets and compared against on validation,
	 * never modified.
	 */
	private final JobListingFilter initialJobListingFilter;

	private EditText textSearchEditText;


	private OLLCheckBox fullTimeCheckbox;
	private OLLCheckBox partTimeCheckbox;
	private OLLCheckBox summerCheckbox;
	private OLLCheckBox internshipCheckbox;
	private OLLCheckBox creditedCheckbox;
	private OLLCheckBox volunteerCheckbox;
	private OLLCheckBox onCampusCheckbox;


	public JobListingFilterSubPage(MainView mainView, JobListingFilter initialJobListingFilter) {
		super(mainView);
		this.initialJobListingFilter = initialJobListingFilter;
	}


	@Override
	public int getLayoutID() {
		return R.layout.subpage_joblisting_filters;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.search_jobs;
	}


	@Override
	public void initComponents(View _rootView) {

		// SEARCH BAR
		this.textSearchEditText = (EditText) _rootView.findViewById(R.id.component_search_bar_search_edittext);
		this.textSearchEditText.setText(this.initialJobListingFilter.searchStr);
		// The instance is not kept; it is built only for its wiring of the edit text and clear
		// button, and its result list is ignored because both hooks below do nothing.
		new UISearchInfo<String>(
			this.controller.getMainActivity(),
			_rootView,
			R.id.component_search_bar_search_edittext,
			-1,
			R.id.component_search_bar_clear_search_button
		) {

			// the search itself is applied when the filter is validated
			@Override
			protected void performSearch(String searchTerm, Callback<List<String>> callback) {}
			@Override
			protected void searchResultListChanged(List<String> resultSet) {}
		};
		// Puts a search key on the soft keyboard, which the listener below treats like the
		// validate button.
		this.textSearchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		this.textSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					JobListingFilterSubPage.this.actionValidateButton(new OLLAUIActionListenerCallback(v, OLLAAppAction.IME_SEARCH_BUTTON));
					return true; // consume that event
				}
				// Other editor actions return false so their default handling still happens.
				return false;
			}
		});


		this.fullTimeCheckbox = (OLLCheckBox) _rootView.findViewById(R.id.subpage_joblisting_filters_checkbox_full_time);
		this.fullTimeCheckbox.setChecked(this.initialJobListingFilter.fullTime);
		
		this.partTimeCheckbox = (OLLCheckBox) _rootView.findViewById(R.id.subpage_joblisting_filters_checkbox_part_time);
		this.partTimeCheckbox.setChecked(this.initialJobListingFilter.partTime);
		
		this.summerCheckbox = (OLLCheckBox) _rootView.findViewById(R.id.subpage_joblisting_filters_checkbox_summer);
		this.summerCheckbox.setChecked(this.initialJobListingFilter.summer);
		
		this.internshipCheckbox = (OLLCheckBox) _rootView.findViewById(R.id.subpage_joblisting_filters_checkbox_internship);
		this.internshipCheckbox.setChecked(this.initialJobListingFilter.internship);
		
		this.creditedCheckbox = (OLLCheckBox) _rootView.findViewById(R.id.subpage_joblisting_filters_checkbox_credited);
		this.creditedCheckbox.setChecked(this.initialJobListingFilter.credited);
		
		this.volunteerCheckbox = (OLLCheckBox) _rootView.findViewById(R.id.subpage_joblisting_filters_checkbox_volunteer);
		this.volunteerCheckbox.setChecked(this.initialJobListingFilter.volunteer);
		
		this.onCampusCheckbox = (OLLCheckBox) _rootView.findViewById(R.id.subpage_joblisting_filters_checkbox_on_campus);
		this.onCampusCheckbox.setChecked(this.initialJobListingFilter.onCampus);
	}

	@Override
	public void viewAdded() {
		// The base behaviour runs first, then the keyboard opens with the cursor after any preset
		// search text.
		super.viewAdded();

		//show keyboard asap
		AndroidUtils.showSoftKeyboardWithCursorAtTheEnd(this.controller.getMainActivity(), this.textSearchEditText);
	}





	/**
	 * Reads the current widget state into a fresh filter; the initial filter is left as it was.
	 */
	private JobListingFilter createNewJobListingFilter() {
		JobListingFilter newFilter = new JobListingFilter();
		
		String filterSearchString = this.textSearchEditText.getText().toString();
		// A non-empty search is dropped when fewer than three characters remain after removing
		// spaces and tabs: "a b" strips to "ab" (2), so a toast shows and the search is cleared,
		// while "ab c" strips to "abc" (3) and is kept with its spaces. An empty field skips the
		// toast.
		if (filterSearchString.length() > 0 && filterSearchString.replaceAll(" ", "").replaceAll("\\t", "").length() < 3) {
			AndroidUtils.showShortToastMessage(this.controller.getMainActivity(), R.string.search_ignored_too_short);
			newFilter.searchStr = "";
		}
		else {
			newFilter.searchStr = filterSearchString;
		}
		
		newFilter.fullTime = this.fullTimeCheckbox.isChecked();
		newFilter.partTime = this.partTimeCheckbox.isChecked();
		newFilter.summer = this.summerCheckbox.isChecked();
		newFilter.internship = this.internshipCheckbox.isChecked();
		newFilter.credited = this.creditedCheckbox.isChecked();
		newFilter.volunteer = this.volunteerCheckbox.isChecked();
		newFilter.onCampus = this.onCampusCheckbox.isChecked();
		return newFilter;
	}
	
	@Override
	protected void actionValidateButton(OLLAUIActionListenerCallback callback) {
		JobListingFilter newFilter = this.createNewJobListingFilter();
		// A validation that changes nothing, including a too-short search cleared back to an
		// initially empty one, does not call filterChangeApplied.
		if (!(this.initialJobListingFilter.equals(newFilter))) {
			this.filterChangeApplied(newFilter);
		}
		// The page closes and the action is reported complete whether or not the filter changed.
		this.closeSubPage();
		callback.onUIActionCompleted();
	}

	/**
	 * Called at most once per validation, with the newly built filter, before the page closes.
	 */
	protected abstract void filterChangeApplied(JobListingFilter newFilter);


	@Override
	public @NonNull OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.JOB_SEARCH;
	}
	

	
}
