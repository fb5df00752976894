package com.dravizo.view.page.attendance;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAOnRatingBarChangeListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.ratingbar.TintableRatingBar;
import com.dravizo.androidutils.view.uicomponents.webimageview.AbstractWebImageView;
import com.dravizo.controller.service.AnalyticsManager;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.pushnotification.PushNotification;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.CampusServiceProvider;
import com.dravizo.studentlifemobileapi.resource.Event;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.subresource.UserVerifiedCheckin;
import com.dravizo.utils.Callback;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.attendance.ratableobjects.RatableItemContent;
import com.dravizo.view.page.attendance.ratableobjects.RatableItemInterface;
import com.dravizo.view.page.attendance.ratableobjects.RatableServiceProviderInterface;
import com.dravizo.view.page.events.EventDetailsSubPage;
import com.dravizo.view.page.generic.AbstractTransparentBackgroundSubPage;

import java.util.List;
import java.util.Map;

/**
 * SubPage that allows the user to rate something ie a campus service provider or events
 *
 */
public class RatingSubPage<T> extends AbstractTransparentBackgroundSubPage {

	/**
	 * Amount of time since checkin after which the user is prompted to rate it
	 */
	public static long CHECKIN_TIME_TO_RATE_SECONDS = DateUtils.HOUR_IN_MILLIS / 1000L;

	///////////////////////////////////////////////////////////////////////////
	// Fields
	///////////////////////////////////////////////////////////////////////////

	/**
	 * The object we are rating
	 */
	@NonNull
	private final RatableItemInterface<T> ratableItemInterface;
	/**
	 * Set only from a successful putRating result and exposed through getUpdatedContent.
	 */
	@Nullable
	private T updatedItem = null;

	// root
	private ScrollView rootScrollView;

	// main content area
	private AbstractWebImageView imageView;
	private TextView titleTextView;
	private TextView subTitleTextView;
	private TintableRatingBar ratingBar;
	private TextView ratingQuestionTextView;
	private EditText commentEditText;

	private TextView submitButton;

	///////////////////////////////////////////////////////////////////////////
	// Constructor
	///////////////////////////////////////////////////////////////////////////

	/**
	 * @param _mainView
	 * @param ratableItemInterface
	 */
	public RatingSubPage(@NonNull MainView _mainView, @NonNull RatableItemInterface<T> ratableItemInterface) {
		super(_mainView);
		this.ratableItemInterface = ratableItemInterface;
	}


	///////////////////////////////////////////////////////////////////////////
	// get information from the UI
	///////////////////////////////////////////////////////////////////////////

	/**
	 * Returns the current rating value, rounded up to a whole star
	 *
	 * @return the rating value expressed as a percent:
	 * 		with 5 stars it returns 0%, 20%, 40%, 60%, 80% or 100%
	 */
	private int getUserRatingPercent() {

		int numStars = this.ratingBar.getNumStars();
		// Converts the percent back to a star count, rounding any partial star up. For example,
		// with 5 stars and 30% the result is ceil(1.5) = 2 stars.
		int ratingInt = (int) Math.ceil(this.ratingBar.getRatingPercent() / 100f * numStars);

		// Turns the whole-star count back into a percent, so 2 of 5 stars gives 40. With numStars
		// at 0 the float division gives NaN and the cast yields 0.
		return (int) (((float) ratingInt / numStars) * 100f);
	}



	///////////////////////////////////////////////////////////////////////////
	// static methods
	///////////////////////////////////////////////////////////////////////////

	/**
	 *
	 * @param _mainView
	 * @return true when a prompt was shown
	 */
	private static boolean promptForEventRating(MainView _mainView) {

		if (_mainView.getController().getModel().getUnreadContentCounter().isUnratedAttendedEventListInitialized()) {
			List<Event> unratedAttendedEventList = _mainView.getController().getModel().getUnreadContentCounter().getUnratedAttendedEventList();
			for (final Event event : unratedAttendedEventList) {

				// Event end times are in seconds, so the current time is converted from
				// milliseconds before comparing.
				if (event.end < (System.currentTimeMillis() / 1000L)) {
					// we need to check if it was RATED by the user
					_mainView.getController().getWebserviceAPISubController().getEvent(event.id, new GetRequestCallBack<Event>() {
						@Override
						protected void requestResult(@Nullable Event _response) {
							if (_response != null) {
								// A user_rating_percent of -1 means the event is still unrated, so
								// its details page is opened to collect the rating.
								if (Integer.valueOf(-1).equals(_response.user_rating_percent)) {
									// open the event details
									_mainView.openPage(new EventDetailsSubPage(_mainView, _response.id, _response.store_id));
								}
								else {
									// already rated, remove it from the list
									_mainView.getController().getModel().getUnreadContentCounter().removeUnratedAttendedEventFromList(_response.id);
								}
							}
						}
					});
					// Returns true as soon as a request is sent, before the result is known. Even
					// if the event turns out to be rated, no service provider prompt is tried on
					// this call.
					return true;
				}
			}
		}
		return false;
	}


