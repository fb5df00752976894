/*
 * Builds the settings screen: a column of option rows, each of which opens another page or runs an
 * action when clicked, plus a developer section. initComponents looks up every row and attaches a
 * click listener tagged with an analytics action. It then sets up the developer controls and
 * registers session and model listeners that call refreshUI, and ends with one refresh of its own.
 * refreshUIRun shows or hides each row from the current state: whether a user is signed in,
 * whether the build is white-labeled, the saved onboarding choice, and the school's app
 * configuration. It also shows or hides the developer section and the wait view. The fields that
 * refreshUIRun and refreshDevSettingsComponents read are only assigned in initComponents, so the
 * lookups must run before the first refresh.
 */
package com.dravizo.view.page.userprofile.settings;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dravizo.OLLAppConstants;
import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.session.listener.OLLSessionManagerAdapter;
import com.dravizo.model.SchoolInfoSubModel;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.AppConfiguration;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.utils.CallbackNN;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.campusguide.CampusGuidePage;
import com.dravizo.view.page.login.registration.RegistrationSubPage;
import com.dravizo.view.page.onboarding.OnBoardingHomePage;
import com.dravizo.view.page.userprofile.settings.notifications.NotificationSettingsSubPage;

public class UserSettingsSubPage extends AbstractSubPage {

    /**
     * These rows are kept as fields because refreshUIRun sets their visibility on every refresh.
     * The notifications row stays a local in initComponents because nothing here changes its
     * visibility.
     */
    private View changeSchoolOptionView, changeAccountTypeOptionView, createProfileOptionView, signInOptionView, changePasswordOptionView, emailAddressesOptionView,
            privacyOptionView, logoutOptionView, unitSystemOptionView, versionInformationOptionView, rateOurAppOptionView,
            likeFBOptionView, followTwitterOptionView;

    // dev
    private View devOptionsContent;
    /**
     * Shows the current school as "(id) name", or an empty label when there is no school. Clicking
     * it opens a school picker.
     */
    private Button schoolButton;
    /**
     * Hidden by refreshDevSettingsComponents when no user is signed in and
     * OLLAppConstants.getSchoolId returns something other than -1.
     */
    private View devSwitchSchoolContent;


    public UserSettingsSubPage(MainView mainView) {
        super(mainView);
    }


    @Override
    public int getLayoutID() {
        return R.layout.subpage_user_settings;
    }

    @Override
    protected int getTitleStringResId() {
        return R.string.settings;
    }

