/*
 * Fragment for choosing several options from a paged, searchable list that the server provides.
 * afterViews wires the list and search box, seeds the adapter with the incoming selectItems, and
 * then either parses the inline jsonData or requests page 1 from url. Pull-to-refresh, scrolling
 * to the end and typing in the search box all call loadSelectMultiOptData. Each response is parsed
 * by processData and posted, arrives in onEventMainThread, and there updates the paging state and
 * the adapter. The left menu button returns the checked values as OptionItems with RESULT_OK, but
 * only after at least one toggle; otherwise it returns RESULT_CANCELED.
 */
package com.evvirio.bpm.form.event;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.EventHelper;
import com.evvirio.bpm.common.fragment.BaseFragment;
import com.evvirio.bpm.common.http.BaseResponseHandler;
import com.evvirio.bpm.common.http.HttpServer;
import com.evvirio.bpm.common.http.RequestParams;
import com.evvirio.bpm.common.widget.LBListView;
import com.evvirio.bpm.common.widget.LBSearch;
import com.evvirio.bpm.form.model.OptionItem;
import com.evvirio.bpm.helper.AppSession;
import com.evvirio.bpm.model.RetModel;
import com.evvirio.bpm.model.form.ObjectUILayout;
import com.evvirio.bpm.model.form.Record;
import com.evvirio.bpm.object.server.ObjectDataParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Headers;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.lang.StringUtils;

@EFragment(resName = "event_optsearch")
public class SelectMultiOptFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener, LBSearch.SearchTextListener, LBListView.OnScrollWaitingListener {

	@ViewById(resName = "lvList")
	public LBListView lvList;

	@ViewById(resName = "lbsearch")
	public LBSearch lbsearch;

	/**
	 * The same "values" key carries the chosen items back in the result Intent.
	 */
	@FragmentArg("values")
	public ArrayList<OptionItem> selectItems;

	@FragmentArg("title")
	public String title;

	@FragmentArg("url")
	public String url;

	@FragmentArg("jsonData")
	public String jsonData;

	private SelectMultiOptAdapter adapter;
	/**
	 * mKey holds the current search text and lastKey the previous one; loadSelectMultiOptData
	 * compares them to decide whether to send Search=1.
	 */
	private String mKey = "";
	private String lastKey = "";
	private DataServer mDataServer;
	private ObjectUILayout uiLayout;

	/**
	 * Set by any toggle, even one that is later undone, and it alone decides between RESULT_OK and
	 * RESULT_CANCELED.
	 */
	private boolean change;
	/**
	 * True while a next-page load is in flight, so that a successful response advances the page
	 * counter; a refresh sets it back to false.
	 */
	private boolean mLoadMore;

