/*
 * Holds one store record from the API, built either from JSON or from a short list of values given
 * directly. The JSON path requires the core keys, reads contact and location details as optional
 * strings that may be null, and builds a TwitterInfo only when its key is present.
 * getSecondaryName and getLocationString derive display text from these fields. The direct
 * constructor fills unlisted fields with empty strings, zeros or false.
 */
package com.dravizo.studentlifemobileapi.resource;

import android.support.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.subresource.TwitterInfo;
import com.dravizo.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Store API Resource
 *
 */
public final class Store extends AbstractResource {

    /**
     * CATEGORY_ID_CAMPUS_CLUB is the category_id the direct constructor assigns. Neither constant
     * is compared against parsed data here.
     */
    public static final int CATEGORY_ID_CAMPUS_CLUB = 0;
    public static final int CATEGORY_ID_ATHLETICS = 16;

    // Attributes
    public final int id;
    public final String name;
    /**
     * Still a required key in the JSON constructor. getSecondaryName falls back to name when this
     * is null or empty.
     */
    @Deprecated
    public final String secondary_name;

    public final int category_id;
    public final int franchise_id;
    public final String franchise_name;
    public final String franchise_logo_url;
    public final double latitude;
    public final double longitude;
    public final String logo_url;

    public final String item_preview;
    public final int group_id;
    public final boolean user_group_creation_allowed;
    public final int total_item_count;

    /**
     * These optional strings are read with no fallback, so each may be null when built from JSON.
     */
    @Nullable
    public final String description;
    @Nullable
    public final String room_info;
    @Nullable
    public final String location;
    @Nullable
    public final String address;

    @Nullable
    public final String city;
    @Nullable
    public final String province;
    @Nullable
    public final String country;
    @Nullable
    public final String postal_code;

    @Nullable
    public final String phone;
    @Nullable
    public final String phone_ext;

    @Nullable
    public final String website;
    @Nullable
    public final String email;
    /**
     * Boxed types so the JSON path can leave them null. The direct constructor sets them to false
     * and 0.
     */
    @Nullable
    public final Boolean has_hours;
    @Nullable
    public final Integer likes;
    @Nullable
    public final Integer dislikes;
    @Nullable
    public final Integer user_like;

    /**
     * Not annotated, but it is null whenever the JSON has no twitter_info key, and always null
     * from the direct constructor.
     */
    public final TwitterInfo twitter_info;


    /**
     * Creates the resource from the given json data.
     *
     * @param jsonData string in json format
     * @throws JSONException
     */
    public Store(final String jsonData) throws JSONException {
        this(new JSONObject(jsonData));
    }

    /**
     * Constructor for Store.
     *
     * @param jsonObject json object containing the data
     * @throws JSONException
     */
    public Store(final JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        this.id = jsonObject.getInt("id");
        this.name = jsonObject.getString("name");
        // getString throws JSONException when this key is absent, even though the field is
        // deprecated.
        this.secondary_name = jsonObject.getString("secondary_name");
        this.category_id = jsonObject.getInt("category_id");
        this.franchise_id = jsonObject.getInt("franchise_id");
        this.franchise_name = jsonObject.getString("franchise_name");
        this.franchise_logo_url = jsonObject.getString("franchise_logo_url");
        this.latitude = jsonObject.getDouble("latitude");
        this.longitude = jsonObject.getDouble("longitude");
        this.logo_url = jsonObject.getString("logo_url");

        this.item_preview = jsonObject.getString("item_preview");

        // An absent group_id becomes -1 here, while the direct constructor uses 0. Code that
        // checks for "no group" sees a different value depending on the path.
        this.group_id = Utils.getJSONOptionalInteger(jsonObject, "group_id", -1);
        this.user_group_creation_allowed = Utils.getJSONOptionalBoolean(jsonObject, "user_group_creation_allowed", false);
        this.total_item_count = jsonObject.getInt("total_item_count");

        this.description = Utils.getJSONOptionalString(jsonObject, "description");
        this.room_info = Utils.getJSONOptionalString(jsonObject, "room_info");
        this.location = Utils.getJSONOptionalString(jsonObject, "location");
        this.address = Utils.getJSONOptionalString(jsonObject, "address");

        this.city = Utils.getJSONOptionalString(jsonObject, "city");
        this.province = Utils.getJSONOptionalString(jsonObject, "province");
        this.country = Utils.getJSONOptionalString(jsonObject, "country");
        this.postal_code = Utils.getJSONOptionalString(jsonObject, "postal_code");

        this.phone = Utils.getJSONOptionalString(jsonObject, "phone");
        this.phone_ext = Utils.getJSONOptionalString(jsonObject, "phone_ext");

        this.website = Utils.getJSONOptionalString(jsonObject, "website");
        this.email = Utils.getJSONOptionalString(jsonObject, "email");
        this.has_hours = Utils.getJSONOptionalBoolean(jsonObject, "has_hours");
        this.likes = Utils.getJSONOptionalInteger(jsonObject, "likes");
        this.dislikes = Utils.getJSONOptionalInteger(jsonObject, "dislikes");
        this.user_like = Utils.getJSONOptionalInteger(jsonObject, "user_like");

        // has checks only that the key exists. If the value is not a JSON object, getJSONObject
        // throws JSONException.
        if (jsonObject.has("twitter_info")) {
            this.twitter_info = new TwitterInfo(jsonObject.getJSONObject("twitter_info"));
        } else {
            this.twitter_info = null;
        }
    }

