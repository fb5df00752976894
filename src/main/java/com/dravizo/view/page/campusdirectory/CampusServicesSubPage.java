package com.dravizo.view.page.campusdirectory;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils.OLLLoadableImage;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.OLLAListView;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay.SLEDParams;
import com.dravizo.controller.service.AnalyticsManager.EventProperties;
import com.dravizo.controller.service.AnalyticsManager.EventPropertiesBuilder;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.CampusService;
import com.dravizo.studentlifemobileapi.resource.CampusServiceCategory;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.categories.CategorySelectionSubPage;
import com.dravizo.view.page.categories.CategorySelectionSubPage.SelectableCategoriesFetcher;
import com.dravizo.view.page.categories.CategorySelectionSubPage.SelectableCategory;
import com.dravizo.view.uicomponents.OLLListElementDisplay;
import com.dravizo.view.uidatainfo.UITitleSearchInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists campus services for the current school, narrowed by an optional include/exclude set of
 * category ids, a user-picked category and a search text. Categories are fetched before the list
 * is first loaded and again after a school change.
 */
public class CampusServicesSubPage extends AbstractSubPage {
	
	/**
	 * Set when the category fetch has returned; until then refreshUIImpl starts that fetch instead
	 * of querying services.
	 */
	private boolean categoriesFetched = false;
	private CategorySelectionSubPage.SelectableCategoriesFetcher categoriesFetcher = null;
	
	private AbstractFeedArrayAdapter<CampusService> servicesListAdapter;
	private OLLAListView servicesListView;
	
	private UITitleSearchInfo<Void> uiSearchInfo;
	/**
	 * Starts empty, not null, because performSearch calls length() on the previous value.
	 */
	private String campusServicesSearchText = "";
	
	/**
	 * Pending end-of-refresh callback handed in by refreshUIImpl; it is run at most once, and a
	 * newer refresh replaces it.
	 */
	private Runnable refreshEndRunnable = null;
	/**
	 * Null means no category picked, so the constructor's include list is used instead.
	 */
	private Integer selectedCategory = null;
	@NonNull private final List<Integer> filteredIncludeCategoryIdList;
	@NonNull private final List<Integer> filteredExcludeCategoryIdList;
	
	/**
	 * @param filteredIncludeCategoryIdList
	 * 		List of campus service category id to use to filter the services shown
	 * 		if this is null, no filtering of the categories will be done
	 * @param filteredExcludeCategoryIdList
	 * 		List of campus service category id to use to filter the services shown, only the services NOT in one of the category will be shown
	 * 		if this is null, no filtering of the categories will be done
	 */
	public CampusServicesSubPage(MainView mainView, @Nullable List<Integer> filteredIncludeCategoryIdList, @Nullable List<Integer> filteredExcludeCategoryIdList) {
		super(mainView);
		
		// A null list becomes an empty one, so later code never checks for null; an empty include
		// list means no include filter.
		if(filteredIncludeCategoryIdList == null) {
			this.filteredIncludeCategoryIdList = new ArrayList<Integer>();
		}
		else {
			this.filteredIncludeCategoryIdList = filteredIncludeCategoryIdList;
		}
		
		if(filteredExcludeCategoryIdList == null) {
			this.filteredExcludeCategoryIdList = new ArrayList<Integer>();
		}
		else {
			this.filteredExcludeCategoryIdList = filteredExcludeCategoryIdList;
		}
	}
	
	/**
	 * Function to initialize the {@link SelectableCategoriesFetcher} needed to fetch the categories.
	 */
	private void initCategoriesFetcher() {
		this.categoriesFetcher = new SelectableCategoriesFetcher(this.mainView, this, R.drawable.flat_menu_icon_directory, this.getTitleString()) {			
			@Override
			protected CategorySelectionSubPage createCategorySelectionSubPage() {
				return new CategorySelectionSubPage(CampusServicesSubPage.this.mainView, this) {
					@Override
					protected void categorySelected(Integer categoryId) {
						CampusServicesSubPage.this.selectedCategory = categoryId;
						//update search edit text hint and refresh the list with the new filtering
						CampusServicesSubPage.this.updateSearchEditTextHint();
						CampusServicesSubPage.this.refreshUI();
					}
				};
			}
			
			@Override
			protected void startFetchingCategoriesRun() {
				School school = CampusServicesSubPage.this.controller.getModel().getSchoolInfo().getSchool();
				if (school == null) {
					// With no school there is nothing to fetch, but the empty result still marks
					// categories as fetched so the list can load.
					categoriesFetchResult(new ArrayList<>());
				}
				else {
					CampusServicesSubPage.this.controller.getWebserviceAPISubController().getCampusServicesCategories(school.id, new GetRequestCallBack<ResourcesListResource<CampusServiceCategory>>() {
						@Override
						protected void requestResult(ResourcesListResource<CampusServiceCategory> campusServicesCategories) {
							
							List<SelectableCategory> selectableCategoryList = new ArrayList<>();
							if (campusServicesCategories != null) {
								for (CampusServiceCategory category : campusServicesCategories.resourcesList) {
									// Categories hidden by the include/exclude lists are not
									// offered for selection.
									if(!CampusServicesSubPage.this.isCategoryFiltered(category.id)){
										selectableCategoryList.add(new SelectableCategory(category.id, category.name));
									}
								}
							}
							
							categoriesFetchResult(selectableCategoryList);
						}
					});
				}
				
			}
			
			@Override
			public void categoriesFetchResult(List<SelectableCategory> availableCategories) {
				super.categoriesFetchResult(availableCategories);
				
				CampusServicesSubPage.this.categoriesFetched = true;
				// The pending refresh ends here because this refresh only fetched categories.
				// refreshUI then runs again and now queries the services.
				CampusServicesSubPage.this.runAndDisposeRefreshEndRunnable();
				CampusServicesSubPage.this.refreshUI();
			}
		};
	}
	
