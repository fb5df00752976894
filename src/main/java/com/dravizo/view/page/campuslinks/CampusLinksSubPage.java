package com.dravizo.view.page.campuslinks;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.OLLAListView;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.AnalyticsManager;
import com.dravizo.controller.service.academicaccount.AcademicAccountInfo;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.CampusLink;
import com.dravizo.studentlifemobileapi.resource.IntegrationData;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.attendance.QRScanningSubPage;
import com.dravizo.view.page.campaign.SchoolCampaignDetailsSubPage;
import com.dravizo.view.page.campusdirectory.AdvisorsSubPage;
import com.dravizo.view.page.campusdirectory.CampusClubSubPage;
import com.dravizo.view.page.campusdirectory.CampusServiceSubPage;
import com.dravizo.view.page.campusdirectory.CampusServicesSubPage;
import com.dravizo.view.page.campusdirectory.StoreListSubPage;
import com.dravizo.view.page.challenges.CampusToursSubPage;
import com.dravizo.view.page.events.MyAttendedEventsSubPage;
import com.dravizo.view.page.integration.IntegrationConfigPage;
import com.dravizo.view.page.map.CampusMapSubPage;
import com.dravizo.view.page.schedule.SchedulePage;
import com.dravizo.view.page.schedule.subpage.calendars.SchoolCalendarDetailsSubPage;
import com.dravizo.view.page.schedule.subpage.calendars.SchoolCalendarsListSubPage;
import com.dravizo.view.page.schedule.subpage.schoolcourselist.SchoolCourseListForExamsSubPage;
import com.dravizo.view.page.schedule.subpage.schoolcourselist.SchoolCourseListForMaterialSubPage;
import com.dravizo.view.page.schedule.subpage.schoolcourselist.SchoolCourseListSubPage;
import com.dravizo.view.uicomponents.OLLListElementDisplay;
import com.dravizo.view.uidatainfo.UITitleSearchInfo;

import java.util.ArrayList;
import java.util.List;

public class CampusLinksSubPage extends AbstractSubPage {
	
	// The AbstractFeedArrayAdapter used for the campus links
	private AbstractFeedArrayAdapter<CampusLink> linksListAdapter;
	
	/**
	 * Null in the default mode; otherwise the ids whose links are fetched from the server.
	 */
	private final List<Integer> campusLinkIdList;
	
	/**
	 * When not null, this list is shown directly and paged locally with no server request.
	 */
	private final List<CampusLink> campusLinkList;
	
	/**
	 * 
	 * @param _mainView
	 */
	public CampusLinksSubPage(MainView _mainView) {
		this(_mainView, null, null);
	}
	
	/**
	 * Constructor
	 * 
	 * @param _mainView
	 * @param _campusLinkIdList
	 * 				A non null list of campus link ids to display
	 * 			null to set the page to the default mode
	 * @param _campusLinkList
	 */
	public CampusLinksSubPage(final MainView _mainView, final List<Integer> _campusLinkIdList, final List<CampusLink> _campusLinkList) {
		super(_mainView);
		this.campusLinkIdList = _campusLinkIdList;
		this.campusLinkList = _campusLinkList;
	}
	
	/**
	 * Static method to create a page to display a campus link when {@link CampusLink#open_in_browser} is false
	 * 
	 * @param _mainView
	 * @param _campusLink
	 * 			non null campus link for which to create a page for
	 * 
	 * @return the page for the given campus link.
	 * null if it wasn't possible to create one (e.g. a link parameter was not set or there's a problem with the params)
	 */
	public static AbstractPage createPageForCampusLink(final MainView _mainView, @NonNull final CampusLink _campusLink) {		
		AbstractPage page;
		
		// Only link type 3 is routed through the internal URL table; every other type gets a
		// details page, so this method returns null only for internal links that cannot be
		// resolved.
		if (_campusLink.link_type == 3) {
			//If the campus link type is 3 (internal), we create a page specifically for that link
			page = createPageForInternalCampusLink(_mainView, _campusLink);
		}
		else {
			//The campus link is external, just open a CampusLinkDetailsSubPage 
			page = new CampusLinkDetailsSubPage(_mainView, _campusLink);
		}
		
		//Set the title of the page because we know it here
		if (page != null) {
			// The title is set here, after creation, so every page opened from a link shows the
			// link's name rather than its own default title.
			page.setTitleString(_campusLink.name);
		}
		
		return page;
	}
	