	/**
	 * Prompts for rating (Event or CampusServiceProvider) if needed
	 *
	 * If the current Top page is RatingSubPage, it will not prompt
	 *
	 * @param _mainView
	 */
	public static void promptForForcedRatingIfNeeded(MainView _mainView) {
		promptForForcedRatingIfNeeded(_mainView, false);
	}

	/**
	 * Prompts for rating (Event or CampusServiceProvider) if needed
	 *
	 * If the current Top page is RatingSubPage, it will not prompt
	 *
	 * @param _mainView
	 * @param _forcePrompt will prompt even if a RatingSubPage is already displayed
	 */
	private static void promptForForcedRatingIfNeeded(MainView _mainView, boolean _forcePrompt) {

		// Skips prompting while a RatingSubPage is on top so pages do not stack. After a submit
		// the caller forces the prompt because the closing page may still be on top.
		if (_forcePrompt || !(_mainView.getPagesContainer().getTopPage() instanceof RatingSubPage)) {

			// Events take priority. Service providers are only checked when no ended unrated event
			// caused a request.
			if (!promptForEventRating(_mainView)) {

				promptForServiceProviderRating(_mainView);
			}
		}

	}


	/**
	 * Prompts for rating service provider feedback if needed
	 *
	 * @param _mainView
	 */
	private static void promptForServiceProviderRating(MainView _mainView) {

		if (_mainView.getController().getModel().getUnreadContentCounter().isUnratedServiceProviderInitialized()) {

			List<CampusServiceProvider> unratedServiceProviderList = _mainView.getController().getModel().getUnreadContentCounter().getUnratedServiceProviderList();
			// With CHECKIN_TIME_TO_RATE_SECONDS at 3600 this is 3,600,000 ms. A check-in at 10:00
			// becomes eligible after 11:00.
			long oneHourInMS = CHECKIN_TIME_TO_RATE_SECONDS * 1000;
			long oneHourAgo = System.currentTimeMillis() - oneHourInMS;
			for (final CampusServiceProvider csp : unratedServiceProviderList) {

				UserVerifiedCheckin oldestUnratedUserVerifiedCheckin = csp.getOldestUnratedUserVerifiedCheckin();
				if (oldestUnratedUserVerifiedCheckin == null) {
					// update the local cache
					_mainView.getController().getModel().getUnreadContentCounter().removeUnratedServiceProviderFromList(csp.id);
					continue;
				}

				// checkin_time is in seconds and is scaled to milliseconds to compare with
				// oneHourAgo.
				if (oldestUnratedUserVerifiedCheckin.checkin_time * 1000L < oneHourAgo) {

					// fetch the latest data before prompting
					_mainView.getController().getWebserviceAPISubController().getAllServiceProviderFeedbackNotRated(new Callback<List<CampusServiceProvider>>() {
						@Override
						public void result(@Nullable List<CampusServiceProvider> _result) {

							if (_result != null) {
								for (CampusServiceProvider c : _result) {

									// Only the fresh server copy of the provider chosen in the
									// loop is considered. Other entries in the result are ignored.
									if (c != null && c.id == csp.id) {

										UserVerifiedCheckin oldestUnratedUserVerifiedCheckin = c.getOldestUnratedUserVerifiedCheckin();
										if (oldestUnratedUserVerifiedCheckin == null) {
											// update the local cache
											_mainView.getController().getModel().getUnreadContentCounter().removeUnratedServiceProviderFromList(csp.id);
											// The continue keeps scanning the result, but the
											// removal after the loop then runs a second time for
											// the same id.
											continue;
										}

										_mainView.openPage(new RatingSubPage<CampusServiceProvider>(_mainView, new RatableServiceProviderInterface(_mainView.getController(), c, oldestUnratedUserVerifiedCheckin)));

										return;
									}
								}

								// update the local cache
								_mainView.getController().getModel().getUnreadContentCounter().removeUnratedServiceProviderFromList(csp.id);
							}
						}
					});

					// Stops after the first eligible provider, so at most one fetch and one prompt
					// happen per call.
					return;
				}
			}
		}
	}

