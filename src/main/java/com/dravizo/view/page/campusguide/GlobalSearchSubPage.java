/*
 * Adapts the generic search page to the campus-wide search, where one request returns mixed
 * results and each result's obj_type string decides how it is shown and what opens when it is
 * tapped. performSearch fetches the list through the webservice sub-controller and hands the raw
 * list to the base class. The base class then asks the getSearchResult* hooks for each row's
 * title, type label, image URL and hint image. actionClickOnSearchResult routes a tapped row to a
 * detail page, fetching the full object first for the types that need it.
 */
package com.dravizo.view.page.campusguide;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.CampusLink;
import com.dravizo.studentlifemobileapi.resource.CampusWallComment;
import com.dravizo.studentlifemobileapi.resource.CampusWallThread;
import com.dravizo.studentlifemobileapi.resource.Event;
import com.dravizo.studentlifemobileapi.resource.JobListing;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.Search;
import com.dravizo.studentlifemobileapi.resource.SocialGroupComment;
import com.dravizo.studentlifemobileapi.resource.SocialGroupThread;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.campusdirectory.CampusClubSubPage;
import com.dravizo.view.page.campusdirectory.CampusServiceSubPage;
import com.dravizo.view.page.campuslinks.CampusLinksSubPage;
import com.dravizo.view.page.deals.CampusStoreSubPage;
import com.dravizo.view.page.events.EventDetailsSubPage;
import com.dravizo.view.page.feed.comments.FeedCommentsSubPage;
import com.dravizo.view.page.feed.comments.SocialGroupThreadCommentsSubPage;
import com.dravizo.view.page.joblisting.JobListingDetailsSubPage;
import com.dravizo.view.page.map.CampusMapSubPage;
import com.dravizo.view.page.search.AbstractSearchSubPage;
import com.dravizo.view.page.userprofile.userpage.OtherUserSubPage;

import java.util.List;

/**
 * Every hook receives the same Search object, so obj_type and category must stay consistent across
 * the image, label and click branches.
 */
public class GlobalSearchSubPage extends AbstractSearchSubPage<Search> {
	
	public GlobalSearchSubPage(MainView mainView) {
		super(mainView);
	}
	

	/**
	 * Picks a placeholder drawable from obj_type, and for campus_poi and store also from category;
	 * for example a store with category 16 gets the athletics-club hint.
	 */
	private static AndroidImageLoaderUtils.OLLLoadableImage getSearchResultHintImgForSearch(Search search) {
		Integer drawableResId = null;
		if (search != null) {
			if ("campus_poi".equals(search.obj_type)) {
				if (search.category == 3) {
					//for bus route no hint image
					drawableResId = null;
				}
				else {
					//for any other location
					drawableResId = R.drawable.ic_search_result_placeholder_hint_map;
				}
			}
			else if ("campus_service".equals(search.obj_type)) {
				drawableResId = R.drawable.ic_search_result_placeholder_hint_service;
			}
			else if ("event".equals(search.obj_type)) {
				drawableResId = R.drawable.ic_search_result_placeholder_hint_event;
			}
			else if ("job_listing".equals(search.obj_type)) {
				drawableResId = R.drawable.ic_search_result_placeholder_hint_job;
			}
			else if ("campus_link".equals(search.obj_type)) {
				drawableResId = R.drawable.ic_search_result_placeholder_hint_link;
			}
			else if ("store".equals(search.obj_type)) {
				
				// Stores with category -1 are shown as campus clubs and those with 16 as athletics
				// clubs; the same split appears in the short description and in the click handler.
				if (search.category == -1) {
					drawableResId = R.drawable.ic_search_result_placeholder_hint_campus_club;
				}
				else if(search.category == 16) {
					drawableResId = R.drawable.ic_search_result_placeholder_hint_athletics_club;
				}
				else {
					drawableResId = R.drawable.ic_search_result_placeholder_hint_store;
				}
			}
			else if ("user".equals(search.obj_type)) {
				drawableResId = R.drawable.ic_search_result_placeholder_hint_user;
			}
			else if ("campus_thread".equals(search.obj_type)) {
				// The four post-like types (campus_thread, campus_comment, group_thread,
				// group_comment) all share the post hint.
				drawableResId = R.drawable.ic_search_result_placeholder_hint_post;
			}
			else if ("campus_comment".equals(search.obj_type)) {
				drawableResId = R.drawable.ic_search_result_placeholder_hint_post;
			}
			else if ("group_thread".equals(search.obj_type)) {
				drawableResId = R.drawable.ic_search_result_placeholder_hint_post;
			}
			else if ("group_comment".equals(search.obj_type)) {
				drawableResId = R.drawable.ic_search_result_placeholder_hint_post;
			}
		}
		// The result is null for a null search, for a bus route, and for any obj_type not listed
		// above, so such rows get no hint image.
		return drawableResId == null ? null : new AndroidImageLoaderUtils.OLLLoadableImage(drawableResId.intValue());
	}
	
	
	@Override
	@NonNull
	protected String getSearchHintText() {
		// If no school is loaded yet, the hint is an empty string rather than null, which keeps
		// the @NonNull contract.
		School school = controller.getModel().getSchoolInfo().getSchool();
		return school == null ? "" : controller.getMainActivity().getString(R.string.search_in_x, school.short_name);
	}
	
