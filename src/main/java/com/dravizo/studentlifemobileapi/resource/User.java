/*
 * Builds one user record from a server JSON object into public final fields, then offers helpers
 * that work only on the built object. The JSON constructor reads the keys in a fixed sequence.
 * Required keys use org.json getters, which throw JSONException when a key is missing or has the
 * wrong type. Optional keys go through Utils helpers, and list fields are built by
 * ResourceFactory. The helpers format a personal address for display, check whether the
 * study-program part of the profile is filled in, tell whether an email address is verified, and
 * test the member type.
 */
package com.dravizo.studentlifemobileapi.resource;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.factory.ResourceFactory;
import com.dravizo.studentlifemobileapi.resource.subresource.UserPersonalAddress;
import com.dravizo.studentlifemobileapi.resource.subresource.UserSecondaryEmail;
import com.dravizo.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class User extends AbstractResource {
	/**
	 * Maximum character count for first names
	 */
	public static final int FIRST_NAME_MAX_CHAR_COUNT = 60;
	
	/**
	 * JSON field name for first name
	 */
	public static final String FIRST_NAME_FIELD_NAME = "firstname";
	
	
	/**
	 * JSON field name for last name
	 */
	public static final String LAST_NAME_FIELD_NAME = "lastname";
	
	
	/**
	 * Maximum character count for last names
	 */
	public static final int LAST_NAME_MAX_CHAR_COUNT = 60;
	
	
	
	/**
	 * JSON field name for password
	 */
	public static final String PASSWORD_FIELD_NAME = "password";
	
	
	/**
	 * max character count for looking for
	 */
	public static final int LOOKING_FOR_MAX_CHAR_COUNT = 128;
	
	
	public final int id;
	public final String username;
	public final String firstname;
	public final String lastname;
	public final int school_id;
	
	public final int status;
	@Nullable
	public final String school_name;
	public final boolean has_avatar;
	public final String avatar_url;
	public final String avatar_thumb_url;
	public final String cover_photo_url;
	public final String jid;
	public final String looking_for;
	public final int relationship_status;
	public final int profile_likes;
	public final int profile_hots;
	public final int profile_crushes;
	public final int num_friends;
	public final String twitter_handler;
	public final String instagram_handler;
	public final int instagram_uid;
	public final int campus_thread_points;
	public final int campus_comment_points;
	
	/**
	 * Boxed Boolean fields like these hold null where the constructor's optional helper found
	 * nothing, which is kept distinct from false.
	 */
	@Nullable
	public final Boolean is_friend;
	@Nullable
	public final Boolean is_blocked;
	
	@Nullable
	public final Boolean pending_friend_request_sent;
	@Nullable
	public final Boolean pending_friend_request_received;
	
	
	@NonNull
	public final String email;
	public final boolean persona_attributes_initialized;
	public final boolean primary_email_verified;
	public final List<UserSecondaryEmail> secondary_emails;
	
	
	public final List<UserPersonalAddress> addresses;
	
	@Nullable
	public final Boolean is_permanent_account;
	@Nullable
	public final Integer date_joined;
	public final boolean is_facebook;
	@Nullable
	public final String jid_pass;
	@Nullable
	public final String academic_status;
	@Nullable
	public final String academic_year;
	/**
	 * Besides null, isStudyProgramProfileComplete also treats the value -2 here as not set.
	 */
	@Nullable
	public final Integer year_of_graduation;
	public final List<SchoolProgram> programs_of_study;
	@Nullable
	public final Boolean allow_ratings;
	@Nullable
	public final Integer deals_viewed;
	@Nullable
	public final Integer events_viewed;
	@Nullable
	public final Integer photos_shared;
	@Nullable
	public final Integer profile_views;
	@Nullable
	public final Boolean global_notify;
	@Nullable
	public final Boolean campus_group_notify;
	@Nullable
	public final Boolean nearby_online;   //online status privacy
	public final boolean is_dev;
	
	/**
	 * Filled from a JSON string array by Utils.getJSONStringArray.
	 */
	@NonNull
	public final List<String> read_only_fields;
	@Nullable
	public final Boolean is_membership_visible;
	@Nullable
	public final Boolean receive_app_social_emails;
	/**
	 * true if user has opted in to calendar sharing
	 */
	@Nullable
	public final Boolean user_cal_share;
	@Nullable
	public final String qr_img_url;
	
	/**
	 * EMPTY LIST IF NO FRIENDS
	 * NON EMPTY IF HAS FRIENDS
	 */
	public final List<User> friend_list;
	
	
	
	/**
	 * SPECIAL USER TYPE THAT SHOW "SPECIAL MEMBER" label
	 */
	@Nullable
	public final Integer member_type;
	@Nullable
	public final String member_position;
	
	public final String temp_password;

	
	/**
	 * Constructor using a json string
	 * @param json
	 * @throws JSONException
	 */
	public User(String json) throws JSONException {
		// Parses the text first, so malformed JSON fails here with JSONException before any field
		// is read.
		this(new JSONObject(json));
	}
	
	/**
	 * Constructor using a Json object
	 * @param json
	 * @throws JSONException
	 */
	public User(JSONObject json) throws JSONException {
		super();
		// From id to campus_comment_points, every key except school_name and has_avatar is read
		// with a throwing org.json getter, so the JSON must carry each of them with a usable type.
		this.id = json.getInt("id");
		this.username = json.getString("username");
		this.firstname = json.getString("firstname");
		this.lastname = json.getString("lastname");
		this.school_id = json.getInt("school_id");
		this.status = json.getInt("status");
		this.school_name = Utils.getJSONOptionalString(json, "school_name");
		this.has_avatar = Utils.getJSONBoolean(json, "has_avatar");
		this.avatar_url = json.getString("avatar_url");
		this.avatar_thumb_url = json.getString("avatar_thumb_url");
		this.cover_photo_url = json.getString("cover_photo_url");
		this.jid = json.getString("jid");
		this.looking_for = json.getString("looking_for");
		this.relationship_status = json.getInt("relationship_status");
		this.profile_likes = json.getInt("profile_likes");
		this.profile_hots = json.getInt("profile_hots");
		this.profile_crushes = json.getInt("profile_crushes");
		this.num_friends = json.getInt("num_friends");
		this.twitter_handler = json.getString("twitter_handler");
		this.instagram_handler = json.getString("instagram_handler");
		this.instagram_uid = json.getInt("instagram_uid");
		this.campus_thread_points = json.getInt("campus_thread_points");
		this.campus_comment_points = json.getInt("campus_comment_points");
		this.is_friend = Utils.getJSONOptionalBoolean(json, "is_friend");
		this.is_blocked = Utils.getJSONOptionalBoolean(json, "is_blocked");
		
		this.pending_friend_request_sent = Utils.getJSONOptionalBoolean(json, "pending_friend_request_sent");
		this.pending_friend_request_received = Utils.getJSONOptionalBoolean(json, "pending_friend_request_received");
		
		// Optional helpers that take a default argument feed the primitive and @NonNull fields.
		// Those without one feed the @Nullable boxed fields.
		this.email = Utils.getJSONOptionalString(json, "email", "");
		
		
		this.persona_attributes_initialized = Utils.getJSONOptionalBoolean(json, "persona_attributes_initialized", false);
		this.primary_email_verified = Utils.getJSONOptionalBoolean(json, "primary_email_verified", false);
		// These secondary entries are what isEmailVerified scans when the address asked about is
		// not the primary one.
		this.secondary_emails = ResourceFactory.createResourcesListFromJSON(UserSecondaryEmail.class, json, "secondary_emails");
		this.addresses = ResourceFactory.createResourcesListFromJSON(UserPersonalAddress.class, json, "addresses");
		this.is_permanent_account = Utils.getJSONOptionalBoolean(json, "is_permanent_account");
		this.date_joined = Utils.getJSONOptionalInteger(json, "date_joined");
		this.is_facebook = Utils.getJSONOptionalBoolean(json, "is_facebook", false);
		
		this.jid_pass = Utils.getJSONOptionalString(json, "jid_pass");
		this.academic_status = Utils.getJSONOptionalString(json, "academic_status");
		this.academic_year = Utils.getJSONOptionalString(json, "academic_year");
		this.year_of_graduation = Utils.getJSONOptionalInteger(json, "year_of_graduation");
		
		// An absent key gives an empty list rather than null, so isStudyProgramProfileComplete's
		// isEmpty check covers the missing case too.
		if (json.has("programs_of_study")) {
			this.programs_of_study = ResourceFactory.createResourcesListFromJSON(SchoolProgram.class, json.getJSONArray("programs_of_study"));
		}
		else {
			this.programs_of_study = new ArrayList<SchoolProgram>();
		}
		
		this.allow_ratings = Utils.getJSONOptionalBoolean(json, "allow_ratings");
		this.deals_viewed = Utils.getJSONOptionalInteger(json, "deals_viewed");
		this.events_viewed = Utils.getJSONOptionalInteger(json, "events_viewed");
		this.photos_shared = Utils.getJSONOptionalInteger(json, "photos_shared");
		this.profile_views = Utils.getJSONOptionalInteger(json, "profile_views");
		this.global_notify = Utils.getJSONOptionalBoolean(json, "global_notify");
		this.campus_group_notify = Utils.getJSONOptionalBoolean(json, "campus_group_notify");
		this.nearby_online = Utils.getJSONOptionalBoolean(json, "nearby_online");
		this.is_dev = Utils.getJSONOptionalBoolean(json, "is_dev", false);
		
		this.read_only_fields = Utils.getJSONStringArray(json, "read_only_fields");
		this.is_membership_visible = Utils.getJSONOptionalBoolean(json, "is_membership_visible");
		this.receive_app_social_emails = Utils.getJSONOptionalBoolean(json, "receive_app_social_emails");
		this.user_cal_share = Utils.getJSONOptionalBoolean(json, "user_cal_share");
		this.qr_img_url = Utils.getJSONOptionalString(json, "qr_img_url");
		
		// The friend_list value is read as text with getString and handed to the factory to build
		// the nested User list. An absent key gives an empty list, as the field comment describes.
		if (json.has("friend_list")) {
			this.friend_list = ResourceFactory.createResourcesListFromJSON(User.class, json.getString("friend_list"));
		}
		else {
			this.friend_list = new ArrayList<User>();
		}
		
		
		this.member_type = Utils.getJSONOptionalInteger(json, "member_type");
		this.member_position = Utils.getJSONOptionalString(json, "member_position");
		
		this.temp_password = Utils.getJSONOptionalString(json, "temp_password");
	}
	
	
	
	/**
	 * returns a spaced address that is appropriate to display
	 * @param addr
	 * @return
	 */
	public static String getAddressToString(UserPersonalAddress addr) {
		// Joins the non-empty address parts in a fixed sequence. Street lines, city and postal
		// code each start a new line. Province and country follow on the same line after ", " when
		// something earlier on that line was written. A null addr fails on the first field access.
		StringBuilder sb = new StringBuilder();
		
		// Becomes true once any part has been appended, and only then is a separator written
		// before the next part. With nothing before it, a part is written with no leading
		// separator.
		boolean useComma = false;
		
		if (!Utils.isStringNullOrEmpty(addr.address_1)) {
			sb.append(addr.address_1);
			useComma = true;
		}
		if (!Utils.isStringNullOrEmpty(addr.address_2)) {
			if (useComma) {
				sb.append("\n");
			}
			else {
				useComma = true;
			}
			sb.append(addr.address_2);
		}
		if (!Utils.isStringNullOrEmpty(addr.address_3)) {
			if (useComma) {
				sb.append("\n");
			}
			else {
				useComma = true;
			}
			sb.append(addr.address_3);
		}
		if (!Utils.isStringNullOrEmpty(addr.city)) {
			if (useComma) {
				sb.append("\n");
			}
			else {
				useComma = true;
			}
			sb.append(addr.city);
		}
		// A province joins the city line with ", " when a city was written. Without a city it goes
		// on a new line after any street line.
		if (!Utils.isStringNullOrEmpty(addr.province)) {
			if (useComma) {
				if (Utils.isStringNullOrEmpty(addr.city)) {
					sb.append("\n");
				}
				else {
					sb.append(", ");
				}
			}
			else {
				useComma = true;
			}
			sb.append(addr.province);
		}
		// The country joins with ", " when a city or a province was written, and otherwise takes a
		// new line.
		if (!Utils.isStringNullOrEmpty(addr.country)) {
			if (useComma) {
				if (Utils.isStringNullOrEmpty(addr.city) && Utils.isStringNullOrEmpty(addr.province)) {
					sb.append("\n");
				}
				else {
					sb.append(", ");
				}
			}
			else {
				useComma = true;
			}
			sb.append(addr.country);
		}
		// The postal code always takes its own line when anything precedes it. It is the last
		// part, so useComma is not updated here.
		if (!Utils.isStringNullOrEmpty(addr.postal_code)) {
			if (useComma) {
				sb.append("\n");
			}
			sb.append(addr.postal_code);
		}
		
		
		// Example: address_1 "12 Main St", city "Ottawa", province "ON", country "Canada",
		// postal_code "K1A" gives "12 Main St\nOttawa, ON, Canada\nK1A". If every part is empty,
		// the result is "".
		return sb.toString();
	}
	
	
	
	/**
	 * Returns true if the student program information has been completed for the given user
	 * ie: corresponding mandatory fields are not null and not empty
	 * @param user
	 * @return
	 */
	public static boolean isStudyProgramProfileComplete(User user) {
		
		// if academic_status is not set
		if (user.academic_status == null || "".equals(user.academic_status)) {
			return false;
		}
		
		// if year_of_graduation is not set
		if (user.year_of_graduation == null || user.year_of_graduation == -2) {
			// A year of -2 is rejected the same way as a missing one.
			return false;
		}
		
		// if no program is selected
		if (user.programs_of_study == null || user.programs_of_study.isEmpty()) {
			return false;
		}
		
		// Reached only when the academic status is non-empty, the year is set and not -2, and at
		// least one program is listed.
		return true;
	}
	
	
	
	/**
	 * Return true if the given email address is verified (either the primary email or one of the secondary emails)
	 *
	 * @param emailAddress
	 * @return
	 */
	public boolean isEmailVerified(String emailAddress) {

		// Null or empty input is never reported as verified.
		if (Utils.isStringNullOrEmpty(emailAddress)) {
			return false;
		}

		// if the given email address is the primary email ...
		if (Utils.isObjectsEqual(this.email, emailAddress)) {
			// return if the primary email is verified
			return this.primary_email_verified;
		}

		// for each secondary email
		for (UserSecondaryEmail e : this.secondary_emails) {

			// if this secondary email corresponds to the given email address ...
			if (Utils.isObjectsEqual(e.secondary_email, emailAddress)) {

				// A match on the primary address has already returned above, using
				// primary_email_verified alone. Among secondary entries, the first one whose
				// address equals the input decides the result, and only status 1 counts as
				// verified.
				return e.status == 1;
			}
		}

		// An address matching neither the primary email nor any secondary entry counts as not
		// verified.
		return false;
	}

	public boolean isSpecialMember() {
		// Calling equals on the constant handles a null member_type. For example, member_type 2
		// gives true, while null or 1 gives false.
		return Integer.valueOf(2).equals(this.member_type);
	}

	
}
