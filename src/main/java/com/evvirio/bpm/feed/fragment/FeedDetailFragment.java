/*
 * Shows one feed with its comments, and its vote topic when it has one, in a pull-to-refresh list
 * whose header row is the feed view. Loading is event driven: getFeed asks FeedServer for data,
 * and the replies arrive later through onEventMainThread, which dispatches on the event's op
 * string to the handlers below. An openinput event opens the input bar, and its send button posts
 * a forward or a comment through FeedServer; a successful send reloads the feed. Going back pops
 * the parent fragment's child back stack, so this fragment expects to be hosted inside another
 * fragment.
 */
package com.evvirio.bpm.feed.fragment;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.EventHelper;
import com.evvirio.bpm.common.fragment.BaseFragment;
import com.evvirio.bpm.common.widget.LBListView;
import com.evvirio.bpm.common.widget.inputface.InputLayout;
import com.evvirio.bpm.feed.adapter.FeedCommentAdapter;
import com.evvirio.bpm.feed.model.Feed;
import com.evvirio.bpm.feed.model.FeedComment;
import com.evvirio.bpm.feed.model.FeedComments;
import com.evvirio.bpm.feed.model.FeedTopic;
import com.evvirio.bpm.feed.server.FeedServer;
import com.evvirio.bpm.feed.view.FeedItemView;
import com.evvirio.bpm.feed.view.FeedItemView_;
import com.evvirio.bpm.model.DataRetModel;
import com.evvirio.bpm.model.RetModel;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.lang.ObjectUtils;

@EFragment(R.layout.feed_comment)
public class FeedDetailFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView>,View.OnTouchListener, InputLayout.OnKeyBoardChange {

    public BaseFragment             parent;

    /**
     * Header row of the list, filled by show when comments arrive and by showToptic when the topic
     * arrives.
     */
    public FeedItemView             feedItemContainer;
    @FragmentArg("feedId")
    public long feedId;
    /**
     * Zero or less means no topic is requested.
     */
    @FragmentArg("topicId")
    public int topicId;
    @ViewById(R.id.lvList)
    public LBListView lvList;
    @ViewById(R.id.vBlank)
    public View vBlank;
    @ViewById(R.id.ilInput)
    public InputLayout ilInput;
    private FeedCommentAdapter      adapter;
    private FeedServer              mFeedServer;
    private List<FeedComment> comments;
    private Feed                    feed;

    @AfterViews
    public void afterView() {
        mFeedServer = new FeedServer();
        mNavigatorTitle.setLeftBtnDrawable(R.drawable.back, this);
        mNavigatorTitle.setTitle("动态详情");
        // The whole view stays invisible until a successful comment result makes it visible in
        // getFeedComment.
        getView().setVisibility(View.INVISIBLE);
        feedItemContainer = FeedItemView_.build(getActivity());
        // The header is added before the adapter is set, which ListView on older Android versions
        // requires.
        lvList.getRefreshableView().addHeaderView(feedItemContainer, null, true);
        adapter = new FeedCommentAdapter(getActivity());
        lvList.setAdapter(adapter);
        vBlank.setOnTouchListener(this);
        ilInput.setOnKeyBoardChange(this);
        ilInput.initData(getChildFragmentManager());
        lvList.setOnRefreshListener(this);
        // Results come back as events, not as return values.
        getFeed();
    }

    private void getFeed() {
        mFeedServer.getFeedComment(feedId);
        if (topicId > 0) {
            mFeedServer.getFeedTopic(topicId);
        }
    }

    @Override
    public void onEventMainThread(EventData event) {
        // Every event ends a running pull-to-refresh, whatever its op.
        lvList.onRefreshComplete();
        String op = event.getOp();
        if (op.equals("getfeedcomment_ok")) {
            getFeedComment(event);

        } else if (op.equals("getFeedTopic")) {
            getFeedTopic(event);

        } else if (op.equals("joinTopic")) {
            joinTopic(event);

        } else if (op.equals("showFeedDetail")) {
            showFeedDetail(event);

        } else if (op.equals("delfeed_ok")) {
            delFeedOk();

        } else if (op.equals("delfeed_fail")) {
            delFeedFail();

        } else if (op.equals("forwardfeed_ok")) {
            forwardFeedOK(event);

        } else if (op.equals("forwardfeed_fail")) {
            forwardFeedFail(event);

        } else if (op.equals("addfeedcomment_ok")) {
            // A new comment is treated like a forward: the message is shown, the input closed and
            // the feed reloaded.
            forwardFeedOK(event);

        } else if (op.equals("addfeedcomment_fail")) {
            forwardFeedFail(event);

        } else if (op.equals("openinput")) {
            openInput(event);
        } else if(op.equals("feedcloseinput")){
            feedCloseInput();
        }
        // The base class sees the event after the handlers here have run.
        super.onEventMainThread(event);
    }

