package com.dravizo.studentlifemobileapi.resource;

/**
 * A thread of a feed (campus wall or social group)
 */
public interface FeedPostThread extends FeedPost {
}
