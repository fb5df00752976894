/*
 * Holds one group record from the API as public fields, built either from JSON or from only an id
 * and a name. The string constructor parses the text and passes the result to the JSONObject
 * constructor, which reads each key. Keys read with getInt or getString are required, while the
 * others go through Utils helpers, some of which take a fallback value. Most fields are final, but
 * is_membership_visible and receive_notification can be changed after construction.
 */
package com.dravizo.studentlifemobileapi.resource;

import android.support.annotation.Nullable;

import com.dravizo.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SocialGroup API Resource
 *
 */
public final class SocialGroup extends AbstractResource {

    /**
     * Named integer codes that are not read anywhere in this class. The JSON constructor copies
     * group_type as given, without checking it against them.
     */
    public static final int TYPE_SCHOOL_COURSE = 1;
    public static final int TYPE_PHOTO_CONTEST = 2;
    public static final int TYPE_SCHOOL = 3;
    public static final int TYPE_SCHOOL_GROUP = 4;
    public static final int TYPE_FRESHMEN = 5;
    public static final int TYPE_STORE_CLUB = 6;
    public static final int TYPE_CALENDAR = 7;

    // Attributes
    public final int id;
    public final String name;
    public final String image_url;
    public final int group_type;
    public final int member_count;
    /**
     * Not final, so callers can change it after construction. The JSON constructor passes true as
     * the fallback when reading it.
     */
    public boolean is_membership_visible;
    public final int memberlist_visibility_level;
    public final int creator_id;

    public final int related_obj_id;

    public final int min_posting_member_type;
    public final int min_commenting_member_type;
    public final boolean is_read_only;
    public final boolean is_photo_only;
    public final boolean allow_thread_user_search;

    // related to user
    public final boolean is_member;
    public final int joined_time;
    public final int member_type;
    /**
     * Also not final, so it can be changed after construction. The id-and-name constructor starts
     * it at false.
     */
    public boolean receive_notification;
    public final int num_unread_threads;
    public final String last_message;
    public final boolean last_message_has_image;
    public final String last_message_user_display_name;
    public final int last_message_time;
    /**
     * Read with the optional integer helper and no fallback, so it can be null. The id-and-name
     * constructor sets 0 instead.
     */
    @Nullable
    public final Integer user_post_count;

    /**
     * Constructs the SocialGroup based on the given params.
     *
     * It just carries basic group information.
     */
    public SocialGroup(final int id, final String name) {
        this.id = id;
        this.name = name;
        // Every field besides id and name gets a fixed placeholder: empty strings, zeros and
        // false. The one exception is is_membership_visible, set to true to match the fallback the
        // JSON path passes.
        this.image_url = "";
        this.group_type = 0;
        this.member_count = 0;
        this.is_membership_visible = true;
        this.memberlist_visibility_level = 0;
        this.creator_id = 0;
        this.related_obj_id = 0;
        this.min_posting_member_type = 0;
        this.min_commenting_member_type = 0;
        this.is_read_only = false;
        this.is_photo_only = false;
        this.allow_thread_user_search = false;
        this.is_member = false;
        this.joined_time = 0;
        this.member_type = 0;
        this.receive_notification = false;
        this.num_unread_threads = 0;
        this.last_message = "";
        this.last_message_has_image = false;
        this.last_message_user_display_name = "";
        this.last_message_time = 0;
        this.user_post_count = 0;
    }

    /**
     * Creates the resource from the given json data.
     *
     * @param jsonData string in json format
     * @throws JSONException
     */
    public SocialGroup(final String jsonData) throws JSONException {
        // new JSONObject throws JSONException when the text is not a valid JSON object, so no
        // field is ever set from bad input.
        this(new JSONObject(jsonData));
    }

    /**
     * Constructor for SocialGroup.
     *
     * @param jsonObject json object containing the data
     * @throws JSONException
     */
    public SocialGroup(final JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        // getInt and getString throw JSONException when a key is missing or cannot be converted.
        // One absent required key therefore fails the whole object.
        this.id = jsonObject.getInt("id");
        this.name = jsonObject.getString("name");
        this.image_url = jsonObject.getString("image_url");
        this.group_type = jsonObject.getInt("group_type");
        this.member_count = jsonObject.getInt("member_count");
        // The third argument is the fallback passed for this optional key; the same value is used
        // by the id-and-name constructor.
        this.is_membership_visible = Utils.getJSONOptionalBoolean(jsonObject, "is_membership_visible", true);
        this.memberlist_visibility_level = jsonObject.getInt("memberlist_visibility_level");
        this.creator_id = jsonObject.getInt("creator_id");

        this.related_obj_id = jsonObject.getInt("related_obj_id");

        // Both minimum member types pass 0 as the fallback, which is also what the id-and-name
        // constructor assigns.
        this.min_posting_member_type = Utils.getJSONOptionalInteger(jsonObject, "min_posting_member_type", 0);
        this.min_commenting_member_type = Utils.getJSONOptionalInteger(jsonObject, "min_commenting_member_type", 0);
        // Booleans here go through the Utils helper rather than JSONObject.getBoolean, so the
        // helper decides how absent or non-boolean values are treated.
        this.is_read_only = Utils.getJSONBoolean(jsonObject, "is_read_only");
        this.is_photo_only = Utils.getJSONBoolean(jsonObject, "is_photo_only");
        this.allow_thread_user_search = Utils.getJSONBoolean(jsonObject, "allow_thread_user_search");

        this.is_member = Utils.getJSONBoolean(jsonObject, "is_member");
        this.joined_time = jsonObject.getInt("joined_time");
        this.member_type = jsonObject.getInt("member_type");
        this.receive_notification = Utils.getJSONBoolean(jsonObject, "receive_notification");
        this.num_unread_threads = jsonObject.getInt("num_unread_threads");
        this.last_message = jsonObject.getString("last_message");
        this.last_message_has_image = Utils.getJSONBoolean(jsonObject, "last_message_has_image");
        this.last_message_user_display_name = jsonObject.getString("last_message_user_display_name");
        this.last_message_time = jsonObject.getInt("last_message_time");
        // No fallback is passed here, which is why the field is marked @Nullable.
        this.user_post_count = Utils.getJSONOptionalInteger(jsonObject, "user_post_count");
    }

}
