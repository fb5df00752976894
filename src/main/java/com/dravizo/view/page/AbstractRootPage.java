/*
 * Base for the pages opened from the bottom tabs. It adds no behavior of its own and only forwards
 * both constructors to AbstractPage, so that root pages can be recognised by their type, as the
 * tab manager does with the current root page.
 */
package com.dravizo.view.page;

import android.support.annotation.NonNull;

import com.dravizo.view.MainView;
import com.dravizo.view.PageFactory;

/**
 *
 *         Abstract class for the root pages of the application: the pages opened from the bottom tabs.
 *
 */
public abstract class AbstractRootPage extends AbstractPage {

    /**
     * Simple constructor
     * @param _mainView
     */
    public AbstractRootPage(@NonNull final MainView _mainView) {
        super(_mainView);
    }

    /**
     * @param _mainView
     * @param _pageParams parameters that were used to initiate this page, optional. can be null
     */
    public AbstractRootPage(@NonNull final MainView _mainView, final PageFactory.AbstractPageParams _pageParams) {
        super(_mainView, _pageParams);
    }
}
