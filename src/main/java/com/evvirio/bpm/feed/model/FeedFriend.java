/*
 * Holds a page of feed users: a total count and a list of entries, each carrying an id, follow
 * counts, login id, status, feed count, name and photo. Only the entries are Parcelable, so single
 * users or arrays of them can be put into Intents or Bundles while the outer holder can't. The doc
 * comments show the JSON shape these fields mirror.
 */
package com.evvirio.bpm.feed.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 动态秘书
 *
 */
public class FeedFriend {

    /**
     * totalCount : 0
     * feedUsers : [{"id":1,"following":0,"loginID":"string","follower":0,"status":0,"feedCount":0,"name":"string","photo":"string"}]
     */

    private int totalCount;
    /**
     * Stays null until setFeedUsers is called; getFeedUsers hands out this same list, so callers
     * share it and can change it.
     */
    private ArrayList<FeedUsersEntity> feedUsers;

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setFeedUsers(ArrayList<FeedUsersEntity> feedUsers) {
        this.feedUsers = feedUsers;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public ArrayList<FeedUsersEntity> getFeedUsers() {
        return feedUsers;
    }

    public static class FeedUsersEntity implements Parcelable {
        /**
         * id : 1
         * following : 0
         * loginID : string
         * follower : 0
         * status : 0
         * feedCount : 0
         * name : string
         * photo : string
         */

        private int id;
        private int following;
        private String loginID;
        private int follower;
        private int status;
        private int feedCount;
        private String name;
        private String photo;

        public void setId(int id) {
            this.id = id;
        }

        public void setFollowing(int following) {
            this.following = following;
        }

        public void setLoginID(String loginID) {
            this.loginID = loginID;
        }

        public void setFollower(int follower) {
            this.follower = follower;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setFeedCount(int feedCount) {
            this.feedCount = feedCount;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPhoto(String photo) {
            this.photo = photo;
        }

        public int getId() {
            return id;
        }

        public int getFollowing() {
            return following;
        }

        public String getLoginID() {
            return loginID;
        }

        public int getFollower() {
            return follower;
        }

        public int getStatus() {
            return status;
        }

        public int getFeedCount() {
            return feedCount;
        }

        public String getName() {
            return name;
        }

        public String getPhoto() {
            return photo;
        }

        @Override
        public int describeContents() {
            // Returns 0 because no file descriptors are written.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Fields are written in a fixed order that the Parcel constructor reads back in the
            // same order; adding or moving a field in one place without the other shifts every
            // later value, e.g. swapping loginID and name here would put names into loginID on the
            // reading side.
            dest.writeInt(this.id);
            dest.writeInt(this.following);
            dest.writeString(this.loginID);
            dest.writeInt(this.follower);
            dest.writeInt(this.status);
            dest.writeInt(this.feedCount);
            dest.writeString(this.name);
            dest.writeString(this.photo);
        }

        /**
         * Public no-argument constructor for instances filled through the setters.
         */
        public FeedUsersEntity() {
        }

        private FeedUsersEntity(Parcel in) {
            this.id = in.readInt();
            this.following = in.readInt();
            this.loginID = in.readString();
            this.follower = in.readInt();
            this.status = in.readInt();
            this.feedCount = in.readInt();
            this.name = in.readString();
            this.photo = in.readString();
        }

        /**
         * Android uses CREATOR to rebuild entries from a Parcel and to size typed arrays; a
         * Parcelable class needs this public static field.
         */
        public static final Creator<FeedUsersEntity> CREATOR = new Creator<FeedUsersEntity>() {
            @Override
            public FeedUsersEntity createFromParcel(Parcel source) {
                return new FeedUsersEntity(source);
            }

            @Override
            public FeedUsersEntity[] newArray(int size) {
                return new FeedUsersEntity[size];
            }
        };
    }
}
