package com.dravizo.view.page.login.integration;

import android.support.annotation.Nullable;

import com.dravizo.controller.service.academicaccount.IntegrationAuthData;

/**
 * A sub-page that collects the credentials of an academic integration.
 */
interface IntegrationAuthSubPage {

    /**
     * Called once when the page is removed, with the credentials the user gave, or null when none were given.
     * @param authData
     */
    void authDataSelected(@Nullable IntegrationAuthData authData);
}
