/*
 * Shows and edits the current user's privacy options: a toggle for group-membership visibility, a
 * toggle for timetable sharing, a per-group visibility list, and entries for the block list, the
 * privacy policy and account closure. initComponents finds the views, wires the click handlers,
 * registers session and model listeners that call refreshUI, and then triggers a first refresh.
 * refreshUIRun copies the user's state into the toggles while refreshingUI is true, so the toggle
 * listeners ignore those programmatic changes and only user taps send a request. The per-group
 * rows reuse the helpers of NotificationSettingsSubPage, with a requester that calls the
 * membership-visibility endpoint and writes the returned flag back into the SocialGroup.
 */
package com.dravizo.view.page.userprofile.settings;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.dravizo.OLLAppConstants;
import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnCheckListener;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.OnOffOptionView;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.mainactivity.MainActivity;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.session.listener.OLLSessionManagerAdapter;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.SocialGroup;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.edit.delete.callback.DeleteRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.userprofile.settings.notifications.NotificationSettingsSubPage;

import java.util.List;

public class PrivacySettingsSubPage extends AbstractSubPage {

	
	/* ################
	 * Private Fields
	 * ################ */
	
	private LinearLayout groupsContainer;
	
	private OnOffOptionView timetableOnOffOptionView;
	
	private OnOffOptionView groupsOnOffOptionView;
	
	/**
	 * True only while refreshUIRun runs. The two top-level toggle listeners skip their server
	 * request while it is set, so setChecked calls made during a refresh are not treated as user
	 * changes.
	 */
	private boolean refreshingUI = false;
	
	
	/* ################
	 * Constructor
	 * ################ */
	
	public PrivacySettingsSubPage(MainView mainView) {
		super(mainView);
	}
	
	/* ################
	 * Private Methods
	 * ################ */

	
	private void actionClickBlockListOption() {
		// Opens the block list as a new sub-page on this page's parent.
		this.parent.openPage(new BlockListSubPage(this.mainView));
	}
	
