/*
 * Detail page for one school campaign, built either from a campaign object or from its id alone.
 * initComponents binds the views and then calls refreshUI. With only an id, refreshUI fetches the
 * campaign first; with an object, it shows it straight away. Either way, filling the views is
 * posted to the main activity's UI thread. The fill sets the name and description, lists the link
 * titles, and rebuilds an image pager with a tab per video followed by a tab per image, each
 * opening the video or a full-size image page when tapped.
 */
package com.dravizo.view.page.campaign;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.tabview.OLLViewPagerWrapper;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebImageView;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.SchoolCampaign;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple2;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.generic.FullImageDisplaySubPage;

public class SchoolCampaignDetailsSubPage extends AbstractSubPage {

	/**
	 * Kept apart from campaign so the id constructor still has something to fetch with.
	 */
	private final int campaignId;
	/**
	 * Null exactly when the page was built from an id; refreshUI branches on this.
	 */
	private final SchoolCampaign campaign;
	
	private OLLViewPagerWrapper pager;
	private TextView nameTextView;
	private TextView descriptionTextView;
	private TextView linksTitleTextView;
	private TextView linksTextView;
	
	/**
	 * Uses the given campaign for display with no request; its id is copied for consistency with
	 * the other constructor.
	 */
	public SchoolCampaignDetailsSubPage(MainView mainView, SchoolCampaign campaign) {
		super(mainView);
		this.campaignId = campaign.id;
		this.campaign = campaign;
	}
	
