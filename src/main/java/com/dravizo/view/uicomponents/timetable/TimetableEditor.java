/*
 * Drives interactive editing of a timetable: a long press on a course slot, or a drag out of the
 * class picker, puts a slot view under edit. Touch events then move the slot, resize it from its
 * top or bottom handle, or drop it on the picker to delete it. The editor works on the slot's
 * RelativeLayout margins in content coordinates and auto-scrolls the bidirectional scroll view
 * when the finger nears an edge. Side markers and a shadow show the live start and end times. On
 * release the layout is turned into a day and minute-rounded hours, the view snaps there with a
 * short animation, and the result goes into the added list. currentEditingSchoolCourseTimeId holds
 * either the edited slot's id or a mode sentinel, and both the click listener and
 * isEditionInProgress read it.
 */
package com.dravizo.view.uicomponents.timetable;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAOnLongClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.BiDirectionScrollView;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.schedule.eventinfo.SchoolCourseInfo;
import com.dravizo.controller.service.schedule.timeobjects.TimeSlot;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.subresource.SchoolCourseTime;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles the timetable editor features
 */
@SuppressLint("ClickableViewAccessibility") class TimetableEditor {



	/**
	 * Shortest allowed slot length; adjustTimeSlotLayoutParamsToStayInBounds turns it into a
	 * minimum pixel height of hourHeight * 0.25 plus both handle offsets.
	 */
	private static final double TIME_SLOT_MIN_VALUE = 0.25; // in hours
	
	
	/**
	 * Delay between auto-scroll ticks; each tick posted by postScrollGestureX/Y reposts itself
	 * after this many milliseconds while its speed is non-zero.
	 */
	private static final int AUTO_SCROLLING_INTERVAL = 50; // in milliseconds
	
	
	/**
	 * The three mode sentinels are stored in currentEditingSchoolCourseTimeId and are distinct
	 * from -1, which marks an edited slot that has no id.
	 */
	private static final int TIMETABLE_MODE_FREE_EDITION = -3; //State where the user opens the class picker and can add / remove courses
	private static final int TIMETABLE_MODE_NORMAL = -2; // state where the editor is not in use
	private static final int TIMETABLE_MODE_DRAGGING_NEW_TIMESLOT = -4; // state where user is currently creating/dragging a new time slot
	
	/**
	 * Divides how deep the finger is inside the auto-scroll edge band in postScrollGesture, so the
	 * speed grows by one pixel per tick for every three pixels closer to the edge.
	 */
	private static final int DISTANCE_TO_EDGE_AUTOSCROLL_DISTANCE_DIVIDER = 3;
	
	private final TimetableUI timetable;
	
	
	/** Handle to the view holder of the time slot we are currently editing, null if we are not editing a time slot */
	private TimetableUI.TimeSlotViewHolder currentEditingTimeslotViewHolder;
	
	/**
	 * Content coordinates of the first ACTION_MOVE of a drag; dragStartY == -1 means no start has
	 * been recorded yet, and ACTION_UP resets both to -1.
	 */
	private int dragStartX;
	private int dragStartY;
	/**
	 * Margins and height of the slot at drag start; every move applies the finger's total offset
	 * to these rather than adding up per-move deltas.
	 */
	private int topMarginStart;
	private int leftMarginStart;
	private int heightStart;

	/** for an existing slot, this will contain its id, -1 for a slot without id. It also takes the special negative values TIMETABLE_MODE_DRAGGING_NEW_TIMESLOT = -4, TIMETABLE_MODE_FREE_EDITION = -3 and TIMETABLE_MODE_NORMAL = -2 */
	private int currentEditingSchoolCourseTimeId;
	
	
	/**
	 * Course whose slot is being edited or created; passed into every SchoolCourseTime the editor
	 * builds.
	 */
	private int currentEditingSchoolCourseId;
	
	/** A copy of the time slot we are currently editing, or null if we are not editing a time slot */
	private SchoolCourseTime currentEditingTimeToAdd;

	
	/** Class picker view, shown at the bottom of the view, used for the timetable editor */
	private TimeTableEditorClassPicker classPickerView;
	
	/** true is the user selected the top drag gesture of a class slot during edition */
	private boolean draggingTop;
	
	/** true is the user selected the bottom drag gesture of a class slot during edition */
	private boolean draggingBottom;
	
	/** true is the user selected the center drag gesture of a class slot during edition */
	private boolean draggingWhole;	
	

	/** last x position of a motion event if a drag gesture is ongoing */
	private int lastMoveLocationX;
	
	/** last y position of a motion event if a drag gesture is ongoing */
	private int lastMoveLocationY;
		
	/**
	 * Time slots built on release and waiting to be saved; each release takes out the previous
	 * object for the edited slot and adds a fresh one.
	 */
	private final List<SchoolCourseTime> schoolCourseTimesToAddList;
	/**
	 * Copies of edited slots whose local_id was non-zero at release, so their old versions can be
	 * removed.
	 */
	private final List<SchoolCourseTime> schoolCourseTimesToRemoveList;
	
	
	
	
	
	/**
	 * Creates a timetable editor for the given timetable
	 * 
	 * @param timetable: timetable edited by this editor
	 */
	public TimetableEditor(final TimetableUI timetable){
		this.timetable = timetable;
				
		this.currentEditingTimeslotViewHolder = null;
		
		// -1 marks that no drag start is recorded; editorOnTouchAction tests dragStartY for this.
		this.dragStartX = -1;
		this.dragStartY = -1;
		
		this.topMarginStart = 0;
		this.leftMarginStart = 0;
		this.heightStart = 0;
		
		this.draggingTop = false;
		this.draggingBottom = false;
		this.draggingWhole = false;
		
		// The editor starts outside edit mode, so slot clicks open the course until startEdition
		// is called.
		this.currentEditingSchoolCourseTimeId = TIMETABLE_MODE_NORMAL;

		currentEditingSchoolCourseId = -1;
		
		this.currentEditingTimeToAdd = null;
	
				
		// Stays null until createClassPickerView runs; many editor methods dereference it, so that
		// call must come before any editing.
		this.classPickerView = null;
		

		this.lastMoveLocationX = 0;
		this.lastMoveLocationY = 0;
		
		
		// lists of added/removed time slots
		this.schoolCourseTimesToAddList = new ArrayList<SchoolCourseTime>();
		this.schoolCourseTimesToRemoveList = new ArrayList<SchoolCourseTime>();
	}

	
	