    @Override
    @NonNull
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.SETTINGS;
    }

    @Override
    public void initComponents(View rootView) {

        changeSchoolOptionView = rootView.findViewById(R.id.subpage_user_settings_change_school_option);
        changeAccountTypeOptionView = rootView.findViewById(R.id.subpage_user_settings_change_onboarding_option);
        createProfileOptionView = rootView.findViewById(R.id.subpage_user_settings_create_profile_option);
        signInOptionView = rootView.findViewById(R.id.subpage_user_settings_sign_in_option);
        changePasswordOptionView = rootView.findViewById(R.id.subpage_user_settings_change_password_option);
        emailAddressesOptionView = rootView.findViewById(R.id.subpage_user_settings_emails_option);
        View notificationsOptionView = rootView.findViewById(R.id.subpage_user_settings_notifications_option);
        privacyOptionView = rootView.findViewById(R.id.subpage_user_settings_privacy_option);
        logoutOptionView = rootView.findViewById(R.id.subpage_user_settings_logout_option);
        unitSystemOptionView = rootView.findViewById(R.id.subpage_user_settings_unit_system_option);
        versionInformationOptionView = rootView.findViewById(R.id.subpage_user_settings_version_information_option);
        rateOurAppOptionView = rootView.findViewById(R.id.subpage_user_settings_rate_our_app_option);
        likeFBOptionView = rootView.findViewById(R.id.subpage_user_settings_like_fb_option);
        followTwitterOptionView = rootView.findViewById(R.id.subpage_user_settings_follow_twitter_option);


        // Each row follows the same pattern: the listener carries its OLLAAppAction, the body runs
        // the page action, and then it reports completion through callback.onUIActionCompleted.
        changeSchoolOptionView.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.SETTINGS_CHANGE_SCHOOL) {
            @Override
            public void onClickImpl(View view, OLLAUIActionListenerCallback callback) {
                actionClickChangeSchoolOption();
                callback.onUIActionCompleted();
            }
        });
        changeAccountTypeOptionView.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.CHANGE_ACCOUNT_TYPE) {
            @Override
            public void onClickImpl(View view, OLLAUIActionListenerCallback callback) {
                actionChangeAcccountType();
                callback.onUIActionCompleted();
            }
        });

        createProfileOptionView.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.SETTINGS_CREATE_PROFILE_BUTTON) {
            @Override
            public void onClickImpl(View view, OLLAUIActionListenerCallback callback) {
                actionClickCreateAccountOption();
                callback.onUIActionCompleted();
            }
        });
        signInOptionView.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.SETTINGS_SIGNIN_BUTTON) {
            @Override
            public void onClickImpl(View view, OLLAUIActionListenerCallback callback) {
                actionClickSignInOption();
                callback.onUIActionCompleted();
            }
        });

        changePasswordOptionView.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.CHANGE_PASSWORD_BUTTON) {
            @Override
            public void onClickImpl(View view, OLLAUIActionListenerCallback callback) {
                actionClickChangePasswordOption();
                callback.onUIActionCompleted();
            }
        });

        emailAddressesOptionView.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.USER_PROFILE_MANAGE_EMAILS) {
            @Override
            public void onClickImpl(View view, OLLAUIActionListenerCallback callback) {
                // The emails page needs a School, so with no school loaded the click opens
                // nothing.
                School school = controller.getModel().getSchoolInfo().getSchool();
                if (school != null) {
                    parent.openPage(new UserAccountEmailsSubPage(mainView, school));
                    callback.onUIActionCompleted();
                }
            }
        });

        notificationsOptionView.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.NOTIFICATIONS_BUTTON) {
            @Override
            public void onClickImpl(View view, OLLAUIActionListenerCallback callback) {
                actionClickNotificationsOption();
                callback.onUIActionCompleted();
            }
        });

        privacyOptionView.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.PRIVACY_SETTINGS_BUTTON) {
            @Override
            public void onClickImpl(View view, OLLAUIActionListenerCallback callback) {
                actionClickPrivacyOption();
                callback.onUIActionCompleted();
            }
        });

        logoutOptionView.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.LOGOUT_BUTTON) {
            @Override
            public void onClickImpl(View view, OLLAUIActionListenerCallback callback) {
                actionClickLogoutOption();
                callback.onUIActionCompleted();
            }
        });

        unitSystemOptionView.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.SETTINGS_UNIT_SYSTEM_BUTTON) {
            @Override
            public void onClickImpl(View view, OLLAUIActionListenerCallback callback) {
                actionClickUnitSystem();
                callback.onUIActionCompleted();
            }
        });

        versionInformationOptionView.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.SETTINGS_VERSION_BUTTON) {
            @Override
            public void onClickImpl(View view, OLLAUIActionListenerCallback callback) {
                actionClickVersionInformationOption();
                callback.onUIActionCompleted();
            }
        });

        rateOurAppOptionView.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.RATE_OUR_APP_BUTTON) {
            @Override
            public void onClickImpl(View view, OLLAUIActionListenerCallback callback) {
                actionClickAppStoreRatingOption();
                callback.onUIActionCompleted();
            }
        });

        likeFBOptionView.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.LIKE_US_ON_FB_BUTTON) {
            @Override
            public void onClickImpl(View view, OLLAUIActionListenerCallback callback) {
                actionClickLikeUsOnFBOption();
                callback.onUIActionCompleted();
            }
        });

        followTwitterOptionView.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.FOLLOW_US_ON_TWITTER_BUTTON) {
            @Override
            public void onClickImpl(View view, OLLAUIActionListenerCallback callback) {
                actionClickFollowUsOnTwitterOption();
                callback.onUIActionCompleted();
            }
        });


        // Must come before the refreshUI call below, because refreshDevSettingsComponents writes
        // to devOptionsContent, schoolButton and devSwitchSchoolContent.
        initDevSettingsComponents(rootView);

        // add session manager listener to refresh
        this.addSessionManagerListener(new OLLSessionManagerAdapter() {
            @Override
            public void currentUserChanged() {
                refreshUI();
            }

            @Override
            public void currentUserModificationOnGoing(boolean currentUserModificationOnGoing) {
                refreshUI();
            }
        });

        // The school is re-read on each refresh, so a school change updates the developer school
        // label.
        this.addModelListener(new OLLModelAdapter() {
            @Override
            public void schoolChanged() {
                refreshUI();
            }
        });

        refreshUI();
    }


    /**
     * If the model says the used school cannot be changed, the click does nothing here, though the
     * listener still reports completion.
     */
    private void actionClickChangeSchoolOption() {
        boolean showDialog = controller.getModel().isUsedSchoolChangeable();
        if (showDialog) {
            OLLController.actionSelectSchoolButton(this.mainView, null);
        }
    }

    /**
     * Requires a loaded school. Resetting the choice to -1 clears the choice == 3 test in
     * refreshUIRun, so the create-profile and sign-in rows can reappear for a user who is not
     * signed in.
     */
    private void actionChangeAcccountType() {
        School school = controller.getModel().getSchoolInfo().getSchool();
        if (school != null) {
            // reset the onboarding choice before reopening the onboarding pages
            controller.getSettingsManager().setOnboardingChoice(-1);
            openPage(new CampusGuidePage(this.mainView));

            openPage(new OnBoardingHomePage(this.mainView));
        }
    }

    /**
     * Opened on mainView with the registration page's own sign-in option turned off. Signing in
     * from settings goes through actionClickSignInOption instead.
     */
    private void actionClickCreateAccountOption() {
        School school = controller.getModel().getSchoolInfo().getSchool();
        if (school != null) {
            mainView.openPage(new RegistrationSubPage(this.mainView, school, new RegistrationSubPage.RegistrationPageOptions().setShowSignInOption(false)));
        }
    }


    /**
     * The sign-in flow is started by the static RegistrationSubPage.actionStartSignIn on the main
     * view, not by opening a page from here.
     */
    private void actionClickSignInOption() {
        RegistrationSubPage.actionStartSignIn(mainView);
    }

    /**
     * The password, notifications, privacy and unit-system pages open through parent. The version
     * page opens through this page and registration through mainView.
     */
    private void actionClickChangePasswordOption() {
        parent.openPage(new ChangePasswordSubPage(this.mainView));
    }

    private void actionClickNotificationsOption() {
        parent.openPage(new NotificationSettingsSubPage(this.mainView));
    }

    private void actionClickPrivacyOption() {
        parent.openPage(new PrivacySettingsSubPage(this.mainView));
    }

    /**
     * Logout only happens after the user confirms. The runnable first sets the used school id to
     * -1 and then calls actionLogout on the main activity.
     */
    private void actionClickLogoutOption() {
        Runnable logoutRunnable = new Runnable() {
            @Override
            public void run() {
                controller.getSessionManager().setUsedSchoolId(-1);
                controller.getMainActivity().actionLogout();
            }
        };

        // Only a yes runnable is supplied, so choosing "no" closes the dialog with no further
        // action.
        AndroidUtils.showOLLDialog(
                new AndroidUtils.OLLDialogParams(controller.getMainActivity())
                        .setMessage(com.dravizo.R.string.logout_question)
                        .setYesOptionText(com.dravizo.R.string.yes)
                        .setNoOptionText(com.dravizo.R.string.no)
                        .setYesActionRunnable(logoutRunnable)
                );
    }

    private void actionClickUnitSystem() {
        parent.openPage(new UnitSystemSettingsSubPage(this.mainView));
    }

    private void actionClickVersionInformationOption() {
        this.openPage(new VersionInformationSubPage(this.mainView));
    }

    private void actionClickAppStoreRatingOption() {
        // Opening the store page is handed to the controller entirely.
        controller.startGooglePlayStoreAppPage();
    }


    /**
     * Any Throwable from building or opening the URL is caught and printed, so a failure leaves
     * the settings page as it was.
     */
    private void actionClickLikeUsOnFBOption() {
        try {
            controller.openUrlWithSystemDefault(OLLAppConstants.getFacebookPageURL(controller.getMainActivity()));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Same handling as the Facebook link, using the Twitter page URL.
     */
    private void actionClickFollowUsOnTwitterOption() {
        try {
            controller.openUrlWithSystemDefault(OLLAppConstants.getTwitterPageURL(controller.getMainActivity()));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }




    // dev settings components

    private void initDevSettingsComponents(View rootView) {
        // refreshDevSettingsComponents reads these containers on every refresh to show or hide the
        // developer section and the school switch.
        devOptionsContent = rootView.findViewById(R.id.subpage_user_profile_dev_options_content);

        devSwitchSchoolContent = rootView.findViewById(R.id.subpage_user_profile_edit_dev_switch_school_container);


        View joinSchoolButton = rootView.findViewById(R.id.subpage_user_profile_edit_dev_join_dravizo_school_button);
        // A short click switches to the fixed school id 157. A long click asks for any id instead.
        joinSchoolButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionDevSwitchToSchoolById(157);
            }
        });
        joinSchoolButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The dialog returns a non-null Integer, which goes through the same switch path
                // as the fixed id.
                AndroidUtils.showNumberInputDialog(controller.getMainActivity(), "School ID?", new CallbackNN<Integer>() {
                    @Override
                    public void result(@NonNull Integer res) {
                        actionDevSwitchToSchoolById(res);
                    }
                });
                // Returning true marks the long click as handled, so Android does not also run the
                // short-click listener and switch to 157.
                return true;
            }
        });
        this.schoolButton = (Button)rootView.findViewById(R.id.subpage_user_profile_edit_dev_shool_button);
        schoolButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {

                // The picker is opened on this page's parent. On a selection it closes itself
                // first, then switches to the chosen school's id.
                UserSettingsSubPage.this.parent.openPage(new SelectSchoolSubpage(mainView) {
                    @Override
                    protected void schoolSelected(@NonNull School res) {
                        closeSubPage();
                        actionDevSwitchToSchoolById(res.id);
                    }
                });

            }
        });


        TextView openDevConsoleTextView = (TextView) rootView.findViewById(R.id.subpage_user_profile_edit_dev_open_dev_console);
        openDevConsoleTextView.setText("Open dev console");
        // Tagged UNDEFINED, so this control has no named analytics action.
        openDevConsoleTextView.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.UNDEFINED) {
            @Override
            public void onClickImpl(View view, OLLAUIActionListenerCallback uiActionListenerCallback) {
                controller.getDevConsoleSubController().startDevConsole();
            }
        });
    }


    /**
     * With no user signed in, the used school id is changed locally through the controller. For a
     * signed-in user, the new school id is sent for the current user through the webservice
     * sub-controller. A null id does nothing.
     */
    private void actionDevSwitchToSchoolById(Integer schoolId) {
        if (schoolId != null) {
            User currentUser = controller.getSessionManager().getCurrentUser();
            if (currentUser == null) {
                controller.actionChangeUsedSchoolId(schoolId);
            }
            else {
                controller.getWebserviceAPISubController().putCurrentUserSchoolId(schoolId);
            }
        }
    }


    private void refreshDevSettingsComponents(@Nullable School school, @Nullable User user) {

        // The section shows if DEV_OPTIONS_ENABLED is set or the user has is_dev. Otherwise it is
        // hidden, and the early return leaves the label and switch container as they were.
        if (!OLLAppConstants.DEV_OPTIONS_ENABLED && (user == null || !user.is_dev)) {
            devOptionsContent.setVisibility(View.GONE);
            return;
        }
        devOptionsContent.setVisibility(View.VISIBLE);


        if (school == null) {
            schoolButton.setText("");
        }
        else {
            schoolButton.setText("("+school.id+") "+school.name);
        }

        // Example: no user and getSchoolId returns 42, so the container is hidden. If any user is
        // signed in, or getSchoolId returns -1, it is shown.
        if (user == null && OLLAppConstants.getSchoolId(controller.getMainActivity()) != -1) {
            devSwitchSchoolContent.setVisibility(View.GONE);
        }
        else {
            devSwitchSchoolContent.setVisibility(View.VISIBLE);
        }
    }





    @Override
    protected void refreshUIRun() {
        super.refreshUIRun();

        User currentUser = controller.getSessionManager().getCurrentUser();
        SchoolInfoSubModel schoolInfo = controller.getModel().getSchoolInfo();
        School school = schoolInfo.getSchool();
        AppConfiguration appConfig = schoolInfo.getAppConfiguration();
        boolean isUserSignedIn = currentUser != null;
        // A missing app configuration counts as skip-tour, so the change-account-type row stays
        // hidden until a configuration is loaded.
        boolean isSkipTour = appConfig == null || appConfig.skip_pretour;
        boolean isWhiteLabeledApp = OLLAppConstants.isWhiteLabeledAppInstance(controller.getMainActivity());
        // A saved onboarding choice of 3 hides the create-profile and sign-in rows.
        // actionChangeAcccountType resets it to -1.
        boolean isOnboardingStudent = controller.getSettingsManager().getOnboardingChoice() == 3;


        // Example: signed out in a build that is not white-labeled, the change-school row shows.
        // Once signed in, or in a white-labeled build, it is gone.
        changeSchoolOptionView.setVisibility(!isUserSignedIn && !isWhiteLabeledApp ? View.VISIBLE : View.GONE);
        changeAccountTypeOptionView.setVisibility(!isUserSignedIn && !isSkipTour ? View.VISIBLE : View.GONE);
        createProfileOptionView.setVisibility(!isUserSignedIn && !isOnboardingStudent ? View.VISIBLE : View.GONE);
        signInOptionView.setVisibility(!isUserSignedIn && !isOnboardingStudent ? View.VISIBLE : View.GONE);
        // Shown only for a signed-in user whose read_only_fields does not contain "password".
        changePasswordOptionView.setVisibility(currentUser != null && !currentUser.read_only_fields.contains("password") ? View.VISIBLE : View.GONE);
        emailAddressesOptionView.setVisibility(currentUser != null ? View.VISIBLE : View.GONE);
        privacyOptionView.setVisibility(isUserSignedIn ? View.VISIBLE : View.GONE);
        logoutOptionView.setVisibility(isUserSignedIn ? View.VISIBLE : View.GONE);
        // The unit-system, version and rating rows show in every state.
        unitSystemOptionView.setVisibility(View.VISIBLE);
        versionInformationOptionView.setVisibility( View.VISIBLE);
        rateOurAppOptionView.setVisibility( View.VISIBLE);
        likeFBOptionView.setVisibility(isWhiteLabeledApp ? View.GONE : View.VISIBLE);
        followTwitterOptionView.setVisibility(isWhiteLabeledApp ? View.GONE : View.VISIBLE);

        refreshDevSettingsComponents(school, currentUser);

        // The wait view tracks the session manager's in-progress flag, which the listener
        // registered in initComponents refreshes on.
        setWaitViewVisible(controller.getSessionManager().isCurrentUserModificationOnGoing());
    }
}
