/*
 * Shows the school's campaigns in a pull-to-refresh list that loads in ranges. The adapter asks
 * the web service for each start and end range and passes the result back through queryResult
 * together with its before and after runnables. Tapping a row opens SchoolCampaignDetailsSubPage
 * with the selected campaign object, so the details page can render it without fetching it again,
 * and reports the row's id and name to analytics. A change of school and the initial setup both
 * reload the list through refreshUI, which asks the adapter to refresh its most recent entries.
 */
package com.dravizo.view.page.campaign;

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
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SchoolCampaign;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.uicomponents.OLLListElementDisplay;

public class SchoolCampaignsSubPage extends AbstractSubPage {

	/**
	 * Created in initComponents; refreshUI relies on the adapter attached to it.
	 */
	private PullToRefreshListViewContainer campaignsListView;
	/**
	 * Holds the loaded campaigns and performs the ranged requests below.
	 */
	private AbstractFeedArrayAdapter<SchoolCampaign> campaignsListAdapter;
	
	public SchoolCampaignsSubPage(MainView mainView) {
		super(mainView);
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.campaigns;
	}
	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_campaigns;
	}
	
	@Override
	public void initComponents(View view) {
		this.campaignsListView = (PullToRefreshListViewContainer) view.findViewById(R.id.page_campaigns_pulllistview);
    	
    	// adapter
    	this.campaignsListAdapter = new AbstractFeedArrayAdapter<SchoolCampaign>(this.mainView.getController().getMainActivity(), this.campaignsListView) {
			@Override
			protected int getObjectId(SchoolCampaign elem) {
				// The adapter identifies each campaign by its server id.
				return elem.id;
			}

			@Override
			protected View createView(int position, SchoolCampaign object, ViewGroup parent, View convertView) {
				// The row is read back from the adapter by position, and the object parameter is
				// not used; the assert documents that the position must hold an item.
				SchoolCampaign elem = this.getItem(position);
				assert elem != null;
				// Each row shows the campaign image as its icon, the name as its title and the
				// description as its long text.
				return OLLListElementDisplay.getViewForListAdapter(SchoolCampaignsSubPage.this.controller, convertView, parent,
						new SimpleListElementDisplay.SLEDParams.Builder()
						.setIcon(new AndroidImageLoaderUtils.OLLLoadableImage(elem.campaign_image_url))
						.setTitle(elem.name)
						.setLongDescription(elem.description));
			}

			@Override
			protected void refreshQuery(final int _start, final int _end, final Runnable _preRunnable, final Runnable _postRunnable) {
				// The requested range goes to the web service as is, and the reply is handed back
				// with the same range and runnables so the adapter can merge it.
				SchoolCampaignsSubPage.this.controller.getWebserviceAPISubController().getSchoolCampaigns(_start, _end, new GetRequestCallBack<ResourcesListResource<SchoolCampaign>>() {
					@Override
					protected void requestResult(ResourcesListResource<SchoolCampaign> _result) {
						queryResult(_start, _end, _preRunnable, _postRunnable, _result);
					}
				});
			}
		};
    	
    	// The adapter is attached before the click listener and before the first refresh, so both
    	// find it in place.
    	this.campaignsListView.setAdapter(this.campaignsListAdapter);
		
		// set on click listener
		this.campaignsListView.getListView().setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {
			@Override
			protected void onItemClickImpl(AdapterView<?> adapterView, View view, int position, long id, OLLAUIActionListenerCallback _callback) {
				// The item is looked up through the ListView's own adapter at the clicked
				// position.
				SchoolCampaign selectedItem = (SchoolCampaign) SchoolCampaignsSubPage.this.campaignsListView.getListView().getAdapter().getItem(position);
				// When no item is found, no page opens and the analytics callback is not
				// completed.
				if (selectedItem != null) {
					
					//Open campaign page
					SchoolCampaignsSubPage.this.openPage(new SchoolCampaignDetailsSubPage(SchoolCampaignsSubPage.this.mainView, selectedItem));
					
					AnalyticsManager.EventPropertiesBuilder objectInfoEPB = new AnalyticsManager.EventPropertiesBuilder();
					objectInfoEPB.set(AnalyticsManager.EventProperties.OBJECT_NAME.friendlyName, selectedItem.name);
					// The analytics action is completed with the campaign id and an object-name
					// property.
					_callback.onUIActionCompleted(Integer.valueOf(selectedItem.id), objectInfoEPB.build());
				}
			}
		});
    	
    	// Switching school reloads the list, so it shows the new school's campaigns.
    	this.addModelListener(new OLLModelAdapter() {
    		@Override
    		public void schoolChanged() {
    			SchoolCampaignsSubPage.this.refreshUI();
    		}
		});
    	
    	// Loads the first entries once the adapter and listeners are in place.
    	this.refreshUI();
	}
	
	@Override
	public void refreshUI() {
		// Depends on initComponents having created the adapter; calling it earlier would find the
		// adapter null.
		this.campaignsListAdapter.refreshMostRecent();
	}
	

	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.CAMPAIGN_LIST;
	}
}
