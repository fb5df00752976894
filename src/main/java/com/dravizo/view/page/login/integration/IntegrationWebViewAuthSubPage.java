/*
 * Web-view login for an integration. It loads the request cycle's url and checks each loaded url
 * against the cycle's match pattern. On a match it takes a temporary password from either the url
 * itself or a named webkit cookie, pairs it with the signed-in user's email, and closes the page.
 * When the view is removed, the selected auth data goes to authDataSelected for the caller's
 * override; it is null if no match happened.
 */
package com.dravizo.view.page.login.integration;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.controller.service.academicaccount.IntegrationAuthData;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.IntegrationData;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.subresource.RequestCycle;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.campuslinks.AbstractSubPageWithWebView;

class IntegrationWebViewAuthSubPage extends AbstractSubPageWithWebView implements IntegrationAuthSubPage {

    @NonNull
    private final IntegrationData integrationData;
    @NonNull
    private final RequestCycle requestCycle;
    /**
     * Set only by performClosePageWithSuccessAnimation; read in viewRemoved.
     */
    private IntegrationAuthData selectedAuthData = null;

    IntegrationWebViewAuthSubPage(MainView _mainView, @NonNull IntegrationData integrationData, @NonNull RequestCycle requestCycle) {
        super(_mainView);
        this.integrationData = integrationData;
        this.requestCycle = requestCycle;
    }

    @Override
    protected int getWebViewResId() {
        return R.id.subpage_integration_auth_webview;
    }

    /**
     * The email comes from the current session user, or is empty when nobody is signed in. The
     * toast appears only for a non-empty password, but the page closes in either case.
     */
    private void performClosePageWithSuccessAnimation(String temp_password) {
        String user_email = "";
        final User currentUser = this.controller.getSessionManager().getCurrentUser();
        if (currentUser != null) {
            user_email = currentUser.email;
        }
        this.selectedAuthData = new IntegrationAuthData(user_email, temp_password);

        if (Utils.isStringNullOrEmpty(temp_password) == false) {
            /* Show a toast to the user as immediate feedback */
            AndroidUtils.showShortToastMessage(this.controller.getMainActivity(), R.string.authentication_succeeded);
        }

        closeSubPage();
    }

    @Override
    protected void urlLoaded(String url) {
        super.urlLoaded(url);

        /* Check if the response url matches a match string. If so, consider it as succeeded. */
        if (Utils.isStringNullOrEmpty(url) == false && "response.url".equals(this.requestCycle.match_field) && url.matches(this.requestCycle.match_str.replaceAll("\\*", ".*"))) {

            // Reached only when match_field is response.url and the whole url matches match_str
            // with each * turned into .*; for example, a*b becomes a.*b and matches a123b. Any
            // other temp_password value leaves the page open.
            if (this.requestCycle.temp_password.equals("response.url")) {
                /* Use the response url as the temp_password */
                performClosePageWithSuccessAnimation(url);
            }
            else if (this.requestCycle.temp_password.startsWith("response.headers.cookies.")) {
                /* Get the cookie id that should be used */
                final String cookieId = this.requestCycle.temp_password.substring("response.headers.cookies.".length());

                // A temp_password of response.headers.cookies.sid gives the cookie id sid, and
                // that cookie's value for this url becomes the password.
                performClosePageWithSuccessAnimation(AndroidUtils.getWebkitCookie(url, cookieId));
            }
        }
    }

    @Override
    public void authDataSelected(@Nullable IntegrationAuthData authData) {
        /* By default, do nothing */
        /* Subclasses can override this method for custom behavior */
    }

    @Override
    @NonNull
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.INTEGRATION_AUTH;
    }

    @Override
    protected int getLayoutID() {
        return R.layout.subpage_integration_auth_webview;
    }

    @Override
    protected String getTitleString() {
        return this.integrationData.integration_short_name;
    }

    @Override
    protected void initComponents(View view) {
        super.initComponents(view);
        this.webView.loadUrl(this.requestCycle.url);
    }

    @Override
    public void viewRemoved() {
        super.viewRemoved();
        // Leaving the page before any match reports null.
        authDataSelected(this.selectedAuthData);
    }

}
