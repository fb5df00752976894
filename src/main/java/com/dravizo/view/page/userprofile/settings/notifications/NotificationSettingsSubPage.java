/*
 * Builds the notification settings page, where each switch saves its value through one of two
 * paths. The app-wide, chat and announcement switches write to SettingsManager on the device,
 * while the email switch sends a web request that changes the current user. refreshUIRun reloads
 * every switch from SettingsManager and the session's current user, but skips the reload while a
 * user change is in progress. The page also holds static helpers for the two tree pages: one adds
 * a labelled switch row with a separator to a container, and one makes a listener that sends a
 * per-item PUT through an OnOffSettingPutRequester and then sets the row to the server's answer.
 * The view fields must be looked up in initComponents before refreshUI is called, because
 * refreshUIRun reads them.
 */
package com.dravizo.view.page.userprofile.settings.notifications;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnCheckListener;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.OnOffOptionView;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.SettingsManager;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.session.listener.OLLSessionManagerAdapter;
import com.dravizo.studentlifemobileapi.resource.SocialGroup;
import com.dravizo.studentlifemobileapi.resource.SocialPostCategory;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

public class NotificationSettingsSubPage extends AbstractSubPage {


    /**
     * Master switch. Its checked state decides, through adjustCheckboxesVisibility, whether
     * appNotificationsContainer is shown.
     */
    private OnOffOptionView appWideNotificationsOnOffOptionView;
    /**
     * Holds the per-kind notification controls. It is set to GONE, not INVISIBLE, when the
     * app-wide switch is off, so it takes no space then.
     */
    private View appNotificationsContainer;
    private View campusFeedNotificationsButton;
    private View groupsFeedNotificationsButton;
    private OnOffOptionView chatNotificationsOnOffOptionView;
    private OnOffOptionView announcementsNotificationsOnOffOptionView;
    private OnOffOptionView emailNotificationsOnOffOptionView;



    /**
     * Constructor
     * @param mainView
     */
    public NotificationSettingsSubPage(MainView mainView) {
        super(mainView);
    }

    @Override
    protected int getTitleStringResId() {
        return R.string.notifications;
    }

    @Override
    public int getLayoutID() {
        return R.layout.subpage_user_profile_notification_settings;
    }

