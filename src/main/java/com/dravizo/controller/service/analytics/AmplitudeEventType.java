/*
 * Defines the fixed set of analytics event kinds the app can report, each constant carrying a
 * human-readable label in friendlyName. Constants are grouped by app area under the section
 * comments, and the label, not the constant name, is the text a caller reads from the field.
 */
package com.dravizo.controller.service.analytics;

/**
 * Declaration order sets each constant's ordinal() and the order of values(), so inserting a
 * constant mid-list shifts the ordinals of every constant after it.
 */
public enum AmplitudeEventType {

	//Authentication
	STUDENT2("Student 2"),
	FACULTY2("Faculty 2"),
	VISITOR2("Visitor 2"),
	GET_STARTED2("Get Started 2"),
	GO_TO_LOGIN("Go To Login"),
	SIGN_IN("Sign In"),
	CAROUSSEL_SCROLL("Caroussel Scroll"),
	FORGOT_PASSWORD("Forgot Password"),
	REGISTRATION("Registration"),
	AUTHENTICATED("Authenticated"),
	REGISTER_ATTEMPT("Register Attempt"),
	SAVE("Save"),
	APP_OPEN_FROM_NOTIFICATION("App Open From Notification"),

	//Global
	CAMPUS_GUIDE_TAB("Campus Guide Tab"),
	TIMETABLE_TAB("Timetable Tab"),
	CAMPUS_FEED_TAB("Campus Feed Tab"),
	INBOX_TAB("Inbox Tab"),
	PROFILE_TAB("Profile Tab"),
	SECURITY_CLICK("Security Click"),
	/**
	 * Labels are written by hand rather than built from the constant names, as "QR Check-In" for
	 * QR_CHECK_IN shows, so code must read friendlyName instead of reformatting name().
	 */
	QR_CHECK_IN("QR Check-In"),
	SETTINGS("Settings"),

	//Global - Campus Guide
	TILE_CLICK("Tile Click"),
	OPEN_DETAILS("Open Details"),
	CALL_BUTTON("Call Button"),
	EMAIL_BUTTON("Email Button"),
	WEB_BUTTON("Web Button"),
	GET_DIRECTIONS("Get Directions"),
	JOIN_GROUP("Join Group"),
	EVENT_LIST_TAB("Event List Tab"),
	DEAL_LIST_TAB("Deal List Tab"),

	//Global - Campus Feed
	GROUP_FEED_TAB("Group Feed Tab"),
	NEW_POST("New Post"),
	POST_LIKE("Post Like"),
	POST_ROW_TAP("Post Row Tap"),
	POSTER_PROFILE("Poster Profile"),
	NEW_COMMENT("New Comment"),
	COMMENT_LIKE("Comment Like"),
	COMMENTER_PROFILE("Commenter Profile"),

	LEAVE_GROUP("Leave Group"),
	ADD_TO_CALENDAR("Add to Calendar"),
	OPEN_EVENT_FEEDBACK("Open Event Feedback"),

	//Timetable
	ADD_COURSE("Add Course"),
	COURSES_TAB("Courses Tab"),
	CLASS_TIME_ROW_TAP("Class Time row tap"),
	NEW_CLASS_TIME("New Class Time"),
	TODO_ROW_TAP("Todo Row Tap"),
	NEW_TODO("New Todo"),
	COURSE_MATERIAL_ROW_TAP("Course Material Row Tap"),
	COURSE_EXAM_ROW_TAP("Course Exam Row Tap"),
	NEW_EVENT("New Event"),
	NEW_CLASS("New Class"),
	STUDY_TIMER("Study Timer"),
	TODO_LIST("Todo List"),
	UPCOMING_TODOS("Upcoming todos"),
	COMPLETED_TODOS("Completed todos"),
	TESTS_AND_EXAMS("Tests and exams"),
	WEEK_VIEW_TOGGLE("Week View Toggle"),
	DAY_VIEW_TOGGLE("Day View Toggle"),

	//Inbox
	CHANNEL_TAP("Channel Tap"),
	NEW_MESSAGE("New Message"),
	CAMPUS_GUIDE_ANNOUNCEMENTS("Campus Guide Announcements"),
	MESSAGE_ROW_TAP("Message Row Tap"),

	//User Profile
	EDIT_PROFILE("Edit Profile"),
	MY_COURSES("My Courses"),
	MY_UPCOMING_EVENTS("My Upcoming Events"),
	MY_ATTENDED_EVENTS("My Attended Events"),
	MY_GROUPS("My Groups"),
	MY_POSTS("My Posts"),
	ADD_TO_FRIENDS("Add to Friends"),

	//Timetable Integration
	TIMETABLE_INTEGRATION_BANNER("Timetable Integration Banner"),

	//Attendance
	ATTENDANCE_SCAN("Attendance - Scan"),
	/**
	 * The label uses a spaced dash, "Attendance - Feedback", unlike the underscore in the constant
	 * name.
	 */
	ATTENDANCE_FEEDBACK("Attendance - Feedback"),

	//Weather
	WEATHER_CLICK("Weather Click"),

	//NotificationCenter
	NOTIFICATION_CENTER_OPEN("Notification center open"),
	NOTIFICATION_CENTER_ITEM_CLICK("Notification center item click"),

	//Personalization
	ONBOARDING_SETUP_COMPLETE("Onboarding Setup Complete"),
	PERSONALIZATION_ONBOARDING_NEXT_BUTTON("Personalization Onboarding Next Button"),
	CARD_CLICKED("Card Clicked"),
	CARD_UPVOTED("Card Upvoted"),
	CARD_DOWNVOTED("Card Downvoted"),
	CARD_UNVOTED("Card Unvoted"),
	PERSONALIZATION_FEEDBACK_USEFUL("Personalization Feedback Useful"),
	PERSONALIZATION_FEEDBACK_NOT_USEFUL("Personalization Feedback Not Useful"),
	PERSONALIZATION_FEEDBACK_ACCEPT_SURVEY("Personalization Feedback Accept Survey"),
	PERSONALIZATION_FEEDBACK_DECLINE_SURVEY("Personalization Feedback Decline Survey"),
	/**
	 * The lone semicolon ends the constant list; Java accepts the trailing comma before it, so new
	 * constants can be appended directly above.
	 */
	;

	/**
	 * Set once by the constructor and final afterwards; the enum has no lookup from a label back
	 * to its constant, so finding one by label means scanning values().
	 */
	public final String friendlyName;

	/**
	 * Only the constant declarations above call this; the label is stored as given, with no null
	 * or blank check.
	 */
	private AmplitudeEventType(String friendlyName) {
		this.friendlyName = friendlyName;
	}
}
