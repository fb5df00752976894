/*
 * Shows another user's course timetable, read-only, when that user is a friend who shares their
 * calendar, and a locked message otherwise. refreshUIRun waits until the parent page's user and
 * its three friendship flags are loaded, hides both views, then either shows the locked text or
 * requests the user's school courses. The courses become time slots in hours, grouped by calendar
 * name for a term picker. The full set is drawn in the grid before the wait view is hidden.
 */
package com.dravizo.view.page.userprofile.userpage;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.schedule.timeobjects.TimeSlot;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.subresource.SchoolCourseTime;
import com.dravizo.view.MainView;
import com.dravizo.view.uicomponents.timetable.TimetableUI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Timetable tab of the other-user page; parentPage supplies the viewed user, the page params and
 * the wait view.
 */
public class UserPageDisplayTimetable extends AbstractUserPageDisplay{

    
    private TextView timetableLockedTextView;
    private View timetableContainer;
    private TimetableUI timetableUI;
    private TextView calendarSelectionButton;

    
    public UserPageDisplayTimetable(OLLController controller, MainView mainView, OtherUserSubPage parentPage) {
        super(controller, mainView, parentPage);
    }
    
    @Override
    public int getLayoutID() {
        return R.layout.subpage_other_user_timetable;
    }
    
