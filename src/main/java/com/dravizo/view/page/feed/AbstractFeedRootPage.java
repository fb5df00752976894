package com.dravizo.view.page.feed;

import com.dravizo.view.MainView;
import com.dravizo.view.PageFactory;
import com.dravizo.view.page.AbstractRootPage;

public abstract class AbstractFeedRootPage extends AbstractRootPage implements IFeedPage {

	/**
	 * This is the id of the post a notification points to. Null means nothing is highlighted or
	 * scrolled to.
	 */
	private final Integer notifiedPostId;

	/**
	 * Which part of the notified post is concerned
	 * - true if only the like of the post is pointed by the notification or
	 * - false if the whole post is concerned
	 */
	private final boolean notifiedContentLikeOnly;

	AbstractFeedRootPage(MainView _mainView, PageFactory.AbstractPageParams _pageParams, Integer _notifiedPostId, boolean _notifiedContentLikeOnly) {
		super(_mainView, _pageParams);

		this.notifiedPostId = _notifiedPostId;
		this.notifiedContentLikeOnly = _notifiedContentLikeOnly;
	}



	@Override
	public Integer getNotifiedPostId() {
		return this.notifiedPostId;
	}

	@Override
	public float getNotifiedPostOffSet() {
		// The offset is always 0, so the notified post lines up with the top edge of the list.
		return 0;
	}

}
