package com.dravizo.view.page.schedule.subpage.schoolcourse;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.SchoolCourseExamTime;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.utils.CallbackNN;
import com.dravizo.utils.DateFormatUtils;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Lists the exam times of one course and lets the user add each one to the planner or remove it,
 * based on the ids already stored there.
 */
public class SchoolCourseExamTimesSubPage extends AbstractSubPage {

	/**
	 * List currently displayed
	 */
	@NonNull
	private final List<SchoolCourseExamTime> examTimesList;

	/**
	 * List adapter for the exam times list
	 */
	private OLLArrayAdapter<SchoolCourseExamTime> timesListAdapter;

	/**
	 * Contains the exam times ids that are already in the user's planner
	 */
	private final Set<Integer> currentDBExamTimesIdSet = new TreeSet<Integer>();

	/**
	 * @param mainView
	 *            reference to the main view
	 * @param _examTimesList
	 *            list of exam times to display
	 */
	public SchoolCourseExamTimesSubPage (MainView mainView, @NonNull List<SchoolCourseExamTime> _examTimesList) {
		super(mainView);

		examTimesList = _examTimesList;
	}

	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext () {
		return OLLAAppContext.SCHOOL_COURSE_EXAM_TIMES;
	}

	@Override
	public int getLayoutID () {
		return R.layout.subpage_school_course_exam_times;
	}

	@Override
	public void initComponents (View view) {
		// The title uses the course code of the first exam time, because all the entries are
		// expected to belong to one course. If the list is empty, the title is formatted with an
		// empty code.
		String courseCode = this.examTimesList.isEmpty() ? "" : this.examTimesList.get(0).course_code;
		this.setTitleComponentText(this.controller.getMainActivity().getString(R.string.x_exams, courseCode));

		ListView mainListView = (ListView) view.findViewById(R.id.subpage_school_course_exam_times_listview);
		this.timesListAdapter = this.createSchoolCourseExamTimesAdapter();
		mainListView.setAdapter(this.timesListAdapter);

		this.refreshUI();
	}

