/*
 * Reads a postal address from JSON with every field optional: address_type defaults to 0, and each
 * text part to an empty string. Unlike the other sub resources here, the constructor declares no
 * JSONException.
 */
package com.dravizo.studentlifemobileapi.resource.subresource;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.utils.Utils;

import org.json.JSONObject;

/**
 * Postal address of the user, from the academic account (address_type 0 or 1 for the two kinds
 * of address); absent parts are empty
 */
public final class UserPersonalAddress extends AbstractResource.AbstractSubResource {

	public final int address_type;
	public final String address_1;
	public final String address_2;
	public final String address_3;
	public final String city;
	public final String province;
	public final String country;
	public final String postal_code;

	public UserPersonalAddress(JSONObject json) {
		super(json);
		// An absent address_type reads as 0, the same as an explicit type 0, so the two cannot be
		// told apart.
		this.address_type = Utils.getJSONOptionalInteger(json, "address_type", 0);
		this.address_1 = Utils.getJSONOptionalString(json, "address_1", "");
		this.address_2 = Utils.getJSONOptionalString(json, "address_2", "");
		this.address_3 = Utils.getJSONOptionalString(json, "address_3", "");
		this.city = Utils.getJSONOptionalString(json, "city", "");
		this.province = Utils.getJSONOptionalString(json, "province", "");
		this.country = Utils.getJSONOptionalString(json, "country", "");
		this.postal_code = Utils.getJSONOptionalString(json, "postal_code", "");
	}
}
