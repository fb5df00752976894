/*
 * Adapts calendar events for display in a schedule row and binds them to that row's views.
 * DisplayableUserEvent wraps a UserEvent and derives from it the colour, time text, location,
 * course code and to-do checkbox state. CalendarEventViewHolder reads those values through the
 * DisplayableEvent interface and shows or hides each section of the row. Checkbox toggles flow
 * back from the view holder through onCheckboxCheckedAction to the controller's schedule manager.
 * The directions button hands the event's coordinates to the controller.
 */
package com.dravizo.view.page.schedule;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.view.listeners.OLLAOnCheckListener;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.schedule.eventinfo.SchoolCourseInfo;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.utils.DateFormatUtils;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.uicomponents.AbstractOLLViewHolder;

public class CalendarEventDisplay {


	/**
	 * Fixed view of one user event: every field is set at construction, and the integration flag
	 * decides whether a to-do can be toggled.
	 */
	public static final class DisplayableUserEvent implements DisplayableEvent {

		@NonNull private final OLLController controller;
		@NonNull private final UserEvent userEvent;
		/**
		 * When true, a to-do shows no checkbox and ignores toggles.
		 */
		private final boolean isInIntegrationCalendar;
		/**
		 * Supplies the info text (course code); null hides the info row.
		 */
		@Nullable private final SchoolCourse associatedSchoolCourse;


		private DisplayableUserEvent(@NonNull OLLController controller,
				@NonNull UserEvent userEvent,
				@NonNull UserCalendar userCalendar,
				@Nullable SchoolCourse associatedSchoolCourse) {
			// Derives the integration flag from the calendar's type.
			this(controller, userEvent, UserCalendar.isIntegrationCalendar(userCalendar.type), associatedSchoolCourse);
		}


		private DisplayableUserEvent(@NonNull OLLController controller, @NonNull UserEvent userEvent, boolean isInIntegrationCalendar,
				@Nullable SchoolCourse associatedSchoolCourse) {
			this.controller = controller;
			this.userEvent = userEvent;
			this.isInIntegrationCalendar = isInIntegrationCalendar;
			this.associatedSchoolCourse = associatedSchoolCourse;
		}


		public static DisplayableUserEvent create(@NonNull OLLController controller,
				@NonNull UserEvent userEvent) {
			// The cast picks the SchoolCourseInfo overload, since two bare nulls would match both
			// four-argument overloads and fail to compile.
			return create(controller, userEvent, null, (SchoolCourseInfo) null);
		}


		public static DisplayableUserEvent create(@NonNull OLLController controller,
				@NonNull UserEvent userEvent,
				@Nullable UserCalendar userCalendar,
				@Nullable SchoolCourseInfo associatedSchoolCourseInfo) {
			if (associatedSchoolCourseInfo == null) {
				// The cast to SchoolCourse selects the overload below rather than recursing into
				// this one.
				return create(controller, userEvent, userCalendar, (SchoolCourse) null);
			}
			return create(controller, userEvent, userCalendar, associatedSchoolCourseInfo.course);
		}


		public static DisplayableUserEvent create(@NonNull OLLController controller,
				@NonNull UserEvent userEvent,
				@Nullable UserCalendar userCalendar,
				@Nullable SchoolCourse associatedSchoolCourse) {
			// A missing calendar counts as a non-integration calendar, so to-dos stay checkable.
			if (userCalendar == null) {
				return new DisplayableUserEvent(controller, userEvent, false, associatedSchoolCourse);
			}
			return new DisplayableUserEvent(controller, userEvent, userCalendar, associatedSchoolCourse);
		}


		public static DisplayableUserEvent create(@NonNull OLLController controller, @NonNull UserEvent userEvent, boolean isInIntegrationCalendar) {
			return new DisplayableUserEvent(controller, userEvent, isInIntegrationCalendar, null);
		}


		@Override
		public int getColor() {
			// Every user event gets the same branding colour from the main activity, whatever its
			// type.
			return AppBranding.getBrandingColorForUIControl(this.controller.getMainActivity());
		}


		@Override
		@Nullable
		public String getDirectionsText() {
			// Whitespace-only text counts as absent and hides the location row; otherwise the
			// untrimmed text is returned.
			if (Utils.isStringNullOrEmpty(this.userEvent.location.trim())) {
				return null;
			}
			return this.userEvent.location;
		}


		@Override
		@Nullable
		public LatLng getDirectionsLatLng() {
			// Only an exact 0,0 pair counts as unset and hides the directions button; latitude 0
			// with longitude 10 still yields a point.
			if (this.userEvent.latitude == 0 && this.userEvent.longitude == 0) {
				return null;
			}
			return new LatLng(this.userEvent.latitude, this.userEvent.longitude);
		}


