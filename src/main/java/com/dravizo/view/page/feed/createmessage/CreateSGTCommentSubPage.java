/*
 * Page for writing a comment on a social group thread. PageParams holds the thread ID, taken from
 * the constructor or from page-params JSON. The inherited handler runs the form and calls
 * shareButtonActionBlocking in a background task. That method posts the text and image URLs and
 * waits for the callback's HTTP code.
 */
package com.dravizo.view.page.feed.createmessage;

import android.support.annotation.NonNull;
import android.view.View;

import com.dravizo.R;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.SocialGroupComment;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.dravizo.view.MainView;
import com.dravizo.view.PageFactory;
import com.dravizo.view.uicomponents.tagsselector.TagsDisplayView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * To post a comment to a social group thread
 */
public final class CreateSGTCommentSubPage extends AbstractCreateMessageSubPage {
	

	/**
	 * The cast is sound because buildPageParams always returns this class's PageParams.
	 */
	public static final PageFactory.AbstractPageBuilder<CreateSGTCommentSubPage> BUILDER = new PageFactory.AbstractPageBuilder<CreateSGTCommentSubPage>() {
		@Override
		public CreateSGTCommentSubPage buildPage(MainView mainView, PageFactory.AbstractPageParams<CreateSGTCommentSubPage> params) {
			return new CreateSGTCommentSubPage(mainView, (PageParams) params);
		}
		@Override
		public PageFactory.AbstractPageParams<CreateSGTCommentSubPage> buildPageParams(JSONObject pageParamsJSON) throws JSONException {
			return new PageParams(pageParamsJSON);
		}
	};
	

	
	private static class PageParams extends PageFactory.AbstractPageParams<CreateSGTCommentSubPage> {
		
		public final int socialGroupThreadId;
		
		public PageParams(int socialGroupThreadId) {
			this.socialGroupThreadId = socialGroupThreadId;
		}
		public PageParams(JSONObject pageParamsJSON) throws JSONException {
			super(pageParamsJSON);
			// getInt throws JSONException when socialGroupThreadId is missing, so restoring the
			// page fails instead of posting to a default thread.
			this.socialGroupThreadId = pageParamsJSON.getInt("socialGroupThreadId");
		}
	}
	
	
	public CreateSGTCommentSubPage(MainView mainView, int socialGroupThreadId) {
		this(mainView, new PageParams(socialGroupThreadId));
	}
	
	
	public CreateSGTCommentSubPage(MainView mainView, PageParams params) {
		// false selects the layout with a close button.
		super(mainView, params, false);
	}
	
	@Override
	public PageParams getPageParams() {
		return (PageParams) super.getPageParams();
	}

	@Override
	public void initComponents(View view) {
		// super creates the handler before the title is set.
		super.initComponents(view);
		this.setTitleComponentText(R.string.new_comment);
	}
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.ADD_CLASS_WALL_POST_COMMENT;
	}

	@Override
	protected int shareButtonActionBlocking() {
		// The array holds the code written by the callback; -2 is what the handler sees if none
		// was recorded.
		final int[] requestResult = new int [] { -2 };
		PostRequestCallBack<SocialGroupComment> onRequestCompleted = new PostRequestCallBack<SocialGroupComment>() {
			@Override
			protected void requestResult(SocialGroupComment result, int httpErrorCode, String resultTextMessage) {
				requestResult[0] = httpErrorCode;
			}
		};
		this.controller.getWebserviceAPISubController().postSocialGroupThreadComment(this.getPageParams().socialGroupThreadId, this.getCreateMessageUIHandler().getMessageText(), this.getCreateMessageUIHandler().getMessageImagesURLs(), onRequestCompleted);
		// Reading the result only after waitForRequestCompletion returns is why this runs on the
		// handler's background thread.
		onRequestCompleted.waitForRequestCompletion();
		return requestResult[0];
	}
	/**
	 * Comments on social group threads report no multi-image option.
	 */
	protected boolean hasMultiImageOption() {
		return false;
	}
	/**
	 * No tags selector for these comments; the view passed in is untouched.
	 */
	protected void initTagsSelectorView(TagsDisplayView tagsDisplayView) {
	}
	protected boolean isTagsSelectorViewVisible() {
		return false;
	}
}
