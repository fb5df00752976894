/*
 * Loads the study history for one course from the schedule manager and lists each entry as a
 * non-selectable row showing its title, the short date of its start, and a duration in minutes.
 * refreshUI makes an asynchronous request, and its callback builds a fresh adapter that is
 * attached on the UI thread. initComponents must have run before that callback's runnable
 * executes, or historyListView is still null.
 */
package com.dravizo.view.page.schedule.subpage.studytimer;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.controller.OLLController;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.utils.Callback;
import com.dravizo.utils.DateFormatUtils;
import com.dravizo.view.MainView;
import com.dravizo.view.uicomponents.timetable.TimetableResources;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class StudyTimerSubPageHistoryContent {
    
    private final OLLController controller;
    
    private final int schoolCourseId;
    
    private ListView historyListView;
    
    public StudyTimerSubPageHistoryContent(MainView mainView, int schoolCourseId) {
        this.controller = mainView.getController();
        this.schoolCourseId = schoolCourseId;
    }
    
    /**
     * Builds a new adapter over the given list each refresh rather than updating an existing one.
     */
    private OLLArrayAdapter<UserEvent> createListAdapter(List<UserEvent> userEvents) {
        return new OLLArrayAdapter<UserEvent>(controller.getMainActivity(), android.R.layout.simple_list_item_1, userEvents) {
            @NonNull
            @Override
            public View ollGetView(int position, View convertView, ViewGroup parent) {
                UserEvent userEvent = getItem(position);
                assert userEvent != null;
                
                // Rows are inflated only when there is no recycled view; the holder stored in the
                // tag means the findViewById lookups run once per row view.
                if (convertView == null) {
                    convertView = controller.getMainActivity().getLayoutInflater().inflate(R.layout.component_study_history_list_element, parent, false);
                    convertView.setTag(new StudyPeriodViewHolder(convertView));
                }
                
                final StudyPeriodViewHolder holder = (StudyPeriodViewHolder) convertView.getTag();
                
                holder.titleTextView.setText(userEvent.title);
                // start is multiplied by 1000L to get milliseconds for Date; the long literal
                // makes the product a long.
                holder.descriptionTextView.setText(DateFormatUtils.getShortDateFormat().format(new Date(userEvent.start * 1000L)));
                
                // extra_status is used as the duration in milliseconds. Below one second it falls
                // back to (end - start) seconds times 1000, and the result is clamped to at least
                // 1000. Example: extra_status 0, start 100, end 1900 gives 1,800,000; equal start
                // and end gives 0 and then 1000.
                long timeMillis = userEvent.extra_status;
                if (timeMillis < 1000) {
                    timeMillis = (userEvent.end - userEvent.start) * 1000L;
                }
                if (timeMillis < 1000) {
                    timeMillis = 1000L;
                }
                holder.timeTextView.setText(TimetableResources.millisTimeToMinutesTimeString(timeMillis));
                
                return convertView;
            }
            
            @Override
            protected boolean ollIsEnabled(int position) {
                // Returning false for every position makes every row non-selectable.
                return false;
            }
        };
    }
    
    /**
     * Caches the three text views of one inflated history row.
     */
    private static final class StudyPeriodViewHolder {
        
        public final TextView titleTextView;
        public final TextView descriptionTextView;
        public final TextView timeTextView;
        
        public StudyPeriodViewHolder(View v) {
            this.titleTextView = (TextView) v.findViewById(R.id.component_study_history_element_title_textview);
            this.descriptionTextView = (TextView) v.findViewById(R.id.component_study_history_element_description_textview);
            this.timeTextView = (TextView) v.findViewById(R.id.component_study_history_element_time_textview);
        }
    }
    
    public void initComponents(View pageView) {
        this.historyListView = (ListView) pageView.findViewById(R.id.subpage_study_history_listview);
    }
    
    void refreshUI() {
        this.controller.getScheduleManager().getStudyHistory(this.schoolCourseId, new Callback<List<UserEvent>>() {
            @Override
            public void result(@Nullable List<UserEvent> userEvents) {
                // A null result becomes an empty list, so the list view is cleared instead of
                // keeping old rows.
                final OLLArrayAdapter<UserEvent> listAdapter = createListAdapter(userEvents != null ? userEvents : new ArrayList<UserEvent>());

                // The adapter is built on the callback's thread, but attaching it touches the
                // view, so that is posted to the UI thread.
                controller.getMainActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        historyListView.setAdapter(listAdapter);
                    }
                });
            }
        });
    }
}
