/*
 * Shows a paged, swipeable list of records for one DataListColumn of a form, and runs the add,
 * edit, delete and extension operations the column allows. afterViews builds the operator list
 * once, splits it between the title bar, the bottom selection bar and the row swipe menu, and then
 * starts the first refresh. The HTTP callbacks here do not update views themselves: each posts an
 * EventData through EventHelper, and onEventMainThread dispatches on its op name to update the
 * adapter, open forms or show errors. Add and edit run in HypotObjEditActivity_ under request code
 * 1001, and onActivityResult merges the returned record into the adapter. onBackPressed reports
 * record-count and column changes to the caller.
 */
package com.evvirio.bpm.form.event;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.EventHelper;
import com.evvirio.bpm.common.activity.BaseFragmentActivity;
import com.evvirio.bpm.common.http.BaseResponseHandler;
import com.evvirio.bpm.common.http.HttpServer;
import com.evvirio.bpm.common.http.RequestParams;
import com.evvirio.bpm.common.widget.LBListView;
import com.evvirio.bpm.common.widget.LBNavigatorTitle;
import com.evvirio.bpm.common.widget.OperatorPopWindow;
import com.evvirio.bpm.common.widget.dialog.OnDialogClickListener;
import com.evvirio.bpm.common.widget.dialog.WrapDialogFragment;
import com.evvirio.bpm.form.FormServer;
import com.evvirio.bpm.form.FormUtil;
import com.evvirio.bpm.form.dao.FormDao;
import com.evvirio.bpm.form.model.Column;
import com.evvirio.bpm.form.model.DataListColumn;
import com.evvirio.bpm.form.model.EventResponse;
import com.evvirio.bpm.form.model.ExtendButton;
import com.evvirio.bpm.form.model.FormObject;
import com.evvirio.bpm.helper.AppSession;
import com.evvirio.bpm.model.RetModel;
import com.evvirio.bpm.model.form.ObjectUILayout;
import com.evvirio.bpm.model.form.Operator;
import com.evvirio.bpm.model.form.OperatorUtil;
import com.evvirio.bpm.model.form.Record;
import com.evvirio.bpm.object.server.ObjectDataParser;
import com.evvirio.bpm.object.view.ObjectListView;
import com.evvirio.bpm.object.view.OperatorPopBar;
import com.evvirio.bpm.object.view.SwipeListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.Headers;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.DimensionRes;
import org.apache.commons.lang.StringUtils;

