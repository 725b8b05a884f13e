/*
 * Extends the server result model with a dialog type, an untyped data payload and an action URL,
 * set and read through plain accessors.
 */
package com.evvirio.bpm.form.model;

import com.evvirio.bpm.model.RetModel;

/**
 * 对话框 事件
 */
public class DialogEvent extends RetModel {
    private int dialogType ;
    /**
     * Untyped payload, so readers must cast it according to dialogType.
     */
    private Object data ;
    private String actionUrl ;

    public void setDialogType(int dialogType) {
        this.dialogType = dialogType;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }

    public int getDialogType() {
        return dialogType;
    }

    public Object getData() {
        return data;
    }

    public String getActionUrl() {
        return actionUrl;
    }
}
