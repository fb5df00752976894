/*
 * Drives a social group members preview view: it loads the group, its linked store and a page of
 * members, then sets which child views show and fills in the avatar row and the count text. The
 * chain runs setSocialGroupId → refreshHeaderViewMembers (cached group or server fetch) → a store
 * fetch only for group_type 6 → the members fetch → updateMembersView, which hops to the UI
 * thread. Model changes to the social groups list, and connection state 2, rerun the chain. The
 * join button sends a membership request, with joinRequestOnGoing blocking repeats and showing a
 * progress bar until the answer triggers a refresh.
 */
package com.dravizo.view.uidatainfo.socialgroup;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.session.listener.OLLSessionManagerAdapter;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SocialGroup;
import com.dravizo.studentlifemobileapi.resource.Store;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.get.UserGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.campusdirectory.SocialGroupsMembersListSubPage;

import java.util.ArrayList;
import java.util.List;

class SocialGroupMembersPreviewController {
    
    /**
     * Cap for the displayed member count; one extra member is fetched so that "100+" can be shown
     * when the group is larger.
     */
    private static final int MEMBER_COUNT_MAX_NUMBER = 100;

    @NonNull
    private final OLLController controller;
    @NonNull
    private final AbstractPage parentPage;
    @NonNull
    private final SocialGroupMembersPreviewView membersPreviewView;

    /**
     * When true, the count, avatars and spacing stay hidden and only the join state is shown.
     */
    private boolean showJoinOptionOnly;
    private Integer socialGroupId;
    private Store associatedStore = null;
    
    private boolean joinRequestOnGoing = false;
    
    /**
     * Null until the first members response arrives. A list holding a single null element marks a
     * "not a member" error response.
     */
    private List<User> socialGroupQueryMembersList = null;
    

