/*
 * Builds the records and launch steps that the places tests share, and reads the map state their
 * pages draw. Seed methods add or return JSON in the service's field layout: an app configuration
 * with the place features on, buildings with sub POIs, campus events timed from the device clock
 * and games timed from SERVER_TIME. launchSignedIn starts the app, so seeds must be added before
 * it is called. The map helpers find the shown SupportMapFragment and read the map, markers,
 * polylines and onMarkerClickListener fields by reflection, so they depend on those field names.
 */
package com.dravizo.view.page.places;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravizo.AppHarness;
import com.dravizo.controller.mainactivity.MainActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import org.json.JSONObject;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import slmapi.standin.SLMAPIStandIn;

/**
 * Seeds and looks of the maps, events, challenges and attendance tests: the app configuration
 * that turns the features on, the records their pages read, and the markers, lines and camera of
 * the map stand-in a page draws on
 */
final class PlacesSeeds {

	private PlacesSeeds() {
	}

	/**
	 * The school, its user and an app configuration with maps, tours, games, events and attendance on
	 */
	static void seedSchoolWithFeatures(SLMAPIStandIn _standIn) throws Exception {
		AppHarness.seedSchoolAndUser(_standIn);
		// Deals, nearby users, school campaigns and campus services are off and the other features
		// on; service_status gives the numbers of events, POIs, games and tours.
		_standIn.add("app_config", new JSONObject("{feature_info:{campus_wall_enabled:true,campus_events_enabled:true,deals_enabled:false,campus_game_enabled:true,"
				+ "campus_tour_enabled:true,campus_map_enabled:true,nearby_users_enabled:false,user_events_enabled:true,school_campaign_enabled:false,"
				+ "campus_services_enabled:false,attendance_verification_enabled:true},xmpp_host:'',post_char_limit:500,chat_char_limit:500,"
				+ "thread_hidden_threshold:5,has_update:false,is_update_mandatory:false,campus_wall_fb_share_url:'',event_fb_share_url:'',club_fb_share_url:'',"
				+ "has_guide_customization:false,guide_customization:[],"
				+ "service_status:{num_campus_events:2,num_campus_pois:10,num_campus_games:1,num_campus_tours:1}}"));
	}

	/**
	 * Launches the app and signs in; the campus guide shows
	 */
	static ActivityController<MainActivity> launchSignedIn() throws Exception {
		ActivityController<MainActivity> app = AppHarness.launch();
		AppHarness.runUntilShown(app.get(), "Sign in", 5000);
		AppHarness.signIn(app.get());
		AppHarness.run(1000);
		return app;
	}

	/**
	 * A building (location_type 0) of the campus map
	 */
	static JSONObject building(int _id, String _name, double _latitude, double _longitude, String _subPOIs) throws Exception {
		// The fixed fields are lenient JSON text, and the address is built from the id, so
		// building 52 gets 52 Main St.
		JSONObject building = new JSONObject("{short_name:'',school_campus_id:0,img_urls:[],address:'" + _id + " Main St',extra_info:'',location_type:0}");
		// The name goes in through put rather than the text, so a name holding a quote cannot
		// break parsing.
		building.put("id", _id).put("name", _name).put("latitude", _latitude).put("longitude", _longitude);
		// The sub POIs text is wrapped in an object so the same lenient parser reads it as an
		// array; null gives an empty array and num_sub_pois 0.
		JSONObject subPOIs = new JSONObject("{a:" + (_subPOIs == null ? "[]" : _subPOIs) + "}");
		building.put("sub_pois", subPOIs.getJSONArray("a")).put("num_sub_pois", subPOIs.getJSONArray("a").length());
		return building;
	}

	/**
	 * A campus event of the club 0, from _startOffset to _endOffset seconds from now, checked in
	 * by QR code (verification method 2), rated out of 5 stars, not yet rated by the user
	 */
	static JSONObject event(int _id, String _title, long _startOffset, long _endOffset) throws Exception {
		// Seconds on the device clock, so start and end move with the time the test runs; offsets
		// of -600 and 3600, for example, give an event that began ten minutes ago and ends in an
		// hour.
		long now = System.currentTimeMillis() / 1000L;
		JSONObject event = new JSONObject("{store_id:0,store_name:'',store_logo_url:'',description:'Music and food',poster_thumb_url:'',poster_url:'',"
				+ "is_repeated:false,time_info:[],room_data:'',location:'Main hall',latitude:45.51,longitude:-73.61,likes:0,dislikes:0,attends:0,checkins:0,"
				+ "user_attend:0,is_featured:false,avg_rating_percent:-1,rating_scale_maximum:5,attend_verification_methods:[2],"
				+ "user_rating_percent:-1,user_attend_verified:false}");
		return event.put("id", _id).put("title", _title).put("start", now + _startOffset).put("end", now + _endOffset);
	}

	/** the server's clock of the game records, in seconds */
	static final long SERVER_TIME = 1700000000L;