	@AfterViews
	public void afterViews() {
		mDataServer = new DataServer();
		mNavigatorTitle.setTitle(title);
		lbsearch.setOnSearchTextListener(this);
		adapter = new SelectMultiOptAdapter(getActivity(), selectItems);
		lvList.setAdapter(adapter);
		lvList.setOnRefreshListener(this);
		lvList.setOnScrollWaitingListener(this);
		lvList.setOnItemClickListener(this);
		if (StringUtils.isNotEmpty(jsonData)) {
			EventData data = processData(jsonData);
			// Inline data is parsed and applied at once on this thread, and no request is made.
			onEventMainThread(data);
		} else {
			// The page number is joined with '&', so url is expected to already carry a query
			// string.
			mDataServer.loadData(url + "&pageNo=1");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only rows tagged with a Record count as options; clicks on any other view are ignored.
		if (view.getTag() instanceof Record) {
			Record data = (Record) view.getTag();
			adapter.setCheck(data, view);
			change = true;
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
		lvList.resetPage();
		mLoadMore = false;
		loadSelectMultiOptData(url, lvList.getPage(), mKey);
		// lastKey is cleared after the request has been built, so the next load sends Search=1
		// whenever the search text is not empty.
		lastKey = "";
	}

	@Override
	public void onScrollWaiting(AbsListView view, int scrollState) {
		lvList.showWaiting();
		mLoadMore = true;
		// Requests page + 1, but the page counter itself is advanced only when a successful
		// response arrives, so a failed load does not skip a page.
		loadSelectMultiOptData(url, lvList.getPage() + 1, mKey);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// For example, typing "ab" after "a" sets lastKey to "a" and mKey to "ab", so the refresh
		// below sends Search=1.
		lastKey = mKey;
		mKey = lbsearch.getText();
		// 点击搜索即为刷新功能
		lvList.setRefreshing(false);
	}

    @Override
	public void onEventMainThread(EventData event) {
		super.onEventMainThread(event);
		// The list's refresh and waiting state is reset for every event, before the op is checked.
		lvList.onRefreshComplete();
		lvList.reset();
		lvList.setReadyMore(true);
		if (event.getOp().equals("loadData")) {
			RetModel rect = (RetModel) event.get("result");
			if (rect.isSuccess()) {
				if (mLoadMore) {
					lvList.pageIncrease();
				}
				// A successful parse result is assumed to be an ObjectUILayout.
				ObjectUILayout result = (ObjectUILayout) rect;
				// A later page that comes without a model reuses the previous page's model, so the
				// adapter keeps its display and id columns.
				if (uiLayout != null && result.getModel() == null) {
					result.setModel(uiLayout.getModel());
				}
				uiLayout = result;
				if (StringUtils.isNotEmpty(uiLayout.getUrl())) {
					// The server can replace the endpoint; later loads then use its URL with fixed
					// store parameters and an empty includeValues.
					url = uiLayout.getUrl() + "&loadStore=true&action=loadSelectableStore&includeValues=";
				}
				lvList.setHasMore(uiLayout.getPageInfo().isHasMore());
				// Page 1 replaces the rows and any later page appends them. For example, a refresh
				// reloads page 1, while a scroll load that advanced the counter to 2 adds rows.
				adapter.notifyDataSetChanged(uiLayout, lvList.getPage() == 1);
			} else {
				showError(rect.getMessage());
			}
		}
	}

	@Override
	public void onMenuLeftClick(View v) {
		if(change){
			Intent intent = new Intent();
			ArrayList<OptionItem> items = new ArrayList<OptionItem>();
			List<String> checked = adapter.getChecks();
			Map<String, String> option = adapter.getOptions();
			// Results keep the order in which items were checked, and an empty note falls back to
			// the value; for example, value "42" with no text gives note "42".
			for (String value : checked) {
				OptionItem item = new OptionItem();
				item.setValue(value);
				item.setNote(StringUtils.defaultIfEmpty(option.get(value), value));
				items.add(item);
			}
			intent.putParcelableArrayListExtra("values", items);
			getActivity().setResult(Activity.RESULT_OK, intent);
		}else{
			getActivity().setResult(Activity.RESULT_CANCELED);
		}
		getActivity().finish();
	}

	/**
	 * 加载数据 从服务器
	 * 
	 * @param url
	 * @param pageNode
	 */
	public void loadSelectMultiOptData(String url, int pageNode, String key) {
		HttpServer httpServer = AppSession.getInstance().getHttpServer();
		RequestParams params = new RequestParams();
		params.add("pageNo", pageNode);
		if (StringUtils.isNotEmpty(key)) {
			// The key is sent under both spellings.
			params.add("Key", key);
			params.add("key", key);
		}
		if (!StringUtils.equals(key, lastKey)) {
			params.add("Search", 1);
		}
		params.add("action", "loadSelectableStore");

		// Only onSuccess is overridden here. The parsed result is posted through EventHelper
		// rather than applied here, and is handled in onEventMainThread under op "loadData".
		httpServer.post(url, params, new BaseResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Headers headers, String responseString) {
				EventData data = processData(responseString);
				EventHelper.post(data);
			}
		});
	}

	private EventData processData(String responseString) {
		EventData data = new EventData("loadData");
		RetModel model;
		// A parse exception becomes a RetModel that carries the exception's message, so the event
		// always carries a "result" and the exception never reaches the caller.
		try {
			model = ObjectDataParser.parserObject(responseString);
			data.put("result", model);
		} catch (Exception e) {
			model = new RetModel();
			model.setMessage(e.getMessage());
			data.put("result", model);
		}
		return data;
	}




}
