/*
 * Holds one feed post as the list and detail screens use it: ids, author details, HTML subject,
 * content, counts, image URLs, the vote topic id and its comments. A forwarded post names its
 * source twice, as srcFeed and as srcFeedId. The two are set separately, and nothing here keeps
 * them in step. Identity rests on id alone through equals and hashCode.
 */
package com.evvirio.bpm.feed.model;

import java.util.List;

/**
 * 动态秘书
 */
public class Feed {
    /**
     * The only field equals and hashCode use, so changing it while the Feed sits in a HashSet, or
     * serves as a HashMap key, makes it unfindable there.
     */
    private long id; //动态ID
    /**
     * Kept as text in the noted format; nothing in this class parses or checks it.
     */
    private String createTime; //发布时间 yyyy-MM-dd HH:mm:ss
    private int feedType; //动态类型
    private String actorId; //发布人ID
    private String actorAccount; //发布人账号
    private String actorName; //发布人
    private String actorImage; //发布人头像
    private String subject; //内容(HTML)
    private String content;
    private int forwardCount; //转发数
    private int commentCount; //评论数
    private String imgName; //图片名
    private int topicId; //投票ID
    private String encOriginalImgUrl; //原图
    private String encThumbnailImgUrl; //缩略图
    /**
     * Of the same type as this class, so a source post can itself carry a further srcFeed.
     */
    private Feed srcFeed; //转发的原动态
    private long srcFeedId; //原动态ID
    /**
     * Null until set; other fields play no part in equality, so two Feeds with the same id but
     * different comments are equal.
     */
    private List<FeedComment> feedCommentlist; //评论

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getFeedType() {
        return feedType;
    }

    public void setFeedType(int feedType) {
        this.feedType = feedType;
    }

    public String getActorId() {
        return actorId;
    }

    public void setActorId(String actorId) {
        this.actorId = actorId;
    }

    public String getActorAccount() {
        return actorAccount;
    }

    public void setActorAccount(String actorAccount) {
        this.actorAccount = actorAccount;
    }

    public String getActorName() {
        return actorName;
    }

    public void setActorName(String actorName) {
        this.actorName = actorName;
    }

    public String getActorImage() {
        return actorImage;
    }

    public void setActorImage(String actorImage) {
        this.actorImage = actorImage;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getForwardCount() {
        return forwardCount;
    }

    public void setForwardCount(int forwardCount) {
        this.forwardCount = forwardCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public String getImgName() {
        return imgName;
    }

    public void setImgName(String imgName) {
        this.imgName = imgName;
    }

    public int getTopicId() {
        return topicId;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    public String getEncOriginalImgUrl() {
        return encOriginalImgUrl;
    }

    public void setEncOriginalImgUrl(String encOriginalImgUrl) {
        this.encOriginalImgUrl = encOriginalImgUrl;
    }

    public String getEncThumbnailImgUrl() {
        return encThumbnailImgUrl;
    }

    public void setEncThumbnailImgUrl(String encThumbnailImgUrl) {
        this.encThumbnailImgUrl = encThumbnailImgUrl;
    }

    public Feed getSrcFeed() {
        return srcFeed;
    }

    public void setSrcFeed(Feed srcFeed) {
        this.srcFeed = srcFeed;
    }

    public long getSrcFeedId() {
        return srcFeedId;
    }

    public void setSrcFeedId(long srcFeedId) {
        this.srcFeedId = srcFeedId;
    }

    public List<FeedComment> getFeedCommentlist() {
        return feedCommentlist;
    }

    public void setFeedCommentlist(List<FeedComment> feedCommentlist) {
        this.feedCommentlist = feedCommentlist;
    }

    /**
     * Two feeds are equal when their ids match, so a Feed holding only the id can remove a row.
     */
    @Override
    public boolean equals(Object o) {
        // instanceof also rejects null, so equals(null) returns false; an instance of a subclass
        // with the same id counts as equal.
        if (!(o instanceof Feed))
            return false;
        return id == ((Feed) o).getId();
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XOR of its two halves, so equal ids give equal
        // hashes; for example, id 0x100000001 gives 0x100000001 ^ 1 = 0x100000000, which casts to
        // 0.
        return (int) (id ^ (id >>> 32));
    }
}
