/*
 * Holds the data for one list or form screen on top of RetModel: object name and title, paging
 * info, an operator list, a RecordDefine column model, the row list, search parameters, a form and
 * a Chart. Besides plain getters and setters, three helpers read this stored state: supportMulti
 * and getOperators scan operators by recType, and dataIsEmpty checks the rows. All three treat a
 * null list the same as an empty one.
 */
package com.evvirio.bpm.model.form;

import com.evvirio.bpm.form.model.FormObject;
import com.evvirio.bpm.model.PageInfo;
import com.evvirio.bpm.model.RetModel;

import java.util.ArrayList;
import java.util.List;

public class ObjectUILayout extends RetModel {
	private String objectName;//表单名 flow  proc
	private String title;

	private String token;
	private String url;
	/**
	 * Defaults to true, unlike load, which starts false; a caller must call setSearchBar(false) to
	 * turn it off.
	 */
	private boolean searchBar = true;//搜索栏

	private PageInfo pageInfo;//分页
	private ArrayList<Operator> operators;//操作
	private RecordDefine model;//表头 数据字段映射  字段类型 字段名称 字段key
	/**
	 * May stay null; dataIsEmpty reports null and an empty list alike.
	 */
	private List<Record> datas;//表体
	private FormObject parameter;//参数内容（可做搜索参数）
	private String taskDescribe;//任务描述
	private FormObject form;//form表单
	private String commandUrl;
	private String target;
	private boolean load;//加载
	private Chart chart;

	public Chart getChart() {
		return chart;
	}

	public void setChart(Chart chart) {
		this.chart = chart;
	}

	public String getObjectName() {
		return objectName;
	}

	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isSearchBar() {
		return searchBar;
	}

	public void setSearchBar(boolean searchBar) {
		this.searchBar = searchBar;
	}

	public PageInfo getPageInfo() {
		return pageInfo;
	}

	public void setPageInfo(PageInfo pageInfo) {
		this.pageInfo = pageInfo;
	}

	public ArrayList<Operator> getOperators() {
		return operators;
	}

	public void setOperators(ArrayList<Operator> operators) {
		this.operators = operators;
	}

	public RecordDefine getModel() {
		return model;
	}

	public void setModel(RecordDefine model) {
		this.model = model;
	}

	public List<Record> getDatas() {
		return datas;
	}

	public void setDatas(List<Record> datas) {
		this.datas = datas;
	}

	public FormObject getParameter() {
		return parameter;
	}

	public void setParameter(FormObject parameter) {
		this.parameter = parameter;
	}

	public String getTaskDescribe() {
		return taskDescribe;
	}

	public void setTaskDescribe(String taskDescribe) {
		this.taskDescribe = taskDescribe;
	}

	public FormObject getForm() {
		return form;
	}

	public void setForm(FormObject form) {
		this.form = form;
	}

	public String getCommandUrl() {
		return commandUrl;
	}

	public void setCommandUrl(String commandUrl) {
		this.commandUrl = commandUrl;
	}

	public boolean isLoad() {
		return load;
	}

	public void setLoad(boolean load) {
		this.load = load;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getTarget() {
		return target;
	}

	/**
	 * 是否支持多选
	 */
	public boolean supportMulti() {
		// No operators at all means no multi-select, so a null or empty list returns false without
		// scanning.
		if (operators == null || operators.isEmpty()) {
			return false;
		}
		int size = operators.size();
		for (int i = 0; i < size; i++) {
			Operator op = operators.get(i);
			// One operator with recType 2 is enough; the scan stops at the first match.
			if (op.getRecType() == 2) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns a new list of the operators whose recType equals any of the given values, kept in
	 * stored order; for example, recTypes [1, 2, 3, 2] filtered with (2, 3) yield the second,
	 * third and fourth operators, while calling with no arguments yields an empty list.
	 */
	public ArrayList<Operator> getOperators(int... type) {
		if (null == operators || operators.isEmpty()) {
			// A fresh empty list rather than null, so callers can iterate the result directly.
			return new ArrayList<Operator>(0);
		}

		// Boxes the varargs into a list so contains can test each operator's recType; repeated
		// values in type change nothing.
		ArrayList<Integer> typeList = new ArrayList<Integer>();
		for (int i = 0; i < type.length; i++) {
			typeList.add(type[i]);
		}

		ArrayList<Operator> resultOp = new ArrayList<Operator>();
		int size = operators.size();
		for (int i = 0; i < size; i++) {
			Operator op = operators.get(i);
			if (typeList.contains(op.getRecType())) {
				resultOp.add(op);
			}
		}
		return resultOp;
	}

	public boolean dataIsEmpty() {
		return datas == null || datas.size() == 0;
	}

	public static class Chart {
		private int type;
		private String name;
		private ArrayList<Chart> supports;

		public ArrayList<Chart> getSupports() {
			return supports;
		}

		public void setSupports(ArrayList<Chart> supports) {
			this.supports = supports;
		}


		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		/**
		 * True only when the supports list exists and holds at least one Chart; a null or empty
		 * list gives false.
		 */
		public boolean hasOtherChart() {
			return supports != null && supports.size() != 0;
		}
	}
}
