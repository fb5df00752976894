/*
 * Shows another user's page in one of three modes, chat, timetable or profile. It delegates
 * layout, title, analytics context, component setup and refresh to a display object chosen from
 * the page params. Pages open through openOtherUserSubPage, which turns away invalid ids, the
 * current user's own id and schools with chat disabled, or are rebuilt from JSON through BUILDER.
 * Each refresh caches the current user and app configuration, fetches the other user into
 * otherUser for the display to read, then runs the display's refresh on the UI thread. The context
 * button offers blocking or unblocking that user.
 */
package com.dravizo.view.page.userprofile.userpage;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.OLLNotificationsManager;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.pushnotification.PushNotification;
import com.dravizo.controller.service.session.listener.OLLSessionManagerAdapter;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.AppConfiguration;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.tuple.Tuple2NN;
import com.dravizo.view.MainView;
import com.dravizo.view.PageFactory;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.students.ProfilePage;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This page displays information about a user (profile, chat or timetable) and
 * allows blocking a user
 */
public final class OtherUserSubPage extends AbstractSubPage {

	/**
	 * Recreates the page from saved JSON params; buildPage casts the params to PageParams, so it
	 * expects params produced by buildPageParams.
	 */
	public static final PageFactory.AbstractPageBuilder<OtherUserSubPage> BUILDER = new PageFactory.AbstractPageBuilder<OtherUserSubPage>() {
		@Override
		public OtherUserSubPage buildPage(MainView _mainView, PageFactory.AbstractPageParams<OtherUserSubPage> _pageParams) {
			return new OtherUserSubPage(_mainView, (PageParams)_pageParams);
		}

		@Override
		public PageFactory.AbstractPageParams<OtherUserSubPage> buildPageParams(JSONObject _params) throws JSONException {
			return new PageParams(_params);
		}
	};



	/**
	 * Holds the last non-null app configuration seen by refreshUIRun; a later null from the model
	 * does not clear it.
	 */
	@Nullable
	private AppConfiguration appConfiguration = null;
	@Nullable
	private User currentUser = null;
	/**
	 * Package-private so the display objects can read it; null until the first successful user
	 * fetch and replaced on each later one.
	 */
	@Nullable
	User otherUser = null;
	/**
	 * Chosen once in the constructor from the view mode and never changed.
	 */
	private final AbstractUserPageDisplay userPageDisplay;


	/**
	 * Profile mode is private, so outside callers reach it only through the two-argument
	 * openOtherUserSubPage.
	 */
	private static final int VIEW_MODE_PROFILE = 0;
	public static final int VIEW_MODE_CHAT = 1;
	public static final int VIEW_MODE_TIMETABLE = 2;


	/**
	 * Constructor
	 *
	 * @param _mainView	the main view
	 * @param _otherUserId	the 'other user id'
	 * @param _viewMode    the view mode
	 */
	private OtherUserSubPage(final MainView _mainView, final int _otherUserId, final int _viewMode) {
		this(_mainView, new PageParams(_otherUserId, _viewMode));
	}

	/**
	 * Constructor
	 *
	 * @param _mainView	the main view
	 * @param _params   the page params
	 */
	private OtherUserSubPage(MainView _mainView, PageParams _params) {
		super(_mainView, _params);

		// Any view mode other than chat or timetable, including unknown values, falls back to the
		// profile display.
		if (_params.viewMode == VIEW_MODE_CHAT) {
			userPageDisplay = new UserPageDisplayChat(controller, mainView, this);
		} else if (_params.viewMode == VIEW_MODE_TIMETABLE) {
			userPageDisplay = new UserPageDisplayTimetable(controller, mainView, this);
		} else {
			userPageDisplay = new UserPageDisplayProfile(controller, mainView, this);
		}
	}

	/**
	 * Opens the profile of the given user, or offers to open the own profile
	 * if the id is the current user's.
	 *
     * @param _mainView	the main view
     * @param _otherUserId	the 'other user id'
	 */
	public static void openOtherUserSubPage(MainView _mainView, int _otherUserId) {
		int viewMode = VIEW_MODE_PROFILE;
		openOtherUserSubPage(_mainView, _otherUserId, viewMode);
	}

