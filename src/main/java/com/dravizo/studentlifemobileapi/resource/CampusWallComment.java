/*
 * Models one comment on a campus wall thread, parsed from JSON with author, text, images and
 * reaction data. likes, dislikes and user_like are the only non-final fields, so reactions can
 * change in place after parsing. school_name and user_status are optional and may be null.
 * like_user_data falls back to an empty list.
 */
package com.dravizo.studentlifemobileapi.resource;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class CampusWallComment extends AbstractResource implements FeedPostComment {

	public final int id;
	public final int user_id;
	public final int campus_thread_id;
	public final String display_name;
	public final boolean is_anonymous;
	public final int post_type;
	public final String comment;
	public final boolean has_image;
	public final String image_url;
	public final String image_thumb_url;
	public final @NonNull List<String> image_url_list;
	public final @NonNull List<String> image_thumb_url_list;
	public final int added_time;

	/**
	 * Left mutable so reaction counts can be updated on this object without building a new one
	 * from JSON.
	 */
	public int likes;
	public int dislikes;
	public int user_like;

	public final String avatar_thumb;
	

	public final @Nullable String school_name;
	public final @Nullable Integer user_status;

	public final List<SimpleUser> like_user_data;


	public CampusWallComment(String json) throws JSONException {
		this(new JSONObject(json));
	}

	public CampusWallComment(JSONObject data) throws JSONException {
		super(data);

		id = data.getInt("id");
		user_id = data.getInt("user_id");
		campus_thread_id = data.getInt("campus_thread_id");
		display_name = data.getString("display_name");
		is_anonymous = Utils.getJSONBoolean(data, "is_anonymous");
		post_type = data.getInt("post_type");
		comment = data.getString("comment");

		has_image = Utils.getJSONBoolean(data, "has_image");
		image_url = data.getString("image_url");
		image_thumb_url = data.getString("image_thumb_url");
		image_url_list = Utils.getJSONStringArray(data, "image_url_list");
		image_thumb_url_list = image_url_list;

		added_time = data.getInt("added_time");

		likes = data.getInt("likes");
		dislikes = data.getInt("dislikes");
		user_like = data.getInt("user_like");

		avatar_thumb = data.getString("avatar_thumb");

		// Optional, unlike display_name and avatar_thumb, which throw JSONException when missing.
		school_name = Utils.getJSONOptionalString(data, "school_name");
		user_status = Utils.getJSONOptionalInteger(data, "user_status");


		// A missing key gives an empty list, so likes and like_user_data.size() need not match.
		if(data.has("like_user_data")){
			like_user_data = SimpleUser.createListFromJSON(data.getJSONArray("like_user_data"));
		}
		else{
			like_user_data = new ArrayList<SimpleUser>();
		}


	}
}
