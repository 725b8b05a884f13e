/*
 * Pairs one Feed with a list of its comments; both start null, and this list is kept apart from
 * the Feed's own feedCommentlist.
 */
package com.evvirio.bpm.feed.model;

import java.util.List;

/**
 * 动态及其评论
 */
public class FeedComments {
    private Feed feed;
    private List<FeedComment> comments;

    public Feed getFeed() {
        return feed;
    }

    public void setFeed(Feed feed) {
        this.feed = feed;
    }

    public List<FeedComment> getComments() {
        return comments;
    }

    public void setComments(List<FeedComment> comments) {
        this.comments = comments;
    }
}