	/**
	 * A treasure hunt (game_type 1) starting and ending at those offsets from SERVER_TIME, whose
	 * record also answers a gameplay (the prize far north of the campus, held by nobody)
	 */
	static JSONObject game(int _id, String _name, long _startOffset, long _endOffset, boolean _userShared) throws Exception {
		// The prize is at 45.6, -73.6 with owner_id 0, one nearby player is at 45.51, -73.61, the
		// boundary has three corners and minimum_distance_to_steal is 50.
		JSONObject game = new JSONObject("{description:'Find the chest',game_type:1,game_rules:'Walk to the chest, then take it',last_modified_time:5,"
				+ "game_image_url:'',game_video_url:'',game_icon_url:'',game_url:'',extra_obj_id:0,area_boundary_coord_array:[[45.5,-73.6],[45.6,-73.6],[45.6,-73.5]],"
				+ "sharing_info:{message:'',pregame_message:'',prize_taken_message:'',caption:'',description:'',url_name:'',url:'',icon_url:''},"
				+ "nearby_players:[[45.51,-73.61]],prize_info:{latitude:45.6,longitude:-73.6,owner_id:0},game_last_modified:5,user_steal_time_out:0,minimum_distance_to_steal:50}");
		// start, end and server_time all derive from SERVER_TIME, so only the offsets decide
		// whether the game comes before, during or after that clock; -3600 and 3600, for instance,
		// put it under way.
		return game.put("id", _id).put("name", _name).put("start", SERVER_TIME + _startOffset).put("end", SERVER_TIME + _endOffset)
				.put("server_time", SERVER_TIME).put("user_shared", _userShared);
	}

	/**
	 * @return the map of the shown map fragment of the page with that fragment id (the last added)
	 */
	static GoogleMap shownMap(Activity _activity, int _fragmentId) throws Exception {
		// The loop keeps the last added match, so when stacked pages hold maps with the same id,
		// the newest one wins.
		SupportMapFragment found = null;
		for (Fragment fragment : ((FragmentActivity) _activity).getSupportFragmentManager().getFragments()) {
			if (fragment instanceof SupportMapFragment && fragment.getId() == _fragmentId && fragment.isAdded()) {
				found = (SupportMapFragment) fragment;
			}
		}
		if (found == null) {
			throw new AssertionError("no map fragment shown");
		}
		// The GoogleMap is read from the fragment's private field map.
		return (GoogleMap) field(SupportMapFragment.class, "map").get(found);
	}

	@SuppressWarnings("unchecked")
	static List<Marker> markers(GoogleMap _map) throws Exception {
		// The copy keeps later map changes, such as markers added by a click, out of the list the
		// caller iterates.
		return new ArrayList<>((List<Marker>) field(GoogleMap.class, "markers").get(_map));
	}

	@SuppressWarnings("unchecked")
	static List<Polyline> polylines(GoogleMap _map) throws Exception {
		// The map's lines are copied the same way.
		return new ArrayList<>((List<Polyline>) field(GoogleMap.class, "polylines").get(_map));
	}

	static List<String> visibleMarkerTitles(GoogleMap _map) throws Exception {
		List<String> titles = new ArrayList<>();
		for (Marker marker : markers(_map)) {
			if (marker.isVisible()) {
				titles.add(marker.getTitle());
			}
		}
		return titles;
	}

	/**
	 * Touches the marker with that title, as the map does: its marker click listener
	 */
	static void clickMarker(GoogleMap _map, String _title) throws Exception {
		for (Marker marker : markers(_map)) {
			// The first marker with that title goes to the listener the page registered; a map
			// with no listener set fails here with a null listener.
			if (_title.equals(marker.getTitle())) {
				((GoogleMap.OnMarkerClickListener) field(GoogleMap.class, "onMarkerClickListener").get(_map)).onMarkerClick(marker);
				// A short pause lets the popup or page change started by the click appear.
				AppHarness.run(300);
				return;
			}
		}
		throw new AssertionError("no marker " + _title);
	}

	/**
	 * Types the text in the shown text field of that id on the topmost page (pages under it may
	 * hold fields of the same id)
	 */
	static void typeInTopPage(Activity _activity, int _id, String _text) {
		List<View> fields = new ArrayList<>();
		// Fields are collected depth first in child order, so the last one found is the one drawn
		// on top and gets the text.
		collectShown(_activity.getWindow().getDecorView(), _id, fields);
		if (fields.isEmpty()) {
			throw new AssertionError("no shown field " + _activity.getResources().getResourceEntryName(_id));
		}
		((TextView) fields.get(fields.size() - 1)).setText(_text);
	}

	private static void collectShown(View _view, int _id, List<View> _found) {
		// A view that isn't shown skips its whole subtree, since its children can't be shown
		// either.
		if (!_view.isShown()) {
			return;
		}
		if (_view.getId() == _id) {
			_found.add(_view);
		}
		if (_view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) _view).getChildCount(); i++) {
				collectShown(((ViewGroup) _view).getChildAt(i), _id, _found);
			}
		}
	}

	private static Field field(Class<?> _class, String _name) throws Exception {
		// getDeclaredField finds only fields declared on that class itself, not inherited ones,
		// and throws NoSuchFieldException when the name is missing.
		Field field = _class.getDeclaredField(_name);
		field.setAccessible(true);
		return field;
	}
}
