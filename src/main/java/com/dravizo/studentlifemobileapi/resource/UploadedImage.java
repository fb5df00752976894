package com.dravizo.studentlifemobileapi.resource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * UploadedImage API Resource
 *
 */
public final class UploadedImage extends AbstractResource {

    // Attributes
    public final String image_url;
    public final String image_thumb_url;

    /**
     * Creates the resource from the given json data.
     *
     * @param jsonData string in json format
     * @throws JSONException
     */
    public UploadedImage(final String jsonData) throws JSONException {
        // Throws JSONException if the text is not a valid JSON object.
        this(new JSONObject(jsonData));
    }

    /**
     * Constructor for UploadedImage.
     *
     * @param jsonObject json object containing the data
     * @throws JSONException
     */
    public UploadedImage(final JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        // Both URLs are required; a missing key throws JSONException.
        this.image_url = jsonObject.getString("image_url");
        this.image_thumb_url = jsonObject.getString("image_thumb_url");
    }
}
