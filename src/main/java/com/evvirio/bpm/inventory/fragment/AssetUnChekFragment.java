/*
 * Lists a task's unchecked asset details as a card stack and shows them in slices of 50.
 * updateAsset loads the whole list from the DAO; MSG_SHOW_DIALOG resets paging and shows a dialog,
 * and a background thread then sends MSG_UPDATA_DETAIL, which shows the first slice. A pull-up
 * posts UPDATEASSETNUM, which comes back through onEventMainThread as MSG_UPDATA_NUM to append the
 * next slice and then posts updateNotifyReader to scroll back near the saved position. UPDATEASSET
 * opens a confirm dialog; confirming writes the result and posts REFRESHASSETDETAIL, which reloads
 * this list. page, num and nowIndex are the paging state shared by these steps.
 */
package com.evvirio.bpm.inventory.fragment;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.EventHelper;
import com.evvirio.bpm.common.fragment.BaseFragment;
import com.evvirio.bpm.custom.rxtools.view.cardstack.RxCardStackView;
import com.evvirio.bpm.custom.rxtools.view.dialog.RxDialogSureCancel;
import com.evvirio.bpm.im.widget.LBCardView;
import com.evvirio.bpm.im.widget.PullToRefreshLayout;
import com.evvirio.bpm.inventory.adapter.AssetCardAdapter;
import com.evvirio.bpm.inventory.db.dao.AssetDetailDao;
import com.evvirio.bpm.inventory.db.model.AssetDetail;
import com.facebook.react.bridge.UiThreadUtil;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

/**
 * 卡片式
 */
@EFragment(R.layout.bpm_asset_card)
public class AssetUnChekFragment extends BaseFragment implements RxCardStackView.ItemExpendListener, PullToRefreshLayout.OnRefreshListener{

    @FragmentArg("TaskId")
    public String taskId;

    @ViewById(R.id.pullLayout)
    public PullToRefreshLayout pullLayout;

    @ViewById(R.id.assetCards)
    public LBCardView assetCard;

    private AssetCardAdapter mAssetCardAdapter;
    private AssetDetailDao mDetailDao;
    private List<AssetDetail> mDetailUnCheck;

    /**
     * page is the next page to show, num is the slice size, and nowIndex is the end of the slice
     * on screen; MSG_SHOW_DIALOG resets all three before each reload.
     */
    private int page = 1; //页号
    private int num = 50; //每页的条目数
    private int nowIndex = 50;
    /**
     * Scroll offset saved in onLoadMore and restored, plus 100, when updateNotifyReader arrives.
     */
    private int scrollY;

    @Override
    public void onItemExpend(boolean expend) {

    }

