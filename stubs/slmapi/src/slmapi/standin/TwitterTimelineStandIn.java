/*
 * Stand-in for the user timeline of Twitter's REST API (version 1.1), which the stores' Twitter tabs
 * read (com.dravizo.controller.TwitterSubController) and which can't be had. A small HTTP server on
 * loopback that holds tweets per screen name and answers:
 *   GET /<...>/user_timeline.json?screen_name=<name>&count=<n>
 *       the user's latest tweets, at most n (20 without count), newest first, as a JSON array of
 *       {created_at ("Wed Aug 27 13:08:45 +0000 2008"), text, user {name, screen_name,
 *       profile_image_url_https}, entities {media: []}}; a screen name it holds no tweets of
 *       answers 404 {"errors": [{"code": 34, "message": ...}]}
 * Other paths answer that 404 too, other methods 405. Screen names are matched without case. A test
 * or a run fills it through add.
 */
package slmapi.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TwitterTimelineStandIn implements HttpHandler {

	/**
	 * the port the app's setting (com.dravizo.twitter.timeline.url in res/raw/wl_config.json) points at
	 */
	public static final int DEFAULT_PORT = 18766;

	private static final int DEFAULT_COUNT = 20;

	private final HttpServer server;
	/** screen name in lower case -> its tweets, newest first */
	private final Map<String, List<Tweet>> timelines = new HashMap<>();

	private static final class Tweet {
		final long epochMillis;
		final JSONObject json;

		Tweet(long epochMillis, JSONObject json) {
			this.epochMillis = epochMillis;
			this.json = json;
		}
	}

	public TwitterTimelineStandIn(int port) throws IOException {
		this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		this.server.createContext("/", this);
	}

	public void start() {
		this.server.start();
	}

	public void stop() {
		this.server.stop(0);
	}

	// ============================== seeding ==============================

	/**
	 * Adds a tweet to the timeline of a screen name (without "@")
	 * @param name the poster's name, as the tweet shows it
	 * @param epochMillis when it was posted
	 */
	public synchronized void add(String screenName, String name, String text, long epochMillis) throws JSONException {
		SimpleDateFormat dateFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		// Unlike Twitter's tweets, these carry no id or id_str field, and profile_image_url_https
		// is an empty string rather than an image URL.
		JSONObject tweet = new JSONObject()
				.put("created_at", dateFormat.format(new Date(epochMillis)))
				.put("text", text)
				.put("user", new JSONObject().put("name", name).put("screen_name", screenName).put("profile_image_url_https", ""))
				.put("entities", new JSONObject().put("media", new JSONArray()));
		List<Tweet> timeline = this.timelines.get(screenName.toLowerCase(Locale.ENGLISH));
		if (timeline == null) {
			timeline = new ArrayList<>();
			this.timelines.put(screenName.toLowerCase(Locale.ENGLISH), timeline);
		}
		int index = 0;
		while (index < timeline.size() && timeline.get(index).epochMillis >= epochMillis) {
			index++;
		}
		timeline.add(index, new Tweet(epochMillis, tweet));
	}

	// ============================== HTTP ==============================

	@Override
	public void handle(HttpExchange ex) throws IOException {
		int code;
		String body;
		try {
			String[] answer = this.answer(ex.getRequestMethod(), ex.getRequestURI().getRawPath(), ex.getRequestURI().getRawQuery());
			code = Integer.parseInt(answer[0]);
			body = answer[1];
		} catch (Throwable t) {
			code = 500;
			body = String.valueOf(t);
		}
		SLMAPIStandIn.respond(ex, code, body);
	}

	/**
	 * @return [HTTP code, body]
	 */
	private synchronized String[] answer(String method, String rawPath, String rawQuery) throws Exception {
		if (!rawPath.endsWith("/user_timeline.json")) {
			return notFound();
		}
		if (!"GET".equals(method)) {
			return new String[] { "405", "" };
		}
		// No OAuth header is checked and only screen_name and count are read, whereas Twitter
		// rejects unauthenticated calls and also honours since_id, max_id and its other timeline
		// filters.
		Map<String, String> query = SLMAPIStandIn.parseQuery(rawQuery);
		String screenName = query.get("screen_name");
		List<Tweet> timeline = screenName == null ? null : this.timelines.get(screenName.toLowerCase(Locale.ENGLISH));
		// A user who exists but has no tweets answers 404 here, where Twitter answers 200 with an
		// empty array.
		if (timeline == null) {
			return notFound();
		}
		// Count has no upper limit here, while Twitter caps it at 200.
		int count = query.containsKey("count") ? Integer.parseInt(query.get("count")) : DEFAULT_COUNT;
		JSONArray array = new JSONArray();
		for (int i = 0; i < timeline.size() && i < count; i++) {
			array.put(timeline.get(i).json);
		}
		return new String[] { "200", array.toString() };
	}

	/**
	 * @return Twitter's answer to an unknown page or user
	 */
	private static String[] notFound() throws JSONException {
		JSONObject error = new JSONObject().put("code", 34).put("message", "Sorry, that page does not exist.");
		return new String[] { "404", new JSONObject().put("errors", new JSONArray().put(error)).toString() };
	}

	/**
	 * Runs the stand-in on loopback, on the given port or {@link #DEFAULT_PORT}, until killed
	 */
	public static void main(String[] args) throws IOException {
		TwitterTimelineStandIn standIn = new TwitterTimelineStandIn(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
		standIn.start();
		System.out.println("Twitter timeline stand-in listening on http://127.0.0.1:" + standIn.server.getAddress().getPort());
	}
}