	/**
	 * The campaign is loaded later in refreshUI by this id.
	 */
	public SchoolCampaignDetailsSubPage(MainView mainView, int campaignId) {
		super(mainView);
		this.campaignId = campaignId;
		this.campaign = null;
	}
	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_school_campaign_info;
	}
	
	@Override
	public void initComponents(View view) {
		this.pager = (OLLViewPagerWrapper) view.findViewById(R.id.subpage_school_campaign_info_pager);
		this.nameTextView = (TextView) view.findViewById(R.id.subpage_school_campaign_info_name_textview);
		this.descriptionTextView = (TextView) view.findViewById(R.id.subpage_school_campaign_info_description_textview);
		this.linksTitleTextView = (TextView) view.findViewById(R.id.subpage_school_campaign_info_links_title_textview);
		this.linksTextView = (TextView) view.findViewById(R.id.subpage_school_campaign_info_links_textview);
		// refreshUI must run after the views above are found, because the fill writes to all of
		// them.
		this.refreshUI();
	}
	
	/**
	 * Android views may only be touched on the UI thread, so the fill is posted there; the fetch
	 * callback in refreshUI also comes through here.
	 */
	private void updateViewWithCampaign(final SchoolCampaign _campaign) {
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SchoolCampaignDetailsSubPage.this.updateViewWithCampaignRun(_campaign);
			}
		});
	}
	
	private void updateViewWithCampaignRun(SchoolCampaign campaign) {
		// The campaign name becomes the page title only when no title has been set yet, so an
		// existing title is kept.
		if (Utils.isStringNullOrEmpty(this.getTitleString())) {
			this.setTitleComponentText(campaign.name);
		}
		
		this.nameTextView.setText(campaign.name);
		this.descriptionTextView.setText(campaign.description);
		
		// The link section is hidden if either the count is zero or the list is empty, even when
		// the other says there are links.
		if (campaign.link_count == 0 || campaign.link_data.isEmpty()) {
			this.linksTitleTextView.setVisibility(View.GONE);
			this.linksTextView.setVisibility(View.GONE);
		}
		else {
			this.linksTitleTextView.setVisibility(View.VISIBLE);
			this.linksTextView.setVisibility(View.VISIBLE);
			StringBuilder sb = new StringBuilder();
			// Only each tuple's first value is shown, each followed by a blank line. For example,
			// two links "a" and "b" give the text "a\n\nb\n\n".
			for (Tuple2<String, Integer> tuple : campaign.link_data) {
				sb.append(tuple.get1());
				sb.append("\n\n");
			}
			this.linksTextView.setText(sb.toString());
		}
		
		
		// Old tabs are removed first, so refreshing the page does not add a second set.
		this.pager.clearAllTabViews();
		// The visibility test uses the counts, while the tabs below come from vid_data and
		// img_data.
		if (campaign.img_count + campaign.vid_count == 0) {
			this.pager.setVisibility(View.GONE);
		}
		else {
			
			// Videos are added first, so video tabs come before image tabs in the pager.
			for (final String vidUrl : campaign.vid_data) {
				// The play icon bitmap is decoded once per video tab.
				final Bitmap playBitmap = BitmapFactory.decodeResource(this.controller.getMainActivity().getResources(), R.drawable.ic_action_youtube_play);
				WebImageView iv = new WebImageView(this.pager.getContext()) {
					@Override
					public void draw(Canvas canvas) {
						super.draw(canvas);
						// Paints the play icon centred over the thumbnail: a 400-pixel-wide view
						// with a 100-pixel icon gives a left edge of (400 - 100) / 2 = 150.
						canvas.drawBitmap(playBitmap, (getWidth() - playBitmap.getWidth()) / 2, (getHeight() - playBitmap.getHeight()) / 2, null);
					}
				};
				// Clears the flag that lets Android skip drawing this view, so the overlay in draw
				// is painted.
				iv.setWillNotDraw(false);
				
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				this.pager.addTabView(iv);
				// The thumbnail URL is derived from the video URL by Utils.
				iv.setBitmapUrl(Utils.getYoutubeVideoImageUrl(vidUrl));
				iv.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.CAMPAIGN_DETAILS_VIDEO_CLICK) {
					@Override
					public void onClickImpl(View v, OLLAUIActionListenerCallback _callback) {
						// The tap starts the video through the controller and then marks the
						// analytics action complete.
						SchoolCampaignDetailsSubPage.this.controller.startYoutubeVideo(vidUrl);
						_callback.onUIActionCompleted();
					}
				});
			}
			
			// Each tuple holds the image URL first and an optional click-through link second.
			for (final Tuple2<String, String> imgUrl: campaign.img_data) {
				WebImageView iv = new WebImageView(this.pager.getContext());
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				this.pager.addTabView(iv);
				iv.setBitmapUrl(imgUrl.get1());
				iv.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.CAMPAIGN_DETAILS_IMAGE_CLICK) {
					@Override
					public void onClickImpl(View v, OLLAUIActionListenerCallback _callback) {
						String link = imgUrl.get2();
						// An empty link is passed on as null. For example, ("img", "") opens the
						// full image with no link, while ("img", "x") passes "x".
						final String finalLink = "".equals(link)? null : link;
						// Opened through the parent page, with the same image URL that the tab
						// displays.
						SchoolCampaignDetailsSubPage.this.parent.openPage(new FullImageDisplaySubPage(SchoolCampaignDetailsSubPage.this.mainView, imgUrl.get1(), finalLink, true));
						_callback.onUIActionCompleted();
					}
				});
			}
		}
	}
	
	@Override
	public void refreshUI() {
		// The wait view is shown before either branch, so it covers a fetch or an immediate fill.
		this.setWaitViewVisible(true);
		// When built from an id, the wait view is hidden once the fetch ends, whether or not it
		// returned the campaign.
		if (this.campaign == null) {
			this.controller.getWebserviceAPISubController().getSchoolCampaign(this.campaignId, new GetRequestCallBack<SchoolCampaign>() {
				@Override
				protected void requestResult(SchoolCampaign result) {
					// If the fetch returns nothing, the views keep their previous content, but the
					// wait view is still hidden.
					if (result != null) {
						updateViewWithCampaign(result);
					}
					SchoolCampaignDetailsSubPage.this.setWaitViewVisible(false);
				}
			});
		}
		else {
			// The update is only posted to the UI thread here, so hiding the wait view can happen
			// before the views are filled.
			this.updateViewWithCampaign(this.campaign);
			this.setWaitViewVisible(false);
		}
	}
	
	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.CAMPAIGN_DETAILS;
	}
	
	
	
	
}
