/*
 * Describes the body of a PUT on one campus game, whose integer id goes to the superclass to name
 * it in the request path. The constructor builds seven edit params named after their body fields,
 * and fillListWithRequestEditParams appends them to the caller's list. Authentication and path
 * params are not overridden here, so they come from the superclass.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.put;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.CampusGame;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditDoubleParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditStringParam;

import java.util.List;

public class CampusGamePutRequestParamSet extends AbstractPutByIntIdRequestParamSet<CampusGame> {
	
	public static final String MESSAGE_BODY_GAME_ENDED = "game ended";
	public static final String MESSAGE_BODY_GAME_NOT_STARTED = "game not started";
	public static final String MESSAGE_BODY_USER_BANNED = "user banned";
	public static final String MESSAGE_BODY_MAX_SUBMISSIONS = "max_submissions";
	public static final String MESSAGE_BODY_VERSION_TOO_LOW = "version too low";
	
	
	
	
	public final HTTPRequestEditIntegerParam fb_share;
	
	public final HTTPRequestEditIntegerParam ver;
	/**
	 * Coordinates are double params, so fractional values keep their precision.
	 */
	public final HTTPRequestEditDoubleParam latitude;
	public final HTTPRequestEditDoubleParam longitude;
	
	public final HTTPRequestEditIntegerParam take_prize;
	public final HTTPRequestEditStringParam message;
	public final HTTPRequestEditStringParam message_image_url;
	
	
	/**
	 * @param id of the campus game used in the request path
	 */
	public CampusGamePutRequestParamSet(int id) {
		// The id must reach the superclass before any field is built, since Java requires the
		// super call first.
		super(id);
		
		this.fb_share = new HTTPRequestEditIntegerParam("fb_share");
		this.ver = new HTTPRequestEditIntegerParam("ver");
		
		this.latitude = new HTTPRequestEditDoubleParam("latitude");
		this.longitude = new HTTPRequestEditDoubleParam("longitude");
		
		this.take_prize = new HTTPRequestEditIntegerParam("take_prize");
		this.message = new HTTPRequestEditStringParam("message");
		this.message_image_url = new HTTPRequestEditStringParam("message_image_url");
	}
	
	/**
	 * Appends the seven params in declaration order, each exactly once; a field left out here is
	 * not supplied even though it is public and settable.
	 */
	@Override
	protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> editParams) {
		editParams.add(this.fb_share);
		
		editParams.add(this.ver);
		
		editParams.add(this.latitude);
		editParams.add(this.longitude);
		
		editParams.add(this.take_prize);
		editParams.add(this.message);
		editParams.add(this.message_image_url);
	}
}
