/*
 * Holds a chat message, built either from explicit values or from a server JSON object. In the
 * JSON path, id, user ids, message and time are required. has_image and is_read default to false,
 * and image_url and message_ref_id to null, when absent.
 */
package com.dravizo.studentlifemobileapi.resource;

import android.support.annotation.Nullable;

import com.dravizo.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chat message between two users; message_ref_id is the id of the message in the chat service,
 * set when it is sent from this device.
 */
public final class UserChatMessage extends AbstractResource {

	public final int id;
	/**
	 * Unlike every other field this one is not final, so it can be assigned after the message is
	 * built.
	 */
	public @Nullable String message_ref_id;
	public final int from_user_id;
	public final int to_user_id;
	public final String message;
	/**
	 * epoch seconds
	 */
	public final long time;
	public final boolean has_image;
	public final @Nullable String image_url;
	public final boolean is_read;

	public UserChatMessage(int _id, @Nullable String _messageRefId, int _fromUserId, int _toUserId, String _message, long _time, boolean _hasImage, @Nullable String _imageUrl, boolean _isRead) {
		super();
		this.id = _id;
		this.message_ref_id = _messageRefId;
		this.from_user_id = _fromUserId;
		this.to_user_id = _toUserId;
		this.message = _message;
		this.time = _time;
		this.has_image = _hasImage;
		this.image_url = _imageUrl;
		this.is_read = _isRead;
	}

	public UserChatMessage(JSONObject json) throws JSONException {
		super(json);
		this.id = json.getInt("id");
		this.message_ref_id = Utils.getJSONOptionalString(json, "message_ref_id");
		this.from_user_id = json.getInt("from_user_id");
		this.to_user_id = json.getInt("to_user_id");
		this.message = json.getString("message");
		this.time = json.getLong("time");
		// Boolean.FALSE is the default passed to Utils, so a missing key reads as false.
		this.has_image = Utils.getJSONOptionalBoolean(json, "has_image", Boolean.FALSE);
		this.image_url = Utils.getJSONOptionalString(json, "image_url");
		this.is_read = Utils.getJSONOptionalBoolean(json, "is_read", Boolean.FALSE);
	}
}
