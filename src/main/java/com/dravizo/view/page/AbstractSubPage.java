/*
 * Base for pages shown above a root page. It sends both the back action and the close action to
 * closeSubPage and then reports the UI action as completed; otherwise it only forwards its
 * constructors to AbstractPage.
 */
package com.dravizo.view.page;

import android.support.annotation.NonNull;

import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.view.MainView;
import com.dravizo.view.PageFactory;

/**
 *
 *         Abstract class for the sub pages of the application: the pages opened on top of a root page.
 *
 */
public abstract class AbstractSubPage extends AbstractPage {

    /**
     * Simple constructor
     * @param _mainView
     */
    public AbstractSubPage(@NonNull final MainView _mainView) {
        super(_mainView);
    }

    /**
     * @param _mainView
     * @param _pageParams parameters that were used to initiate this page, optional. can be null
     */
    public AbstractSubPage(@NonNull final MainView _mainView, final PageFactory.AbstractPageParams _pageParams) {
        super(_mainView, _pageParams);
    }

    /**
     * The back button closes this sub page.
     * @param _callback
     */
    @Override
    protected void actionBackButton(final OLLAUIActionListenerCallback _callback) {
        // The close is requested before the callback fires, so the action counts as done only
        // after the page has been asked to close.
        this.closeSubPage();
        _callback.onUIActionCompleted();
    }

    /**
     * The close button closes this sub page.
     * @param _callback
     */
    @Override
    protected void actionCloseButton(final OLLAUIActionListenerCallback _callback) {
        // Follows the same order as the back action. A subclass overrides either action to change
        // what happens.
        this.closeSubPage();
        _callback.onUIActionCompleted();
    }
}
