/*
 * Lists job listings in a pull-to-refresh feed whose adapter fetches ranges of entries from the
 * web service using the current filter. refreshUI asks the adapter for the most recent entries,
 * but only once the model has a school; it runs at setup, when the school changes and after the
 * filter page reports a new filter. Selecting a row opens the details page for that listing and
 * reports its id and title for analytics.
 */
package com.dravizo.view.page.joblisting;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.controller.service.AnalyticsManager;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.JobListing;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.uicomponents.OLLListElementDisplay;

/**
 * Sub-page that display job listings
 * 
 *
 */
public class JobListingSubPage extends AbstractSubPage {

	/**
	 * Current filter, starting with every flag off and an empty search; the filter page replaces
	 * it with a new object, and every adapter query reads it.
	 */
	private JobListingFilter jobListingFilter = new JobListingFilter();
	
	// The list view
	private PullToRefreshListViewContainer jobListingListView;

	// The list adapter linked with the list view
	private AbstractFeedArrayAdapter<JobListing> jobListingListAdapter;
	
	
	public JobListingSubPage(MainView mainView) {
		super(mainView);
	}

	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_joblisting;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.job_listing;
	}

	@Override
	public void initComponents(View _rootView) {
		this.jobListingListView = (PullToRefreshListViewContainer) _rootView.findViewById(R.id.subpage_joblisting_pulllistview);
		
		this.jobListingListAdapter = new AbstractFeedArrayAdapter<JobListing>(this.controller.getMainActivity(), this.jobListingListView) {
			@Override
			protected int getObjectId(JobListing newsEntry) {
				return newsEntry.id;
			}
			
			@Override
			protected View createView(int position, JobListing jobListing, ViewGroup parent, View _convertView) {
				JobListing JobListing = this.getItem(position);
				assert JobListing != null;
				// Each row shows the store logo as its icon, the listing title and the description
				// as long text; _convertView is passed on so a recycled row can be reused.
				SimpleListElementDisplay.SLEDParams.Builder params = new SimpleListElementDisplay.SLEDParams.Builder()
					.setIcon(new AndroidImageLoaderUtils.OLLLoadableImage(JobListing.store_logo_url))
					.setTitle(JobListing.title)
					.setLongDescription(JobListing.description)
				;
				
				return OLLListElementDisplay.getViewForListAdapter(JobListingSubPage.this.controller, _convertView, parent, params);
			}
			
			@Override
			protected void refreshQuery(final int _start, final int _end, final Runnable _preRunnable, final Runnable _postRunnable) {
				// The filter is converted at request time, so a filter swapped in later applies to
				// the next query; the result goes back to the adapter's queryResult with the same
				// range and runnables.
				JobListingSubPage.this.controller.getWebserviceAPISubController().getCampusJobListing(_start, _end, JobListingSubPage.this.jobListingFilter.toGetRequestParamSet(), new GetRequestCallBack<ResourcesListResource<JobListing>>() {
					@Override
					protected void requestResult(ResourcesListResource<JobListing> queryResult) {
						queryResult(_start, _end, _preRunnable, _postRunnable, queryResult);						
					}
				});
			}
		};
		this.jobListingListView.setAdapter(this.jobListingListAdapter);
	
		// Classic callback for the item selection
		this.jobListingListView.getListView().setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {
			@Override
			protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, OLLAUIActionListenerCallback uiActionListenerCallback) {
				// The item is looked up through the list view's own adapter at the clicked
				// position.
				JobListing selectedJobListing = (JobListing) JobListingSubPage.this.jobListingListView.getListView().getAdapter().getItem(position);

				// A position without a listing does nothing, and no action completion is reported
				// for it.
				if (selectedJobListing != null) {
					JobListingSubPage.this.openPage(new JobListingDetailsSubPage(JobListingSubPage.this.mainView, selectedJobListing));
					
					AnalyticsManager.EventPropertiesBuilder epb = new AnalyticsManager.EventPropertiesBuilder();
					epb.set(AnalyticsManager.EventProperties.OBJECT_NAME.friendlyName, selectedJobListing.title);
					// The listing title is attached as the object name alongside its id.
					uiActionListenerCallback.onUIActionCompleted(selectedJobListing.id, epb.build());
				}
			}
		});
		
		// A school change reloads the list, since refreshUI only queries once a school is set.
		this.addModelListener(new OLLModelAdapter() {
			@Override
			public void schoolChanged() {
				JobListingSubPage.this.refreshUI();
			}
		});
		
		this.refreshUI();
	}
	
	@Override
	protected void actionSearchButton(OLLAUIActionListenerCallback callback) {
		// The filter page starts from the current filter and, when it reports a change, stores the
		// new one and reloads the list.
		this.openPage(new JobListingFilterSubPage(this.mainView, this.jobListingFilter) {
			@Override
			protected void filterChangeApplied(JobListingFilter newFilter) {
				JobListingSubPage.this.jobListingFilter = newFilter;
				JobListingSubPage.this.refreshUI();
			}
		});
		// The action is reported complete as soon as the filter page is opened, not when filtering
		// ends.
		callback.onUIActionCompleted();
	}
	
	@Override
	public void refreshUI() {
		// Without a school in the model nothing is queried, and the list keeps its current
		// content.
		if (JobListingSubPage.this.controller.getModel().getSchoolInfo().getSchool() != null) {
			this.jobListingListAdapter.refreshMostRecent();
		}
	}
	

	@Override
	public @NonNull OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.JOB_LIST;
	}
	
}
