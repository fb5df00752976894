/*
 * Models one user calendar event, built either from values supplied by the app or from a server
 * JSON object. The value constructor makes an event with no server identity yet: id, rank and
 * extra_str get fixed values, and missing strings, extra_status and the recurrence list get empty
 * defaults. The JSON constructor requires most keys and throws JSONException when one is absent.
 * Static helpers convert between this class's weekday codes (1 for Monday through 7 for Sunday)
 * and java.util.Calendar constants or two-letter day names.
 */
package com.dravizo.studentlifemobileapi.resource;

import android.support.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.factory.ResourceFactory;
import com.dravizo.studentlifemobileapi.resource.subresource.RecurringTimeInformation;
import com.dravizo.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserEvent extends AbstractResource {
	
	/**
	 * Integer codes stored in the type field; they are plain ints, so nothing here rejects a
	 * number outside 0 to 36.
	 */
	public static final class UserEventType {
		public static final int
				DEFAULT = 0,
				COURSE_RELATED = 1,
				SPECIFIC_BREAK = 2,
				CAMPUS_EVENT = 3,
				FACEBOOK_EVENT = 4,
				ICAL_IMPORTED = 5,
				GOOGLE_CALENDAR_IMPORTED = 6,
				READING_TODO = 7,
				ASSIGNMENT_TODO = 8,
				LAB_REPORT_TODO = 9,
				PAPER_ESSAY_TODO = 10,
				SCHOOL_TEST = 11,
				SCHOOL_EXAM = 12,
				NORMAL_GENERIC_TODO = 13,
				NORMAL_GENERIC_USER_HANGOUT = 14,
				STUDY_USER_HANGOUT = 15,
				FOOD_EAT_USER_HANGOUT = 16,
				COFFEE_USER_HANGOUT = 17,
				WORKOUT_USER_HANGOUT = 18,
				MOVIE_USER_HANGOUT = 19,
				CHALLENGE_USER_HANGOUT = 20,
				CAMPUS_TOUR_USER_HANGOUT = 21,
				JOG_RUN_USER_HANGOUT = 22,
				WATCH_TV_USER_HANGOUT = 23,
				VIDEO_GAME_USER_HANGOUT = 24,
				SHOPPING_USER_HANGOUT = 25,
				FITNESS_USER_HANGOUT = 26,
				ATTEND_SHOW_USER_HANGOUT = 27,
				CLUBBING_USER_HANGOUT = 28,
				PLAY_BALL_USER_HANGOUT = 29,
				DRINKING_USER_HANGOUT = 30,
				SINGING_USER_HANGOUT = 31,
				BOARD_GAME_USER_HANGOUT = 32,
				BEACH_USER_HANGOUT = 33,
				SKI_SNOWBOARD_USER_HANGOUT = 34,
				COOKING_USER_HANGOUT = 35,
				SCHOOL_COURSE_EXAM = 36;

		/**
		 * Only the generic and assignment to-do codes count, so READING_TODO (7) or
		 * LAB_REPORT_TODO (9) returns false.
		 */
		public static boolean isTodo(int type) {
			return type == NORMAL_GENERIC_TODO || type == ASSIGNMENT_TODO;
		}
	}
	
	/**
	 * Server identifier; the value constructor sets it to 0, and the JSON constructor passes it as
	 * the fallback for local_id.
	 */
	public final int id;
	public int local_id;
	public final int user_id;
	public int calendar_id;
	public long start;
	public long end;
	public boolean is_recurring;
	public boolean is_all_day;
	public String title;
	public String description;
	
	public final String image_url;
	public String location;
	public double latitude;
	public double longitude;
	
	public long alert_time;
	public final int status;
	public final int type;
	public int extra_id;
	public int ref_id;
	public final String extra_str;
	public int extra_status;
	public final int rank;
	
	/**
	 * Non-null after either constructor, because a missing list becomes an empty ArrayList, so
	 * callers can iterate it without a null check.
	 */
	public List<RecurringTimeInformation> recurring_time_info;
	
    /**
     * id and rank start at 0 and extra_str at the empty string; description, image_url and
     * location become empty strings when null, while title is stored as given. A null extra_status
     * becomes 0, so the unboxing cannot throw.
     */
    public UserEvent(int local_id, int user_id, int calendar_id, long start, long end, boolean is_recurring, boolean is_all_day, String title, @Nullable String description, @Nullable String image_url, String location, double latitude, double longitude, long alert_time, int status, int type, int extra_id, int ref_id, Integer extra_status, List<RecurringTimeInformation> recurring_time_info) {
    	this.id = 0;
    	this.local_id = local_id;
        this.user_id = user_id;
        this.calendar_id = calendar_id;
        this.start = start;
        this.end = end;
        this.is_recurring = is_recurring;
        this.is_all_day = is_all_day;
        this.title = title;
        this.description = description == null ? "" : description;
        this.image_url = image_url == null ? "" : image_url;
        this.location = location == null ? "" : location;
        this.latitude = latitude;
        this.longitude = longitude;
        this.alert_time = alert_time;
        this.status = status;
        this.type = type;
        this.extra_id = extra_id;
        this.ref_id = ref_id;
        this.extra_str = "";
        this.extra_status = (extra_status == null) ? 0 : extra_status;
        this.rank = 0;
        
        this.recurring_time_info = (recurring_time_info == null) ? new ArrayList<RecurringTimeInformation>() : recurring_time_info;
    }
    
    /**
     * Parses the text into a JSONObject and delegates, so malformed text fails with JSONException
     * before any field is set.
     */
    public UserEvent(String jsonData) throws JSONException {
        this(new JSONObject(jsonData));
    }
    
    public UserEvent(JSONObject json) throws JSONException {
    	
    	// Most keys are read with the throwing getters, so a missing id, start, title or similar
    	// key aborts construction. local_id falls back to id, is_all_day to false and ref_id to 0
    	// through the optional Utils readers.
    	this.id = json.getInt("id");
    	this.local_id = Utils.getJSONOptionalInteger(json, "local_id", this.id);
        this.user_id = json.getInt("user_id");
        this.calendar_id = json.getInt("calendar_id");
        this.start = json.getLong("start");
        this.end = json.getLong("end");
        this.is_recurring = Utils.getJSONBoolean(json, "is_recurring");
        this.is_all_day = Utils.getJSONOptionalBoolean(json, "is_all_day", false);
        this.title = json.getString("title");
        this.description = json.getString("description");
        this.image_url = json.getString("image_url");
        this.location = json.getString("location");
        this.latitude = json.getDouble("latitude");
        this.longitude = json.getDouble("longitude");
        this.alert_time = json.getLong("alert_time");
        this.status = json.getInt("status");
        this.type = json.getInt("type");
        this.extra_id = json.getInt("extra_id");
        this.ref_id = Utils.getJSONOptionalInteger(json, "ref_id", 0);
        this.extra_str = json.getString("extra_str");
        this.extra_status = json.getInt("extra_status");
        this.rank = json.getInt("rank");
        
        // The key is optional; when present, ResourceFactory turns each array element into a
        // RecurringTimeInformation.
        if (json.has("recurring_time_info")) {
        	this.recurring_time_info = ResourceFactory.createResourcesListFromJSON(RecurringTimeInformation.class, json.getJSONArray("recurring_time_info"));
        } else {
        	this.recurring_time_info = new ArrayList<RecurringTimeInformation>();
        }
    }
    
    /**
     * Returns the properly inverse mapped int using the {@link #getGregorianCodeFromDayCode(int)} method.
     */
    public static int getDayCodeFromGregorianCode(int gregorianCode) {
		// Calendar numbers Sunday as 1 and Saturday as 7, while this class numbers Monday as 1 and
		// Sunday as 7. For example, Calendar.SUNDAY (1) gives 7 and Calendar.MONDAY (2) gives 1,
		// and any other input falls back to 1.
		switch (gregorianCode) {
			case Calendar.SUNDAY:	//7
				return 7;
			case Calendar.MONDAY:	//1
				return 1;
			case Calendar.TUESDAY:	//2
				return 2;
			case Calendar.WEDNESDAY: //3
				return 3;
			case Calendar.THURSDAY:	//4
				return 4;
			case Calendar.FRIDAY:	//5
				return 5;
			case Calendar.SATURDAY:	//6
				return 6;
			default:
				return 1;
		}
    }
    
    /**
     * Returns the properly mapped int using Gregorian day codes
     */
    public static int getGregorianCodeFromDayCode(int dayCode) {
    	// Inverse of getDayCodeFromGregorianCode for codes 1 to 7, so a round trip returns the
    	// original Calendar constant; 0, 8 or any other code maps to Calendar.MONDAY.
    	switch (dayCode) {
			case 1: //monday
				return Calendar.MONDAY;
			case 2:
				return Calendar.TUESDAY;
			case 3:
				return Calendar.WEDNESDAY;
			case 4:
				return Calendar.THURSDAY;
			case 5:
				return Calendar.FRIDAY;
			case 6:
				return Calendar.SATURDAY;
			case 7: //sunday
				return Calendar.SUNDAY;
			default:
				return Calendar.MONDAY;
		}
    }
    
    /**
     * Uses the same numbering, 1 for Monday to 7 for Sunday: for example, 3 gives "WE", and
     * out-of-range codes give "MO".
     */
    public static String get2LettersDayCodeFromDayCode(int dayCode) {
    	switch (dayCode) {
    	case 1: //monday
    		return "MO";
    	case 2:
    		return "TU";
    	case 3:
    		return "WE";
    	case 4:
    		return "TH";
    	case 5:
    		return "FR";
    	case 6:
    		return "SA";
    	case 7: //sunday
    		return "SU";
    	default:
    		return "MO";
    	}
    }
}
