/*
 * Describes the body of a PUT on one social group thread, addressed by the integer id passed to
 * the superclass. Its three edit params mirror those of the campus wall thread set, and
 * fillListWithRequestEditParams appends them to the caller's list in declaration order.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.put;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.SocialGroupThread;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditStringParam;

import java.util.List;

public class SocialGroupThreadPutRequestParamSet extends AbstractPutByIntIdRequestParamSet<SocialGroupThread> {
	
	
	/**
	 * like and fb_share are integer params, so callers pass numbers for them; message_image_url is
	 * a string.
	 */
	public final HTTPRequestEditIntegerParam like;
	public final HTTPRequestEditStringParam message_image_url;
	public final HTTPRequestEditIntegerParam fb_share;
	
	
	/**
	 * @param id of the social group thread used in the request path
	 */
	public SocialGroupThreadPutRequestParamSet(int id) {
		super(id);
		
		this.like = new HTTPRequestEditIntegerParam("like");
		this.message_image_url = new HTTPRequestEditStringParam("message_image_url");
		this.fb_share = new HTTPRequestEditIntegerParam("fb_share");
	}
	
	/**
	 * The list must be non-null; each param is added once, and nothing else is added here.
	 */
	@Override
	protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> editParams) {
		editParams.add(this.like);
		editParams.add(this.message_image_url);
		editParams.add(this.fb_share);
	}
}
