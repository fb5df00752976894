/*
 * Checks the campus map page against buildings and a bus route that are seeded in the service: the
 * markers, the camera framing, a marker's popup, building details with floor plans and room
 * search, and a route's line, stops and bus schedule. @Before seeds the school with the map
 * feature on; each test then adds its campus_poi records, launches signed in and reads the map's
 * markers, lines and camera through PlacesSeeds.
 */
package com.dravizo.view.page.places;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dravizo.AppHarness;
import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.controller.mainactivity.MainActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;

import slmapi.standin.SLMAPIStandIn;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class CampusMapTest {

	private SLMAPIStandIn standIn;
	private ActivityController<MainActivity> app;

	@Before
	public void startStandIn() throws Exception {
		this.standIn = AppHarness.startStandIn();
		PlacesSeeds.seedSchoolWithFeatures(this.standIn);
	}

	@After
	public void stopStandIn() throws Exception {
		AppHarness.close(this.app);
		this.standIn.stop();
	}

	@Test
	public void campusMapShowsTheBuildingsAndOpensOneWithItsFloorPlans() throws Exception {
		// Science Hall has no sub POIs; the Library gets a floor and a room on it.
		this.standIn.add("campus_poi", PlacesSeeds.building(51, "Science Hall", 45.51, -73.61, null));
		JSONObject library = PlacesSeeds.building(52, "Library", 45.53, -73.63,
				"[{id:61,name:'Ground floor',poi_type:1,floor_num:0},{id:62,name:'Room 101',poi_type:0,floor_num:0,plan_x_offset:0.5,plan_y_offset:0.5,search_text:'101'}]");
		// The plan image is put on the floor after building() has built the record, as a URL to an
		// app drawable.
		library.getJSONArray("sub_pois").getJSONObject(0).put("plan_img_url", AndroidImageLoaderUtils.createURLForInternalAppResourceFromDrawableResId(R.drawable.flat_menu_photo_map));
		this.standIn.add("campus_poi", library);
		this.app = PlacesSeeds.launchSignedIn();

		AppHarness.click(this.app.get(), "Campus map");
		AppHarness.run(2000);
		GoogleMap map = PlacesSeeds.shownMap(this.app.get(), R.id.subpage_campus_map_fragment);
		AppHarness.showScreen(this.app.get(), "places-campus-map");
		// Library is expected before Science Hall even though Science Hall was added first.
		assertEquals(Arrays.asList("Library", "Science Hall"), PlacesSeeds.visibleMarkerTitles(map));
		// the camera frames both buildings
		assertEquals(45.52, map.getCameraPosition().target.latitude, 1e-9);
		// Together with the latitude check, the target is the middle of both buildings: (45.51 +
		// 45.53) / 2 = 45.52 and (-73.61 + -73.63) / 2 = -73.62.
		assertEquals(-73.62, map.getCameraPosition().target.longitude, 1e-9);

		PlacesSeeds.clickMarker(map, "Library");
		List<String> texts = AppHarness.visibleTexts(this.app.get());
		// 52 Main St is the address building() derives from the id 52.
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Library", "52 Main St", "Get directions")));
		// After the click the camera sits on the clicked building's latitude.
		assertEquals(45.53, map.getCameraPosition().target.latitude, 1e-9);

		// the building's details list its floors, a floor shows its plan with its rooms
		AppHarness.click(this.app.get(), "Building details");
		AppHarness.run(1000);
		// The details are fetched in their own request for building 52.
		assertTrue(this.standIn.getRequestLog().toString(), this.standIn.getRequestLog().toString().contains("GET /campus_poi/52?"));
		AppHarness.clickRow(this.app.get(), "Ground floor");
		AppHarness.run(1500);
		AppHarness.showScreen(this.app.get(), "places-floor-plan");
		// 101 is Room 101's search_text.
		PlacesSeeds.typeInTopPage(this.app.get(), R.id.component_search_bar_search_edittext, "101");
		AppHarness.run(1500);
		assertTrue(AppHarness.visibleTexts(this.app.get()).contains("Room 101"));
	}

	@Test
	public void busRouteShowsOnTheMapWhenPickedAndItsStopOpensTheSchedule() throws Exception {
		this.standIn.add("campus_poi", PlacesSeeds.building(51, "Science Hall", 45.51, -73.61, null));
		// Seven lists of times in seconds from midnight, one per day; the assertions read the
		// first list as Monday, where 28800 and 30600 show as 8 AM and 8:30 AM, and the empty
		// second list as Tuesday with no buses.
		String schedule = "[[[28800],[30600]],[],[[28800]],[[28800]],[[28800]],[[28800]],[]]";
		// The route holds a stop (poi_type 2), whose extra_info is a string of JSON carrying the
		// schedule, and a bus (poi_type 3) with a speed.
		JSONObject route = PlacesSeeds.building(70, "Green line", 45.5, -73.6,
				"[{id:71,name:'Gym stop',poi_type:2,latitude:45.505,longitude:-73.605,extra_info:'{\\\"schedule\\\":" + schedule + "}'},"
				+ "{id:72,name:'Bus 1',poi_type:3,latitude:45.506,longitude:-73.606,extra_info:'{\\\"speed\\\":20}'}]");
		// location_type 3 and an encoded polyline_segs string set this record apart from the
		// building; the point checks below read the line it produces.
		route.put("location_type", 3).put("extra_info", "{\"polyline_segs\":[\"_p~iF~ps|U_ulLnnqC_mqNvxq`@\"]}");
		this.standIn.add("campus_poi", route);
		this.app = PlacesSeeds.launchSignedIn();

		AppHarness.click(this.app.get(), "Campus map");
		AppHarness.run(2000);
		GoogleMap map = PlacesSeeds.shownMap(this.app.get(), R.id.subpage_campus_map_fragment);
		assertEquals(1, PlacesSeeds.polylines(map).size());
		// The route's line exists from the start but stays hidden until the route is picked.
		assertFalse(PlacesSeeds.polylines(map).get(0).isVisible());

		// the side drawer picks the route: its line and stops show
		AppHarness.click(this.app.get(), "Menu");
		// the drawer slides open as it is drawn
		AppHarness.showScreen(this.app.get(), "places-map-drawer");
		// Picking the route in the drawer shows its line and the markers of its stop and bus.
		AppHarness.clickRow(this.app.get(), "Green line");
		assertTrue(PlacesSeeds.polylines(map).get(0).isVisible());
		assertEquals(new LatLng(38.5, -120.2), PlacesSeeds.polylines(map).get(0).getPoints().get(0));
		assertTrue(PlacesSeeds.visibleMarkerTitles(map).containsAll(Arrays.asList("Gym stop", "Bus 1")));

		// the stop's popup opens the week's schedule of that stop
		PlacesSeeds.clickMarker(map, "Gym stop");
		// The stop's details open the schedule for each day of the week.
		AppHarness.click(this.app.get(), "Building details");
		AppHarness.run(1000);
		List<String> texts = AppHarness.showScreen(this.app.get(), "places-bus-schedule");
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Monday", "8 AM", "8:30 AM", "Tuesday", "No buses that day")));
	}
}