	/**
	 * @param categoryId
	 * @return true if the category with the given id is filtered (meaning it should not be shown to the user)
	 */
	private boolean isCategoryFiltered(int categoryId) {
		// Filtered when a non-empty include list lacks the id, or when the exclude list has it.
		// Example: include [4,7], exclude [7] gives 4 shown, 7 hidden, 9 hidden.
		return (    ((!this.filteredIncludeCategoryIdList.isEmpty()) && (!this.filteredIncludeCategoryIdList.contains(categoryId)))
				 || (this.filteredExcludeCategoryIdList.contains(categoryId))
				);
	}
	
	/**
	 * Runs the refresh end runnable if there was one
	 */
	private void runAndDisposeRefreshEndRunnable() {
		// Taken into a local and the field cleared, so the callback runs once even if a new
		// refresh stores another one first.
		final Runnable runnableInstance = this.refreshEndRunnable;
		if(runnableInstance != null) {
			this.controller.getMainActivity().runOnUiThread(new Runnable() {							
				@Override
				public void run() {
					runnableInstance.run();
				}
			});
			this.refreshEndRunnable = null;
		}
	}
	
	
	/**
	 * set the text hint of the search edit text (called when a category is selected)
	 */
	private void updateSearchEditTextHint() {
		//must be called on the uithread
		this.controller.getMainActivity().runOnUiThread(new Runnable() {							
			@Override
			public void run() {
				CampusServicesSubPage.this.updateSearchEditTextHintRun();
			}
		});
	}
	
