/*
 * Tests the places tours and campus games with Robolectric against a local SLMAPIStandIn service
 * seeded with a school and its features. Each test adds tour or game records, launches
 * MainActivity signed in, and goes through the Tours or Challenges pages with AppHarness. It
 * checks markers, polylines and the camera on the shown GoogleMap, the requests sent and the shown
 * texts. The game test grants location permissions and enables the GPS provider before launch. It
 * then feeds positions through moveTo, which sends them via the shadow LocationManager that
 * locationManager returns.
 */
package com.dravizo.view.page.places;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.dravizo.AppHarness;
import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.view.uicomponents.tabview.OLLViewPagerWrapper;
import com.dravizo.controller.mainactivity.MainActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import slmapi.standin.SLMAPIStandIn;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h900dp-mdpi")
public class ChallengesTest {

	private SLMAPIStandIn standIn;
	private ActivityController<MainActivity> app;

	@Before
	public void startStandIn() throws Exception {
		this.standIn = AppHarness.startStandIn();
		// Seeds the school with its features, so the Tours and Challenges entries these tests
		// touch are on the page.
		PlacesSeeds.seedSchoolWithFeatures(this.standIn);
	}

	@After
	public void stopStandIn() throws Exception {
		AppHarness.close(this.app);
		this.standIn.stop();
	}

	@Test
	public void campusTourShowsItsStopsInOrderAndAStopsGuide() throws Exception {
		// Each stop is a building with location_type 2 and tour_data; rank 1 here and rank 2 for
		// the Library set the order the stops are expected in.
		JSONObject hall = PlacesSeeds.building(51, "Science Hall", 45.51, -73.61, null).put("location_type", 2)
				.put("tour_data", new JSONObject("{rank:1,description:'Labs and lecture rooms',txt_data:['Climb to the roof'],img_data:[['"
						+ AndroidImageLoaderUtils.createURLForInternalAppResourceFromDrawableResId(R.drawable.flat_menu_photo_map) + "','']]}"));
		JSONObject library = PlacesSeeds.building(52, "Library", 45.53, -73.63, null).put("location_type", 2)
				.put("tour_data", new JSONObject("{rank:2,description:'Books',txt_data:[]}"));
		this.standIn.add("campus_poi", hall);
		this.standIn.add("campus_poi", library);
		// The tour lists both stops through school_locations, and num_locations 2 matches them.
		this.standIn.add("campus_tour", new JSONObject("{id:80,name:'Welcome tour',description:'The main buildings',img_url:'',num_locations:2,store_id:0}")
				.put("school_locations", Arrays.asList(hall, library)));
		this.app = PlacesSeeds.launchSignedIn();

		AppHarness.click(this.app.get(), "Tours");
		AppHarness.run(1500);
		AppHarness.clickRow(this.app.get(), "Welcome tour");
		AppHarness.run(2000);
		GoogleMap map = PlacesSeeds.shownMap(this.app.get(), R.id.subpage_campus_map_fragment);
		AppHarness.showScreen(this.app.get(), "places-tour-map");
		// the stops in their tour order, the camera on them all (the walking path between them comes
		// from Google's directions web service, which isn't here)
		assertEquals(Arrays.asList("Science Hall", "Library"), PlacesSeeds.visibleMarkerTitles(map));
		// 45.52 is halfway between the stops' 45.51 and 45.53, so the camera is centred on both;
		// only the latitude is checked, within 1e-9.
		assertEquals(45.52, map.getCameraPosition().target.latitude, 1e-9);

		// a stop's details tell its tour guide
		PlacesSeeds.clickMarker(map, "Science Hall");
		AppHarness.click(this.app.get(), "Building details");
		AppHarness.run(1500);
		// The stop's details are fetched with campus_tour_id 80, the tour it was opened from,
		// which is how its tour guide texts come back.
		assertTrue(this.standIn.getRequestLog().contains("GET /campus_poi/51?ver=620&lang=en&campus_tour_id=80"));
		List<String> texts = AppHarness.visibleTexts(this.app.get());
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Labs and lecture rooms", "Climb to the roof")));
		// its picture shows once, though the stop's details are shown again once fetched
		assertEquals(1, ((OLLViewPagerWrapper) this.app.get().findViewById(R.id.subpage_campus_poi_tour_header_viewpager)).getPagesCount());
	}