	/**
	 * Method that creates the page for a campus link
	 * 
	 * @param _mainView
	 * @param _campusLink
	 * 			the campus link for which to create a page for
	 * 
	 * @return the page that will show information about the given link
	 * null if it wasn't possible to create one (e.g. a link parameter was not set or there's a problem with the params)
	 */
	private static AbstractPage createPageForInternalCampusLink(final MainView _mainView, final CampusLink _campusLink) {
		// Stays null for any unrecognised URL or when a required parameter or login is missing,
		// which makes the caller open nothing.
		AbstractPage newPage = null;
		OLLController controller = _mainView.getController();
		
		String rawLinkURL = _campusLink.getRawLinkURL();
		
		if ("dravizo://course_search".equals(rawLinkURL)) {
			// When this returns true the user is being prompted to log in, so no page is created
			// and the link does nothing for now.
			if (!controller.actionIsPromptForLoginIfNecessary()) {
				newPage = new SchoolCourseListSubPage(_mainView);
			}
		}
		else if ("dravizo://exam_search".equals(rawLinkURL)) {
			if (!controller.actionIsPromptForLoginIfNecessary()) {
				newPage = new SchoolCourseListForExamsSubPage(_mainView);
			}
		}
		else if ("dravizo://subscribable_calendar".equals(rawLinkURL)) {
			Integer calendarId = _campusLink.getIdFromLinkParams();
			if (calendarId != null) {
				newPage = new SchoolCalendarDetailsSubPage(_mainView, calendarId.intValue());
			}
		}
		else if ("dravizo://academic_calendar_list".equals(rawLinkURL)) {
			if (!controller.actionIsPromptForLoginIfNecessary()) {
				newPage = new SchoolCalendarsListSubPage(_mainView, 5, 1);
			}
		}
		else if ("dravizo://user_orientation_calendar_list".equals(rawLinkURL)) {
			if (!controller.actionIsPromptForLoginIfNecessary()) {
				newPage = new SchoolCalendarsListSubPage(_mainView, 6, 2);
			}
		}
		else if ("dravizo://campus_security".equals(rawLinkURL)) {
			newPage = controller.createSecurityPage();
		}
		else if ("dravizo://timetable".equals(rawLinkURL)) {
			if (!controller.actionIsPromptForLoginIfNecessary()) {
				newPage = new SchedulePage(_mainView);
			}
		}
		else if ("dravizo://user_school_course_material_list".equals(rawLinkURL)) {
			if (!controller.actionIsPromptForLoginIfNecessary()) {
				newPage = new SchoolCourseListForMaterialSubPage(_mainView);
			}
		}
		else if ("dravizo://campus_link_list".equals(rawLinkURL)) {
			List<Integer> ids = _campusLink.getIdListFromLinkParams();
			// An empty id list opens nothing, since a CampusLinksSubPage with an empty id list
			// would fall into no clear mode.
			if (!ids.isEmpty()) {
				newPage = new CampusLinksSubPage(_mainView, ids, null);
			}
		}
		else if ("dravizo://campus_service".equals(rawLinkURL)) {
			Integer campusServiceId = _campusLink.getIdFromLinkParams();
			if (campusServiceId != null) {
				newPage = new CampusServiceSubPage(_mainView, campusServiceId.intValue());
			}
		}
		else if ("dravizo://campus_service_list".equals(rawLinkURL)) {
			List<Integer> categoryIds = _campusLink.getCategoryIdListFromLinkParams();
			// Category ids take precedence over plain ids; a link with only plain ids resolves to
			// no page.
			if (!categoryIds.isEmpty()) {
				newPage = new CampusServicesSubPage(_mainView, categoryIds, null);
			} else {
				List<Integer> ids = _campusLink.getIdListFromLinkParams();
				if (!ids.isEmpty()) {
					// no page for a plain list of service ids
				}
			}
		}
		else if ("dravizo://store".equals(rawLinkURL)) {
			Integer clubId = _campusLink.getIdFromLinkParams();
			if (clubId != null) {
				newPage = new CampusClubSubPage(_mainView, clubId.intValue(), 3);
			}
		}
		else if ("dravizo://store_list".equals(rawLinkURL)) {
			List<Integer> categoryIds = _campusLink.getCategoryIdListFromLinkParams();
			if (!categoryIds.isEmpty()) {
				newPage = new StoreListSubPage(_mainView, categoryIds);
			} else {
				List<Integer> ids = _campusLink.getIdListFromLinkParams();
				if (!ids.isEmpty()) {
					// no page for a plain list of store ids
				}
			}
		}
		else if ("dravizo://campus_poi_list".equals(rawLinkURL)) {
			CampusMapSubPage campusMapSubPage = new CampusMapSubPage(_mainView);
			newPage = campusMapSubPage;
		}
		else if ("dravizo://campus_poi".equals(rawLinkURL)) {
			Integer mapPOIId = _campusLink.getIdFromLinkParams();
			if (mapPOIId != null) {
				CampusMapSubPage campusMapSubPage = new CampusMapSubPage(_mainView, mapPOIId);
				
				newPage = campusMapSubPage;
			}
		}
		else if ("dravizo://campus_tour_list".equals(rawLinkURL)) {
			newPage = new CampusToursSubPage(_mainView);
		}
		else if ("dravizo://school_campaign".equals(rawLinkURL)) {
			if (!controller.actionIsPromptForLoginIfNecessary()) {
				Integer campaignId = _campusLink.getIdFromLinkParams();
				if (campaignId != null) {
					newPage = new SchoolCampaignDetailsSubPage(_mainView, campaignId.intValue());
				}
			}
		}
		else if ("dravizo://campus_security_service".equals(rawLinkURL)) {
			newPage = controller.createSecurityPage();
		}
		else if ("dravizo://in_app_feedback".equals(rawLinkURL)) {
			// This link runs an action instead of opening a page, so newPage stays null and the
			// caller opens nothing.
			OLLController.actionFeedBackSuggestion(controller.getMainActivity());
		}
		else if ("dravizo://advisor_list".equals(rawLinkURL)) {
			newPage = new AdvisorsSubPage(_mainView);
		}
		else if ("dravizo://integration_config".equals(rawLinkURL)) {
			Integer academicAccountId = _campusLink.getIdFromLinkParams();
			// The id is checked before the login prompt, so a link without an id never triggers a
			// login prompt.
			if ((academicAccountId != null) && (!controller.actionIsPromptForLoginIfNecessary())) {
				// The account and its integration data must both exist locally; if either is
				// missing no config page is opened.
				AcademicAccountInfo nullableAcademicAccountInfo = controller.getAcademicAccountManager().getAcademicAccountInfoWithId(academicAccountId);
				if (nullableAcademicAccountInfo != null) {
					IntegrationData nullableIntegrationData = nullableAcademicAccountInfo.getIntegrationData();
					if (nullableIntegrationData != null) {
						newPage = new IntegrationConfigPage(_mainView, nullableAcademicAccountInfo, nullableIntegrationData);
					}
				}
			}
		}
		else if ("dravizo://camera_qr".equals(rawLinkURL)) {
			if (!controller.actionIsPromptForLoginIfNecessary()) {
				newPage = new QRScanningSubPage(_mainView);
			}
		}
		else if ("dravizo://attended_event_list".equals(rawLinkURL)) {
			if (!controller.actionIsPromptForLoginIfNecessary()) {
				newPage = new MyAttendedEventsSubPage(_mainView);
			}
		}

		
		return newPage;
	}
	
