/*
 * Reaches the campus directory's people pages through a customized guide tile that carries an app
 * link, then checks the contact action each page starts. A test first adds its records to the
 * SLMAPIStandIn, then calls openLinkTile. openLinkTile writes an app configuration with one
 * category holding that single tile, signs in, waits for the sync, touches the tile and returns
 * the texts of the resulting screen. The outgoing call or mail is read back from the shadow
 * application's queue of started activities.
 */
package com.dravizo.view.page.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.dravizo.AppHarness;
import com.dravizo.controller.mainactivity.MainActivity;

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

import java.util.List;

import slmapi.standin.SLMAPIStandIn;

/**
 * The campus directory's people: the campus security service and the advisors, each reached
 * from a campus guide tile linking to it, down to calling them
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class CampusPeopleTest {

	private SLMAPIStandIn standIn;
	private ActivityController<MainActivity> app;

	@Before
	public void startStandIn() throws Exception {
		this.standIn = AppHarness.startStandIn();
		AppHarness.seedSchoolAndUser(this.standIn);
		// The permission is granted on the shadow application before anything launches, so the app
		// finds CALL_PHONE already held when the phone number is touched.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
	}

	@After
	public void stopStandIn() throws Exception {
		AppHarness.close(this.app);
		this.standIn.stop();
	}

	/**
	 * Customizes the guide with one featured tile opening that app link, opens the guide, lets the
	 * schedule sync fetch the user's terms (the advisors page reads them) and touches the tile
	 */
	private List<String> openLinkTile(String _tile, String _linkUrl, String _linkParams, String _screen) throws Exception {
		// The link is built as a JSONObject and then turned into a string, and tile() quotes it
		// again as extra_info, so the app receives a JSON string nested inside the customization
		// JSON. link_params is itself a string: the security test passes "{\"id\":110}", which
		// points at the campus_service seeded with id 110.
		String link = new JSONObject().put("id", 1).put("name", _tile).put("description", "").put("link_type", 3).put("link_url", _linkUrl)
				.put("link_params", _linkParams).put("img_url", "").toString();
		// The single category is named Help and has rank 1. It holds tile id 2 of type 7, with
		// rank and featured_rank both 1.
		GuideSeeds.addAppConfig(this.standIn, GuideSeeds.ALL_SERVICES, "[{id:1,name:'Help',rank:1,tiles:[" + GuideSeeds.tile(2, _tile, 7, link, 1, 1) + "]}]");
		this.app = GuideSeeds.openGuide();
		AppHarness.run(3000);
		GuideSeeds.clickTile(this.app.get(), _tile);
		// The 1500 ms run lets the linked page open and load before its texts are read.
		AppHarness.run(1500);
		return AppHarness.showScreen(this.app.get(), _screen);
	}

	/**
	 * @return the action and data of the activity the app started last
	 */
	private static String startedIntent() {
		// getNextStartedActivity removes the intent it returns from the shadow's queue, so each
		// call yields the next started activity, or null once none are left.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// For the security test this gives Intent.ACTION_CALL, a space, then "tel:555-0911". A
		// null result makes the assertEquals fail with null rather than throw.
		return intent == null ? null : intent.getAction() + " " + intent.getDataString();
	}

	@Test
	public void securityTileShowsTheSecurityServiceAndCallsIt() throws Exception {
		// The id 110 here must equal the id in the tile's link_params; otherwise the security page
		// would point at no service.
		this.standIn.add("campus_service", new JSONObject("{id:110,store_id:0,school_id:7,name:'Campus patrol',description:'Open day and night',secondary_name:'',"
				+ "is_featured:false,category_id:3,category_name:'Safety',email:'patrol@north.edu',website:'',phone:'555-0911',logo_url:'',address:'2 Gate Rd',city:'',"
				+ "province:'',country:'',postal_code:'',latitude:45.5,longitude:-73.6,location:'',room_info:''}"));
		List<String> texts = this.openLinkTile("Security", "dravizo://campus_security_service", "{\"id\":110}", "people-security");
		assertTrue(texts.toString(), texts.contains("555-0911"));
		// Touching the shown phone number is what must start the call activity checked on the next
		// line.
		AppHarness.click(this.app.get(), "555-0911");
		assertEquals(Intent.ACTION_CALL + " tel:555-0911", startedIntent());
	}

	@Test
	public void advisorsTileListsEachTermsAdvisorsAndMailsOne() throws Exception {
		// Calendar 11 is subscribed and active from 1700000000 to 1900000000 seconds. The advisors
		// page reads it as the user's term "Fall term".
		this.standIn.add("user_calendar", new JSONObject().put("id", 11).put("creator_id", 1).put("creator_type", 1).put("type", 1).put("color", "#3366CC")
				.put("active_from", 1700000000).put("active_until", 1900000000).put("name", "Fall term").put("description", "").put("is_subscribed", true)
				.put("status", 1).put("privilege_level", 3).put("last_content_edit_time", 1));
		// calendar_id 11 ties this advisor to the term seeded just above.
		this.standIn.add("advisor", new JSONObject("{id:120,calendar_id:11,name:'Dr. Grey',phone:'',email:'grey@north.edu'}"));
		// The advisor list link needs no parameters, so link_params is empty.
		List<String> texts = this.openLinkTile("Advisors", "dravizo://advisor_list", "", "people-advisors");
		assertTrue(texts.toString(), texts.contains("Fall term") && texts.contains("Dr. Grey"));
		AppHarness.clickRow(this.app.get(), "Dr. Grey");
		// Touching the advisor's row opens a dialog, and its "Email" choice starts the mail
		// activity read below.
		AppHarness.clickInDialog("Email");
		Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The first address in EXTRA_EMAIL must be the advisor's email from the seeded record.
		assertEquals("grey@north.edu", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}
}
