/*
 * Page for writing a comment on a campus wall thread. The thread ID comes from the constructor or
 * from the page-params JSON and is kept in PageParams. The inherited handler runs the form and
 * calls shareButtonActionBlocking. That method posts the text and image URLs through the
 * web-service sub-controller and waits for the callback to supply the HTTP code.
 */
package com.dravizo.view.page.feed.createmessage;

import android.support.annotation.NonNull;
import android.view.View;

import com.dravizo.R;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.CampusWallComment;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.dravizo.view.MainView;
import com.dravizo.view.PageFactory;
import com.dravizo.view.uicomponents.tagsselector.TagsDisplayView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * To post a comment to a campus wall thread
 */
public final class CreateCWTCommentSubPage extends AbstractCreateMessageSubPage {
	
	
	/**
	 * Rebuilds the page from stored params; the cast holds because buildPageParams always produces
	 * this class's PageParams.
	 */
	public static final PageFactory.AbstractPageBuilder<CreateCWTCommentSubPage> BUILDER = new PageFactory.AbstractPageBuilder<CreateCWTCommentSubPage>() {
		@Override
		public CreateCWTCommentSubPage buildPage(MainView mainView, PageFactory.AbstractPageParams<CreateCWTCommentSubPage> params) {
			return new CreateCWTCommentSubPage(mainView, (PageParams) params);
		}
		@Override
		public PageFactory.AbstractPageParams<CreateCWTCommentSubPage> buildPageParams(JSONObject pageParamsJSON) throws JSONException {
			return new PageParams(pageParamsJSON);
		}
	};
	
	

	
	private static class PageParams extends PageFactory.AbstractPageParams<CreateCWTCommentSubPage> {
		
		public final int campusWallThreadId;
		
		public PageParams(int campusWallThreadId) {
			this.campusWallThreadId = campusWallThreadId;
		}
		public PageParams(JSONObject pageParamsJSON) throws JSONException {
			super(pageParamsJSON);
			// getInt throws JSONException when campusWallThreadId is missing or not numeric, so
			// the page cannot be rebuilt without it.
			this.campusWallThreadId = pageParamsJSON.getInt("campusWallThreadId");
		}
	}
	
	
	public CreateCWTCommentSubPage(MainView mainView, int campusWallThreadId) {
		this(mainView, new PageParams(campusWallThreadId));
	}
	
	
	public CreateCWTCommentSubPage(MainView mainView, PageParams params) {
		// Comment pages always pass false, so they use the layout with a close button.
		super(mainView, params, false);
	}
	
	@Override
	public PageParams getPageParams() {
		return (PageParams) super.getPageParams();
	}

	@Override
	public void initComponents(View view) {
		// super runs first because it creates the handler the rest of the page depends on.
		super.initComponents(view);
		this.setTitleComponentText(R.string.new_comment);
	}
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.ADD_CAMPUS_FEED_POST_COMMENT;
	}

	@Override
	protected int shareButtonActionBlocking() {
		// A one-element array lets the anonymous callback write the result; -2 stays if the
		// callback never sets it, and the handler then takes no success or forbidden action.
		final int[] requestResult = new int [] { -2 };
		PostRequestCallBack<CampusWallComment> postRequestCallBack = new PostRequestCallBack<CampusWallComment>() {
			@Override
			protected void requestResult(CampusWallComment result, int httpErrorCode, String commentText) {
				requestResult[0] = httpErrorCode;
			}
		};
		this.controller.getWebserviceAPISubController().postCampusWallComment(this.getPageParams().campusWallThreadId, this.getCreateMessageUIHandler().getMessageText(), this.getCreateMessageUIHandler().getMessageImagesURLs(), postRequestCallBack);
		// The result is read only after waitForRequestCompletion returns, which is why this method
		// must run off the UI thread.
		postRequestCallBack.waitForRequestCompletion();
		return requestResult[0];
	}
	/**
	 * Comments report no multi-image option.
	 */
	protected boolean hasMultiImageOption() {
		return false;
	}
	/**
	 * No tags selector for comments, so the given view is left as it is.
	 */
	protected void initTagsSelectorView(TagsDisplayView tagsDisplayView) {
	}
	protected boolean isTagsSelectorViewVisible() {
		return false;
	}

}