	@Override
	@Nullable
	protected String getNoResultsPlaceHolderText() {
		return controller.getMainActivity().getString(R.string.no_search_results);
	}

	@Override
	protected void performSearch(String searchString, final Callback<List<Search>> _callback){
		// The results arrive through the callback rather than as a return value, and the wrapper
		// resource is unwrapped to its plain list.
		controller.getWebserviceAPISubController().getSearch(searchString, new GetRequestCallBack<ResourcesListResource<Search>>() {
			@Override
			protected void requestResult(ResourcesListResource<Search> result) {
				// A null response is passed on as a null list, so the base class must handle null
				// apart from an empty list.
				if (result == null) {
					_callback.result(null);
                }
				else {
					_callback.result(result.resourcesList);
				}
			}
		});
	}

	@Override
	protected AndroidImageLoaderUtils.OLLLoadableImage getSearchResultHintImg(Search search) {
		return getSearchResultHintImgForSearch(search);
	}

	@Override
	protected int getSearchResultId(@NonNull Search search) {
		return search.id;
	}

	@Override
	protected String getSearchResultImgUrl(
			@NonNull Search search) {
		String searchresultimgurl;
		
		// A non-blank img_url from the server always wins; only rows without one fall back to a
		// generated image.
		if (!Utils.isTrimmedStringNullOrEmpty(search.img_url)) {
			searchresultimgurl = search.img_url;
		}
		else {
			if ("campus_poi".equals(search.obj_type)) {
				//static map image from the Google Static Maps API, 200x200 at zoom level 16,
				//with a marker at the location.
				if (search.category == 3) {
					//for bus route dont use static map
					searchresultimgurl = AndroidImageLoaderUtils.createURLForInternalAppResourceFromDrawableResId(R.drawable.ic_search_result_placeholder_hint_bus_route);
				}
				else {
					//for any other location we show a static map
					String coord = search.latitude + "," + search.longitude;
					// The point's latitude and longitude are joined with a comma and used both as
					// the map centre and as the marker position, so the marker sits in the middle
					// of the tile.
					searchresultimgurl = "http://maps.googleapis.com/maps/api/staticmap?zoom=16&size=200x200&style=element:labels|visibility:off&style=element:geometry.stroke|visibility:off&key=YOUR_GOOGLE_MAPS_API_KEY&center=" + coord + "&markers=" + coord;
					searchresultimgurl = searchresultimgurl.replaceAll("\\|", "%7C;");
				}
			}
			else {
				// Every type other than campus_poi falls back to the same generic placeholder
				// drawable, turned into an internal-resource URL the image loader can fetch.
				searchresultimgurl = AndroidImageLoaderUtils.createURLForInternalAppResourceFromDrawableResId(R.drawable.ic_search_result_placeholder);
			}
		}
		
		
		
		return searchresultimgurl;
	}

	@Override
	protected String getSearchResultLongDescription(
			@NonNull Search search) {
		return search.description;
	}

