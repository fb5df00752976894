/*
 * Page for starting a new thread in a social group. PageParams holds the group ID, taken from the
 * constructor or from page-params JSON. The inherited handler runs the form and calls
 * shareButtonActionBlocking off the UI thread. That method reads the text and image URLs and calls
 * actionPostMessage, which posts the thread and blocks for the callback's HTTP code.
 */
package com.dravizo.view.page.feed.createmessage;

import android.support.annotation.NonNull;
import android.view.View;

import com.dravizo.R;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.SocialGroupThread;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.dravizo.view.MainView;
import com.dravizo.view.PageFactory;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * To create a new social group thread
 */
public final class CreateSGTSubPage extends AbstractCreateMessageSubPage {
	

	/**
	 * Rebuilds the page from the group ID stored in its JSON params.
	 */
	public static final PageFactory.AbstractPageBuilder<CreateSGTSubPage> BUILDER = new PageFactory.AbstractPageBuilder<CreateSGTSubPage>() {
		@Override
		public CreateSGTSubPage buildPage(MainView mainView, PageFactory.AbstractPageParams<CreateSGTSubPage> params) {
			return new CreateSGTSubPage(mainView, (PageParams) params);
		}
		@Override
		public PageFactory.AbstractPageParams<CreateSGTSubPage> buildPageParams(JSONObject pageParamsJSON) throws JSONException {
			return new PageParams(pageParamsJSON);
		}
	};
	
	

	private static class PageParams extends PageFactory.AbstractPageParams<CreateSGTSubPage> {
		
		public final int socialGroupId;
		
		public PageParams(int socialGroupId) {
			this.socialGroupId = socialGroupId;
		}
		public PageParams(JSONObject pageParamsJSON) throws JSONException {
			super(pageParamsJSON);
			// getInt throws JSONException when socialGroupId is absent or not numeric.
			this.socialGroupId = pageParamsJSON.getInt("socialGroupId");
		}
	}
	
	
	public CreateSGTSubPage(MainView mainView, int socialGroupId) {
		this(mainView, new PageParams(socialGroupId));
	}
	
	
	public CreateSGTSubPage(MainView mainView, PageParams params) {
		// Always uses the layout with a close button.
		super(mainView, params, false);
	}
	
	@Override
	public PageParams getPageParams() {
		return (PageParams) super.getPageParams();
	}

	@Override
	public void initComponents(View view) {
		super.initComponents(view);
		// Set after super so the handler already exists; the title is fixed rather than taken from
		// the group.
		this.setTitleComponentText(R.string.new_message);
	}

	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.ADD_CLASS_WALL_POST;
	}
	
	private int actionPostMessage(int socialGroupId, String messageText, List<String> imagesURLs) {
		// -2 stays if the callback does not run before the wait returns, and the handler then
		// shows nothing.
		final int[] requestResult = new int[] { -2 };
		PostRequestCallBack<SocialGroupThread> postRequestCallBack = new PostRequestCallBack<SocialGroupThread>() {
            @Override
			protected void requestResult(SocialGroupThread result, int httpErrorCode, String responseMessage) {
            	requestResult[0] = httpErrorCode;
			}
		};
		this.controller.getWebserviceAPISubController().postSocialGroupThread(socialGroupId, messageText, imagesURLs, postRequestCallBack);
		
		// Blocks until waitForRequestCompletion returns; the stored code then goes back to the
		// handler's UI-thread result step.
		postRequestCallBack.waitForRequestCompletion();
		return requestResult[0];
	}
	
	@Override
	protected int shareButtonActionBlocking() {
		// The raw, untrimmed text is sent; the handler has already refused sends with no trimmed
		// text and no pictures.
		String messageText = this.getCreateMessageUIHandler().getMessageText();
		return this.actionPostMessage(this.getPageParams().socialGroupId, messageText, this.getCreateMessageUIHandler().getMessageImagesURLs());
	}
}
