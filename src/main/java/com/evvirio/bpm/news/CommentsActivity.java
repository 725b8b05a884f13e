/*
 * Lists the comments of the item whose id arrives in the "ID" extra, one page at a time, in a
 * pull-to-refresh list. A pull, a deletion event or the wait at the end of the list all end in
 * requestNews, which loads a page off the main thread and then, back on it, turns the records into
 * BpmComments, works out whether more pages exist and hands them to the adapter. The list's own
 * page counter is the shared state: refresh and deletion reset it and ask for the current page,
 * while scrolling asks for the next one. On leaving, the number of deletions seen is returned in
 * the "commentCfg" extra.
 */
package com.evvirio.bpm.news;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.activity.BaseFragmentActivity;
import com.evvirio.bpm.common.rxjava.BaseNetObserver;
import com.evvirio.bpm.common.widget.LBListView;
import com.evvirio.bpm.common.widget.LBNavigatorTitle;
import com.evvirio.bpm.helper.AppSession;
import com.evvirio.bpm.model.PageInfo;
import com.evvirio.bpm.model.RetModel;
import com.evvirio.bpm.news.adapter.NewsCommentAdapter;
import com.evvirio.bpm.news.model.BpmComments;
import com.evvirio.bpm.news.server.NewsServer;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 资讯评论界面
 */

