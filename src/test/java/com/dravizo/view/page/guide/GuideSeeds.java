/*
 * Builds the app configuration the guide reads and drives the app to the guide, its tiles and its
 * dialogs. A test seeds the configuration first, optionally with a customization built from tile
 * JSON, and then opens the guide. Tiles are reached by their text after scrolling the guide's
 * ListView. Dialogs are read through Robolectric's record of the latest dialog, walking its view
 * tree for non-empty visible texts.
 */
package com.dravizo.view.page.guide;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dravizo.AppHarness;
import com.dravizo.R;
import com.dravizo.controller.mainactivity.MainActivity;

import org.json.JSONObject;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import slmapi.standin.SLMAPIStandIn;

/**
 * Seeds of the campus guide tests: the app configuration the campus guide reads from the API, and
 * the way a user reaches the guide.
 */
public final class GuideSeeds {

	/** counts of the school's content that turn the guide's features on */
	public static final String ALL_SERVICES = "{num_campus_events:1,num_campus_pois:1,num_campus_clubs:1,num_campus_games:1,num_campus_tours:1,num_stores_with_deals:1,"
			+ "num_school_campaigns:1,num_school_tracks:1,num_campus_services:1,num_job_listings:1,num_campus_links:1}";

	/**
	 * Only static helpers are offered, so the class is never instantiated.
	 */
	private GuideSeeds() {
	}

	/**
	 * The school's app configuration: every feature flag on, the given counts of its content
	 * (service_status) and, unless null, the categories of the customized campus guide
	 */
	public static void addAppConfig(SLMAPIStandIn _standIn, String _serviceStatus, String _guideCustomization) throws Exception {
		// has_guide_customization is true exactly when a customization is given, and a null
		// customization becomes an empty array so the JSON still parses. _serviceStatus is pasted
		// in as raw text, so it must be a complete object literal. The unquoted keys and
		// single-quoted strings are accepted by org.json's lenient parser.
		_standIn.add("app_config", new JSONObject("{feature_info:{campus_wall_enabled:true,campus_events_enabled:true,deals_enabled:true,campus_game_enabled:true,"
				+ "campus_tour_enabled:true,campus_map_enabled:true,nearby_users_enabled:true,user_events_enabled:true,school_campaign_enabled:true,campus_services_enabled:true},"
				+ "xmpp_host:'',post_char_limit:500,chat_char_limit:500,thread_hidden_threshold:5,has_update:false,is_update_mandatory:false,campus_wall_fb_share_url:'',"
				+ "event_fb_share_url:'',club_fb_share_url:'',has_guide_customization:" + (_guideCustomization != null) + ",guide_customization:"
				+ (_guideCustomization == null ? "[]" : _guideCustomization) + ",service_status:" + _serviceStatus + "}"));
	}

	/**
	 * A campus guide tile of the customization, as JSON
	 */
	public static String tile(int _id, String _name, int _type, String _extraInfo, int _rank, int _featuredRank) {
		// JSONObject.quote escapes name and extra_info, so extra_info can carry a whole JSON
		// object as a string. For example, tile(2, "Security", 7, link, 1, 1) yields id 2, type 7,
		// rank 1 and featured_rank 1.
		return "{id:" + _id + ",name:" + JSONObject.quote(_name) + ",description:'',rank:" + _rank + ",img_url:'',color:'',type:" + _type
				+ ",extra_info:" + JSONObject.quote(_extraInfo) + ",featured_rank:" + _featuredRank + "}";
	}

	/**
	 * Scrolls the campus guide to the tile of that name and touches it
	 */
	public static void clickTile(Activity _activity, String _name) throws InterruptedException {
		ListView list = (ListView) _activity.findViewById(R.id.page_campus_guide_listview);
		// The loop scrolls one position at a time until the tile's text is shown or the items run
		// out. The 200 ms run after each step lets the list lay out the newly selected rows.
		for (int i = 0; i < list.getCount() && AppHarness.findShownView(list, _name) == null; i++) {
			list.setSelection(i);
			AppHarness.run(200);
		}
		// The click comes after the loop even when no scroll step found the text.
		AppHarness.click(_activity, _name);
	}

	/**
	 * @return the texts of the dialog shown last (the app's dialogs are AlertDialogs with their own
	 *         content view), empty if none shows
	 */
	public static List<String> dialogTexts() {
		// The latest dialog may already be dismissed, which is why it is used only while it is
		// still showing.
		Dialog dialog = ShadowDialog.getLatestDialog();
		List<String> texts = new ArrayList<>();
		if (dialog != null && dialog.isShowing()) {
			collectTexts(dialog.getWindow().getDecorView(), texts);
		}
		return texts;
	}

	private static void collectTexts(View _view, List<String> _texts) {
		// A view that is not VISIBLE is skipped together with its whole subtree, so texts inside
		// hidden containers are never collected.
		if (_view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty TextViews are left out, so blank labels do not pad the list.
		if (_view instanceof TextView && ((TextView) _view).getText().length() > 0) {
			_texts.add(((TextView) _view).getText().toString());
		}
		if (_view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) _view).getChildCount(); i++) {
				collectTexts(((ViewGroup) _view).getChildAt(i), _texts);
			}
		}
	}

	/**
	 * Launches the app, signs in as Ann and waits for the campus guide
	 */
	public static ActivityController<MainActivity> openGuide() throws Exception {
		ActivityController<MainActivity> app = AppHarness.launch();
		// The wait of up to 5000 ms covers the app's startup until the "Sign in" text appears.
		AppHarness.runUntilShown(app.get(), "Sign in", 5000);
		AppHarness.signIn(app.get());
		// The 1000 ms run lets the app move from sign-in to the guide before the caller looks for
		// tiles.
		AppHarness.run(1000);
		return app;
	}
}
