/*
 * Runs SLMAPIBridge over real HTTP against an SLMAPIStandIn server that listens on the port of the
 * URL in the app's settings, so the bridge sends its requests exactly as the app would. Each test
 * seeds one school and one user with credentials. Session outcomes arrive through the Events
 * callback, which queues them from the bridge's threads; a test takes them one at a time with
 * next. Request results arrive through the Result callbacks, and the test blocks on them with
 * await. The server's request log lets a test check the exact path and query string that went out.
 */
package com.dravizo.studentlifemobileapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.request.edit.delete.callback.DeleteRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Utils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import slmapi.standin.SLMAPIStandIn;

/**
 * The bridge's calls, sent to the stand-in of the SLM API web service, at the URL of the app's
 * setting (res/raw/wl_config.json). Robolectric runs it, as OkHttp takes the android-all classes
 * for a device.
 */
@RunWith(RobolectricTestRunner.class)
public class SLMAPIBridgeTest {

	@Rule
	public final Timeout timeout = Timeout.seconds(30);

	private SLMAPIStandIn standIn;
	private SLMAPIBridgeProperties properties;
	/**
	 * JUnit makes a new instance for each test, so each test starts with an empty event queue.
	 */
	private final Events events = new Events();

	@Before
	public void startStandIn() throws Exception {
		// The path is relative to the working directory, so the tests must run from the module
		// folder.
		String wsURL = new JSONObject(new String(Files.readAllBytes(new File("src/main/res/raw/wl_config.json").toPath()), StandardCharsets.UTF_8)).getString("com.dravizo.ws.url");
		// The URL must name its port, because URL.getPort gives -1 when it does not.
		this.standIn = new SLMAPIStandIn(new URL(wsURL).getPort());
		this.standIn.start();
		// The 3 passed here appears as ver=3 in the logged requests.
		this.properties = new SLMAPIBridgeProperties(null, 3, wsURL);
		// School id 7 is the one the user belongs to and the one that getSchoolCalendars filters
		// on.
		this.standIn.add("school", new JSONObject("{id:7,name:'North College',short_name:'NC',is_verified:true,latitude:45.5,longitude:-73.6,logo_url:'',"
				+ "main_union_store_id:0,wall_unlocked:true,wall_unlock_num:0,premium_level:1,app_url_ios:'',app_url_android:'',has_multi_campus:false}"));
		this.standIn.addUser("ann@example.com", "secret", new JSONObject("{username:'ann',firstname:'Ann',lastname:'Lee',school_id:7,status:1,has_avatar:false,"
				+ "avatar_url:'',avatar_thumb_url:'',cover_photo_url:'',jid:'ann@chat',looking_for:'',relationship_status:0,profile_likes:0,profile_hots:0,"
				+ "profile_crushes:0,num_friends:0,twitter_handler:'',instagram_handler:'',instagram_uid:0,campus_thread_points:0,campus_comment_points:0}"));
	}

	@After
	public void stopStandIn() {
		this.standIn.stop();
	}

	@Test
	public void loginOpensASessionAndGivesTheUser() throws Exception {
		SLMAPIBridge bridge = new SLMAPIBridge(this.properties, this.events);
		bridge.connect(null, "ann@example.com", "secret");

		// Any events before CONNECTED are skipped; index 1 of a state event is the user it
		// carries.
		Object[] connected = this.events.next("state " + SLMAPICallBack.ConnectionState.CONNECTED);
		assertEquals("ann", ((User) connected[1]).username);
		assertNotNull(bridge.getCurrentSession());
		assertTrue(bridge.hasLoginCredentials());
	}

	@Test
	public void refusedPasswordReportsBadCredentials() throws Exception {
		SLMAPIBridge bridge = new SLMAPIBridge(this.properties, this.events);
		bridge.connect(null, "ann@example.com", "wrong");

		// Index 1 of an error event is the connection error code.
		assertEquals(SLMAPICallBack.SessionErrorCodes.BAD_CREDENTIALS, this.events.next("error")[1]);
		assertNull(bridge.getCurrentSession());
		// The refused login still reaches the server: its first logged request is the session
		// POST.
		assertTrue(this.standIn.getRequestLog().get(0).startsWith("POST /session/?ver=3"));
	}