	/**
	 * implementation of {@link #updateSearchEditTextHint()} that should always be ran on the uithread
	 */
	private void updateSearchEditTextHintRun() {
		// Falls back to the page title when no category is selected or the selected id is not
		// among the fetched categories.
		String categoryName = getTitleString();
		if(this.categoriesFetcher != null) {
			for(SelectableCategory category : this.categoriesFetcher.getAvailableCategories()) {
				if(Utils.isObjectsEqual(category.categoryId, this.selectedCategory)) {
					categoryName = category.categoryName;
					break;
				}
			}
		}
		
		this.uiSearchInfo.getSearchEditText().setHint(this.controller.getMainActivity().getString(R.string.search_in_x, categoryName));
	}
	
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.CAMPUS_SERVICE_LIST;
	}
	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_campus_services;
	}
	
	@Override
	protected int getSoftInputMode() {
		return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.campus_directory;
	}
	
	@Override
	public void initComponents(View subPageRootView) {
		
		this.initCategoriesFetcher();
		
		this.servicesListView = (OLLAListView) subPageRootView.findViewById(R.id.subpage_campus_services_listview);
		
		//init the adapter
		this.servicesListAdapter = new AbstractFeedArrayAdapter<CampusService>(this.controller.getMainActivity(), this.servicesListView) {
			
			@Override
			protected View createView(int position, CampusService campusService, ViewGroup parent, View convertView) {
				
				CampusService currentCampusService = this.getItem(position);
				// This assertion is only checked when Java assertions are enabled.
				assert currentCampusService != null;
				
				return OLLListElementDisplay.getViewForListAdapter(
						CampusServicesSubPage.this.controller,
						convertView,
						parent,
						new SLEDParams.Builder()
						.setIcon(new OLLLoadableImage(currentCampusService.logo_url))
						.setTitle(currentCampusService.getSecondaryName())
						.setLongDescription(currentCampusService.description)
				);
			}
			
			@Override
			protected int getObjectId(CampusService campusService) {
				return campusService.id;
			}
			
			
			@Override
			protected void refreshQuery(final int start, final int end, final Runnable preRunnable, final Runnable postRunnable) {
				School school = CampusServicesSubPage.this.controller.getModel().getSchoolInfo().getSchool();
				
				if (school == null) {
					// With no school, an empty result is reported so the list stops loading and
					// the pending callback still runs.
					this.queryResult(start, end, preRunnable, postRunnable);
					CampusServicesSubPage.this.runAndDisposeRefreshEndRunnable();
				}
				else {
					//query campus services
					//defines the search text to use in the filter parameter
					String search_text;
					// Texts under 3 characters are sent as no filter, so "ab" returns the full
					// unfiltered list.
					if(CampusServicesSubPage.this.campusServicesSearchText.length() < 3) {
						search_text = null;
					}
					else {
						search_text = CampusServicesSubPage.this.campusServicesSearchText;
					}
					
					//defines the excluded and included category id strings
					String filteredExcludedCategoryIds = Utils.objectCollectionToString(CampusServicesSubPage.this.filteredExcludeCategoryIdList);
					String filteredIncludedCategoryIds = null;
					if(CampusServicesSubPage.this.selectedCategory == null) {
						//no category selected, we use the filtered list
						filteredIncludedCategoryIds = Utils.objectCollectionToString(CampusServicesSubPage.this.filteredIncludeCategoryIdList);
					}
					else {
						//we use the selected category
						filteredIncludedCategoryIds = "" + CampusServicesSubPage.this.selectedCategory;
					}
					
					//perform the query
					CampusServicesSubPage.this.controller.getWebserviceAPISubController().getCampusServices(
							school.id,
							filteredIncludedCategoryIds,
							filteredExcludedCategoryIds,
							search_text,
							start,
							end,
							new GetRequestCallBack<ResourcesListResource<CampusService>>() {
								@Override protected void requestResult(ResourcesListResource<CampusService> campusServices) {
									queryResult(start, end, preRunnable, postRunnable, campusServices);
									CampusServicesSubPage.this.runAndDisposeRefreshEndRunnable();
								}
							}
					);
				}
				
			}
			
		};
		
		this.uiSearchInfo = new UITitleSearchInfo<Void>(this.controller.getMainActivity(), this, subPageRootView) {
			@Override
			protected void searchResultListChanged(List<Void> searchResults) {
			}
			
			@Override
			protected void performSearch(String searchText, final Callback<List<Void>> callback) {
				//performs a refresh of the list
				//if the current search text length and new search text were both smaller than 3, this list won't be refreshed
				String oldSearchText = CampusServicesSubPage.this.campusServicesSearchText;
				CampusServicesSubPage.this.campusServicesSearchText = searchText;
				
				// Going from 2 to 1 characters changes nothing on the server, so no refresh. Going
				// from 3 to 2 does refresh, because the filter is dropped.
				if((oldSearchText.length() < 3) && (searchText.length() < 3)) {
					callback.result(null);
				}
				else {
					CampusServicesSubPage.this.servicesListAdapter.refreshMostRecent(new Runnable() {
						@Override public void run() {
							callback.result(null);
						}
					});
				}
			}
		};
		
		//set the search edit text hint
		this.updateSearchEditTextHint();
		
		//register the onScroll listener
		this.servicesListView.addOnScrollListener(this.uiSearchInfo.getOnListViewScrollListener());
		
		//set the adapter
		this.servicesListView.setAdapter(this.servicesListAdapter);
		this.servicesListView.setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {
			@Override
			protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, OLLAUIActionListenerCallback callback) {
				
				// Read from the list view's adapter, so the position matches the rows it shows.
				CampusService service = (CampusService) CampusServicesSubPage.this.servicesListView.getAdapter().getItem(position);
				if(service != null) {
					CampusServicesSubPage.this.openPage(new CampusServiceSubPage(CampusServicesSubPage.this.mainView, service));
					
					//other  events
					EventPropertiesBuilder epb = new EventPropertiesBuilder();
					epb.set(EventProperties.OBJECT_NAME.friendlyName, service.name);
					// Reports the completed row action to analytics with the service id and name.
					callback.onUIActionCompleted(service.id, epb.build());
				}
				
			}
		});
			//add a model listener to detect school change
			this.addModelListener(new OLLModelAdapter() {
				@Override public void schoolChanged() {
					// A new school has its own categories, so the selection is dropped and they are fetched again.
					CampusServicesSubPage.this.selectedCategory = null;
					CampusServicesSubPage.this.categoriesFetched = false;
					CampusServicesSubPage.this.updateSearchEditTextHint();
					CampusServicesSubPage.this.refreshUI();
				}
			});
		
		this.refreshUI();
	}
	
	@Override
	protected void refreshUIImpl(Runnable refreshEndRunnable) {
		// Stored before any branch, so every path below ends by running and clearing it.
		this.refreshEndRunnable = refreshEndRunnable;
		if(this.categoriesFetcher == null) {
			//should not happen
			this.runAndDisposeRefreshEndRunnable();
		}
		else {
			if (this.categoriesFetched) {
				// Cleared before reloading so rows from an earlier school, category or search are
				// not shown with the new ones.
				this.servicesListAdapter.clear();
				this.servicesListAdapter.notifyDataSetChanged();
				this.servicesListAdapter.refreshMostRecent();
			}
			else {
				this.categoriesFetcher.startFetchingCategories();
			}
		}
	}
	
}
