/*
 * Base for sub pages that host a web view. initComponents finds the view by the subclass's id,
 * enables scripts, DOM storage and pinch zoom, and installs a client that keeps navigation inside
 * the view. A page start shows the wait view and a page finish calls urlLoaded, which hides it.
 * Back walks the web history before the page closes, and kill stops any load in progress.
 */
package com.dravizo.view.page.campuslinks;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

/**
 * Sub page that shows web content in a web view of its layout.
 * The wait view shows while a page loads, and links stay inside the web view.
 */
public abstract class AbstractSubPageWithWebView extends AbstractSubPage {

	/**
	 * The web view of the layout, set in initComponents
	 */
	protected WebView webView;

	/**
	 * Constructor
	 *
	 * @param _mainView
	 */
	public AbstractSubPageWithWebView(@NonNull MainView _mainView) {
		super(_mainView);
	}

	/**
	 * The id of the web view in the layout of this page.
	 * @return
	 */
	protected abstract int getWebViewResId();

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void initComponents(View _view) {
		// webView stays null until this line, so subclasses must call super.initComponents before
		// they use it.
		this.webView = (WebView) _view.findViewById(this.getWebViewResId());

		WebSettings settings = this.webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setBuiltInZoomControls(true);
		// Zoom gestures work, but the on-screen zoom buttons are hidden.
		settings.setDisplayZoomControls(false);

		this.webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView _webView, String _url) {
				// Links are opened in this web view rather than in the browser.
				return false;
			}

			@Override
			public void onPageStarted(WebView _webView, String _url, Bitmap _favicon) {
				super.onPageStarted(_webView, _url, _favicon);
				// Every navigation, link clicks included, shows the wait view again until the
				// matching onPageFinished.
				setWaitViewVisible(true);
			}

			@Override
			public void onPageFinished(WebView _webView, String _url) {
				super.onPageFinished(_webView, _url);
				// The loaded url is passed on, so an override of urlLoaded can react to specific
				// pages.
				urlLoaded(_url);
			}
		});
	}

	/**
	 * Called each time a url has finished loading in the web view. Hides the wait view.
	 * Subclasses can override it to look at the loaded url, calling super.
	 *
	 * @param url
	 */
	protected void urlLoaded(String url) {
		this.setWaitViewVisible(false);
	}

	/**
	 * The back action goes back in the web view's history before it closes the page.
	 */
	@Override
	public boolean interceptBackButtonAction() {
		if (this.webView != null && this.webView.canGoBack()) {
			this.webView.goBack();
			return true;
		}
		// With no history left, or before the web view exists, the parent page's back handling
		// applies.
		return super.interceptBackButtonAction();
	}

	@Override
	public synchronized void kill() {
		super.kill();
		// The null check covers a page that is killed before initComponents ran.
		if (this.webView != null) {
			this.webView.stopLoading();
		}
	}
}
