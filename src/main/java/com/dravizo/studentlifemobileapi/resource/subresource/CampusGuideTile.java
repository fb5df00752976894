/*
 * Models one campus guide tile, built from explicit values or from a JSON object, and interprets
 * its free-form extra_info string according to its numeric type. The JSON constructor requires
 * every key except featured_rank. The extra_info getters re-parse the string on each call as an
 * integer or string array, a CampusLink object, or an object holding x_category_ids, and turn any
 * failure into null or an empty list. getTileTypeString maps the type, and for generic tiles the
 * id, to a display label.
 */
package com.dravizo.studentlifemobileapi.resource.subresource;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.CampusLink;
import com.dravizo.studentlifemobileapi.resource.factory.ResourceFactory;
import com.dravizo.utils.Utils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CampusGuideTile extends AbstractResource.AbstractSubResource {

	public final int id;
	public final String name;
	public final String description;
	public final int rank;
	public final String img_url;
	public final String color;
	
	/**
	 * Raw JSON text whose shape depends on type; every getter below parses it again on each call
	 * instead of caching the result.
	 */
	public final String extra_info;
	
	/**
	 * Expected to be one of the CAMPUS_GUIDE_TILE_TYPE_ constants 0 to 7; getTileTypeString
	 * returns "???" for any other value.
	 */
	public final int type;
	
	public static final int CAMPUS_GUIDE_TILE_TYPE_GENERIC = 0; 
	public static final int CAMPUS_GUIDE_TILE_TYPE_CAMPUS_SERVICE = 1;
	public static final int CAMPUS_GUIDE_TILE_TYPE_SINGLE_URL = 2;
	public static final int CAMPUS_GUIDE_TILE_TYPE_SINGLE_SCHOOL_CAMPAIGN = 3;
	public static final int CAMPUS_GUIDE_TILE_TYPE_CAMPUS_LINK = 4;
	public static final int CAMPUS_GUIDE_TILE_TYPE_STORE = 5;
	public static final int CAMPUS_GUIDE_TILE_TYPE_STORE_CATEGORY = 6;
	public static final int CAMPUS_GUIDE_TILE_TYPE_FLEXIBLE_CAMPUS_LINK = 7;
	
	/**
	 * Enum type that lists the different tiles of the campus guide (default ones)
	 */
	public enum CampusGuideTileDefaultType {
		TWITTER_FEED_TILE(1),
		ORIENTATION_TILE(2),
		EVENTS_TILE(3),
		CLASSES_TILE(4),
		MAP_TILE(5),
		CHALLENGES_TILE(6),
		TOURS_TILE(7),
		GROUPS_AND_CLUBS_TILE(8),
		CAMPUS_SERVICES_TILE(9),
		LINKS_TILE(10),
		DEALS_TILE(11),
		JOBS_TILE(12),
		CAMPAIGNS_TILE(13)
		;
		
		public final int tileId;
		
		private CampusGuideTileDefaultType(int id) {
			this.tileId = id;
		}
		
		/**
		 * Method to check if a campus guide tile with given id is contained in this class
		 * @param tile_id the tile id of the campus guide tile default type
		 * @return true if a tile id is a campus guide tile default type, false otherwise
		 */
		public static boolean containsId(int tile_id) {
			// Linear scan over all thirteen constants, e.g. containsId(9) matches
			// CAMPUS_SERVICES_TILE and returns true, while 0 or 14 return false.
			boolean contains_id = false;
			for (CampusGuideTileDefaultType tile_def : CampusGuideTileDefaultType.values()) {
				if (tile_def.tileId == tile_id) {
					contains_id = true;
					break;
				}
			}
			
			return contains_id;
		}
		
	}
	
	/**
	 * A comparator to sort tiles by rank
	 */
	public static final Comparator<CampusGuideTile> BY_RANK_COMPARATOR = new Comparator<CampusGuideTile>() {

		@Override
		public int compare(CampusGuideTile tile1, CampusGuideTile tile2) {
			// Null tiles sort before any non-null tile; otherwise the rank difference orders them
			// ascending, e.g. ranks 5 and 2 give 3, so the rank 2 tile comes first.
			if (tile1 == null && tile2 == null) {
				return 0;
			}
			if (tile1 == null) {
				return -1;
			}
			if (tile2 == null) {
				return 1;
			}
			return tile1.rank - tile2.rank;
		}
	};
	
	/**
	 * A comparator to sort featured tiles by rank
	 */
	public static final Comparator<CampusGuideTile> BY_FEATURED_RANK_COMPARATOR = new Comparator<CampusGuideTile>() {

		@Override
		public int compare(CampusGuideTile tile1, CampusGuideTile tile2) {
			// Same null handling as BY_RANK_COMPARATOR; tiles without a featured rank hold -1, so
			// they sort ahead of any tile with featured rank 0 or higher.
			if (tile1 == null && tile2 == null) {
				return 0;
			}
			if (tile1 == null) {
				return -1;
			}
			if (tile2 == null) {
				return 1;
			}
			return tile1.featured_rank - tile2.featured_rank;
		}
	};
	
	
	/**
	 * The value constructors always store -1, and the JSON constructor passes -1 as the default
	 * for an absent featured_rank key.
	 */
	public final int featured_rank;
	
	/**
	 * Constructor of a basic generic campus guide tile
	 * @param id
	 * @param name
	 * @param rank
	 * @param img_url
	 * @param color
	 */
	public CampusGuideTile(int id, String name, int rank, String img_url, String color) {
		// Delegates with type 0, the generic type, and a null extra_info, so getTileTypeString
		// labels the tile by its id.
		this(id, name, rank, img_url, color, 0, null);
	}
	
	/**
	 * Constructor of this campus guide tile object
	 * @param id
	 * @param name
	 * @param rank
	 * @param img_url
	 * @param color
	 * @param type
	 * @param extra_info
	 */
	public CampusGuideTile(int id, String name, int rank, String img_url, String color, int type, String extra_info) {
		super();
		this.id = id;
		this.name = name;
		// No description is given to the value constructors, so an empty string is stored rather
		// than null.
		this.description = "";
		this.rank = rank;
		this.img_url = img_url;
		this.color = color;
		this.type = type;
		this.extra_info = extra_info;
		
		
		this.featured_rank = -1;
	}
	
	/**
	 * Constructor of this CampusGuideTile object
	 * @param json_object the json object from which we want to create this CampusGuideTile
	 */
	public CampusGuideTile(JSONObject json_object) throws JSONException {
		super(json_object);
		
		this.id = json_object.getInt("id");
		this.name = json_object.getString("name");
		this.description = json_object.getString("description");
		this.rank = json_object.getInt("rank");
		this.img_url = json_object.getString("img_url");
		this.color = json_object.getString("color");
		
		//the tile type
		this.type = json_object.getInt("type"); 
		
		this.extra_info = json_object.getString("extra_info");
		
		this.featured_rank = Utils.getJSONOptionalInteger(json_object, "featured_rank", Integer.valueOf(-1));
	}
	
	public Integer getSingleIdFromExtraInfo() {
		Integer id;
		try {
			// Expects a JSON array such as [42] and returns its first element, 42; any Throwable
			// from parsing or reading index 0 is printed and yields null.
			id = Utils.getJSONIntegerArray(new JSONArray(this.extra_info)).get(0);
		}
		catch (Throwable t) {
			t.printStackTrace();
			id = null;
		}
		
		return id;
	}
	
	public String getSingleUrlFromExtraInfo() {
		String url;
		try {
			// Same pattern for a string array: the first string is returned, and any failure is
			// printed and yields null.
			url = Utils.getJSONStringArray(new JSONArray(this.extra_info)).get(0);
		}
		catch (Throwable t) {
			t.printStackTrace();
			url = null;
		}
		return url;
	}
	
	public CampusLink getSingleCampusLinkFromExtraInfo() {
		CampusLink link;
		try {
			// extra_info must hold a single JSON object here; a failure prints its trace and
			// returns null, which getTileTypeString checks for.
			link = ResourceFactory.createResourceFromJSON(CampusLink.class, this.extra_info);
		}
		catch (Throwable t) {
			t.printStackTrace();
			link = null;
		}
		
		return link;
	}
	
	public List<Integer> getServiceCategoriesListFromExtraInfo() {
		List<Integer> categories;
		try {
			// Returns every integer of the array; on failure it returns an empty list rather than
			// null, so callers can iterate without a null check.
			categories = Utils.getJSONIntegerArray(new JSONArray(this.extra_info));
		}
		catch (Throwable t) {
			t.printStackTrace();
			categories = new ArrayList<Integer>();
		}
		return categories;
	}
	
	public List<CampusLink> getCampusLinksListFromExtraInfo() {
		List<CampusLink> campus_links;
		try {
			// Builds one CampusLink per array element through the factory; any failure discards
			// the whole result and returns an empty list.
			campus_links = ResourceFactory.createResourcesListFromJSON(CampusLink.class, new JSONArray(this.extra_info));
		}
		catch (Throwable t) {
			t.printStackTrace();
			campus_links = new ArrayList<CampusLink>();
		}
		return campus_links;
	}
	
	public List<Integer> getXCategoryIdListFromExtraInfo() {
		List<Integer> x_category_list;
		
		// Null or empty extra_info skips parsing and returns an empty list without printing
		// anything.
		if (Utils.isStringNullOrEmpty(this.extra_info)) {
			x_category_list = new ArrayList<Integer>();
		}
		else {
			// The list exists before the try block, so ids added before a failure are kept, e.g.
			// {"x_category_ids":[3,"x"]} yields [3].
			x_category_list = new ArrayList<Integer>();
			try {
				JSONObject x_category_json = new JSONObject(this.extra_info);
				JSONArray x_category_array = x_category_json.getJSONArray("x_category_ids");
				int size = x_category_array.length();
				for (int i = 0; i < size; i++) {
					x_category_list.add(x_category_array.getInt(i));
				}
			}
			catch (Throwable t) {
				t.printStackTrace();
			}
		}
		
		return x_category_list;
	}
	
	
	public String getTileTypeString() {
		// Generic tiles are labelled by id through the default-type enum; a generic tile whose id
		// matches none of the thirteen falls through to "???".
		if (this.type == CAMPUS_GUIDE_TILE_TYPE_GENERIC) {
			if (this.id == CampusGuideTileDefaultType.TWITTER_FEED_TILE.tileId) {
				return "Twitter Feed";
			}
			if (this.id == CampusGuideTileDefaultType.ORIENTATION_TILE.tileId) {
				return "Orientation";
			}
			if (this.id == CampusGuideTileDefaultType.EVENTS_TILE.tileId) {
				return "Events";
			}
			if (this.id == CampusGuideTileDefaultType.CLASSES_TILE.tileId) {
				return "Classes";
			}
			if (this.id == CampusGuideTileDefaultType.MAP_TILE.tileId) {
				return "Map";
			}
			if (this.id == CampusGuideTileDefaultType.CHALLENGES_TILE.tileId) {
				return "Challenges";
			}
			if (this.id == CampusGuideTileDefaultType.TOURS_TILE.tileId) {
				return "Tours";
			}
			if (this.id == CampusGuideTileDefaultType.GROUPS_AND_CLUBS_TILE.tileId) {
				return "Groups And Clubs";
			}
			if (this.id == CampusGuideTileDefaultType.CAMPUS_SERVICES_TILE.tileId) {
				return "Campus Services";
			}
			if (this.id == CampusGuideTileDefaultType.LINKS_TILE.tileId) {
				return "Links";
			}
			if (this.id == CampusGuideTileDefaultType.DEALS_TILE.tileId) {
				return "Deals";
			}
			if (this.id == CampusGuideTileDefaultType.JOBS_TILE.tileId) {
				return "Jobs";
			}
			if (this.id == CampusGuideTileDefaultType.CAMPAIGNS_TILE.tileId) {
				return "Campaigns";
			}
		}
		else if (this.type == CAMPUS_GUIDE_TILE_TYPE_CAMPUS_SERVICE) {
			return "Campus Service";
		}
		else if (this.type == CAMPUS_GUIDE_TILE_TYPE_SINGLE_URL) {
			return "Single Link";
		}
		else if (this.type == CAMPUS_GUIDE_TILE_TYPE_SINGLE_SCHOOL_CAMPAIGN) {
			return "Single School Campaign";
		}
		else if (this.type == CAMPUS_GUIDE_TILE_TYPE_CAMPUS_LINK) {
			return "Campus Link";
		}
		else if (this.type == CAMPUS_GUIDE_TILE_TYPE_STORE) {
			return "Single Store";
		}
		else if (this.type == CAMPUS_GUIDE_TILE_TYPE_STORE_CATEGORY) {
			return "Single Store Category";
		}
		else if (this.type == CAMPUS_GUIDE_TILE_TYPE_FLEXIBLE_CAMPUS_LINK) {
			CampusLink link = this.getSingleCampusLinkFromExtraInfo();
			
			if (link != null && link.link_type == 3) { //URL link
				String url = link.getRawLinkURL();
				if (!Utils.isStringNullOrEmpty(url) && url.startsWith("dravizo://")) {
					return url.substring("dravizo://".length(), url.length());
				}
			}
		}
		
		return "???";
	}
	
}