	///////////////////////////////////////////////////////////////////////////
	// UI methods
	///////////////////////////////////////////////////////////////////////////

	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return ratableItemInterface.getAnalyticsContext();
	}

	@Override
	protected int getSubLayoutID() {
		return R.layout.subpage_item_rating_content;
	}

	@Override
	protected int getSoftInputMode() {
		// pan the window when the soft keyboard opens
		return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
	}

	@Override
	protected void initSubComponents(@NonNull View _rootView) {

		this.rootScrollView = _rootView.findViewById(R.id.subpage_item_rating_root_scrollview);

		// main content area
		this.imageView = _rootView.findViewById(R.id.subpage_item_rating_image_view);
		this.titleTextView = _rootView.findViewById(R.id.subpage_item_rating_title_textview);
		this.subTitleTextView = _rootView.findViewById(R.id.subpage_item_rating_subtitle_textview);
		this.ratingBar = _rootView.findViewById(R.id.subpage_item_rating_ratingbar);
		// Kept disabled until refreshUIRun has filled it, so the initial values are not reported
		// as user actions.
		this.ratingBar.setEnabled(false);
		this.ratingQuestionTextView = _rootView.findViewById(R.id.subpage_item_rating_question);
		this.commentEditText = _rootView.findViewById(R.id.subpage_item_rating_comment_edittext);

		// submit button
		this.submitButton = _rootView.findViewById(R.id.subpage_item_rating_submit_button);
		// Stays disabled until content is loaded and isSubmitButtonEnabled accepts the current
		// rating.
		this.submitButton.setEnabled(false);

		this.addModelListener(new OLLModelAdapter() {
			@Override
			public boolean onPushNotificationIntercepted(PushNotification _notification) {
				// The item gets first chance to consume the notification, and the default handling
				// applies otherwise.
				return ratableItemInterface.onPushNotificationIntercepted(_notification) || super.onPushNotificationIntercepted(_notification);
			}
		});

		this.refreshUI();
	}

	@Override
	protected void refreshUIImpl(Runnable runWithSubInitUIThread) {

		ratableItemInterface.fetchContent(new Callback<RatableItemContent<T>>() {
			@Override
			public void result(@Nullable final RatableItemContent<T> _result) {

				// Without content there is nothing to rate, so the page closes.
				if (_result == null) {
					closeSubPage();
				}
				else {

					// The fetch callback may arrive off the UI thread, and views must only be
					// touched on it.
					controller.getMainActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							refreshUIRun(_result);
						}
					});
				}
			}
		});
	}

	/**
	 * Must run on the UI thread. It is called again on each refresh, which adds one more
	 * TextWatcher to the comment field every time an unrated item is shown.
	 */
	private void refreshUIRun(@NonNull RatableItemContent ratableItemContent) {

		this.setWaitViewVisible(false);

		// fill the UI
		this.imageView.setBitmapUrl(ratableItemContent.getThumbImageUrl());

		String title = ratableItemContent.getTitle();
		this.titleTextView.setText(title);

		String subTitle = ratableItemContent.getSubTitle();
		if (Utils.isStringNullOrEmpty(subTitle)) {
			this.subTitleTextView.setVisibility(View.GONE);
		}
		else {
			this.subTitleTextView.setVisibility(View.VISIBLE);
			this.subTitleTextView.setText(subTitle);
		}

		String questionText = ratableItemContent.getQuestionText();
		if (Utils.isStringNullOrEmpty(questionText)) {
			this.ratingQuestionTextView.setVisibility(View.GONE);
		}
		else {
			this.ratingQuestionTextView.setVisibility(View.VISIBLE);
			this.ratingQuestionTextView.setText(questionText);
		}

		// keep the rating bar disabled while it is being filled,
		// the listeners only report changes made while it is enabled
		this.ratingBar.setEnabled(false);


		// A null percent or -1 both mean the item is not rated yet, the same -1 sentinel that
		// promptForEventRating checks for events.
		boolean alreadyRated = ratableItemContent.getUserRatingPercent() != null && ratableItemContent.getUserRatingPercent() != -1;
		if (alreadyRated) {
			this.ratingBar.setOnRatingBarChangeListener(new OLLAOnRatingBarChangeListener(OLLAAppAction.RATING_CHANGED) {
				@Override
				protected void onRatingChangedImpl(RatingBar _ratingBar, float _rating, boolean _fromUser, OLLAUIActionListenerCallback _ollaUIActionListenerCallback) {

					// The listener also fires when the code sets the value, such as when the
					// stored rating is restored. That event is reported only once the bar is
					// enabled at the end of refreshUIRun.
					if (ratingBar.isEnabled()) {
						_ollaUIActionListenerCallback.onUIActionCompleted();
					}
				}
			});

			this.ratingBar.setRatingPercentRatio(ratableItemContent.getUserRatingPercent());

			if (Utils.isStringNullOrEmpty(ratableItemContent.getUserFeedbackText())) {
				this.commentEditText.setText("");
			}
			else {
				this.commentEditText.setText(ratableItemContent.getUserFeedbackText());
			}

			if (ratableItemContent.hasFeedbackHintText()) {
				this.commentEditText.setHint(R.string.rating_comment_hint);
			}
			else {
				this.commentEditText.setHint("");
			}

			this.submitButton.setText(R.string.update_rating);
		}
		else {

			this.ratingBar.setOnRatingBarChangeListener(new OLLAOnRatingBarChangeListener(OLLAAppAction.RATING_CHANGED) {
				@Override
				protected void onRatingChangedImpl(RatingBar ratingBar2, float rating, boolean fromUser, OLLAUIActionListenerCallback ollaUIActionListenerCallback) {

					// scroll to the submit button when rating changes
					rootScrollView.smoothScrollTo(0, submitButton.getTop());

					if (ratingBar.isEnabled()) {
						ollaUIActionListenerCallback.onUIActionCompleted();
					}

					updateSubmitButtonStateRun();
				}
			});

			this.commentEditText.setText("");

			this.commentEditText.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				@Override
				public void afterTextChanged(Editable s) {
					updateSubmitButtonStateRun();
				}
			});

			this.submitButton.setText(R.string.submit_rating);
		}

		this.submitButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.ATTENDANCE_FEEDBACK) {
			@Override
			public void onClickImpl( View _v, OLLAUIActionListenerCallback _ollauiActionListenerCallback) {

				setWaitViewVisible(true);

				int rating = getUserRatingPercent();
				String comment = commentEditText.getText().toString();

				ratableItemInterface.putRating(rating, comment, new Callback<RatableItemContent<T>>() {

					@Override
					public void result(@Nullable RatableItemContent<T> _result) {

						if (_result == null) {
							// On failure the controls are enabled again so the user can retry. The
							// page stays open.
							setWaitViewVisible(false);
						}
						else {

							// store the updated object so it can be returned by getUpdatedContent
							updatedItem = _result.getSourceObject();

							// The request may finish after the page was killed. In that case the
							// toast, close and follow-up prompt are skipped, but updatedItem is
							// still stored.
							if (!killed) {
								// only if this page is still running
								AndroidUtils.showShortToastMessage(controller.getMainActivity(), R.string.thank_you_for_your_feedback);

								// close sub page
								closeSubPage();

								// prompt for next piece of feedback if needed
								promptForForcedRatingIfNeeded(mainView, true); //we force the prompt that way, validation will occur again
							}
						}
					}
				});

				Map<String, String> analyticsExtraEventProperties = new AnalyticsManager.EventPropertiesBuilder().build();
				analyticsExtraEventProperties.put(AnalyticsManager.EventProperties.OBJECT_NAME.friendlyName, titleTextView.getText().toString());

				_ollauiActionListenerCallback.onUIActionCompleted(ratableItemInterface.getSubmitFeedbackExtraInt(), analyticsExtraEventProperties);
			}
		});

		// set the initial rating value if one is provided
		if (ratableItemInterface.getInitialRatingAssignment() != null) {
			// A preset rating is applied while the bar is still disabled. For an unrated item its
			// listener still refreshes the submit button state.
			this.ratingBar.setRatingPercentRatio(ratableItemInterface.getInitialRatingAssignment());
		}

		// Enabling only now lets the programmatic rating assignments above pass without reporting
		// a user action.
		this.ratingBar.setEnabled(true);

		// Brings the button state in line with the restored or initial rating. For an
		// already-rated item, neither the bar nor the comment field calls this on later changes.
		updateSubmitButtonStateRun();
	}


	/**
	 * Updates the submit button state
	 * Assumes UI thread
	 */
	private void updateSubmitButtonStateRun() {

		// we need the Checks since it might be called before initSubComponents is called!
		if (this.submitButton != null && this.ratingBar != null && this.commentEditText != null) {

			this.submitButton.setEnabled(ratableItemInterface.isSubmitButtonEnabled(getUserRatingPercent()));
		}
	}

	@Override
	public boolean canBeClosedWithBackButton() {
		// only when the item can be closed without rating
		return ratableItemInterface.canCloseWithoutRating();
	}

	@Override
	protected boolean canClickOutSideToClose() {
		return ratableItemInterface.canCloseWithoutRating();
	}

	@Override
	public void setWaitViewVisible(final boolean _visible) {

		super.setWaitViewVisible(_visible);

		// Posted to the UI thread because this may be called from a network callback. Turning the
		// wait view off enables submit regardless of isSubmitButtonEnabled.
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ratingBar.setEnabled(!_visible);
				commentEditText.setEnabled(!_visible);
				submitButton.setEnabled(!_visible);
			}
		});
	}


	/**
	 * Null until a submit succeeds. After that it holds the source object returned by putRating.
	 */
	@Nullable
	public T getUpdatedContent() {
		return updatedItem;
	}
}
