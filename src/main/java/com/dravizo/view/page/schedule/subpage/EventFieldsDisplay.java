/*
 * Looks up the widgets of the event display layout once, so a sub page can fill them in and show
 * or hide each field. Every optional field comes as a pair: a container that callers show or hide
 * as a whole, and a view inside it that gets the value. The constructor also initialises the map
 * location view with the main activity. It wires the reminder spinner so that each selection
 * change calls reminderSelectedValueChanged, an empty hook that a subclass can override. A static
 * helper picks the delete button label from a user event's type.
 */
package com.dravizo.view.page.schedule.subpage;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.view.uicomponents.OLLButton;
import com.dravizo.androidutils.view.uidatainfo.UIMultiIntegerChoiceFromSpinnerInfo;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.view.uicomponents.MapLocationDisplayView;

/**
 * Holds the components used to display an event.
 */
class EventFieldsDisplay {

    /**
     * Filled in directly by the owning sub page; for example, SchoolCourseTimeDisplaySubPage
     * writes the course code and the time range here.
     */
    public final TextView titleTextView;
    public final TextView timeTextView;

    /**
     * Callers set this container to GONE when there is no place name and no coordinates, and set
     * the location on locationView otherwise.
     */
    public final View locationContainer;
    public final MapLocationDisplayView locationView;

    public final View calendarContainer;
    public final TextView calendarTextView;

    public final View reminderContainer;
    /**
     * Wraps the reminder spinner; it is built from the layout as well and not looked up with
     * findViewById.
     */
    public final UIMultiIntegerChoiceFromSpinnerInfo reminderInfo;

    public final View instructorContainer;
    public final TextView instructorTextView;

    public final View descriptionContainer;
    public final TextView descriptionTextView;

    public final OLLButton actionButton;

    /**
     * @param parentView
     *            the parent view in which to search for components
     */
    public EventFieldsDisplay(@NonNull OLLController controller, @NonNull View parentView) {

        // Every id must exist in parentView's layout; findViewById returns null for an id it
        // cannot find, and the init call below would then fail.
        this.titleTextView = parentView.findViewById(R.id.subpage_user_event_display_textview_title);
        this.timeTextView = parentView.findViewById(R.id.subpage_user_event_display_time_title);

        this.locationContainer = parentView.findViewById(R.id.subpage_user_event_display_container_location);
        this.locationView = parentView.findViewById(R.id.subpage_user_event_display_location_view);
        // Done once, at construction, so callers can pass a location to locationView right after
        // creating this object.
        this.locationView.init(controller.getMainActivity());

        this.calendarContainer = parentView.findViewById(R.id.subpage_user_event_display_container_calendar);
        this.calendarTextView = parentView.findViewById(R.id.subpage_user_event_display_textview_calendar);

        this.reminderContainer = parentView.findViewById(R.id.subpage_user_event_display_textview_reminder_container);
        // Pairs the shown reminder strings with the integer values array of the same resource
        // family, and overrides selectedValueChanged to forward each change to the hook below.
        this.reminderInfo = new UIMultiIntegerChoiceFromSpinnerInfo(
            controller.getMainActivity(),
            parentView,
            R.id.subpage_user_event_display_textview_reminder_spinner,
            R.array.eventReminderTimeStrings,
            R.array.eventReminderTimeValues,
            OLLAAppAction.REMINDER_VALUE_SELECTED) {

            @Override
            protected void selectedValueChanged() {
                reminderSelectedValueChanged();
            }
        };

        this.instructorContainer = parentView.findViewById(R.id.subpage_user_event_display_container_instructor);
        this.instructorTextView = parentView.findViewById(R.id.subpage_user_event_display_textview_instructor);

        this.descriptionContainer = parentView.findViewById(R.id.subpage_user_event_display_container_description);
        this.descriptionTextView = parentView.findViewById(R.id.subpage_user_event_display_textview_description);

        this.actionButton = parentView.findViewById(R.id.subpage_user_event_display_action_button);
    }


    /**
     * Called whenever the reminder drop down selection is changed.
     */
    void reminderSelectedValueChanged() {
    }



    /**
     * @param deleteButtonTextView
     *            the delete button text view
     * @param userEvent
     *            the user event
     */
    public static void setDeleteButtonTextForUserEvent(@NonNull TextView deleteButtonTextView, @NonNull UserEvent userEvent) {
        if (UserEvent.UserEventType.isTodo(userEvent.type)) {
            deleteButtonTextView.setText(R.string.delete_this_due_date);
        }
        else if (userEvent.type == 36 ||
                userEvent.type == 12) {
            deleteButtonTextView.setText(R.string.delete_this_test);
        }
        else {
            // Default label for any type not matched above.
            deleteButtonTextView.setText(R.string.delete_this_event);
        }
    }

}