	private void actionClickCloseAccountOption() {
		MainActivity act = this.controller.getMainActivity();
		

		// Confirmation dialog with a text field for the reason. The reason reaches the callback
		// below, and the account is deleted only from there.
		AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(act)
				.setTitle(R.string.close_account)
				.setMessage(R.string.account_close_confirmation)
				.setInputTextHint(R.string.reason_for_closing)
				.setYesOptionText(R.string.yes)
				.setCancelOptionText(R.string.no)
				.setOutputTextCallback(new Callback<String>() {
					@Override
					public void result(@Nullable String r) {
						String reason = r;
						// A null reason sends nothing. Any non-null value, including an empty
						// string, goes on to the delete request.
						if(reason != null) {
							DeleteRequestCallBack<User> deleteRequestCallBack = new DeleteRequestCallBack<User>() {
								@Override
								public void requestResult(boolean result) {
									// Only a successful deletion logs out and shows the
									// confirmation. A failure shows no message.
									if(result) {
										//Logout of app
										act.actionLogout();
										AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(act).setMessage(R.string.account_closed));
									}
								}
							};
							
							// The runnable waits on waitForRequestCompletion before returning, so
							// the background task and its wait dialog last for the whole delete
							// request rather than ending once the call is issued.
							PrivacySettingsSubPage.this.controller.runTaskInBackgroundWithWaitDialog(R.string.please_wait, R.string.closing_account, new Runnable() {
								@Override public void run() {
									PrivacySettingsSubPage.this.controller.getWebserviceAPISubController().deleteCurrentUserAccount(reason, deleteRequestCallBack);
									deleteRequestCallBack.waitForRequestCompletion();
								}
							});
						}
					}
				})
			);
	}
	
	
	/**
	 * Rebuilds the per-group rows and is called from refreshUIRun. The existing rows are removed
	 * before one row is added per group, so repeated refreshes never duplicate rows. The list is
	 * iterated directly, so it must not be null.
	 */
	private void updateSocialGroupsListRun(List<SocialGroup> socialGroupList) {
		// Reads the master toggle, which refreshUIRun has just set from
		// user.is_membership_visible. When it is off, the whole per-group section is hidden.
		if(this.groupsOnOffOptionView.isChecked() == false) {
			//The user does not want his social group to be visible, hide the button that allows to hide the social group of a specific
			//group
			this.groupsContainer.setVisibility(View.GONE);
			return;
		}


		this.groupsContainer.setVisibility(View.VISIBLE);
		this.groupsContainer.removeAllViews();
		
		for(SocialGroup group : socialGroupList) {
			OnOffOptionView optionView = NotificationSettingsSubPage.addNotificationSettingView(this.controller, this.groupsContainer, group.name);
			// The initial state is set before the listener is attached, so this setChecked does
			// not fire a request.
			initSocialGroupSettingView(group, optionView);
			optionView.setOnCheckedChangeListener(createOnCheckedChangedListener(this.controller, optionView, group));
		}
	}
	
	/**
	 * Static so that other pages can build the same per-group toggle behaviour. It delegates to
	 * the generic helper, tagging the action as GROUP_PRIVACY_TOGGLE and supplying a requester
	 * bound to this group.
	 */
	public static OLLAOnCheckListener createOnCheckedChangedListener(final OLLController controller, OnOffOptionView optionView, @NonNull final SocialGroup group) {
		return NotificationSettingsSubPage.createOnCheckedChangedListener(
				controller, 
				OLLAAppAction.GROUP_PRIVACY_TOGGLE, 
				optionView, 
				group,
				createRequester(controller, group)
			);
	}
	
	/**
	 * Adapts the generic on/off helper to social groups. executeRequest sends the new visibility
	 * for the given id, while getId and isChecked read id and is_membership_visible from a group.
	 */
	private static NotificationSettingsSubPage.OnOffSettingPutRequester<SocialGroup> createRequester(final OLLController controller, final SocialGroup socialGroup) {
		return new NotificationSettingsSubPage.OnOffSettingPutRequester<SocialGroup>() {

			@Override
			public void executeRequest(int mobile_id, boolean value, Callback<SocialGroup> callback) {
				controller.getWebserviceAPISubController().putSocialGroupMembershipVisibility(mobile_id, value, new PutRequestCallBack<SocialGroup>(){
					@Override
					protected void requestResult(SocialGroup result) {
						// A null result leaves the local group unchanged. The callback still
						// receives the null so that the generic helper can react to the failure.
						if(result != null) {
							socialGroup.is_membership_visible = result.is_membership_visible;
						}
						callback.result(result);
					}
				});
				
			}

			@Override
			public int getId(@NonNull SocialGroup res) {
				return res.id;
			}

			@Override
			public boolean isChecked(@NonNull SocialGroup res) {
				return res.is_membership_visible;
			}
			
		};
	}
	
	public static void initSocialGroupSettingView(SocialGroup socialGroup, OnOffOptionView optionView) {
		optionView.setChecked(socialGroup.is_membership_visible);
	}
	
	
	/* ################
	 * Overridden Public Methods
	 * ################ */
	
	@Override
	@NonNull public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.PRIVACY_SETTINGS;
	}

	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_user_profile_edit_privacy;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.privacy;
	}
	

	@Override
	public void initComponents(View v) {
		this.groupsContainer = (LinearLayout) v.findViewById(R.id.subpage_user_profile_edit_privacy_groups_container);
		this.groupsOnOffOptionView = (OnOffOptionView) v.findViewById(R.id.subpage_user_profile_edit_privacy_groups_onoffoptionview);
		this.timetableOnOffOptionView = (OnOffOptionView) v.findViewById(R.id.subpage_user_profile_edit_privacy_timetable_onoffoptionview);

		
		v.findViewById(R.id.subpage_user_profile_edit_privacy_blocked_users_option).setOnClickListener(new OLLAOnClickListener(OLLAAppAction.BLOCKED_USERS_BUTTON) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
				actionClickBlockListOption();
				callback.onUIActionCompleted();
			}
		});
		
		v.findViewById(R.id.subpage_user_profile_edit_privacy_privacy_policy_option).setOnClickListener(new OLLAOnClickListener(OLLAAppAction.PRIVACY_POLICY_BUTTON) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
				// The action is reported as completed before the URL is opened, so it is logged
				// even if opening fails.
				callback.onUIActionCompleted();
				// Any failure in building or opening the privacy policy URL is caught and printed,
				// and the tap then does nothing visible.
				try {
					PrivacySettingsSubPage.this.controller.openUrlWithSystemDefault(OLLAppConstants.getPrivacyPolicyURL(PrivacySettingsSubPage.this.controller.getMainActivity()));
                } catch (Throwable e) {
                	e.printStackTrace();
                }
			}
		});
		
		v.findViewById(R.id.subpage_user_profile_edit_privacy_close_account).setOnClickListener(new OLLAOnClickListener(OLLAAppAction.CLOSE_ACCOUNT_BUTTON) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
				actionClickCloseAccountOption();
				callback.onUIActionCompleted();
			}
		});
		
		
		// Any change to the current user, or to whether a modification is ongoing, triggers a
		// refresh. That refresh re-enables the toggles once the session no longer reports a
		// modification in progress.
		this.addSessionManagerListener(new OLLSessionManagerAdapter() {
			@Override public void currentUserChanged() {
				PrivacySettingsSubPage.this.refreshUI();
			}
			@Override public void currentUserModificationOnGoing(boolean modifOnGoing) {
				PrivacySettingsSubPage.this.refreshUI();
			}
		});
		// Rebuilds the group rows whenever the model's social groups list changes.
		this.addModelListener(new OLLModelAdapter() {
			@Override public void socialGroupsListChanged() {
				PrivacySettingsSubPage.this.refreshUI();
			}
		});
		this.refreshUI();
		
		this.groupsOnOffOptionView.setOnCheckedChangeListener(new OLLAOnCheckListener(OLLAAppAction.PRIVACY_GROUPS_TOGGLE) {
			@Override protected void onCheckedChangedImpl(CompoundButton checkbox, boolean is_checked,
					@NonNull OLLAUIActionListenerCallback uiActionListenerCallback) {
				if(PrivacySettingsSubPage.this.refreshingUI == false) {
					// Disabled until a later refresh finds user data with no modification in
					// progress.
					PrivacySettingsSubPage.this.groupsOnOffOptionView.setEnabled(false);
					// The endpoint takes an int, so the checked state is sent as 1 or 0.
					PrivacySettingsSubPage.this.controller.getWebserviceAPISubController().putCurrentUserMemberShipVisibility(is_checked ? 1 : 0);
					uiActionListenerCallback.onUIActionCompleted();
					// Refreshes immediately, so both toggles stay disabled for as long as the
					// session reports the modification as ongoing.
					PrivacySettingsSubPage.this.refreshUI();
				}
			}
		});
		

        // Same pattern as the groups toggle, applied to timetable sharing.
        this.timetableOnOffOptionView.setOnCheckedChangeListener(new OLLAOnCheckListener(OLLAAppAction.PRIVACY_TIMETABLE_TOGGLE) {
			@Override protected void onCheckedChangedImpl(CompoundButton checkbox, boolean is_checked,
					@NonNull OLLAUIActionListenerCallback uiActionListenerCallback) {
				if(PrivacySettingsSubPage.this.refreshingUI == false) {
					PrivacySettingsSubPage.this.timetableOnOffOptionView.setEnabled(false);
					PrivacySettingsSubPage.this.controller.getWebserviceAPISubController().putCurrentUserTimetableVisibility(is_checked ? 1 : 0);
					uiActionListenerCallback.onUIActionCompleted();
					PrivacySettingsSubPage.this.refreshUI();
				}
			}
		});
	}
	
	@Override
	protected void refreshUIRun() {
		super.refreshUIRun();
		
		// Set before any setChecked call so that the toggle listeners ignore them.
		this.refreshingUI = true;
		
		User user = this.controller.getSessionManager().getCurrentUser();
		// With no user, or with a modification pending, both toggles are disabled while their
		// checked state and the group rows keep their previous values. The wait view is not hidden
		// in this branch.
		if(user == null || this.controller.getSessionManager().isCurrentUserModificationOnGoing()) {
					
			/* We could also consider displaying an error message here */
			
			this.groupsOnOffOptionView.setEnabled(false);
			this.timetableOnOffOptionView.setEnabled(false);
		}
		else {

            // A null flag counts as visible, so a user whose is_membership_visible is null sees
            // the toggle checked. The same default applies to user_cal_share.
            this.groupsOnOffOptionView.setChecked((user.is_membership_visible == null) ? true : user.is_membership_visible.booleanValue());
			this.timetableOnOffOptionView.setChecked((user.user_cal_share == null) ? true : user.user_cal_share.booleanValue());
			this.groupsOnOffOptionView.setEnabled(true);
			this.timetableOnOffOptionView.setEnabled(true);
			
			// Runs after the master toggle is set, so updateSocialGroupsListRun decides visibility
			// from the fresh state. The group list comes from the model's unread content counter.
			updateSocialGroupsListRun(this.controller.getModel().getUnreadContentCounter().getUserSocialGroupsList());
			
			
			// The wait view is hidden only once user data has been shown.
			this.setWaitViewVisible(false);
		}
		
		
		// Cleared at the end so that later user taps send requests again.
		this.refreshingUI = false;
	}

}
