/*
 * Holds one vote topic: its title, option type, total votes, start time, and whether the current
 * user has voted. It also carries the initiator's name, that user's own choices in feedTopicUser
 * and the list of options. Values are stored exactly as given, and nothing here checks them
 * against each other.
 */
package com.evvirio.bpm.feed.model;

import java.util.List;

/**
 * 动态投票
 */
public class FeedTopic {
    private long topicID; //投票ID
    private String topicName; //投票标题
    /**
     * Stored as given; nothing in this class checks it against the allowed values.
     */
    private int optionType; //2 多选
    /**
     * Kept as its own field rather than computed here from feedTopicOptions.
     */
    private int counts; //总票数
    private String beginTime;
    /**
     * Set independently of feedTopicUser, so this flag and the presence of the user's choices are
     * not kept in step here.
     */
    private boolean submit; //已投票
    private String topicUserName; //发起人
    private FeedTopicUser feedTopicUser;
    private List<FeedTopicOption> feedTopicOptions;
    /**
     * Readable through getGroupID; no method in this class assigns it.
     */
    private long groupID; //分组ID

    public long getTopicID() {
        return topicID;
    }

    public void setTopicID(long topicID) {
        this.topicID = topicID;
    }

    public String getTopicName() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public int getOptionType() {
        return optionType;
    }

    public void setOptionType(int optionType) {
        this.optionType = optionType;
    }

    public int getCounts() {
        return counts;
    }

    public void setCounts(int counts) {
        this.counts = counts;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public boolean isSubmit() {
        return submit;
    }

    public void setSubmit(boolean submit) {
        this.submit = submit;
    }

    public String getTopicUserName() {
        return topicUserName;
    }

    public void setTopicUserName(String topicUserName) {
        this.topicUserName = topicUserName;
    }

    public FeedTopicUser getFeedTopicUser() {
        return feedTopicUser;
    }

    public void setFeedTopicUser(FeedTopicUser feedTopicUser) {
        this.feedTopicUser = feedTopicUser;
    }

    public List<FeedTopicOption> getFeedTopicOptions() {
        return feedTopicOptions;
    }

    public void setFeedTopicOptions(List<FeedTopicOption> feedTopicOptions) {
        this.feedTopicOptions = feedTopicOptions;
    }

    public long getGroupID() {
        return groupID;
    }
}