	@Override
	protected String getSearchResultShortDescription(
			@NonNull Search search) {
		// The wall-post label is the default, so campus_thread and group_thread need no assignment
		// and keep it.
		int strResId = R.string.search_result_type_wall_post;
		
		if (search.obj_type.equals("campus_service")) {
			strResId = R.string.search_result_type_campus_service;
		}
		else if (search.obj_type.equals("event")){
			strResId = R.string.search_result_type_event;
		}
		else if (search.obj_type.equals("job_listing")){
			strResId = R.string.search_result_type_job_opportunity;
		}
		else if (search.obj_type.equals("campus_link")){
			strResId = R.string.search_result_type_link;
		}
		else if (search.obj_type.equals("store")){
			
			if (search.category == -1) {
				strResId = R.string.search_result_type_campus_club;
			}
			else if(search.category == 16) {
				strResId = R.string.search_result_type_athletics_club;
			}
			else {
				strResId = R.string.search_result_type_store;
			}
		}
		else if (search.obj_type.equals("campus_poi")){
			if (search.category == 3) {
				strResId = R.string.search_result_type_bus_route;
			}
			else {
				strResId = R.string.search_result_type_location;
			}
		}
		else if (search.obj_type.equals("user")){
			strResId = R.string.search_result_type_profile;
		}
		else if (search.obj_type.equals("campus_thread")){
			//we use the default one
		}
		else if (search.obj_type.equals("campus_comment")){
			strResId = R.string.search_result_type_wall_post_comment;
		}
		else if (search.obj_type.equals("group_thread")){
			//we use the default one
		}
		else if (search.obj_type.equals("group_comment")){
			strResId = R.string.search_result_type_wall_post_comment;
		}
		else {
			// -1 marks an unknown obj_type, and the return line maps it to an empty label instead
			// of calling getString with an invalid id.
			strResId = -1;
		}
		
		return strResId == -1 ? "" : controller.getMainActivity().getString(strResId);
	}

	@Override
	protected String getSearchResultTitle(@NonNull Search search) {
		return search.getName();
	}
	
	@Override
	protected boolean passesFilter(int excludedObjectId, Search search) {
		// Null results are dropped, and so is the one user result whose id equals
		// excludedObjectId. With excludedObjectId 42, a user with id 42 is hidden, while an event
		// or store with id 42 is still kept.
		return (search != null) && (!"user".equals(search.obj_type) || search.id != excludedObjectId);
	}
	

