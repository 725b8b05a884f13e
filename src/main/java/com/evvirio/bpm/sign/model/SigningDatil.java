/*
 * A Parcelable record that the attendance results in SigningServer share. A day's sign-in, a
 * range, a work unit or a month's day flag each fill only some fields and leave the rest at their
 * defaults. It travels between screens in Intent extras, so writeToParcel and createFromParcel
 * must write and read the fields in the same order.
 */
package com.evvirio.bpm.sign.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 考勤详情
 */
public class SigningDatil implements Parcelable {
    private String SigningTypeName;
    private String workInfoName;//单位
    private double lon;
    private double lat;
    private double sginingTypeID;
    /**
     * Held as a double, though the work-unit query parses it as an int first.
     */
    private double workInfoId;// 单位 id
    /**
     * In month results it holds the server's per-day flag text instead, which the calendar screen
     * compares to "true".
     */
    private String addrName;//地址
    private String signContainBg;// 背景
    /**
     * Time text of a day record; in month results, the yyyyMM key followed by the day text.
     */
    private String signingTime;
    /**
     * Radius value from the ranges query, parsed from its text form.
     */
    private double rangeNumber;
    /**
     * Carried through a Parcel as int 1 or 0.
     */
    private boolean isMark;

    public String getSigningTypeName() {
        return SigningTypeName;
    }

    public void setSigningTypeName(String signingTypeName) {
        SigningTypeName = signingTypeName;
    }

    public String getWorkInfoName() {
        return workInfoName;
    }

    public void setWorkInfoName(String workInfoName) {
        this.workInfoName = workInfoName;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getSginingTypeID() {
        return sginingTypeID;
    }

    public void setSginingTypeID(double sginingTypeID) {
        this.sginingTypeID = sginingTypeID;
    }

    public double getWorkInfoId() {
        return workInfoId;
    }

    public void setWorkInfoId(double workInfoId) {
        this.workInfoId = workInfoId;
    }

    public String getSigningTime() {
        return signingTime;
    }

    public void setSigningTime(String signingTime) {
        this.signingTime = signingTime;
    }

    public String getAddrName() {
        return addrName;
    }

    public void setAddrName(String addrName) {
        this.addrName = addrName;
    }

    public String getSignContainBg() {
        return signContainBg;
    }

    public void setSignContainBg(String signContainBg) {
        this.signContainBg = signContainBg;
    }

    public double getRangeNumber() {
        return rangeNumber;
    }

    public void setRangeNumber(double rangeNumber) {
        this.rangeNumber = rangeNumber;
    }

    public boolean isMark() {
        return isMark;
    }

    public void setMark(boolean mark) {
        isMark = mark;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is five strings, five doubles, then the flag. createFromParcel reads in exactly
        // this order, and changing only one side shifts every later field.
        dest.writeString(this.SigningTypeName);
        dest.writeString(this.signingTime);
        dest.writeString(this.addrName);
        dest.writeString(this.workInfoName);
        dest.writeString(this.signContainBg);
        dest.writeDouble(this.lon);
        dest.writeDouble(this.lat);
        dest.writeDouble(this.sginingTypeID);
        dest.writeDouble(this.workInfoId);
        dest.writeDouble(this.rangeNumber);
        dest.writeInt(isMark ? 1 : 0);
    }

    /**
     * Rebuilds each record through its setters in the write order, so ArrayList extras of this
     * type can be read back on the receiving screen.
     */
    public static final Creator<SigningDatil> CREATOR = new Creator<SigningDatil>() {
        @Override
        public SigningDatil createFromParcel(Parcel in) {
            SigningDatil signingDatil = new SigningDatil();
            signingDatil.setSigningTypeName(in.readString());
            signingDatil.setSigningTime(in.readString());
            signingDatil.setAddrName(in.readString());
            signingDatil.setWorkInfoName(in.readString());
            signingDatil.setSignContainBg(in.readString());
            signingDatil.setLon(in.readDouble());
            signingDatil.setLat(in.readDouble());
            signingDatil.setSginingTypeID(in.readDouble());
            signingDatil.setWorkInfoId(in.readDouble());
            signingDatil.setRangeNumber(in.readDouble());
            signingDatil.setMark(in.readInt() == 1);
            return signingDatil;
        }

        @Override
        public SigningDatil[] newArray(int size) {
            return new SigningDatil[size];
        }
    };
}
