package com.dravizo.studentlifemobileapi.resource;

/**
 * A post of a feed (a thread or a comment); the feed list adapters read its content through
 * their own accessors.
 */
public interface FeedPost {
}