@EActivity(resName = "form_datalist")
public class DataListActivity extends BaseFragmentActivity implements LBNavigatorTitle.MenuLeftClick,
		LBNavigatorTitle.MenuRightClick, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView>,
		LBListView.OnScrollWaitingListener, OperatorPopBar.CancelSelect {

	/**
	 * Passed as the "type" extra to HypotObjEditActivity_ and compared again in onActivityResult
	 * to choose between adding and updating a row; it must stay distinct from TYPE_EDIT.
	 */
	public static final int TYPE_ADD = 1;
	public static final int TYPE_EDIT = 2;

	@ViewById(resName = "lvList")
	public ObjectListView lvList;

	@ViewById(resName = "flBody")
	public FrameLayout flBody;

	@ViewById(resName = "opbController")
	public OperatorPopBar popBar;

	@Extra("column")
	public DataListColumn column;

	@Extra("url")
	public String url;

	@Extra("formUrl")
	public String formUrl;

	@Extra("formObject")
	public FormObject formObject;

	@DimensionRes(resName = "swipt_button")
	public float swiptSize;

	/**
	 * Pages in list data for the current url; used by onRefresh and onScrollWaiting.
	 */
	private DataServer mDataServer;

	/**
	 * Popup holding the title-bar operators; created only when there is more than one of them, so
	 * onMenuRightClick checks it for null.
	 */
	private OperatorPopWindow mMenuOperator;
	/**
	 * Popup for the row operators beyond the first two; created on first use and reused by
	 * showMoreOperators.
	 */
	private OperatorPopWindow mPopWindow;

	private DataListAdapter adapter;

	/**
	 * 界面定义
	 */
	private ObjectUILayout uiLayout;

	/**
	 * 操作权限
	 */
	private ArrayList<Operator> allOperators = null;

	/**
	 * 列表中被勾选的项
	 */
	private Set<Record> checkeds = new HashSet<Record>();

	@AfterViews
	public void afterViews() {
		// Steps run in order: title, then the operator list, which both button builders and the
		// swipe setup read, then the adapter, and finally the refresh that loads page one.
		mDataServer = new DataServer();
		mNavigatorTitle.setTitle(column.getTitle());
		mNavigatorTitle.setLeftBtnDrawable(R.drawable.back, this);

		// 右上角可能没有增加按钮,会有一些其他按钮
		allOperators = createOperator();

		buildTopButton();

		buildBottomButton();

		boolean allowEdit = column.isAllowEdit();
		boolean allowDelete = column.isAllowDelete();

		final List<Operator> currents = OperatorUtil.getOperators(
				allOperators, 1);
		// With no row-level operators, swiping is turned off entirely.
		if (currents.size() == 0) {
			lvList.getSwipeListView().setSwipeMode(SwipeListView.SWIPE_MODE_NONE);
		} else {
			lvList.getSwipeListView().setSwipeMode(SwipeListView.SWIPE_MODE_LEFT);
			// At most three swipe buttons are shown. For example, with two operators and swiptSize
			// 60 px on a 720 px wide list, the row slides until 600 px remains, exposing 120 px of
			// buttons.
			final int swipeCap = currents.size() < 3 ? currents.size() : 3;
			final float size = swiptSize * swipeCap;
			// Posted so the offset is computed after layout, when lvList.getWidth() returns the
			// measured width instead of zero.
			lvList.getSwipeListView().post(new Runnable() {
				public void run() {
					lvList.getSwipeListView().setOffsetLeft(
							lvList.getWidth() - size);
				}
			});
		}
		// The edit and delete flags are read straight from the column, not from the operator list.
		adapter = new DataListAdapter(this, lvList, allowEdit, allowDelete);
		lvList.setAdapter(adapter);
		lvList.setOnItemClickListener(this);
		lvList.setOnRefreshListener(this);
		lvList.setRefreshing(false);
	}

	// 底部按钮,勾选记录后显示
	private void buildBottomButton() {
		List<Operator> operators = OperatorUtil.getOperators(allOperators,
				2);
		if (operators != null && !operators.isEmpty()) {
			// Buttons at indices 0 to 2 are bound with false as the first argument of bindButton,
			// and every later one with true.
			final int limit = 2;
			popBar.setOnCancelSelect(this);
			final int number = operators.size();
			popBar.removeAllButtons();
			for (int i = 0; i < number; i++) {
				final Operator operator = operators.get(i);
				// Each listener captures its own final Operator, so every button runs the operator
				// at its own position.
				popBar.bindButton(i > limit, operator.getText(),
						new View.OnClickListener() {
							public void onClick(View v) {
								popBar.hidden();
								execOperator(operator);
							}
						});
			}
		}
	}

	private void buildTopButton() {
		// Title-bar operators are those OperatorUtil returns for codes 0, 3, 4 and 5; with none,
		// the right button is left unset.
		List<Operator> operators = OperatorUtil.getOperators(allOperators,
				0, 3, 4, 5);

		if (operators == null || operators.isEmpty()) {
			return;
		}
		// 如果是新增按钮，按照标准处理
		if (operators.size() == 1) {
			final Operator op = operators.get(0);
			// A lone add operator gets the standard plus icon; any other lone operator is shown as
			// text.
			if ("AddHypotObj".equals(op.getName())) {
				mNavigatorTitle.setRightBtnDrawable(R.drawable.addb,
						new LBNavigatorTitle.MenuRightClick() {
							public void onMenuRightClick(View v) {
								execOperator(op);
							}
						});
			} else {
				// Labels longer than three characters use the third title button in place of the
				// normal right button.
				if (op.getText().length() > 3) {
					mNavigatorTitle.hiddenRightBtn();
					mNavigatorTitle.showRightBtn3();
					mNavigatorTitle.setRightBtnText3(operators.get(0).getText(),
							new LBNavigatorTitle.MenuRightClick3() {
								public void onMenuRightClick3(View v) {
									execOperator(op);
								}
							});
				} else {
					mNavigatorTitle.setRightBtnText(operators.get(0).getText(),
							new LBNavigatorTitle.MenuRightClick() {
								public void onMenuRightClick(View v) {
									execOperator(op);
								}
							});
				}
			}
		} else {
			// With several operators, the right button opens mMenuOperator, which onMenuRightClick
			// shows.
			mNavigatorTitle.setRightBtnDrawable(R.drawable.menu_more, this);
			mMenuOperator = new OperatorPopWindow(this);

			int number = operators.size();
			for (int i = 0; i < number; i++) {
				final Operator operator = operators.get(i);
				Button item = (Button) View.inflate(this,
						R.layout.operator_list_info, null);
				item.setText(operator.getText());
				item.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						mMenuOperator.dismiss();
						execOperator(operator);
					}
				});
				mMenuOperator.bindButton(item);
			}
		}
	}
	
	/**
	 * Runs a title or bottom-bar operator with no record attached.
	 */
	public void execOperator(Operator operator) {
		execOperator(operator, null);
	}

	@Override
	public void onMenuLeftClick(View v) {
		this.onBackPressed();
	}

	/**
	 * 点击了记录，查看详细
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only rows whose tag is a Record open a detail view; other rows are ignored.
		if (view.getTag() instanceof Record) {
			Record record = (Record) view.getTag();
			viewHypotObj(record.getId());
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
		// A pull-to-refresh starts again from the first page; url may already have been replaced
		// by the server-supplied url from an earlier load.
		lvList.resetPage();
		mDataServer.loadData(url, lvList.getPage(), null);
	}

	@Override
	public void onScrollWaiting(AbsListView view, int scrollState) {
		lvList.showWaiting();
		// Reaching the end of the list asks for the next page.
		lvList.pageIncrease();
		mDataServer.loadData(url, lvList.getPage(), null);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onEventMainThread(EventData event) {
		super.onEventMainThread(event);

		// Every event, whatever its op, ends the refresh animation, resets the list and dismisses
		// loading dialog 12, so each request started with showDialogFragment(12) is closed here.
		lvList.onRefreshComplete();
		lvList.reset();
		dismissDialogFragment(12);

		if (event.getOp().equals("loadData")) {
			RetModel ret = (RetModel) event.get("result");
			if (ret.isSuccess()) {
				// A successful load result is cast to ObjectUILayout, so loadData must deliver
				// that subtype.
				uiLayout = (ObjectUILayout) ret;

				if (uiLayout.getUrl() != null) {
					url = uiLayout.getUrl();
				}
				// Attaches the locally built operators to the layout.
				uiLayout.setOperators(allOperators);

				lvList.setHasMore(uiLayout.getPageInfo().isHasMore());
				// The second argument is true only for page one, which tells the adapter whether
				// the data set starts fresh.
				adapter.notifyDataSetChanged(uiLayout, lvList.getPage() == 1);
			} else {
				showError(ret.getMessage());
			}
		} else if (event.getOp().equals("ViewHypotObj")) {
			boolean success = (Boolean) event.get("success");
			String message = (String) event.get("message");
			if (success) {
				FormObject formObject = (FormObject) event.get("result");
				FragmentTransaction ft = getSupportFragmentManager()
						.beginTransaction();
				// The detail fragment replaces the body and is added to the back stack, so Back
				// returns to the list instead of leaving the activity.
				Fragment fragment = HypotObjFragment_.builder()
						.actionUrl(formUrl).formObject(formObject)
						.column(column).id((String) event.get("id")).build();
				ft.replace(R.id.flBody, fragment).addToBackStack(null);
				ft.commit();
			} else {
				showError(message);
			}
		} else if (event.getOp().equals("AddHypotObj")) {
			boolean success = (Boolean) event.get("success");
			String message = (String) event.get("message");
			if (success) {
				// 得到表单的内容
				FormObject formObject = (FormObject) event.get("result");
				// The result comes back to onActivityResult under request code 1001.
				HypotObjEditActivity_.intent(this)
					.type(TYPE_ADD).formObject(formObject)
					.responseForm(false).startForResult(1001);
			} else {
				showError(message);
			}
		} else if (event.getOp().equals("clickHypotObj")) {
			Record record = (Record) event.get("model");
			viewHypotObj(record.get("id"));
		} else if (event.getOp().equals("deleteHypotObj")) {
			final Record record = (Record) event.get("model");
			Bundle args = new Bundle();
			OnDialogClickListener dialogClickListener = new OnDialogClickListener() {
	
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					deleteHypotObj(record.getId());
				}
			};
			// The listener travels in the Bundle under "postive_click", the same key
			// onCreateDialogFramgent reads for dialog 11.
			args.putParcelable("postive_click", dialogClickListener);
			showDialogFragment(11, args);
		} else if (event.getOp().equals("ModifyHypotObj")) {
			boolean success = (Boolean) event.get("success");
			if (success) {
				// 得到表单的内容
				FormObject formObject = (FormObject) event.get("result");
				HypotObjEditActivity_.intent(this)
					.type(TYPE_EDIT).formObject(formObject)
					.responseForm(false).startForResult(1001);
			} else {
				showError((String) event.get("message"));
			}
		} else if (event.getOp().equals("RemoveHypotObj")) {
			// The server's id removes the matching row from the adapter.
			String id = (String) event.get("result");
			deleteRecord(id);
		} else if (event.getOp().equals("execOperator")) {
			// Row-level operators chosen in the adapter come back here with their Record attached.
			execOperator((Operator) event.get("result"),
					(Record) event.get("model"));
		} else if (event.getOp().equals("checkSelect")) {
			checkSelect(event);
		} else if (event.getOp().equals("CancelSelect")) {
			cancelSelect();
		} else if (event.getOp().equals("recordClick")) {
			Record record = (Record) event.get("model");
			viewHypotObj(record.getId());
		} else if (event.getOp().equals("showMoreOperators")) {
			showMoreOperators((List<Operator>)event.get("result"));	
		} else if (event.getOp().equals("eventSource")) {
			EventResponse response = (EventResponse)event.get("result");
			if (response != null) {
				processEventRespose(response);	
			} else {
				showError((String) event.get("message"));
			}
		} else if (event.getOp().equals("reloadForm")) {
			// The server's reloaded form is sent back to the caller as the result, and the list
			// closes.
			String responseString = (String)event.get("result");
			JSONObject json = JSON.parseObject(responseString);
			if (json.containsKey("form")) {
				FormObject formObject = FormDao.parserForm(json.getJSONObject("form"));
				Intent intent = new Intent();
				intent.putExtra("formObject", formObject);
				setResult(Activity.RESULT_OK, intent);
				this.finish();
			}
		}

		// Any row left swiped open is closed after each event.
		lvList.getSwipeListView().closeOpenedItems();
	}

	private void showMoreOperators(List<Operator> operators) {
		if (mPopWindow == null) {
			mPopWindow = new OperatorPopWindow(this);
		}
		// The first two operators are skipped here; only the rest go into the popup. For example,
		// with five operators the array holds three buttons, for indices 2, 3 and 4.
		View[] views = new View[operators.size() - 2];
		for (int i = 2; i < operators.size(); i++) {
			final Operator operator = operators.get(i);
			Button btnPhoto = (Button) View.inflate(this,
					R.layout.operator_list_info, null);
			btnPhoto.setText(operator.getText());
			views[i-2] = btnPhoto;
			btnPhoto.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					execOperator(operator);
					mPopWindow.dismiss();
				}
			});
		}
		mPopWindow.bindButton(views);
		mPopWindow.show();
	}

	/**
	 * Clears only this activity's selection; cancelClick also clears the adapter's check marks.
	 */
	private void cancelSelect() {
		checkeds.clear();
		popBar.hidden();
	}

	/**
	 * 勾选某些项目
	 */
	private void checkSelect(EventData event) {
		Record model = (Record) event.get("model");
		Boolean check = (Boolean) event.get("checked");
		// A missing "checked" value counts as unchecked, so the record is removed.
		if (check != null && check) {
			checkeds.add(model);
		} else {
			checkeds.remove(model);
		}
		// The bottom bar is visible exactly while at least one record is checked.
		if (checkeds.isEmpty()) {
			popBar.hidden();
		} else {
			popBar.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
			// Results without a "record" extra, or with a type other than TYPE_ADD or TYPE_EDIT,
			// change nothing.
			if (intent.hasExtra("record")) {
				int type = intent.getIntExtra("type", 0);
				String data = intent.getStringExtra("record");
				if (type == TYPE_ADD) {
					addRecord(data);
				} else if (type == TYPE_EDIT) {
					updateRecord(data);
				}
			}
		} 
	}

	/**
	 * Shows loading dialog 12 and asks the form url for the record's form; the callback adds the
	 * id to the event so the detail fragment built in onEventMainThread receives it.
	 */
	public void viewHypotObj(final String id) {
		showDialogFragment(12);

		HttpServer httpServer = AppSession.getInstance().getHttpServer();
		RequestParams params = new RequestParams();
		params.add("Column", column.getKey());
		params.add("EVENT_SOURCE", "ViewHypotObj");
		params.add("HYPOT_ID", id);
		httpServer.post(formUrl, params, new BaseResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Headers headers,
					String responseString) {
				JSONObject json = JSONObject.parseObject(responseString);
				boolean success = json.getBooleanValue("success");
				String message = json.getString("message");
				EventData data = new EventData("ViewHypotObj");
				if (json.containsKey("form")) {
					FormObject formObject = FormDao.parserForm(json
							.getJSONObject("form"));
					data.put("result", formObject);
				}
				data.put("success", success);
				data.put("message", message);
				data.put("id", id);
				EventHelper.post(data);
			}
		});
	}

	/**
	 * Posts the add request to the form url; the callback packs success, message and any parsed
	 * form into an event.
	 */
	public void addHypotObj() {
		showDialogFragment(12);

		HttpServer httpServer = AppSession.getInstance().getHttpServer();
		RequestParams params = new RequestParams();
		params.add("Column", column.getKey());
		params.add("EVENT_SOURCE", "AddHypotObj");
		httpServer.post(formUrl, params, new BaseResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Headers headers,
					String responseString) {
				JSONObject json = JSONObject.parseObject(responseString);
				boolean success = json.getBooleanValue("success");
				String message = json.getString("message");
				EventData data = new EventData("addHypotObj");
				if (json.containsKey("form")) {
					FormObject formObject = FormDao.parserForm(json
							.getJSONObject("form"));
					data.put("result", formObject);
				}
				data.put("success", success);
				data.put("message", message);
				EventHelper.post(data);
			}
		});
	}

	/**
	 * Opens the operator popup when there are several title-bar operators.
	 */
	public void onMenuRightClick(View v) {
		if (mMenuOperator != null) {
			mMenuOperator.show();
		}
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();		
		// "count" is added only when the adapter's number of records differs from the count the
		// column arrived with.
		if (column.getRecordCount() != adapter.getRecordCount()) {
			intent.putExtra("count", adapter.getRecordCount());
		}
		// When an extension response changed columns, the form is returned as well so the caller
		// can refresh it.
		if (updateColumns) {
			intent.putExtra("updateColumns", true);
			intent.putExtra("formObject", formObject);
		}
		setResult(Activity.RESULT_OK, intent);
		super.onBackPressed();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public DialogFragment onCreateDialogFramgent(int id, Bundle args) {
		// Id 12 is a loading dialog that cannot be cancelled; id 11 is the delete confirmation
		// whose positive button uses the listener passed in args.
		if (id == 12) {
			return new WrapDialogFragment().setType(
					WrapDialogFragment.LOADING).setDialogCancelable(false);
		} else if (id == 11) {
			return new WrapDialogFragment().setType(WrapDialogFragment.CONFIRM)
					.setResources(getResources()).setDialogTitle(R.string.tishi)
					.setMessage(R.string.sure_delete_message).setPositiveButton(
							R.string.confirm, (OnDialogClickListener) args
									.getParcelable("postive_click"))
					.setNegativeButton(R.string.cancel, null);
		}

		return super.onCreateDialogFramgent(id, args);
	}

	/**
	 * Sends RemoveHypotObj for one record; the id the server returns is routed to deleteRecord by
	 * onEventMainThread.
	 */
	private void deleteHypotObj(final String id) {
		HttpServer httpServer = AppSession.getInstance().getHttpServer();
		RequestParams params = new RequestParams();
		params.add("Column", column.getKey());
		params.add("EVENT_SOURCE", "RemoveHypotObj");
		params.add("HYPOT_ID", id);
		httpServer.post(formUrl, params, new BaseResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Headers headers,
					String responseString) {
				JSONObject json = JSONObject.parseObject(responseString);
				boolean success = json.getBooleanValue("success");
				String message = json.getString("message");
				EventData data = new EventData("RemoveHypotObj");
				if (json.containsKey("id")) {
					data.put("result", json.getString("id"));
				}
				data.put("success", success);
				data.put("message", message);
				EventHelper.post(data);
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 可能正在划菜单
		lvList.getSwipeListView().closeOpenedItems();
	}

	/**
	 * 生成数据列表界面的操作权限
	 */
	private ArrayList<Operator> createOperator() {
		// Built-in operators come first in a fixed order of add, delete, edit, then the column's
		// extension buttons with their own record types. Only the built-in ones carry formUrl.
		ArrayList<Operator> list = new ArrayList<Operator>();
		// 新增
		if (column.isAllowNew()) {
			Operator operator = new Operator();
			operator.setRecType(0);
			operator.setText("新增");
			operator.setName("AddHypotObj");
			operator.setUrl(formUrl);
			list.add(operator);
		}
		// 删除
		if (column.isAllowDelete()) {
			Operator operator = new Operator();
			operator.setRecType(1);
			operator.setText("删除");
			operator.setName("RemoveHypotObj");
			operator.setUrl(formUrl);
			list.add(operator);
		}
		// 编辑
		if (column.isAllowEdit()) {
			Operator operator = new Operator();
			operator.setRecType(1);
			operator.setText("编辑");
			operator.setName("ModifyHypotObj");
			operator.setUrl(formUrl);
			list.add(operator);
		}
		//扩展操作
		if (column.getExtendButtons() != null) {
			for (ExtendButton button : column.getExtendButtons()) {
				Operator operator = new Operator();
				operator.setName(button.getEventName());
				operator.setText(button.getText());
				operator.setRecType(button.getRecType());
				list.add(operator);
			}
		}
		
		return list;
	}

	/**
	 * @param operator
	 * @param record
	 *            非行操作时可能为空
	 */
	private void execOperator(final Operator operator, final Record record) {
		// Names starting with "extend." go to processExtButton and its "eventSource" result, not
		// to the generic request.
		if (operator.getName().startsWith("extend.")) {
			showDialogFragment(12);
			processExtButton(operator.getName());
		} else if ("RemoveHypotObj".equals(operator.getName())) { // 删除按钮需要确认
			Bundle args = new Bundle();
			OnDialogClickListener click = new OnDialogClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					showDialogFragment(12);
					// Dereferences record, so delete must be run as a row operator with a Record.
					execOperator(formUrl, column.getKey(), operator.getName(), record.getId());
				}
			};
			args.putParcelable("postive_click", click);
			showDialogFragment(11, args);
		} else {
			showDialogFragment(12);
			// The record id is sent only for operators of record type 1; other types post without
			// HYPOT_ID.
			execOperator(formUrl, column.getKey(), operator.getName(), operator.getRecType() == 1? record.getId() : null);
		}
	}

	public void processExtButton(final String extName) {
		// Unlike the other requests, this posts to the form's own action url with the full form
		// parameters, adding the column and event name.
		String url = formObject.getActionUrl();
		RequestParams params = FormServer.buildFormParams(formObject);
		params.add("Column", column.getKey());
		params.add("EVENT_SOURCE", extName);
		params.add("EVENT_TYPE", "0");
		params.add("extResponse", "true");
		params.add("isHypot", "true");

		HttpServer httpServer = AppSession.getInstance().getHttpServer();
		httpServer.post(url, params, new BaseResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Headers headers,
					String responseString) {
				super.onSuccess(statusCode, headers, responseString);

				// The parsed EventResponse comes back as "eventSource" and is handled by
				// processEventRespose.
				EventResponse model = FormDao.parseEventResponse(responseString);
				EventData data = new EventData("eventSource");
				data.put("result", model);
				EventHelper.post(data);
			}
		});
	}

	@Override
	public void cancelClick(View v) {
		cancelSelect();
		adapter.cancelAllchecked();
	}

	/**
	 * Type 0 reloads the form with the response parameters appended to the action url after "&";
	 * type 1 either warns with its message or records whether any columns changed and refreshes
	 * the list; type 2 runs a dialog event using the option's type.
	 */
	public void processEventRespose(final EventResponse eventResponse) {
		if (eventResponse.getType() == 0) {
			String url = formObject.getActionUrl() + "&" + eventResponse.getParameters();  
			FormServer.reloadForm(url);
		} else if (eventResponse.getType() == 1) {
			if (StringUtils.isNotEmpty(eventResponse.getResponseMessage())) {
				showWarning(eventResponse.getResponseMessage());
			} else {
				List<Column> columns = FormUtil.getUpdateColumns(formObject, eventResponse.getColumns());
				// Sets updateColumns, which onBackPressed reads to decide whether to return
				// formObject.
				updateColumns = columns.size() > 0 ? true : false;
				lvList.setRefreshing(false);
			}
		} else if (eventResponse.getType() == 2) {			
			int type = eventResponse.getOption().getType();
			FormServer.processDialogEvent(eventResponse.getUrl(), type);			
		}
	}
	
	/**
	 * True once an extension response reported changed columns.
	 */
	private boolean updateColumns;
	
	// 增删改查相关的事件
	
	public void addRecord(String data) {
		// The edit activity returns the record as a string, which ObjectDataParser turns back into
		// a Record.
		Record record = ObjectDataParser.transferRecord(data);
		adapter.addData(record);
	}

	public void updateRecord(String data) {
		Record record = ObjectDataParser.transferRecord(data);
		adapter.updateData(record);
	}

	public void deleteRecord(String id) {
		adapter.deleteData(id);
	}

	/**
	 * Generic operator request. The callback posts an event named after eventName, so its result
	 * is handled by the onEventMainThread branch with that op, for example ModifyHypotObj or
	 * RemoveHypotObj.
	 */
	public void execOperator(String url, String column, 
			final String eventName, final String id) {
		HttpServer httpServer = AppSession.getInstance().getHttpServer();
		RequestParams params = new RequestParams();
		params.add("Column", column);
		params.add("EVENT_SOURCE", eventName);
		// HYPOT_ID is sent only for a non-empty id, so null and "" both mean the operation is not
		// tied to a row.
		if (StringUtils.isNotEmpty(id)) {
			params.add("HYPOT_ID", id);
		}

		httpServer.post(url, params, new BaseResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Headers headers,
					String responseString) {
				JSONObject json = JSONObject.parseObject(responseString);
				boolean success = json.getBooleanValue("success");
				String message = json.getString("message");
				EventData data = new EventData(eventName);
				
				if (json.containsKey("form")) {
					FormObject formObject = FormDao.parserForm(json.getJSONObject("form"));
					data.put("result", formObject);
				}
				// If the reply has both "form" and "id", the id is stored last and replaces the
				// form as "result".
				if (json.containsKey("id")) {
					data.put("result", json.getString("id"));
				}
				data.put("success", success);
				data.put("message", message);
				
				EventHelper.post(data);
			}
		});
	}
	
}
