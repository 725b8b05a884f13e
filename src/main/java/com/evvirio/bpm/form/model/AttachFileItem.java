/*
 * Plain holder for one attachment's file name, download url and state code; unlike the other
 * models here it implements no interface, so it cannot be put in a Bundle as it stands.
 */
package com.evvirio.bpm.form.model;

/**
 * 联系函附件
 */
public class AttachFileItem {

    private String filename;
    /**
     * File state as in FileColumn: 0 on the server, 2 deleted, 3 hidden.
     */
    private int state;
    private String url;

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