	/**
	 * Method that opens a given CampusLink by either creating a page for it or opening the Web URL of the campus link in a browser
	 * 
	 * @param _mainView
	 * @param _campusLink
	 * 			the campus link to open in a browser or creating a page for it
	 */
	public static void openCampusLink(final MainView _mainView, @Nullable final CampusLink _campusLink) {
		if (_campusLink != null) {
			if (_campusLink.open_in_browser) {
				String webLinkURL =_campusLink.getWebLinkUrl();
				// A browser link with no web URL is silently ignored.
				if (!Utils.isStringNullOrEmpty(webLinkURL)) {
					// Any failure to hand the URL to the system is only logged, so a bad link
					// cannot crash the click handler.
					try {
						OLLController controller = _mainView.getController();
						controller.openUrlWithSystemDefault(webLinkURL);
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			}
			else {
				// A null page means the link could not be resolved or needs login first; nothing
				// is opened then.
				AbstractPage page = createPageForCampusLink(_mainView, _campusLink);
				if (page != null) {
					_mainView.openPage(page);
				}
			}
		}
	}
	
	@Override
	protected int getSoftInputMode() {
		//Pan the window when the soft keyboard shows (SOFT_INPUT_ADJUST_PAN)
		return 32;
	}
	
	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_campus_links;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.campus_links;
	}
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.CAMPUS_LINK_LIST;
	}
	
