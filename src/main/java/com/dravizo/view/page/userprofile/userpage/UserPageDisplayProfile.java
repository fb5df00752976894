/*
 * Shows another user's profile header and, below it, a footer of actions built from that user's
 * friendship state. The footer can hold an incoming-request bar with accept and decline buttons, a
 * friendship row (add, request sent, working, or friends with an unfriend dialog), a message row
 * when the school has chat enabled, and a timetable row for friends. refreshUIRun copies the
 * friendship flags from the parent page's user and redraws. Each click handler instead changes the
 * local flags, sends a web service request, and redraws through refreshUILocal both when it starts
 * and when the answer arrives. The redraw rebuilds the whole option list from those shared flags
 * each time.
 */
package com.dravizo.view.page.userprofile.userpage;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.drawables.OLLRFBGDrawable;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.FriendRequest;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.utils.CallbackNN;
import com.dravizo.view.MainView;
import com.dravizo.view.page.students.ProfilePageDisplay;

/**
 * Profile tab of the other-user page; parentPage supplies the viewed user and the title view.
 */
public class UserPageDisplayProfile extends AbstractUserPageDisplay{

    
    /**
     * Holds the rows rebuilt on every redraw; each row added by addSimpleRow is followed by its
     * own separator view.
     */
    private LinearLayout otherOptionsContainer;

    
    /**
     * Copied from the viewed user in refreshUIRun; while it is null, refreshUIRunLocal leaves the
     * footer untouched. The unfriend, add-friend, message and timetable actions send this id
     * rather than re-reading the user.
     */
    @Nullable
    private Integer otherUserId = null;
    /**
     * These three start from the user's values in refreshUIRun and are then changed locally by the
     * request callbacks, until the next refreshUIRun sets them from the user again.
     */
    private boolean isOtherUserFriend = false;
    private boolean friendRequestSent;
    private boolean friendRequestReceived;
    
    /**
     * True while an add-friend or unfriend request is in flight; the add-friend click ignores taps
     * while it is set.
     */
    private boolean friendStatusWorking = false;
    /**
     * True while an accept or decline answer is in flight; the request bar then stays visible with
     * both buttons disabled.
     */
    private boolean answeringFriendRequest = false;


    
    /**
     * Footer bar for answering a request the viewed user sent; refreshUIRunLocal shows or hides
     * it.
     */
    private View friendshipIncomingRequestContainer;
    private View acceptButton;
    private View declineButton;
    
    private ProfilePageDisplay.ProfileDisplay profileDisplay;
    
    
    
    public UserPageDisplayProfile(OLLController controller, MainView mainView, OtherUserSubPage parentPage) {
        super(controller, mainView, parentPage);
    }
    
    @Override
    public int getLayoutID() {
        return R.layout.subpage_other_user_profile;
    }
    
