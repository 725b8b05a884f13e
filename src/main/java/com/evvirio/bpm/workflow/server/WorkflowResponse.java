/*
 * String identifiers that tag the kind of workflow response, such as a choose-user step, a dialog
 * form, a choice result or a step, on top of OperatorResponse.
 */
package com.evvirio.bpm.workflow.server;

import com.evvirio.bpm.operator.OperatorResponse;

public class WorkflowResponse extends OperatorResponse {
	public static final String TYPE_WF_CHOOSE_COMMUSER = "ChooseCommUser";
	public static final String TYPE_WF_CHOOSE_USER = "ChooseUser";
	public static final String TYPE_WF_FORM = "dialogForm";
	public static final String TYPE_WF_CHOOSE_RESULT = "LBChooseResult";
	public static final String TYPE_WF_STEP = "step";
}
