/*
 * Opens one campus link in the inherited web view. The page title comes from the link's name at
 * construction, and the link's web url is loaded once the components are initialised.
 */
package com.dravizo.view.page.campuslinks;

import android.support.annotation.NonNull;
import android.view.View;

import com.dravizo.R;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.CampusLink;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;

/**
 * Sub page that opens the web url of a campus link inside the app, titled with the link's name.
 */
public class CampusLinkDetailsSubPage extends AbstractSubPageWithWebView {

	@NonNull
	private final CampusLink campusLink;

	/**
	 * Constructor
	 *
	 * @param _mainView
	 * @param _campusLink the campus link to open
	 */
	public CampusLinkDetailsSubPage(@NonNull MainView _mainView, @NonNull CampusLink _campusLink) {
		super(_mainView);
		this.campusLink = _campusLink;
		// The title is set from data in the constructor rather than from a string resource id.
		this.setTitleString(_campusLink.name);
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_campus_link_details;
	}

	@Override
	protected int getWebViewResId() {
		return R.id.subpage_campus_link_details_webview;
	}

	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.CAMPUS_LINK_OPEN;
	}

	@Override
	public String getPageUniqueID() {
		// Each link gets its own page, so opening a second link does not replace the first.
		return super.getPageUniqueID() + this.campusLink.getWebLinkUrl();
	}

	@Override
	protected void initComponents(View _view) {
		// super must run first so that webView is found and configured before loadUrl is called.
		super.initComponents(_view);

		String url = this.campusLink.getWebLinkUrl();
		// A null or empty url leaves the web view without any page to load.
		if (!Utils.isStringNullOrEmpty(url)) {
			this.webView.loadUrl(url);
		}
	}
}
