/*
 * Lets the user find a school either by typing its name or by using the device location, and hands
 * the chosen school to the subclass's schoolSelected. UISearchInfo drives the text search: it
 * calls performSearch with the query, and its searchResultListChanged hook passes results to
 * setSearchResultListContent, which fills the list on the UI thread. Location search uses a
 * one-shot LocationFinderListener whose server result is fed into the same UISearchInfo through
 * customSearchResult. An empty result shows the use-location option instead of the list, and kill
 * unregisters any pending location listener.
 */
package com.dravizo.view.page.userprofile.settings;

import android.location.Location;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.androidutils.view.uidatainfo.UISearchInfo;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.map.LocationFinderListener;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

import java.util.ArrayList;
import java.util.List;

public abstract class SelectSchoolSubpage extends AbstractSubPage {

	/* ################
	 * Private Fields
	 * ################ */
	
	private TextView searchTextEdit;
    /**
     * Built in initComponents. Both the text search and the location search deliver their results
     * through it.
     */
    private UISearchInfo<School> searchInfo;
    private ListView searchResultListView;
    private View useLocationContainer;

    
	
    /**
     * Holds the listener of the location search in progress, or null. It is kept so that a new
     * search or kill can remove it from the map manager.
     */
    private LocationFinderListener locationListener = null;
    
	/* ################
	 * Constructor
	 * ################ */
	
	public SelectSchoolSubpage(MainView mainView) {
		super(mainView);
	}
	
	/* ################
	 * Private Methods
	 * ################ */
	
