/*
 * Holds one comment on a group thread, parsed from JSON into public fields. The string constructor
 * parses the text and hands the object to the JSONObject constructor. Keys read with getInt or
 * getString are required and throw JSONException when absent. user_status is read as optional and
 * may be null. The vote fields likes, dislikes and user_like are not final, so they can be updated
 * after a vote without rebuilding the object.
 */
package com.dravizo.studentlifemobileapi.resource;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.utils.Utils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SocialGroupComment API Resource
 *
 */
public final class SocialGroupComment extends AbstractResource implements FeedPostComment{

    // Attributes
    public final int id;
    public final int user_id;
    public final int group_thread_id;
    public final String display_name;
    public final boolean is_anonymous;
    public final int post_type;
    public final String comment;
    public final boolean has_image;
    public final String image_url;
    public final String image_thumb_url;
    @NonNull
    public final List<String> image_url_list;
    /**
     * This list is not read from a key of its own. The constructor assigns it the same list object
     * as image_url_list, so a change made through either field shows in both.
     */
    @NonNull
    public final List<String> image_thumb_url_list;
    public final int added_time;

    // Voting Attributes
    public int likes;
    public int dislikes;
    public int user_like;

    public final String avatar_thumb;
    @Nullable
    public final Integer user_status;


    /**
     * Creates the resource from the given json data.
     *
     * @param jsonData string in json format
     * @throws JSONException
     */
    public SocialGroupComment(final String jsonData) throws JSONException {
        // Malformed text makes new JSONObject throw JSONException before any field is read.
        this(new JSONObject(jsonData));
    }

    /**
     * Constructor for SocialGroupComment.
     *
     * @param jsonObject json object containing the data
     * @throws JSONException
     */
    public SocialGroupComment(final JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        this.id = jsonObject.getInt("id");
        this.user_id = jsonObject.getInt("user_id");
        this.group_thread_id = jsonObject.getInt("group_thread_id");
        this.display_name = jsonObject.getString("display_name");
        this.is_anonymous = Utils.getJSONBoolean(jsonObject, "is_anonymous");
        this.post_type = jsonObject.getInt("post_type");
        this.comment = jsonObject.getString("comment");
        this.has_image = Utils.getJSONBoolean(jsonObject, "has_image");
        this.image_url = jsonObject.getString("image_url");
        this.image_thumb_url = jsonObject.getString("image_thumb_url");
        // Whatever list the helper returns is shared with image_thumb_url_list on the next line.
        // Both fields are declared @NonNull.
        this.image_url_list = Utils.getJSONStringArray(jsonObject, "image_url_list");
        this.image_thumb_url_list = this.image_url_list;
        this.added_time = jsonObject.getInt("added_time");
        this.likes = jsonObject.getInt("likes");
        this.dislikes = jsonObject.getInt("dislikes");
        this.user_like = jsonObject.getInt("user_like");
        this.avatar_thumb = jsonObject.getString("avatar_thumb");

        // Read with no fallback, so the field is null whenever the helper yields nothing, as its
        // @Nullable mark allows.
        this.user_status = Utils.getJSONOptionalInteger(jsonObject, "user_status");
    }
}