		@Override
		public @NonNull String getTitleText() {
			return this.userEvent.title;
		}


		@Override
		public @Nullable String getInfoText() {
			if (this.associatedSchoolCourse == null) {
				return null;
			}
			return this.associatedSchoolCourse.course_code;
		}


		@Override
		public int getTimeTextColor() {
			if (UserEvent.UserEventType.isTodo(this.userEvent.type)) {
				// Start is in seconds; for example, start 100 becomes 100000 ms. A to-do whose
				// start is already past is drawn red as overdue.
				if ((this.userEvent.start * 1000L) < System.currentTimeMillis()) {
					return AndroidUtils.getColor(this.controller.getMainActivity(), R.color.red);
				}
				return AndroidUtils.getColor(this.controller.getMainActivity(), R.color.default_text_color);
			}
			return AndroidUtils.getColor(this.controller.getMainActivity(), R.color.default_text_color);
		}


		@Override
		public @NonNull String getTimeText() {
			if (UserEvent.UserEventType.isTodo(this.userEvent.type)) {
				// To-dos show a single date and time for their start, while other events show only
				// times of day, joined as "start - end".
				return DateFormatUtils.getDateTimeStringFromTimeEpochMillis(this.userEvent.start * 1000L);
			}

			// The long literal keeps the seconds-to-milliseconds multiplication in long
			// arithmetic.
			long startTimeMillis = this.userEvent.start * 1000L;
			long endTimeMillis = this.userEvent.end * 1000L;
			return DateFormatUtils.getTimeOfDayString(startTimeMillis) + " - " + DateFormatUtils.getTimeOfDayString(endTimeMillis);
		}


		@Override
		public @Nullable String getInstructorText() {
			// User events carry no instructor, so the holder always hides the instructor row for
			// them.
			return null;
		}


		@Override
		public @Nullable Boolean getCheckboxState() {
			// Three outcomes: null for non-to-dos (no checkbox), null for to-dos in integration
			// calendars (shown but not editable), else checked only when extra_status is 1.
			if (UserEvent.UserEventType.isTodo(this.userEvent.type)) {

				if (this.isInIntegrationCalendar) {
					return null;//cannot be checked/unchecked
				}

				return this.userEvent.extra_status == 1;
			}

			return null;//no checkbox
		}


		@Override
		public void onCheckboxCheckedAction(boolean newCheckstate) {
			// Mirrors getCheckboxState: only editable to-dos pass the change, keyed by local id,
			// to the schedule manager, and all other events ignore it.
			if (UserEvent.UserEventType.isTodo(this.userEvent.type)) {
				if (this.isInIntegrationCalendar) {
					return;//cannot be checked/unchecked
				}
				this.controller.getScheduleManager().applyTodoCompleted(this.userEvent.local_id, newCheckstate);
			}
		}

	}


	public static final class CalendarEventViewHolder extends AbstractOLLViewHolder<DisplayableEvent> {

		public final View colorBandView;
		public final TextView titleTextView;
		public final View infoTextContainer;
		public final TextView infoTextTextView;
		public final TextView timeTextView;
		public final View locationContainer;
		public final TextView locationTextView;
		public final View instructorContainer;
		public final TextView instructorTextView;

		public final View directionsButton;
		public final View checkboxContainer;
		public final CheckBox checkbox;


		/**
		 * Caches each child view once from the root view, so later bindings of a recycled row only
		 * set content.
		 */
		public CalendarEventViewHolder(MainView mainView, ViewGroup container) {
			super(mainView, container);

			this.colorBandView = this.rootView.findViewById(R.id.component_event_row_view_color_band);
			this.titleTextView = (TextView) this.rootView.findViewById(R.id.component_event_row_view_title_textview);
			this.infoTextContainer = this.rootView.findViewById(R.id.component_event_row_view_info_text_container);
			this.infoTextTextView = (TextView) this.rootView.findViewById(R.id.component_event_row_view_info_text_textview);
			this.timeTextView = (TextView) this.rootView.findViewById(R.id.component_event_row_view_time_textview);

			this.locationContainer = this.rootView.findViewById(R.id.component_event_row_view_location_container);
			this.locationTextView = (TextView) this.rootView.findViewById(R.id.component_event_row_view_location_textview);

			this.instructorContainer = this.rootView.findViewById(R.id.component_event_row_view_instructor_container);
			this.instructorTextView = (TextView) this.rootView.findViewById(R.id.component_event_row_view_instructor_textview);

			this.directionsButton = this.rootView.findViewById(R.id.subpage_school_course_time_get_directions_button);

			this.checkboxContainer = this.rootView.findViewById(R.id.component_event_row_view_checkbox_container);
			this.checkbox = (CheckBox) this.rootView.findViewById(R.id.component_event_row_view_checkbox);
		}


