/*
 * Checks without Robolectric or a network how param sets turn into a request path, a query string
 * and a JSON body, and how ResourceFactory turns answer text into resources. Every check compares
 * exact strings or fields, so a change to ordering or encoding shows up at once.
 */
package com.dravizo.studentlifemobileapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.dravizo.studentlifemobileapi.resource.PlainTextResource;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.factory.ResourceFactory;
import com.dravizo.studentlifemobileapi.resource.request.AbstractHTTPRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.value.PrimitiveObjectsArray;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.UserEventPostRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.CampusGameGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.CampusWallThreadGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.UserGetRequestParamSet;
import com.dravizo.utils.tuple.Tuple2NN;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

/**
 * The rules the request and resource layer rests on: the request path and query string built from
 * a param set, the JSON body of an edit request, and the resources read by the factory
 */
public class SLMAPIRequestRulesTest {

	/**
	 * Unquoted keys parse with the lenient org.json reader; is_subscribed is 1 here rather than a
	 * boolean.
	 */
	private static final String CALENDAR = "{id:4,creator_id:1,creator_type:1,type:1,color:'#fff',active_from:10,active_until:20,name:'Fall',"
			+ "description:'',is_subscribed:1,status:0,privilege_level:0,last_content_edit_time:5}";

	@Test
	public void getRequestPathAndQueryString() {
		CampusWallThreadGetRequestParamSet p = new CampusWallThreadGetRequestParamSet();
		p.start_end.setValue(new Tuple2NN<>(1, 20));
		p.post_types.setValue("1,2");
		p.search_str.setValue("a b&c");
		// Setting null counts as unset: self_post_only does not appear in the query string.
		p.self_post_only.setValue(null);

		assertEquals("/campus_thread/", p.getResourcePath());
		assertEquals("1-20", p.getPathParams());
		// set params only, URL-encoded
		assertEquals("&post_types=1%2C2&search_str=a+b%26c", p.getQueryStringParams());
		// the first path param that has a value is the one sent
		p.thread_id.setValue(5);
		assertEquals("5", p.getPathParams());

		// Even though its authentication type is TOKEN, this set reports that it needs no
		// authentication.
		CampusGameGetRequestParamSet ns = new CampusGameGetRequestParamSet(true);
		assertEquals("/ns_game/", ns.getResourcePath());
		assertEquals(AbstractHTTPRequestParamSet.RequiredAuthenticationType.TOKEN, ns.getAuthenticationType());
		assertFalse(ns.isAuthenticationNeeded());

		// The true flag alone puts integration_env_status=0 in the query string.
		assertEquals("&integration_env_status=0", new UserGetRequestParamSet(true).getQueryStringParams());
	}

	@Test
	public void editRequestBodyHoldsTheSetFields() throws Exception {
		UserEventPostRequestParamSet p = new UserEventPostRequestParamSet();
		p.title.setValue("Lab");
		p.start.setValue(1000L);
		PrimitiveObjectsArray time = new PrimitiveObjectsArray();
		time.addInteger(2);
		time.addLong(3600L);
		time.addLong(7200L);
		PrimitiveObjectsArray times = new PrimitiveObjectsArray();
		times.addArray(time);
		p.times_to_add.setValue(times);

		JSONObject body = p.getRequestJSONObject();
		// Only the two set fields and the array appear; the inner array gives the day code and the
		// two times in the order they were added.
		assertEquals("{\"title\":\"Lab\",\"start\":1000,\"times_to_add\":[[2,3600,7200]]}", body.toString());
		// A post counts as a success only on 201.
		assertEquals(201, p.getExpectedHttpResponseCodeForSuccess());
	}

	@Test
	public void resourcesReadThroughTheFactory() throws Exception {
		assertEquals("/user_calendar/", ResourceFactory.getResourcePath(UserCalendar.class));

		// The JSON is parsed and printed again, so the factory gets strict JSON.
		UserCalendar calendar = ResourceFactory.createResourceFromJSON(UserCalendar.class, new JSONObject(CALENDAR).toString());
		assertEquals(4, calendar.id);
		assertEquals("Fall", calendar.name);
		assertEquals(20L, calendar.active_until);

		// a list answer read as one resource gives its first element
		UserCalendar first = ResourceFactory.createResourceFromJSON(UserCalendar.class, "[" + new JSONObject(CALENDAR) + "]");
		assertEquals(4, first.id);

		// The list keeps the answer's order; the second element is the copy whose id was set to 5.
		List<UserCalendar> list = ResourceFactory.createResourcesListFromJSON(UserCalendar.class, "[" + new JSONObject(CALENDAR) + "," + new JSONObject(CALENDAR).put("id", 5) + "]");
		assertEquals(5, list.get(1).id);

		// Plain text goes in as it stands, not as JSON.
		assertEquals("ok", ResourceFactory.<PlainTextResource>createResourceFromJSON(PlainTextResource.class, "ok").text);
		// An unknown resource class gives null rather than an exception.
		assertNull(ResourceFactory.createResourceFromJSON(JSONObjectResource.class, "{}"));
	}

	/**
	 * a resource class the factory doesn't know
	 */
	private static final class JSONObjectResource extends com.dravizo.studentlifemobileapi.resource.AbstractResource {
	}
}