	private void actionSearchSchoolByLocation() {
		// Marks a search as started on the shared helper, which was bound to the search bar's
		// progress bar.
		this.searchInfo.setSearchStarted(true);

		// Removes the previous listener first, so repeated taps leave at most one active listener.
		this.controller.getMainActivity().getService().getMapManager().removeUpdates(this.locationListener);
		this.locationListener = new LocationFinderListener() {

			@Override
			public void locationUpdated(Location location) {
				// The listener unregisters itself on the first update, so each tap performs one
				// lookup.
				SelectSchoolSubpage.this.controller.getMainActivity().getService().getMapManager().removeUpdates(this);

				// A null location shows an error, marks the search as stopped and sends no
				// request.
				if(location == null) {
					AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(SelectSchoolSubpage.this.controller.getMainActivity())
							.setMessage(R.string.could_not_get_location));
					SelectSchoolSubpage.this.searchInfo.setSearchStarted(false);
				}
				else {
					SelectSchoolSubpage.this.controller.getWebserviceAPISubController()
						.getSchool(location.getLatitude(), location.getLongitude(), new GetRequestCallBack<ResourcesListResource<School>>() {
							@Override protected void requestResult(ResourcesListResource<School> requestResult) {
								// A failed request hands null to the helper, while a successful
								// one hands over the returned list.
								if(requestResult == null) {
									SelectSchoolSubpage.this.searchInfo.customSearchResult(null);
								}
								else {
									SelectSchoolSubpage.this.searchInfo.customSearchResult(requestResult.resourcesList);
								}
							}
						});
				}
			}
			
		};
		this.addLocationListener(this.locationListener);
		
		
		
	}

	
	/**
	 * Text search by name. A null response is passed to the callback as null, otherwise the
	 * resource list is passed.
	 */
	private void performSearch(String query, final Callback<List<School>> callback) {
		this.controller.getWebserviceAPISubController().getSchool(query, new GetRequestCallBack<ResourcesListResource<School>>() {
			@Override protected void requestResult(ResourcesListResource<School> requestResult) {
				if(requestResult == null) {
					callback.result(null);
				}
				else {
					callback.result(requestResult.resourcesList);
				}
			}
		});
	}
	
	/**
	 * Can be called off the UI thread, so the update is posted to it. A null list becomes an empty
	 * one, so the UI-thread method can call isEmpty and show the location option.
	 */
	private void setSearchResultListContent(List<School> schoolList) {
		//If input list is null, we make saved our resultsList as an empty list
		final List<School> saveResultslist = (schoolList == null) ? new ArrayList<School>() : schoolList;
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override public void run() {
				SelectSchoolSubpage.this.setSearchResultListContentRun(saveResultslist);
			}
		});
	}
	
	/**
	 * Each call replaces both the click listener and the adapter. Both capture this list, so a
	 * clicked position always indexes the list currently shown.
	 */
	private void setSearchResultListContentRun(final List<School> resultsList) {
		// A search returning zero schools, for example, shows the use-location button and hides
		// the list.
		if(resultsList.isEmpty()) {
			//Empty list, display the "use location" option
			this.useLocationContainer.setVisibility(View.VISIBLE);
			this.searchResultListView.setVisibility(View.GONE);
		}
		else {
			this.useLocationContainer.setVisibility(View.GONE);
			this.searchResultListView.setVisibility(View.VISIBLE);
		}

		this.searchResultListView.setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION){
			@Override protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id,
					@NonNull OLLAUIActionListenerCallback uiActionListenerCallback) {
				// A null entry is ignored. For a valid school, its id is passed along with the
				// logged action.
				School selectedSchool = resultsList.get(position);
				if(selectedSchool != null) {
					SelectSchoolSubpage.this.schoolSelected(selectedSchool);
					uiActionListenerCallback.onUIActionCompleted(selectedSchool.id);//We log this action
				}
			}
		});
		
		
		// Count and items are read from the captured list instead of being stored in the adapter.
		// Each item is the school name.
		this.searchResultListView.setAdapter(new OLLArrayAdapter<String>(this.controller.getMainActivity(), android.R.layout.simple_list_item_1){

			@Override
			public int getCount() {
				return resultsList.size();
			}

			@Override
			public String getItem(int position) {
				return resultsList.get(position).name;
			}

			@Override
			@NonNull public View ollGetView(int position, View view, ViewGroup parent) {
				String title = this.getItem(position);
				
				// Only a fresh row is inflated and given a holder. Recycled rows already carry
				// their holder in the tag.
				if(view == null) {
					view = SelectSchoolSubpage.this.controller.getMainActivity().getLayoutInflater().inflate(R.layout.component_school_list_element_display, parent, false);
					view.setTag(new SchoolViewHolder(view));
				}
				
				SchoolViewHolder viewHolder = (SchoolViewHolder) view.getTag();
				viewHolder.nameTextView.setText(title);
				
				return view;
			}
		});
		
	}

	

	/* ################
	 * Overridden Public Methods
	 * ################ */
	
	@Override
	@NonNull public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.SELECT_SCHOOL;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.find_your_school;
	}
	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_select_school;
	}
	
	@Override
	public boolean isFullScreen() {
		return true;
	}
	
	@Override
	protected boolean isFullScreenOverridesMultiPane() {
		return true;
	}

	@Override
	public void initComponents(View v) {
		
		this.searchTextEdit = (TextView) v.findViewById(R.id.component_search_bar_search_edittext);
		this.searchTextEdit.setHint(R.string.type_in_school_name);
		
		
		// Binds the helper to the search bar's edit text, progress bar and clear button. Its two
		// hooks route to this page's methods.
		this.searchInfo = new UISearchInfo<School>(this.controller.getMainActivity(), v,
				R.id.component_search_bar_search_edittext, 
				R.id.component_search_bar_progressbar,
				R.id.component_search_bar_clear_search_button
			) {
			@Override
			protected void performSearch(String query, Callback<List<School>> callback) {
				SelectSchoolSubpage.this.performSearch(query, callback);
			}
			
			@Override
			protected void searchResultListChanged(List<School> resultsList) {
				SelectSchoolSubpage.this.setSearchResultListContent(resultsList);
			}
		};
		
		
		
		this.searchResultListView = (ListView) v.findViewById(R.id.subpage_select_school_search_result);
		// The list stays hidden until the first results arrive.
		this.searchResultListView.setVisibility(View.GONE);
		this.useLocationContainer = v.findViewById(R.id.subpage_select_school_use_location_content);
		v.findViewById(R.id.subpage_select_school_use_location_button).setOnClickListener(new OLLAOnClickListener(OLLAAppAction.USE_LOCATION_SCHOOL_SEARCH) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
				SelectSchoolSubpage.this.actionSearchSchoolByLocation();
				callback.onUIActionCompleted();
			}
		});
	}
	

	@Override
	public void viewAdded() {
		super.viewAdded();
		// Opens the keyboard on the search field once the page is shown.
		AndroidUtils.showSoftKeyboard(this.controller.getMainActivity(), this.searchTextEdit);
	}
	
	@Override public void kill() {
		super.kill();

		// Stops pending location updates so that the listener does not fire after the page is
		// gone.
		this.controller.getMainActivity().getService().getMapManager().removeUpdates(this.locationListener);
	}
	

	/* ################
	 * Other Methods / Static Classes
	 * ################ */
	
	protected abstract void schoolSelected(@NonNull School selectedSchool);
	
	
	/**
	 * Caches the name TextView so that recycled rows skip findViewById.
	 */
	private static final class SchoolViewHolder {
		public final TextView nameTextView;
		
		public SchoolViewHolder(View view) {
			this.nameTextView = (TextView) view.findViewById(R.id.component_school_list_element_display_school_name);
		}
	}

}
