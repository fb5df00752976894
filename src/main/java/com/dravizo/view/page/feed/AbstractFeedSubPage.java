/*
 * Base for feed sub pages that stores an optional notified post id and a like-only flag, both
 * fixed at construction. It reports that id through the feed page interface with a scroll offset
 * that is always zero.
 */
package com.dravizo.view.page.feed;

import com.dravizo.view.MainView;
import com.dravizo.view.PageFactory;
import com.dravizo.view.page.AbstractSubPage;

/**
 * super class of all sub page relative to the feed
 */
public abstract class AbstractFeedSubPage extends AbstractSubPage implements IFeedPage{
	
	protected final Integer notifiedPostId;
	protected final boolean notifiedContentLikeOnly;
	
	
	protected AbstractFeedSubPage(MainView mv, PageFactory.AbstractPageParams<?> pageParams, Integer notifiedPostId, boolean notifiedContentLikeOnly){
		super(mv, pageParams);
		
		this.notifiedPostId = notifiedPostId;
		this.notifiedContentLikeOnly = notifiedContentLikeOnly;
	}
	
	@Override
	public Integer getNotifiedPostId(){
		return this.notifiedPostId;
	}
	
	@Override
	public float getNotifiedPostOffSet() {
		return 0;
	}
}
