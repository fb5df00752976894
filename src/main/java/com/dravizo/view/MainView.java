/*
 * Builds the main screen on the controller's activity and wires together a page-stack container,
 * two bottom tab bars and a progress bar. It keeps them in step with the model, the activity, the
 * session manager and the settings through four listeners registered in the constructor and
 * removed again in kill. The list of open pages is saved as a string in the view-state preferences
 * whenever pages open or close, or the app goes to the background, and it is restored once at
 * construction. Session errors become dialogs chosen by error code, and openPage hands every page
 * to the container on the UI thread. A static helper shows a branded banner that hides itself
 * after a delay unless a newer banner has replaced it.
 */
package com.dravizo.view;

import android.app.Activity;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.dravizo.OLLAppConstants;
import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.Fonts;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.mainactivity.MainActivity;
import com.dravizo.controller.mainactivity.listener.OLLActivityAdapter;
import com.dravizo.controller.mainactivity.listener.OLLActivityListener;
import com.dravizo.controller.service.academicaccount.AcademicAccountInfo;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.analytics.OLLABackgroundEvent;
import com.dravizo.controller.service.session.listener.OLLSessionManagerAdapter;
import com.dravizo.controller.service.settings.OLLSettingsAdapter;
import com.dravizo.model.OLLModel;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.IntegrationData;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.utils.Utils;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.AbstractRootPage;
import com.dravizo.view.page.attendance.RatingSubPage;
import com.dravizo.view.page.campusguide.CampusGuidePage;
import com.dravizo.view.page.campusguide.EmergencyNotificationSubPage;
import com.dravizo.view.page.login.LoginSubPage;
import com.dravizo.view.page.login.registration.RegistrationSubPage;
import com.dravizo.view.page.onboarding.OnBoardingHomePage;
import com.dravizo.view.page.onboarding.setup.OnBoardingSetupSubPage;
import com.dravizo.view.page.userprofile.settings.ChangePasswordSubPage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainView {
	
	/**
	 * Five seconds, in milliseconds, before a shown banner is hidden by its timer.
	 */
	private static final long ERROR_BANNER_SHOW_DURATION = 5 * 1000;
	
	public static final String LOGIN_UI_KEY = "loginSubpage";
	
	private final OLLController controller;
	
	/**
	 * Set once in the constructor from the inflated layout and returned by getPagesContainer.
	 */
	@NonNull
	final MainViewPagesContainer pagesContainer;
	
	private final MainViewProgressBarManager progressBarManager;
	
	private final MainViewBottomTabsManager bottomTabsNormal;
	
	private final MainViewBottomTabsManager bottomTabsLarge;
	
	/**
	 * Listener instances are kept so that kill can unregister exactly the objects that were
	 * registered.
	 */
	private final OLLModelAdapter modelListener;
	private final OLLActivityListener activityListener;
	private final OLLSessionManagerAdapter sessionManagerListener;
	private final OLLSettingsAdapter settingsListener;
	
	/**
	 * Preferences key under which the serialized page list is stored, read at startup and removed
	 * by kill(true).
	 */
	private static final String OPENED_PAGES = "openedPages";
	
	public MainView(OLLController controller) {
		this.controller = controller;
		
		this.progressBarManager = new MainViewProgressBarManager(this.controller.getMainActivity());
		// The layout must be set before the container lookup below, which would otherwise find
		// nothing; the progress bar display starts only after this.
		this.controller.getMainActivity().setContentView(R.layout.main_view);
		this.progressBarManager.startDisplay();
		{
			MainViewPagesContainer container = (MainViewPagesContainer) this.controller.getMainActivity().findViewById(R.id.main_view_pages_container);
			assert container != null;
			this.pagesContainer = container;
		}
		
		this.bottomTabsNormal = new MainViewBottomTabsManager(this, R.id.main_view_tabs_container_normal);
		this.bottomTabsLarge = new MainViewBottomTabsManager(this, R.id.main_view_tabs_container_large);
		
		// Every open or close of a page saves the UI state. A root-page change is pushed to both
		// tab bars, so whichever bar is visible shows the current root.
		this.pagesContainer.setPageChangeListener(new MainViewPagesContainer.MainViewPagesContainerPageChangeListener() {

			@Override
			public void pageClosed(AbstractPage page) {
				((OLLModel) controller.getModel()).notifyPageClosed(page);
				saveUIState();
			}
			
			@Override
			public void pageOpened() {
				saveUIState();
			}
			
			@Override
			public void rootPageOpened(Class<? extends AbstractRootPage> rootPageClass) {
				bottomTabsNormal.rootPageChanged(rootPageClass);
				bottomTabsLarge.rootPageChanged(rootPageClass);
				saveUIState();
			}
			
		});
		
		// Fonts are applied recursively to whatever views the container holds at this point.
		Fonts.applyFontsToViewRec(this.controller.getMainActivity(), this.pagesContainer);
		
		this.modelListener = new OLLModelAdapter() {
			@Override
			public void emergencyAnnouncementAppeared() {
				showEmergencyNotificationPageIfNeeded();
			}
		};
		this.controller.getModel().addOLLModelListener(this.modelListener);
		
		// On return to the foreground it records a background-context event with value 3, then
		// re-signals the top page and checks for a forced rating prompt. On going to the
		// background it records the top page's analytics context, or null when no page is open,
		// and saves the page list.
		this.activityListener = new OLLActivityAdapter() {
			@Override
			public void activityForegroundStatusChanged(boolean isForeground) {
				// The top page is read once and used by both branches.
				AbstractPage top = pagesContainer.getTopPage();
				if (isForeground) {
					OLLController.recordNewAppEvent(controller.getMainActivity(), OLLAAppContext.BACKGROUND, OLLAAppAction.ACTIVE_FROM_BACKGROUND, 3);
				}
				else {
					OLLController.recordNewAppEvent(controller.getMainActivity(), (top == null ? null : top.getAnalyticsCurrentContext()), OLLAAppAction.INACTIVE_TO_BACKGROUND, null);
					saveUIState();
				}
				if ((isForeground) && (top != null)) {
					top.viewDisplayed();
					RatingSubPage.promptForForcedRatingIfNeeded(MainView.this);
				}
			}
		};
		this.controller.getMainActivity().addOLLActivityListener(this.activityListener);
		
		this.pagesContainer.setOnOrientationChangeRunnable(new Runnable() {
			@Override
			public void run() {
				updateUIOrientation();
			}
		});
		// Run once now, so the tab bars have the right visibility before any orientation change
		// fires the runnable.
		this.updateUIOrientation();
		
		this.sessionManagerListener = new OLLSessionManagerAdapter() {
			
			@Override
			public void connectionErrorOccurred(int errorCode, Object errorObject) {
				// The dialog and the fallback pages are posted to the UI thread separately.
				showAppropriateConnectionErrorDialog(errorCode, errorObject);
				
				controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Unless the login page is in front, the campus guide is pushed, with the
						// onboarding home on top when no school is chosen (id -1).
						if (!(getPagesContainer().getTopPage() instanceof LoginSubPage)) {
							openPage(new CampusGuidePage(MainView.this));
							if (controller.getSessionManager().getUsedSchoolId() == -1) {
								openPage(new OnBoardingHomePage(MainView.this));
							}
						}
					}
				});
			}
			
			@Override
			public void connectionStateChanged() {
				// 2: logged in
				if (controller.getSessionManager().getConnectionState() == 2) {
					// After a successful login, persona onboarding opens only if the user exists,
					// has no persona attributes yet, settings require setup, and the A/B variation
					// string is exactly "personalized".
					controller.getAnalyticsManager().recordNewBackgroundEvent(OLLABackgroundEvent.USER_AUTHENTICATION_SUCCESSFUL);
					
					User user = controller.getSessionManager().getCurrentUser();
					if ((user != null) && (!user.persona_attributes_initialized) && (controller.getSettingsManager().isPersonaSetupRequired())) {
						String top = controller.getAbTestingManager().getVariationString();
						if("personalized".equals(top)) {
							openPage(new OnBoardingSetupSubPage(MainView.this));
						}
					}
				}
			}
			
			@Override
			public void networkErrorOccurred() {
				controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The no-internet toast is shown only while the main activity is the front
						// activity.
						if (controller.getMainActivity().isFrontActivity()) {
							AndroidUtils.showShortToastMessage(controller.getMainActivity(), R.string.error_no_internet);
						}
					}
				});
			}
			
			@Override
			public void userVerifyErrorOccurred() {
				controller.actionPromptOnUserRegularActionVerifyError();
			}
			
		};
		this.controller.getSessionManager().addSessionManagerListener(this.sessionManagerListener);
		
		
		
		// A change of onboarding choice can switch the tab bars off (choice 3) or back on, so
		// their visibility is recomputed on the UI thread.
		this.settingsListener = new OLLSettingsAdapter() {
			@Override
			public void onBoardingChoiceChanged() {
				controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						updateUIOrientation();
					}
				});
			}
		};
		this.controller.getSettingsManager().addOLLSettingsListener(this.settingsListener);
		
		
		
		
		// Startup order: rebuild or create the page stack, then put an emergency page on top if
		// one is pending, then the temporary-password and rating prompts.
		this.restoreUIStateRun();
		this.showEmergencyNotificationPageIfNeeded();
		ChangePasswordSubPage.promptForTempPasswordChangeIfNeeded(this);
		RatingSubPage.promptForForcedRatingIfNeeded(this);
	}
	
	/**
	 * With no current user and an onboarding choice of -1, 1 or 2, it starts fresh: campus guide,
	 * then onboarding home on top. Otherwise it reopens the saved pages in stored order and adds
	 * the onboarding home when no school is chosen. The saved string is null when nothing was
	 * stored.
	 */
	private void restoreUIStateRun() {
		
		// A school id of -1 is treated as no school chosen.
		boolean hasSchool = controller.getSessionManager().getUsedSchoolId() != -1;
		if (controller.getSessionManager().getCurrentUser() == null && (controller.getSettingsManager().getOnboardingChoice() == -1 || controller.getSettingsManager().getOnboardingChoice() == 1 || controller.getSettingsManager().getOnboardingChoice() == 2) ) {
			this.openPage(new CampusGuidePage(this));
			this.openPage(new OnBoardingHomePage(this));
		}
		else {
			
			for (AbstractPage page : PageFactory.getPagesListFromString(this, controller.getViewStatePreferences().getString(OPENED_PAGES, null))) {
				
				this.openPage(page);
			}
			
			if (!hasSchool) {
				this.openPage(new OnBoardingHomePage(this));
			}
		}
		
		
		
	}
	
	private void saveUIState() {
		// While there is no root page nothing is written, so an empty stack never overwrites the
		// stored list.
		if (this.pagesContainer.getCurrentRootPage() == null) {
			return;
		}
		
		SharedPreferences.Editor editor = this.controller.getViewStatePreferences().edit();
		List<AbstractPage> pages_list = this.pagesContainer.getPagesList();
		// The list is reversed before saving, so the stored order is the opposite of getPagesList;
		// restoring opens pages in that stored order.
		List<AbstractPage> reverse_list = new ArrayList<>(pages_list);
		Collections.reverse(reverse_list);
		editor.putString(OPENED_PAGES, PageFactory.pagesListToString(reverse_list));
		// commit writes synchronously, so the state is on disk when the app goes to the
		// background.
		editor.commit();
	}
	
	private void showAppropriateConnectionErrorDialog(int _errorCode, Object _errorObject) {
		final MainActivity _activity = this.controller.getMainActivity();
		
		// Callers may be off the UI thread, so the dialog work is posted there.
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showAppropriateConnectionErrorDialogRun(_errorCode, _errorObject, _activity);
			}
		});

	}
	
	/**
	 * Picks a dialog by error code. Codes 1, 4, 5 and 6 are handled, and any other code shows
	 * nothing.
	 */
	private void showAppropriateConnectionErrorDialogRun(int errorCode, Object errorObject, MainActivity _activity) {
		final String cachedUserEmailAddress = this.controller.getCachedUserEmailAddress();
		switch (errorCode) {
			// Code 1: when the signed-in academic account has integration data, it offers a new
			// sign-in because the account connection expired. Otherwise it reports bad
			// credentials, and offers password recovery for the cached email when there is one.
			case 1:
				IntegrationData integrationData = null;
				AcademicAccountInfo authAcademicAccountInfo = this.controller.getAcademicAccountManager().getAuthAcademicAccountInfo();
				if (authAcademicAccountInfo != null) {
					integrationData = authAcademicAccountInfo.getIntegrationData();
				}
				
				if (integrationData == null) {
					if(Utils.isStringNullOrEmpty(cachedUserEmailAddress)) {
						AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(_activity)
								.setMessage(R.string.error_bad_credentials));
					}
					else {
						Runnable runnable = new Runnable() {
							@Override
							public void run() {
								LoginSubPage.actionRecoverPasswordForEmail(controller, null, cachedUserEmailAddress);
							}
						};
						
						AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(_activity)
								.setTitle(R.string.invalid_email_or_password)
								.setMessage(R.string.error_bad_credentials_with_email)
								.setYesOptionText(R.string.recover).setNoOptionText(R.string.no)
								.setYesActionRunnable(runnable));
					}
				}
				else {
					Runnable runnable = new Runnable() {
						@Override
						public void run() {
							RegistrationSubPage.actionStartSignIn(MainView.this);
						}
					};
					
					AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(_activity)
							.setTitle(R.string.account_connection_expired)
							.setMessage(R.string.account_connection_expired_message_click_signin_to_sign_back_in)
							.setYesOptionText(R.string.sign_in).setNoOptionText(R.string.cancel)
							.setYesActionRunnable(runnable));
				}
				
				break;
			// Code 4 is handed to the controller's sign-in verify error prompt.
			case 4:
				this.controller.actionPromptOnUserSignInVerifyError();
				break;
			// Code 5 offers to email support.
			case 5:
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						controller.startMail(OLLAppConstants.getSupportEmail(_activity));
					}
				};
				
				AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(this.controller.getMainActivity())
						.setMessage(R.string.cannot_connect_to_different_school)
						.setYesOptionText(R.string.contact_support)
						.setNoOptionText(R.string.ok)
						.setYesActionRunnable(runnable)
						);
				break;
				
			// Code 6 uses the error object only when it is a School.
			case 6:
				
				School school = null;
				if ((errorObject != null) && (errorObject instanceof School)) {
					school = (School) errorObject;
				}
				
				// A download button is offered only when the school has a non-empty Android app
				// URL; otherwise the dialog offers to contact support.
				if ((school != null) && !Utils.isStringNullOrEmpty(school.app_url_android)) {
					final School school_final = school;
					Runnable runnable_dl = new Runnable() {
						@Override
						public void run() {
							// Any failure opening the URL is printed and swallowed, so the dialog
							// button cannot crash the app.
							try {
								controller.openUrlWithSystemDefault(school_final.app_url_android);
							}
							catch (Throwable t) {
								t.printStackTrace();
							}
						}
					};
					
					AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(this.controller.getMainActivity())
							.setMessage(R.string.cannot_connect_to_white_labeled_school)
							.setYesOptionText(R.string.download)
							.setNoOptionText(R.string.ok)
							.setYesActionRunnable(runnable_dl)
							);
				}
				else {
					Runnable runnable_contact_support = new Runnable() {
						@Override
						public void run() {
							controller.startMail(OLLAppConstants.getSupportEmail(_activity));
						}
					};
					
					AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(this.controller.getMainActivity())
							.setMessage(R.string.cannot_connect_to_white_labeled_school)
							.setYesOptionText(R.string.contact_support)
							.setNoOptionText(R.string.ok)
							.setYesActionRunnable(runnable_contact_support)
							);
				}
				// With dev options on, an extra dialog names the school and its id; the text is
				// empty when there is no school.
				if (OLLAppConstants.DEV_OPTIONS_ENABLED) {
					String message = "";
					if (school == null) {
						message="";
					}
					else {
						message = school.name + " (" + school.id + ")";
					}
					
					AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(this.controller.getMainActivity())
							.setMessage("Dev option message: " + message)
							);
				}
				break;
		}
	}
	
	/**
	 * Called at startup and on each model emergency event; it opens the page only while the unread
	 * counter holds a current announcement.
	 */
	private void showEmergencyNotificationPageIfNeeded() {
		if (this.controller.getModel().getUnreadContentCounter().getCurrentEmergencyAnnouncement() != null) {
			this.openPage(new EmergencyNotificationSubPage(this));
		}
	}
	
	public static void showNotificationPopup(Activity activity, String message, Runnable runnable) {
		showPopupTextView(activity, message, runnable);
	}


	/**
	 * Static banner generation counter. Each banner increments it on the UI thread, and each hide
	 * step compares its snapshot. Example: banner A gets 1, banner B arrives within five seconds
	 * and gets 2; A's timer then fires, 1 differs from 2, so B stays visible.
	 */
	private static long count = 0;

	private static void showPopupTextView(Activity _activity, String _message, Runnable toRun) {
		final View notification_container = _activity.findViewById(R.id.main_notification_container);
		final View notification_icon_view = _activity.findViewById(R.id.main_notification_icon_view);
		final TextView notification_text_view = (TextView) _activity.findViewById(R.id.main_notification_textview);
		final View notification_close_button = _activity.findViewById(R.id.main_notification_close_button);


		// When the current activity's layout lacks any of the banner views, the message falls back
		// to a short toast.
		if ((notification_container == null) || (notification_icon_view == null) || (notification_close_button == null) || (notification_text_view == null)) {
			AndroidUtils.showShortToastMessage(_activity, _message);
			return;
		}
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				count++;
				final long my_count = count;

				notification_text_view.setText(_message);

				notification_close_button.setVisibility(View.VISIBLE);
				notification_container.setVisibility(View.VISIBLE);
				int color = AppBranding.getBrandingColorForUIControl(_activity);


				notification_container.setBackgroundColor(color);
				notification_icon_view.setBackgroundResource(R.drawable.ic_action_info);
				// Tapping the banner runs the optional action and leaves the banner shown.
				notification_container.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (toRun != null) {
							toRun.run();
						}
					}
				});


				// Each banner gets its own timer, cancelled only when its hide step runs while its
				// generation is still current.
				final Timer hide_notification_timer = new Timer();
				final Runnable hide_notification_run = new Runnable() {
					@Override
					public void run() {
						// Timer tasks run on a background thread, so the view change is posted
						// back to the UI thread.
						_activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// only hide if no newer banner has been shown since
								if (my_count == count) {
									// The container is looked up again by id rather than reusing
									// the captured reference.
									View notification_container = _activity.findViewById(R.id.main_notification_container);
									if (notification_container != null) {
										notification_container.setVisibility(View.GONE);
									}

									hide_notification_timer.cancel();
								}
							}
						});
					}
				};
				// The close button goes through the same generation check as the timer.
				notification_close_button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						hide_notification_run.run();
					}
				});

				hide_notification_timer.schedule(new TimerTask() {
					@Override
					public void run() {
						hide_notification_run.run();
					}
				}, ERROR_BANNER_SHOW_DURATION);
			}
		});

	}
	
	/**
	 * Onboarding choice 3 hides both bars. Otherwise the choice follows screen width, not
	 * orientation: wider than 512 dp shows the large bar, anything narrower shows the normal one.
	 * Example: a 600 dp wide screen shows the large bar.
	 */
	private void updateUIOrientation() {
		boolean isOnlyWebview = (this.controller.getSettingsManager().getOnboardingChoice() == 3);
		if (isOnlyWebview) {
			this.bottomTabsLarge.getRootView().setVisibility(View.GONE);
			this.bottomTabsNormal.getRootView().setVisibility(View.GONE);
		}
		else {
			boolean isLandscape = (AndroidUtils.getScreenWidth(this.controller.getMainActivity()) > AndroidUtils.dipToPixels(this.controller.getMainActivity(), 512.0f));
			this.bottomTabsLarge.getRootView().setVisibility((isLandscape) ? View.VISIBLE : View.GONE);
			this.bottomTabsNormal.getRootView().setVisibility((isLandscape) ? View.GONE : View.VISIBLE);
		}
	}
	
	public OLLController getController() {
		return this.controller;
	}
	
	public <T extends AbstractPage> T getPageWithClass(Class<T> pageClass) {
		return this.pagesContainer.getPageWithClass(pageClass);
	}
	
	@NonNull
	public MainViewPagesContainer getPagesContainer() {
		return this.pagesContainer;
	}
	
	
	public MainViewProgressBarManager getProgressBarManager() {
		return this.progressBarManager;
	}
	
	/**
	 * Unregisters all four listeners and shuts down the container and both tab bars. With
	 * clearSavedState the stored page list is removed, so the next restore starts from a null
	 * string.
	 */
	public void kill(boolean clearSavedState) {
		this.controller.getModel().removeOLLModelListener(this.modelListener);
		this.controller.getMainActivity().removeOLLActivityListener(this.activityListener);
		this.controller.getSessionManager().removeSessionManagerListener(this.sessionManagerListener);
		this.controller.getSettingsManager().removeOLLSettingsListener(this.settingsListener);
		
		this.pagesContainer.kill();
		
		this.bottomTabsNormal.kill();
		this.bottomTabsLarge.kill();
		
		if (clearSavedState) {
			SharedPreferences.Editor editor = this.controller.getViewStatePreferences().edit();
			editor.remove(OPENED_PAGES);
			editor.commit();
		}
		
	}
	
	/**
	 * The container may consume the back press first. Otherwise the top page is closed, and only
	 * if nothing could be closed is an exit prompt shown, with the runnable run on yes.
	 */
	public void onBackPressed(Runnable runnable) {
		if (this.pagesContainer.interceptBackButtonAction()) {
			return;
		}
		
		if (!this.pagesContainer.closeTopPage()) {
			
			AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(this.controller.getMainActivity())
					.setMessage(R.string.exit_app_question)
					.setYesOptionText(R.string.yes)
					.setNoOptionText(R.string.no)
					.setYesActionRunnable(runnable)
					);
		}
	}
	
	/**
	 * runOnUiThread runs the action at once when already on the UI thread and queues it otherwise,
	 * so calls from the UI thread open pages immediately and in call order.
	 */
	public void openPage(final AbstractPage _page) {
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				pagesContainer.openPage(_page);
			}
		});
	}
	
}
