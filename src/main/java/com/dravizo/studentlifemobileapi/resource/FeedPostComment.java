package com.dravizo.studentlifemobileapi.resource;

/**
 * A comment on a thread of a feed (campus wall or social group)
 */
public interface FeedPostComment extends FeedPost {
}
