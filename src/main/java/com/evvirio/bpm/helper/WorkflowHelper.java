/*
 * Keeps one shared list of work items in a lazily created single instance. The list is null until
 * setMenutList stores one, and the getter returns that same list object.
 */
package com.evvirio.bpm.helper;

import com.evvirio.bpm.model.WorkItem;

import java.util.ArrayList;

public class WorkflowHelper {
    private static WorkflowHelper instance = null;
    private ArrayList<WorkItem> menutList;

    private WorkflowHelper() {

    }

    public static WorkflowHelper getInstance() {
        if (instance == null) {
            instance = new WorkflowHelper();
        }
        return instance;
    }

    public ArrayList<WorkItem> getMenutList() {
        return menutList;
    }

    public void setMenutList(ArrayList<WorkItem> menutList) {
        this.menutList = menutList;
    }


}