	@Override
	protected void actionClickOnSearchResult(
			@NonNull final Search _searchResult) {
		
		// Services, stores, map points and users open at once from the search id. Events, job
		// listings, links, threads and comments are first fetched by id, and their page opens only
		// inside the callback when the fetch returns non-null, so a failed fetch leaves the search
		// page showing.
		if (_searchResult.obj_type.equals("campus_service")) {
			this.openPage(new CampusServiceSubPage(mainView, _searchResult.id));
		}
		else if (_searchResult.obj_type.equals("event")){
			// The event is fetched because EventDetailsSubPage also needs the event's store_id,
			// which the search row does not carry.
			GetRequestCallBack<Event> callBack = new GetRequestCallBack<Event> () {
				@Override
				protected void requestResult(Event result) {
					if (result != null) {
						GlobalSearchSubPage.this.openPage(new EventDetailsSubPage(GlobalSearchSubPage.this.mainView, _searchResult.id, result.store_id));
					}
				}
			} ;
			this.controller.getWebserviceAPISubController().getEvent(_searchResult.id, callBack);
			callBack.waitForRequestCompletion();
		}
		else if (_searchResult.obj_type.equals("job_listing")){
			GetRequestCallBack<JobListing> callBack = new GetRequestCallBack<JobListing>() {
				@Override
				protected void requestResult(JobListing result) {
					if (result != null) {
						// The job-listing page is built from the fetched object itself, not from
						// an id.
						GlobalSearchSubPage.this.openPage(new JobListingDetailsSubPage(GlobalSearchSubPage.this.mainView, result));
					}
				}
			} ;
			this.controller.getWebserviceAPISubController().getCampusJobListing(_searchResult.id, callBack);
			callBack.waitForRequestCompletion();
		}
		else if (_searchResult.obj_type.equals("campus_link")){
			GetRequestCallBack<CampusLink> callBack = new GetRequestCallBack<CampusLink>() {
				@Override
				protected void requestResult(CampusLink result) {
					if (result != null) {
						CampusLinksSubPage.openCampusLink(GlobalSearchSubPage.this.mainView, result);
					}
				}
			} ;
			this.controller.getWebserviceAPISubController().getCampusLink(_searchResult.id, callBack);
			callBack.waitForRequestCompletion();
		}
		else if (_searchResult.obj_type.equals("store")){
			// Club categories (-1 and 16) open the club page, and every other store category opens
			// the store page, matching the labels chosen above.
			if (_searchResult.category== -1 || _searchResult.category == 16) {
				this.mainView.openPage(new CampusClubSubPage(this.mainView, _searchResult.id));
			}
			else {
				this.mainView.openPage(new CampusStoreSubPage(this.mainView, _searchResult.id));
			}
		}
		else if (_searchResult.obj_type.equals("campus_poi")){
			// The id is boxed, so the map page receives an Integer rather than an int.
			this.openPage(new CampusMapSubPage(this.mainView, Integer.valueOf(_searchResult.id)));
		}
		else if (_searchResult.obj_type.equals("user")){
			OtherUserSubPage.openOtherUserSubPage(this.mainView, _searchResult.id);
		}
		else if (_searchResult.obj_type.equals("campus_thread")){
			GetRequestCallBack<CampusWallThread> callBack = new GetRequestCallBack<CampusWallThread>() {
				@Override
				protected void requestResult(CampusWallThread result) {
					if (result != null) {
						GlobalSearchSubPage.this.openPage(new FeedCommentsSubPage(GlobalSearchSubPage.this.mainView, result.id));
					}
				}
			} ;
			this.controller.getWebserviceAPISubController().getCampusWallThread(_searchResult.id, callBack);
			callBack.waitForRequestCompletion();
		}
		else if (_searchResult.obj_type.equals("campus_comment")){
			GetRequestCallBack<CampusWallComment> callBack = new GetRequestCallBack<CampusWallComment>() {
				@Override
				protected void requestResult(CampusWallComment result) {
					if (result != null) {
						// A comment result opens its parent thread (campus_thread_id), with the
						// comment's own id passed as a second argument, so the comment itself is
						// fetched only to learn which thread it belongs to.
						GlobalSearchSubPage.this.openPage(new FeedCommentsSubPage(GlobalSearchSubPage.this.mainView, result.campus_thread_id, Integer.valueOf(result.id), false));
					}
				}
			} ;
			this.controller.getWebserviceAPISubController().getCampusWallComment(_searchResult.id, callBack);
			callBack.waitForRequestCompletion();
		}
		else if (_searchResult.obj_type.equals("group_thread")){
			GetRequestCallBack<SocialGroupThread> callBack = new GetRequestCallBack<SocialGroupThread>() {
				@Override
				protected void requestResult(SocialGroupThread result) {
					if (result != null) {
						GlobalSearchSubPage.this.openPage(new SocialGroupThreadCommentsSubPage(GlobalSearchSubPage.this.mainView, result.id));
					}
				}
			} ;
			this.controller.getWebserviceAPISubController().getSocialGroupThread(_searchResult.id, callBack);
			callBack.waitForRequestCompletion();
		}
		else if (_searchResult.obj_type.equals("group_comment")){
			GetRequestCallBack<SocialGroupComment> callBack = new GetRequestCallBack<SocialGroupComment>() {
				@Override
				protected void requestResult(SocialGroupComment result) {
					if (result != null) {
						// The group-comment branch does the same, using group_thread_id as the
						// parent thread.
						GlobalSearchSubPage.this.openPage(new SocialGroupThreadCommentsSubPage(GlobalSearchSubPage.this.mainView, result.group_thread_id, Integer.valueOf(result.id), false));
					}
				}
			} ;
			this.controller.getWebserviceAPISubController().getSocialGroupThreadComment(_searchResult.id, callBack);
			callBack.waitForRequestCompletion();
		}
	}


	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		// Reports this page to analytics as the global search context, whatever kind of result is
		// being shown.
		return OLLAAppContext.GLOBAL_SEARCH;
	}
	
}
