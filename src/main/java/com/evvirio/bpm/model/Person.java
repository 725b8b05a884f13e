/*
 * Holds a message recipient and lets it pass through a Parcel, for example inside an Intent
 * between screens. The Parcel constructor and writeToParcel are a matched pair: id as an int, then
 * name, userid, orgname and photo as strings, in that order.
 */
package com.evvirio.bpm.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A person a message can be sent to: {id, name, userid, orgname, photo}. photo is a server path
 * that already has a query string.
 */
public class Person implements Parcelable {
    private int id;
    private String name;
    private String userid;
    private String orgname;
    private String photo;

    public Person() {
    }

    /**
     * Must mirror writeToParcel field by field, so a field added on one side only shifts every
     * later string and swaps their values.
     */
    protected Person(Parcel in) {
        id = in.readInt();
        name = in.readString();
        userid = in.readString();
        orgname = in.readString();
        photo = in.readString();
    }

    public static final Creator<Person> CREATOR = new Creator<Person>() {
        @Override
        public Person createFromParcel(Parcel in) {
            return new Person(in);
        }

        @Override
        public Person[] newArray(int size) {
            return new Person[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getOrgname() {
        return orgname;
    }

    public void setOrgname(String orgname) {
        this.orgname = orgname;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null strings are allowed here; the Parcel round trip gives them back as null in the
        // Parcel constructor.
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(userid);
        dest.writeString(orgname);
        dest.writeString(photo);
    }
}
