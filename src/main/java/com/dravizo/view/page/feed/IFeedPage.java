package com.dravizo.view.page.feed;

/**
 * "Interface" to regroup the common methods of
 * an {@link AbstractPage} that handles a feed and
 * has a button to show the list of feed channels
 *
 */
public interface IFeedPage {

    /**
     * @return the currently notified post id,
     * when from a notification from the feed
     *
     */
    Integer getNotifiedPostId();

    /**
     * @return the offset/scroll position used when
     * showing the post notified
     *
     */
    float getNotifiedPostOffSet();

}
