/*
 * Lists feeds page by page in a pull-to-refresh list, with a title drop-down that switches between
 * three feed sources given as URL templates. A load starts with relist or a pull, goes to
 * FeedServer.getFeeds, and comes back as an event handled in onEventMainThread, which updates the
 * list's page, its has-more flag and the adapter data. Reaching the end of the list asks for the
 * next page through onScrollWaiting, and mPage together with the list's own page decides whether a
 * result advances the page. Comment, forward and delete requests use the same event route.
 * Details, sending and forwarding open separate activities, and an OK result from them reloads the
 * current source.
 */
package com.evvirio.bpm.feed.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.EventHelper;
import com.evvirio.bpm.common.fragment.BaseFragment;
import com.evvirio.bpm.common.widget.LBListView;
import com.evvirio.bpm.common.widget.LBNavigatorTitle;
import com.evvirio.bpm.common.widget.TitlePopWindow;
import com.evvirio.bpm.common.widget.inputface.InputLayout;
import com.evvirio.bpm.custom.rxtools.view.RxToast;
import com.evvirio.bpm.feed.FeedCommentActivity_;
import com.evvirio.bpm.feed.FeedDetailActivity_;
import com.evvirio.bpm.feed.FeedSendAcitvity_;
import com.evvirio.bpm.feed.adapter.FeedListAdapter;
import com.evvirio.bpm.feed.model.Feed;
import com.evvirio.bpm.feed.server.FeedServer;
import com.evvirio.bpm.model.ListRetModel;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.math.NumberUtils;

