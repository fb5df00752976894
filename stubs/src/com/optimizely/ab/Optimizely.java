/*
 * Stand-in for the Optimizely A/B-testing client (com.optimizely.ab): it reads the datafile (JSON)
 * it is given, puts a user in one of an experiment's variations by the experiment's traffic
 * allocation, deterministically from the user id, and reports activations and tracked events to
 * its event handler.
 */
package com.optimizely.ab;

import com.optimizely.ab.config.Variation;
import com.optimizely.ab.config.parser.ConfigParseException;
import com.optimizely.ab.event.EventHandler;
import com.optimizely.ab.event.LogEvent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * The datafile read is a JSON object with:
 * <ul>
 * <li>"experiments": objects with "id", "key", "status" (only "Running" experiments put users in a
 * variation), "variations" (objects with "id" and "key") and "trafficAllocation" (objects with
 * "entityId", a variation id, and "endOfRange", in 0 to 10000, in increasing order)</li>
 * <li>"events": objects with "id" and "key" (optional)</li>
 * <li>"accountId", "projectId" and "revision" (optional), passed on in the reported events</li>
 * </ul>
 */
public class Optimizely {

    /**
     * The bucket of a user is in 0 to BUCKET_RANGE - 1
     */
    private static final int BUCKET_RANGE = 10000;

    private static final String EVENTS_ENDPOINT_URL = "https://logx.optimizely.com/v1/events";

    private final JSONObject datafile;
    private final EventHandler eventHandler;

    private Optimizely(JSONObject datafile, EventHandler eventHandler) {
        this.datafile = datafile;
        this.eventHandler = eventHandler;
    }

    public static Builder builder(String datafile, EventHandler eventHandler) {
        return new Builder(datafile, eventHandler);
    }

    /**
     * Puts the user in a variation of the experiment and reports the activation
     *
     * @return the variation, or null if the experiment is unknown or not running, or the user falls
     *         outside its traffic allocation
     */
    public Variation activate(String experimentKey, String userId, Map<String, String> attributes) {
        JSONObject experiment = findByKey(this.datafile.optJSONArray("experiments"), experimentKey);
        // Audience conditions, whitelisted users and the attributes play no part in the choice
        // here, unlike the real client, which checks them before bucketing.
        if (experiment == null || !"Running".equals(experiment.optString("status"))) {
            return null;
        }
        String experimentId = experiment.optString("id");

        int bucket = bucket(userId, experimentId);
        String variationId = null;
        JSONArray trafficAllocation = experiment.optJSONArray("trafficAllocation");
        for (int i = 0; trafficAllocation != null && i < trafficAllocation.length(); i++) {
            JSONObject range = trafficAllocation.optJSONObject(i);
            if (range != null && bucket < range.optInt("endOfRange")) {
                variationId = range.optString("entityId");
                break;
            }
        }
        if (variationId == null) {
            return null;
        }

        JSONArray variations = experiment.optJSONArray("variations");
        for (int i = 0; variations != null && i < variations.length(); i++) {
            JSONObject variation = variations.optJSONObject(i);
            if (variation != null && variationId.equals(variation.optString("id"))) {
                Variation res = new Variation(variationId, variation.optString("key"));
                Map<String, String> decision = new HashMap<String, String>();
                decision.put("experiment_id", experimentId);
                decision.put("variation_id", variationId);
                this.dispatch("decision", decision, userId, attributes);
                return res;
            }
        }
        return null;
    }

    /**
     * Reports a conversion event of the user; an event the datafile does not declare is still
     * reported, by its key
     */
    public void track(String eventName, String userId, Map<String, String> attributes) {
        Map<String, String> event = new HashMap<String, String>();
        event.put("key", eventName);
        // Unlike this stub, the real client logs an undeclared event key and sends nothing.
        JSONObject declaredEvent = findByKey(this.datafile.optJSONArray("events"), eventName);
        if (declaredEvent != null) {
            event.put("id", declaredEvent.optString("id"));
        }
        this.dispatch("event", event, userId, attributes);
    }

    private void dispatch(String kind, Map<String, String> content, String userId, Map<String, String> attributes) {
        try {
            // A flat body; the real client's payload nests the visitor, its snapshots, decisions
            // and events.
            JSONObject body = new JSONObject();
            body.put("account_id", this.datafile.optString("accountId"));
            body.put("project_id", this.datafile.optString("projectId"));
            body.put("revision", this.datafile.optString("revision"));
            body.put("visitor_id", userId);
            body.put("attributes", new JSONObject(attributes == null ? new HashMap<String, String>() : attributes));
            body.put(kind, new JSONObject(content));
            body.put("timestamp", System.currentTimeMillis());
            this.eventHandler.dispatchEvent(new LogEvent(LogEvent.RequestMethod.POST, EVENTS_ENDPOINT_URL, new HashMap<String, String>(), body.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * @return a value in 0 to BUCKET_RANGE - 1, always the same for a user in an experiment
     */
    private static int bucket(String userId, String experimentId) {
        try {
            // MD5 of userId + experimentId, first four bytes taken modulo 10000; the real client
            // hashes the same key with MurmurHash3 and scales it to the range, so buckets here
            // need not match the real client's.
            byte[] digest = MessageDigest.getInstance("MD5").digest((userId + experimentId).getBytes(Charset.forName("UTF-8")));
            long value = ((digest[0] & 0xffL) << 24) | ((digest[1] & 0xffL) << 16) | ((digest[2] & 0xffL) << 8) | (digest[3] & 0xffL);
            return (int) (value % BUCKET_RANGE);
        } catch (NoSuchAlgorithmException e) {
            throw new OptimizelyRuntimeException("MD5 unavailable", e);
        }
    }

    private static JSONObject findByKey(JSONArray array, String key) {
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            if (object != null && key.equals(object.optString("key"))) {
                return object;
            }
        }
        return null;
    }

    public static class Builder {

        private final String datafile;
        private final EventHandler eventHandler;

        private Builder(String datafile, EventHandler eventHandler) {
            this.datafile = datafile;
            this.eventHandler = eventHandler;
        }

        /**
         * @throws ConfigParseException if the datafile is not a JSON object with an "experiments"
         *         array
         */
        public Optimizely build() throws ConfigParseException {
            try {
                JSONObject json = new JSONObject(this.datafile);
                json.getJSONArray("experiments");
                return new Optimizely(json, this.eventHandler);
            } catch (JSONException e) {
                throw new ConfigParseException("Invalid datafile", e);
            }
        }
    }
}
