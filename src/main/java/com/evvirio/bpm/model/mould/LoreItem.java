/*
 * Groups five string fields and one integer grade as plain data.
 */
package com.evvirio.bpm.model.mould;

public class LoreItem {

    private String id;
    private String fid;
    private String name;
    private String modifyDate;
    private String fdnCode;

    private int grade;
}