	@Test
	public void campusGameIsJoinedThroughItsRulesAndPlayed() throws Exception {
		this.standIn.add("game", PlacesSeeds.game(90, "Chest hunt", -3600, 3600, false));
		// Permissions and an enabled GPS provider must be in place before launch, so the game can
		// ask for the phone's place once its rules are accepted.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		shadowOf(this.locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		this.app = PlacesSeeds.launchSignedIn();

		AppHarness.click(this.app.get(), "Challenges");
		AppHarness.run(1500);
		AppHarness.clickRow(this.app.get(), "Chest hunt");
		AppHarness.run(1500);
		AppHarness.click(this.app.get(), "Play now");
		AppHarness.run(1000);
		assertTrue(AppHarness.visibleTexts(this.app.get()).contains("Walk to the chest, then take it"));
		AppHarness.click(this.app.get(), "Accept");
		AppHarness.run(2000);
		// No position has been sent yet, so the game is still waiting for one.
		assertTrue(AppHarness.visibleTexts(this.app.get()).contains("Acquiring your location\u2026"));
		GoogleMap map = PlacesSeeds.shownMap(this.app.get(), R.id.subpage_treasure_hunt_map_fragment);
		List<LatLng> boundary = PlacesSeeds.polylines(map).get(0).getPoints();
		// The boundary's last point repeats its first, closing the area drawn as the first
		// polyline.
		assertEquals(Arrays.asList(new LatLng(45.5, -73.6), new LatLng(45.6, -73.6), new LatLng(45.6, -73.5), new LatLng(45.5, -73.6)), boundary);

		// the phone's place goes to the game; the prize, the other player and the phone show
		this.moveTo(45.6003, -73.6);
		AppHarness.run(3000);
		// The new position is sent to the service as an update of game 90.
		assertTrue(this.standIn.getRequestLog().toString().contains("PUT /game/90"));
		List<LatLng> markers = new ArrayList<>();
		for (Marker marker : PlacesSeeds.markers(map)) {
			markers.add(marker.getPosition());
		}
		// The last marker sits exactly where moveTo put the phone.
		assertEquals(Arrays.asList(new LatLng(45.51, -73.61), new LatLng(45.6, -73.6), new LatLng(45.6003, -73.6)), markers);
		List<String> texts = AppHarness.showScreen(this.app.get(), "places-game-play");
		// The distance the game reports for this position is 108 ft, close enough that the prize
		// can be taken.
		assertTrue(texts.toString(), texts.contains("The prize is 108 ft away. You can take it!"));
		AppHarness.click(this.app.get(), "Take the prize");
		assertTrue(AppHarness.runUntilShown(this.app.get(), "You are holding the prize!", 3000));
	}

	@Test
	public void campusGamesOpenByTheirTimes() throws Exception {
		this.standIn.add("game", PlacesSeeds.game(91, "Spring hunt", 3600, 7200, false));
		// Both ended games are seeded; only Fall hunt carries winner_info, so Winter hunt must
		// show the announcement to come instead of a list.
		this.standIn.add("game", PlacesSeeds.game(92, "Fall hunt", -7200, -3600, true).put("winner_info",
				new JSONArray("[{user_id:5,avatar_thumb_url:'',username:'bob',prize_rank:1,prize_type:0,prize_name:'Gold chest'}]")));
		this.standIn.add("game", PlacesSeeds.game(93, "Winter hunt", -7200, -3600, true));
		this.app = PlacesSeeds.launchSignedIn();
		AppHarness.click(this.app.get(), "Challenges");
		AppHarness.run(1500);

		// not started: the details, with no play and no winners
		AppHarness.clickRow(this.app.get(), "Spring hunt");
		AppHarness.run(1000);
		List<String> texts = AppHarness.visibleTexts(this.app.get());
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Campus game", "Rules", "Add to my schedule")));
		// A game whose start is still ahead offers neither a way to play nor a winners list.
		assertFalse(texts.contains("Play now") || texts.contains("Winners"));
		AppHarness.click(this.app.get(), "Back");
		AppHarness.run(500);

		// ended: the winners, or their announcement to come
		AppHarness.clickRow(this.app.get(), "Fall hunt");
		AppHarness.run(1000);
		texts = AppHarness.showScreen(this.app.get(), "places-game-winners");
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Winners", "bob", "Gold chest")));
		AppHarness.click(this.app.get(), "Back");
		AppHarness.run(500);
		AppHarness.clickRow(this.app.get(), "Winter hunt");
		AppHarness.run(1000);
		assertTrue(AppHarness.visibleTexts(this.app.get()).contains("WINNERS WILL BE ANNOUNCED SHORTLY"));
	}

	private LocationManager locationManager() {
		// The application's LocationManager is the one the app reads, so its shadow is where
		// providers are enabled and positions are sent.
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * The GPS finds the phone there
	 */
	private void moveTo(double _latitude, double _longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(_latitude);
		location.setLongitude(_longitude);
		// Stamping the fix with the current time gives it a timestamp of now.
		location.setTime(System.currentTimeMillis());
		// The shadow hands this fix to the app's location listeners as if the GPS had found it.
		shadowOf(this.locationManager()).simulateLocation(location);
	}
}
