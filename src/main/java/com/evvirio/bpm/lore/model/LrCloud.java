/*
 * Holds one listing entry of either kind: tree entries use id, fid, grade, type and libary, while
 * share entries use fileId, fileName, participator, permission, shareTime, sharer and userName. It
 * is a plain mutable bean with no checks, so any field the source leaves unset stays at 0 or null.
 */
package com.evvirio.bpm.lore.model;

/**
 * 知识库: 文件夹、文件、分享或回收站条目
 */
public class LrCloud {
    private int id;
    private int fid; //上级ID
    private int grade; //层级
    /**
     * Example: an entry with type 2 is a file, while an entry whose type was never set stays at 0
     * and so counts as a folder.
     */
    private int type; //2 文件, 其他为文件夹
    private int libary; //所属库
    private String name;
    /**
     * Dates and times, here and in shareTime, are kept as strings exactly as received; nothing
     * here parses or orders them.
     */
    private String modifyDate; //修改时间
    private String fdnCode;
    /**
     * fileId and fileName describe the shared file and are separate from the entry's own id and
     * name.
     */
    private int fileId; //分享的文件ID
    private String fileName; //分享的文件名
    private String participator; //分享给
    private String permission;
    private String shareTime; //分享时间
    private int sharer; //分享者ID
    private String userName; //分享者

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getFid() {
        return fid;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }

    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getLibary() {
        return libary;
    }

    public void setLibary(int libary) {
        this.libary = libary;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getModifyDate() {
        return modifyDate;
    }

    public void setModifyDate(String modifyDate) {
        this.modifyDate = modifyDate;
    }

    public String getFdnCode() {
        return fdnCode;
    }

    public void setFdnCode(String fdnCode) {
        this.fdnCode = fdnCode;
    }

    public int getFileId() {
        return fileId;
    }

    public void setFileId(int fileId) {
        this.fileId = fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getParticipator() {
        return participator;
    }

    public void setParticipator(String participator) {
        this.participator = participator;
    }

    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public String getShareTime() {
        return shareTime;
    }

    public void setShareTime(String shareTime) {
        this.shareTime = shareTime;
    }

    public int getSharer() {
        return sharer;
    }

    public void setSharer(int sharer) {
        this.sharer = sharer;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
