package com.evvirio.bpm.form.event;

import com.evvirio.bpm.workflow.model.ChooseUserList;

/**
 * One node of a "hierarchy" user answer, parsed by fastjson. It is a ChooseUserList.User, so the
 * parsed list can be handed on as users of the invitee tree.
 */
public class CommuUser extends ChooseUserList.User {
}
