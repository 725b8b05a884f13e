/*
 * Holds one daily report, or one comment row that reuses the same fields, and can be passed
 * between components as a Parcelable. The Parcel constructor and writeToParcel must keep the same
 * field order and types, because the parcel carries no names. CREATOR calls that constructor when
 * unpacking and builds arrays for Parcelable arrays. The remaining methods are plain getters and
 * setters with no checks, so any string field may be null and any int zero.
 */
package com.evvirio.bpm.daily.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 日报, 也用作评论行
 */
public class ReportModel implements Parcelable {
    private String id; //日报ID / 评论ID
    private String reportTime; //日期 yyyy-MM-dd / 评论时间
    private String content; //内容
    private String praiseNum; //点赞数
    private String count; //评论数; 评论行为日报ID
    private int fileNum; //附件数
    private boolean praise; //已点赞
    private String documents; //附件 JSON 数组
    private String user; //用户名
    private String uid; //用户ID
    private String photo; //头像
    private String token;
    private int xType; //272 日报评论, 273 知识库评论
    private int fileId;

    public ReportModel() {
    }

    /**
     * Reads in the order writeToParcel writes.
     */
    protected ReportModel(Parcel in) {
        // Each read must match the write at the same position in writeToParcel. Adding a field to
        // one side but not the other shifts every later value, for example reading a string where
        // an int was written.
        id = in.readString();
        reportTime = in.readString();
        content = in.readString();
        praiseNum = in.readString();
        count = in.readString();
        fileNum = in.readInt();
        // The boolean travels as an int: 1 reads back as true, and any other value, such as 0,
        // reads back as false.
        praise = in.readInt() == 1;
        documents = in.readString();
        user = in.readString();
        uid = in.readString();
        photo = in.readString();
        token = in.readString();
        xType = in.readInt();
        fileId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(reportTime);
        dest.writeString(content);
        dest.writeString(praiseNum);
        dest.writeString(count);
        dest.writeInt(fileNum);
        // Encoded as 1 or 0 to match the comparison with 1 in the Parcel constructor.
        dest.writeInt(praise ? 1 : 0);
        dest.writeString(documents);
        dest.writeString(user);
        dest.writeString(uid);
        dest.writeString(photo);
        dest.writeString(token);
        // xType and fileId are written last as ints, in the same order the constructor reads them.
        dest.writeInt(xType);
        dest.writeInt(fileId);
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    /**
     * The framework looks up this static field by name to rebuild ReportModel instances from a
     * parcel.
     */
    public static final Creator<ReportModel> CREATOR = new Creator<ReportModel>() {
        @Override
        public ReportModel createFromParcel(Parcel in) {
            return new ReportModel(in);
        }

        @Override
        public ReportModel[] newArray(int size) {
            // The slots start as null and are filled by the caller.
            return new ReportModel[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getReportTime() {
        return reportTime;
    }

    public void setReportTime(String reportTime) {
        this.reportTime = reportTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPraiseNum() {
        return praiseNum;
    }

    public void setPraiseNum(String praiseNum) {
        this.praiseNum = praiseNum;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public int getFileNum() {
        return fileNum;
    }

    public void setFileNum(int fileNum) {
        this.fileNum = fileNum;
    }

    public boolean isPraise() {
        return praise;
    }

    public void setPraise(boolean praise) {
        this.praise = praise;
    }

    public String getDocuments() {
        return documents;
    }

    public void setDocuments(String documents) {
        this.documents = documents;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getxType() {
        return xType;
    }

    public void setxType(int xType) {
        this.xType = xType;
    }

    /**
     * Never set; a library comment row sends it as the file id.
     */
    public int getFileId() {
        return fileId;
    }
}
