/*
 * Shows one campus event's details: image, hosting club, title, average rating, start and end
 * times, location, description, an attendance button or status, and the user's own rating.
 * refreshUI starts everything on the UI thread. It loads the club (by the given id, or else from
 * the event's store_id) and the event itself. It also asks the schedule manager whether the event
 * is already saved. refreshUIEventRun stores the loaded event in currentEvent and draws it, and
 * refreshUILocalRun then picks the attendance state from the current time. The attend-intention
 * request, the QR check-in page and the rating page each redraw the page with the event they
 * return.
 */
package com.dravizo.view.page.events;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAOnRatingBarChangeListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.ratingbar.TintableRatingBar;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebImageView;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.Event;
import com.dravizo.studentlifemobileapi.resource.Store;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.utils.DateFormatUtils;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.attendance.QRScanningSubPage;
import com.dravizo.view.page.attendance.RatingSubPage;
import com.dravizo.view.page.attendance.ratableobjects.RatableEventInterface;
import com.dravizo.view.page.campusdirectory.CampusClubSubPage;
import com.dravizo.view.page.generic.FullImageDisplaySubPage;
import com.dravizo.view.uicomponents.MapLocationDisplayView;

public class EventDetailsSubPage extends AbstractSubPage {
	
	private final int eventId;
	/**
	 * Null only when built with just an event id, in which case the club is fetched from the
	 * loaded event's store_id; when built from a Store it holds that Store's id, or -1 if the
	 * Store was null.
	 */
	@Nullable
	private final Integer campusClubId;
	
	/**
	 * Starts as the Store passed in, if any, and is replaced by each non-null Store that a later
	 * fetch returns.
	 */
	@Nullable
	private Store campusClub;
	
	/**
	 * Set only in refreshUIEventRun, so it stays null until the first event arrives; the schedule,
	 * attend and rating actions read it.
	 */
	@Nullable
	private Event currentEvent = null;
	/**
	 * Written by the schedule manager callback in refreshUILocal; true shows the remove (context)
	 * header button, false shows the add button.
	 */
	private boolean eventInSchedule = false;
	/**
	 * Keeps the automatic rating prompt in refreshUILocalRun to at most one opening per page
	 * instance, even though that method runs on every redraw.
	 */
	private boolean promptedForRating = false;
	
	private WebImageView backgroundImageView;
	
	private View clubContainer;
	private WebImageView clubLogoImageView;
	private TextView clubNameTextView;
	
	private TextView eventTitleTextView;
	private TintableRatingBar averageRatingBar;
	
	private View actionButtonContainer;
	private TextView actionButton;
	
	private View statusContainer;
	private TextView statusTextView;
	
	private View locationContainer;
	private MapLocationDisplayView mapView;
	
	private TextView startTimeTextView;
	private TextView endTimeTextView;
	
	private View detailsContainer;
	private TextView detailsTextView;
	
	private View myRatingContainer;
	private TintableRatingBar myRatingRatingBar;
	private View myRatingHintTextView;
	private View myRatingEditButton;
	
	
	/**
	 * Constructor
	 *
	 * @param mainView the mainView
	 * @param eventId the eventId
	 */
	public EventDetailsSubPage(MainView mainView, int eventId) {
		// With no club id, refreshUI waits for the event and then fetches its club through
		// event.store_id.
		this(mainView, eventId, null, null);
	}
	
	/**
	 * Constructor
	 *
	 * @param mainView    the mainView
	 * @param eventId     the eventId
	 * @param campusClubId   the campus club id
	 */
	public EventDetailsSubPage(MainView mainView, int eventId, int campusClubId) {
		this(mainView, eventId, Integer.valueOf(campusClubId), null);
	}
	
	/**
	 * Constructor
	 *
	 * @param mainView    the mainView
	 * @param eventId     the eventId
	 * @param campusClub   the campus club
	 */
	public EventDetailsSubPage(MainView mainView, int eventId, Store campusClub) {
		// Passing the Store lets refreshUI draw the club header at once, before the network fetch
		// of the same id returns.
		this(mainView, eventId, Integer.valueOf(campusClub == null ? -1 : campusClub.id), campusClub);
	}
	
