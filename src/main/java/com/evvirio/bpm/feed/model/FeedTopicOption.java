/*
 * Holds one voting option of a topic: its id, text, vote count and whether it is checked, filled
 * by FeedParser from the option JSON.
 */
package com.evvirio.bpm.feed.model;

/**
 * 动态秘书
 *
 */
public class FeedTopicOption {
    private long optionsID;//投票项ID
    private String options;//投票项内容
    private int votes;//得票数
    /**
     * Read through Ischecked; FeedParser sets it from the "ischecked" key.
     */
    private boolean checked;

    public long getOptionsID() {
        return optionsID;
    }

    public void setOptionsID(long optionsID) {
        this.optionsID = optionsID;
    }

    public String getOptions() {
        return options;
    }

    public void setOptions(String options) {
        this.options = options;
    }

    public int getVotes() {
        return votes;
    }

    public void setVotes(int votes) {
        this.votes = votes;
    }

    public boolean Ischecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

}
