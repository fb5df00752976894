/*
 * Holds one post category from the API, parsed from JSON into public fields. Most keys are
 * required, icon_url falls back to an empty string, and receive_notification falls back to true.
 * Only receive_notification is mutable after construction.
 */
package com.dravizo.studentlifemobileapi.resource;

import com.dravizo.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialPostCategory extends AbstractResource {

    // Attributes
    public final int id;
    public final String name;
    public final String description;
    public final String icon_url;
    public final int type;
    public final boolean is_default;
    public final boolean is_postable;
    public final int user_num_unread;
    public boolean receive_notification;

    /**
     * Creates the resource from the given json data.
     *
     * @param jsonData string in json format
     * @throws JSONException
     */
    public SocialPostCategory(final String jsonData) throws JSONException {
        this(new JSONObject(jsonData));
    }

    /**
     * Constructor for SocialPostCategory.
     *
     * @param jsonObject json object containing the data
     * @throws JSONException
     */
    public SocialPostCategory(final JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        this.id = jsonObject.getInt("id");
        this.name = jsonObject.getString("name");
        this.description = jsonObject.getString("description");
        // The empty-string fallback keeps icon_url usable as a string even when the key is absent.
        this.icon_url = Utils.getJSONOptionalString(jsonObject, "icon_url", "");
        this.type = jsonObject.getInt("type");
        // JSONObject.getBoolean accepts a JSON boolean or the string "true" or "false". Any other
        // value, or a missing key, throws JSONException.
        this.is_default = jsonObject.getBoolean("is_default");
        this.is_postable = jsonObject.getBoolean("is_postable");
        this.user_num_unread = jsonObject.getInt("user_num_unread");
        // Not final, so it can be toggled later. An absent key yields the passed fallback of true.
        this.receive_notification = Utils.getJSONOptionalBoolean(jsonObject, "receive_notification", true);
    }

}
