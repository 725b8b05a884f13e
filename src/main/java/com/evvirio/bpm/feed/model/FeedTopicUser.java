/*
 * Holds one user's vote on a topic: who voted, when, an attached text and the ids of the options
 * chosen.
 */
package com.evvirio.bpm.feed.model;

import java.util.List;

/**
 * 当前用户的投票
 */
public class FeedTopicUser {
    private long userID;
    private String userName;
    /**
     * Kept as text; nothing in this class parses it.
     */
    private String time;
    private String context;
    /**
     * Null until set; the ids are held as strings and are not checked here against any option
     * list.
     */
    private List<String> optionIDs; //选中的投票项ID

    public long getUserID() {
        return userID;
    }

    public void setUserID(long userID) {
        this.userID = userID;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public List<String> getOptionIDs() {
        return optionIDs;
    }

    public void setOptionIDs(List<String> optionIDs) {
        this.optionIDs = optionIDs;
    }
}
