/*
 * Holds one campus guide category with its rank and tiles, built either from values or from JSON;
 * the JSON path builds each tile through ResourceFactory and then sorts them by tile rank.
 */
package com.dravizo.studentlifemobileapi.resource.subresource;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.factory.ResourceFactory;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CampusGuideCategory extends AbstractResource.AbstractSubResource {

	public final int id;
	public final String name;
	public final int rank;
	public final List<CampusGuideTile> tiles;
	
	/**
	 * A comparator to sort categories by rank
	 */
	public static final Comparator<CampusGuideCategory> BY_RANK_COMPARATOR = new Comparator<CampusGuideCategory>() {

		@Override
		public int compare(CampusGuideCategory cat1, CampusGuideCategory cat2) {
			// Null categories sort first; otherwise the order is ascending by rank, e.g. ranks 1
			// and 4 give -3, so rank 1 comes first.
			if (cat1 == null && cat2 == null) {
				return 0;
			}
			if (cat1 == null) {
				return -1;
			}
			if (cat2 == null) {
				return 1;
			}
			return cat1.rank - cat2.rank;
		}
	};
	
	public CampusGuideCategory(int id, String name, int rank, List<CampusGuideTile> tiles) {
		super();
		this.id = id;
		this.name = name;
		this.rank = rank;
		// The list is stored exactly as passed and is not sorted, unlike in the JSON constructor.
		this.tiles = tiles;
	}
	
	/**
	 * Constructor of this CampusGuideCategory object
	 * @param json_object the json object from which we want to create this CampusGuideCategory
	 * @throws JSONException 
	 */
	public CampusGuideCategory(JSONObject json_object) throws JSONException {
		super(json_object);
		
		this.id = json_object.getInt("id");
		this.name = json_object.getString("name");
		this.rank = json_object.getInt("rank");
		this.tiles = ResourceFactory.createResourcesListFromJSON(CampusGuideTile.class, json_object.getJSONArray("tiles"));
		
		// Sorts the factory's list in place, so callers see the tiles in ascending rank order.
		Collections.sort(this.tiles, CampusGuideTile.BY_RANK_COMPARATOR);
	}
	
}
