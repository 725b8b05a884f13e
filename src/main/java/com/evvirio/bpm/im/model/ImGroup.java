/*
 * A plain bean for one group member holding a name, two identifiers, a self flag and a row type.
 */
package com.evvirio.bpm.im.model;

/**
 * One member of an IM group as loaded by ImServer.loadGroupMember. type is the row kind of
 * GroupManagerAdapter: 69904 swipe-to-delete, 69906 plain.
 */
public class ImGroup {

    private String username;

    /**
     * UID and userid are separate fields; neither is derived from the other here.
     */
    private String UID;

    private String userid;

    private boolean self;

    /**
     * Chooses how GroupManagerAdapter shows the row.
     */
    private int type;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUID() {
        return UID;
    }

    public void setUID(String UID) {
        this.UID = UID;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setSelf(boolean self) {
        this.self = self;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
