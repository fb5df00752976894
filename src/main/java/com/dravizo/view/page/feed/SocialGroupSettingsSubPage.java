/*
 * Shows the settings of one social group, found by id: a visibility switch, a notifications switch
 * and a leave button. Each refresh looks the group up again in the model's unread content counter.
 * It then posts refreshUIRun to the UI thread through a background task, and the subpage closes
 * itself if the group is not found. A leave request sets a shared in-progress flag, so later
 * refreshes keep the wait view up instead of rebuilding the switches. Any change to the model's
 * social groups list triggers a refresh.
 */
package com.dravizo.view.page.feed;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.OnOffOptionView;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.SocialGroup;
import com.dravizo.utils.Callback;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.userprofile.settings.PrivacySettingsSubPage;
import com.dravizo.view.page.userprofile.settings.notifications.NotificationSettingsSubPage;

public class SocialGroupSettingsSubPage extends AbstractSubPage {

	
	/**
	 * Id given by the caller; the group object is looked up again from this id on every refresh
	 * rather than kept from construction.
	 */
	private final Integer associatedSocialGroupId;
	
	/**
	 * Null until the first refresh, and whenever the id is not found in the model; the leave
	 * button does nothing while it is null.
	 */
	private SocialGroup associatedSocialGroup = null;
	
	/**
	 * True from sending the leave request until its callback runs; it blocks a second leave click
	 * and makes refreshUIRun keep the wait view shown.
	 */
	private boolean socialGroupRequestOnGoing = false;
	
	private View groupOptionsContainer;
	private OnOffOptionView groupVisibilitySwitch;
	private OnOffOptionView groupNotificationsSwitch;

	public SocialGroupSettingsSubPage(MainView mainView, Integer associatedSocialGroupId) {
		super(mainView);
		
		this.associatedSocialGroupId = associatedSocialGroupId;
	}

	@Override
	public int getLayoutID() {
		return R.layout.subpage_social_group_settings;
	}
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.SOCIAL_GROUP_SETTINGS;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.group_settings;
	}
	
	@Override
	protected void initComponents(View view) {
		
		this.groupOptionsContainer = view.findViewById(R.id.subpage_social_group_settings_options_container);
		this.groupVisibilitySwitch = ((OnOffOptionView) view.findViewById(R.id.component_group_settings_ui_visibility_switch));
		this.groupNotificationsSwitch = ((OnOffOptionView) view.findViewById(R.id.component_group_settings_ui_notifications_switch));
		
		view.findViewById(R.id.component_group_settings_ui_leave_button).setOnClickListener(new OLLAOnClickListener(OLLAAppAction.LEAVE_GROUP) {
			
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
				// Ignores clicks before the group is loaded or while a leave request is pending,
				// so only one membership request from this page is in flight.
				if (SocialGroupSettingsSubPage.this.associatedSocialGroup != null && SocialGroupSettingsSubPage.this.socialGroupRequestOnGoing == false) {
					setWaitViewVisible(true);
					SocialGroupSettingsSubPage.this.socialGroupRequestOnGoing = true;
					// false asks to drop membership of the group.
					SocialGroupSettingsSubPage.this.controller.getWebserviceAPISubController().actionSetSocialGroupMembership(SocialGroupSettingsSubPage.this.associatedSocialGroup.id, false, new Callback<Boolean>() {
						@Override
						public void result(@Nullable Boolean result) {
							SocialGroupSettingsSubPage.this.socialGroupRequestOnGoing = false;
							// A false or null result means the leave did not go through, so the UI
							// is refreshed to remove the wait view and redraw the switches; on
							// success no refresh is issued from this callback.
							if (Boolean.TRUE.equals(result) == false) {
								refreshUI();
							}
						}
					});
					// Reported as completed as soon as the request is sent, not when the server
					// answers.
					callback.onUIActionCompleted();
				}
			}
			
		});
		
		// Refreshes on every social group list change, so the page follows membership changes made
		// anywhere in the model.
		this.addModelListener(new OLLModelAdapter() {
			@Override
			public void socialGroupsListChanged() {
				refreshUI();
			}
		});
		
		this.refreshUI();
	}
	
	@Override
	protected void refreshUIImpl(Runnable onCompleteCallback) {
		// Looked up synchronously before the background hop, so shouldClosePageOnRefreshRun sees
		// the value from this refresh.
		this.associatedSocialGroup = this.controller.getModel().getUnreadContentCounter().getSocialGroupById(this.associatedSocialGroupId);
		// The background task only posts refreshUIRun back to the UI thread; onCompleteCallback
		// below runs right away without waiting for refreshUIRun.
		this.controller.runTaskInBackground(new Runnable() {
			
			@Override
			public void run() {
				SocialGroupSettingsSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
					
					@Override public void run() { refreshUIRun(); }
				});
				
			}
		});
		onCompleteCallback.run();
	}
	
	
	/**
	 * Closing depends only on whether the lookup in refreshUIImpl found the group.
	 */
	protected boolean shouldClosePageOnRefreshRun() { return this.associatedSocialGroup == null; }
	
	@Override
	protected void refreshUIRun() {
		if (this.shouldClosePageOnRefreshRun()) {
			this.closeSubPage();
			return;
		}
		
		// While a leave request is pending the switches are not rebuilt and the wait view stays
		// up; the leave callback clears the flag and refreshes on failure.
		if (this.socialGroupRequestOnGoing) {
			this.setWaitViewVisible(true);
			return;
		}
		
		///////////////////////////////////////////////////////
		// Options Container
		
		if (this.associatedSocialGroup == null) {
			this.groupOptionsContainer.setVisibility(View.GONE);
		} else {
			this.groupOptionsContainer.setVisibility(View.VISIBLE);
			
			// Each listener is cleared before the switch is set from the group and attached again
			// afterwards, so setting the current value is not reported through the old listener,
			// and the new listener uses the group object just looked up.
			this.groupVisibilitySwitch.setOnCheckedChangeListener(null);
			PrivacySettingsSubPage.initSocialGroupSettingView(this.associatedSocialGroup, this.groupVisibilitySwitch);
			this.groupVisibilitySwitch.setOnCheckedChangeListener(PrivacySettingsSubPage.createOnCheckedChangedListener(this.controller, this.groupVisibilitySwitch, this.associatedSocialGroup));
			
			this.groupNotificationsSwitch.setOnCheckedChangeListener(null);
			NotificationSettingsSubPage.initSocialGroupSettingView(this.associatedSocialGroup, this.groupNotificationsSwitch);
			this.groupNotificationsSwitch.setOnCheckedChangeListener(NotificationSettingsSubPage.createOnCheckedChangedListener(this.controller, this.groupNotificationsSwitch, this.associatedSocialGroup));
		}
		
		this.setWaitViewVisible(false);
	}
	
	
}
