/*
 * Models a campus link, either parsed from server JSON or built in code from a name and URL.
 * link_type tells how link_url is meant to be opened. App-internal links carry a URL that begins
 * with the scheme prefix, and the nested class lists the known internal destinations. Extra
 * arguments travel as a JSON string in link_params, which the helper methods parse on demand.
 * Links built in code have empty link_params, so those helpers then return an empty list or null.
 */
package com.dravizo.studentlifemobileapi.resource;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CampusLink extends AbstractResource {

    /*
     * Link types
     * TYPE_APP_INTERNAL links use an app url scheme as link url (ex: dravizo://store)
     */
    public static final int TYPE_HTTP = 0;
    public static final int TYPE_IOS_APP = 1;
    public static final int TYPE_AND_APP = 2;

    /**
     * URLs passed to the name-and-URL constructor are given this type whenever they start with
     * APP_LINK_PREFIX.
     */
    public static final int TYPE_APP_INTERNAL = 3;
    
    /**
     * Each constant is APP_LINK_PREFIX followed by a path, so it can be compared with link_url
     * using equals.
     */
    public static final class CampusLinkAppInternalURLS {
        public static final String APP_LINK_PREFIX = "dravizo://";
        
        public static final String STORE_LIST = APP_LINK_PREFIX + "store_list";
        public static final String STORE = APP_LINK_PREFIX + "store";
        
        public static final String SCHOOL_CAMPAIGN = APP_LINK_PREFIX + "school_campaign";
        
        public static final String USER_ORIENTATION_CALENDAR_LIST = APP_LINK_PREFIX + "user_orientation_calendar_list";
        
        public static final String SUBSCRIBABLE_CALENDAR = APP_LINK_PREFIX + "subscribable_calendar";
        
        public static final String COURSE_MATERIAL_LIST = APP_LINK_PREFIX + "user_school_course_material_list";
        
        public static final String ATTENDED_EVENT_LIST = APP_LINK_PREFIX + "attended_event_list";
        
        public static final String ADVISORS_LIST = APP_LINK_PREFIX + "advisor_list";
        
        public static final String SEARCH_EXAMS = APP_LINK_PREFIX + "exam_search";
        public static final String SEARCH_COURSES = APP_LINK_PREFIX + "course_search";
        
        public static final String ACADEMIC_CALENDARS_LIST = APP_LINK_PREFIX + "academic_calendar_list";
        
        public static final String PROVIDE_FEEDBACK = APP_LINK_PREFIX + "in_app_feedback";
        
        public static final String CAMERA_QR = APP_LINK_PREFIX + "camera_qr";
        public static final String CAMPUS_SECURITY = APP_LINK_PREFIX + "campus_security";
        public static final String CAMPUS_TOUR_LIST = APP_LINK_PREFIX + "campus_tour_list";
        public static final String CAMPUS_POI_LIST = APP_LINK_PREFIX + "campus_poi_list";
        public static final String CAMPUS_POI = APP_LINK_PREFIX + "campus_poi";
        public static final String CAMPUS_SERVICE_LIST = APP_LINK_PREFIX + "campus_service_list";
        public static final String CAMPUS_SERVICE = APP_LINK_PREFIX + "campus_service";
        public static final String CAMPUS_LINK_LIST = APP_LINK_PREFIX + "campus_link_list";
        
        public static final String TIMETABLE = APP_LINK_PREFIX + "timetable";
        
        public static final String INTEGRATION_CONFIG = APP_LINK_PREFIX + "integration_config";
        
        public static final String CAMPUS_SECURITY_SERVICE = APP_LINK_PREFIX + "campus_security_service";
    }

    /**
     * The identifier of this entity, unique in its relevant context
     */
    public final int id;
    /**
     * The general name of this entity. Generally required to be non-null.
     */
    public final String name;
    /**
     * A general description of this entity, used as a paragraph of text e.g. a label to give quick context hints, deeper context and explanation, or as a list item sub-label.
     */
    public final String description;

    /**
     * Represents generally which type of external program the url is meant to open/interact with
     */
    public final int link_type;

    /**
     * The link destination url.
     */
    @Deprecated
    public final String link_url;
    /**
     * Raw JSON text. The helpers below parse it and read the keys they need.
     */
    @Deprecated
    public final String link_params;

    /**
     * The url pointing to the global image to be used as the display image for this entity.
     */
    public final String img_url;

    /**
     * Whether the link should be opened in the phone's default browser.
     */
    public final boolean open_in_browser;

    public CampusLink(String jsonString) throws JSONException {
        this(new JSONObject(jsonString));
    }

    /**
     * The type is inferred from the URL. Description and image are empty, and the link does not
     * open in the browser.
     */
    public CampusLink(String name, String link_url) {
        this(name, "", getLinkTypeForUrl(link_url), link_url, "", false);
    }
    
    
    /**
     * Links built in code get id 0 and empty link_params.
     */
    public CampusLink(String name, String description, int link_type, String link_url, String img_url, boolean open_in_browser) {
        this.id = 0;
        this.name = name;
        this.description = description;
        this.link_type = link_type;
        this.link_url = link_url;
        this.link_params = "";
        this.img_url = img_url;
        this.open_in_browser = open_in_browser;
    }

    /**
     * Every key except open_in_browser is required, and open_in_browser defaults to false.
     */
    public CampusLink(JSONObject json) throws JSONException {
        this.id = json.getInt("id");
        this.name = json.getString("name");
        this.description = json.getString("description");
        this.link_type = json.getInt("link_type");
        this.link_url = json.getString("link_url");
        this.link_params = json.getString("link_params");
        this.img_url = json.getString("img_url");
        this.open_in_browser = Utils.getJSONOptionalBoolean(json, "open_in_browser", false);
    }

    private static int getLinkTypeForUrl(String url){
        if(!Utils.isStringNullOrEmpty(url) && url.startsWith(CampusLinkAppInternalURLS.APP_LINK_PREFIX)){
            return TYPE_APP_INTERNAL;
        }else {
            return TYPE_HTTP;
        }
    }

    /*
     * Link params helpers
     */

    @NonNull
    public List<Integer> getCategoryIdListFromLinkParams(){
        // Expects link_params such as {"category_ids":[4,9]}, which gives [4, 9].
        List<Integer> result;

        try{
            result = new ArrayList<>();
            JSONObject json = new JSONObject(this.link_params);
            JSONArray jsonArray = json.getJSONArray("category_ids");
            for(int i = 0; i < jsonArray.length(); i++){
                result.add(jsonArray.getInt(i));
            }

        }catch(Throwable t){
            t.printStackTrace();
            // Any failure, including empty link_params or a non-integer element, discards partial
            // results and returns a fresh empty list.
            result = new ArrayList<>();
        }

        return result;

    }

    @Nullable
    public Integer getIdFromLinkParams(){
        // Reads id from link_params, so {"id":12} gives 12. Returns null if link_params cannot be
        // parsed or has no integer id.
        Integer id = null;
        try{
            JSONObject json = new JSONObject(this.link_params);
            id = json.getInt("id");
        }catch(Throwable t){
            t.printStackTrace();
        }
        return id;
    }

    @NonNull
    public List<Integer> getIdListFromLinkParams(){
        List<Integer> result;

        try{
            result = new ArrayList<>();
            JSONObject json = new JSONObject(this.link_params);
            JSONArray jsonArray = json.getJSONArray("ids");
            for(int i = 0; i < jsonArray.length(); i++){
                result.add(jsonArray.getInt(i));
            }

        }catch(Throwable t){
            t.printStackTrace();
            result = new ArrayList<>();
        }

        return result;

    }

    /**
     * Returns link_url unchanged, including app-internal URLs.
     */
    public String getRawLinkURL(){
        return this.link_url;
    }
    
    public String getWebLinkUrl(){
        // App-internal URLs are not web addresses, so callers get an empty string for them.
        if(this.link_type == TYPE_APP_INTERNAL){
            return "";
        }else{
            return this.link_url;
        }
    }
}
