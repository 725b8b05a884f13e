/*
 * Holds one comment on a feed item, with its text, time, author name and image, and the comment,
 * feed and author ids; equality and hashing depend only on the comment id, so copies with the same
 * id match in sets, maps and list lookups even when their other fields differ.
 */
package com.evvirio.bpm.feed.model;

/**
 * 动态秘书
 *
 */
public class FeedComment {
    private String commentContent; //评论内容
    private String commentTime; //评论时间
    private String commentName; //评论人
    private String commentNameImg; //评论人Img
    private long id; //评论ID
    private long feedID; //动态ID
    private long commentator; //评论人ID

    public String getCommentContent() {
        return commentContent;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    public String getCommentTime() {
        return commentTime;
    }

    public void setCommentTime(String commentTime) {
        this.commentTime = commentTime;
    }

    public String getCommentName() {
        return commentName;
    }

    public void setCommentName(String commentName) {
        this.commentName = commentName;
    }

    public String getCommentNameImg() {
        return commentNameImg;
    }

    public void setCommentNameImg(String commentNameImg) {
        this.commentNameImg = commentNameImg;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getFeedID() {
        return feedID;
    }

    public void setFeedID(long feedID) {
        this.feedID = feedID;
    }

    public long getCommentator() {
        return commentator;
    }

    public void setCommentator(long commentator) {
        this.commentator = commentator;
    }

    /**
     * Only id is compared; any object that is not a FeedComment, null included, is unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof FeedComment))
            return false;
        FeedComment old = (FeedComment) o;
        if (id == old.getId())
            return true;
        return false;
    }

    @Override
    public int hashCode() {
        // The long id is cut to its low 32 bits, which keeps the hash consistent with equals since
        // equal ids always give equal hashes.
        return (int) id;
    }
}
