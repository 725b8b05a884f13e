/*
 * Plain holder for one task row. It has eleven String fields, each with a getter and setter and no
 * checks. Any field may be null, and dates and ids are kept as text.
 */
package com.evvirio.bpm.pfm.model;

/**
 * 考核任务
 */
public class PfmModel {
    private String subject; //标题
    /**
     * taskDate, beginDate and endDate are stored as received strings. No format is parsed or
     * checked here, so ordering them means comparing text.
     */
    private String taskDate;
    private String assessObject; //考核对象
    private String beginDate;
    private String endDate;
    private String perfID;
    private String stepID;
    private String stepName;
    private String photo; //头像
    /**
     * The field and its accessors keep this capitalisation as it stands: getID and setID.
     */
    private String ID;
    private String status; //1, 2 或 3

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getTaskDate() {
        return taskDate;
    }

    public void setTaskDate(String taskDate) {
        this.taskDate = taskDate;
    }

    public String getAssessObject() {
        return assessObject;
    }

    public void setAssessObject(String assessObject) {
        this.assessObject = assessObject;
    }

    public String getBeginDate() {
        return beginDate;
    }

    public void setBeginDate(String beginDate) {
        this.beginDate = beginDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getPerfID() {
        return perfID;
    }

    public void setPerfID(String perfID) {
        this.perfID = perfID;
    }

    public String getStepID() {
        return stepID;
    }

    public void setStepID(String stepID) {
        this.stepID = stepID;
    }

    public String getStepName() {
        return stepName;
    }

    public void setStepName(String stepName) {
        this.stepName = stepName;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    /**
     * Returned as stored. The setter does not restrict the value to the ones listed on the field.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
