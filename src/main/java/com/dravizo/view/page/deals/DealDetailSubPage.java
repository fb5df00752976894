/*
 * Shows the details of one deal from a store. The constructor keeps the Store and the deal id.
 * initComponents binds the views, points the map at the store's location and calls refreshUI.
 * refreshUI fetches the deal by id and posts refreshRun to the UI thread, which fills the images,
 * title, date range and description, or closes the page when no deal comes back. kill also
 * releases the map view.
 */
package com.dravizo.view.page.deals;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebImageView;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.Deal;
import com.dravizo.studentlifemobileapi.resource.Store;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.DateFormatUtils;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.generic.FullImageDisplaySubPage;
import com.dravizo.view.uicomponents.MapLocationDisplayView;

public class DealDetailSubPage extends AbstractSubPage {

	/**
	 * Store data, already loaded, supplies the map location, the logo and the image fallback; only
	 * the deal itself is fetched again.
	 */
	private final Store store;
	private final int dealId;

	private WebImageView dealBackgroundImageView;
	private WebImageView dealStoreLogoImageView;

	private TextView dealTitleTextView;
	private TextView dealDateTextView;

	private MapLocationDisplayView mapView;

	private TextView detailsTextView;

	public DealDetailSubPage(MainView mainView, Store _store, int _dealId) {
		super (mainView);
		store = _store;
		dealId = _dealId;
	}

	@Override
	public int getLayoutID() {
		return  R.layout.subpage_deal_details;
	}

	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.DEAL_DETAILS;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.deal_details;
	}

	@Override
	public void initComponents(View view) {
		dealBackgroundImageView = (WebImageView) view.findViewById(R.id.subpage_deal_details_background_imageview);
		dealStoreLogoImageView = (WebImageView) view.findViewById(R.id.subpage_deal_details_store_logo);

		dealTitleTextView = (TextView) view.findViewById(R.id.subpage_deal_details_detail_title_textview);
		dealDateTextView = (TextView) view.findViewById(R.id.subpage_deal_details_detail_startendtime_textview);
		mapView = (MapLocationDisplayView) view.findViewById(R.id.subpage_deal_details_detail_location_mapview);
		// The map must be initialised with the activity before a location is set on it.
		mapView.init(this.controller.getMainActivity());
		mapView.setSelectedLocation(this.controller, Store.getLocationString(store), store.latitude, store.longitude);

		detailsTextView = (TextView) view.findViewById(R.id.subpage_deal_details_details_textview);

		// Each view field is assigned before refreshUI runs, because refreshRun writes to all of
		// them.
		this.refreshUI();
	}

	@Override
	public void kill() {
		super.kill();
		// The null check covers a kill that comes before initComponents has bound the map.
		if(mapView!=null){mapView.kill();}
	}

	@Override
	public void refreshUI() {
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The wait view stays visible from the start of the request until its callback
				// returns.
				setWaitViewVisible(true);
				DealDetailSubPage.this.controller.getWebserviceAPISubController().getDealById(DealDetailSubPage.this.dealId, new GetRequestCallBack<Deal>() {
					@Override
					public void requestResult(final Deal _deal) {
						DealDetailSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// refreshRun runs on the UI thread because it changes views and
								// can close the page.
								refreshRun (_deal);
							}
						});
						// This runs right after refreshRun is posted, not after it has run, and it
						// is not called when the request's callback never arrives.
						setWaitViewVisible(false);
					}
				});
			}
		});

	}

	private void refreshRun (final Deal _deal ) {


		// A null deal, such as from a failed request, closes the page instead of leaving empty
		// fields.
		if (_deal == null) {
			closeSubPage();
			return;
		}

		String dealBackgroundImageUrl;
		// The header uses the deal thumbnail and falls back to the store logo when the thumbnail
		// is null or empty.
		if (Utils.isStringNullOrEmpty(_deal.image_thumb_url))
			dealBackgroundImageUrl = store.logo_url;
		else
			dealBackgroundImageUrl = _deal.image_thumb_url;


		dealBackgroundImageView.setBitmapUrl(dealBackgroundImageUrl);
		dealStoreLogoImageView.setBitmapUrl(store.logo_url);

		dealBackgroundImageView.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.ITEM_BACKGROUND_IMAGE_CLICK) {
			@Override
			public void onClickImpl(View _view, final OLLAUIActionListenerCallback _callback) {
				String imageUrl;
				// Full-screen display uses the full-size image_url rather than the thumbnail, and
				// again falls back to the store logo.
				if (Utils.isStringNullOrEmpty(_deal.image_url))
					imageUrl = store.logo_url;
				else imageUrl = _deal.image_url;

				openPage(new FullImageDisplaySubPage(mainView, imageUrl, true));
				_callback.onUIActionCompleted(_deal.id);
			}
		});
		dealStoreLogoImageView.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.STORE_ORG_LOGO_BUTTON) {
			@Override
			public void onClickImpl(View _view, final OLLAUIActionListenerCallback _callback) {
				openPage(new FullImageDisplaySubPage(mainView, store.logo_url, true));
				_callback.onUIActionCompleted(store.id);
			}
		});

		dealTitleTextView.setText(_deal.title);
		// start and expiration are in seconds and are scaled to milliseconds with a long factor,
		// so 1,500,000,000 becomes 1,500,000,000,000 without int overflow.
		String dateString = DateFormatUtils.timeMilisToMediumDateTimeFormat(_deal.start * 1000L) + " - " + DateFormatUtils.timeMilisToMediumDateTimeFormat(_deal.expiration * 1000L);
		dealDateTextView.setText(dateString);

		detailsTextView.setText(_deal.description);

	}
}