    /**
     * latitude and longitude are boxed Double parameters assigned to double fields. Passing null
     * throws NullPointerException on unboxing.
     */
    public Store(final int id, final String name, @Nullable final String description, final String logo_url, final Double latitude, final Double longitude, @Nullable final String location, @Nullable final String room_info, @Nullable final String address, @Nullable final String phone, @Nullable final String website, @Nullable final String email) {
        this.id = id;
        this.name = name;
        this.secondary_name = "";
        this.category_id = CATEGORY_ID_CAMPUS_CLUB;
        this.franchise_id = 0;
        this.franchise_name = "";
        this.franchise_logo_url = "";
        this.latitude = latitude;
        this.longitude = longitude;
        this.logo_url = logo_url;
        this.item_preview = "";
        this.group_id = 0;
        this.user_group_creation_allowed = false;
        this.total_item_count = 0;

        this.description = description;
        this.room_info = room_info;
        this.location = location;
        this.address = address;
        // city, province, country and postal_code become empty strings rather than null here,
        // unlike the JSON path.
        this.city = "";
        this.province = "";
        this.country = "";
        this.postal_code = "";

        this.phone = phone;
        this.phone_ext = "";

        this.website = website;
        this.email = email;
        this.has_hours = false;
        this.likes = 0;
        this.dislikes = 0;
        this.user_like = 0;

        this.twitter_info = null;
    }

    /**
     * Example: secondary_name "" and name "A" returns "A"; secondary_name "B" returns "B".
     */
    public String getSecondaryName() {
        return Utils.isStringNullOrEmpty(this.secondary_name) ? this.name : this.secondary_name;
    }

    /**
     * Returns an empty string for a null store rather than throwing. Otherwise it builds up to two
     * lines from location, room_info and address.
     */
    public static String getLocationString(final Store store) {
        if (store == null) {
            return "";
        }

        StringBuilder text = new StringBuilder();

        if (!Utils.isStringNullOrEmpty(store.location)) {
            text.append(store.location);
        }
        // The space is added only when both location and room_info are present. Example: location
        // "L" and room_info "R" give "L R".
        if (!Utils.isStringNullOrEmpty(store.location) && !Utils.isStringNullOrEmpty(store.room_info)) {
            text.append(" ");
        }
        if (!Utils.isStringNullOrEmpty(store.room_info)) {
            text.append(store.room_info);
        }

        // The newline follows the first line only when location or room_info produced text. With
        // only an address "X", the result is just "X".
        if (!Utils.isStringNullOrEmpty(store.location) || !Utils.isStringNullOrEmpty(store.room_info)) {
            text.append("\n");
        }

        // Address is appended last and with no trailing newline. All three set give "L R\nX"; none
        // set gives "".
        if (!Utils.isStringNullOrEmpty(store.address)) {
            text.append(store.address);
        }

        return text.toString();
    }
}