@EFragment(R.layout.feedlist)
public class FeedListFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView>, View.OnTouchListener,
        InputLayout.OnKeyBoardChange, AdapterView.OnItemClickListener,FragmentManager.OnBackStackChangedListener,LBNavigatorTitle.TitleClick,LBListView.OnScrollWaitingListener {

    @FragmentArg("title")
    public String            title;
    @ViewById(R.id.lvList)
    public LBListView        lvList;
    @ViewById(R.id.vBlank)
    public View              vBlank;
    @ViewById(R.id.ilInput)
    public InputLayout       ilInput;
    @ViewById(R.id.winhead)
    public View              headTitle;
    @ViewById(R.id.tvTitle)
    public View              tvTitle;
    /**
     * Built once in afterView; each of its buttons reloads a different source.
     */
    private TitlePopWindow 	mPopWindowMenu;
    private FeedListAdapter mFeedListAdapter;
    private FeedServer       mFeedServer;
    /**
     * Current URL template, whose first %s takes the page number; every reload and next-page
     * request uses it.
     */
    private String mUrl;
    /**
     * Screen area of the row whose input was opened; openInputChange uses it once and then clears
     * it.
     */
    private Rect mSelectViewRect;
    // The page last asked for. The list's page follows it once that page arrives.
    private int mPage = 1;
    @ViewById(R.id.rlParent)
    public View  rlParent;
    @AfterViews
    public void afterView() {
        mFeedServer = new FeedServer();
        mNavigatorTitle.setRightBtnDrawable(R.drawable.feedbtn_nav);
        mNavigatorTitle.setTitle(title, R.drawable.commentorlikebeginimg, this);
        createPopMenu();
        mFeedListAdapter = new FeedListAdapter(getActivity());
        lvList.setAdapter(mFeedListAdapter);
        lvList.setOnRefreshListener(this);
        lvList.setOnScrollWaitingListener(this);
        lvList.setOnItemClickListener(this);
        vBlank.setOnTouchListener(this);
        ilInput.setOnKeyBoardChange(this);
        ilInput.initData(getChildFragmentManager());

        mUrl = "/feed/feedMain.do?action=getFeedByJson&pageNo=%s";
        eventView.add(lvList);
        // Starts with the main feed.
        relist(mUrl);
    }


    @Override
    public void onEventMainThread(EventData event) {
    	// Unlike the detail screen, the base class sees the event before the handlers here.
    	super.onEventMainThread(event);
        // Every event ends refreshing and resets the list, whatever its op.
        lvList.onRefreshComplete();
        lvList.reset();
        String op = event.getOp();
        if (op.equals("getfeedlist_ok")) {
            getFeedlistOK(event);
        } else if (op.equals("delfeed_ok")) {
        	 delFeedOK(event);
        } else if (op.equals("delfeed_fail")) {
            delFeedFail(event);
        } else if (op.startsWith("delfeedcomment_fail")) {
            delFeedFail(event);
        } else if (op.startsWith("delfeedcomment_ok")) {
            delFeedCommentOK(event);
        }else if(op.equals("openinput")){
            openInput(event);
        }else if(op.equals("feedcloseinput")){
            feedCloseInput();
        }else if(op.equals("forwardfeed_ok")){
            forwardFeedOK(event);
        }else if (op.equals("forwardfeed_fail")) {
			forwardFeedFail(event);
		} else if (op.startsWith("addfeedcomment_fail") || op.startsWith("addfeedcomment_ok")) {
			forwardFeedFail(event);
		}else if(op.equals("showFeedDetail")){
            Feed feed = (Feed) event.get("feed");
            showFeedDetail(feed);
        }else if(op.equals("openinputchange")){
            openInputChange();
        }else if(op.equals("gotofeeddetail")){
            Feed feed = (Feed)event.get("model");
            showFeedDetail(feed);
        }else if(op.equals("addfeed_ok")){         //发送回来
            // Reloads the current source from page 1.
            relist(mUrl);
        }else if(op.equals("gotofeedforword")){
        	Feed feed = (Feed)event.get("model");
        	gotoFeedForword(feed);
			
		}
        
    }

    private void openInputChange() {//输入框向上滚
        // The height is measured 100 ms after the event, not at once.
        lvList.getRefreshableView().postDelayed(new Runnable() {
            @Override
            public void run() {
                int height = lvList.getRefreshableView().getMeasuredHeight();
                if(mSelectViewRect!=null){
                    // Distance by which the row's bottom lies below the list's height. For
                    // example, a bottom of 900 and a height of 600 give 300, scrolled over 100 ms;
                    // a row already inside gives zero or less, and the list does not scroll.
                    int cha = mSelectViewRect.bottom - height;
                    if(cha>0){
                        lvList.getRefreshableView().smoothScrollBy(cha, 100);
                    }
                    System.out.println(mSelectViewRect);
                    // Cleared so a later change does not scroll back to an old row.
                    mSelectViewRect =null;
                }
            }
        },100);
    }

    private void forwardFeedFail(EventData event) {
    	// Read as (forwardfeed_fail or addfeedcomment_fail) ? false : true, so flag is true for
    	// addfeedcomment_ok and any other op.
    	boolean flag = event.getOp().equals("forwardfeed_fail") 
    			|| event.getOp().startsWith("addfeedcomment_fail") ? false : true;
    	
    	if (flag) {
    		// On success the input is left open.
    		RxToast.success((String) event.get("message"));
    		
    	}else {
    		RxToast.error((String) event.get("message"));
            feedCloseInput();
		}
		
	}
    
    private void forwardFeedOK(EventData event) {
        // Reloads from page 1 before showing the message.
        relist(mUrl);
        showMessage((String)event.get("message"));
        feedCloseInput();
    }
    private void feedCloseInput() {
        ilInput.hide();
    }

    private void openInput(EventData event) {
        ilInput.show("","写点评论吧");
        vBlank.setVisibility(View.VISIBLE);
        final String flag = (String) event.get("feedtype");
        String text = (String) event.get("text");
        final long fid = (Long) event.get("feedid");
        // ObjectUtils.toString turns a missing prereply into an empty string.
        final String prereply = ObjectUtils.toString(event.get("prereply"));
        if (flag.equals("feedforward")) {
            ilInput.show(text,"写点什么转发吧...");
        } else if (flag.equals("feedcomment")) {
            ilInput.show("","写点什么评论吧...");
        } else if (flag.equals("feedcommentreply")) {
            ilInput.show("",(String) event.get("hittext"));
        }
        // Replaced on each open, so sending uses the latest event's type and feed id.
        ilInput.getSendBtn().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = prereply + ilInput.getInputText();   //前面黄字xxx：回复
				if (flag.equals("feedforward")) {
					mFeedServer.forwardFeed(text, fid);              //转发
				} else if (flag.equals("feedcomment") || flag.equals("feedcommentreply")){
					mFeedServer.addFeedComment(text, fid);           //评论
				}
				feedCloseInput();
			}
		});

        // Kept for openInputChange, which scrolls this row into view when an openinputchange event
        // follows.
        mSelectViewRect = (Rect) event.get("view");
    }

    private void delFeedCommentOK(EventData event) {
        // Redraws with the adapter's current data; nothing is reloaded.
        mFeedListAdapter.notifyDataSetChanged();
        RxToast.info((String) event.get("message"));
    }

    private void delFeedFail(EventData event) {
        RxToast.error((String) event.get("message"));
    }

    private void delFeedOK(EventData event) {
    	// The deleted id arrives as a string; NumberUtils.toInt gives 0 when it cannot be parsed.
    	String del_id = (String) event.get("result");
        Feed f = new Feed();
        f.setId(NumberUtils.toInt(del_id, 0));
        // A Feed holding only that id is passed to removeData.
        mFeedListAdapter.removeData(f);
        showMessage((String) event.get("message"));
    }

    private void getFeedlistOK(EventData event) {
        ListRetModel<Feed> result = (ListRetModel<Feed>) event.get("result");
        // For example, on page 1 onScrollWaiting sets mPage to 2, so when page 2 arrives the
        // numbers differ and the list moves to page 2. After a pull, both are 1 and the page
        // stays.
        if (mPage != lvList.getPage()) {
            lvList.pageIncrease();
        }
        lvList.setHasMore(result.getPageInfo().isHasMore());
        // The second argument is true only for the first page.
        mFeedListAdapter.notifyDataSetChanged(result.getData(), lvList.getPage() == 1);
        // Allows the next end-of-list trigger.
        lvList.setReadyMore(true);
    }
    
    private void gotoFeedForword(final Feed feed){
    	// For example, actor A and subject S give the prefix //@A:S.
    	String text = String.format("//@%s:%s", feed.getActorName(),feed.getSubject());
    	Intent it = FeedCommentActivity_.intent(getActivity())
    		.extra("feedId", feed.getId())
    		.extra("type", 2)
    		.extra("preMessage", text)
    		.extra("title", "转发")
    		.get();
    	// Request code 10; the result is handled in onActivityResult.
    	startActivityForResult(it, 10,this);
    }
    private void createPopMenu(){
    	mPopWindowMenu = new TitlePopWindow(getActivity());
        mPopWindowMenu.addButton(getString(R.string.feedlist), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relist("/feed/feedMain.do?action=getFeedByJson&pageNo=%s");
            }
        });
        mPopWindowMenu.addButton(getString(R.string.feedlist_my), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relist("/feed/FeedUser.do?action=getFeedByJson&pageNo=%s&uid=%s");
                
            }
        });
        mPopWindowMenu.addButton(getString(R.string.feedlist_collect), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relist("/feed/feedFavorite.do?action=get&output=json&pageNo=%s");
            }
        });
    }
    
    private void openPopmenu() {
        if (!mPopWindowMenu.isShowing()) {
            mPopWindowMenu.showAsDropDown(headTitle);
        } else {
            mPopWindowMenu.dismiss();
        }
    }
    
    private void relist(String url) {
        // Only the list's page is reset here; mPage is set back to 1 in onRefresh.
        lvList.resetPage();
        mUrl = url;
        // The title follows the URL by exact match, and any URL other than the first two gets the
        // feedlist_collect title.
        if(url.equals("/feed/feedMain.do?action=getFeedByJson&pageNo=%s")){
            mNavigatorTitle.setTitle(R.string.feedlist);
        }else if(url.equals("/feed/FeedUser.do?action=getFeedByJson&pageNo=%s&uid=%s")){
            mNavigatorTitle.setTitle(R.string.feedlist_my);
        }else{
            mNavigatorTitle.setTitle(R.string.feedlist_collect);
        }
        mPopWindowMenu.dismiss();
        // No request is made here directly; loading relies on the refresh this starts.
        lvList.setRefreshing(false);
    	
    }
    
    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
    	lvList.resetPage();
    	// Setting mPage to match the reset page keeps getFeedlistOK from advancing it.
    	mPage = 1;
    	mFeedServer.getFeeds(mUrl, lvList.getPage());
    }

    private void closeInput(){
        // Acts only while the blank overlay is shown and the input is open; it then posts
        // closeinput for other listeners.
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
    public boolean onTouch(View v, MotionEvent event) {
        closeInput();
        // Returning false leaves the touch unconsumed.
        return false;
    }

    @Override
    public void onChange(boolean isFace) {
        EventData data = new EventData("faceboard");
        data.put("isfaceboard", isFace);
        EventHelper.post(data);

    }

    @Click(R.id.ibFeedSend)
    public void clickOpenFeedSend(){
        Intent it = new Intent(getActivity(),FeedSendAcitvity_.class);
        // Request code 0; a RESULT_OK return reloads the list.
        startActivityForResult(it,0,this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
       // The row's tag holds its Feed; rows whose tag is null are ignored.
       Feed feed = (Feed) view.getTag();
        if (feed != null) {
            showFeedDetail(feed);
        }
    }

    private void showFeedDetail(Feed feed) {

        // Opens the detail in its own activity, with feedId and topicId extras, the same names the
        // detail fragment takes as arguments.
        Intent intent = new Intent(getActivity(), FeedDetailActivity_.class);
        intent.putExtra("feedId", feed.getId());
        intent.putExtra("topicId", feed.getTopicId());
        startActivity(intent);
    }
    
    @Override
    public void onTitleClick(View v) {
    	openPopmenu();
		
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("feed,onActivityResult");
		// Reloads only while this fragment is not hidden and only for an OK result, whatever the
		// request code.
		if (!isHidden() && resultCode == Activity.RESULT_OK ) {
            relist(mUrl);
		}
	}
	@Override
	public void onScrollWaiting(AbsListView view, int scrollState) {
		// Asks for the next page of mUrl. The page is advanced once that page arrives.
		lvList.showWaiting();
		// For example, a list on page 3 requests page 4 and stays on page 3 until that result
		// arrives.
		mPage = lvList.getPage() + 1;
		mFeedServer.getFeeds(mUrl, mPage);
	}
}