	@Override
	public void refreshUI () {
		// The wait view stays visible until the planner ids have been loaded. Every add or remove
		// goes through this method again, so the buttons always reflect the planner as it is
		// stored.
		this.setWaitViewVisible(true);
		this.controller.getScheduleManager().getAllExamTimes(new CallbackNN<List<UserEvent>>() {
			@Override
			public void result (@NonNull final List<UserEvent> result) {
				// The schedule manager callback may arrive off the main thread, and the set and
				// the adapter are touched only on the UI thread, so this runnable is posted there.
				SchoolCourseExamTimesSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run () {
						//fill in exam time ids
						SchoolCourseExamTimesSubPage.this.currentDBExamTimesIdSet.clear();
						for (UserEvent userEvent : result) {
							SchoolCourseExamTimesSubPage.this.currentDBExamTimesIdSet.add(userEvent.extra_id);
						}
						// Rows depend on currentDBExamTimesIdSet to choose between the add and
						// remove button, so the list is redrawn only after the set has been
						// rebuilt.
						SchoolCourseExamTimesSubPage.this.timesListAdapter.notifyDataSetChanged();
						SchoolCourseExamTimesSubPage.this.setWaitViewVisible(false);
					}
				});
			}
		});
	}

	/**
	 * Creates the exam times list adapter
	 * 
	 * @return the adapter for the exam times
	 */
	private OLLArrayAdapter<SchoolCourseExamTime> createSchoolCourseExamTimesAdapter () {
		return new OLLArrayAdapter<SchoolCourseExamTime>(this.controller.getMainActivity(), android.R.layout.simple_list_item_1, this.examTimesList) {

			@Override
			@NonNull
			public View ollGetView (int position, View convertView, ViewGroup parent) {
				final SchoolCourseExamTime courseDetailListElement = this.getItem(position);
				assert courseDetailListElement != null;
				SchoolCourseExamTimeViewHolder viewHolder;
				View view;
				//list view reuse convertView
				if (convertView == null) {
					LayoutInflater inflater = AndroidUtils.getLayoutInflaterFromContext(SchoolCourseExamTimesSubPage.this.controller.getMainActivity());
					view = inflater.inflate(R.layout.subpage_school_course_exam_time_list_element, parent, false);
					view.setTag(new SchoolCourseExamTimeViewHolder(view));
				}
				else {
					view = convertView;
				}
				// Get the ViewHolder back to get fast access
				viewHolder = (SchoolCourseExamTimeViewHolder) view.getTag();

				viewHolder.titleTextView.setText(courseDetailListElement.course_name);

				String sectionString = SchoolCourseExamTimesSubPage.this.controller.getMainActivity().getString(R.string.section_x_exam, courseDetailListElement.section_name);
				viewHolder.sectionTextView.setText(sectionString);

				viewHolder.detailsTextView.setText(SchoolCourseExamTimesSubPage.this.getExamTimeDescriptionString(courseDetailListElement));

				// start_time and end_time are in seconds, and Date expects milliseconds. For
				// example, 1500000000 becomes 1500000000000L. The long literal stops the
				// multiplication from overflowing an int.
				Date date = new Date(courseDetailListElement.start_time * 1000L);
				String endTime = "";
				// If endTime is -1, no end time is shown
				if (courseDetailListElement.end_time != -1) {
					endTime = " - " + DateFormatUtils.getTimeOfDayString(new Date(
							((long) courseDetailListElement.end_time) * 1000L));
				}
				viewHolder.timeTextView.setText(
						DateFormatUtils.getMediumDateFormat().format(date)
						+ " "
						+ DateFormatUtils.getTimeOfDayString(date)
						+ endTime
				);

				if (Utils.isStringNullOrEmpty(courseDetailListElement.location)) {
					viewHolder.locationTextView.setText(SchoolCourseExamTimesSubPage.this.controller.getMainActivity().getString(R.string.location_not_available));
				}
				else {
					viewHolder.locationTextView.setText(courseDetailListElement.location);
				}

				// A recycled row keeps the listeners and visibility from its last use, so both
				// branches set both buttons and attach a new listener bound to this row's item.
				if (SchoolCourseExamTimesSubPage.this.isExamTimeInSchedule(courseDetailListElement.id)) {
					//exam time is in schedule, add remove button
					viewHolder.addButton.setVisibility(View.GONE);
					viewHolder.removeButton.setVisibility(View.VISIBLE);
					viewHolder.removeButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.REMOVE_BUTTON) {

						@Override
						public void onClickImpl (View v, OLLAUIActionListenerCallback analyticsCallback) {
							SchoolCourseExamTimesSubPage.this.actionRemoveExamTimeFromSchedule(courseDetailListElement);
							analyticsCallback.onUIActionCompleted();

						}
					});

				}
				else {
					//exam time is not in schedule, add add button
					viewHolder.addButton.setVisibility(View.VISIBLE);
					viewHolder.addButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.EXAM_TIME_ADD_BUTTON) {

						@Override
						public void onClickImpl (View v, OLLAUIActionListenerCallback analyticsCallback) {
							SchoolCourseExamTimesSubPage.this.actionAddExamTimeToSchedule(courseDetailListElement);
							analyticsCallback.onUIActionCompleted();

						}
					});
					viewHolder.removeButton.setVisibility(View.GONE);
				}

				return view;
			}

		};
	}

	/**
	 * Adds an exam time to the schedule
	 * 
	 * @param e the exam time to add
	 */
	private void actionAddExamTimeToSchedule (SchoolCourseExamTime e) {
		
		// Making the information more descriptive : Section - Instructor
		String eventDescription = this.controller.getMainActivity().getString(R.string.section) + " ";
		//title add section number
		eventDescription += e.section_name + " | ";
		//description is instructor name and name range
		eventDescription += getExamTimeDescriptionString(e);

		// The event title uses the same x_exams format as the page title, and the description is
		// "Section <name> | " followed by the instructor and name range text.
		this.controller.getScheduleManager().applySchoolCourseExamTimeAdd(e, this.controller.getMainActivity().getString(R.string.x_exams, e.course_code), eventDescription);
		AndroidUtils.showShortToastMessage(this.controller.getMainActivity(), R.string.added_to_schedule);
		// The toast is shown without waiting for the schedule manager, and refreshUI then reloads
		// the ids from the planner so the row's button flips.
		this.refreshUI();
	}

	/**
	 * Removes an exam time from the schedule
	 * 
	 * @param e the exam time to remove
	 */
	private void actionRemoveExamTimeFromSchedule (SchoolCourseExamTime e) {
		// The removal is by exam time id, which is the value matched against UserEvent.extra_id in
		// refreshUI.
		this.controller.getScheduleManager().applySchoolCourseExamTimeRemove(e.id);
		AndroidUtils.showShortToastMessage(this.controller.getMainActivity(), R.string.removed_from_schedule);
		this.refreshUI();
	}

	/**
	 * Get exam time description string
	 * 
	 * @param e the exam time
	 * @return the exam time description string
	 */
	private String getExamTimeDescriptionString (SchoolCourseExamTime e) {
		return this.controller.getMainActivity().getString(R.string.instructor_x_names_y_z,
				e.instructor_name,
				e.name_start,
				e.name_end
				);
	}

	/**
	 * Check if an exam time is in the schedule
	 * 
	 * @param id the exam time schedule id
	 * @return whether the exam time is in the schedule
	 */
	private boolean isExamTimeInSchedule (int id) {
		return this.currentDBExamTimesIdSet.contains(id);
	}

	/**
	 * View holder class for the exam time list
	 */
	private static final class SchoolCourseExamTimeViewHolder {
		public final TextView titleTextView;
		public final TextView sectionTextView;
		public final TextView detailsTextView;
		public final TextView timeTextView;
		public final TextView locationTextView;
		public final View addButton;
		public final View removeButton;

		public SchoolCourseExamTimeViewHolder (View view) {
			this.titleTextView = (TextView) view.findViewById(R.id.subpage_school_course_exam_time_list_element_title_text);
			this.sectionTextView = (TextView) view.findViewById(R.id.subpage_school_course_exam_time_list_element_section_text);
			this.detailsTextView = (TextView) view.findViewById(R.id.subpage_school_course_exam_time_list_element_details_text);
			this.timeTextView = (TextView) view.findViewById(R.id.subpage_school_course_exam_time_list_element_time_text);
			this.locationTextView = (TextView) view.findViewById(R.id.subpage_school_course_exam_time_list_element_location_text);
			this.addButton = view.findViewById(R.id.subpage_school_course_exam_time_list_element_add_button);
			this.removeButton = view.findViewById(R.id.subpage_school_course_exam_time_list_element_remove_button);
		}
	}

}
