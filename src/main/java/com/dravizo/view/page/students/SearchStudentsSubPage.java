/*
 * Provides the student search screen by filling in AbstractSearchSubPage for User results. It asks
 * the web service for users whose name matches the typed text and hands the resulting list back
 * through the callback. It renders each user as a large round row with avatar thumbnail, username
 * and status text, and opens that user's profile on tap.
 */
package com.dravizo.view.page.students;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.view.MainView;
import com.dravizo.view.page.search.AbstractSearchSubPage;
import com.dravizo.view.page.userprofile.userpage.OtherUserSubPage;

public class SearchStudentsSubPage extends AbstractSearchSubPage<User> {
	
	
	/**
	 * 
	 * @param mainView
	 */
	public SearchStudentsSubPage(MainView mainView) {
		super(mainView);
	}

	/**
	 * 
	 * @param _user
	 */
	@Override
	protected void actionClickOnSearchResult(@NonNull User _user) {
		// Only the user's id is passed on, so the opened profile page looks the user up by id
		// rather than reusing this search result.
		OtherUserSubPage.openOtherUserSubPage(this.mainView, _user.id);
	}

	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.STUDENTS_SEARCH;
	}

	@Override
	@Nullable
	protected String getNoResultsPlaceHolderText() {
		return this.controller.getMainActivity().getString(R.string.no_user_found_with_that_name);
	}

	@Override
	@NonNull
	protected String getSearchHintText() {
		return this.controller.getMainActivity().getString(R.string.search_users);
	}

	@Override
	protected AndroidImageLoaderUtils.OLLLoadableImage getSearchResultHintImg(User _user) {
		// Returns null for every user, so no user row gets a hint image.
		return null;
	}

	@Override
	protected int getSearchResultId(@NonNull User _user) {
		// The user id serves as the result id, used when opening the profile.
		return _user.id;
	}

	@Override
	protected String getSearchResultImgUrl(@NonNull User _user) {
		return _user.avatar_thumb_url;
	}

	@Override
	protected String getSearchResultLongDescription(@NonNull User _user) {
		// The status text is shown as the long description; the short description is always null.
		return _user.looking_for;
	}

	@Override
	@NonNull
	protected SimpleListElementDisplay.RowLayout getSearchResultRowLayout() {
		// Large round rows pair with the avatar thumbnail and with the outline turned off below.
		return SimpleListElementDisplay.RowLayout.VERY_BIG_ROW_ROUND;
	}

	@Override
	protected String getSearchResultShortDescription(@NonNull User _user) {
		return null;
	}

	@Override
	protected String getSearchResultTitle(@NonNull User _user) {
		return _user.username;
	}

	@Override
	protected boolean isSearchResultRowIconOutlined() {
		return false;
	}

	@Override
	protected boolean passesFilter(int _filterPosition, User _option) {
		// Every user passes at any filter position, so no filter removes search results.
		return true;
	}

	@Override
	protected void performSearch(String searchText, final Callback _callback) {
		// Passes the raw search text to the name lookup. A null response is forwarded as a null
		// result, and otherwise the resource list is handed over unchanged.
		this.controller.getWebserviceAPISubController().getUserListFromName(searchText, new GetRequestCallBack<ResourcesListResource<User>>() {
			@Override
			protected void requestResult(@Nullable ResourcesListResource<User> _r) {
				if (_r == null) {
					_callback.result(null);
				} else {
					_callback.result(_r.resourcesList);
				}
			}
		});		
	}
	
}
