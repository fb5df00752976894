/*
 * Runs a background task that builds a user timeline request for a store's handle, reads the whole
 * HTTP response as UTF-8 text and parses the JSON array into TweetInfo values handed to the
 * caller's callback. A failure at any step ends in a null result rather than an exception. No
 * state is kept between calls, so kill has nothing to stop.
 */
package com.dravizo.controller;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.OLLAppConstants;
import com.dravizo.model.OLLModel;
import com.dravizo.studentlifemobileapi.resource.Store;
import com.dravizo.utils.Callback;
import com.dravizo.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reads the latest tweets of a store's Twitter account (the handle in its twitter_info) from the
 * user timeline of Twitter's REST API (version 1.1), for the store's Twitter tab. The timeline's URL
 * is the setting com.dravizo.twitter.timeline.url (res/raw/wl_config.json).
 */
public class TwitterSubController extends AbstractSubController {

	/**
	 * Sent as the count parameter, so one call asks for at most 20 tweets.
	 */
	private static final int TWEETS_COUNT = 20;

	/**
	 * A tweet as the Twitter tab shows it
	 */
	public static final class TweetInfo {
		/**
		 * URL of the poster's profile picture
		 */
		public final String tweetPosterAvatar;
		/**
		 * Name of the poster
		 */
		public final String tweetTitle;
		public final long tweetDateEpochMillis;
		public final String tweetMessage;
		/**
		 * URL of the tweet's first picture, null if it has none
		 */
		@Nullable
		public final String tweetImageMediaUrl;

		public TweetInfo(String tweetPosterAvatar, String tweetTitle, long tweetDateEpochMillis, String tweetMessage, @Nullable String tweetImageMediaUrl) {
			this.tweetPosterAvatar = tweetPosterAvatar;
			this.tweetTitle = tweetTitle;
			this.tweetDateEpochMillis = tweetDateEpochMillis;
			this.tweetMessage = tweetMessage;
			this.tweetImageMediaUrl = tweetImageMediaUrl;
		}

		/**
		 * Equal tweets share their hash code, which the list uses as row id
		 */
		@Override
		public boolean equals(Object o) {
			if (!(o instanceof TweetInfo)) {
				return false;
			}
			TweetInfo other = (TweetInfo) o;
			return this.tweetDateEpochMillis == other.tweetDateEpochMillis
					&& Utils.isObjectsEqual(this.tweetTitle, other.tweetTitle)
					&& Utils.isObjectsEqual(this.tweetMessage, other.tweetMessage)
					&& Utils.isObjectsEqual(this.tweetPosterAvatar, other.tweetPosterAvatar)
					&& Utils.isObjectsEqual(this.tweetImageMediaUrl, other.tweetImageMediaUrl);
		}

		@Override
		public int hashCode() {
			// Folds the 64-bit date into 32 bits, then mixes in the title and the message. The
			// avatar and the image URL are left out, which still gives equal tweets equal hashes
			// because equals compares all of these fields.
			int result = (int) (this.tweetDateEpochMillis ^ (this.tweetDateEpochMillis >>> 32));
			result = 31 * result + (this.tweetTitle == null ? 0 : this.tweetTitle.hashCode());
			result = 31 * result + (this.tweetMessage == null ? 0 : this.tweetMessage.hashCode());
			return result;
		}
	}

	/**
	 * @param controller the main controller
	 * @param model the main model
	 */
	public TwitterSubController(OLLController controller, OLLModel model) {
		super(controller, model);
	}

	@Override
	void kill(boolean logout) {
		//nothing running beyond the requests in progress
	}

	/**
	 * Fetches the latest tweets of the store, in the background
	 *
	 * @param store a store with a Twitter handle
	 * @param callback gets the tweets, newest first, or null if they could not be read
	 */
	public void getTwitterTweetInfos(@NonNull final Store store, @NonNull final Callback<List<TweetInfo>> callback) {
		// The URL is read on the calling thread, from the main activity, before the task starts.
		final String userTimelineURL = OLLAppConstants.getTwitterTimelineURL(this.controller.getMainActivity());
		this.controller.runTaskInBackground(new Runnable() {
			@Override
			public void run() {
				List<TweetInfo> tweets = null;
				try {
					// A store without a handle gives a null result, just like a failure.
					if (store.twitter_info != null && !Utils.isStringNullOrEmpty(store.twitter_info.twitter_handle)) {
						tweets = parseUserTimeline(fetchUserTimeline(userTimelineURL, store.twitter_info.twitter_handle));
					}
				}
				catch (Throwable e) {
					e.printStackTrace();
					tweets = null;
				}
				// The callback runs on the background thread, not on the UI thread.
				callback.result(tweets);
			}
		});
	}

	private static String fetchUserTimeline(String userTimelineURL, String twitterHandle) throws Exception {
		// Example: the handle @union becomes the query ?screen_name=union&count=20, with the name
		// URL-encoded.
		String handle = twitterHandle.startsWith("@") ? twitterHandle.substring(1) : twitterHandle;
		URL url = new URL(userTimelineURL + "?screen_name=" + URLEncoder.encode(handle, "UTF-8") + "&count=" + TWEETS_COUNT);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		InputStream in = null;
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				// A status other than 200 is thrown here and caught by the task, so the caller
				// gets null.
				throw new RuntimeException("Twitter user timeline: HTTP " + connection.getResponseCode());
			}
			in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8 * 1024];
			int read = in.read(buffer);
			while (read != -1) {
				out.write(buffer, 0, read);
				read = in.read(buffer);
			}
			return out.toString("UTF-8");
		}
		finally {
			Utils.attemptCloseCloseable(in);
			connection.disconnect();
		}
	}

	/**
	 * @param json the user timeline: an array of tweets, each with created_at
	 *             ("Wed Aug 27 13:08:45 +0000 2008"), text, user.name,
	 *             user.profile_image_url_https and entities.media[].media_url_https
	 */
	static List<TweetInfo> parseUserTimeline(String json) throws Exception {
		// Locale.ENGLISH makes the day and month names parse the same in any device language, and
		// Z reads the +0000 offset, so the result is epoch milliseconds.
		SimpleDateFormat dateFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);
		JSONArray statuses = new JSONArray(json);
		List<TweetInfo> tweets = new ArrayList<>();
		for (int i = 0; i < statuses.length(); i++) {
			JSONObject status = statuses.getJSONObject(i);
			// user is required: getJSONObject throws when it is missing, which fails the whole
			// list.
			JSONObject user = status.getJSONObject("user");
			String imageUrl = null;
			JSONObject entities = status.optJSONObject("entities");
			JSONArray media = (entities == null) ? null : entities.optJSONArray("media");
			if (media != null && media.length() > 0) {
				// Only the first media item's URL is kept, and it is null when that item has no
				// media_url_https.
				imageUrl = media.getJSONObject(0).optString("media_url_https", null);
			}
			// The name and the text default to empty, while the avatar defaults to null.
			tweets.add(new TweetInfo(
					user.optString("profile_image_url_https", null),
					user.optString("name", ""),
					dateFormat.parse(status.getString("created_at")).getTime(),
					status.optString("text", ""),
					imageUrl));
		}
		// The tweets keep the order of the JSON array.
		return tweets;
	}
}
