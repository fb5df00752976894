/*
 * Page for starting a new campus wall thread in a post category. PageParams carries the category
 * object, used for the title and hint, and the category ID sent with the post. initComponents sets
 * the title and the text hint once the inherited handler exists. shareButtonActionBlocking reads
 * the text and image URLs from the handler and passes them to actionPostMessage. That method posts
 * the thread and blocks for the callback's HTTP code.
 */
package com.dravizo.view.page.feed.createmessage;

import android.support.annotation.NonNull;
import android.view.View;

import com.dravizo.R;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.CampusWallThread;
import com.dravizo.studentlifemobileapi.resource.SocialPostCategory;
import com.dravizo.studentlifemobileapi.resource.factory.ResourceFactory;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.dravizo.view.MainView;
import com.dravizo.view.PageFactory;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * To create a new campus wall thread
 */
public class CreateCWTSubPage extends AbstractCreateMessageSubPage {
	

	/**
	 * Rebuilt pages always get hasBackButton false, so they show the close layout even if the
	 * first instance had a back button.
	 */
	public static final PageFactory.AbstractPageBuilder<CreateCWTSubPage> BUILDER = new PageFactory.AbstractPageBuilder<CreateCWTSubPage>() {
		@Override
		public CreateCWTSubPage buildPage(MainView mainView, PageFactory.AbstractPageParams<CreateCWTSubPage> params) {
			return new CreateCWTSubPage(mainView, (PageParams) params, false);
		}
		@Override
		public PageFactory.AbstractPageParams<CreateCWTSubPage> buildPageParams(JSONObject pageParamsJSON) throws JSONException {
			return new PageParams(pageParamsJSON);
		}
	};
	
	
	
	private static class PageParams extends PageFactory.AbstractPageParams<CreateCWTSubPage> {
		
		public final SocialPostCategory socialPostCategory;
		public final int selectedPostCategoryId;
		
		public PageParams(SocialPostCategory socialPostCategory) {
			this.socialPostCategory = socialPostCategory;
			// A null category falls back to ID 1; a category with ID 7 gives
			// selectedPostCategoryId 7.
			this.selectedPostCategoryId = socialPostCategory == null ? 1 : socialPostCategory.id;
		}
		public PageParams(JSONObject pageParamsJSON) throws JSONException {
			super(pageParamsJSON);
			// The category is optional in JSON and is rebuilt from its serialized form; when
			// absent the title falls back to the generic new-message text.
			if (pageParamsJSON.has("socialPostCategory")) {
				this.socialPostCategory = ResourceFactory.createResourceFromJSON(SocialPostCategory.class, pageParamsJSON.get("socialPostCategory").toString());
			}
			else {
				this.socialPostCategory = null;
			}
			// selectedPostCategoryId is required; getInt throws JSONException when it is absent,
			// even if the category object is present.
			this.selectedPostCategoryId = pageParamsJSON.getInt("selectedPostCategoryId");
		}
	}
	
	
	/**
	 * The caller decides whether the page shows a back button or a close button.
	 */
	public CreateCWTSubPage(MainView mainView, @NonNull SocialPostCategory postCategory, boolean hasBackButton) {
		this(mainView, new PageParams(postCategory), hasBackButton);
	}
	
	
	public CreateCWTSubPage(MainView mainView, PageParams params, boolean hasBackButton) {
		super(mainView, params, hasBackButton);
	}
	
	@Override
	public PageParams getPageParams() {
		return (PageParams) super.getPageParams();
	}

	@Override
	public void initComponents(View view) {
		// super must run first, since messageEditText is reached through the handler that super
		// creates.
		super.initComponents(view);
		SocialPostCategory socialPostCategory = this.getPageParams().socialPostCategory;
		if (socialPostCategory == null) {
			this.setTitleComponentText(R.string.new_message);
		}
		else {
			this.setTitleComponentText(socialPostCategory.name);
		}
		// The hint resource comes from the call-to-action that SelectFeedChannelSubPage returns
		// for the category, which may be null here.
		this.getCreateMessageUIHandler().messageEditText.setHint(SelectFeedChannelSubPage.getSocialPostCategoryCTA(this.getPageParams().socialPostCategory).postWritingHintStringResId);
	}
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.ADD_CAMPUS_FEED_POST;
	}
	
	private int actionPostMessage(int categoryId, String messageText, List<String> imagesURLs) {
		// -2 is returned if the callback never records a code; the handler treats it as neither
		// success nor forbidden.
		final int[] requestResult = new int[] { -2 };
		PostRequestCallBack<CampusWallThread> postRequestCallBack = new PostRequestCallBack<CampusWallThread>() {
			@Override
			protected void requestResult(CampusWallThread result, int httpErrorCode, String responseMessage) {
				requestResult[0] = httpErrorCode;
			}
		};
		this.controller.getWebserviceAPISubController().postCampusWallThread(categoryId, messageText, imagesURLs, postRequestCallBack);
		
		// Blocks the calling background thread until waitForRequestCompletion returns, then reads
		// the code the callback stored.
		postRequestCallBack.waitForRequestCompletion();
		return requestResult[0];
	}
	
	@Override
	protected int shareButtonActionBlocking() {
		// Sends the stored category ID, not one read from the category object.
		return this.actionPostMessage(this.getPageParams().selectedPostCategoryId, this.getCreateMessageUIHandler().getMessageText(), this.getCreateMessageUIHandler().getMessageImagesURLs());
	}

}
