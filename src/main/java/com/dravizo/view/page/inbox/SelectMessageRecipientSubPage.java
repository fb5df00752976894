/*
 * Reuses the student search page to pick a message recipient. Tapping a result opens that user's
 * profile page with the argument 1. When the query is empty and a user is signed in, the page
 * lists that user's friends instead of running a search. Other queries go to the inherited search,
 * with a recipient hint and a no-user-found placeholder.
 */
package com.dravizo.view.page.inbox;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.R;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.students.SearchStudentsSubPage;
import com.dravizo.view.page.userprofile.userpage.OtherUserSubPage;

public class SelectMessageRecipientSubPage extends SearchStudentsSubPage {

    SelectMessageRecipientSubPage(MainView mainView) {
        super(mainView);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void actionClickOnSearchResult(@NonNull final User user) {
        // Passes the tapped user's id and 1 to the other-user profile opener.
        OtherUserSubPage.openOtherUserSubPage(this.mainView, user.id, 1);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @NonNull
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.SELECT_USER;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Nullable
    protected String getNoResultsPlaceHolderText() {
        return this.controller.getMainActivity().getString(R.string.no_user_found_with_that_name);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getSearchCharNumberThreshold() {
        // Returns 0 to the base page as its search character threshold.
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @NonNull
    protected String getSearchHintText() {
        return this.controller.getMainActivity().getString(R.string.message_to);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void performSearch(final String query, final Callback callback) {

        final int currentUserId = this.controller.getCurrentAppUserId();
        // The friends shortcut runs only for a null or empty query while the current user id is
        // nonzero. The same id is passed as both user arguments, along with 1 and 50.
        if (Utils.isStringNullOrEmpty(query) && (currentUserId != 0)) {
            this.controller.getWebserviceAPISubController().getUserFriends(currentUserId, currentUserId, 1, 50,
                    new GetRequestCallBack<ResourcesListResource<User>>() {

                        @Override
                        protected void requestResult(@Nullable final ResourcesListResource<User> result) {
                            // A null response is passed on as a null result; otherwise the
                            // callback receives the response's resourcesList.
                            if (result == null) {
                                callback.result(null);
                            } else {
                                callback.result(result.resourcesList);
                            }
                        }
                    });
        } else {
            // Non-empty queries, and empty queries when the user id is 0, use the inherited
            // student search.
            super.performSearch(query, callback);
        }

    }

}
