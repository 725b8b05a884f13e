/*
 * Collects fixed string keys and values for workflow record types, workflow commands, form context
 * settings and extend-button operation labels, plus one modify flag. Nothing here is computed;
 * other code reads these values directly, so changing one changes every place that uses it.
 */
package com.evvirio.bpm.form.model;

public class FormConstant {

	/**
	 * 流程审批 KEY 定义
	 */

	/**
	 * 流程审批记录保存类型: 描述
	 */
	public static final String WF_TO_COMM_START = ".type.ToCommStart";
	/**
	 * 流程审批记录保存类型: 请示拿章意见
	 */
	public static final String WF_IN_COMM_START = ".type.InCommStart";
	/**
	 * 流程审批记录保存类型: 请示意见
	 */
	public static final String WF_IN_COMM_SUBMIT = ".type.InCommSubmit";
	/**
	 * 流程运行参数
	 */
	public static final String WF_APPROVIE_SIGN = ".approveSign";
	/**
	 * 流程命令值
	 */
	public static final String WF_COMMAND = "#WFCommand";
	/**
	 * 流程保存
	 */
	public static final String WF_SAVE = "WorkSave";

	/**
	 * The reject and kill command values sit beside WF_SAVE as plain words, unlike the entries
	 * that start with a dot.
	 */
	public static final String WF_REJECT = "WorkReject";


	public static final String WF_KILL = "WorkKill";

	public static final String WF_REASSIGN = ".Reassign";

	/**
	 * Form Context 配置参数
	 */
    public static final String AddHypotObj = "AddHypotObj";
    public static final String ModifyHypotObj = "ModifyHypotObj";
    public static final String RemoveHypotObj = "RemoveHypotObj";
    public static final String ViewHypotObj = "ViewHypotObj";

	/**
	 * Extend 操作标签
	 */
	public static final String OP_VIEW = "View";
	public static final String OP_UPDATE = "Update";
	public static final String OP_ADD = "Add";
	public static final String OP_DELETE = "Delete";
	public static final String OP_BATCHDELETE = "BatchDel";

	public static final int FLAG_MODIFY = 1;
}
