/*
 * Holds one workflow monitoring record: step, action, caller, status, summary, and start and
 * finish times, all as strings. Only getFinishTime changes a value, turning a missing finish time
 * into an empty string.
 */
package com.evvirio.bpm.model;

import android.text.TextUtils;

/**
 * <p>
 * <abbr title="集团">JT</abbr>流程监控
 * <p>
 */
public class WorkMonitor {
	/**
	 * <p>
	 * 实体ID
	 */
	private String id;
	/**
	 * <p>
	 * 	 状态
	 */
	private String Status;
	/**
	 * <p>
	 * 提交人
	 */
	private String Caller;
	/**
	 * <p>
	 * 动作
	 */
	private String ActionName;
	/***
	 * <p>
	 * 结束时间
	 */
	private String FinishTime;
	/***
	 * <p>
	 * 环节
	 */
	private String StepName;
	/***
	 * <p>
	 * 开始时间
	 */
	private String StartTime;
	/**
	 * <p>
	 * 摘要
	 */
	private String Summary;

	public WorkMonitor() {

	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getStatus() {
		return Status;
	}

	public void setStatus(String status) {
		Status = status;
	}

	public String getCaller() {
		return Caller;
	}

	public void setCaller(String caller) {
		Caller = caller;
	}

	public String getActionName() {
		return ActionName;
	}

	public void setActionName(String actionName) {
		ActionName = actionName;
	}

	/**
	 * TextUtils.isEmpty is true for both null and "". A record whose FinishTime was never set
	 * therefore returns "", so callers can display it without a null check.
	 */
	public String getFinishTime() {

		return TextUtils.isEmpty(FinishTime) ? "" : FinishTime;
	}

	public void setFinishTime(String finishTime) {
		FinishTime = finishTime;
	}

	public String getStepName() {
		return StepName;
	}

	public void setStepName(String stepName) {
		StepName = stepName;
	}

	/**
	 * StartTime gets no such default, so getStartTime can still return null.
	 */
	public String getStartTime() {
		return StartTime;
	}

	public void setStartTime(String startTime) {
		StartTime = startTime;
	}

	public String getSummary() {
		return Summary;
	}

	public void setSummary(String summary) {
		Summary = summary;
	}

}
