/*
 * Parses the server's app configuration JSON into immutable fields and answers lookups over it.
 * The constructor reads required keys with the throwing getters, so a missing one aborts
 * construction with a JSONException; optional keys fall back to defaults. The guide categories are
 * sorted by rank once, and the tile lookups walk categories, then their tiles, in that order and
 * return the first match. getTosHTMLText combines tos_str with the placeholder dictionary in
 * tos_data_dict to build HTML text with links.
 */
package com.dravizo.studentlifemobileapi.resource;

import android.support.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.factory.ResourceFactory;
import com.dravizo.studentlifemobileapi.resource.subresource.CampusGuideCategory;
import com.dravizo.studentlifemobileapi.resource.subresource.CampusGuideTile;
import com.dravizo.studentlifemobileapi.resource.subresource.FeatureInfo;
import com.dravizo.studentlifemobileapi.resource.subresource.ServiceStatus;
import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple2;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AppConfiguration extends AbstractResource {

	public final FeatureInfo feature_info;
	public final String xmpp_host;
	public final int post_char_limit;
	public final int chat_char_limit;
	public final int thread_hidden_threshold;
	public final boolean has_update;
	public final boolean is_update_mandatory;
	public final String campus_wall_fb_share_url;
	public final String event_fb_share_url;
	public final String club_fb_share_url;
	public final boolean skip_onboarding;
	public final boolean skip_pretour;
	public final boolean has_guide_customization;
	public final List<CampusGuideCategory> guide_customization;
	public final ServiceStatus service_status;
	public final String tos_str;//the unparsed terms of use text
	@Nullable
	public final String tos_data_dict;//terms of use parsing data
	
	public final boolean disable_amplitude;

	public AppConfiguration(String jsonString) throws JSONException {
		this(new JSONObject(jsonString));
	}

	public AppConfiguration(JSONObject json) throws JSONException {
		super(json);
		this.feature_info = new FeatureInfo(json.getJSONObject("feature_info"));
		this.xmpp_host = json.getString("xmpp_host");
		this.post_char_limit = json.getInt("post_char_limit");
		this.chat_char_limit = json.getInt("chat_char_limit");
		this.thread_hidden_threshold = json.getInt("thread_hidden_threshold");
		this.has_update = Utils.getJSONBoolean(json, "has_update");
		this.is_update_mandatory = Utils.getJSONBoolean(json, "is_update_mandatory");
		this.campus_wall_fb_share_url = json.getString("campus_wall_fb_share_url");
		this.event_fb_share_url = json.getString("event_fb_share_url");
		this.club_fb_share_url = json.getString("club_fb_share_url");
		this.skip_onboarding = Utils.getJSONOptionalBoolean(json, "skip_onboarding", false);
		this.skip_pretour = Utils.getJSONOptionalBoolean(json, "skip_pretour", false);
		this.has_guide_customization = json.getBoolean("has_guide_customization");
		this.guide_customization = ResourceFactory.createResourcesListFromJSON(CampusGuideCategory.class, json.getJSONArray("guide_customization"));
		// Sorting here fixes the order in which the lookups below visit categories, so the first
		// match they find follows category rank order.
		Collections.sort(this.guide_customization, CampusGuideCategory.BY_RANK_COMPARATOR);
		if (json.has("service_status")) {
			this.service_status = new ServiceStatus(json.getJSONObject("service_status"));
		} else {
			// An absent status leaves the field null, so callers must check it.
			this.service_status = null;
		}
		// Defaults to an empty string so getTosHTMLText has text to substitute into.
		this.tos_str = Utils.getJSONOptionalString(json, "tos_str", "");
		this.tos_data_dict = Utils.getJSONOptionalString(json, "tos_data_dict");
		
		this.disable_amplitude = Utils.getJSONOptionalBoolean(json, "disable_amplitude", false);
	}
	
	
	/**
	 * Returns the tile's link only when the tile has type 7 and its single extra-info link is an
	 * app-internal link to the campus security service URL. Otherwise, including for a null tile,
	 * it returns null.
	 */
	public static CampusLink getSecurityServiceLink(CampusGuideTile tile) {
		if ((tile != null) && (tile.type == 7)) {
			CampusLink cl = tile.getSingleCampusLinkFromExtraInfo();
			if ((cl.link_type == CampusLink.TYPE_APP_INTERNAL)
					&& (CampusLink.CampusLinkAppInternalURLS.CAMPUS_SECURITY_SERVICE.equals(cl.link_url))) {
				return cl;
			}
		}
		return null;
	}
	
	
	/**
	 * Only type 0 tiles are matched. Returns the name of the first one whose id equals
	 * genericTileId, or null when customization is off or nothing matches.
	 */
	public String getCustomizedGenericTileName(int genericTileId) {
		if (has_guide_customization) {
			for (CampusGuideCategory cat : guide_customization) {
				for (CampusGuideTile tile : cat.tiles) {
					if ((tile != null) && (tile.type == 0)) {
						if (genericTileId == tile.id) {
							return tile.name;
						}
					}
				}
			}
		}
		return null;
	}

	public CampusLink getSecurityServiceLink() {
		if (has_guide_customization) {
			for (CampusGuideCategory cat : guide_customization) {
				for (CampusGuideTile tile : cat.tiles) {
					CampusLink securityServiceCL = getSecurityServiceLink(tile);
					if (securityServiceCL != null) {
						return securityServiceCL;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * tos_data_dict is expected to map each placeholder key to a two-element array holding a
	 * label, then a URL. Every entry is parsed before any replacement, so a malformed entry
	 * anywhere makes the method return an empty string instead of partly substituted text.
	 */
	public String getTosHTMLText() {
		Map<String, Tuple2<String, String>> parsings = new HashMap<>();//from json (parse first, replace later)
		
		try {
			JSONObject dictJSON = new JSONObject(tos_data_dict);//from json
			Iterator<String> keys = dictJSON.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				JSONArray dataJSONArray = dictJSON.getJSONArray(key);
				String label = dataJSONArray.getString(0);
				String url = dataJSONArray.getString(1);
				parsings.put(key, new Tuple2<String, String>(label, url));
			}
		} catch (Throwable e) {
			e.printStackTrace();
			return "";
		}
		
		
		
		String text = this.tos_str;
		for (String key : parsings.keySet()) {
            Tuple2<String, String> label_url = parsings.get(key);
            String label_replacement;
            // Example: key {privacy} mapped to ["Privacy", "url1"] becomes <a
            // href=url1>Privacy</a>. With an empty URL it becomes just Privacy, and with both
            // parts empty the placeholder is removed.
            if (Utils.isStringNullOrEmpty(label_url.get2())) {
				if (Utils.isStringNullOrEmpty(label_url.get1())) {
					label_replacement = "";
				} else {
					label_replacement = label_url.get1();
				}
			} else {
				label_replacement = "<a href=" + label_url.get2() + ">" + label_url.get1() + "</a>";
			}
			// quote makes the key match literally, and quoteReplacement stops any $ or backslash
			// in the label or URL from being read as a group reference.
			text = text.replaceAll(Pattern.quote(key), Matcher.quoteReplacement(label_replacement));
		}
		return "<html>" + text + "</html>";
	}
	
	/**
	 * True only when some tile that yields a security-service link also has a featured_rank other
	 * than -1.
	 */
	public boolean hasFeaturedSecurityTile() {
		if (has_guide_customization) {
			for (CampusGuideCategory cat : guide_customization) {
				for (CampusGuideTile tile : cat.tiles) {
					if (getSecurityServiceLink(tile) != null) {
						if (tile.featured_rank != -1) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}
}