	/**
	 * Opens the page of the given user in the given view mode, or offers to open
	 * the own profile if the id is the current user's.
	 *
	 * @param _mainView	the main view
	 * @param _otherUserId	the 'other user id'
	 * @param _viewMode    the view mode
	 */
	public static void openOtherUserSubPage(final MainView _mainView, int _otherUserId, int _viewMode) {

		OLLController controller = _mainView.getController();
		User currentUser = controller.getSessionManager().getCurrentUser();

		// A non-positive id or a missing session opens nothing and shows no message.
		if (_otherUserId <= 0 || currentUser == null) {
			return;
		}

		// Opening one's own id asks for confirmation and opens ProfilePage instead of this page.
		if (currentUser.id == _otherUserId) {

			AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(controller.getMainActivity())

					// message and buttons
					.setMessage(R.string.open_own_profile_confirmation)
					.setYesOptionText(R.string.yes)
					.setNoOptionText(R.string.no)

					// actions
					.setYesActionRunnable(new Runnable() {
						@Override
						public void run() {
							_mainView.openPage(new ProfilePage(_mainView));
						}
					})
			);

			return;
		}


		// When the school has chat disabled, no page opens in any mode, profile and timetable
		// included.
		if (!controller.getModel().getSchoolInfo().isChatEnabled()) {
			return;
		}

