/*
 * Shows a searchable list of workflows the user can start and returns the chosen one's start URL
 * to the caller. afterViews fills the list from WorkflowHelper's cached menu list when there is
 * one, otherwise it calls setRefreshing(false). onRefresh asks WorkFlowServer.getWorkTask, and the
 * result arrives as an EventData whose op is getworktask_ok or getworktask_fail. Typed text
 * filters the adapter; tapping a non-leaf item toggles its expansion, while a leaf ends the screen
 * with RESULT_OK.
 */
package com.evvirio.bpm.workflow;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.activity.BaseFragmentActivity;
import com.evvirio.bpm.common.widget.LBListView;
import com.evvirio.bpm.common.widget.LBSearch;
import com.evvirio.bpm.helper.WorkflowHelper;
import com.evvirio.bpm.model.WorkItem;
import com.evvirio.bpm.workflow.adapter.WorkStartAdapter;
import com.evvirio.bpm.workflow.server.WorkFlowServer;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.lang.StringUtils;

@EActivity(R.layout.activity_personchoice)
public class WorkFlowStartActivity extends BaseFragmentActivity implements PullToRefreshBase.OnRefreshListener<ListView>,
		AdapterView.OnItemClickListener, LBSearch.SearchTextListener {

	@ViewById(R.id.pull_refresh_list)
	public LBListView lvList;
	@ViewById(R.id.lbsearch)
	public LBSearch etSearch;
	@ViewById(R.id.winhead)
	public View tvTitle;

	private WorkStartAdapter mWorkStartAdapter;

	private WorkFlowServer mWorkFlowServer;

	@AfterViews
	public void afterViews() {
		mWorkFlowServer = new WorkFlowServer();

		mNavigatorTitle.setLeftBtnText(R.string.cancel);
		mNavigatorTitle.setTitle(R.string.workflow_start);

		mWorkStartAdapter = new WorkStartAdapter(this);
		lvList.setAdapter(mWorkStartAdapter);
		lvList.setOnRefreshListener(this);
		etSearch.setOnSearchTextListener(this);
		lvList.setOnItemClickListener(this);
		lvList.setMode(PullToRefreshBase.Mode.DISABLED);
		if (WorkflowHelper.getInstance().getMenutList() != null) {
			showData(WorkflowHelper.getInstance().getMenutList());
		} else {
			lvList.setRefreshing(false);
		}
	}

	@Override
	public void onEventMainThread(EventData event) {
		super.onEventMainThread(event);
		lvList.onRefreshComplete();
		String op = event.getOp();
		// Any other op only passes to the base class and stops the refresh indicator.
		if (op.equals("getworktask_ok")) {
			ArrayList<WorkItem> result = (ArrayList<WorkItem>) event.get("result");
			showData(result);
		} else if (op.equals("getworktask_fail")) {
			showError((String) event.get("message"));
		}
	}

	/**
	 * Replaces the adapter's data, then reapplies any non-blank search text, so a reload keeps the
	 * list filtered to what the user typed.
	 */
	private void showData(ArrayList<WorkItem> result) {
		mWorkStartAdapter.notifyDataSetChanged(result);
		String key = etSearch.getText();
		if (StringUtils.isNotBlank(key)) {
			mWorkStartAdapter.getFilter().filter(key);
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		mWorkFlowServer.getWorkTask();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String key = s.toString();
		mWorkStartAdapter.getFilter().filter(key);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The WorkItem comes from the row view's tag, not from the position.
		WorkItem item = (WorkItem) view.getTag();
		if (!item.isLeaf()) {
			item.setExpand(!item.isExpand());
			mWorkStartAdapter.expaneList(item);
		} else {
			// For a leaf with ID 42, the url extra is
			// /StartWorkflow?Table=WORKFLOW_TOTASKS&Workflow=42.
			String url = String.format("/StartWorkflow?Table=WORKFLOW_TOTASKS&Workflow=%s", item.getId());

			Intent data = new Intent();
			data.putExtra("url", url);
			setResult(Activity.RESULT_OK, data);
			finish();
		}
	}

	/**
	 * The header's left view closes the screen without setting a result.
	 */
	@Click(R.id.left)
	public void clickOpenMenu() {
		finish();
	}
}