    @Override
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        // Only ends the pull-down animation after one second; the data is not reloaded.
        new Handler() {

            @Override
            public void handleMessage(Message msg) {
                pullToRefreshLayout.refreshFinish(0);
            }
        }.sendEmptyMessageDelayed(0, 1000);
    }

    @Override
    public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
        // After one second this stops the load-more animation, saves the scroll position and
        // starts the append through the UPDATEASSETNUM event.
        new Handler() {

            @Override
            public void handleMessage(Message msg) {
                pullToRefreshLayout.loadmoreFinish(0);
                scrollY = assetCard.getRxScrollDelegate().getViewScrollY();
                EventHelper.post(new EventData("UPDATEASSETNUM"));
            }
        }.sendEmptyMessageDelayed(0, 1000);
    }

    @AfterViews
    public void afterView() {
        //加载更多
        pullLayout.setOnRefreshListener(this);
        assetCard.setItemExpendListener(this);

        assetCard.setCanPullUp(true);
        mDetailDao = new AssetDetailDao();
        mAssetCardAdapter = new AssetCardAdapter(getActivity());
        assetCard.setAdapter(mAssetCardAdapter);
        assetCard.setNumBottomShow(1);
        updateAsset();
    }

    private static final int MSG_SHOW_DIALOG = 0x110;
    private static final int MSG_UPDATA_DETAIL = 0x111;
    private static final int MSG_UPDATA_NUM = 0x112;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_SHOW_DIALOG:
                    showRXDialog(null);
                    assetCard.setCanPullUp(true);
                    page = 1;
                    num = 50;
                    nowIndex = 50;
                    new Thread(updateDialogRunnable).start();
                    break;
                case MSG_UPDATA_DETAIL:
                    new android.os.Handler().postDelayed(new Runnable() {
                        public void run() {
                            // With 120 items the first pass gives indexEnd 50 and page 2; with 30
                            // items it gives 50, clamped to 30, pull-up turned off and page back
                            // to 1. The adapter's data is replaced with the first indexEnd items.
                            int indexEnd = page * num;
                            page++;
                            if (indexEnd > mDetailUnCheck.size()) {
                                indexEnd = mDetailUnCheck.size();
                                assetCard.setCanPullUp(false);
                                page--;
                            }
                            mAssetCardAdapter.updateData(mDetailUnCheck.subList(0, indexEnd), true);
                            nowIndex = indexEnd;
                            hideRXDialog();
                        }
                    }, 200);

                    break;

                case MSG_UPDATA_NUM:
                    updateNum();
                    EventHelper.post(new EventData("updateNotifyReader"));
                    break;
            }

            super.handleMessage(msg);
        }

    };

    /**
     * Waits 100 ms off the handler thread, then asks mHandler to show the first slice.
     */
    private Runnable updateDialogRunnable = new Runnable() {

        @Override
        public void run() {
            try {
                Thread.sleep(100);
                mHandler.sendEmptyMessage(MSG_UPDATA_DETAIL);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onEventMainThread(EventData event) {
        super.onEventMainThread(event);
        if (event.getOp().equals("UPDATEASSET")) {
            refreshList(event);
        } else if (event.getOp().equals("REFRESHASSETDETAIL")) {
            updateAsset();
        } else if (event.getOp().equals("UPDATEASSETNUM")) {
            // The 300 ms delay comes before updateNum appends the next slice.
            Message message = Message.obtain();
            message.what = MSG_UPDATA_NUM;
            mHandler.sendMessageDelayed(message, 300);

        } else if (event.getOp().equals("updateNotifyReader")) {
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    assetCard.getRxScrollDelegate().scrollViewTo(0, scrollY+100);
                }
            });
        }
    }

    /**
     * Appends the next slice instead of replacing. With 120 items after the first slice (nowIndex
     * 50, page 2): this pass adds 50 to 100 and makes page 3; the next pass gives indexEnd 150,
     * clamped to 120, adds 100 to 120, turns pull-up off and leaves page at 3.
     */
    private void updateNum() {
        if (mDetailUnCheck == null || nowIndex > mDetailUnCheck.size()) {
            assetCard.setCanPullUp(false);
            return;
        }
        int indexEnd = page*num;
        page++;
        if (indexEnd > mDetailUnCheck.size()) {
            indexEnd = mDetailUnCheck.size();
            assetCard.setCanPullUp(false);
            page--;
        }
        mAssetCardAdapter.updateData(mDetailUnCheck.subList(nowIndex,indexEnd), false);
        nowIndex = indexEnd;
    }


    private void updateAsset() {
        mDetailUnCheck = new ArrayList<>();
        // "3" is passed through to the DAO as it stands. When the list is empty the cards on screen
        // are cleared and nothing else is shown.
        mDetailUnCheck = mDetailDao.getUnChecked("3", taskId);
        if (mDetailUnCheck == null || mDetailUnCheck.size() <= 0) {
            mAssetCardAdapter.updateData(mDetailUnCheck, true);
            return;
        }
        // A non-empty list goes through MSG_SHOW_DIALOG, which resets paging before the first
        // slice is shown.
        mHandler.sendEmptyMessage(MSG_SHOW_DIALOG);
    }


    private void refreshList(EventData event) {
        // The event must carry the AssetDetail under "model" and its result type under "type".
        final AssetDetail detail = (AssetDetail) event.get("model");
        final int resultType = (int) event.get("type");

        final RxDialogSureCancel rxDialogSureCancel = new RxDialogSureCancel(getActivity());
        rxDialogSureCancel.setTitle(getString(R.string.tishi));
        rxDialogSureCancel.setContent("是否将其列入已盘点目录");
        rxDialogSureCancel.getTvSure().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Writes the result for this detail, then posts REFRESHASSETDETAIL after 500 ms;
                // that event reloads this list and the table fragment's badge counts.
                mDetailDao.updateResult(resultType, detail.DetailId, detail.TaskId);
                rxDialogSureCancel.cancel();
                assetCard.clearSelectPosition();
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        EventHelper.post(new EventData("REFRESHASSETDETAIL"));
                    }
                }, 500);
            }
        });

        rxDialogSureCancel.getTvCancel().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rxDialogSureCancel.cancel();
            }
        });
        rxDialogSureCancel.show();
    }
}