    SocialGroupMembersPreviewController(@NonNull OLLController controller, @NonNull AbstractPage parentPage, @NonNull SocialGroupMembersPreviewView membersPreviewView) {
        this.controller = controller;
        this.parentPage = parentPage;
        this.membersPreviewView = membersPreviewView;
        
        this.parentPage.addModelListener(new OLLModelAdapter() {
            @Override
            public void socialGroupsListChanged() {
                refreshHeaderViewMembers();
            }
        });
        
        this.parentPage.addSessionManagerListener(new OLLSessionManagerAdapter() {
            @Override
            public void connectionStateChanged() {
                // Refreshes only when the connection state reads 2; other states are ignored.
                if (SocialGroupMembersPreviewController.this.controller.getSessionManager().getConnectionState() == 2) {
                    refreshHeaderViewMembers();
                }
            }
        });
        this.membersPreviewView.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.SHOW_MEMBERS) {
            @Override
            public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
                actionShowMembersList();
                
                // Passes the group id, which can be null, to the analytics callback.
                callback.onUIActionCompleted(SocialGroupMembersPreviewController.this.socialGroupId);
            }
        });
        this.membersPreviewView.joinGroupButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.JOIN_GROUP) {
            @Override
            public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
                actionJoinGroupButton();
                
                callback.onUIActionCompleted();
            }
        });
    }
    
    /**
     * Stops if a login prompt was shown. The null-id and in-flight checks block duplicate
     * requests. The callback clears the flag and refreshes whether the call succeeded or not,
     * since the Boolean result is ignored.
     */
    private void actionJoinGroupButton() {
        if (this.controller.actionIsPromptForLoginIfNecessary()) {
            return;
        }
        
        Integer id = this.socialGroupId;
        if ((id == null) || this.joinRequestOnGoing) {
            return;
        }
        
        this.joinRequestOnGoing = true;
        // Redraws first so the progress bar replaces the join button while the request runs.
        updateMembersView();
        this.controller.getWebserviceAPISubController().actionSetSocialGroupMembership(id, true, new Callback<Boolean>() {
            @Override
            public void result(@Nullable Boolean success) {
                SocialGroupMembersPreviewController.this.joinRequestOnGoing = false;
                refreshHeaderViewMembers();
            }
        });
    }

    private void actionShowMembersList() {
        Integer id = this.socialGroupId;
        if (id != null) {
            this.parentPage.openPage(new SocialGroupsMembersListSubPage(this.controller.getMainView(), this.associatedStore, id));
        }
    }
    
    
    
    private void refreshHeaderViewMembers() {
        Integer id = this.socialGroupId;
        
        if (id == null) {
            updateMembersView();
            return;
        }
        
        // Uses the model's cached group when present; only a cache miss costs a network request.
        SocialGroup socialGroup = this.controller.getModel().getUnreadContentCounter().getSocialGroupById(id);
        if (socialGroup == null) {
            // Request the information from the server since it's not cached
            this.controller.getWebserviceAPISubController().getSocialGroup(id, new GetRequestCallBack<SocialGroup>() {
                @Override
                protected void requestResult(SocialGroup socialGroup) {
                    // Uses the id captured when the request started, so a later setSocialGroupId
                    // does not redirect this response; a null result is handled as "could not
                    // retrieve".
                    refreshHeaderViewMembers(id, socialGroup);
                }
            });
        }
        else {
            refreshHeaderViewMembers(id, socialGroup);
        }
    }


    /**
     * Every path clears or sets associatedStore before the members fetch, so a store passed to
     * setSocialGroupId is overwritten here. Only group_type 6 waits for a store, so that the count
     * text can use it.
     */
    private void refreshHeaderViewMembers(@NonNull Integer id, @Nullable SocialGroup socialGroup) {
        if (socialGroup == null) {
            //could not retrieve the social group object
            this.associatedStore = null;
            this.updateMembersListBeforeTopHeaderView(id);
        }
        else if (socialGroup.group_type != 6) {
            //not associated with a store -> update the members list directly
            this.associatedStore = null;
            this.updateMembersListBeforeTopHeaderView(id);
        }
        else {
            //associated to a store, request the data
            GetRequestCallBack<Store> callback = new GetRequestCallBack<Store>() {
                @Override
                protected void requestResult(Store store) {
                    SocialGroupMembersPreviewController.this.associatedStore = store;
                    // request done, update the members view
                    updateMembersListBeforeTopHeaderView(id);
                }
            };
            // The members fetch is chained inside the store callback, so it starts only after the
            // store has been stored.
            this.controller.getWebserviceAPISubController().getStore(socialGroup.related_obj_id, callback);
        }
    }

    private void updateMembersListBeforeTopHeaderView(@NonNull Integer id) {
        GetRequestCallBack<ResourcesListResource<User>> callback = new GetRequestCallBack<ResourcesListResource<User>>() {
            @Override
            protected void requestResult(ResourcesListResource<User> resource, int responseCode, String errorMessage) {
                
                // Each response replaces the whole list. A not-member error yields [null], a
                // normal response yields the returned users, and a failure with no resource yields
                // an empty list.
                SocialGroupMembersPreviewController.this.socialGroupQueryMembersList = new ArrayList<>();

                if (UserGetRequestParamSet.isNotMemberErrorResponse(responseCode, errorMessage)) {
                    SocialGroupMembersPreviewController.this.socialGroupQueryMembersList.add(null);
                }
                else if (resource != null) {
                    SocialGroupMembersPreviewController.this.socialGroupQueryMembersList.addAll(resource.resourcesList);
                }
                
                //updateMembersView runs the update on the main thread
                updateMembersView();
            }
        };
        
        // Asks for MEMBER_COUNT_MAX_NUMBER + 1 = 101 users; the second argument 1 is passed
        // through as given.
        this.controller.getWebserviceAPISubController().getUsersFromSocialGroupId(id, 1, MEMBER_COUNT_MAX_NUMBER + 1, callback);
    }
    
    /**
     * Network callbacks call this, so all view changes are posted to the UI thread.
     */
    private void updateMembersView() {
        this.controller.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateMembersViewRun();
            }
        });
    }
    
    /**
     * Picks one of three states: no id hides everything; no logged-in user shows only the join
     * button (which asks for login); otherwise the join state and the member data decide.
     */
    private void updateMembersViewRun() {
        User currentUser = this.controller.getSessionManager().getCurrentUser();
        Integer id = this.socialGroupId;
        if (id == null) {
            //no info
            this.membersPreviewView.countTextView.setVisibility(View.GONE);
            this.membersPreviewView.avatarsLineImagesView.setVisibility(View.GONE);
            this.membersPreviewView.spacingView.setVisibility(View.GONE);
            this.membersPreviewView.progressBar.setVisibility(View.GONE);
            this.membersPreviewView.joinGroupButton.setVisibility(View.GONE);
            this.membersPreviewView.setVisibility(View.GONE);
        }
        else if (currentUser == null) {
            //user is not logged in -> show option to login to join the group
            this.membersPreviewView.countTextView.setVisibility(View.GONE);
            this.membersPreviewView.avatarsLineImagesView.setVisibility(View.GONE);
            this.membersPreviewView.spacingView.setVisibility(View.GONE);
            this.membersPreviewView.progressBar.setVisibility(View.GONE);
            this.membersPreviewView.joinGroupButton.setVisibility(View.VISIBLE);
            this.membersPreviewView.setVisibility(View.VISIBLE);
        }
        else {
            this.membersPreviewView.countTextView.setVisibility(this.showJoinOptionOnly ? View.GONE : View.VISIBLE);
            this.membersPreviewView.avatarsLineImagesView.setVisibility(this.showJoinOptionOnly ? View.GONE : View.VISIBLE);
            
            this.membersPreviewView.setVisibility(View.VISIBLE);
            
            // A group present in the model's unread-content counter is treated as one the user
            // already belongs to.
            boolean hasSocialGroupWithId = this.controller.getModel().getUnreadContentCounter().hasSocialGroupWithId(id);
            
            if (this.joinRequestOnGoing) {
                //a join request is on going -> show the progress bar instead of the join option
                this.membersPreviewView.spacingView.setVisibility(this.showJoinOptionOnly ? View.GONE : View.VISIBLE);
                this.membersPreviewView.progressBar.setVisibility(View.VISIBLE);
                this.membersPreviewView.joinGroupButton.setVisibility(View.GONE);
                this.membersPreviewView.setVisibility(View.VISIBLE);
            }
            else if (hasSocialGroupWithId) {
                //if the user is already part of the group -> don't show anything (except for showJoinOptionOnly)
                this.membersPreviewView.spacingView.setVisibility(View.GONE);
                this.membersPreviewView.progressBar.setVisibility(View.GONE);
                this.membersPreviewView.joinGroupButton.setVisibility(View.GONE);
                this.membersPreviewView.setVisibility(this.showJoinOptionOnly ? View.GONE : View.VISIBLE);
            }
            else {
                //if the user is not already part of the group -> show the join group option
                this.membersPreviewView.spacingView.setVisibility(this.showJoinOptionOnly ? View.GONE : View.VISIBLE);
                this.membersPreviewView.progressBar.setVisibility(View.GONE);
                this.membersPreviewView.joinGroupButton.setVisibility(View.VISIBLE);
                this.membersPreviewView.setVisibility(View.VISIBLE);
            }

            // The avatar row is filled only once a members response has arrived and when not in
            // join-only mode.
            if ((this.socialGroupQueryMembersList != null) && !this.showJoinOptionOnly) {
                int membersCount = this.socialGroupQueryMembersList.size();
                
                //find how many images we can display
                float avatarsLineImagesViewInterImageMargin = this.controller.getMainActivity().getResources().getDimension(R.dimen.LineMultiCachedImageView_inter_image_margin);
                View userAvatarThumbnailContainer = (View) this.membersPreviewView.avatarsLineImagesView.getParent();
                int availableWidth = userAvatarThumbnailContainer.getMeasuredWidth() - userAvatarThumbnailContainer.getPaddingLeft() - userAvatarThumbnailContainer.getPaddingRight();
                float itemWidth = AndroidUtils.dipToPixels(this.controller.getMainActivity(), 48f) + avatarsLineImagesViewInterImageMargin;
                // Worked example: a 400 px container with 16 px padding on each side leaves 368
                // px; 48 dp at density 2 is 96 px, plus an 8 px margin gives 104 px per item, so
                // 368 / 104 = 3.5 truncates to 3. Before the parent has been measured its width is
                // 0, so no avatars fit.
                int numberOfItemThatCanBeDisplayed = (int) (availableWidth / itemWidth);
                
                int maxNumberOfItemsToDisplay = Math.min(numberOfItemThatCanBeDisplayed, membersCount);
                
                
                ViewGroup.LayoutParams params = this.membersPreviewView.avatarsLineImagesView.getLayoutParams();
                // The row is narrowed to exactly the items shown, so a partial slot is never
                // drawn.
                params.width = (int) (itemWidth * maxNumberOfItemsToDisplay);
                
                
                this.membersPreviewView.avatarsLineImagesView.setLayoutParams(params);
                
                // Collect the thumbs URLs to populate the previews
                List<String> avatarsURLs = new ArrayList<>();
                
                // Counts special members over the whole fetched list (up to 101), not just the
                // avatars shown.
                int starredMembersCount = 0;
                for (User user : this.socialGroupQueryMembersList) {
                    if ((user != null) && user.isSpecialMember()) {
                        starredMembersCount++;
                    }
                }
                
                int i, imagesAdded;
                // i and imagesAdded advance together, so this takes the first
                // maxNumberOfItemsToDisplay entries in order.
                for (i = 0, imagesAdded = 0; (i < this.socialGroupQueryMembersList.size()) && (imagesAdded < maxNumberOfItemsToDisplay); i++, imagesAdded++) {
                    User user = this.socialGroupQueryMembersList.get(i);
                    
                    if (user == null) {
                        // The null not-member marker is drawn with an app drawable in place of an
                        // avatar.
                        avatarsURLs.add(AndroidImageLoaderUtils.createURLForInternalAppResourceFromDrawableResId(R.drawable.ic_visibility_off));
                    }
                    else {
                        avatarsURLs.add(user.avatar_thumb_url);
                    }
                            
                }
                
                this.membersPreviewView.avatarsLineImagesView.setImagesUrls(avatarsURLs);
                this.membersPreviewView.avatarsLineImagesView.setStarredAvatarsCount(starredMembersCount);

                String starredCount = Integer.toString(starredMembersCount);
                
                // The [null] marker gets no other-members count, and true as the last argument.
                if ((this.socialGroupQueryMembersList.size() == 1) && (this.socialGroupQueryMembersList.get(0) == null)) {
                    this.membersPreviewView.countTextView.setText(SocialGroupsMembersListSubPage.getLeadersMembersCountTextResId(this.controller.getMainActivity(), this.associatedStore, starredCount, null, true));
                }
                else {         
                    // With 101 users fetched the count shows "100+"; otherwise it is members minus
                    // starred, e.g. 40 fetched with 3 special gives "37".
                    String otherCount = (this.socialGroupQueryMembersList.size() > MEMBER_COUNT_MAX_NUMBER) ? "100+" : Integer.toString(membersCount - starredMembersCount);
                    
                    this.membersPreviewView.countTextView.setText(SocialGroupsMembersListSubPage.getLeadersMembersCountTextResId(this.controller.getMainActivity(), this.associatedStore, starredCount, otherCount, false));
                }
                
            }
        }
    }
    
    /**
     * Hides the data views and the whole preview but leaves the progress bar and join button as
     * they are; the next updateMembersView restores the correct visibility for the new mode.
     */
    void setShowJoinOptionOnly(boolean showJoinOptionOnly) {
        this.controller.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SocialGroupMembersPreviewController.this.showJoinOptionOnly = showJoinOptionOnly;
                SocialGroupMembersPreviewController.this.membersPreviewView.countTextView.setVisibility(View.GONE);
                SocialGroupMembersPreviewController.this.membersPreviewView.avatarsLineImagesView.setVisibility(View.GONE);
                SocialGroupMembersPreviewController.this.membersPreviewView.spacingView.setVisibility(View.GONE);
                SocialGroupMembersPreviewController.this.membersPreviewView.setVisibility(View.GONE);                
            }
        });
    }

    /**
     * Redraws at once with the old member list and the new id, then reloads everything for the new
     * id.
     */
    void setSocialGroupId(@Nullable Integer id, @Nullable Store store) {
        this.socialGroupId = id;
        this.associatedStore = store;
        
        updateMembersView();
        refreshHeaderViewMembers();
    }

}
