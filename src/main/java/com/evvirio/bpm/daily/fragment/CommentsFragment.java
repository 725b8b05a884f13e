package com.evvirio.bpm.daily.fragment;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.fragment.BaseFragment;
import com.evvirio.bpm.common.rxjava.BaseNetObserver;
import com.evvirio.bpm.common.widget.LBListView;
import com.evvirio.bpm.constants.C;
import com.evvirio.bpm.daily.adapter.DailyCommentsAdapter;
import com.evvirio.bpm.daily.model.ReportModel;
import com.evvirio.bpm.daily.server.DailyServer;
import com.evvirio.bpm.model.RetModel;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.Iterator;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Fragment that lists comments on one report; the report id comes in through the "id" fragment
 * argument, pull-to-refresh reloads the first page and the list's end asks for the next.
 */
@EFragment(resName = "bpm_news_comments")
public class CommentsFragment extends BaseFragment implements
		PullToRefreshBase.OnRefreshListener<ListView>,
		LBListView.OnScrollWaitingListener, AdapterView.OnItemClickListener {

	@ViewById(resName = "pull_refresh_list")
	public LBListView pull_refresh_list;

	private DailyCommentsAdapter dailyCommentsAdapter;
	private ArrayList<ReportModel> models;
	
	@FragmentArg("id")
	public String reportId;
	
	@AfterViews
	public void afterView() {
		mNavigatorTitle.setTitle(getString(R.string.comment));
		dailyCommentsAdapter = new DailyCommentsAdapter(getContext());
		pull_refresh_list.setAdapter(dailyCommentsAdapter);
		pull_refresh_list.setOnRefreshListener(this);
		pull_refresh_list.setOnScrollWaitingListener(this);
		pull_refresh_list.setOnItemClickListener(this);
		// The type argument is ignored; this resets paging and starts a refresh (false only
		// skips the scroll), whose listener requests the first page.
		resetList("SubordinateDaily");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		pull_refresh_list.resetPage();
		// Null page number and page size are passed on unchanged; both refresh and deletion reload
		// the first page without paging values.
		loadComments(null,null);
	}
	
	private void loadComments(String pageNo,String pageSize){
		DailyServer.getInstance().loadComments(reportId,pageNo,pageSize)
				.subscribeOn(Schedulers.newThread())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new BaseNetObserver<RetModel>() {
					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable error) {
						super.onError(error);
					}

					@Override
					public void onNext(RetModel retModel) {
						JSONObject rep = retModel.getResponse();
						JSONObject dataTemp = rep.getJSONObject("data");
						JSONArray dataArray=dataTemp.getJSONArray("records");
						// Each response is a new batch; showComments replaces the list with the
						// first page and appends later ones.
						models = new ArrayList<>();
						Iterator<Object> it = dataArray.iterator();
						while (it.hasNext()) {
							ReportModel model = new ReportModel();
							JSONObject ob = (JSONObject) JSON.toJSON(it.next());
							
							String uid = ob.getString("uid");
							String user = ob.getString("user");
							String id = ob.getString("id");
							// This local reportId shadows the fragment field; it holds the
							// comment's report reference and is stored through setCount, not used
							// as the request id.
							String reportId = ob.getString("report");
							String commentTime = ob.getString("commentTime");
							String photo = ob.getString("photo");
							String comment=ob.getString("comment");
							model.setUid(uid);
							model.setUser(user);
							model.setId(id);
							model.setCount(reportId);
							model.setReportTime(commentTime);
							model.setPhoto(photo);
							model.setContent(comment);
							// 272 is the view type the adapter is given for a comment row; it has
							// to match the type the adapter checks for.
							model.setxType(C.flag.xType_01);
							models.add(model);
						}
						// The refresh indicator is stopped before the new data is shown, so an
						// empty result still ends the pull-to-refresh spinner.
						resetListView();
						showList(models);
					}
				});
	}

	@Override
	public void onEventMainThread(EventData event) {
		super.onEventMainThread(event);
		// Another screen posts this op after deleting a comment; the list reloads without paging
		// values.
		if (event.getOp().equals("DELETECOMMENTS")) {
			pull_refresh_list.resetPage();
			loadComments(null,null);
		}
	}

	@Override
	protected void doVisibleChange() {
		super.doVisibleChange();	
	}

	@Override
	public void onScrollWaiting(AbsListView view, int scrollState) {
		// Shows the footer spinner, advances the page count and asks for that page.
		pull_refresh_list.showWaiting();
		pull_refresh_list.pageIncrease();
		loadComments(String.valueOf(pull_refresh_list.getPage()), null);
	}
	
	private void showList(ArrayList<ReportModel> newses) {
		showComments(newses);
		pull_refresh_list.setReadyMore(true);
	}
	/**
	 * 显示评论列表
	 *
	 * @param data 评论数据
	 */
	private void showComments(ArrayList<ReportModel> data) {
		// An empty batch turns off further loading; any non-empty batch, even a short one, keeps
		// it on.
		pull_refresh_list.setHasMore(data.size() == 0 ? false : true);
		dailyCommentsAdapter.notifyDataSetChanged(data, pull_refresh_list.getPage() == 1);
	}

	private void resetListView() {
		pull_refresh_list.onRefreshComplete();
		pull_refresh_list.reset();
	}

	private void resetList(String type) {
		pull_refresh_list.resetPage();
		pull_refresh_list.setRefreshing(false);
	}
	@Override
	public boolean onBackPressed() {
		// The back stack is popped before the base handler runs, so this fragment is removed
		// whatever the base class returns.
		getFragmentManager().popBackStack();
		return super.onBackPressed();
	}
}
