/*
 * Tests the campus guide's list tiles with Robolectric against a local SLMAPIStandIn service
 * seeded with a school, a user and an app config enabling all services. Each test adds the records
 * it needs, opens the guide, touches a tile and then a row, and checks the shown texts, the
 * request log, a started intent or where views are laid out. The helper openRow runs that whole
 * tile-to-row path and returns what showScreen reports. The helper shownBelow reads the window
 * positions of two shown texts.
 */
package com.dravizo.view.page.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.dravizo.AppHarness;
import com.dravizo.R;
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
 * The campus guide's list tiles: deals, job listing, campaigns, links and the campus directory,
 * each from its tile to one element's details
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class GuideListsTest {

	private SLMAPIStandIn standIn;
	/**
	 * Assigned by openRow or by the test, so the After step can close whichever activity was
	 * launched.
	 */
	private ActivityController<MainActivity> app;

	@Before
	public void startStandIn() throws Exception {
		this.standIn = AppHarness.startStandIn();
		AppHarness.seedSchoolAndUser(this.standIn);
		// All services are enabled so that every tile these tests touch is on the guide.
		GuideSeeds.addAppConfig(this.standIn, GuideSeeds.ALL_SERVICES, null);
	}

	@After
	public void stopStandIn() throws Exception {
		AppHarness.close(this.app);
		this.standIn.stop();
	}

	/**
	 * Opens the guide, touches the tile, then the row of that text
	 * @return the texts shown then
	 */
	private List<String> openRow(String _tile, String _row, String _screen) throws Exception {
		this.app = GuideSeeds.openGuide();
		GuideSeeds.clickTile(this.app.get(), _tile);
		// The wait's result is ignored here, so a row that never shows only fails later, when
		// clickRow looks for it.
		AppHarness.runUntilShown(this.app.get(), _row, 3000);
		AppHarness.clickRow(this.app.get(), _row);
		// Lets the details page open and load before its texts are collected.
		AppHarness.run(1500);
		return AppHarness.showScreen(this.app.get(), _screen);
	}

	/**
	 * @return true if the text shows with a height, below the shown text above (not under it)
	 */
	private boolean shownBelow(String _text, String _above) {
		View view = AppHarness.findShownView(this.app.get().getWindow().getDecorView(), _text);
		View above = AppHarness.findShownView(this.app.get().getWindow().getDecorView(), _above);
		// getLocationInWindow writes x at index 0 and y at index 1, and only y is compared.
		int[] viewPlace = new int[2];
		int[] abovePlace = new int[2];
		view.getLocationInWindow(viewPlace);
		above.getLocationInWindow(abovePlace);
		// The top of the text must be at or past the bottom of the one above: with the above text
		// at y 100 and 40 high, the text must start at y 140 or lower and have a height over zero.
		return view.getHeight() > 0 && viewPlace[1] >= abovePlace[1] + above.getHeight();
	}

	@Test
	public void dealsListAStoreThenItsDealsThenADeal() throws Exception {
		this.standIn.add("store", new JSONObject("{id:50,name:'Book Nook',secondary_name:'',category_id:5,franchise_id:0,franchise_name:'',franchise_logo_url:'',"
				+ "latitude:45.5,longitude:-73.6,logo_url:'',item_preview:'',total_item_count:1,description:'Books and more'}"));
		// The deal's store_id 50 ties it to the store above, so it is listed under Book Nook.
		this.standIn.add("deal", new JSONObject("{id:60,store_id:50,title:'Half off notebooks',description:'All week long',start:1700000000,expiration:1900000000}"));
		this.openRow("Deals", "Book Nook", "deals-store");
		AppHarness.runUntilShown(this.app.get(), "Half off notebooks", 3000);
		AppHarness.clickRow(this.app.get(), "Half off notebooks");
		AppHarness.run(1500);
		List<String> texts = AppHarness.showScreen(this.app.get(), "deals-deal");
		// Only texts after the "Deal details" heading are searched, so the description must show
		// within the details; if the heading is missing, indexOf gives -1 and subList throws
		// instead of the assertion failing.
		assertTrue(texts.toString(), texts.subList(texts.indexOf("Deal details"), texts.size()).contains("All week long"));
	}

	@Test
	public void jobListingShowsAListingsDetails() throws Exception {
		this.standIn.add("job_listing", new JSONObject("{id:70,title:'Barista',description:'Morning shifts',how_to_apply:'Email your resume',phone:'555-0100',"
				+ "email:'jobs@north.edu',contract_start:1700000000,application_deadline:1900000000,tags:['food'],year_of_study:[1],store_name:'Campus Cafe'}"));
		List<String> texts = this.openRow("Job listing", "Barista", "jobs-listing");
		assertTrue(texts.toString(), texts.contains("Email your resume"));
		// The phone must be laid out under the apply instructions, not drawn over them.
		assertTrue(this.shownBelow("555-0100", "Email your resume"));
	}

	@Test
	public void campaignsShowACampaign() throws Exception {
		this.standIn.add("school_campaign", new JSONObject("{id:80,name:'Green week',description:'Plant a tree on the lawn',link_data:[['Sign up',91]],img_data:[],vid_data:[]}"));
		List<String> texts = this.openRow("Campaigns", "Green week", "campaigns-campaign");
		// The link's title from link_data is expected with two line breaks after it.
		assertTrue(texts.toString(), texts.contains("Sign up\n\n"));
	}

	@Test
	public void aCampaignLinkToACampaignThatIsGoneStopsWaiting() throws Exception {
		// The escaped link_params string becomes the JSON text {"id":81}, and no school_campaign
		// 81 is seeded, so the linked campaign cannot be found.
		this.standIn.add("campus_link", new JSONObject("{id:91,name:'Spring fair',description:'',link_type:3,link_url:'dravizo://school_campaign',"
				+ "link_params:'{\\\"id\\\":81}',img_url:'',open_in_browser:false}"));
		this.openRow("Links", "Spring fair", "links-gone-campaign");
		// The app must still ask the service for campaign 81 before it finds nothing.
		assertTrue(this.standIn.getRequestLog().toString(), this.standIn.getRequestLog().toString().contains("GET /school_campaign/81?"));
		// Climbs four levels from the campaign pager to the page holding it, so the wait component
		// is looked up on that page only.
		View page = (View) this.app.get().findViewById(R.id.subpage_school_campaign_info_pager).getParent().getParent().getParent().getParent();
		// The spinner must be hidden once the fetch fails, not left spinning.
		assertFalse(page.findViewById(R.id.page_wait_component).isShown());
	}

	@Test
	public void aLinkOpensItsURLInTheBrowser() throws Exception {
		this.standIn.add("campus_link", new JSONObject("{id:90,name:'Library',description:'Opening hours',link_type:0,link_url:'http://library.north.edu/',"
				+ "link_params:'',img_url:'',open_in_browser:true}"));
		this.openRow("Links", "Library", "links-link");
		// With open_in_browser true, touching the link starts an activity instead of opening a
		// page in the app.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Action and data are joined into one string so a mismatch in either shows in a single
		// failure message.
		assertEquals(Intent.ACTION_VIEW + " http://library.north.edu/", intent.getAction() + " " + intent.getDataString());
	}

	@Test
	public void campusDirectoryFindsAServiceByPartOfItsNameAndShowsItsPhone() throws Exception {
		JSONObject service = new JSONObject("{id:100,store_id:0,school_id:7,name:'Health centre',description:'Nurses on duty',secondary_name:'',"
				+ "is_featured:false,category_id:3,category_name:'Health',email:'health@north.edu',website:'',phone:'555-0199',logo_url:'',address:'1 Main St',city:'',"
				+ "province:'',country:'',postal_code:'',latitude:45.5,longitude:-73.6,location:'',room_info:''}");
		this.standIn.add("campus_service", service);
		// Copying through toString gives a separate record that keeps every field, including the
		// phone, but has its own id and name.
		this.standIn.add("campus_service", new JSONObject(service.toString()).put("id", 101).put("name", "Counselling office"));
		this.app = GuideSeeds.openGuide();
		GuideSeeds.clickTile(this.app.get(), "Campus directory");
		assertTrue(AppHarness.runUntilShown(this.app.get(), "Counselling office", 3000));
		this.app.get().findViewById(R.id.header_search_button).performClick();
		// "centre" matches only "Health centre", so the search must match part of a name.
		AppHarness.type(this.app.get(), R.id.component_search_bar_search_edittext, "centre");
		AppHarness.run(1500);
		// The other service must drop out of the list once the search text is applied.
		assertFalse(AppHarness.visibleTexts(this.app.get()).contains("Counselling office"));
		AppHarness.clickRow(this.app.get(), "Health centre");
		AppHarness.run(1500);
		List<String> texts = AppHarness.showScreen(this.app.get(), "directory-service");
		assertTrue(texts.toString(), texts.contains("555-0199"));
		// The address sits under the Details heading and the phone under the address, each laid
		// out with a height.
		assertTrue(this.shownBelow("1 Main St", "Details") && this.shownBelow("555-0199", "1 Main St"));
	}
}
