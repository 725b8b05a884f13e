/*
 * Carries the paging state of a list answer and lets it travel in a Parcel between Android
 * components. writeToParcel and the Parcel constructor must handle the four fields in the same
 * order, or every value after the first mismatch is misread.
 */
package com.evvirio.bpm.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Paging of a list answer: {hasMore, count, pageSize, pageNo}.
 */
public class PageInfo implements Parcelable {
    private boolean hasMore;
    private int count;
    private int pageSize;
    private int pageNo;

    public PageInfo() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: one byte for hasMore, where any nonzero
     * byte is true, then count, pageSize and pageNo as ints.
     */
    protected PageInfo(Parcel in) {
        hasMore = in.readByte() != 0;
        count = in.readInt();
        pageSize = in.readInt();
        pageNo = in.readInt();
    }

    public static final Creator<PageInfo> CREATOR = new Creator<PageInfo>() {
        @Override
        public PageInfo createFromParcel(Parcel in) {
            return new PageInfo(in);
        }

        @Override
        public PageInfo[] newArray(int size) {
            return new PageInfo[size];
        }
    };

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean goes out as a single byte, 1 for true and 0 for false, which the Parcel
        // constructor turns back with != 0.
        dest.writeByte((byte) (hasMore ? 1 : 0));
        dest.writeInt(count);
        dest.writeInt(pageSize);
        dest.writeInt(pageNo);
    }
}