    @Override
    @NonNull
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.NOTIFICATIONS_SETTINGS;
    }

    @Override
    public void initComponents(View pageView) {

        this.appWideNotificationsOnOffOptionView = (OnOffOptionView) pageView.findViewById(R.id.subpage_user_profile_notification_settings_app_wide_notifications_onoffsettingsview);
        this.appNotificationsContainer = pageView.findViewById(R.id.subpage_user_profile_notification_settings_app_notifications_container);
        // Kept as a local because it is only needed here, to attach its click listener.
        View advancedSettingsButton = pageView.findViewById(R.id.subpage_user_profile_notification_advanced_settings);


        this.campusFeedNotificationsButton = pageView.findViewById(R.id.subpage_user_profile_notification_settings_campus_feed_notifications_button);
        this.groupsFeedNotificationsButton = pageView.findViewById(R.id.subpage_user_profile_notification_settings_groups_feed_notifications_button);

        this.chatNotificationsOnOffOptionView = (OnOffOptionView) pageView.findViewById(R.id.subpage_user_profile_notification_settings_chat_notifications_onoffsettingsview);
        this.announcementsNotificationsOnOffOptionView = (OnOffOptionView) pageView.findViewById(R.id.subpage_user_profile_notification_settings_campus_announcements_notifications_onoffsettingsview);
        this.emailNotificationsOnOffOptionView = (OnOffOptionView) pageView.findViewById(R.id.subpage_user_profile_notification_settings_email_notifications_onoffsettingsview);

        // Values are loaded before any check listener is attached below, so no listener is present
        // when the first values are set.
        this.refreshUI();

        // Whenever the session manager reports that a change to the current user starts or ends,
        // the email switch is enabled or disabled again. This stops it being toggled while such a
        // change is running.
        this.addSessionManagerListener(new OLLSessionManagerAdapter() {
            @Override
            public void currentUserModificationOnGoing(boolean ongoing) {
                setEmailNotifWaitViewVisibleAccordingToIfModifyingUser();
            }
        });

        // Called once directly so the email switch starts in the right enabled state before any
        // session event arrives.
        this.setEmailNotifWaitViewVisibleAccordingToIfModifyingUser();


        // Captured as a final local so the anonymous listeners below can use it.
        final SettingsManager settingsManager = this.controller.getSettingsManager();

        // Opens the campus feed child page with its title taken from a string resource, then
        // completes the UI action that the OLLAOnClickListener tracks.
        this.campusFeedNotificationsButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.CAMPUS_FEED_NOTIFICATION_SETTINGS) {
            @Override
            public void onClickImpl(View v, OLLAUIActionListenerCallback listenerCallback) {
                NotificationTreeCampusFeedSettingsSubPage subPage = new NotificationTreeCampusFeedSettingsSubPage(NotificationSettingsSubPage.this.mainView, NotificationSettingsSubPage.this.controller.getMainActivity().getString(R.string.campus_feed_notifications));
                NotificationSettingsSubPage.this.openPage(subPage);
                listenerCallback.onUIActionCompleted();
            }
        });

        this.groupsFeedNotificationsButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.GROUP_FEED_NOTIFICATION_SETTINGS) {
            @Override
            public void onClickImpl(View v, OLLAUIActionListenerCallback listenerCallback) {
                NotificationTreeSocialGroupsSettingsSubPage subPage = new NotificationTreeSocialGroupsSettingsSubPage(NotificationSettingsSubPage.this.mainView, NotificationSettingsSubPage.this.controller.getMainActivity().getString(R.string.groups_feed_notifications));
                NotificationSettingsSubPage.this.openPage(subPage);
                listenerCallback.onUIActionCompleted();
            }
        });

        this.chatNotificationsOnOffOptionView.setOnCheckedChangeListener(new OLLAOnCheckListener(OLLAAppAction.NOTIFICATION_SETTINGS_CHAT_CHECK) {
            @Override
            protected void onCheckedChangedImpl(CompoundButton buttonView, boolean isChecked, OLLAUIActionListenerCallback listenerCallback) {
                // Only a local setting is written here; no network request is made.
                settingsManager.setChatNotifications(isChecked);
                listenerCallback.onUIActionCompleted();
            }
        });

        this.announcementsNotificationsOnOffOptionView.setOnCheckedChangeListener(new OLLAOnCheckListener(OLLAAppAction.NOTIFICATION_SETTINGS_ANNOUNCEMENT_CHECK) {
            @Override
            protected void onCheckedChangedImpl(CompoundButton buttonView, boolean isChecked, OLLAUIActionListenerCallback listenerCallback) {
                settingsManager.setAnnoucementsNotifications(isChecked);
                listenerCallback.onUIActionCompleted();
            }
        });

        this.emailNotificationsOnOffOptionView.setOnCheckedChangeListener(new OLLAOnCheckListener(OLLAAppAction.NOTIFICATION_SETTINGS_EMAIL_CHECK) {
            // Guard for the email request. It is set before the PUT and cleared on the UI thread
            // after the result arrives, so check changes made during the request start no second
            // request. onUIActionCompleted is reached only when a request was actually started.
            private boolean changeOnGoing = false;

            @Override
            protected void onCheckedChangedImpl(CompoundButton buttonView, boolean isChecked, OLLAUIActionListenerCallback listenerCallback) {
                if (!this.changeOnGoing) {
                    this.changeOnGoing = true;
                    NotificationSettingsSubPage.this.controller.getWebserviceAPISubController().putCurrentUserReceiveSocialEmails(isChecked, new PutRequestCallBack<User>() {
                        @Override
                        protected void requestResult(User user) {
                            // The returned user is not read. The page is refreshed from the
                            // session's current user instead, which also resets the switch.
                            NotificationSettingsSubPage.this.refreshUI();
                            NotificationSettingsSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    changeOnGoing = false;
                                }
                            });
                        }
                    });
                    listenerCallback.onUIActionCompleted();
                }
            }
        });

        // Visibility is changed before the setting is saved, and it reads the switch's own
        // isChecked rather than the isChecked argument.
        this.appWideNotificationsOnOffOptionView.setOnCheckedChangeListener(new OLLAOnCheckListener(OLLAAppAction.NOTIFICATION_SETTINGS_APP_WIDE_CHECK) {
            @Override
            protected void onCheckedChangedImpl(CompoundButton buttonView, boolean isChecked, OLLAUIActionListenerCallback listenerCallback) {
                adjustCheckboxesVisibility();
                settingsManager.setAppWideNotifications(isChecked);
                listenerCallback.onUIActionCompleted();
            }
        });

        advancedSettingsButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.NOTIFICATIONS_ADVANCED_SETTINGS) {


            @Override
            public void onClickImpl(View v, OLLAUIActionListenerCallback listenerCallback) {
                // The advanced settings page takes only the main view, with no title argument.
                NotificationSettingsSubPage.this.openPage(new NotificationAdvancedSettingsSubPage(NotificationSettingsSubPage.this.mainView));
                listenerCallback.onUIActionCompleted();
            }
        });

        // Applied once at the end so the container matches the app-wide switch state without
        // waiting for a click.
        this.adjustCheckboxesVisibility();
    }

    /**
     * Shows the container only when the app-wide switch is checked; otherwise it is set to GONE.
     */
    private void adjustCheckboxesVisibility() {
        this.appNotificationsContainer.setVisibility(this.appWideNotificationsOnOffOptionView.isChecked() ? View.VISIBLE : View.GONE);
    }

    /**
     * Adds a notification setting view, followed by a separator, to the given container ViewGroup
     * @param controller
     * @param container
     * @param name
     * @return the created on off setting view
     */
    public static OnOffOptionView addNotificationSettingView(OLLController controller, ViewGroup container, @NonNull String name) {
        // Each call adds two children to the container, the switch row and then a separator. A
        // container filled by repeated calls therefore holds twice as many views as settings.
        OnOffOptionView view = new OnOffOptionView(controller.getMainActivity());
        view.setText(name);
        // The row gets full width and wrap-content height.
        container.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // add a separator
        container.addView(
                AndroidUtils.getLayoutInflaterFromContext(controller.getMainActivity()).inflate(R.layout.component_simple_line_separator_full, container, false),
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1)
                );

        // Returns the switch row, not the separator, so the caller can set its checked state and
        // listener.
        return view;
    }



    /**
     * Creates a SocialGroup specific on check changed listener
     * @param controller
     * @param setting
     * @param socialGroup
     * @return
     */
    public static OLLAOnCheckListener createOnCheckedChangedListener(OLLController controller, OnOffOptionView setting, @NonNull SocialGroup socialGroup) {
        // Delegates to the generic listener, passing the social-group action and a requester bound
        // to this group. That requester copies the server's receive_notification back into the
        // group.
        return createOnCheckedChangedListener(controller, OLLAAppAction.NOTIFICATION_SETTINGS_SOCIAL_GROUP_SUBSCRIBE_CHECK, setting, socialGroup, createRequester(controller, socialGroup));
    }


    /**
     * Creates an SocialPostCategory on check changed listener
     * @param controller
     * @param setting
     * @param socialPostCategory
     * @return
     */
    public static OLLAOnCheckListener createOnCheckedChangedListener(OLLController controller, OnOffOptionView setting, @NonNull SocialPostCategory socialPostCategory) {
        // Same as the group overload, but with the campus-feed channel action and a category-bound
        // requester.
        return createOnCheckedChangedListener(controller, OLLAAppAction.NOTIFICATION_SETTINGS_CAMPUS_FEED_CHANNEL_SUBSCRIBE_CHECK, setting, socialPostCategory, createRequester(controller, socialPostCategory));
    }

    /**
     * On a check change, the listener disables the row, sends a PUT with notifObj's id and the new
     * state, and on the UI thread sets the row from the reply. For example, a group with
     * receive_notification false that the user checks sends (id, true). A reply whose
     * receive_notification is true keeps the row checked, while a null reply sets it back to false
     * from notifObj. The row is enabled again in either case.
     */
    public static <T> OLLAOnCheckListener createOnCheckedChangedListener(final OLLController controller, OLLAAppAction actionType, final OnOffOptionView onOffSettingView, @NonNull final T notifObj, final OnOffSettingPutRequester<T> requester) {
        return new OLLAOnCheckListener(actionType) {
            // Per-listener guard. Because setChecked runs before this flag is cleared, a check
            // change caused by restoring the row is ignored and not sent as a new request.
            private boolean doingRequest = false;

            @Override
            protected void onCheckedChangedImpl(CompoundButton buttonView, boolean isChecked, OLLAUIActionListenerCallback listenerCallback) {
                if (!this.doingRequest) {
                    this.doingRequest = true;
                    // Disabling the row blocks user taps until the reply has been applied.
                    onOffSettingView.setEnabled(false);

                    requester.executeRequest(requester.getId(notifObj), isChecked, new Callback<T>() {

                        @Override
                        public void result(@Nullable final T result) {
                            controller.getMainActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The requesters write into notifObj only on success, so after
                                    // a failure it still holds the value from before the request.
                                    if (result == null) {
                                        onOffSettingView.setChecked(requester.isChecked(notifObj)); // request failed, reset check box to previous value
                                    }
                                    else {
                                        onOffSettingView.setChecked(requester.isChecked(result));
                                    }

                                    doingRequest = false;
                                    onOffSettingView.setEnabled(true);
                                }
                            });
                        }
                    });

                    // Completion is reported as soon as the request has been sent, not when the
                    // reply arrives, and the item id is passed as an Integer.
                    listenerCallback.onUIActionCompleted(Integer.valueOf(requester.getId(notifObj)));
                }
            }
        };
    }

    /**
     * Lets the generic listener work with any resource type. executeRequest sends the change and
     * must call the callback with the updated object, and the listener treats a null result as
     * failure. getId and isChecked read the fields used for the request and for setting the row's
     * state.
     */
    public abstract static class OnOffSettingPutRequester<T> {
        public abstract void executeRequest(int id, boolean checked, Callback<T> callback);
        public abstract int getId(@NonNull T t);
        public abstract boolean isChecked(@NonNull T t);
    }

    /**
     * Group requester. On a non-null reply it copies receive_notification into the captured group,
     * so the model object matches the server. The callback is called for both null and non-null
     * replies.
     */
    private static OnOffSettingPutRequester<SocialGroup> createRequester(final OLLController controller, final SocialGroup socialGroup) {
        return new OnOffSettingPutRequester<SocialGroup>() {

            @Override
            public void executeRequest(int id, boolean enabled, final Callback<SocialGroup> callback) {
                controller.getWebserviceAPISubController().putSocialGroupReceiveNotifications(id, enabled, new PutRequestCallBack<SocialGroup>() {
                    @Override
                    protected void requestResult(SocialGroup result) {
                        if (result != null) {
                            socialGroup.receive_notification = result.receive_notification;
                        }
                        callback.result(result);
                    }
                });
            }

            @Override
            public int getId(@NonNull SocialGroup t) {
                return t.id;
            }

            @Override
            public boolean isChecked(@NonNull SocialGroup t) {
                return t.receive_notification;
            }
        };
    }

    /**
     * Category requester. It works like the group one and writes the server's receive_notification
     * into the captured category on success.
     */
    private static OnOffSettingPutRequester<SocialPostCategory> createRequester(final OLLController controller, final SocialPostCategory socialPostCategory) {
        return new OnOffSettingPutRequester<SocialPostCategory>() {

            @Override
            public void executeRequest(int id, boolean enabled, final Callback<SocialPostCategory> callback) {
                controller.getWebserviceAPISubController().putSocialPostCategoryReceiveNotifications(id, enabled, new PutRequestCallBack<SocialPostCategory>() {
                    @Override
                    protected void requestResult(SocialPostCategory result) {
                        if (result != null) {
                            socialPostCategory.receive_notification = result.receive_notification;
                        }
                        callback.result(result);
                    }
                });
            }

            @Override
            public int getId(@NonNull SocialPostCategory t) {
                return t.id;
            }

            @Override
            public boolean isChecked(@NonNull SocialPostCategory t) {
                return t.receive_notification;
            }
        };
    }

    /**
     * Initializes the given on off setting view with the initial values for the given SocialGroup
     * @param socialGroup
     * @param onOffSettingView
     */
    public static void initSocialGroupSettingView(SocialGroup socialGroup, OnOffOptionView onOffSettingView) {
        // Only the checked state is set; attaching the listener is left to the caller.
        onOffSettingView.setChecked(socialGroup.receive_notification);
    }


    /**
     * Refreshes the view for the email notification according to if is modifying the current user
     */
    private void setEmailNotifWaitViewVisibleAccordingToIfModifyingUser() {
        // Posted through runOnUiThread so the view is changed on the UI thread whichever thread
        // makes the call.
        this.controller.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The email switch is enabled only while no change to the current user is in
                // progress.
                NotificationSettingsSubPage.this.emailNotificationsOnOffOptionView.setEnabled(!NotificationSettingsSubPage.this.controller.getSessionManager().isCurrentUserModificationOnGoing());
            }
        });
    }



    @Override
    protected void refreshUIRun() {
        super.refreshUIRun();

        // we don't change UI if modifying the user
        if (this.controller.getSessionManager().isCurrentUserModificationOnGoing()) {
            return;
        }

        SettingsManager settingsManager = this.controller.getSettingsManager();
        User currentUser = this.controller.getSessionManager().getCurrentUser();

        this.appWideNotificationsOnOffOptionView.setChecked(settingsManager.isAppWideNotifications());
        this.chatNotificationsOnOffOptionView.setChecked(settingsManager.isChatNotifications());
        this.announcementsNotificationsOnOffOptionView.setChecked(settingsManager.isAnnoucementsNotifications());
        // A missing user, or a null receive_app_social_emails, counts as off.
        this.emailNotificationsOnOffOptionView.setChecked(currentUser != null && currentUser.receive_app_social_emails != null && currentUser.receive_app_social_emails.booleanValue());

        // Without a current user, the email and chat rows and both feed buttons are hidden,
        // leaving only the app-wide and announcement switches.
        if (currentUser == null) {
            this.emailNotificationsOnOffOptionView.setVisibility(View.GONE);

            this.chatNotificationsOnOffOptionView.setVisibility(View.GONE);
            this.campusFeedNotificationsButton.setVisibility(View.GONE);
            this.groupsFeedNotificationsButton.setVisibility(View.GONE);
        }

    }
}
