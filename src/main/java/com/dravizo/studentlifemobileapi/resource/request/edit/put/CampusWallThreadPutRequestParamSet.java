/*
 * Describes the body of a PUT on one campus wall thread, addressed by the integer id handed to the
 * superclass. It carries three edit params built in the constructor, and
 * fillListWithRequestEditParams appends them to the caller's list in that order.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.put;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.CampusWallThread;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditStringParam;

import java.util.List;

public class CampusWallThreadPutRequestParamSet extends AbstractPutByIntIdRequestParamSet<CampusWallThread> {
	
	/**
	 * like and fb_share are integer params, so callers send numbers for them; message_image_url is
	 * a string.
	 */
	public final HTTPRequestEditIntegerParam like;
	public final HTTPRequestEditStringParam message_image_url;
	public final HTTPRequestEditIntegerParam fb_share;
	
	
	/**
	 * @param id of the campus wall thread used in the request path
	 */
	public CampusWallThreadPutRequestParamSet(int id) {
		super(id);
		
		this.like = new HTTPRequestEditIntegerParam("like");
		this.message_image_url = new HTTPRequestEditStringParam("message_image_url");
		this.fb_share = new HTTPRequestEditIntegerParam("fb_share");
	}
	
	
	
	/**
	 * A field left out of this list is not among the params this set supplies, even though it is
	 * public.
	 */
	@Override
	protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> editParams) {
		editParams.add(this.like);
		editParams.add(this.message_image_url);
		editParams.add(this.fb_share);
	}
}
