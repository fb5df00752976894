/*
 * Drives the campus extras end to end against a seeded SLMAPIStandIn: QR check-in to events and
 * service desks, the orientation tile's list of tracks, floor plan pins with their room list, and
 * the order of the guide's campus information tiles. Each test adds its records to the service
 * first and then launches the app through PlacesSeeds or GuideSeeds, so the data is there before
 * the app's first requests. Interaction goes through AppHarness clicks followed by AppHarness.run
 * pauses that let the app's work settle before the assertions. The scan helper feeds a generated
 * camera frame, and tapPin and shownPins work on the floor plan's marker views directly.
 */
package com.dravizo.view.page.places;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.dravizo.AppHarness;
import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.view.uicomponents.QRCodeReaderViewWrapper;
import com.dravizo.controller.mainactivity.MainActivity;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.attendance.QRScanningSubPage;
import com.dravizo.view.page.guide.GuideSeeds;
import com.dravizo.view.page.map.FloorPlanSubPage;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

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

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import slmapi.standin.SLMAPIStandIn;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class CampusExtrasTest {

	private SLMAPIStandIn standIn;
	private ActivityController<MainActivity> app;

	@Before
	public void startStandIn() throws Exception {
		this.standIn = AppHarness.startStandIn();
	}

	@After
	public void stopStandIn() throws Exception {
		// The app is closed before the service it talks to is stopped.
		AppHarness.close(this.app);
		this.standIn.stop();
	}

	/**
	 * The page on top of the main view's page stack, which the tests check to tell whether a page
	 * stayed open or closed.
	 */
	private AbstractPage topPage() {
		return this.app.get().getController().getMainView().getPagesContainer().getTopPage();
	}

	/**
	 * Shows the scanning page's camera a frame with the QR code of that text
	 */
	private void scan(String _code) throws Exception {
		QRCodeReaderViewWrapper reader = (QRCodeReaderViewWrapper) this.app.get().findViewById(R.id.subpage_scan_event_attendance_qr_code_reader_view_wrapper);
		// The camera is read from the wrapper's private field named camera by reflection, so
		// renaming that field breaks every scan.
		Field cameraField = QRCodeReaderViewWrapper.class.getDeclaredField("camera");
		cameraField.setAccessible(true);
		Camera camera = (Camera) cameraField.get(reader);
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The code is drawn at the preview's own size, so the frame passed to the preview callback
		// has the dimensions the reader expects.
		BitMatrix code = new QRCodeWriter().encode(_code, BarcodeFormat.QR_CODE, size.width, size.height);
		// NV21: the luminance plane, then the chroma
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// Every byte starts at 128, which leaves the chroma neutral; a 640x480 preview, for
		// example, gives 307200 luminance bytes followed by 153600 chroma bytes.
		Arrays.fill(frame, (byte) 128);
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				// Dark modules become luminance 0 and light ones 255, stored row by row at y *
				// width + x.
				frame[y * size.width + x] = code.get(x, y) ? (byte) 0 : (byte) 255;
			}
		}
		// Robolectric's camera shadow hands the frame to the preview callback the reader
		// registered, as a live preview would.
		shadowOf(camera).invokePreviewCallback(frame);
		// The pause lets the decoding, the check-in request and the resulting dialog finish before
		// the caller asserts.
		AppHarness.run(1500);
	}

	@Test
	public void qrCheckInSendsTheScannedCodeAndRetriesAfterARefusal() throws Exception {
		PlacesSeeds.seedSchoolWithFeatures(this.standIn);
		// the codes of an event and of a service provider's desk
		this.standIn.add("event", PlacesSeeds.event(30, "Spring party", -600, 3600).put("attend_verification_code", "abc"));
		// Provider 9 of service 3 carries the check-in code desk7, which the last scan targets.
		this.standIn.add("campus_service_provider", new JSONObject("{id:9,campus_service_id:3,campus_service_name:'Help desk',campus_service_logo_url:'',provider_type:0,"
				+ "provider_name:'Desk 7',email:'',phone:'',custom_basic_feedback_label:'',img_url:'',avg_rating_percent:-1,rating_scale_maximum:5,num_ratings:0,"
				+ "checkin_verification_code:'desk7'}"));
		// The camera permission is granted before launch, so the scanning page can open the camera
		// without asking.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		this.app = PlacesSeeds.launchSignedIn();

		AppHarness.click(this.app.get(), "QR check-in");
		AppHarness.run(1000);
		AppHarness.showScreen(this.app.get(), "places-qr-scan");
		assertTrue(this.topPage() instanceof QRScanningSubPage);

		// no event holds that code: refused, the page stays and reads again once the dialog is closed
		this.scan("ea$x1");
		// The text after ea$ is x1, which matches no event's attend_verification_code.
		assertTrue(GuideSeeds.dialogTexts().toString(), GuideSeeds.dialogTexts().contains("You could not be checked in to the event, please try again"));
		AppHarness.clickInDialog("OK");
		assertTrue(this.topPage() instanceof QRScanningSubPage);

		// the code checks in to its event
		this.scan("ea$abc");
		// The last logged request must be the event PUT, which shows the check-in went out after
		// the scan; the service's record then has user_attend_verified set.
		List<String> log = this.standIn.getRequestLog();
		assertTrue(log.toString(), log.get(log.size() - 1).startsWith("PUT /event/"));
		assertTrue(this.standIn.get("event").get(0).getBoolean("user_attend_verified"));
		assertTrue(GuideSeeds.dialogTexts().toString(), GuideSeeds.dialogTexts().contains("You've been checked in"));
		// A successful check-in closes the scanning page, so QR check-in is clicked again to scan
		// the desk code.
		assertTrue(String.valueOf(this.topPage()), !(this.topPage() instanceof QRScanningSubPage));

		// a service provider's code checks in to the provider
		AppHarness.click(this.app.get(), "QR check-in");
		AppHarness.run(1000);
		this.scan("xsp$desk7");
		// The code after xsp$ matches checkin_verification_code desk7, and exactly one entry in
		// user_verified_checkins shows one check-in was recorded.
		assertEquals(1, this.standIn.get("campus_service_provider").get(0).getJSONArray("user_verified_checkins").length());
		assertTrue(GuideSeeds.dialogTexts().toString(), GuideSeeds.dialogTexts().contains("Checked in successfully"));
	}

	@Test
	public void orientationTileListsTheTracksAndOpensOne() throws Exception {
		AppHarness.seedSchoolAndUser(this.standIn);
		GuideSeeds.addAppConfig(this.standIn, GuideSeeds.ALL_SERVICES, null);
		// Fields shared by both calendars; each copy then gets its own id, name and description.
		String track = "{creator_id:7,creator_type:2,type:6,color:'',active_from:0,active_until:0,is_subscribed:false,status:1,privilege_level:0,last_content_edit_time:1}";
		this.standIn.add("user_calendar", new JSONObject(track).put("id", 80).put("name", "Freshman track").put("description", "First week on campus"));
		// This calendar differs by type 5 instead of 6, and the assertions below expect it to be
		// left out of the orientation list.
		this.standIn.add("user_calendar", new JSONObject(track).put("id", 81).put("name", "Course reminders").put("description", "").put("type", 5));
		this.app = GuideSeeds.openGuide();

		GuideSeeds.clickTile(this.app.get(), "Orientation");
		AppHarness.run(1500);
		List<String> texts = AppHarness.showScreen(this.app.get(), "places-orientation");
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Orientation", "Freshman track", "First week on campus")));
		assertTrue(texts.toString(), !texts.contains("Course reminders"));

		// Opening the listed track shows a page titled with its name.
		AppHarness.clickRow(this.app.get(), "Freshman track");
		AppHarness.run(1500);
		texts = AppHarness.showScreen(this.app.get(), "places-orientation-track");
		assertTrue(texts.toString(), texts.contains("Freshman track"));
	}

	/** the shown pins of the floor plan */
	private List<View> shownPins() {
		// Hidden pins stay in the markers container, so only VISIBLE children count as shown.
		ViewGroup pins = (ViewGroup) this.app.get().findViewById(R.id.subpage_floor_plan_markers_container);
		List<View> shown = new ArrayList<>();
		for (int i = 0; i < pins.getChildCount(); i++) {
			if (pins.getChildAt(i).getVisibility() == View.VISIBLE) {
				shown.add(pins.getChildAt(i));
			}
		}
		return shown;
	}

	/** touches the plan over the middle of the pin, as a finger does */
	private void tapPin(View _pin) throws Exception {
		FrameLayout.LayoutParams at = (FrameLayout.LayoutParams) _pin.getLayoutParams();
		// The pin's centre comes from its layout margins plus half its size; a 20 by 30 pin at
		// margins 100 and 200, for instance, is touched at 110, 215.
		float x = at.leftMargin + at.width / 2f, y = at.topMargin + at.height / 2f;
		// The touch goes to the first child of the floor plan image rather than to the pin, so the
		// plan's own touch handling must find the pin under that point.
		View plan = ((ViewGroup) this.app.get().findViewById(R.id.subpage_floor_plan_image)).getChildAt(0);
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same point 50 ms apart make a tap.
		plan.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		plan.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		AppHarness.run(1000);
	}

	@Test
	public void floorPlanPinsNameTheirRoomAndTheListPicksOne() throws Exception {
		PlacesSeeds.seedSchoolWithFeatures(this.standIn);
		// Ground floor (poi_type 1) carries the plan image as a URL to an app drawable; Room 101
		// and Room 102 are on its floor_num 0 at offsets 0.25 and 0.75, while Room 201 is on floor
		// 1.
		this.standIn.add("campus_poi", PlacesSeeds.building(52, "Library", 45.53, -73.63,
				"[{id:61,name:'Ground floor',poi_type:1,floor_num:0,plan_img_url:'" + AndroidImageLoaderUtils.createURLForInternalAppResourceFromDrawableResId(R.drawable.flat_menu_photo_map) + "'},"
				+ "{id:62,name:'Room 101',poi_type:0,floor_num:0,plan_x_offset:0.25,plan_y_offset:0.25,search_text:'101'},"
				+ "{id:63,name:'Room 102',poi_type:0,floor_num:0,plan_x_offset:0.75,plan_y_offset:0.75,search_text:'102'},"
				+ "{id:64,name:'Room 201',poi_type:0,floor_num:1,plan_x_offset:0.5,plan_y_offset:0.5,search_text:'201'}]"));
		this.app = PlacesSeeds.launchSignedIn();
		AppHarness.click(this.app.get(), "Campus map");
		AppHarness.run(2000);
		// Clicking the Library marker opens its popup, whose details list the floors to pick from.
		PlacesSeeds.clickMarker(PlacesSeeds.shownMap(this.app.get(), R.id.subpage_campus_map_fragment), "Library");
		AppHarness.click(this.app.get(), "Building details");
		AppHarness.run(1000);
		AppHarness.clickRow(this.app.get(), "Ground floor");
		AppHarness.run(2000);
		AppHarness.showScreen(this.app.get(), "places-floor-plan-pins");
		assertTrue(String.valueOf(this.topPage()), this.topPage() instanceof FloorPlanSubPage);

		// a pin each for the rooms of that floor; touching one names its room
		List<View> pins = this.shownPins();
		// Room 201 is on another floor, so only two pins show.
		assertEquals(2, pins.size());
		// The pin further left is Room 101, since its x offset of 0.25 is below Room 102's 0.75.
		this.tapPin(pins.get(0).getLeft() < pins.get(1).getLeft() ? pins.get(0) : pins.get(1));
		assertTrue(GuideSeeds.dialogTexts().toString(), GuideSeeds.dialogTexts().contains("Room 101"));
		AppHarness.clickInDialog("OK");

		// the list shows the floor's rooms; picking one leaves only its pin
		AppHarness.click(this.app.get(), "List");
		AppHarness.run(1000);
		List<String> texts = AppHarness.visibleTexts(this.app.get());
		// The list holds only floor 0's rooms; Room 201 must be absent.
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Room 101", "Room 102")) && !texts.contains("Room 201"));
		AppHarness.clickRow(this.app.get(), "Room 102");
		AppHarness.run(500);
		pins = this.shownPins();
		// Picking Room 102 hides the other pin, leaving one.
		assertEquals(1, pins.size());
		this.tapPin(pins.get(0));
		assertTrue(GuideSeeds.dialogTexts().toString(), GuideSeeds.dialogTexts().contains("Room 102"));
	}

	@Test
	public void campusInformationSectionHoldsTheSchoolsPlaceTilesInRankOrder() throws Exception {
		// The configuration added next swaps num_campus_tours:1 for 0, which takes effect only if
		// ALL_SERVICES holds that exact text; otherwise it goes in unchanged.
		AppHarness.seedSchoolAndUser(this.standIn);
		// a school with no campus tours
		GuideSeeds.addAppConfig(this.standIn, GuideSeeds.ALL_SERVICES.replace("num_campus_tours:1", "num_campus_tours:0"), null);
		this.app = GuideSeeds.openGuide();
		ListView guide = (ListView) this.app.get().findViewById(R.id.page_campus_guide_listview);
		// The header is searched for by moving the selection one row at a time, stopping at the
		// last row if it never shows.
		for (int i = 0; i < guide.getCount() && AppHarness.findShownView(guide, "Campus information") == null; i++) {
			guide.setSelection(i);
			AppHarness.run(200);
		}
		// the section at the top of the screen
		guide.setSelection(guide.getPositionForView(AppHarness.findShownView(guide, "Campus information")));
		// The header's position has just been selected; this pause lets the list scroll it to the
		// top, so the tiles below it are on screen.
		AppHarness.run(500);
		List<String> texts = AppHarness.showScreen(this.app.get(), "places-campus-information");
		int header = texts.indexOf("Campus information");
		assertTrue(texts.toString(), header >= 0);
		// The four texts right after the header are compared in order, so the tiles must appear in
		// exactly that rank order.
		assertEquals(texts.toString(), Arrays.asList("Courses", "Campus map", "Links", "Other"), texts.subList(header + 1, header + 5));
	}
}
