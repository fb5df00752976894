/*
 * Shows the feed of one social group, identified by the id held in a PageParams object. PageParams
 * can also carry the group itself. BUILDER rebuilds the page from JSON through the PageParams JSON
 * constructor, and the other constructors wrap an id or a SocialGroup into PageParams.
 * initComponents sets the title from the stored group if there is one, otherwise from an
 * asynchronous fetch by id, and then creates the group feed UI. The settings button opens the
 * group's settings page for the same id.
 */
package com.dravizo.view.page.feed;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.WindowManager;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.SocialGroup;
import com.dravizo.studentlifemobileapi.resource.factory.ResourceFactory;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.view.MainView;
import com.dravizo.view.PageFactory;
import com.dravizo.view.page.feed.ui.SocialGroupFeedUI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A SubPage to show a social group feed
 *
 */
public final class SocialGroupFeedSubPage extends AbstractFeedSubPage {

    /**
     * The builder for this page
     */
    public static final PageFactory.AbstractPageBuilder<SocialGroupFeedSubPage> BUILDER = new PageFactory.AbstractPageBuilder<SocialGroupFeedSubPage>() {
        @Override
        public SocialGroupFeedSubPage buildPage(MainView mainView, PageFactory.AbstractPageParams<SocialGroupFeedSubPage> pageParams) {
            // Pages rebuilt by the factory never carry a notified post id and never open the post
            // edit form.
            return new SocialGroupFeedSubPage(mainView, (PageParams) pageParams, null, false);
        }

        @Override
        public PageFactory.AbstractPageParams<SocialGroupFeedSubPage> buildPageParams(JSONObject params) throws JSONException {
            return new PageParams(params);
        }
    };

    //-----------------------------------------------------------------
    // PAGE PARAMS
    //-----------------------------------------------------------------

    /**
     * Serializable page params
     */
    private static class PageParams extends PageFactory.AbstractPageParams<SocialGroupFeedSubPage> {
        /**
         * The id of the social group to show
         */
        public final int socialGroupId;
        /**
         * The optional social group object
         */
        public final SocialGroup socialGroup;

        /**
         * Constructor that sets the fields
         * 
         * @param socialGroupId
         * @param socialGroup
         *            may be null
         */
        private PageParams(int socialGroupId, SocialGroup socialGroup) {
            // socialGroup may be null. In that case only socialGroupId identifies the group, and
            // the title has to be fetched.
            this.socialGroupId = socialGroupId;
            this.socialGroup = socialGroup;
        }


        /**
         * Constructor from JSON
         */
        public PageParams(JSONObject json) throws JSONException {
            super(json);
            // getInt throws JSONException when "socialGroupId" is missing or not an int, so the
            // page cannot be rebuilt without an id.
            this.socialGroupId = json.getInt("socialGroupId");
            if (json.has("socialGroup")) {
                // The nested group JSON is turned back into a string and parsed into a SocialGroup
                // resource. When the key is absent, the group stays null.
                this.socialGroup = ResourceFactory.createResourceFromJSON(SocialGroup.class, json.get("socialGroup").toString());
            }
            else {
                this.socialGroup = null;
            }
        }
    }


    /**
     * Constructor using an id of the SocialGroup to show
     * 
     * @param socialGroupId
     */
    public SocialGroupFeedSubPage(MainView mainView, int socialGroupId, Integer notifiedPostId, boolean openPostEditForm) {
        // Only the id is known, so initComponents will request the group from the web service to
        // get its title.
        this(mainView, new PageParams(socialGroupId, null), notifiedPostId, openPostEditForm);
    }

    /**
     * Constructor using a SocialGroup object to show
     * 
     * @param socialGroup
     */
    public SocialGroupFeedSubPage(MainView mainView, SocialGroup socialGroup) {
        // The id is taken from the group itself, so socialGroup must not be null here or this line
        // throws a NullPointerException.
        this(mainView, new PageParams(socialGroup.id, socialGroup), null, false);
    }

    /**
     * Constructor
     * 
     * @param pageParams
     */
    public SocialGroupFeedSubPage(MainView mainView, PageParams pageParams, Integer notifiedPostId, boolean openPostEditForm) {
        // This is the only constructor that calls super, and it always passes a PageParams, which
        // is what makes the cast in getPageParams hold.
        super(mainView, pageParams, notifiedPostId, openPostEditForm);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public int getLayoutID() {
        return R.layout.subpage_social_group_feed;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void initComponents(View rootView) {

        // Try to find title
        if (this.getPageParams().socialGroup == null) {
            // Do an asynchronous call to get the group to set the title
            this.controller.getWebserviceAPISubController().getSocialGroup(this.getPageParams().socialGroupId, new GetRequestCallBack<SocialGroup>() {
                @Override
                protected void requestResult(SocialGroup response) {
                    // A null response leaves the title as it was. The feed is still created below,
                    // independently of this request.
                    if (response != null) {
                        SocialGroupFeedSubPage.this.setTitleComponentText(response.name);
                    }
                }
            });
        }
        else {
            // With a stored group, the title is set right away with no network call.
            this.setTitleComponentText(this.getPageParams().socialGroup.name);
        }

        // Create the feed UI of the group
        new SocialGroupFeedUI(this.controller, this.mainView, this, rootView, this.getPageParams().socialGroupId);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    protected int getSoftInputMode() {
        return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.CLASS_WALL;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    protected void actionSettingsButton(OLLAUIActionListenerCallback actionListenerCallback) {
        // The settings page is opened for the same group id.
        this.openPage(new SocialGroupSettingsSubPage(this.mainView, this.getPageParams().socialGroupId));
        // The action is reported complete once the settings page has been opened.
        actionListenerCallback.onUIActionCompleted();
    }


    /**
     * @return the typed PageParams
     */
    @Override
    public PageParams getPageParams() {
        // This narrows the return type, so callers can read socialGroupId and socialGroup without
        // casting.
        return (PageParams) super.getPageParams();
    }
}