    @Override
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.OTHER_USER_TIMETABLE;
    }
    
    @Override
    public int getTitleStringResId() {
        return R.string.timetable;
    }

    @Override
    public void initComponents(View subPageView) {
        this.timetableLockedTextView = (TextView) subPageView.findViewById(R.id.subpage_other_user_timetable_locked_textview);
        
        this.timetableContainer = subPageView.findViewById(R.id.subpage_other_user_timetable_timetable_container);
        this.timetableUI = (TimetableUI) subPageView.findViewById(R.id.subpage_other_user_timetable_timetableui);
        // Editing is turned off once here, so the grid only displays slots.
        this.timetableUI.setTimetableEditionEnabled(false);
        
        
        // Term picker button; refreshUIFriendRun sets its visibility, text and click action.
        this.calendarSelectionButton = (TextView) subPageView.findViewById(R.id.subpage_other_user_timetable_calendar_selection_button);
    }
    
    @Override
    public void refreshUIRun() {
        // Nothing happens, not even hiding the wait view, until the user and all three flags are
        // non-null.
        if(this.parentPage.otherUser != null &&
        		this.parentPage.otherUser.is_friend != null &&
        		this.parentPage.otherUser.pending_friend_request_received != null &&
        		this.parentPage.otherUser.pending_friend_request_sent != null) {
        	
        	this.controller.getMainActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {                   
                    UserPageDisplayTimetable.this.timetableContainer.setVisibility(View.GONE);
                    UserPageDisplayTimetable.this.timetableLockedTextView.setVisibility(View.GONE);
                }
            });
        	
        	// is_friend can be unboxed here because of the check above; a null user_cal_share
        	// counts as not shared and leads to the locked text.
        	if(this.parentPage.otherUser.is_friend && Boolean.TRUE.equals(this.parentPage.otherUser.user_cal_share)) {
	       		 this.refreshUIFriendNonPrivate();
	       	}
	       	else {

	       		// This branch runs on the calling thread, while the shared branch's drawing is
	       		// posted to the UI thread.
	       		this.refreshUIFriendPrivateRun();
	       	}
        }
    }
    
    /**
     * Fetches courses by the id from the page params, not from the loaded user. A null resource is
     * passed on as a null list, which draws an empty grid and hides the term button.
     */
    private void refreshUIFriendNonPrivate() {
    	
    	this.controller.getWebserviceAPISubController().getOtherUserSchoolCourses(this.parentPage.getPageParams().otherUserId,
            new GetRequestCallBack<ResourcesListResource<SchoolCourse>>() {
                @Override
                protected void requestResult(final ResourcesListResource<SchoolCourse> resource) {
                	UserPageDisplayTimetable.this.controller.getMainActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (resource == null) {
                            	UserPageDisplayTimetable.this.refreshUIFriendRun(null);
                            }
                            else {
                            	UserPageDisplayTimetable.this.refreshUIFriendRun(resource.resourcesList);
                            }
                        }
                    });
                }
            });    	
    }
    
    
	private void refreshUIFriendPrivateRun() {        
        this.timetableLockedTextView.setVisibility(View.VISIBLE);
        this.timetableContainer.setVisibility(View.GONE);
        
        this.parentPage.setWaitViewVisible(false);
    }
    
    /**
     * Builds one slot per course time. Every slot goes into the full list, and slots with a
     * calendar name also go into that name's list in tsMap, so unnamed slots appear only in the
     * full view.
     */
    private void refreshUIFriendRun(@Nullable List<SchoolCourse> response) {

    	Map<String, List<TimeSlot>> tsMap = new HashMap<String, List<TimeSlot>>();
        List<TimeSlot> timeslots = new ArrayList<TimeSlot>();
        
        
        for(int x=0;response != null && x<response.size(); x++) {
        	SchoolCourse sc = response.get(x);
        	String courseCode = sc.course_code;
        	
        	// The same branding color is used for every course.
        	int sectionColor = AppBranding.getBrandingColorForUIControl(this.controller.getMainActivity());

            for (SchoolCourseTime timeSlot : sc.time_info) {
                
                String calendarName = timeSlot.calendar_name;
            	// Times are in seconds and become fractional hours: start_time 30600 gives 8.5,
            	// end_time 35400 gives about 9.83.
            	TimeSlot ts = new TimeSlot(timeSlot, UserEvent.getGregorianCodeFromDayCode(timeSlot.day_of_week), (double) timeSlot.start_time / 3600 /*hrs*/, (double) timeSlot.end_time / 3600 /*hrs*/, sectionColor, courseCode);
                timeslots.add(ts);
                
                if (calendarName != null) {

                	// Gets or creates the list for this calendar name; for an existing list, put
                	// stores the same list again.
                	List<TimeSlot> existing = tsMap.get(calendarName);
                	if (existing == null){
                		existing = new ArrayList<TimeSlot>();
                	}
                	existing.add(ts);
            		tsMap.put(calendarName, existing);
                }
            }
        }
        
        // With no named calendars there is nothing to pick, so the button is hidden.
        if (tsMap.keySet().isEmpty()){
        	this.calendarSelectionButton.setVisibility(View.GONE);
        } else {
        	
        	this.calendarSelectionButton.setVisibility(View.VISIBLE);
        	
        	final AndroidUtils.OLLMultiChoiceDialogParams params = new AndroidUtils.OLLMultiChoiceDialogParams(this.controller.getMainActivity(), 0);
        	params.setTitle(R.string.terms);
        	// Choices follow HashMap key order, not course order. Each choice shows only its own
        	// term's slots and puts that term's name on the button.
        	for (final String calendarName : tsMap.keySet()){
				final List<TimeSlot> slots = tsMap.get(calendarName);

				 params.addChoice(OLLAAppAction.DIALOG_OPTION_OTHER_USER_TIMETABLE_SEMESTER)
         		.setName(calendarName)
         		.setRunnable(new Runnable() {
 					
 					@Override
 					public void run() {
 	                	
 	                	UserPageDisplayTimetable.this.calendarSelectionButton.setText(calendarName);
 	                	UserPageDisplayTimetable.this.timetableUI.setTimetableTimeSlotList(0, new ArrayList<>(), slots);
 						
 					}
 				});
			}
        	
        	
        	// With one term the grid shows that term; with several it shows all terms combined,
        	// and the button first shows the generic terms label.
        	if (tsMap.size() == 1) {
        		this.calendarSelectionButton.setText(tsMap.keySet().iterator().next());
        	} else {
        		this.calendarSelectionButton.setText(R.string.terms);
        	}
        	this.calendarSelectionButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.OTHER_USER_TIMETABLE_SEMESTER_SELECTION_BUTTON) {
				
				@Override
				public void onClickImpl(View c, OLLAUIActionListenerCallback callback) {
					AndroidUtils.showMultiChoiceDialog(params);
					callback.onUIActionCompleted();
				}
			});
        }

        
        // Set whether or not any term exists, replacing any term chosen before this refresh.
        this.timetableUI.setTimetableTimeSlotList(0, new ArrayList<>(), timeslots);
        
        
        this.timetableContainer.setVisibility(View.VISIBLE);
        this.timetableLockedTextView.setVisibility(View.GONE);
        // The wait view is hidden here and in the locked branch, the two places where a refresh
        // ends.
        this.parentPage.setWaitViewVisible(false);
    }
}
