/*
 * Converts a fastjson object describing a user-choice step into a ChooseUserList model, then wraps
 * that model in a one-section FormObject that holds an invitee picker and a subject field.
 * parseChooseUser reads the scalar fields first. It then reads three optional blocks: approve
 * modes, a paged user list with its record definition and records, and an available-users array.
 * parserChooseCommUser calls it first and builds the form around the result.
 */
package com.evvirio.bpm.workflow.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.evvirio.bpm.form.model.Column;
import com.evvirio.bpm.form.model.ControlType;
import com.evvirio.bpm.form.model.FormObject;
import com.evvirio.bpm.form.model.InviteeColumn;
import com.evvirio.bpm.form.model.Section;
import com.evvirio.bpm.model.PageInfo;
import com.evvirio.bpm.model.form.Record;
import com.evvirio.bpm.model.form.RecordDefine;
import com.evvirio.bpm.object.server.ObjectDataParser;
import com.evvirio.bpm.workflow.model.ApproveMode;
import com.evvirio.bpm.workflow.model.ChooseUserList;

import java.util.ArrayList;

public class WorkflowDao {
	/**
	 * Absent keys leave fields at their defaults: getString gives null, getBooleanValue gives
	 * false. Each nested block is read only when its key is present.
	 */
	public static ChooseUserList parseChooseUser(JSONObject json) {
		ChooseUserList model = new ChooseUserList();
		model.setType(json.getString("type"));
		model.setTitle(json.getString("title"));
		model.setActionUrl(json.getString("actionUrl"));
		model.setQueryUrl(json.getString("queryUrl"));
		model.setVerifyMul(json.getBooleanValue("verifyMul"));
		model.setSelectedApproveMode(json.getString("selectedApproveMode"));
		JSONArray array = json.getJSONArray("approveModes");
		if (array != null) {
			// Each approveModes entry becomes one ApproveMode with text and value, in array order.
			// A missing array leaves approve modes unset rather than empty.
			ArrayList<ApproveMode> list = new ArrayList<ApproveMode>(array.size());
			for (int i = 0; i < array.size(); i++) {
				JSONObject tmp = array.getJSONObject(i);
				ApproveMode approveMode = new ApproveMode();
				approveMode.setText(tmp.getString("text"));
				approveMode.setValue(tmp.getString("value"));
				list.add(approveMode);
			}
			model.setApproveModes(list);
		}
		if(json.containsKey("userList")) {
			JSONObject tmp = json.getJSONObject("userList");
			ChooseUserList.UserList userList = new ChooseUserList.UserList();
			model.setUserList(userList);
			JSONObject modelJson = tmp.getJSONObject("model");
			if(modelJson != null) {
				// A model that fails to deserialize is dropped silently. The user list then has no
				// model, but its data and pageInfo are still read.
				try {
					RecordDefine modelDefine = JSON.parseObject(modelJson.toString(), RecordDefine.class);
					userList.setModel(modelDefine);
				} catch(Exception ex) {}
			}
			JSONArray dataArray = tmp.getJSONArray("data");
			if(dataArray != null) {
				// The list is pre-sized to the raw array, and ObjectDataParser.transferRecords
				// fills it from that array.
				ArrayList<Record> records = new ArrayList<Record>(dataArray.size());
				ObjectDataParser.transferRecords(records, dataArray);
				userList.setDatas(records);
			}
			JSONObject pageInfoJson = tmp.getJSONObject("pageInfo");
			if(pageInfoJson != null) {
				// Missing numeric pageInfo fields read as 0, and hasMore reads as false.
				PageInfo pageInfo = new PageInfo();
				userList.setPageInfo(pageInfo);
				pageInfo.setHasMore(pageInfoJson.getBooleanValue("hasMore"));
				pageInfo.setCount(pageInfoJson.getIntValue("count"));
				pageInfo.setPageSize(pageInfoJson.getIntValue("pageSize"));
				pageInfo.setPageNo(pageInfoJson.getIntValue("pageNo"));
			}
		}
		if(json.containsKey("availableUsers")) {
			// The value is turned back into a string and parsed with a TypeReference, so the
			// generic element type ChooseUserList.User is kept despite erasure.
			String str = json.getString("availableUsers");
			model.setAvailableUsers(JSON.parseObject(str, new TypeReference<ArrayList<ChooseUserList.User>>(){}));
		}
		return model;
	}

	public static FormObject parserChooseCommUser(JSONObject json) {
		ChooseUserList model = parseChooseUser(json);
		FormObject formObject = new FormObject();
		// The selectUser and verifyCode parameters are appended to the parsed action URL as a raw
		// string.
		formObject.setActionUrl(model.getActionUrl()+"&selectUser=true&verifyCode=chooseOwner");
		formObject.setTitle(model.getTitle());
		formObject.setSections(new ArrayList<Section>(1));
		Section section = new Section();
		section.setColumns(new ArrayList<Column>(2));
		formObject.getSections().add(section);
		// The invitee column must not be blank. It carries the whole parsed ChooseUserList, so the
		// picker has its type, URLs, approve modes and user list.
		InviteeColumn column = new InviteeColumn();
		column.setKey("invitee");
		column.setTitle("邀请对象");
		column.setAllowBlank(false);
		column.setType(ControlType.LBCommuicationInviteeElement.name());
		column.setBlankText("邀请对象不允许为空");
		column.setChooseUserList(model);
		Column col1 = new Column();
		col1.setType(ControlType.LBTextareaElement.name());
		col1.setKey("subject");
		col1.setTitle("主题");
		col1.setAllowBlank(false);
		col1.setBlankText("主题不允许空值");

		// Order within the section is invitee first, then subject.
		section.getColumns().add(column);
		section.getColumns().add(col1);
		return formObject;
	}
}
