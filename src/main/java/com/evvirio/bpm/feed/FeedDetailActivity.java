/*
 * Shows one feed with its comment list and lets the user comment, forward, reply or delete,
 * reloading through FeedServer after each change. afterView adds the feed view and the tab view as
 * list headers and then calls getFeed. Every server reply comes back as an EventData op in
 * onEventMainThread, which ends the pull-to-refresh and routes the op to a handler. The comment
 * reply fills the shared feed and comments fields that the tab switch and the forward button read
 * later, so forwarding does nothing until a load has succeeded. The comment and forward screens
 * are started for result, and RESULT_OK triggers a reload.
 */
package com.evvirio.bpm.feed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.activity.BaseFragmentActivity;
import com.evvirio.bpm.common.widget.LBListView;
import com.evvirio.bpm.feed.adapter.FeedCommentAdapter;
import com.evvirio.bpm.feed.model.Feed;
import com.evvirio.bpm.feed.model.FeedComment;
import com.evvirio.bpm.feed.model.FeedComments;
import com.evvirio.bpm.feed.model.FeedTopic;
import com.evvirio.bpm.feed.server.FeedServer;
import com.evvirio.bpm.feed.view.FeedItemView;
import com.evvirio.bpm.feed.view.FeedItemView_;
import com.evvirio.bpm.feed.view.FeedTabView;
import com.evvirio.bpm.feed.view.FeedTabView_;
import com.evvirio.bpm.helper.AppSession;
import com.evvirio.bpm.model.DataRetModel;
import com.evvirio.bpm.model.RetModel;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_feed_detail)
public class FeedDetailActivity extends BaseFragmentActivity implements
		FeedTabView.CheckedChangeListener, AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener<ListView> {

	/**
	 * This is the request code for FeedCommentActivity, and onActivityResult reloads only for this
	 * code.
	 */
	public static final int RQUEST_CODE_COMMENT = 10;

	@Extra("feedId")
	public long feedId;

	@ViewById(R.id.lvList)
	public LBListView lvList;

	public FeedItemView feedItemContainer;
	public FeedTabView tabView;

	private FeedCommentAdapter adapter;

	@ViewById(R.id.lyForward)
	public View lyForward;
	@ViewById(R.id.lyComment)
	public View lyComment;

	/**
	 * Null until the first successful comment reply, and the tab handler passes it to the adapter
	 * as it stands.
	 */
	private List<FeedComment> comments;

	private Feed feed;

	/**
	 * A value of 0 or below means there is no topic, so getFeed skips the topic request.
	 */
	@Extra("topicId")
	public int topicId;

	private FeedServer mFeedServer;

	@AfterViews
	public void afterView() {
		mFeedServer = new FeedServer();
		mNavigatorTitle.setLeftBtnDrawable(R.drawable.back);
		mNavigatorTitle.setTitle("正文");
		feedItemContainer = FeedItemView_.build(this);
		// Both headers take list positions ahead of the comment rows. onItemClick reads the row's
		// tag, so the offset does not affect it.
		lvList.getRefreshableView().addHeaderView(feedItemContainer, null, true);
		tabView = FeedTabView_.build(this);
		lvList.getRefreshableView().addHeaderView(tabView, null, true);
		tabView.setCheckedChangeListener(this);
		adapter = new FeedCommentAdapter(this);
		lvList.setAdapter(adapter);
		lvList.setOnRefreshListener(this);
		lvList.setOnItemClickListener(this);
		getFeed();
	}

	@Override
	public void onEventMainThread(EventData event) {
		// Called for every op, including ones this screen does not handle, so a pending pull
		// refresh ends on the next event of any kind.
		lvList.onRefreshComplete();
		String op = event.getOp();
		if (op.equals("getfeedcomment_ok")) {
			getFeedCommentOK(event);
		} else if (op.equals("getFeedTopic")) {
			getFeedTopic(event);
		} else if (op.equals("joinTopic")) {
			joinTopic(event);
		} else if (op.equals("delfeedcomment_ok" + feedId)) {
			showMessage((String) event.get("message"));
			getFeed();
		} else if (op.equals("delfeedcomment_fail")) {
			showError((String) event.get("message"));
		} else if (op.equals("addfeedcomment_fail")) {
			showError((String) event.get("message"));
		} else if (op.equals("addfeedcomment_ok")) {
			showMessage((String) event.get("message"));
			getFeed();
		} else if (op.equals("showFeedDetail")) {
			Feed feed = (Feed) event.get("feed");
			showFeedDetail(feed);
		}
		// The base handler runs after the local routing.
		super.onEventMainThread(event);
	}

	private void joinTopic(EventData event) {
		RetModel retModel = (RetModel) event.get("result");
		if (retModel.isSuccess()) {
			// After a successful join the topic is fetched again, so the header shows the topic as
			// the server returns it.
			mFeedServer.getFeedTopic(topicId);
		} else {
			showMessage("投票失败");
		}
	}

	private void getFeedTopic(EventData event) {
		DataRetModel<FeedTopic> retModel = (DataRetModel<FeedTopic>) event.get("result");
		if (retModel.isSuccess()) {
			FeedTopic feedTopic = retModel.getData();
			feedItemContainer.showToptic(feedTopic);
		} else {
			showMessage("获取投票失败");
		}
	}

	private void getFeedCommentOK(EventData event) {
		DataRetModel<FeedComments> retModel = (DataRetModel<FeedComments>) event.get("result");
		if (retModel.isSuccess()) {
			FeedComments feedComments = retModel.getData();
			// The feed, the comments and both tab labels come from this single reply. The comment
			// tab (index 1) is selected so the adapter's rows match the visible tab.
			feed = feedComments.getFeed();
			comments = feedComments.getComments();
			feedItemContainer.show(feed);
			tabView.setSelectedTab(1);
			adapter.notifyDataSetChanged(comments);
			// The counts are formatted with %s, so each getter's value is printed in its string
			// form; a count of 5 gives "评论 5".
			tabView.tvComment.setText(String.format("评论 %s",
					feed.getCommentCount()));
			tabView.tvForword.setText(String.format("转发 %s",
					feed.getForwardCount()));
		} else {
			showMessage("获取失败");
		}
	}

	private void showFeedDetail(Feed feed) {
		// Opens another instance of this activity for the tapped feed, passing its topic id so the
		// new screen also loads the topic.
		Intent intent = new Intent(this, FeedDetailActivity_.class);
		intent.putExtra("feedId", feed.getId());
		intent.putExtra("topicId", feed.getTopicId());
		startActivity(intent);
	}

	/**
	 * Comments and the topic are requested separately, and each reply is handled by its own op.
	 */
	private void getFeed() {
		mFeedServer.getFeedComment(feedId);
		if (topicId > 0) {
			mFeedServer.getFeedTopic(topicId);
		}
	}

	@Override
	public void checkedChange(View view, int index, int selectIndex) {
		// Tapping the tab that is already selected does nothing. Index 0 shows an empty list and
		// any other index shows the loaded comments, so switching from 1 to 0 clears the rows but
		// keeps the comments field.
		if (index != selectIndex) {
			tabView.setSelectedTab(index);
			if (index == 0) {
				adapter.notifyDataSetChanged(new ArrayList<FeedComment>(0));
			} else {
				adapter.notifyDataSetChanged(comments);
			}
		}
	}

	@Click(R.id.tvCancel)
	public void clickBack() {
		finish();
	}

	@Click(R.id.lyComment)
	public void clickComment() {
		doComment(1, null, "评论");
	}

	@Click(R.id.lyForward)
	public void clickForward() {
		// the feed is only known once the comment list has loaded
		if (feed == null) {
			return;
		}
		// The prefill is "//@", the author name, a colon and the subject, so actor "Ann" and
		// subject "hi" give "//@Ann:hi".
		String text = String.format("//@%s:%s", feed.getActorName(),
				feed.getSubject());
		doComment(2, text, "转发");
	}

	/**
	 * 评论或转发
	 */
	private void doComment(int type, String preMessage, String title) {
		// Type 1 opens the comment mode and 2 the forward mode in FeedCommentActivity, and a null
		// preMessage makes it show its hint instead.
		FeedCommentActivity_.intent(this).extra("feedId", feedId)
				.extra("type", type).extra("preMessage", preMessage)
				.extra("title", title).startForResult(RQUEST_CODE_COMMENT);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A null tag ends the click without a dialog.
		final FeedComment comment = (FeedComment) view.getTag();
		if (comment != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			final List<String> items = new ArrayList<String>();
			items.add("回复");
			// The delete item is offered only when the logged-in user is the commentator, compared
			// as the string form of getCommentator.
			if (AppSession.getInstance().isLoginUser(
					String.valueOf(comment.getCommentator()))) {
				items.add("删除");
			}
			builder.setItems(items.toArray(new String[items.size()]),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// The chosen label, not its index, is matched to an action, since the
							// item list differs by user.
							String value = items.get(which);
							if (value.equals("删除")) {
								mFeedServer.delFeedCommon(comment.getFeedID(),
										comment.getId());
							} else if (value.equals("回复")) {
								// A reply is an ordinary comment on this feed, prefilled with "@"
								// and the commentator's name.
								doComment(1, "@" + comment.getCommentName(),
										"回复评论");
							}
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (RQUEST_CODE_COMMENT == requestCode) {
			if (resultCode == RESULT_OK) {
				getFeed();
			}
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// A pull refresh reloads the comments and, when topicId is above 0, the topic.
		getFeed();
	}
}