	@Test
	public void anEmailThatAHeaderCantHoldEndsTheLoginWithANetworkError() throws Exception {
		SLMAPIBridge bridge = new SLMAPIBridge(this.properties, this.events);
		bridge.connect(null, "jos\u00e9@example.com", "secret");

		// Returning is the check here: next throws an AssertionError if no network error comes
		// within 20 seconds.
		this.events.next("network error");
		assertNull(bridge.getCurrentSession());
	}

	@Test
	public void readsAPageOfTheFilteredList() throws Exception {
		for (String name : new String[] { "a", "b", "c" }) {
			this.standIn.add("user_calendar", calendar(name).put("school_id", 7));
		}
		// This calendar is in school 8, so the filter on school 7 must leave it out.
		this.standIn.add("user_calendar", calendar("other school").put("school_id", 8));

		Result<ResourcesListResource<UserCalendar>> result = new Result<>();
		// Asks for items 2 to 3 of school 7's calendars; worked through: of a, b and c, that range
		// gives b and c, so the range counts from 1 and includes both ends.
		this.loggedInBridge().getSchoolCalendars(7, 1, false, 2, 3, result.get());
		result.await();

		assertEquals(200, result.code);
		assertEquals(2, result.resource.resourcesList.size());
		assertEquals("b", result.resource.resourcesList.get(0).name);
		assertEquals("c", result.resource.resourcesList.get(1).name);
		List<String> log = this.standIn.getRequestLog();
		// The last logged line is compared whole, language parameter included, so any change in
		// parameter order fails here.
		assertEquals("GET /ns_user_calendar/2-3?ver=3&lang=" + Utils.getSystemLangage() + "&school_id=7&types=1&browse_calendars=1", log.get(log.size() - 1));
	}

	@Test
	public void readsOneById() throws Exception {
		// add returns the stored record with its id, which the request then asks for.
		int id = this.standIn.add("user_calendar", calendar("Fall")).getInt("id");

		Result<UserCalendar> result = new Result<>();
		this.loggedInBridge().getUserCalendar(null, id, result.get());
		result.await();

		assertEquals(id, result.resource.id);
		assertEquals("Fall", result.resource.name);
	}

	@Test
	public void createsAResource() throws Exception {
		Result<UserCalendar> result = new Result<>();
		// Calendar, start, end and color are passed as given; the 201 code and the stored record
		// are then checked against them.
		this.loggedInBridge().postUserCalendar(0, "Fall", 1000L, 2000L, "#ff0000", result.post());
		result.await();

		assertEquals(201, result.code);
		assertEquals("#ff0000", result.resource.color);
		assertEquals(2000L, result.resource.active_until);
		JSONObject stored = this.standIn.get("user_calendar").get(0);
		assertEquals(result.resource.id, stored.getInt("id"));
		assertEquals("Fall", stored.getString("name"));
	}

	@Test
	public void updatesAResource() throws Exception {
		int id = this.standIn.add("user_calendar", calendar("Fall")).getInt("id");

		Result<UserCalendar> result = new Result<>();
		// The two nulls are left as they stand; only the name and the color are checked on the
		// stored record.
		this.loggedInBridge().putUserCalendar(id, "Winter", null, null, "#00ff00", result.put());
		result.await();

		assertEquals("Winter", result.resource.name);
		assertEquals("Winter", this.standIn.get("user_calendar").get(0).getString("name"));
		assertEquals("#00ff00", this.standIn.get("user_calendar").get(0).getString("color"));
	}

	@Test
	public void deletesAResource() throws Exception {
		int id = this.standIn.add("user_calendar", calendar("Fall")).getInt("id");
		// A one-element array, so the anonymous callback can write the result back.
		final boolean[] deleted = { false };
		DeleteRequestCallBack<UserCalendar> callback = new DeleteRequestCallBack<UserCalendar>() {
			@Override
			public void requestResult(boolean success) {
				deleted[0] = success;
			}
		};
		this.loggedInBridge().deleteUserCalendar(id, callback);
		// Blocks until requestResult has run, so the flag holds the outcome when the asserts read
		// it.
		callback.waitForRequestCompletion();

		assertTrue(deleted[0]);
		assertTrue(this.standIn.get("user_calendar").isEmpty());
	}

