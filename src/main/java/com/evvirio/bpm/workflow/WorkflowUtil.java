/*
 * Builds and launches the Intent that opens WorkflowActivity, carrying a layout model's form,
 * operators, task description and url as extras. The workflow id is attached only when one is
 * given.
 */
package com.evvirio.bpm.workflow;

import android.content.Context;
import android.content.Intent;

import com.evvirio.bpm.model.form.ObjectUILayout;

import org.apache.commons.lang.StringUtils;

public class WorkflowUtil {

    public static Intent createWorkflow(Context context, ObjectUILayout model, String wfId) {
        Intent i = new Intent();
        i.setClass(context, WorkflowActivity.class);
        i.putExtra("formObject", model.getForm());
        i.putParcelableArrayListExtra("operators", model.getOperators());
        i.putExtra("taskDescribe", model.getTaskDescribe());
        i.putExtra("url", model.getUrl());
        // A null or empty wfId adds no extra at all, so the receiving activity sees the id as
        // absent rather than blank.
        if (StringUtils.isNotEmpty(wfId)) {
            i.putExtra("wfId", wfId);
        }
        return i;
    }

    public static void showWorkflow(Context context, ObjectUILayout model, String wfId) {
        Intent i = createWorkflow(context, model, wfId);
        context.startActivity(i);
    }

    public static void showWorkflow(Context context, ObjectUILayout model) {
        showWorkflow(context, model, null);
    }
}
