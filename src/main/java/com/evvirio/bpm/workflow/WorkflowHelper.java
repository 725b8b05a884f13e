/*
 * Process-wide holder for one list of WorkItem objects. A single lazily created instance keeps
 * whatever list was last set and returns null until setMenutList is called.
 */
package com.evvirio.bpm.workflow;

import com.evvirio.bpm.model.WorkItem;

import java.util.ArrayList;

public class WorkflowHelper {

    private ArrayList<WorkItem> menutList;
    private static WorkflowHelper instance;

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static WorkflowHelper getInstance() {
        if (WorkflowHelper.instance == null) {
            WorkflowHelper.instance = new WorkflowHelper();
        }
        return WorkflowHelper.instance;
    }

    private WorkflowHelper() {

    }

    public ArrayList<WorkItem> getMenutList() {
        return menutList;
    }

    public void setMenutList(ArrayList<WorkItem> menutList) {
        this.menutList = menutList;
    }

}