	@Test
	public void errorAnswerReachesTheCallback() throws Exception {
		Result<UserCalendar> result = new Result<>();
		// Id 999 was never added, so the server answers not found and the callback gets no
		// resource.
		this.loggedInBridge().getUserCalendar(null, 999, result.get());
		result.await();

		assertEquals(SLMAPIHTTPRequestResponse.HTTP_STATUS_CODE_NOT_FOUND, result.code);
		assertNull(result.resource);
	}

	/**
	 * Returns only after the CONNECTED event is taken, so every request the test makes afterwards
	 * has a session.
	 */
	private SLMAPIBridge loggedInBridge() throws Exception {
		SLMAPIBridge bridge = new SLMAPIBridge(this.properties, this.events);
		bridge.connect(null, "ann@example.com", "secret");
		this.events.next("state " + SLMAPICallBack.ConnectionState.CONNECTED);
		return bridge;
	}

	/**
	 * Holds the fields a calendar record carries, with no id; the caller adds the name and may add
	 * a school id.
	 */
	private static JSONObject calendar(String name) throws Exception {
		return new JSONObject("{creator_id:1,creator_type:1,type:1,color:'',active_from:-1,active_until:-1,description:'',is_subscribed:true,status:0,"
				+ "privilege_level:0,last_content_edit_time:0}").put("name", name);
	}

	/**
	 * The result of a request, through the callback kind the bridge call takes
	 */
	private static final class Result<R> {
		R resource;
		int code;
		/**
		 * Holds whichever of the three callback kinds was made last, so await can wait on it.
		 */
		private Object callback;

		GetRequestCallBack<R> get() {
			GetRequestCallBack<R> c = new GetRequestCallBack<R>() {
				@Override
				protected void requestResult(R res, int httpCode, String body) {
					Result.this.resource = res;
					Result.this.code = httpCode;
				}
			};
			this.callback = c;
			return c;
		}

		PostRequestCallBack<R> post() {
			PostRequestCallBack<R> c = new PostRequestCallBack<R>() {
				@Override
				protected void requestResult(R res, int httpCode, String body) {
					Result.this.resource = res;
					Result.this.code = httpCode;
				}
			};
			this.callback = c;
			return c;
		}

		PutRequestCallBack<R> put() {
			PutRequestCallBack<R> c = new PutRequestCallBack<R>() {
				@Override
				protected void requestResult(R res, int httpCode, String body) {
					Result.this.resource = res;
					Result.this.code = httpCode;
				}
			};
			this.callback = c;
			return c;
		}

		/**
		 * The cast needs every callback kind made here to extend AbstractRequestCallBack.
		 */
		void await() {
			((com.dravizo.studentlifemobileapi.resource.request.callback.AbstractRequestCallBack<?>) this.callback).waitForRequestCompletion();
		}
	}

	/**
	 * Records the session events the bridge reports
	 */
	private static final class Events extends SLMAPICallBack {
		/**
		 * Unbounded; the bridge's threads add to it and the test thread takes from it.
		 */
		private final BlockingQueue<Object[]> queue = new LinkedBlockingQueue<>();

		@Override
		public void networkErrorOccurred() {
			this.queue.add(new Object[] { "network error" });
		}

		@Override
		public void userVerifyErrorOccurred() {
			this.queue.add(new Object[] { "user verify" });
		}

		@Override
		public void connectionErrorOccurred(int connectionError, Object object) {
			this.queue.add(new Object[] { "error", connectionError });
		}

		@Override
		public void connectionStateChanged(byte state, User user, boolean isCommetInLogOutMode) {
			// The state byte becomes part of the key, which is why tests build their key from
			// ConnectionState.CONNECTED the same way.
			this.queue.add(new Object[] { "state " + state, user });
		}

		/**
		 * @return the next event of the given kind, skipping the others
		 */
		Object[] next(String kind) throws InterruptedException {
			// Each poll waits up to 20 seconds; any event of another kind is dropped, so a later
			// next call can't see it.
			for (Object[] e; (e = this.queue.poll(20, TimeUnit.SECONDS)) != null;) {
				if (kind.equals(e[0])) {
					return e;
				}
			}
			throw new AssertionError("no " + kind);
		}
	}
}
