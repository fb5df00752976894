/*
 * A common view of map points, implemented here by CampusPOISubPOI, so the map can read id,
 * position, names and tour data without knowing the concrete type.
 */
package com.dravizo.studentlifemobileapi.resource.subresource;

/**
 * A point of interest shown on the campus map: a campus POI or one of its sub POIs
 */
public interface ICampusPOI {

	int getId();

	double getLatitude();

	double getLongitude();

	String getName();

	String getShortName();

	/**
	 * @return the campus tour data of the point of interest, null if it is not in a tour
	 */
	CampusTourData getTourData();
}
