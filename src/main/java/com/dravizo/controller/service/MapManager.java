package com.dravizo.controller.service;

import android.support.annotation.RequiresPermission;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.dravizo.controller.service.map.LocationFinder;
import com.dravizo.controller.service.map.LocationFinderListener;
import com.dravizo.utils.Callback;
import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple2NN;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Map Manager of the OhLaLa Service
 */
public class MapManager extends AbstractOLLServiceManager
{

	/**
	 * Directions requests carry an origin and a destination plus at most this many waypoints, so
	 * one request covers at most 10 points.
	 */
	private static final int GOOGLE_MAP_API_WEBSERVICE_WAYPOINTS_NUMBER_LIMIT = 8;


	/** See LocationFinder for a brief description. */
	public static final int REQUEST_TYPE_GET_NEW_ACCURATE_GPS_LOCATION = 0;
	/** See LocationFinder for a brief description. */
	public static final int REQUEST_TYPE_GET_GPS_LATEST_LOCATION_ASAP = 1;
	/** See LocationFinder for a brief description. */
	public static final int REQUEST_TYPE_GET_ANY_LATEST_LOCATION_ASAP = 2;



	/** The location finder object used to receive and deliver location updates to any listeners*/
	private LocationFinder locationFinder;







	/**
	 * Creates a new instance of the Map Manager
	 * 
	 * @param service the OhLaLa Service
	 */
	public MapManager(OLLService service)
	{
		super(service);
	}


	/*
	 * onCreate
	 * 
	 * @see com.dravizo.controller.service.AbstractOLLServiceManager#onCreate()
	 */
	@Override
	void onCreate()
	{
		this.locationFinder = new LocationFinder(this.service);
	}








	/**
	 * Get Polyline points as a list for map draw. If points > 10, the directions are requested in several segments
	 * 
	 * @param callback A callback object that will be called when the directions have been received
	 * @param pointsWithColor the list of points colored with the color of their associated polyline
	 */
	public void getPolyLinePathForMap(final Callback<List<PolylineOptions>> callback, final List<Tuple2NN<LatLng, Integer>> pointsWithColor)
	{
		this.service.serviceQueue.postRunnable(new Runnable()
		{
			@Override
			public void run()
			{
				MapManager.this.getPolyLinePathForMapRun(callback, new ArrayList<PolylineOptions>(), pointsWithColor);
			}
		});
	}

	/**
	 * Recursively consumes the points 10 at a time, appending polylines to polylineOptionsList in
	 * route order, then reports the accumulated list through the callback. Each nested call also
	 * invokes the callback, so it fires once per segment, and the last call made delivers the
	 * complete list.
	 */
	private void getPolyLinePathForMapRun(final Callback<List<PolylineOptions>> callback, final List<PolylineOptions> polylineOptionsList, final List<Tuple2NN<LatLng, Integer>> pointsWithColor)
	{
		// Splitting Up Polyline Requests into segments of maximum waypoints.
		// A request holds the origin, the destination and at most the waypoints limit in between
		if (pointsWithColor.size() > GOOGLE_MAP_API_WEBSERVICE_WAYPOINTS_NUMBER_LIMIT + 2)
		{

			// Takes the first 10 points (origin, 8 waypoints, destination) as one request.
			final List<Tuple2NN<LatLng, Integer>> subPointsWithColor = new ArrayList<>();

			for (int i = 0; i < GOOGLE_MAP_API_WEBSERVICE_WAYPOINTS_NUMBER_LIMIT + 2; i++)
			{
				subPointsWithColor.add(pointsWithColor.get(i));
			}

			this.getPolyLinePathForMapSubRun(polylineOptionsList, subPointsWithColor);

			// The remainder starts with the last point of the segment just requested so
			// consecutive segments join. For example, 15 points give a request for points 0 to 9,
			// then a request for points 9 to 14.
			final List<Tuple2NN<LatLng, Integer>> reducedPointsWithColor = new ArrayList<>();
			reducedPointsWithColor.add(subPointsWithColor.get(subPointsWithColor.size() - 1));
			int numberOfRemainingPoints = pointsWithColor.size() - subPointsWithColor.size();
			for (int i = 0; i < numberOfRemainingPoints; i++)
			{
				reducedPointsWithColor.add(pointsWithColor.get(i + GOOGLE_MAP_API_WEBSERVICE_WAYPOINTS_NUMBER_LIMIT + 2));
			}
			this.getPolyLinePathForMapRun(callback, polylineOptionsList, reducedPointsWithColor);
		}
		else
		{
			this.getPolyLinePathForMapSubRun(polylineOptionsList, pointsWithColor);
		}
		callback.result(polylineOptionsList);
	}

