/*
 * Plain holder for an uploaded file's id and name; id is 0 and name null until set.
 */
package com.evvirio.bpm.model;

/**
 * A file the server took in: its id and name ("data" of an upload answer).
 */
public class UploadFile {
    private int id;
    private String name;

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
}
