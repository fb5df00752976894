/*
 * Chat mode for OtherUserSubPage. It reports the chat layout, title and analytics context. It
 * builds a UserPageDisplayChatManager lazily on the first refresh where the app configuration,
 * current user and the page's other user are all available, then forwards every later refresh to
 * it. Images selected in the activity with picture type 3 are sent through the manager, or held
 * until the manager exists.
 */
package com.dravizo.view.page.userprofile.userpage;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.dravizo.R;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.mainactivity.listener.OLLActivityAdapter;
import com.dravizo.controller.mainactivity.listener.OLLActivityListener;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.AppConfiguration;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.view.MainView;

class UserPageDisplayChat extends AbstractUserPageDisplay {

	/**
	 * Image picked before the manager existed; it is handed to the manager's constructor.
	 */
	@Nullable
	private Bitmap initialImageToSend = null;

	/**
	 * Created at most once, in refreshUIRun, and then kept for the life of this display.
	 */
	@Nullable
	private UserPageDisplayChatManager userPageDisplayChatManager = null;


	UserPageDisplayChat(OLLController _controller, MainView _mainView, OtherUserSubPage _parentPage) {
		super(_controller, _mainView, _parentPage);
	}

	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.OTHER_USER_CHAT;
	}

	@Override
	public int getLayoutID() {
		return R.layout.subpage_other_user_chat;
	}

	@Override
	public int getTitleStringResId() {
		return R.string.chat;
	}

	@Override
	public void initComponents(View _contentView) {

		parentPage.addActivityListener(new OLLActivityAdapter() {
			@Override
			public void imageSelected(@NonNull OLLActivityListener.SelectedImageInfo _result) {
				if (_result.pictureType == 3) {
					synchronized (this) {
						// Before the manager exists, the latest picked image replaces any earlier
						// one held here.
						if (userPageDisplayChatManager == null) {
							initialImageToSend = _result.selectedBitmap;
						} else {
							userPageDisplayChatManager.actionImageMessage(_result.selectedBitmap);
						}
					}
				}
			}
		});
	}

	@Override
	public void refreshUIRun() {
		// Any missing input returns early without creating the manager; the next refresh tries
		// again.
		if (userPageDisplayChatManager == null) {
			AppConfiguration appConfiguration = controller.getModel().getSchoolInfo().getAppConfiguration();
			if (appConfiguration == null) {
				return;
			}
			User currentUser = controller.getSessionManager().getCurrentUser();
			if (currentUser == null) {
				return;
			}
			User otherUser = parentPage.otherUser;
			if (otherUser == null) {
				return;
			}

			// The null check is repeated inside the lock so two concurrent refreshes cannot create
			// two managers.
			synchronized (this) {
				if (userPageDisplayChatManager == null) {
					userPageDisplayChatManager = new UserPageDisplayChatManager(controller, mainView, parentPage, appConfiguration, currentUser, otherUser, parentPage.getView(), initialImageToSend);
					// The new manager is added to the page's killable resources.
					parentPage.addKillableResource(userPageDisplayChatManager);
				}
			}
		}

		// Reached only once the manager exists, since every early return above leaves it null.
		userPageDisplayChatManager.refreshUI();
	}


}