		// The constructors are private, so this method and BUILDER are the only ways to create the
		// page.
		OtherUserSubPage otherUserPage = new OtherUserSubPage(_mainView, _otherUserId, _viewMode);
		_mainView.openPage(otherUserPage);

	}

	@Override
	protected void actionContextButton(OLLAUIActionListenerCallback _actionCallback) {
		// Does nothing, and never calls the action callback, until the other user has been loaded.
		if (otherUser != null) {


			int dialogOptionStringRsrcId;
			String dialogMessage;
			String dialogYesOptionText;
			String dialogNoOptionText;

			final Runnable dialogYesActionRunnable;

			// Blocking is offered only when is_blocked is exactly false; null or true both lead to
			// the unblock option.
			if (Boolean.FALSE.equals(otherUser.is_blocked)) {

				dialogOptionStringRsrcId = R.string.block_this_user;

				dialogMessage = controller.getMainActivity().getString(R.string.block_x_question, otherUser.username);
				dialogYesOptionText = controller.getMainActivity().getString(R.string.block);
				dialogNoOptionText = controller.getMainActivity().getString(R.string.cancel);


				dialogYesActionRunnable = new Runnable() {
					@Override
					public void run() {
						// The wait view stays up until the block request answers.
						setWaitViewVisible(true);

						controller.getWebserviceAPISubController().putUserBlock(getPageParams().otherUserId, new PutRequestCallBack<User>() {
							@Override
							public void requestResult(User _putResult, int _responseCode, String _errorMessage) {
								if (_putResult == null) {
									// The block did not go through; reload the user, which hides the wait view.
									refreshUI();
									return;
								}

								AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(controller.getMainActivity())
										.setTitle(R.string.added_to_blocklist)
										.setMessage(R.string.how_to_unblock_message));

								// After a successful block the page closes.
								closeSubPage();
							}
						});
					}
				};

			} else {

				dialogOptionStringRsrcId = R.string.unblock_this_user;

				dialogMessage = controller.getMainActivity().getString(R.string.unblock_x_question, otherUser.username);
				dialogYesOptionText = controller.getMainActivity().getString(R.string.unblock);
				dialogNoOptionText = controller.getMainActivity().getString(R.string.cancel);


				dialogYesActionRunnable = new Runnable() {
					@Override
					public void run() {
						setWaitViewVisible(true);

						controller.getWebserviceAPISubController().putUserUnblock(getPageParams().otherUserId, new PutRequestCallBack<User>() {
							@Override
							public void requestResult(User _putResult, int _responseCode, String _errorMessage) {
								// The user is reloaded whatever the outcome, so the next menu
								// reflects the server's blocked state.
								refreshUI();
							}
						});
					}
				};

			}

			// The menu holds a single choice whose label, confirmation text and action come from
			// the branch above.
			AndroidUtils.OLLMultiChoiceDialogParams params = new AndroidUtils.OLLMultiChoiceDialogParams(controller.getMainActivity(), 1);
			params.addChoice(OLLAAppAction.DIALOG_OPTION_BLOCK)
					.setName(dialogOptionStringRsrcId)
					.setRunnable(
							new Runnable() {
								@Override
								public void run() {
									AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(controller.getMainActivity())

											// message and buttons
											.setMessage(dialogMessage)
											.setYesOptionText(dialogYesOptionText)
											.setNoOptionText(dialogNoOptionText)

											// actions
											.setYesActionRunnable(dialogYesActionRunnable)
									);
								}
							}

				);

			AndroidUtils.showMultiChoiceDialog(params);

			// The callback fires as soon as the menu is shown, before the user picks anything.
			_actionCallback.onUIActionCompleted();

		}
	}


	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return userPageDisplay.getAnalyticsCurrentContext();
	}


	@Override
	public int getLayoutID() {
		return userPageDisplay.getLayoutID();
	}

	public int getOtherUserId() {
		return getPageParams().otherUserId;
	}

	@Override
	public PageParams getPageParams() {
		return (PageParams) super.getPageParams();
	}

	@Override
	public String getPageUniqueID() {
		// The id and view mode are appended as text after the base id because the left operand is
		// a String; id 42 in mode 1 adds "421", giving each user and mode its own page id.
		return super.getPageUniqueID() + getPageParams().otherUserId + getPageParams().viewMode;
	}

	@Override
	protected int getTitleStringResId() {
		return userPageDisplay.getTitleStringResId();
	}

	@Override
	protected void getViewedNotification(List<Tuple2NN<OLLNotificationsManager.NotificationsTag, Integer>> _notificationsTagsCollection) {
		// Registers new-chat-message notifications keyed by the other user's id as the ones this
		// page covers.
		_notificationsTagsCollection.add(new Tuple2NN<>(OLLNotificationsManager.NotificationsTag.NEW_CHAT_MESSAGE, getPageParams().otherUserId));
	}

	@Override
	public void initComponents(View _contentView) {
		// Hidden until refreshUIRun has loaded the other user and the display asks for a button.
		setContextButtonVisible(false);

		// The display sets up its views before any refresh reaches it.
		this.userPageDisplay.initComponents(_contentView);

		// A change of the current user triggers a full reload.
		addSessionManagerListener(new OLLSessionManagerAdapter() {
			@Override
			public void currentUserChanged() {
				refreshUI();
			}
		});

		addModelListener(new OLLModelAdapter() {
			@Override
			public void appConfigurationChanged() {
				refreshUI();
			}

			@Override
			public boolean onPushNotificationIntercepted(PushNotification _pushNotification) {
				// Refresh on notifications of type 201 or 211 about the displayed user
				if ((_pushNotification.type == 201 || _pushNotification.type == 211) && Integer.valueOf(getOtherUserId()).equals(_pushNotification.user_id)) {
					refreshUI();

				}

				return false;
			}
		});

		// Starts the first load; later loads come from the listeners registered above.
		refreshUI();
	}

	@Override
	protected void refreshUIRun() {
		super.refreshUIRun();

		// The current user and app configuration are cached only when non-null, so a passing null
		// keeps the last known values.
		User currentUser = controller.getSessionManager().getCurrentUser();
		if (currentUser != null) {
			this.currentUser = currentUser;
		}

		AppConfiguration appConfiguration = controller.getModel().getSchoolInfo().getAppConfiguration();
		if (appConfiguration != null) {
			this.appConfiguration = appConfiguration;
		}

		// Without both values, no request is made and the page keeps its current state until a
		// later refresh.
		if (this.currentUser != null && this.appConfiguration != null) {

			controller.getWebserviceAPISubController().getUserFromId(getPageParams().otherUserId, new GetRequestCallBack<User>() {
				@Override
				public void requestResult(User _otherUser) {
					// A null user closes the page.
					if (_otherUser == null) {
						closeSubPage();
					} else {
						// otherUser must be set before the display refresh runs, because the chat
						// display returns early while it is null.
						OtherUserSubPage.this.otherUser = _otherUser;
						if (userPageDisplay.hasContextButton()) {
							setContextButtonVisible(true);
						}

						setWaitViewVisible(false);
						// The display's refresh is posted with runOnUiThread so its view work
						// happens on the UI thread.
						controller.getMainActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								userPageDisplay.refreshUIRun();
							}
						});
					}
				}

			});

		}

	}

	/**
	 * Identifies which user and view mode a page shows; it is built either directly or from JSON.
	 */
	public static class PageParams extends PageFactory.AbstractPageParams<OtherUserSubPage> {

		public final int otherUserId;
		public final int viewMode;


		public PageParams(int _otherUserId, int _viewMode) {
			this.otherUserId = _otherUserId;
			this.viewMode = _viewMode;
		}

		public PageParams(JSONObject _params) throws JSONException {
			super(_params);
			// Both keys must be present as ints; otherwise getInt throws JSONException and the
			// page cannot be rebuilt.
			this.otherUserId = _params.getInt("otherUserId");
			this.viewMode = _params.getInt("viewMode");
		}

	}


}