	@Override
	public String getPageUniqueID() {
		// Pages showing a specific id list get the ids appended to their unique id, so two lists
		// with different ids are kept as distinct pages while the default page keeps the base id.
		return this.campusLinkIdList == null ? super.getPageUniqueID() : super.getPageUniqueID() + Utils.objectCollectionToString(this.campusLinkIdList);
	}
	
	@Override
	public void initComponents(View _view) {
		
		OLLAListView listView = (OLLAListView) _view.findViewById(R.id.subpage_campus_links_list);
		
		UITitleSearchInfo<String> uiSearchInfo_tmp;
		// Search is only offered in the default mode; a page built from a given list or id list
		// has no search bar, and its query is always the empty string.
		if ((this.campusLinkList != null) || (this.campusLinkIdList != null)) {
			uiSearchInfo_tmp = null;
		} else {
			uiSearchInfo_tmp = new UITitleSearchInfo<String>(this.controller.getMainActivity(), this, _view) {
				@Override
				protected void searchResultListChanged(List<String> _objectIdList) {}
				
				@Override
				protected void performSearch(String _query, final Callback<List<String>> _callback) {
					/**
					 * the search happens on the server by refreshing the list with the current search text
					 */
					
					linksListAdapter.refreshMostRecent(new Runnable() {
						@Override
						public void run() {
							_callback.result(null);
						}
					});
				}
			};
		}
		// The search button is shown exactly when a search bar was created, which keeps it hidden
		// for fixed lists.
		setSearchButtonVisible(uiSearchInfo_tmp != null);
		
		//Final reference to uiSearchInfo used in the anonymous classes
		final UITitleSearchInfo<String> uiSearchInfo = uiSearchInfo_tmp;
		
		
		
		this.linksListAdapter = new AbstractFeedArrayAdapter<CampusLink>(this.controller.getMainActivity(), listView) {
			
			@Override
			protected int getObjectId(CampusLink _object) {
				return _object.id;
			}
			
			@Override
			protected void refreshQuery(final int _start, final int _end, final Runnable _preRunnable, final Runnable _postRunnable) {
				if (campusLinkList != null) {
					//If the campusLinkList is not null, just query it and display only this list
					int start = Math.max(0, _start - 1);
					// The adapter's _start/_end are one-based and inclusive, so both are shifted
					// down by one; end is clamped to the last index. Example: _start=1, _end=20 on
					// a 5-item list copies indices 0 to 4.
					int end = Math.min(_end - 1, campusLinkList.size() - 1);
					
					//Create the list of campus links
					List<CampusLink> searchResults = new ArrayList<CampusLink>();
					// A window that starts past the end of the list yields an empty result instead
					// of an IndexOutOfBoundsException; an empty list likewise gives start=0,
					// end=-1 and copies nothing.
					if (start < campusLinkList.size()) {
						for (int i = start; i <= end; i++) {
							searchResults.add(campusLinkList.get(i));
						}
					}
					
					queryResult(_start, _end, _preRunnable, _postRunnable, searchResults);
				}
				else {
					String query = uiSearchInfo == null ? "" : uiSearchInfo.getCurrentSearchText();
					
					if (campusLinkIdList == null) {					
						// With no id list the server returns all campus links matching the query
						// for the requested range.
						controller.getWebserviceAPISubController().getCampusLinks(_start, _end, null, query, new GetRequestCallBack<ResourcesListResource<CampusLink>>() {
							@Override
							protected void requestResult(ResourcesListResource<CampusLink> _requestResult) {
								queryResult(_start, _end, _preRunnable, _postRunnable, _requestResult);
							}
						});
					} else {
						// With an id list, the server is asked only for those links, still
						// filtered by the (empty) query.
						controller.getWebserviceAPISubController().getCampusLinks(_start, _end, campusLinkIdList, query, new GetRequestCallBack<ResourcesListResource<CampusLink>>() {
							@Override
							protected void requestResult(ResourcesListResource<CampusLink> _requestResult) {
								queryResult(_start, _end, _preRunnable, _postRunnable, _requestResult);
							}
						});
					}
				}
			}
			
			@Override
			protected View createView(int _position, CampusLink _object, ViewGroup _parent, View _recycleView) {
				CampusLink campusLink = getItem(_position);
				// The item is read by position again rather than from _object; the assert only
				// fires when assertions are enabled.
				assert (campusLink != null);
				
				// Links without an image URL get no icon instead of an image load for an empty
				// address.
				AndroidImageLoaderUtils.OLLLoadableImage campusLinkImage = Utils.isStringNullOrEmpty(campusLink.img_url) ? null : new AndroidImageLoaderUtils.OLLLoadableImage(campusLink.img_url);
				return OLLListElementDisplay.getViewForListAdapter(controller, _recycleView, _parent, new SimpleListElementDisplay.SLEDParams.Builder()
						.setIcon(campusLinkImage)
						.setTitle(campusLink.name)
						.setShortDescription(campusLink.getWebLinkUrl())
						.setLongDescription(campusLink.description)
					);
			}
			
			@Override
			protected int getListRefreshMostRecentItemCount() {
				// When showing a fixed set of link ids, refreshing the most recent items asks for
				// an unbounded count so every requested link is fetched in one query rather than
				// one page.
				return campusLinkIdList == null ? super.getListRefreshMostRecentItemCount() : Integer.MAX_VALUE;
			}
			
		};
		
		listView.setAdapter(this.linksListAdapter);
		listView.setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {
			@Override
			protected void onItemClickImpl(AdapterView<?> _parent, View _view, int _position, long _id, OLLAUIActionListenerCallback _callback) {
				// The item can be null for an out-of-range position, in which case neither opening
				// nor analytics happens.
				CampusLink selectedCampusLink = linksListAdapter.getItem(_position);
				
				if (selectedCampusLink != null) {
					// The link is opened before the analytics callback, so tracking still reports
					// the row even if opening produced no page.
					openCampusLink(mainView, selectedCampusLink);					
					
					AnalyticsManager.EventPropertiesBuilder eventProperties = new AnalyticsManager.EventPropertiesBuilder();
					eventProperties.set(AnalyticsManager.EventProperties.OBJECT_NAME.friendlyName, selectedCampusLink.name);
					// The link id and name are reported as the selected object for the
					// row-selection action.
					_callback.onUIActionCompleted(Integer.valueOf(selectedCampusLink.id), eventProperties.build());
				}
			}
		});
		
		if (uiSearchInfo != null) {
			//Hide the soft keyboard of the search bar when the list scrolls
			listView.addOnScrollListenerHidingSoftKeyboard(uiSearchInfo.getSearchEditText());
		}
		
		this.addModelListener(new OLLModelAdapter() {
			@Override
			public void schoolChanged() {
				// A school change invalidates the shown links, so the list is reloaded for the new
				// school.
				refreshUI();
			}
		});
		
		//Refresh the list
		this.refreshUI();
	}
	
	@Override
	public void refreshUI() {
		// Refreshing requires a loaded school; until then the list stays as it is and the
		// schoolChanged listener triggers the load later.
		if (this.controller.getModel().getSchoolInfo().getSchool() != null) {
			//If we don't have a school, no use of loading the campus links. This will be called when a school loads
			this.linksListAdapter.refreshMostRecent();
		}
	}
}
