/*
 * Shows a store's deals as the list tab of a store page, with the store lookup, tab layout and
 * paging left to AbstractStoreSubPage. The adapter fetches deals for storeId in start/end ranges
 * through the web service controller and passes each result to queryResult. Each row shows the
 * deal's title and description, with the deal thumbnail or else the store logo. Tapping a row
 * opens DealDetailSubPage for that deal, and the two analytics getters tag the list tab.
 */
package com.dravizo.view.page.deals;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.Deal;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.Store;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.view.MainView;
import com.dravizo.view.page.campusdirectory.AbstractStoreSubPage;
import com.dravizo.view.uicomponents.OLLListElementDisplay;

public class CampusStoreSubPage extends AbstractStoreSubPage<Deal> {
	
	public CampusStoreSubPage(MainView mainView, int storeId) {
		super(mainView, storeId, 2);
	}
	
	
	@Override
	protected int getTitleStringResId(@NonNull Store store) {
		return R.string.store_details;
	}


	/*====================================================================================
	 *		Store Sub Class Methods
	 *===================================================================================*/
	
	@Override
	protected String getElementName(@NonNull Deal element) {
		return element.title;
	}


	@Override
	protected int getElementId(@NonNull Deal element) {
		return element.id;
	}

	
	@Override
	protected int getListElementsTabTitleStringResId(Store store) {
		return R.string.deals;
	}

	
	@Override
	protected void onElementClick(@NonNull Deal element, @NonNull Store store) {
		// Only the store and the deal id are passed; DealDetailSubPage fetches the full deal again
		// by that id when it refreshes.
		this.openPage(new DealDetailSubPage(this.mainView, store, element.id));
	}
	
	
	@Override
	protected AbstractFeedArrayAdapter<Deal> createArrayAdapter(Activity activity, PullToRefreshListViewContainer listContainer) {
		return new AbstractFeedArrayAdapter<Deal>(activity, listContainer) {
			@Override
			protected View createView(int position, Deal obj, ViewGroup parent, View convertView) {
				Deal deal = this.getItem(position);
				assert deal != null;
				// The deal thumbnail is used only when it is non-null and non-empty; otherwise the
				// row falls back to the store logo URL, so a deal without an image still gets an
				// icon.
				String logoUrl = deal.image_thumb_url != null && !"".equals(deal.image_thumb_url) ? deal.image_thumb_url : getStoreLogoUrl();
				return OLLListElementDisplay.getViewForListAdapter(controller, convertView, parent,
						new SimpleListElementDisplay.SLEDParams.Builder() // add deal title and description
						.setIcon(new AndroidImageLoaderUtils.OLLLoadableImage(logoUrl))
						.setTitle(deal.title)
						.setLongDescription(deal.description));
			}

			
			@Override
			protected int getObjectId(Deal obj) {
				return obj.id;
			}


			@Override
			protected void refreshQuery(final int _start, final int _end, final Runnable _preRunnable,
					final Runnable _postRunnable) {
				// Fetching Deals for adapter
		        controller.getWebserviceAPISubController().getDeals(storeId, _start, _end, new GetRequestCallBack<ResourcesListResource<Deal>>() {
					@Override
					protected void requestResult(ResourcesListResource<Deal> resource) {
						// Only the request for the first range (_start of 1) reports to
						// elementsListStartLoad, and it passes true when the response is null or
						// holds no deals.
						if (_start == 1) {
							elementsListStartLoad(resource == null || resource.resourcesList.isEmpty());
						}
						
						// Every response, including a null one, is handed to queryResult along
						// with the original range and runnables, so the adapter can finish the
						// load for that range.
						queryResult(_start, _end, _preRunnable, _postRunnable, resource);
					}
				});
			}
		};
	}


	@Override
	protected OLLAAppAction getAnalyticsActionForListTab() {
		// The action and the context below are the analytics values reported for the deals tab of
		// the store page.
		return OLLAAppAction.STORE_DEALS_SUB_TAB;		
	}

	
	@Override
	protected OLLAAppContext getAnalyticsCurrentContextForListTab() {
		return OLLAAppContext.STORE_DEALS;
	}
}
