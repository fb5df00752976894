/*
 * Lists campus stores in a pull-to-refresh feed that loads 50 at a time. The list is filtered by
 * the first entry of categoryIdList, if any, and by the title search text. That text goes with
 * every store query, so a search just reloads the adapter. Each row shows the store's logo,
 * secondary name and description, plus a hint icon when the model's unread-content counter has a
 * social group for that store. Tapping a row opens a club or store page and logs the store's id
 * and name. School changes reload the list, while social group changes only redraw the rows.
 */
package com.dravizo.view.page.campusdirectory;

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
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.AnalyticsManager;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SocialGroup;
import com.dravizo.studentlifemobileapi.resource.Store;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.deals.CampusStoreSubPage;
import com.dravizo.view.uicomponents.OLLListElementDisplay;
import com.dravizo.view.uidatainfo.UITitleSearchInfo;

import java.util.ArrayList;
import java.util.List;

public class StoreListSubPage extends AbstractSubPage {
	
	/**
	 * Only the first element is ever sent in the query. The list-taking constructor keeps the
	 * caller's list as given.
	 */
	private final List<Integer> categoryIdList;
	private AbstractFeedArrayAdapter<Store> storeListAdapter;
	
	/**
	 * @param mainView
	 * @param category
	 */
	public StoreListSubPage(MainView mainView, Integer category) {
		// A null category leaves the list empty, so getStores receives a null category.
		this(mainView, new ArrayList<Integer>());
		if (category != null) {
			this.categoryIdList.add(category);
		}
	}
	
	/**
	 * @param mainView
	 * @param categoryIdList
	 */
	public StoreListSubPage(MainView mainView, List<Integer> categoryIdList) {
		super(mainView);
		this.categoryIdList = categoryIdList;
	}
	
	/**
	 * @param controller
	 * @param store
	 * 
	 */
	private static void openStoreSubPage(OLLController controller, Store store) {
		MainView mainView = controller.getMainView();

		// Stores in category 0 or 16 open a CampusClubSubPage; every other category opens a
		// CampusStoreSubPage.
		if (store.category_id == 0 || store.category_id == 16) {
			mainView.openPage(new CampusClubSubPage(mainView, store.id));
		}
		else {
			mainView.openPage(new CampusStoreSubPage(mainView, store.id));
		}
	}
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.STORE_LIST;
	}
	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_store_list;
	}
	
	@Override
	public void initComponents(View contentView) {
		final PullToRefreshListViewContainer storeListViewContainer = (PullToRefreshListViewContainer) contentView.findViewById(R.id.subpage_store_list_pulltorefreshlistview);
		
		// The search text is passed to the server with the stores query, so a search just refreshes the list
		UITitleSearchInfo uiSearchInfo = new UITitleSearchInfo<Void>(this.controller.getMainActivity(), this, contentView) {
			
			@Override
			protected void searchResultListChanged(List<Void> result) {
				// Empty for now, not needed
			}
			
			@Override
			protected void performSearch(String query, final Callback<List<Void>> _callback) {
				// The search callback gets null once the reload ends. The results live in the
				// adapter, which is why searchResultListChanged does nothing.
				StoreListSubPage.this.storeListAdapter.refreshMostRecent(new Runnable() {
					@Override
					public void run() {
						_callback.result(null);
					}
				});
			}
		};
		
		this.storeListAdapter = new AbstractFeedArrayAdapter<Store>(this.controller.getMainActivity(), storeListViewContainer) {
			
			@Override
			protected int getListRefreshMostRecentItemCount() {
				// Refreshing from the top and loading older items both ask for 50 stores.
				return 50;
			}
			
			@Override
			protected int getListRefreshOlderItemCount() {
				return 50;
			}
			
			@Override
			protected int getObjectId(Store object) {
				return object.id;
			}
			
			@Override
			protected View createView(int position, Store object, ViewGroup parent, View convertView) {
				final Store store = this.getItem(position);
				assert store != null;
				
				// A member_type of 2 gets the special-member icon, any other group the favorite
				// outline, and a store with no group gets no hint icon.
				SocialGroup socialGroup = StoreListSubPage.this.controller.getModel().getUnreadContentCounter().getSocialGroupByStoreId(object.id);
				
				AndroidImageLoaderUtils.OLLLoadableImage hintIcon = null;
				if (socialGroup != null) {
					if (socialGroup.member_type == 2) {
						hintIcon = new AndroidImageLoaderUtils.OLLLoadableImage(R.drawable.ic_special_member);
					}
					else {
						hintIcon = new AndroidImageLoaderUtils.OLLLoadableImage(R.drawable.ic_favorite_outline);
					}
				}
				
				return OLLListElementDisplay.getViewForListAdapter(StoreListSubPage.this.controller, convertView, parent, new SimpleListElementDisplay.SLEDParams.Builder()
						.setIcon(new AndroidImageLoaderUtils.OLLLoadableImage(store.logo_url))
						.setHintIcon(hintIcon)
						.setTitle(store.getSecondaryName()).setLongDescription(store.description));
			}
			
			@Override
			protected void refreshQuery(final int _start, final int _end, final Runnable _preRunnable, final Runnable _postRunnable) {
				// An empty list sends a null category; otherwise only the first id is used.
				Integer category = StoreListSubPage.this.categoryIdList.isEmpty() ? null : StoreListSubPage.this.categoryIdList.get(0);
				// The current search text is read at query time, so each refresh uses whatever the
				// user has typed.
				StoreListSubPage.this.controller.getWebserviceAPISubController().getStores(category, _start, _end, uiSearchInfo.getCurrentSearchText(),
						new GetRequestCallBack<ResourcesListResource<Store>>() {
							
							@Override
							protected void requestResult(ResourcesListResource<Store> resources) {
								queryResult(_start, _end, _preRunnable, _postRunnable, resources);
							}
						});
			}
		};
		
		storeListViewContainer.setAdapter(this.storeListAdapter);
		storeListViewContainer.getListView().setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {
			@Override
			protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, OLLAUIActionListenerCallback callback) {
				// The item is read from the ListView's own adapter, and a null item is ignored.
				Store store = (Store) storeListViewContainer.getListView().getAdapter().getItem(position);
				if (store != null) {
					openStoreSubPage(StoreListSubPage.this.controller, store);
					
					// We register the store id and name
					AnalyticsManager.EventPropertiesBuilder builder = new AnalyticsManager.EventPropertiesBuilder();
					// The store name is added to the analytics event, and the store id is passed
					// as the completion value.
					builder.set(AnalyticsManager.EventProperties.OBJECT_NAME.friendlyName, store.name);
					callback.onUIActionCompleted(store.id, builder.build());
				}
			}
		});
		
		// Scrolling the list hides the soft keyboard opened from the search field.
		storeListViewContainer.getListView().addOnScrollListenerHidingSoftKeyboard(uiSearchInfo.getSearchEditText());
		
		this.addModelListener(new OLLModelAdapter() {
			@Override
			public void schoolChanged() {
				StoreListSubPage.this.refreshUI();
			}
			
			@Override
			public void socialGroupsListChanged() {
				// notifyDataSetChanged only rebinds the rows, so hint icons follow membership
				// changes without a new store request.
				StoreListSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						StoreListSubPage.this.storeListAdapter.notifyDataSetChanged();
					}
				});
			}
		});
		
		this.refreshUI();
	}
	
	/**
	 * Overrides refreshUI itself without calling super; each call reloads the list from its most
	 * recent items.
	 */
	@Override
	public void refreshUI() {
		this.storeListAdapter.refreshMostRecent();
	}
	
}
