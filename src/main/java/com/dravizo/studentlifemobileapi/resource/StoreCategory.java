package com.dravizo.studentlifemobileapi.resource;

import android.support.annotation.Nullable;

import com.dravizo.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * StoreCategory API Resource
 *
 */
public final class StoreCategory extends AbstractResource {

    // Attributes
    public final int id;
    public final String name;
    public final String description;
    public final String image_url;
    @Nullable
    public final Integer store_count;

    /**
     * Creates the resource from the given json data.
     *
     * @param jsonData string in json format
     * @throws JSONException
     */
    public StoreCategory(final String jsonData) throws JSONException {
        // Throws JSONException if the text is not a valid JSON object.
        this(new JSONObject(jsonData));
    }

    /**
     * Constructor for StoreCategory.
     *
     * @param jsonObject json object containing the data
     * @throws JSONException
     */
    public StoreCategory(final JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        this.id = jsonObject.getInt("id");
        this.name = jsonObject.getString("name");
        this.description = jsonObject.getString("description");
        this.image_url = jsonObject.getString("image_url");
        // Null when the key is absent.
        this.store_count = Utils.getJSONOptionalInteger(jsonObject, "store_count");
    }
}
