/*
 * Base for the interchangeable displays that OtherUserSubPage hosts. It keeps the controller, main
 * view and parent page passed in at construction. Subclasses supply the analytics context, layout,
 * title resource, component setup and refresh logic that the page forwards to them. The context
 * button is off unless a subclass overrides hasContextButton.
 */
package com.dravizo.view.page.userprofile.userpage;

import android.view.View;

import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.view.MainView;

abstract class AbstractUserPageDisplay {

    final OLLController controller;
    final MainView mainView;
    final OtherUserSubPage parentPage;

    AbstractUserPageDisplay(OLLController _controller, MainView _mainView, OtherUserSubPage _parentPage) {
        this.controller = _controller;
        this.mainView = _mainView;
        this.parentPage = _parentPage;

    }

    public abstract OLLAAppContext getAnalyticsCurrentContext();

    public abstract int getLayoutID();

    public abstract int getTitleStringResId();

    public abstract void initComponents(View contentView);

    public boolean hasContextButton() {
        return false;
    }

    public abstract void refreshUIRun();
}
