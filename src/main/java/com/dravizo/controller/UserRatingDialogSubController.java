/*
 * Decides, on each back press that would leave the app, whether to show the rating dialog instead.
 * Whether the user may be asked comes from the choice stored in UserRatingChoiceSubModel and from
 * the session's current user. The exit count kept in that same sub-model is advanced here and
 * compared with APP_EXITS_BEFORE_PROMPT. The dialog's three buttons write the new choice back to
 * the sub-model, and only two of them then run the exit callback.
 */
package com.dravizo.controller;

import android.support.annotation.NonNull;

import com.dravizo.OLLAppConstants;
import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.AndroidUtils.OLLDialogParams;
import com.dravizo.controller.mainactivity.MainActivity;
import com.dravizo.model.OLLModel;
import com.dravizo.model.UserRatingChoiceSubModel;

/**
 * Asks a signed-in user to rate the app on the store, when the user leaves the app with the back
 * button for the APP_EXITS_BEFORE_PROMPT-th time since installing it or since answering "later".
 * "Rate it" opens the app's store page, "No, thanks" never asks again.
 */
public class UserRatingDialogSubController extends AbstractSubController {

	/**
	 * The exits before the user is asked (again)
	 */
	static final int APP_EXITS_BEFORE_PROMPT = 5;

	/**
	 * @param controller the main controller
	 * @param model the main model
	 */
	public UserRatingDialogSubController(OLLController controller, OLLModel model) {
		super(controller, model);
	}

	@Override
	void kill(boolean logout) {
		//nothing to release: the dialog lives with the activity
	}

	/**
	 * Called when a back press is about to leave the app: asks for a rating instead if it is time
	 *
	 * @param _runIfNotIntercepted leaves the app; run unless the dialog is shown, and after its
	 *                             "No, thanks" or "Later"
	 */
	public void showOnInterceptBackEvent(@NonNull final Runnable _runIfNotIntercepted) {
		// Final because the button runnables write to this same sub-model after this method has
		// returned.
		final UserRatingChoiceSubModel userRatingChoice = this.model.getUserRatingChoice();
		int choice = userRatingChoice.getChoice();
		// Only a signed-in user who has never answered, or who answered "later", may be asked;
		// exits made while signed out, or after "Rate it" or "No, thanks", are not counted.
		boolean mayAsk = (choice == UserRatingChoiceSubModel.CHOICE_NONE || choice == UserRatingChoiceSubModel.CHOICE_LATER)
				&& this.controller.getSessionManager().getCurrentUser() != null;
		if (!mayAsk) {
			_runIfNotIntercepted.run();
			return;
		}

		userRatingChoice.incrementAppExitsCount();
		// E.g. a count of 4 becomes 5 here, which is not below 5, so the dialog is shown instead
		// of leaving.
		if (userRatingChoice.getAppExitsCount() < APP_EXITS_BEFORE_PROMPT) {
			_runIfNotIntercepted.run();
			return;
		}

		MainActivity mainActivity = this.controller.getMainActivity();
		AndroidUtils.showOLLDialog(new OLLDialogParams(mainActivity)
				.setMessage(mainActivity.getString(R.string.user_rating_dialog_message, OLLAppConstants.getAppName(mainActivity)))
				.setVerticalButtonsLayout(true)
				.setYesOptionText(R.string.user_rating_dialog_rate)
				.setYesActionRunnable(new Runnable() {
					@Override
					public void run() {
						userRatingChoice.setChoice(UserRatingChoiceSubModel.CHOICE_RATED);
						// The exit callback is not run on this path, so this back press does not
						// leave the app; only the store page is opened.
						controller.startGooglePlayStoreAppPage();
					}
				})
				.setNoOptionText(R.string.user_rating_dialog_never)
				.setNoActionRunnable(new Runnable() {
					@Override
					public void run() {
						userRatingChoice.setChoice(UserRatingChoiceSubModel.CHOICE_NEVER);
						_runIfNotIntercepted.run();
					}
				})
				.setCancelOptionText(R.string.user_rating_dialog_later)
				.setCancelActionRunnable(new Runnable() {
					@Override
					public void run() {
						userRatingChoice.setChoice(UserRatingChoiceSubModel.CHOICE_LATER);
						_runIfNotIntercepted.run();
					}
				})
		);
	}
}