    private void feedCloseInput() {
        ilInput.hide();
    }

    private void openInput(EventData event) {
        // A default hint is shown first; the branches below replace text and hint for the three
        // known types, and an unknown type keeps this default.
        ilInput.show("","写点评论吧");
        vBlank.setVisibility(View.VISIBLE);
        final String flag = (String) event.get("feedtype");
        String text = (String) event.get("text");
        // Precondition: the event carries feedtype and feedid, and feedid is unboxed to a long.
        final long fid = (Long) event.get("feedid");
        // ObjectUtils.toString turns a missing prereply into an empty string, so a plain comment
        // gets no prefix.
        final String prereply = ObjectUtils.toString(event.get("prereply"));
        if (flag.equals("feedforward")) {
            ilInput.show(text,"写点什么转发吧...");
        } else if (flag.equals("feedcomment")) {
            ilInput.show("","写点什么评论吧...");
        } else if (flag.equals("feedcommentreply")) {
            ilInput.show("",(String) event.get("hittext"));
        }
        // The listener is replaced on each open, so the send button always acts on the latest
        // event's type and feed id.
        ilInput.getSendBtn().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String text = prereply + ilInput.getInputText(); // 前面黄字xxx：回复
				if (flag.equals("feedforward")) {
					mFeedServer.forwardFeed(text, fid);            // 转发
				} else if (flag.equals("feedcomment") || flag.equals("feedcommentreply")) {
					mFeedServer.addFeedComment(text, fid);         //评论
				}
				feedCloseInput();
			}
		});

    }

    private void forwardFeedFail(EventData event) {
        showError((String)event.get("message"));
        feedCloseInput();

    }

    private void forwardFeedOK(EventData event) {
        showMessage((String)event.get("message"));
        feedCloseInput();
        // Reloads comments and topic so the new entry shows up.
        getFeed();

    }

    private void delFeedFail() {
        showError("删除失败");

    }

    private void delFeedOk() {
        showMessage("删除成功");
        // Leaves the screen, since its feed is gone.
        clickBack();

    }

    private void showFeedDetail(EventData event) {
        Feed srcFeed = (Feed) event.get("feed");
        FeedDetailFragment fragment = FeedDetailFragment_.builder().arg("feedId", srcFeed.getId()).arg("topicId", srcFeed.getTopicId())
                .build();

        // Unregisters this fragment from the event bus before the nested detail fragment replaces
        // the body.
        EventHelper.unregister(this);
        getChildFragmentManager().beginTransaction().replace(R.id.flBody, fragment).addToBackStack(null).commit();

    }

    private void joinTopic(EventData event) {
        RetModel retModel = (RetModel) event.get("result");
        if(retModel.isSuccess()){
            // A successful vote reloads the topic so the header shows its new state.
            mFeedServer.getFeedTopic(topicId);
        }else{
            showMessage("投票失败");
        }

    }

    private void getFeedTopic(EventData event) {
        DataRetModel<FeedTopic> retModel = (DataRetModel<FeedTopic>) event.get("result");
        if(retModel.isSuccess()){
            FeedTopic feedTopic = retModel.getData();
            feedItemContainer.showToptic(feedTopic);
        }else{
            showMessage("获取投票失败");
        }
    }

    private void getFeedComment(EventData event) {
        DataRetModel<FeedComments> retModel = (DataRetModel<FeedComments>) event.get("result");
        if (retModel.isSuccess()) {
            FeedComments feedComments = retModel.getData();
             feed = feedComments.getFeed();
            comments = feedComments.getComments();
            getView().setVisibility(View.VISIBLE);
            feedItemContainer.show(feed);
            adapter.notifyDataSetChanged(comments);
        } else {
            showMessage("获取失败");
        }
    }

    public void clickBack() {
        // Pops the parent's child back stack; with no parent fragment, getParentFragment returns
        // null.
        getParentFragment().getChildFragmentManager().popBackStack();
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        getFeed();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        closeInput();
        // Returning false leaves the touch unconsumed, so it still reaches other handlers.
        return false;
    }

    private void closeInput() {
        // Acts only while the blank overlay is shown and the input is open; otherwise a touch does
        // nothing.
        if (vBlank.getVisibility() == View.VISIBLE) {
            if (!ilInput.isHide()) {
                vBlank.setVisibility(View.GONE);
                feedCloseInput();
                EventData data = new EventData("closeinput");
                EventHelper.post(data);
            }
        }
    }

    @Override
    public void onChange(boolean isFace) {
        // Passes the keyboard or face-board switch on to other listeners as a faceboard event.
        EventData data = new EventData("faceboard");
        data.put("isfaceboard", isFace);
        EventHelper.post(data);
    }
}