public class CommentsActivity extends BaseFragmentActivity implements
		PullToRefreshBase.OnRefreshListener<ListView>, LBListView.OnScrollWaitingListener,
		AdapterView.OnItemClickListener {

	private LBListView lvList;
	private String mKey = "";
	private String lastKey = "";
	private String mToken = "";
	/**
	 * Counts DELETECOMMENTS events received while this screen is open; it is returned as
	 * "commentCfg" so the caller can lower its own count, and when non-zero the current session is
	 * told to render again.
	 */
	private int commentCfg = 0;

	private NewsServer newsServer = new NewsServer();
	private ProgressDialog progressDialog;
	private NewsCommentAdapter newsCommentAdapter;
	private String id = null;
	private int pageSize;

	private String columnId;
	private String mType;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.bpm_news_comments);

		id = getIntent().getStringExtra("ID");

		initView();
	}

	private void initView() {
		lvList = (LBListView) findViewById(R.id.pull_refresh_list);

		mNavigatorTitle = (LBNavigatorTitle) findViewById(R.id.winhead);
		mNavigatorTitle.setTitle(R.string.comment);
		mNavigatorTitle.setLeftBtnDrawable(R.drawable.bpm_back,
				new LBNavigatorTitle.MenuLeftClick() {
					@Override
					public void onMenuLeftClick(View v) {
						if (commentCfg != 0) {
							AppSession.getInstance().getCurrentIm().setRender(true);
						}
						// The result code is RESULT_CANCELED even after deletions, so the caller
						// learns of them only from the extra; onBackPressed repeats these steps so
						// both exits report the same.
						Intent intent = new Intent();
						intent.putExtra("commentCfg", commentCfg);
						setResult(RESULT_CANCELED, intent);
						finish();
					}
				});

		newsCommentAdapter = new NewsCommentAdapter(this);
		lvList.setAdapter(newsCommentAdapter);
		lvList.setOnRefreshListener(this);
		lvList.setOnScrollWaitingListener(this);
		lvList.setOnItemClickListener(this);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在加载...");

		// The first page is not requested directly here; setup ends by resetting the list's page
		// counter and putting the list into its refreshing state.
		resetList("todo");
	}

	private void getNewsOK(ArrayList<BpmComments> newsArrayList, PageInfo pageInfo) {
		showNews(newsArrayList, pageInfo, mToken);
		lvList.setReadyMore(true);
	}

	private void showNews(ArrayList<BpmComments> models, PageInfo pageInfo, String token) {
		// An empty page stops further loading even if pageInfo says more exist.
		lvList.setHasMore(models.size() != 0 && pageInfo.isHasMore());
		// The boolean is true only for page 1, so the adapter is told when a refresh or deletion
		// reload starts the list again.
		newsCommentAdapter.notifyDataSetChanged(models, lvList.getPage() == 1,id);
	}

	private PageInfo getPageInfo(JSONObject data) {
		JSONObject paging = data.getJSONObject("paging");

		PageInfo pageInfo;
		int pageTotal;
		int total;
		pageInfo = new PageInfo();
		// getInteger returns an Integer, so if paging or one of these keys is missing, this line
		// throws and the page is not shown.
		pageTotal = paging.getInteger("pageTotal");
		total = paging.getInteger("total");

		// 每页 10 条
		boolean isHasMore = total > lvList.getPage() * 10;
		// isHasMore uses the list's page number and a fixed 10 rather than the returned pageSize:
		// with total 25, page 2 gives 25 > 20 so more remain, while page 3 gives 25 > 30, which is
		// false, so loading stops.
		pageInfo.setCount(total);
		pageInfo.setPageNo(paging.getInteger("pageNo"));
		pageInfo.setPageSize(paging.getInteger("pageSize"));
		pageInfo.setHasMore(isHasMore);
		return pageInfo;
	}

	@Override
	public void onScrollWaiting(AbsListView view, int scrollState) {
		lvList.showWaiting();
		// requestNews fetches the next page and the result is appended. The page number is
		// advanced once the request succeeds.
		requestNews(lvList.getPage() + 1);
	}

	// 请求当前页的评论列表
	private void requestNews(final int page) {

		newsServer
				.newsComments(id, page + "")
				.subscribeOn(Schedulers.newThread())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new BaseNetObserver<RetModel>() {

					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {
						// The page counter only moves in onNext, so a failed load-more leaves it
						// unchanged and the next scroll asks for the same page again.
						super.onError(e);
						resetListView();
					}

					@Override
					public void onNext(RetModel retModel) {
						// Refresh and deletion reloads ask for the current page and leave the
						// counter alone; for example, on page 1 a scroll asks for page 2, and on
						// success 2 differs from 1, so the counter becomes 2.
						if (page != lvList.getPage()) {
							lvList.pageIncrease();
						}
						JSONObject data = retModel.getResponse().getJSONObject("data");
						JSONArray arrays = data.getJSONArray("records");

						PageInfo pageInfo = getPageInfo(data);
						ArrayList<BpmComments> newsArrayList = new ArrayList<BpmComments>();
						for (Object object : arrays) {
							JSONObject js = (JSONObject) JSON.toJSON(object);
							BpmComments new1 = new BpmComments();
							new1.setComment(js.getString("comment"));
							new1.setDate(js.getString("date"));
							new1.setSelf(js.getBoolean("isSelf"));
							new1.setUserName(js.getString("userName"));
							new1.setPhoto(js.getString("photo"));
							new1.setUid(js.getString("uid"));
							new1.setId(js.getString("id"));
							newsArrayList.add(new1);
						}

						// The counter has already been updated above, so showNews compares the
						// right page number when it decides whether this is page 1.
						resetListView();
						getNewsOK(newsArrayList, pageInfo);
					}
				});
	}

	private void resetListView() {
		lvList.onRefreshComplete();
		lvList.reset();
	}

	private void resetList(String type) {
		mType = type;
		lvList.resetPage();
		lastKey = mKey;
		mKey = "";
		lvList.setRefreshing(false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		lvList.resetPage();
		lastKey = "";

		requestNews(lvList.getPage());
	}

	@Override
	public void onEventMainThread(EventData eventData) {
		super.onEventMainThread(eventData);

		// A deletion reloads the list from the first page and adds one to the count returned to
		// the caller.
		if (eventData.getOp().equals("DELETECOMMENTS")) {
			commentCfg++;
			lvList.resetPage();
			lastKey = "";
			requestNews(lvList.getPage());
		}
	}

	@Override
	public void onBackPressed() {
		// Finishes without calling super and returns the same result as the title's back button.
		if (commentCfg != 0) {
			AppSession.getInstance().getCurrentIm().setRender(true);
		}
		Intent intent = new Intent();
		intent.putExtra("commentCfg", commentCfg);
		setResult(RESULT_CANCELED, intent);
		finish();
	}
}