	/**
	 * Requests walking directions for one segment and appends its geometry. Fewer than 2 points
	 * add nothing. Leg i runs from point i to point i+1, and its line takes the colour of point i.
	 */
	private void getPolyLinePathForMapSubRun(List<PolylineOptions> polylineOptionsList, List<Tuple2NN<LatLng, Integer>> pointsWithColor)
	{
		if (pointsWithColor.size() < 2)
		{
			return;
		}


		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append("https://maps.googleapis.com/maps/api/directions/json?");

		// The first polyline uses the colour of the segment's origin and starts exactly at the
		// origin.
		Tuple2NN<LatLng, Integer> point = pointsWithColor.get(0);
		PolylineOptions polylineOptions = this.createPolylineOptions(point.get2().intValue());
		polylineOptionsList.add(polylineOptions);
		polylineOptions.add(new LatLng(point.get1().latitude, point.get1().longitude));


		urlBuilder.append("origin=");
		urlBuilder.append(point.get1().latitude);
		urlBuilder.append(",");
		urlBuilder.append(point.get1().longitude);


		urlBuilder.append("&destination=");
		urlBuilder.append(pointsWithColor.get(pointsWithColor.size() - 1).get1().latitude);
		urlBuilder.append(",");
		urlBuilder.append(pointsWithColor.get(pointsWithColor.size() - 1).get1().longitude);



		// Adding The Waypoints For Optimization.
		if (pointsWithColor.size() > 2)
		{
			urlBuilder.append("&waypoints=");

			urlBuilder.append(pointsWithColor.get(1).get1().latitude); //lat
			urlBuilder.append(",");
			urlBuilder.append(pointsWithColor.get(1).get1().longitude); //lon

			// Points strictly between the origin and the destination become pipe-separated
			// waypoints. The destination is never sent as a waypoint.
			for (int i = 2; i < pointsWithColor.size() - 1; i++)
			{
				urlBuilder.append("|");
				urlBuilder.append(pointsWithColor.get(i).get1().latitude); //lat
				urlBuilder.append(",");
				urlBuilder.append(pointsWithColor.get(i).get1().longitude); //lon
			}
		}
		urlBuilder.append("&sensor=false&mode=walking&alternatives=true");


		try
		{
			// Any network or parse failure drops to the catch below. The segment then keeps only
			// what was appended before the failure, plus the final point.
			String xml = new String(Utils.urlContentToByteArray(urlBuilder.toString()));

			final JSONObject mapResultObject = new JSONObject(xml);
			final JSONArray routeArray = mapResultObject.getJSONArray("routes");
			// Only the first route is drawn, although alternatives are requested.
			final JSONObject routes = routeArray.getJSONObject(0);
			final JSONArray legs = routes.getJSONArray("legs");
			for (int i = 0; i < legs.length(); i++)
			{
				final JSONObject subLegs = legs.getJSONObject(i);

				final double startLat = subLegs.getJSONObject("start_location").getDouble("lat");
				final double startLon = subLegs.getJSONObject("start_location").getDouble("lng");


				final double endLat = subLegs.getJSONObject("end_location").getDouble("lat");
				final double endLon = subLegs.getJSONObject("end_location").getDouble("lng");



				// Each leg adds its start, every step's start and end, then its end, giving
				// straight lines between step endpoints.
				polylineOptions.add(new LatLng(startLat, startLon));

				if (subLegs.has("steps"))
				{
					final JSONArray steps = subLegs.getJSONArray("steps");

					for (int j = 0; j < steps.length(); j++)
					{
						final JSONObject step = steps.getJSONObject(j);
						final double sstartLat = step.getJSONObject("start_location").getDouble("lat");
						final double sstartLon = step.getJSONObject("start_location").getDouble("lng");

						polylineOptions.add(new LatLng(sstartLat, sstartLon));

						final double sendLat = step.getJSONObject("end_location").getDouble("lat");
						final double sendLon = step.getJSONObject("end_location").getDouble("lng");

						polylineOptions.add(new LatLng(sendLat, sendLon));
					}
				}


				polylineOptions.add(new LatLng(endLat, endLon));


				// Now we can change the color depending on the end of the leg.
				final Tuple2NN<LatLng, Integer> endPoint = pointsWithColor.get(i + 1);

				// A new colour starts only at intermediate points. The destination leg keeps the
				// current polyline, so the last point's colour is never used.
				if (i + 1 < pointsWithColor.size() - 1)
				{
					polylineOptions = this.createPolylineOptions(endPoint.get2().intValue());
					polylineOptionsList.add(polylineOptions);
				}

				// Snaps the line to the requested point, closing the gap between the API's snapped
				// location and the given coordinate.
				polylineOptions.add(new LatLng(endPoint.get1().latitude, endPoint.get1().longitude));
			}
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
		// Add the path to the dest to the current polyline option without changing color.
		point = pointsWithColor.get(pointsWithColor.size() - 1);
		// Always ends the last polyline at the destination, even after a failure, so the next
		// segment continues from the same point.
		polylineOptions.add(new LatLng(point.get1().latitude, point.get1().longitude));

	}

	private PolylineOptions createPolylineOptions(int color)
	{
		PolylineOptions polylineOptions = new PolylineOptions();
		polylineOptions.color(color);
		return polylineOptions;
	}





	/*
	 * =====================================
	 * LocationFinder related methods
	 * =====================================
	 */

	/**
	 * Requests location updates from the LocationFinder.
	 * The given listener will get notified of the best locations found depending on the request type.
	 * 
	 * @param requestType see {@link LocationFinder#requestLocationUpdates(int, LocationFinderListener)}
	 * @param listener see {@link LocationFinder#requestLocationUpdates(int, LocationFinderListener)}
	 */
	@RequiresPermission(anyOf = {"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"})
	public void requestLocationUpdates(int requestType, LocationFinderListener listener)
	{
		this.locationFinder.requestLocationUpdates(requestType, listener);
	}

	/**
	 * Removes the listener of any (provider/request type) registration
	 * 
	 * @param listener the listener to remove
	 */
	public void removeUpdates(LocationFinderListener listener)
	{
		this.locationFinder.removeUpdates(listener);
	}

	/**
	 * Checks if the Phone GPS provider is enabled. See {@link LocationFinder#isGPSEnabled()}
	 * 
	 * @return a boolean indicating if the Phone GPS provider is enabled
	 */
	public boolean isGPSEnabled()
	{
		return this.locationFinder.isGPSEnabled();
	}

}