    @Override
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.OTHER_USER_PROFILE;
    }
    
    @Override
    public int getTitleStringResId() {
        return R.string.profile;
    }

    @Override
    public boolean hasContextButton() {
        return true;
    }

    /**
     * Looks up the header and footer views once. The two button listeners read
     * parentPage.otherUser at click time, so a click while it is null sends nothing and leaves the
     * action callback uncompleted.
     */
    @Override
    public void initComponents(View subPageView) {
        this.profileDisplay = ProfilePageDisplay.createProfileHeaderView(subPageView);
        
        //footer data
        this.friendshipIncomingRequestContainer = subPageView.findViewById(R.id.component_other_profile_footer_receive_friendship_request_container); 
        this.acceptButton = subPageView.findViewById(R.id.component_other_profile_footer_receive_friendship_request_accept_button);
        this.declineButton =  subPageView.findViewById(R.id.component_other_profile_footer_receive_friendship_request_decline_button);
        this.otherOptionsContainer = (LinearLayout) subPageView.findViewById(R.id.component_other_profile_footer_other_options_container);
        
        //set listeners
        this.acceptButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.ACCEPT_FRIENDSHIP) {
            @Override
            public void onClickImpl(View clickedView, OLLAUIActionListenerCallback callback) {
                final User otherUser = UserPageDisplayProfile.this.parentPage.otherUser;
                if(otherUser != null) {
                    // Set before the request so the redraw disables both buttons, and a second tap
                    // cannot send another answer while this one is pending.
                    UserPageDisplayProfile.this.answeringFriendRequest = true;
                    UserPageDisplayProfile.this.refreshUILocal();
                    
                    // Any answer clears the busy flag. The user is marked as a friend only when
                    // the server call succeeded.
                    FriendshipRequestButtonManager.putFriendRequestAnswer(UserPageDisplayProfile.this.controller, otherUser.id, true, new CallbackNN<Boolean>() {
                        @Override
                        public void result(@NonNull Boolean value) {
                            UserPageDisplayProfile.this.answeringFriendRequest = false;
                            if(value) {
                                UserPageDisplayProfile.this.isOtherUserFriend = true;
                            }
                            UserPageDisplayProfile.this.refreshUILocal();
                        }
                    });
                    
                    // The action is reported complete as soon as the request is sent, not when its
                    // answer arrives; the decline button does the same.
                    callback.onUIActionCompleted();
                }
            }
        });
        
        
        this.declineButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.REJECT_FRIENDSHIP) {
            @Override
            public void onClickImpl(View clickedView, OLLAUIActionListenerCallback callback) {
                final User otherUser = UserPageDisplayProfile.this.parentPage.otherUser;
                if(otherUser != null) {
                    UserPageDisplayProfile.this.answeringFriendRequest = true;
                    UserPageDisplayProfile.this.refreshUILocal();
                    
                    // On decline the busy flag is cleared. The friendRequestReceived flag is
                    // cleared only when the call succeeded, so a failed decline brings the request
                    // bar back with its buttons enabled.
                    FriendshipRequestButtonManager.putFriendRequestAnswer(UserPageDisplayProfile.this.controller, otherUser.id, false, new CallbackNN<Boolean>() {
                        @Override
                        public void result(@NonNull Boolean value) {
                            UserPageDisplayProfile.this.answeringFriendRequest = false;
                            if(value) {
                                UserPageDisplayProfile.this.friendRequestReceived = false;
                            }
                            UserPageDisplayProfile.this.refreshUILocal();
                        }
                    });
                    
                    callback.onUIActionCompleted();
                }
            }
        });
    }
    
    
    
    /**
     * Appends one medium row with the string resource title and a 32-sized icon, then a full-width
     * separator, so every call adds two children to the list. Only rows given a listener get the
     * pressed background and a click handler; status rows such as working or request sent pass
     * null.
     */
    private void addSimpleRow(LinearLayout list, int title, int iconRsrc, @Nullable View.OnClickListener clickListener) {
        
        
        
        SimpleListElementDisplay.SLEDParams.Builder builder = new SimpleListElementDisplay.SLEDParams.Builder()
            .setLayout(SimpleListElementDisplay.RowLayout.MEDIUM_ROW)
            .setTitle(this.controller.getMainActivity().getString(title))
            .setIconSize(32)
            .setIcon(new AndroidImageLoaderUtils.OLLLoadableImage(iconRsrc))
            .setIconBackgroundOutline(false);
        

        View row = SimpleListElementDisplay.getViewForListAdapter(this.controller.getMainActivity(), null, list, builder);
        list.addView(row);
        
        
        if(clickListener != null) {
            AndroidUtils.setBackgroundDrawable(row, OLLRFBGDrawable.createSquareLightBgNoBorder(row));
            row.setOnClickListener(clickListener);
        }
        list.addView(this.controller.getMainActivity().getLayoutInflater().inflate(R.layout.component_simple_line_separator_full, list, false));

    }
    
    /**
     * Posts the redraw to the main thread so it can be called from the web service callbacks,
     * whichever thread they run on.
     */
    private void refreshUILocal() {
        this.controller.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UserPageDisplayProfile.this.refreshUIRunLocal();
            }
        });
    }
    
    /**
     * Rebuilds the footer from the flags. The friendship part takes the first case that matches:
     * friend, answering a request, add or unfriend in progress, request received, request sent,
     * and otherwise an add-friend row. For example, with isOtherUserFriend false,
     * friendStatusWorking false and friendRequestReceived true, the bar is shown with enabled
     * buttons and no friendship row is added.
     */
    private void refreshUIRunLocal() {
        if(this.otherUserId != null) {
            //refresh options
            this.otherOptionsContainer.removeAllViews();
            
            //refresh friendship option
            if(this.isOtherUserFriend) {
                this.friendshipIncomingRequestContainer.setVisibility(View.GONE);
                
                // Tapping the friends row only asks for confirmation; the dialog's yes action is
                // what sends the unfriend request.
                this.addSimpleRow(this.otherOptionsContainer, R.string.friends, R.drawable.ic_check, new OLLAOnClickListener(OLLAAppAction.OPEN_REMOVE_FRIEND_DIALOG) {
                    @Override
                    public void onClickImpl(View clickedView, OLLAUIActionListenerCallback callback) {
                        final User otherUser = UserPageDisplayProfile.this.parentPage.otherUser;
                        if(otherUser != null) {
                            AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(UserPageDisplayProfile.this.controller.getMainActivity())
                                .setMessage(UserPageDisplayProfile.this.controller.getMainActivity().getString(R.string.unfriend_x_question, otherUser.username))
                                .setYesOptionText(UserPageDisplayProfile.this.controller.getMainActivity().getString(R.string.unfriend))
                                .setNoOptionText(UserPageDisplayProfile.this.controller.getMainActivity().getString(R.string.cancel))
                                .setYesActionRunnable(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The friend branch is checked before friendStatusWorking,
                                        // so the list keeps showing the friends row while this
                                        // unfriend request runs.
                                        UserPageDisplayProfile.this.friendStatusWorking = true;
                                        UserPageDisplayProfile.this.refreshUILocal();
                                        
                                        UserPageDisplayProfile.this.controller.getWebserviceAPISubController().putUserUnfriend(UserPageDisplayProfile.this.otherUserId,
                                            new PutRequestCallBack<User>() {
                                                @Override
                                                protected void requestResult(@Nullable User reponse) {
                                                    // A non-null user in the reply means success; on
                                                    // failure the user stays a friend and only the busy
                                                    // flag is cleared.
                                                    if(reponse != null) {
                                                        UserPageDisplayProfile.this.isOtherUserFriend = false;
                                                    }
                                                    UserPageDisplayProfile.this.friendStatusWorking = false;
                                                    UserPageDisplayProfile.this.refreshUILocal();
                                                }
                                            }
                                        );
                                    }
                                })
                            );
                            // Completed once the dialog is shown, whatever the user then answers.
                            callback.onUIActionCompleted();
                        }
                    }
                });
            }
            else if(this.answeringFriendRequest) {
                this.friendshipIncomingRequestContainer.setVisibility(View.VISIBLE);
                this.acceptButton.setEnabled(false);
                this.declineButton.setEnabled(false);
            }
            else if(this.friendStatusWorking) {
                this.friendshipIncomingRequestContainer.setVisibility(View.GONE);
                // Added without a listener, so tapping the working row starts nothing.
                this.addSimpleRow(this.otherOptionsContainer, R.string.working, R.drawable.ic_add, null);
            }
            else {
                if(this.friendRequestReceived) {
                    this.friendshipIncomingRequestContainer.setVisibility(View.VISIBLE);
                    this.acceptButton.setEnabled(true);
                    this.declineButton.setEnabled(true);
                }
                else {
                    this.friendshipIncomingRequestContainer.setVisibility(View.GONE);
                    
                    if(this.friendRequestSent) {
                        this.addSimpleRow(this.otherOptionsContainer, R.string.friend_request_sent, R.drawable.ic_check, null);
                    }
                    else {
                        OLLAOnClickListener onClickListener = new OLLAOnClickListener(OLLAAppAction.ADD_FRIEND) {
                            @Override
                            public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
                                // Ignores a second tap made before the redraw replaces this row
                                // with the working row.
                                if(!UserPageDisplayProfile.this.friendStatusWorking) {
                                    UserPageDisplayProfile.this.friendStatusWorking = true;
                                    UserPageDisplayProfile.this.refreshUILocal();
                                    
                                    //send friendship request
                                    UserPageDisplayProfile.this.controller.getWebserviceAPISubController().postFriendRequest(UserPageDisplayProfile.this.otherUserId,
                                        new PostRequestCallBack<FriendRequest>() {
                                            @Override
                                            protected void requestResult(@Nullable FriendRequest response) {
                                                // The busy flag is cleared whatever the answer; only
                                                // a non-null FriendRequest switches the row to
                                                // request sent, so a failure brings the add-friend
                                                // row back.
                                                UserPageDisplayProfile.this.friendStatusWorking = false;
                                                if(response != null) {
                                                    UserPageDisplayProfile.this.friendRequestSent = true;
                                                }
                                                UserPageDisplayProfile.this.refreshUILocal();
                                            }
                                        }
                                    );
                                    
                                    callback.onUIActionCompleted();
                                }
                            }
                        };
                        
                        
                        this.addSimpleRow(this.otherOptionsContainer, R.string.add_friend, R.drawable.ic_add, onClickListener);
                    }
                }
            }
            
            
            //refresh chat option
            if(this.controller.getModel().getSchoolInfo().isChatEnabled()) {
                OLLAOnClickListener onClickListener = new OLLAOnClickListener(OLLAAppAction.OPEN_OTHER_USER_CHAT) {
                    @Override
                    public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
                        // Opens the other-user page for this id; this row and the timetable row
                        // differ only in the last argument, 1 here and 2 there.
                        OtherUserSubPage.openOtherUserSubPage(UserPageDisplayProfile.this.mainView, UserPageDisplayProfile.this.otherUserId, 1);
                        callback.onUIActionCompleted();
                    }
                };
                
                this.addSimpleRow(this.otherOptionsContainer, R.string.message, R.drawable.ic_all, onClickListener);
            }
            
            //refresh timetable option
            if(this.isOtherUserFriend) {
                OLLAOnClickListener onClickListener = new OLLAOnClickListener(OLLAAppAction.OPEN_OTHER_USER_TIMETABLE) {
                    @Override
                    public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
                        OtherUserSubPage.openOtherUserSubPage(UserPageDisplayProfile.this.mainView, UserPageDisplayProfile.this.otherUserId, 2);
                        callback.onUIActionCompleted();
                    }
                };
                
                this.addSimpleRow(this.otherOptionsContainer, R.string.view_timetable, R.drawable.ic_calendar, onClickListener);
            }
        }
    }
    
    /**
     * Reloads state from the parent page's user. The header is updated even when the user is null,
     * but the title, id and flags change only for a non-null user. Flags set by earlier callbacks
     * are replaced here, and the redraw is called directly rather than posted.
     */
    @Override
    public void refreshUIRun() {
        User otherUser = this.parentPage.otherUser;
        
        ProfilePageDisplay.updateHeaderView(this.controller, this.profileDisplay, otherUser, true);

        
        if(otherUser != null) {
            TextView titleView = this.parentPage.getTitleView();
            if(titleView != null) {
                titleView.setText(otherUser.username);
            }
            this.otherUserId = otherUser.id;
            // Boolean.TRUE.equals turns a missing value into false; for example, is_friend null
            // gives false and so leads to the add-friend path.
            this.isOtherUserFriend = Boolean.TRUE.equals(otherUser.is_friend);
            this.friendRequestReceived = Boolean.TRUE.equals(otherUser.pending_friend_request_received);
            this.friendRequestSent = Boolean.TRUE.equals(otherUser.pending_friend_request_sent);
            
            this.refreshUIRunLocal();
        }
    }
}
