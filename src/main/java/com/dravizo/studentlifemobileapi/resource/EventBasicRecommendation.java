/*
 * Reads a compact event recommendation from JSON: id, title, start time and two image URLs. A
 * thumbnail getter falls back to the store logo when the poster thumbnail is empty. Missing id,
 * title or start throws JSONException, while the two URLs are optional.
 */
package com.dravizo.studentlifemobileapi.resource;

import com.dravizo.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public final class EventBasicRecommendation extends AbstractResource{

    /**
     * This constructor reads its own fields without passing the object to the AbstractResource
     * constructor.
     */
    public EventBasicRecommendation(JSONObject source) throws JSONException {
        this.id = source.getInt("id");
        // Both URL reads pass "" as their default, so the fallback in getThumbImageUrl compares
        // against an empty value.
        this.store_logo_url = Utils.getJSONOptionalString(source, "store_logo_url", "");
        this.title = source.getString("title");
        this.poster_thumb_url = Utils.getJSONOptionalString(source, "poster_thumb_url", "");
        // start is read with getInt and widened into the long field.
        this.start = source.getInt("start");
    }
    
    @Deprecated
    public final String store_logo_url;
    public final String title;
    @Deprecated
    public final String poster_thumb_url;
    public final long start;
    
    public final int id;
    
    
    public String getThumbImageUrl(){
        // An empty or null poster_thumb_url returns store_logo_url instead.
        return Utils.isStringNullOrEmpty(this.poster_thumb_url) ? this.store_logo_url : this.poster_thumb_url;
    }
}
