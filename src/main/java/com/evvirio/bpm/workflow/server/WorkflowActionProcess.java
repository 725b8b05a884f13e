/*
 * Declares a static hook taking a workflow action JSON object; its body does no work.
 */
package com.evvirio.bpm.workflow.server;

import com.alibaba.fastjson.JSONObject;

/**
 * Workflow的动作
 */

public class WorkflowActionProcess {
    public static void processWorkAction(JSONObject json) {

    }
}