		public static CalendarEventViewHolder getViewHolder(MainView mainView, ViewGroup layerRootViewGroup, View rootViewForRecycling) {
			return getViewHolder(mainView, layerRootViewGroup, rootViewForRecycling, null);
		}


		public static CalendarEventViewHolder getViewHolder(MainView mainView, ViewGroup layerRootViewGroup, View rootViewForRecycling, @Nullable DisplayableEvent item) {
			return AbstractOLLViewHolder.getViewHolder(CalendarEventViewHolder.class, mainView, layerRootViewGroup, rootViewForRecycling, item);
		}


		public static View getViewHolderRootView(MainView mainView, ViewGroup layerRootViewGroup, View rootViewForRecycling, DisplayableEvent item) {
			return getViewHolder(mainView, layerRootViewGroup, rootViewForRecycling, item).rootView;
		}


		@Override
		protected int getLayoutResId() {
			return R.layout.component_event_row_view;
		}


		@Override
		public void setViewHolderContent(@Nullable DisplayableEvent item) {
			// A null item leaves the views showing whatever an earlier binding put there.
			if (item == null) {
				return;
			}


			this.colorBandView.setBackgroundColor(item.getColor());
			this.titleTextView.setText(item.getTitleText());

			String infoText = item.getInfoText();
			if (infoText == null) {
				this.infoTextContainer.setVisibility(View.GONE);
			}
			else {
				this.infoTextContainer.setVisibility(View.VISIBLE);
				this.infoTextTextView.setText(infoText);
			}

			this.timeTextView.setText(item.getTimeText());
			this.timeTextView.setTextColor(item.getTimeTextColor());

			String directionsText = item.getDirectionsText();
			if (directionsText == null) {
				this.locationContainer.setVisibility(View.GONE);
			}
			else {
				this.locationContainer.setVisibility(View.VISIBLE);
				this.locationTextView.setText(directionsText);
			}

			// Each binding installs a fresh click listener that captures this item's coordinates
			// and replaces the listener of any earlier item.
			LatLng directionsDestination = item.getDirectionsLatLng();
			if (directionsDestination == null) {
				this.directionsButton.setVisibility(View.GONE);
			}
			else {
				this.directionsButton.setVisibility(View.VISIBLE);
				this.directionsButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.GET_DIRECTIONS_BUTTON) {
					@Override
					public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
						CalendarEventViewHolder.this.controller.startDirectionsIntent(directionsDestination.latitude, directionsDestination.longitude);
						callback.onUIActionCompleted();
					}
				});
			}

			String instructorText = item.getInstructorText();
			// Empty text as well as null hides the instructor row, whereas the info and location
			// rows hide only on null.
			if (Utils.isStringNullOrEmpty(instructorText)) {
				this.instructorContainer.setVisibility(View.GONE);
			}
			else {
				this.instructorContainer.setVisibility(View.VISIBLE);
				this.instructorTextView.setText(instructorText);
			}

			if (item.getCheckboxState() == null) {
				this.checkboxContainer.setVisibility(View.GONE);
			}
			else {
				this.checkboxContainer.setVisibility(View.VISIBLE);
				// The old listener is cleared first, because setChecked would otherwise fire the
				// listener left by a previously bound item and toggle that item's to-do.
				this.checkbox.setOnCheckedChangeListener(null);
				// Unboxing cannot fail here because the null case was handled above; the state is
				// fetched a second time rather than stored.
				this.checkbox.setChecked(item.getCheckboxState());

				// Attached only after the state is set, so only user toggles reach the item.
				this.checkbox.setOnCheckedChangeListener(new OLLAOnCheckListener(OLLAAppAction.UNDEFINED) {
					@Override
					protected void onCheckedChangedImpl(CompoundButton buttonView, boolean isChecked, OLLAUIActionListenerCallback callback) {
						//update the todo
						item.onCheckboxCheckedAction(isChecked);
					}
				});

			}

		}

	}

	/**
	 * Holds everything the view holder needs from an event; null returns tell it to hide the
	 * matching section.
	 */
	private interface DisplayableEvent {

		public int getColor();


		public @NonNull String getTitleText();


		public @Nullable String getInfoText();


		public @Nullable String getDirectionsText();


		public @Nullable LatLng getDirectionsLatLng();


		public int getTimeTextColor();


		public @NonNull String getTimeText();


		public @Nullable String getInstructorText();


		public @Nullable Boolean getCheckboxState();


		public void onCheckboxCheckedAction(boolean newCheckstate);

	}


}
