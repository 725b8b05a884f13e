/*
 * Holds one pending workflow task row: initiator, status, workflow id, subject, step name, dates,
 * photo and a CSS string, plus a local selection flag. It only stores values. The one mapping rule
 * is the @JSONField pair that binds the CSS property to the JSON key @@CSS for fastjson.
 */
package com.evvirio.bpm.model;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * <p>
 * <abbr title="集团">JT</abbr>待办实体
 * <p>
 */
public class WorkFlow {

    /**
     * <p>
     * 实体ID
     */
    private String id;

    /**
     * 发起人
     */
    private String Initiator;

    /**
     * 流程状态
     */
    private String Status;

    /**
     * <p>
     * 行是否被选定
     */
    private boolean rowSelected;

    private String CSS;

    private String Photo;

    private String TaskDate;

    private String InitDate;

    /**
     * <p>
     * 流程标识
     */
    private String Workflow;
    /**
     * <p>
     * 工单
     */
    private String Subject;

    /**
     * <p>
     * 环节
     */
    private String StepName;

    public WorkFlow() {
        super();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getInitiator() {
        return Initiator;
    }

    public void setInitiator(String Initiator) {
        this.Initiator = Initiator;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String Status) {
        this.Status = Status;
    }

    public String getWorkflow() {
        return Workflow;
    }

    public void setWorkflow(String Workflow) {
        this.Workflow = Workflow;
    }

    public String getSubject() {
        return Subject;
    }

    public void setSubject(String Subject) {
        this.Subject = Subject;
    }

    public String getStepName() {
        return StepName;
    }

    public void setStepName(String StepName) {
        this.StepName = StepName;
    }

    public boolean isRowSelected() {
        return rowSelected;
    }

    public void setRowSelected(boolean rowSelected) {
        this.rowSelected = rowSelected;
    }

    @JSONField(name = "@@CSS")
    public String getCSS() {
        return CSS;
    }

    @JSONField(name = "@@CSS")
    public void setCSS(String CSS) {
        this.CSS = CSS;
    }

    public String getPhoto() {
        return Photo;
    }

    /**
     * From here on the setter parameters are lower-case, so the assignments reach the capitalized
     * fields without using this.
     */
    public void setPhoto(String photo) {
        Photo = photo;
    }

    public String getTaskDate() {
        return TaskDate;
    }

    public void setTaskDate(String taskDate) {
        TaskDate = taskDate;
    }

    public String getInitDate() {
        return InitDate;
    }

    public void setInitDate(String initDate) {
        InitDate = initDate;
    }

}