	/**
	 * Constructor
	 *
	 * @param mainView    the mainView
	 * @param eventId     the eventId
	 * @param campusClubId   the campus club id
	 * @param campusClub the campus club
	 */
	private EventDetailsSubPage(MainView mainView, int eventId, @Nullable Integer campusClubId, Store campusClub) {
		super(mainView);
		
		this.eventId = eventId;
		this.campusClubId = campusClubId;
		this.campusClub = campusClub;
	}
	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_event_details;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.event_details;
	}
	
	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.CAMPUS_EVENT_DETAILS;
	}
	
	
	@Override
	public void initComponents(View subpageView) {
		this.backgroundImageView = subpageView.findViewById(R.id.subpage_event_detail_background_imageview);
		
		this.clubContainer = subpageView.findViewById(R.id.subpage_event_detail_club_container);
		this.clubLogoImageView = subpageView.findViewById(R.id.subpage_event_detail_club_logo_imageview);
		this.clubNameTextView = subpageView.findViewById(R.id.subpage_event_detail_club_name_textview);
		
		this.eventTitleTextView = subpageView.findViewById(R.id.subpage_event_detail_title_textview);
		this.averageRatingBar = subpageView.findViewById(R.id.subpage_event_detail_average_ratingbar);
		
		// The average bar is display-only; the user's own rating goes through myRatingRatingBar
		// instead.
		this.averageRatingBar.setEnabled(false);
		this.averageRatingBar.getProgressDrawable().setAllowHalfStarDisplay(true);
		
		this.actionButtonContainer = subpageView.findViewById(R.id.subpage_event_detail_action_button_container);
		this.actionButton = subpageView.findViewById(R.id.subpage_event_detail_action_button);		
		
		this.statusContainer = subpageView.findViewById(R.id.subpage_event_detail_status_container);
		this.statusTextView = subpageView.findViewById(R.id.subpage_event_detail_status_textview);
		
		this.locationContainer = subpageView.findViewById(R.id.subpage_event_detail_location_container);
		this.mapView = subpageView.findViewById(R.id.subpage_event_detail_location_mapview);
		// The map must be initialised with the activity here, because refreshUIEventRun calls
		// setSelectedLocation on it.
		this.mapView.init(this.controller.getMainActivity());
		
		this.startTimeTextView = subpageView.findViewById(R.id.subpage_event_detail_start_time_textview);
		this.endTimeTextView = subpageView.findViewById(R.id.subpage_event_detail_end_time_textview);
		
		this.detailsContainer = subpageView.findViewById(R.id.subpage_event_detail_details_container);
		this.detailsTextView = subpageView.findViewById(R.id.subpage_event_detail_details_textview);
		
		this.myRatingContainer = subpageView.findViewById(R.id.subpage_event_detail_my_rating_container);
		this.myRatingRatingBar = subpageView.findViewById(R.id.subpage_event_detail_my_rating_ratingbar);
		this.myRatingHintTextView = subpageView.findViewById(R.id.subpage_event_detail_my_rating_hint_textview);
		this.myRatingEditButton = subpageView.findViewById(R.id.subpage_event_detail_my_rating_edit_button);
		
		// Both header buttons stay hidden until refreshUILocal learns whether the event is in the
		// schedule.
		this.setAddButtonVisible(false);
		this.setContextButtonVisible(false);
		
		
		
		this.refreshUI();
	}
	
	@Override
	protected void actionAddButton(OLLAUIActionListenerCallback callback) {
		// Does nothing while currentEvent is still null. The callback completes right away rather
		// than after the schedule update.
		this.actionAddEvent(this.currentEvent, true);
		callback.onUIActionCompleted();
	}
	
	@Override
	protected void actionContextButton(OLLAUIActionListenerCallback callback) {
		// Removal needs a yes in the dialog; the UI action is reported complete once the dialog is
		// shown, not once it is answered.
		AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(this.controller.getMainActivity())
				.setMessage(R.string.remove_from_schedule_question)
				.setYesOptionText(R.string.yes)
				.setNoOptionText(R.string.no)
				.setYesActionRunnable(new Runnable() {
					@Override
					public void run() {
						EventDetailsSubPage.this.actionAddEvent(EventDetailsSubPage.this.currentEvent, false);
					}
				})
		);
		
		callback.onUIActionCompleted();
	}
	
	/**
	 * Skipped when there is no event or when the controller shows a login prompt. Both header
	 * buttons are hidden and the header wait view is shown until refreshUILocal's callback reads
	 * the new schedule state back, hides the wait view and shows the right button.
	 */
	private void actionAddEvent(@Nullable final Event event, boolean addToSchedule) {
		if ((event != null) && !this.controller.actionIsPromptForLoginIfNecessary()) {
			this.setAddButtonVisible(false);
			this.setContextButtonVisible(false);
			this.setHeaderWaitViewVisible(true);
			this.controller.getScheduleManager().addCampusEvent(event, addToSchedule, new Callback<Void>() {
				@Override
				public void result(@Nullable Void result) {
					EventDetailsSubPage.this.refreshUILocal();
				}
			});
		}
	}
	
	@Override
	public void refreshUI() {
		
		// Everything runs on the UI thread because it touches views, and because refreshUI is also
		// called from the QR page's kill().
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				EventDetailsSubPage.this.setWaitViewVisible(true);
				
				// Draws whatever club is already known first, so a club passed to the constructor
				// appears before any request returns.
				EventDetailsSubPage.this.refreshClubImageRun(EventDetailsSubPage.this.campusClub);
				
				// Shared by both store fetches below. A null Store is ignored, so the club drawn
				// earlier stays on screen.
				final GetRequestCallBack<Store> storeGetRequestCallBack = new GetRequestCallBack<Store>() {
					@Override
					public void requestResult(Store store) {
						if (store != null) {
							EventDetailsSubPage.this.campusClub = store;
							EventDetailsSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									EventDetailsSubPage.this.refreshClubImageRun(EventDetailsSubPage.this.campusClub);
								}
							});
						}
					}
				};
				
				if (EventDetailsSubPage.this.campusClubId != null) {
					EventDetailsSubPage.this.controller.getWebserviceAPISubController().getStore(EventDetailsSubPage.this.campusClubId, storeGetRequestCallBack);
				}
				
				EventDetailsSubPage.this.controller.getWebserviceAPISubController().getEvent(EventDetailsSubPage.this.eventId, new GetRequestCallBack<Event>() {
					@Override
					public void requestResult(Event event) {
						
						// Only needed when the constructor gave no club id; otherwise the store
						// fetch above is already running.
						if ((EventDetailsSubPage.this.campusClubId == null) && (event != null)) {
							EventDetailsSubPage.this.controller.getWebserviceAPISubController().getStore(event.store_id, storeGetRequestCallBack);
						}
						
						// A null event makes refreshUIEventRun close the page. The wait view is
						// hidden whatever the result.
						EventDetailsSubPage.this.refreshUIEvent(event);
						EventDetailsSubPage.this.setWaitViewVisible(false);
					}
				});
				
				// Runs alongside the event request, since it needs only eventId to set the header
				// buttons.
				EventDetailsSubPage.this.refreshUILocal();
			}
		});
	}
	

	
	/**
	 * Posts to the UI thread so it can be called from request callbacks and from child pages'
	 * kill() methods.
	 */
	private void refreshUIEvent(@Nullable final Event event) {
		EventDetailsSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				EventDetailsSubPage.this.refreshUIEventRun(event);
			}
		});
	}
	
	private void refreshUIEventRun(@Nullable final Event event) {
		if (event == null) {
			this.closeSubPage();
		}
		else {
			this.currentEvent = event;
			
			final String eventImageUrl = event.getImageUrl();
			this.backgroundImageView.setBitmapUrl(eventImageUrl);
			this.backgroundImageView.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.ITEM_BACKGROUND_IMAGE_CLICK) {
				@Override
				public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
					EventDetailsSubPage.this.openPage(new FullImageDisplaySubPage(EventDetailsSubPage.this.mainView, eventImageUrl, true));
					// Reports the event id along with the completed click.
					callback.onUIActionCompleted(Integer.valueOf(event.id));
				}
			});
			
			this.eventTitleTextView.setText(event.title);
			
			// An avg_rating_percent of -1 marks an event with no average; the bar is also hidden
			// when the school has attendance turned off.
			if (this.controller.getModel().getSchoolInfo().isAttendanceEnabled() && (event.avg_rating_percent != -1)) {
				this.averageRatingBar.setVisibility(View.VISIBLE);
				this.averageRatingBar.setRatingPercentRatio(event.avg_rating_percent);
			}
			else {
				this.averageRatingBar.setVisibility(View.GONE);
			}

			// start and end are Unix seconds and are turned into milliseconds for formatting; for
			// example, 3600 becomes 3600000.
			final String startTime = DateFormatUtils.timeMilisToMediumDateTimeFormat(event.start * 1000l);
			final String endTime = DateFormatUtils.timeMilisToMediumDateTimeFormat(event.end * 1000l);
			
			this.startTimeTextView.setText(startTime);
			this.endTimeTextView.setText(endTime);
			
			String locationString = Event.getLocationString(event);
			if (Utils.isStringNullOrEmpty(locationString)) {
				// The location block is hidden only when there is no location text and both
				// coordinates are exactly 0; either one alone is enough to show it.
				if ((this.currentEvent.latitude == 0) && (this.currentEvent.longitude == 0)) {
					// no location, no lat/long
					this.locationContainer.setVisibility(View.GONE);
				}
				else {
					this.locationContainer.setVisibility(View.VISIBLE);
				}
			}
			else {
				this.locationContainer.setVisibility(View.VISIBLE);
			}
			
			// An empty location string is passed to the map as a single space, while null is
			// passed unchanged.
			this.mapView.setSelectedLocation(this.controller, "".equals(locationString) ? " " : locationString, this.currentEvent.latitude, this.currentEvent.longitude);
			
			if (Utils.isStringNullOrEmpty(event.description)) {
				this.detailsContainer.setVisibility(View.GONE);
			}
			else {
				this.detailsContainer.setVisibility(View.VISIBLE);
				this.detailsTextView.setText(event.description);
			}
			
			// Stays null unless attendance is on and the event lists verification method 2 or 3. A
			// null value makes refreshUILocalRun skip every attendance state.
			Boolean userCheckedIn = null;
			if (this.controller.getModel().getSchoolInfo().isAttendanceEnabled()) {
				// Only use user_attend_verified for verification methods 2 and 3
				if ((this.currentEvent.attend_verification_methods.contains(Integer.valueOf(2)) || this.currentEvent.attend_verification_methods.contains(Integer.valueOf(3)))) {
					userCheckedIn = this.currentEvent.user_attend_verified;
				}
				
			}
			this.refreshUILocalRun(userCheckedIn);
		}
	}
	
	/**
	 * A null callback result counts as not in the schedule. This also hides the header wait view
	 * that actionAddEvent shows.
	 */
	private void refreshUILocal() {
		this.controller.getScheduleManager().isCampusEventInSchedule(EventDetailsSubPage.this.eventId, new Callback<Boolean>() {
			@Override
			public void result(@Nullable Boolean isInSchedule) {
				EventDetailsSubPage.this.eventInSchedule = Boolean.TRUE.equals(isInSchedule);
				
				EventDetailsSubPage.this.setHeaderWaitViewVisible(false);
				EventDetailsSubPage.this.setAddButtonVisible(!EventDetailsSubPage.this.eventInSchedule);
				EventDetailsSubPage.this.setContextButtonVisible(EventDetailsSubPage.this.eventInSchedule);
			}
		});
	}
	
	/**
	 * Compares now against the event's start and end in Unix seconds. For example, with start
	 * 1000, end 2000, now 1500 and the user not checked in, it shows the check-in button; at now
	 * 500 with user_attend 1 it shows the attending status.
	 */
	private void refreshUILocalRun(@Nullable Boolean userCheckedIn) {
		final Event event = this.currentEvent;
		
		Runnable attendActionRunnable = null;
		OLLAAppAction attendAction = null;
		
		Integer eventStatusTextResId = null;
		Integer actionButtonTextResId = null;
		
		Integer eventRatingToDisplay = null;
		
		this.actionButtonContainer.setVisibility(View.VISIBLE);
		
		long nowUnixTimestamp = System.currentTimeMillis()/1000;
		
		
		// Opens the rating page on its own only once, and only when: the event has a rating scale,
		// the user is checked in, the event has ended and user_rating_percent is -1. Comparing
		// through Integer.valueOf(-1).equals gives false for a null rating instead of throwing.
		if ((this.promptedForRating == false) && (event != null) && (event.rating_scale_maximum > 0) && Boolean.TRUE.equals(userCheckedIn) && (nowUnixTimestamp > event.end) && Integer.valueOf(-1).equals(event.user_rating_percent)) {
			this.promptedForRating = true;
			// Prompt user for rating
			this.openEventRatingPage();
		}
		
		// userCheckedIn must be non-null here, which makes the unboxing in the branches below
		// safe.
		if ((userCheckedIn != null) && (event != null)) {
			
			if (nowUnixTimestamp < event.start) {
				// Before the event starts
				if (event.user_attend == 1) {
					eventStatusTextResId = Integer.valueOf(R.string.attending);
				}
				else {
					attendActionRunnable = this.actionAttendIntentionToEvent();
					attendAction = OLLAAppAction.ATTENDANCE_ATTEND_INTENTION;
					actionButtonTextResId = Integer.valueOf(R.string.attend_event);
				}
			}
			else if (nowUnixTimestamp < event.end) {
				// The event is ongoing
				if (userCheckedIn) {
					eventStatusTextResId = Integer.valueOf(R.string.checked_in);
				}
				else {
					attendActionRunnable = this.actionCheckInToEvent();
					attendAction = OLLAAppAction.ATTENDANCE_CHECK_IN;
					actionButtonTextResId = Integer.valueOf(R.string.event_check_in);
				}
			}
			else {
				// The event is over
				if (userCheckedIn) {
					// A rating_scale_maximum of -1 means the event cannot be rated, so the rating
					// block stays hidden.
					if (this.currentEvent.rating_scale_maximum != -1) {
						eventRatingToDisplay = this.currentEvent.user_rating_percent;
					}
					
					actionButtonTextResId = Integer.valueOf(R.string.checked_in);
				}
			}
		}
		
		
		
		if (eventRatingToDisplay == null) {
			this.myRatingContainer.setVisibility(View.GONE);
		}
		else {
			this.myRatingContainer.setVisibility(View.VISIBLE);
			
			// -1 means the user has not rated yet. The listener is removed before resetting the
			// bar to 0, so the programmatic change does not open the rating page.
			if (eventRatingToDisplay == -1) {
				this.myRatingRatingBar.setOnRatingBarChangeListener(null);
				this.myRatingRatingBar.setRatingPercentRatio(0);
				this.myRatingRatingBar.invalidate();
				this.myRatingRatingBar.setEnabled(true);
				
				// Open rating page when rating change
				this.myRatingRatingBar.setOnRatingBarChangeListener(new OLLAOnRatingBarChangeListener(OLLAAppAction.RATING_CHANGED) {
					@Override
					protected void onRatingChangedImpl(RatingBar ratingBar, float rating, boolean fromUser, OLLAUIActionListenerCallback callback) {
						// The star value the user just touched is handed to the rating page as the
						// rating they have already begun.
						EventDetailsSubPage.this.openEventRatingPage(Integer.valueOf(myRatingRatingBar.getRatingPercent()));
						callback.onUIActionCompleted();
					}
				});
				
				this.myRatingHintTextView.setVisibility(View.VISIBLE);
				this.myRatingEditButton.setVisibility(View.GONE);
				this.myRatingEditButton.setOnClickListener(null);
			}
			else {
				// An existing rating is shown read-only, and changing it goes through the edit
				// button instead of the bar.
				this.myRatingRatingBar.setOnRatingBarChangeListener(null);
				this.myRatingRatingBar.setRatingPercentRatio(this.currentEvent.user_rating_percent);
				this.myRatingRatingBar.invalidate();
				this.myRatingRatingBar.setEnabled(false);
				
				this.myRatingHintTextView.setVisibility(View.GONE);
				this.myRatingEditButton.setVisibility(View.VISIBLE);
				this.myRatingEditButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.EDIT_FEEDBACK) {
					@Override
					public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
						EventDetailsSubPage.this.openEventRatingPage();
						callback.onUIActionCompleted();
					}
				});
			}
		}
		
		// The button needs both a label and an analytics action. Failing that, a status text is
		// shown, and failing both, the two containers are hidden.
		if ((actionButtonTextResId != null) && (attendAction != null)) {
			this.actionButtonContainer.setVisibility(View.VISIBLE);
			this.statusContainer.setVisibility(View.GONE);
			
			this.actionButton.setText(actionButtonTextResId.intValue());
			// Copied into a final local so the anonymous listener can capture it.
			final Runnable buttonAction = attendActionRunnable;
			this.actionButton.setOnClickListener(new OLLAOnClickListener(attendAction) {
				@Override
				public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
					buttonAction.run();
					callback.onUIActionCompleted();
				}
			});
		}
		else if (eventStatusTextResId != null){
			this.actionButtonContainer.setVisibility(View.GONE);
			this.statusContainer.setVisibility(View.VISIBLE);
			
			this.statusTextView.setText(eventStatusTextResId.intValue());
		}
		else {
			this.actionButtonContainer.setVisibility(View.GONE);
			this.statusContainer.setVisibility(View.GONE);
		}
		
		
		
	}
	
	private Runnable actionCheckInToEvent() {
		return new Runnable() {
			@Override
			public void run() {
				EventDetailsSubPage.this.actionCheckInToEventRun();
			}
		};
	}
	
	/**
	 * After the login check, shows the wait view and opens the QR scanner. If the scan verifies
	 * this event, the page is redrawn from the returned event. If the scanner closes without that,
	 * refreshUI reloads everything. Verifications for other event ids are passed to super but
	 * otherwise ignored.
	 */
	private void actionCheckInToEventRun() {
		if (!this.controller.actionIsPromptForLoginIfNecessary()) {
			this.setWaitViewVisible(true);
			this.openPage(new QRScanningSubPage(this.mainView) {
				
				// Records whether this page's event was verified, so kill() can skip the full
				// reload.
				private boolean attendanceVerified = false;
				
				@Override
				protected void attendanceVerified(@NonNull Event event) {
					super.attendanceVerified(event);
					
					if (event.id == EventDetailsSubPage.this.eventId) {
						this.attendanceVerified = true;
						EventDetailsSubPage.this.refreshUIEvent(event);
					}
				}
				
				@Override
				public synchronized void kill() {
					super.kill();
					
					EventDetailsSubPage.this.setWaitViewVisible(false);
					if (!this.attendanceVerified) {
						EventDetailsSubPage.this.refreshUI();
					}
				}
			});
		}
	}
	
	@NonNull
	private Runnable actionAttendIntentionToEvent() {
		return new Runnable() {
			@Override
			public void run() {
				EventDetailsSubPage.this.actionAttendIntentionToEventRun();
			}
		};
	}
	
	/**
	 * Does nothing before an event is loaded. A null response only hides the wait view and leaves
	 * the current display unchanged.
	 */
	private void actionAttendIntentionToEventRun() {
		if (this.currentEvent != null) {
			this.setWaitViewVisible(true);
			this.controller.getWebserviceAPISubController().putEventAttendIntention(this.currentEvent.id, new PutRequestCallBack<Event>() {
				@Override
				protected void requestResult(@Nullable Event event) {
					EventDetailsSubPage.this.setWaitViewVisible(false);
					if (event != null) {
						EventDetailsSubPage.this.refreshUIEvent(event);
					}
				}
			});
		}
	}
	
	
	/**
	 * Opens the rating page with no rating already started by the user.
	 */
	private void openEventRatingPage() {
		this.openEventRatingPage(null);
	}
	
	private void openEventRatingPage(@Nullable Integer alreadyEngagedInRating) {
		// The user counts as having rated only when the rating is neither null nor -1.
		boolean userHasAlreadyRated = (this.currentEvent != null) && (this.currentEvent.user_rating_percent != null) && (this.currentEvent.user_rating_percent != -1);
		
		this.openPage(new RatingSubPage<Event>(this.mainView, new RatableEventInterface(this.controller, this.eventId, alreadyEngagedInRating, userHasAlreadyRated)) {
			@Override
			public synchronized void kill() {
				// When the rating page closes, this page is redrawn with the event it returned, or
				// with currentEvent if it returned none.
				super.kill();
				
				@Nullable
				Event updatedEvent = this.getUpdatedContent();
				if (updatedEvent == null) {
					EventDetailsSubPage.this.refreshUIEvent(EventDetailsSubPage.this.currentEvent);
				}
				else {
					EventDetailsSubPage.this.refreshUIEvent(updatedEvent);
				}
			}
		});
	}
	
	@Override
	public void kill() {
		// mapView is null if initComponents never ran, and the map is the only component released
		// here.
		if (this.mapView != null) {
			this.mapView.kill();
		}
	}
	
	private void refreshClubImageRun(@Nullable final Store campusClub) {
		// A null club hides the whole club header.
		if (campusClub == null) {
			this.clubContainer.setVisibility(View.GONE);
		}
		else {
			this.clubContainer.setVisibility(View.VISIBLE);
			
			final String name = campusClub.name;
			final String logoUrl;
			// A missing logo URL falls back to a URL for a bundled drawable, so the null branch
			// below is reached only if that helper returns null.
			if (Utils.isStringNullOrEmpty(campusClub.logo_url)) {
				logoUrl = AndroidImageLoaderUtils.createURLForInternalAppResourceFromDrawableResId(R.drawable.flat_icon_my_groups);
			}
			else {
				logoUrl = campusClub.logo_url;
			}
			
			this.clubNameTextView.setText(name);
			if (logoUrl == null) {
				this.clubLogoImageView.setVisibility(View.GONE);
				this.clubLogoImageView.setOnClickListener(null);
			}
			else {
				this.clubLogoImageView.setVisibility(View.VISIBLE);
				this.clubLogoImageView.setBitmapUrl(logoUrl);
				
				this.clubContainer.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.STORE_ORG_LOGO_BUTTON) {
					@Override
					public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
						// If the page underneath is already a club page, this page closes to go
						// back to it rather than stacking another club page.
						if (EventDetailsSubPage.this.mainView.getPagesContainer().getSecondTopPage() instanceof CampusClubSubPage) {
							EventDetailsSubPage.this.closeSubPage();
							callback.onUIActionCompleted();
						}
						else {
							
							Integer campusClubId = null;
							
							// Prefers the id given to the constructor and falls back to the loaded
							// club's id; if neither is known, nothing opens.
							if (EventDetailsSubPage.this.campusClubId == null) {
								if (EventDetailsSubPage.this.campusClub != null) {
									campusClubId = EventDetailsSubPage.this.campusClub.id;
								}
							}
							else {
								campusClubId = EventDetailsSubPage.this.campusClubId;
							}
							

							if (campusClubId != null) {
								EventDetailsSubPage.this.openPage(new CampusClubSubPage(EventDetailsSubPage.this.mainView, campusClubId.intValue()));
								callback.onUIActionCompleted(campusClubId);
							}
						}
					}
				});
			}
		}
	}
	
}