	/**
	 * Builds the class picker and hooks its callbacks into the editor: dragging a course out of
	 * the picker creates a floating slot view and moves it with the finger, and a drop runs the
	 * same release path as a slot drag. The picker starts invisible and startEdition shows it.
	 */
	View createClassPickerView(final Context context){
		
		this.classPickerView = new TimeTableEditorClassPicker(context) {
			@Override
			protected void actionNewClass() {
				timetable.actionNewClass();
			}
			
			@Override
			protected void interruptPotentialScrollingMotion() {
				// Zero speeds stop both auto-scroll loops at their next tick.
				postScrollGesture(0, 0, 0);
				
				timetable.startTimeSideMarker.setVisibility(View.INVISIBLE);
				timetable.endTimeSideMarker.setVisibility(View.INVISIBLE);
				timetable.shadowView.setVisibility(View.INVISIBLE);
			}
			
			@Override
			protected void createMobileNewTimeSlotUI(final int schoolCourseId, final int colorIndex, final String className, final TimeTableEditorClassPicker classPicker, final int screenX, final int screenYError) {
				// Clears any slot under edit first, so its handles hide and its copy is dropped
				// before the new slot takes over the editing fields.
				cancelCurrentTimeSlotEditing();
				currentEditingSchoolCourseId = schoolCourseId;
				currentEditingSchoolCourseTimeId = TIMETABLE_MODE_DRAGGING_NEW_TIMESLOT;
				// The new view is added to the timetable and becomes the slot whose margins the
				// move and drop callbacks change.
				currentEditingTimeslotViewHolder = timetable.createAndAddTimeSlotViewHolder(className, colorIndex);
				
				moveMobileNewTimeSlotUI(classPicker, screenX, screenYError);
			}
			
			@Override
			protected void destroyMobileNewTimeSlotUI() {
				timetable.daysLayout.removeView(currentEditingTimeslotViewHolder.rootView);
			}
			
			
			@Override
			protected void applyMobileNewTimeSlotUICreation(int schoolCourseId) {
				// simulate a touch
				MotionEvent ue = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0);
				// A synthetic ACTION_UP at (0,0) with draggingWhole set runs editorOnTouchAction's
				// release branch, which snaps the dropped view to its day column and start hour
				// and adds a new SchoolCourseTime to the added list. After
				// createMobileNewTimeSlotUI, currentEditingTimeToAdd is null, so no copy goes to
				// the removed list.
				setDraggingWhole(true);
				editorOnTouchAction(ue);
				ue.recycle();
				
				// Listeners are attached only once the slot is dropped; the slot is then opened
				// for editing, so its handles show and a copy built from its current layout is
				// kept.
				TimetableUI.createTimeSlotViewHolderListeners(timetable, schoolCourseId, null, currentEditingTimeslotViewHolder);
				startEditingTimeSlot(currentEditingTimeslotViewHolder, schoolCourseId, null);
			}
			
			@SuppressLint("RtlHardcoded")
			@Override
			protected void moveMobileNewTimeSlotUI(final TimeTableEditorClassPicker classPicker, final int screenX, final int screenYError) {
				
				final int timeSlotContainerCoordX = timetable.rawXCoordToTimeSlotContainerXCoord(screenX);
				
				// The vertical point is taken from the picker's top edge, shifted by screenYError
				// and the handle offset, then converted to content coordinates like the x point.
				final int timeSlotContainerCoordY = timetable.rawYCoordToTimeSlotContainerYCoord(timetable.getHeight() - classPicker.getHeight() + screenYError + timetable.resources.timeSlotHandleOffset);
				final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) currentEditingTimeslotViewHolder.rootView.getLayoutParams();
				
				// update the ui given the received x and y coord
				// update the margins
				final int newLeft = timeSlotContainerCoordX - timetable.resources.hourWidth / 2;
				// Centres the slot on the point: half a column width to the left and half its
				// current height up. Example: x 430 with hourWidth 100 gives leftMargin 380.
				final int newTop = timeSlotContainerCoordY - currentEditingTimeslotViewHolder.rootView.getHeight() / 2;
				layoutParams.leftMargin = newLeft;
				layoutParams.topMargin = newTop;
				
				// screenYError >= 0 is passed as forceOutOfBoundsX, which hides the time markers
				// and shadow only when draggingWhole is also set.
				adjustTimeSlotLayoutParamsToStayInBounds(layoutParams, screenYError >= 0);
				currentEditingTimeslotViewHolder.rootView.setLayoutParams(layoutParams);
				
				// Horizontal auto-scroll is allowed here so the new slot can reach columns outside
				// the visible area.
				scrollIfNecessaryForTouchEvent(timeSlotContainerCoordX, timeSlotContainerCoordY, false);
			}
		};
		
		this.classPickerView.setVisibility(View.INVISIBLE);
		
		return this.classPickerView;
	}
	
	/**
	 * Gives editorOnTouchAction content coordinates by adding the scroll view's offsets to the
	 * view-relative touch point; a touch at y 120 with scrollY 300 becomes 420. With no scroll
	 * view the view coordinates are used as they are.
	 */
	View.OnTouchListener createOnTouchListener(final BiDirectionScrollView scrollView){
		return new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int x;
				int y;
				if(scrollView == null){
					x = (int) event.getX();
					y = (int) event.getY();
				}
				else{
					x = (int) (event.getX() + scrollView.getScrollX());
					y = (int) (event.getY() + scrollView.getScrollY());
				}
				
				return editorOnTouchAction(event, x, y);
			}
		};
	}
	
	
	
	/**
	 * On a press of the top handle of the slot under edit, selects top resizing; touches on other
	 * slots are ignored, and the event is never consumed, so the view's own touch handling still
	 * runs.
	 */
	public View.OnTouchListener createTimeSlotDragUpButtonListener(final TimetableUI.TimeSlotViewHolder tst){
		return new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(TimetableEditor.this.currentEditingTimeslotViewHolder == tst){
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						setDraggingTop(true);
						setDraggingBottom(false);
						setDraggingWhole(false);
					}
				}
				return false;
			}
		};
	}
	
	/**
	 * Same as the top handle listener, but selects bottom resizing, which changes only the height.
	 */
	public View.OnTouchListener createTimeSlotDragDownButtonListener(final TimetableUI.TimeSlotViewHolder tst){
		return new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(TimetableEditor.this.currentEditingTimeslotViewHolder == tst){
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						setDraggingTop(false);
						setDraggingBottom(true);
						setDraggingWhole(false);
					}
				}
				return false;
			}
		};
	}
	
	
	/**
	 * Opens the course only outside edit mode and when no scroll gesture is in progress, so a
	 * scroll that ends over a slot does not count as a click; when skipped, the callback is not
	 * completed.
	 */
	OLLAOnClickListener createTimeSlotRootViewClickListener(final int schoolCourseId){
		return new OLLAOnClickListener(OLLAAppAction.COURSE_CLICK_ON_TIMETABLE) {
			
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback callback){
				// only trigger a course click action if no scroll gesture is ongoing and the editor is not in use
				if((!timetable.biDirectionScrollView.isCurrentlyIntoScrollGesture()) && (currentEditingSchoolCourseTimeId == TIMETABLE_MODE_NORMAL)){
					timetable.actionCourseClicked(schoolCourseId);
					callback.onUIActionCompleted();
				}
			}
		};
	}
	
	/**
	 * A press on the slot under edit selects whole-slot dragging; a release is handed to the
	 * editor after its point is mapped into the days layout.
	 */
	View.OnTouchListener createTimeSlotRootViewTouchListener(final TimetableUI.TimeSlotViewHolder tst){
		return new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(TimetableEditor.this.currentEditingTimeslotViewHolder == tst){

					if(event.getAction() == MotionEvent.ACTION_DOWN){
						setDraggingTop(false);
						setDraggingBottom(false);
						setDraggingWhole(true);
					}
					else if(event.getAction() == MotionEvent.ACTION_UP){
						// we need to simulate the touch 
						
						if(currentEditingTimeslotViewHolder != null){
							// event.getX/Y are relative to the slot view, so adding its margins
							// gives days-layout coordinates; a touch at (20,15) on a slot with
							// margins (300,480) becomes (320,495). The event is changed in place.
							final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) currentEditingTimeslotViewHolder.rootView.getLayoutParams();
							if(lp != null){
								// translate the motion event into a layout drag event
								float newX = event.getX() + lp.leftMargin;
								float newY = event.getY() + lp.topMargin;
								event.setLocation(newX, newY);
							}
						}	
						// Only ACTION_UP is forwarded from this listener; ACTION_DOWN only sets
						// the drag mode.
						editorOnTouchAction(event);
					}
				}
				return false;
			}
		};
	}
	

	/**
	 * Long press is the way into editing an existing slot when editing is enabled. It is refused
	 * while a whole-slot drag or a scroll gesture is ongoing, and it starts edit mode first if the
	 * timetable was in normal mode. Returning true consumes the long press, and haptic feedback
	 * follows whether editing is enabled.
	 */
	View.OnLongClickListener createTimeSlotRootViewLongClickListener(final TimetableUI.TimeSlotViewHolder tst, final int schoolCourseId, final TimeSlot timeSlot){
		return new OLLAOnLongClickListener(OLLAAppAction.TIMETABLE_LONG_CLICK_START_DRAGGING_CLASS) {
			@Override
			public boolean onLongClickImpl(View v, OLLAUIActionListenerCallback callback) {
				
				if(timetable.isTimetableEditionEnabled()){
					v.setHapticFeedbackEnabled(true);
										
					if((draggingWhole) || (timetable.biDirectionScrollView.isCurrentlyIntoScrollGesture())){
						return false;
					}
					else{
						if(TimetableEditor.this.currentEditingSchoolCourseTimeId == TIMETABLE_MODE_NORMAL){
							timetable.startEdition();
						}
						startEditingTimeSlot(tst, schoolCourseId, timeSlot);
						setDraggingWhole(true);
						
						TimetableEditor.this.currentEditingTimeslotViewHolder = tst;
						
						callback.onUIActionCompleted();
						return true;
					}
				}
				else{
					v.setHapticFeedbackEnabled(false);
					return false;
				}
			}
		};
	}
	
	
	
	
	
	
	
	/**
	 * Makes tst the slot under edit: hides the previous slot's handles, shows tst's handles,
	 * raises it above other slots, and stores a SchoolCourseTime copy derived from its current
	 * layout. A null timeSlot yields id -1, an empty location and zero coordinates.
	 */
	private void startEditingTimeSlot(final TimetableUI.TimeSlotViewHolder tst, int schoolCourseId, TimeSlot timeSlot){
		
		
		cancelCurrentTimeSlotEditing();
				
		
		// The picker uses state 1 while a slot is under edit; editorOnTouchAction switches it to 2
		// over the picker, and a release sets it back to 0.
		TimetableEditor.this.classPickerView.setCurrentState(1);
	
		tst.dragUpButton.setVisibility(View.VISIBLE);
		tst.dragDownButton.setVisibility(View.VISIBLE);
		
		currentEditingTimeslotViewHolder = tst;
		currentEditingSchoolCourseId = schoolCourseId;		
		currentEditingSchoolCourseTimeId = (timeSlot == null)? -1:timeSlot.schoolCourseTimeId;
				
		currentEditingTimeslotViewHolder.rootView.bringToFront();
		
		final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tst.rootView.getLayoutParams();
		
		// update the ui given the received x and y coord
		// update the margins
		final int leftMargin = lp.leftMargin;
		final int topMargin = lp.topMargin;
		final int height = lp.height;
				
		// Tests the slot's centre, half a column right of its left margin, so a slot shifted by
		// less than half a column still maps to its own day.
		final int dayIndexUI = timetable.getDayIndexForX(leftMargin + timetable.resources.hourWidth / 2);
		final int dayOfWeek = TimetableResources.dayOfWeekUIIndexToGregorianIndex(dayIndexUI);
		
		final double startHour = timetable.getApproximateHourFromY(topMargin);
		// Both handle offsets are subtracted from the bottom, as in the release branch and the
		// markers; the snap step adds them back to the height.
		final double endHour = timetable.getApproximateHourFromY(topMargin + height - timetable.resources.timeSlotHandleOffset * 2);
		
		final int dayOfWeekResource = UserEvent.getDayCodeFromGregorianCode(dayOfWeek);
		
		
		currentEditingTimeToAdd = createNewSchoolCourseTime(
				timetable.calendarId, 
				currentEditingSchoolCourseId, 
				currentEditingSchoolCourseTimeId, 
				dayOfWeekResource, 
				startHour, 
				endHour, 
				timeSlot==null?"":timeSlot.location, 
				timeSlot==null?0.0:timeSlot.latitude, 
				timeSlot==null?0.0:timeSlot.longitude);
		
		// Relayout and redraw so the raised view and the newly visible handles show at once.
		timetable.requestLayout();
		timetable.invalidate();
	}
	
	
				
	
	/**
	 * Ends editing of the current slot but keeps edit mode: the id goes to
	 * TIMETABLE_MODE_FREE_EDITION, never to normal, so stopEdition sets normal mode after calling
	 * this.
	 */
	private void cancelCurrentTimeSlotEditing(){
		if(currentEditingTimeslotViewHolder != null){
			currentEditingTimeslotViewHolder.dragUpButton.setVisibility(View.GONE);
			currentEditingTimeslotViewHolder.dragDownButton.setVisibility(View.GONE);
			currentEditingTimeslotViewHolder = null;
		}
		currentEditingSchoolCourseTimeId = TIMETABLE_MODE_FREE_EDITION;
		currentEditingTimeToAdd = null;
	}
	
	
	
	/**
	 * Current auto-scroll speeds in pixels per tick, signed by direction; 0 means the loop for
	 * that axis is stopped or stops at its next tick.
	 */
	private int scrollGestureX;
	private int scrollGestureY;
	
	/**
	 * Sets the speed for each non-null axis as direction * ((edgeOffset - max(0, distance)) / 3 +
	 * 1), using integer division. With an edge offset of 60, distance 30 gives 30/3 + 1 = 11 px
	 * per tick, and distance 0 or below gives 21. A loop is started only when an axis goes from 0
	 * to non-zero, since a running loop rereads the field on each tick; passing 0 stops it.
	 */
	private void postScrollGesture(Integer scrollX, Integer scrollY, int distanceToNeirestEdge){		
		if(scrollX != null){
			final int newScrollX = scrollX * ((timetable.resources.timeSlotMoveAutoScrollingEdgeOffset - Math.max(0, distanceToNeirestEdge)) / DISTANCE_TO_EDGE_AUTOSCROLL_DISTANCE_DIVIDER + 1);
			if(newScrollX != scrollGestureX){
				boolean needToExitScrollComputation = scrollGestureX == 0;
				scrollGestureX = newScrollX;
				
				if((needToExitScrollComputation) && (scrollGestureX != 0)){
					postScrollGestureX();
				}
			}
		}
		if(scrollY != null){
			final int newScrollY = scrollY * ((timetable.resources.timeSlotMoveAutoScrollingEdgeOffset - Math.max(0, distanceToNeirestEdge)) / DISTANCE_TO_EDGE_AUTOSCROLL_DISTANCE_DIVIDER + 1);
			if(newScrollY != scrollGestureY){
				boolean needToExitScrollComputation = scrollGestureY == 0;
				scrollGestureY = newScrollY;
				if((needToExitScrollComputation) && (scrollGestureY != 0)){
					postScrollGestureY();
				}
			}
		}
	}
	
	/**
	 * Each tick scrolls by the current X speed, reposts itself, and feeds the editor a synthetic
	 * ACTION_MOVE at the last finger point shifted by the distance actually scrolled, so the
	 * dragged slot keeps following the finger across moving content. At the scroll limit that
	 * distance is 0 and the slot stays put. The Handler binds to the calling thread's looper.
	 */
	private void postScrollGestureX(){ 
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(scrollGestureX != 0){
					// do the scroll
					int oldScrollX = timetable.biDirectionScrollView.getScrollX();
					timetable.biDirectionScrollView.scrollBy(scrollGestureX, 0);
					int scrolledDiff = timetable.biDirectionScrollView.getScrollX() - oldScrollX;
					
					
					if(scrollGestureX != 0){
						postScrollGestureX();
						
						MotionEvent me = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, lastMoveLocationX + scrolledDiff, lastMoveLocationY, 0);
						editorOnTouchAction(me);
						me.recycle();
					}
				}
			}
		}, AUTO_SCROLLING_INTERVAL);
	}
	
	/**
	 * Vertical twin of postScrollGestureX, shifting the synthetic move by the scrolled Y distance.
	 */
	private void postScrollGestureY(){
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(scrollGestureY != 0){
					// do the scroll
					int oldScrollY = timetable.biDirectionScrollView.getScrollY();
					timetable.biDirectionScrollView.scrollBy(0, scrollGestureY);
					int scrolledDiff = timetable.biDirectionScrollView.getScrollY() - oldScrollY;
					
					
					if(scrollGestureY != 0){
						postScrollGestureY();
						
						MotionEvent me = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, lastMoveLocationX, lastMoveLocationY + scrolledDiff, 0);
						editorOnTouchAction(me);
						me.recycle();
					}
				}
			}
		}, AUTO_SCROLLING_INTERVAL);
	}
	
	
	/**
	 * x and y are content coordinates; subtracting the scroll offsets gives their distance from
	 * the visible left and top edges. The right edge is the timetable width minus the hours title,
	 * and the bottom edge lies above the days title and the class picker. Inside the edge band an
	 * axis gets a speed from postScrollGesture; if neither axis does, both stop.
	 * forbidHorizontalScrolling is set for handle resizes, which only change the vertical extent.
	 */
	private void scrollIfNecessaryForTouchEvent(int x, int y, boolean forbidHorizontalScrolling){
		boolean scrollHorizontal = x - timetable.biDirectionScrollView.getScrollX() < timetable.resources.timeSlotMoveAutoScrollingEdgeOffset;
		boolean scrollVertical = y - timetable.biDirectionScrollView.getScrollY() < timetable.resources.timeSlotMoveAutoScrollingEdgeOffset;
		
		
		if(forbidHorizontalScrolling == true){
			scrollHorizontal = false;
		}
		else if(scrollHorizontal){
			postScrollGesture(-1, null, x - timetable.biDirectionScrollView.getScrollX());
		}
		else{
			// check right
			if(timetable.getWidth() - timetable.resources.hoursTitleWidth - (x - timetable.biDirectionScrollView.getScrollX()) < timetable.resources.timeSlotMoveAutoScrollingEdgeOffset){
				scrollHorizontal = true;
				postScrollGesture(1, null, timetable.getWidth()- timetable.resources.hoursTitleWidth - (x - timetable.biDirectionScrollView.getScrollX()));
			}
		}
		
		if(scrollVertical){
			postScrollGesture(null, -1, y - timetable.biDirectionScrollView.getScrollY());
		}
		else{
			// check bottom
			
			if(isCoordOverClassPicker(y)){
				// Over the picker all auto-scroll stops on both axes, so dropping a slot there to
				// delete it does not move the timetable.
				scrollVertical = false;
				postScrollGesture(0, 0, 0);
			}
			else if(timetable.getHeight() - timetable.resources.daysTitleHeight - classPickerView.getHeight() - (y - timetable.biDirectionScrollView.getScrollY()) < timetable.resources.timeSlotMoveAutoScrollingEdgeOffset){
				scrollVertical = true;
				postScrollGesture(null, 1, timetable.getHeight() - timetable.resources.daysTitleHeight - classPickerView.getHeight() - (y - timetable.biDirectionScrollView.getScrollY()));
			}
			
		}
		// When no edge is near, both speeds go to 0 and any running loop ends at its next tick.
		if((scrollHorizontal == false) && (scrollVertical == false)){
			postScrollGesture(0, 0, 0);
		}
	}
	
	/**
	 * Maps the content y into the visible area by subtracting scrollY and compares it with the
	 * picker's top, the timetable height minus the picker height. Example: y 1500, scrollY 900,
	 * height 800 and picker 200 give 600 > 600, which is false, so the point is still above the
	 * picker.
	 */
	private boolean isCoordOverClassPicker(int comparedBy){
		return comparedBy - timetable.biDirectionScrollView.getScrollY() > timetable.getHeight() - classPickerView.getHeight();
	}
	

	/**
	 * Uses the event's own coordinates, for events whose points the callers have already set in
	 * layout coordinates.
	 */
	private void editorOnTouchAction(MotionEvent event){
		editorOnTouchAction(event, (int) event.getX(), (int) event.getY());
	}
	
	/**
	 * Applies a drag to the slot under edit and returns true when the event was handled; with no
	 * slot, or no drag mode set, it returns false. Moves change the margins and height relative to
	 * the values recorded at the first move, and a release either commits the slot or deletes it.
	 */
	private boolean editorOnTouchAction(MotionEvent event, final int x, final int y){
		
		final TimetableUI.TimeSlotViewHolder holder = currentEditingTimeslotViewHolder;
		
		if(holder == null){
			return false;
		}
		else if(!(draggingTop || draggingBottom || draggingWhole)){
			return false;
		}
		else{
			final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) currentEditingTimeslotViewHolder.rootView.getLayoutParams();
			
			if(MotionEvent.ACTION_MOVE == event.getAction()){
				lastMoveLocationX = x;
				lastMoveLocationY = y;
				
				// The first move only records the start point and layout, so the slot does not
				// jump.
				if(dragStartY == -1){
					dragStartX = x;
					dragStartY = y;
					
					topMarginStart = lp.topMargin;
					leftMarginStart = lp.leftMargin;
					heightStart = lp.height;
				}				
				else{
					int diffX = x - dragStartX;
					int diffY = y - dragStartY;
					
					final boolean isCoordOverClassPicker = isCoordOverClassPicker(y);
					
					
					// A top resize moves the top and changes the height by the opposite amount,
					// keeping the bottom fixed: top 200 and height 100 with the finger 30 up give
					// top 170 and height 130.
					if(draggingTop){
						lp.topMargin = topMarginStart + diffY;
						lp.height = heightStart - diffY;
					}
					else if(draggingBottom){
						lp.height = heightStart + diffY;
					}
					else if(draggingWhole){
						lp.topMargin = topMarginStart + diffY;
						
						lp.leftMargin = leftMarginStart + diffX;
						
						// The picker state shows whether a release here would delete the slot: 2
						// over the picker, 1 elsewhere.
						if(isCoordOverClassPicker){
							classPickerView.setCurrentState(2);
						}
						else{
							classPickerView.setCurrentState(1);
						}
					}

					// Clamps after every move, so the raw finger offset can pass the edges while
					// the view stays inside; the over-picker flag hides the time markers during a
					// whole drag there.
					adjustTimeSlotLayoutParamsToStayInBounds(lp, isCoordOverClassPicker);
					
					
					// The slot's time label is hidden while it moves; its text is only refreshed
					// after the release animation.
					currentEditingTimeslotViewHolder.timeTextView.setVisibility(View.INVISIBLE);
					currentEditingTimeslotViewHolder.rootView.setLayoutParams(lp);


					// send scroll commands if dragging near an edge
					if(draggingWhole){
						scrollIfNecessaryForTouchEvent(x, y, false);
					}
					else if(draggingTop || draggingBottom){
						// Handle resizes may scroll only vertically.
						scrollIfNecessaryForTouchEvent(x, y, true);
					}
				}				
				return true;
			}
			else if(MotionEvent.ACTION_UP == event.getAction()){
				
				// Stops auto-scroll first, so no later tick sends a move after the release.
				postScrollGesture(0, 0, 0);
				
				// here we check the original copy of the time slot where required
				if(currentEditingTimeToAdd != null){
					if(currentEditingTimeToAdd.local_id != 0){ // if the element was not a newly added element, store its old value because it has been deleted
						schoolCourseTimesToRemoveList.add(currentEditingTimeToAdd);
					}
				}
				
				
				
				// if the user released over the class picker, the time slot is removed
				if(draggingWhole && isCoordOverClassPicker(y)){
					// Deleting takes the slot's entry out of the added list and removes its view;
					// the removed list still holds the copy if its local_id was non-zero.
					if(currentEditingTimeToAdd != null){
						schoolCourseTimesToAddList.remove(currentEditingTimeToAdd);
					}
					
					timetable.daysLayout.removeView(currentEditingTimeslotViewHolder.rootView);
					currentEditingTimeToAdd = null;
				}
				else{
				
					// programmatically update layout
					// update the ui given the received x and y coord
					// update the margins
					final int oldLeftMargin = lp.leftMargin;
					final int oldTopMargin = lp.topMargin;
					final int oldHeight = lp.height;
					// The day comes from the column under the slot's centre, as in
					// startEditingTimeSlot.
					final int oldDayIndexUI = timetable.getDayIndexForX(oldLeftMargin + timetable.resources.hourWidth / 2);
					final int newDayIndexUI = timetable.getDayIndexForX(oldLeftMargin + timetable.resources.hourWidth / 2);
					
					
					int oldDayOfWeek = TimetableResources.dayOfWeekUIIndexToGregorianIndex(oldDayIndexUI);
					

					
					
					// Converts the released layout to hours the same way startEditingTimeSlot
					// does; createNewSchoolCourseTime then rounds them to whole minutes.
					final double oldStartHour = timetable.getApproximateHourFromY(oldTopMargin);
					final double oldEndHour = timetable.getApproximateHourFromY(oldTopMargin + oldHeight - timetable.resources.timeSlotHandleOffset * 2);

					final int dayOfWeekResource = UserEvent.getDayCodeFromGregorianCode(oldDayOfWeek);
					
					// create the new school course time to be inserted into the database
					final SchoolCourseTime newSchoolCourseTime = createNewSchoolCourseTime(
							timetable.calendarId, 
							currentEditingSchoolCourseId, 
							(currentEditingTimeToAdd == null)?-1:currentEditingTimeToAdd.local_id, 
							dayOfWeekResource, 
							oldStartHour, 
							oldEndHour,
							(currentEditingTimeToAdd == null)?"":currentEditingTimeToAdd.location,
							(currentEditingTimeToAdd == null)?0:currentEditingTimeToAdd.latitude,
							(currentEditingTimeToAdd == null)?0:currentEditingTimeToAdd.longitude);
					
					
					// Takes out the previous object for this slot, if the list holds it, before
					// adding the new one; the new object becomes currentEditingTimeToAdd for the
					// next release.
					schoolCourseTimesToAddList.remove(currentEditingTimeToAdd);
					schoolCourseTimesToAddList.add(newSchoolCourseTime);
					
					
					currentEditingTimeToAdd = newSchoolCourseTime;
					
					// Snap target: the left edge of the day column and the y of the computed start
					// hour. Column 3 with hourWidth 100 gives leftMargin 300.
					final int newLeftMargin = newDayIndexUI * timetable.resources.hourWidth;
					
					final int newTopMargin = timetable.getHourY(oldStartHour); 
					
					// Animates by the offset between the current and target margins for 200 ms;
					// the layout itself changes only when the animation ends.
					Animation animation = new TranslateAnimation(0, newLeftMargin - oldLeftMargin, 0, newTopMargin - oldTopMargin); 
					animation.setDuration(200); 
					
					
					Animation.AnimationListener al = new Animation.AnimationListener(){
						@Override
						public void onAnimationEnd(Animation animation) {
							
							// Clears the finished animation, then applies the target margins to
							// the layout.
							holder.rootView.clearAnimation();
							lp.topMargin = newTopMargin;
							lp.leftMargin = newLeftMargin;
							// The height spans from the start hour's y to the end hour's y plus
							// both handle offsets, the inverse of reading the end hour after
							// subtracting them.
							lp.height = timetable.getHourY(oldEndHour) - lp.topMargin + timetable.resources.timeSlotHandleOffset * 2;

							holder.timeTextView.setVisibility(View.VISIBLE);
							// The label reappears showing the committed interval.
							holder.timeTextView.setText(TimetableResources.getTimeSlotIntervalToString(oldStartHour, oldEndHour));
							holder.rootView.setLayoutParams(lp);
						}
						@Override
						public void onAnimationRepeat(Animation animation) {}
						@Override
						public void onAnimationStart(Animation animation) {}
					};
					
					animation.setAnimationListener(al);					
					holder.rootView.startAnimation(animation);
				}
				
				
				
				// Markers and shadow are shown only during a drag.
				timetable.startTimeSideMarker.setVisibility(View.INVISIBLE);
				timetable.endTimeSideMarker.setVisibility(View.INVISIBLE);
				timetable.shadowView.setVisibility(View.INVISIBLE);
				
				
				// Resets the drag so the next move records a new start; the slot stays the one
				// under edit, so a new press on it or its handles continues editing.
				dragStartX = -1;
				dragStartY = -1;
				topMarginStart = 0;
				heightStart = 0;
				setDraggingTop(false);
				setDraggingBottom(false);
				setDraggingWhole(false);				
				
				TimetableEditor.this.classPickerView.setCurrentState(0);
				return true;				
			}
		}
		return false;
	}
	
	
	/**
	 * Clamps the slot to the days layout: height between the 15-minute minimum and the layout
	 * height, top between 0 and the point where its bottom meets the picker, left between 0 and
	 * the last column. With hourHeight 120 and a handle offset of 10, the minimum is 30 + 20 = 50
	 * px. It then either hides the markers and shadow (whole drag with forceOutOfBoundsX) or
	 * places them beside the slot.
	 */
	private void adjustTimeSlotLayoutParamsToStayInBounds(final RelativeLayout.LayoutParams lp, boolean forceOutOfBoundsX){
		final int maxWidth = timetable.daysLayout.getWidth();
		final int maxHeight = timetable.daysLayout.getHeight();
		
		if(lp.height > maxHeight){
			lp.height = maxHeight;
		}
		else{
			// check min value of 15 min / 0.25 h
			int computedMinHeight = (int) (timetable.getHourHeight() * TIME_SLOT_MIN_VALUE + timetable.resources.timeSlotHandleOffset * 2);
			if(lp.height < computedMinHeight){ // 15 min
				lp.height = computedMinHeight;
			}
		}
		
		if(lp.topMargin < 0){
			lp.topMargin = 0;
		}
		else if(lp.topMargin + lp.height > maxHeight - classPickerView.getHeight()){
			// The picker height is reserved at the bottom, so the slot is not laid out behind the
			// picker.
			lp.topMargin = maxHeight - lp.height - classPickerView.getHeight();
		}

		if(lp.leftMargin < 0){
			lp.leftMargin = 0;
		}
		else if(lp.leftMargin > maxWidth - timetable.resources.hourWidth){
			lp.leftMargin = maxWidth - timetable.resources.hourWidth;
		}

		
		if((forceOutOfBoundsX) && (draggingWhole)){
			timetable.startTimeSideMarker.setVisibility(View.INVISIBLE);
			timetable.endTimeSideMarker.setVisibility(View.INVISIBLE);
			timetable.shadowView.setVisibility(View.INVISIBLE);
		}
		else{
		
			
			
			// update the start time and end time side indicators
			timetable.startTimeSideMarker.setText(TimetableResources.getTimeToShortTimeString(timetable.getApproximateHourFromY(lp.topMargin)));
			timetable.endTimeSideMarker.setText(TimetableResources.getTimeToShortTimeString(timetable.getApproximateHourFromY(lp.topMargin + lp.height - timetable.resources.timeSlotHandleOffset * 2)));
			
			
			

			// The markers are positioned over the visible area, so a content y becomes a screen y
			// by subtracting scrollY and adding the days title height.
			int biDirectionScrollViewScrollY = timetable.biDirectionScrollView.getScrollY();
			FrameLayout.LayoutParams timeSlotStartLP = (FrameLayout.LayoutParams) timetable.startTimeSideMarker.getLayoutParams();
			// Centres the start marker on the slot's top edge just inside its handle, clamped to
			// the top of the container.
			timeSlotStartLP.topMargin = lp.topMargin - timetable.startTimeSideMarker.getHeight() / 2 - biDirectionScrollViewScrollY + timetable.resources.daysTitleHeight + timetable.resources.timeSlotHandleOffset;
			
			if(timeSlotStartLP.topMargin < 0){
				timeSlotStartLP.topMargin = 0;
			}
			
			timetable.startTimeSideMarker.setLayoutParams(timeSlotStartLP);

			FrameLayout.LayoutParams timeSlotEndLP = (FrameLayout.LayoutParams) timetable.endTimeSideMarker.getLayoutParams();
			// The end marker is centred on the slot's bottom edge just inside the lower handle.
			timeSlotEndLP.topMargin = lp.topMargin + lp.height - timetable.endTimeSideMarker.getHeight() / 2 - biDirectionScrollViewScrollY + timetable.resources.daysTitleHeight - timetable.resources.timeSlotHandleOffset;
			timetable.endTimeSideMarker.setLayoutParams(timeSlotEndLP);
			
			if(timeSlotEndLP.topMargin + timetable.endTimeSideMarker.getHeight() > timetable.getHeight()){
				timeSlotEndLP.topMargin = timetable.getHeight() - timetable.endTimeSideMarker.getHeight();
			}
			
			
			
			FrameLayout.LayoutParams slotShadowViewLP = (FrameLayout.LayoutParams) timetable.shadowView.getLayoutParams();
			
			slotShadowViewLP.topMargin = timeSlotStartLP.topMargin + timetable.startTimeSideMarker.getHeight() / 2;		
			// The shadow covers the column under the slot's centre, inset by the horizontal
			// spacing on both sides. Column 2, hourWidth 100, hours title 50, scrollX 30 and
			// spacing 4 give left 224 and width 92.
			slotShadowViewLP.leftMargin = (timetable.getDayIndexForX(lp.leftMargin + timetable.resources.hourWidth / 2)) * timetable.resources.hourWidth + timetable.resources.hoursTitleWidth - timetable.biDirectionScrollView.getScrollX() + timetable.resources.timeSlotHalfHorizontalSpacing;
			slotShadowViewLP.width = timetable.resources.hourWidth - timetable.resources.timeSlotHalfHorizontalSpacing * 2;
			slotShadowViewLP.height = timeSlotEndLP.topMargin - timeSlotStartLP.topMargin;			
			
			timetable.startTimeSideMarker.setVisibility(View.VISIBLE);
			timetable.endTimeSideMarker.setVisibility(View.VISIBLE);
			timetable.shadowView.setVisibility(View.VISIBLE);
		}
	}
	
	
	
	
	/**
	 * When enabling a drag mode, each setter breaks the scroll view's current gesture until the
	 * next press, so the finger moves the slot instead of scrolling.
	 */
	private void setDraggingTop(boolean v){
		draggingTop = v;
		if(draggingTop){
			timetable.biDirectionScrollView.breakCurrentScrollGestureUntilNextPress();
		}
	}
	
	private void setDraggingBottom(boolean v){
		draggingBottom = v;
		if(draggingBottom){
			timetable.biDirectionScrollView.breakCurrentScrollGestureUntilNextPress();
		}
	}
	
	private void setDraggingWhole(boolean v){
		draggingWhole = v;
		if(draggingWhole){
			timetable.biDirectionScrollView.breakCurrentScrollGestureUntilNextPress();
		}
	}
	
	
	
	// creates a new time slot on the fly
	/**
	 * Creates a new school course time (without insertion in the db) on the fly, within the editor
	 * 
	 * @param calendarId: the id of the calendar the school course time belongs to
	 * @param schoolCourseId: the id of the corresponding school course
	 * @param localId: the local id of the new school course time, -1 if the slot does not correspond to any particular local id
	 * @param dayOfWeekResourceCode: the day of week code, as returned by {@link UserEvent#getDayCodeFromGregorianCode}
	 * @param startHour: the approximate start hour of the time slot
	 * @param endHour: the approximate end hour of the time slot
	 * @param location: the location of the time slot
	 * @param latitude: the latitude of the location
	 * @param longitude: the longitude of the location
	 * @return the new school course time
	 */
	private SchoolCourseTime createNewSchoolCourseTime(int calendarId, int schoolCourseId, int localId, int dayOfWeekResourceCode, double startHour, double endHour, String location, double latitude, double longitude){
		
		// convert hours to seconds, rounded to the minute
		startHour = Math.round(60 * startHour) * 60;
		// Example: 9.5 h gives round(570) * 60 = 34200 s, and 8.26 h gives round(495.6) = 496 min,
		// or 29760 s.
		endHour = Math.round(60 * endHour)  * 60;
		
		
		return new SchoolCourseTime(localId, calendarId, schoolCourseId, 1, -1, -1, (long) startHour, (long) endHour, dayOfWeekResourceCode, location, latitude, longitude);
	}



	/**
	 * Adds the given school course to the class picker's available courses list
	 * @param insertedSchoolCourse
	 */
	void addAvailableSchoolCourse(SchoolCourse insertedSchoolCourse) {
		classPickerView.addAvailableSchoolCourse(insertedSchoolCourse);
	}


	/**
	 * Gives the picker a new course list and empties both pending lists; slot views and the mode
	 * are left as they are.
	 */
	void clear(List<SchoolCourseInfo> availableSchoolCourses){
		classPickerView.setAvailableCoursesList(availableSchoolCourses);
		schoolCourseTimesToAddList.clear();
		schoolCourseTimesToRemoveList.clear();
	}
	
	/**
	 * Sets id and local_id of every pending entry to 0 in place, then returns the internal list
	 * itself, so callers and later edits share the same objects.
	 */
	List<SchoolCourseTime> getTimeSlotsAdded(){
		for(SchoolCourseTime sct: schoolCourseTimesToAddList){
			sct.id = 0;
			sct.local_id = 0;
		}
		return schoolCourseTimesToAddList;
	}
	
	/**
	 * Returns the internal list, not a copy.
	 */
	List<SchoolCourseTime> getTimeSlotsRemoved(){
		return schoolCourseTimesToRemoveList;
	}


	/**
	 * @return whether the editor is currently in use
	 */
	public boolean isEditionInProgress() {
		// True for any value other than normal mode: free edition, dragging a new slot, -1, or a
		// real slot id.
		return currentEditingSchoolCourseTimeId != TIMETABLE_MODE_NORMAL;
	}


	/**
	 * Shows the picker and resizes the days layout by passing the picker height to
	 * computeDaysLayoutHeight.
	 */
	public void startEdition() {
		currentEditingSchoolCourseTimeId = TIMETABLE_MODE_FREE_EDITION;

		classPickerView.setVisibility(View.VISIBLE);
		
		ViewGroup.LayoutParams lp = timetable.daysLayout.getLayoutParams();
        lp.height = timetable.computeDaysLayoutHeight(classPickerView.getHeight());
		timetable.daysLayout.setLayoutParams(lp);
	}

	/**
	 * Hides the picker, ends editing of the current slot, returns to normal mode and resizes the
	 * days layout without room for the picker. cancelCurrentTimeSlotEditing sets free-edition
	 * mode, so normal mode must be set after it.
	 */
	public void stopEdition() {
		
		classPickerView.setVisibility(View.INVISIBLE);
		
		cancelCurrentTimeSlotEditing();
		currentEditingSchoolCourseTimeId = TIMETABLE_MODE_NORMAL;
		
		ViewGroup.LayoutParams lp = timetable.daysLayout.getLayoutParams();
        lp.height = timetable.computeDaysLayoutHeight(0);
        timetable.daysLayout.setLayoutParams(lp);
	}
	
	
	public List<SchoolCourse> getAddedSchoolCourses(){
		return this.classPickerView.getAddedSchoolCourses();
	}
	
	
}
