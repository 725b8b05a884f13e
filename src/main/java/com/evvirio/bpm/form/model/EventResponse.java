/*
 * Holds the reply to an event-source request on top of RetModel's fields. It carries a type code
 * choosing what the client does, the columns to update, a parameter string, a dialog url with its
 * UI options, and a response message. Any field the reply does not set stays null. An unset type
 * stays 0, which the class comment lists as the reload case.
 */
package com.evvirio.bpm.form.model;

import com.evvirio.bpm.model.RetModel;

import java.util.List;

/**
 * 事件源响应
 * type 0: reload the form with parameters; 1: update columns; 2: dialog at url with option.
 */
public class EventResponse extends RetModel {

    private int type;
    private String eventSource;
    /**
     * Filled for the column-update case; stays null otherwise unless set.
     */
    private List<Column> columns;
    private String responseMessage;
    private String parameters;
    private String url;
    private UIOption option;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setEventSource(String eventSource) {
        this.eventSource = eventSource;
    }

    public List<Column> getColumns() {
        return columns;
    }

    public void setColumns(List<Column> columns) {
        this.columns = columns;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public void setResponseMessage(String responseMessage) {
        this.responseMessage = responseMessage;
    }

    public String getParameters() {
        return parameters;
    }

    public void setParameters(String parameters) {
        this.parameters = parameters;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public UIOption getOption() {
        return option;
    }

    public void setOption(UIOption option) {
        this.option = option;
    }
}
