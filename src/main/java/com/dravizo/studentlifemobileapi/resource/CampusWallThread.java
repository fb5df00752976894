/*
 * Models one campus wall thread, the post that comments reference by campus_thread_id, parsed from
 * JSON. It carries the author, message, images, comment activity and reactions. Only likes and
 * user_like are mutable; dislikes is final, unlike in CampusWallComment. school_name and
 * user_status may be null, and like_user_data defaults to an empty list.
 */
package com.dravizo.studentlifemobileapi.resource;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class CampusWallThread extends AbstractResource implements FeedPostThread {

	public final int id;
	public final int user_id;
	public final int school_id;
	public final String display_name;
	public final boolean is_anonymous;
	public final boolean is_global;
	public final int post_type;
	
	public final String message;
	public final boolean has_image;
	public final String image_url;
	public final String image_thumb_url;
	public final @NonNull List<String> image_url_list;
	public final @NonNull List<String> image_thumb_url_list;
	public final int added_time;
	/**
	 * These are summary values read from the JSON. This object holds no comments, so the counts
	 * cannot be checked against a list here.
	 */
	public final int comment_count;
	public final int last_comment_time;
	public final int num_unread_comments;
	
	/**
	 * likes and user_like can be changed in place. dislikes is final, so a new value for it needs
	 * a newly parsed thread.
	 */
	public int likes;
	public final int dislikes;
	public int user_like;

	public final String avatar_thumb;
	
	public final @Nullable String school_name;
	public final @Nullable Integer user_status;
	
	public final List<SimpleUser> like_user_data;
	
	
	public CampusWallThread(String json) throws JSONException {
		this(new JSONObject(json));
	}
	
	public CampusWallThread(JSONObject data) throws JSONException {
		super(data);

		id = data.getInt("id");
		user_id = data.getInt("user_id");
		school_id = data.getInt("school_id");
		display_name = data.getString("display_name");
		is_anonymous = Utils.getJSONBoolean(data, "is_anonymous");
		is_global = Utils.getJSONBoolean(data, "is_global");
		post_type = data.getInt("post_type");
		
		message = data.getString("message");
		has_image  = Utils.getJSONBoolean(data, "has_image");
		image_url = data.getString("image_url");
		image_thumb_url = data.getString("image_thumb_url");
		image_url_list = Utils.getJSONStringArray(data, "image_url_list");
		image_thumb_url_list = image_url_list;
		added_time = data.getInt("added_time");
		comment_count = data.getInt("comment_count");
		last_comment_time = data.getInt("last_comment_time");
		num_unread_comments = data.getInt("num_unread_comments");
		
		likes = data.getInt("likes");
		dislikes = data.getInt("dislikes");
		user_like = data.getInt("user_like");
		
		avatar_thumb = data.getString("avatar_thumb");
		
		school_name = Utils.getJSONOptionalString(data, "school_name");
		user_status = Utils.getJSONOptionalInteger(data, "user_status");
		
		// A missing key gives an empty list, so likes and like_user_data.size() can differ.
		if(data.has("like_user_data")){
			like_user_data = SimpleUser.createListFromJSON(data.getJSONArray("like_user_data"));
		}
		else{
			like_user_data = new ArrayList<SimpleUser>();
		}
		
	}

}
