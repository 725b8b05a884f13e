/*
 * Shows the stored approval comments in a left-swipe list backed by ApproveListAdapter, so they
 * can be deleted. A delete runs in two events. The adapter's "doApproveDel" closes open rows,
 * shows a loading dialog, remembers the comment in deleteCmt and asks DataServer to delete it by
 * id. The later "delapprove" event carries a RetModel; on success, that comment is removed from
 * both the adapter and the comments argument. The back button returns the comments list, without
 * any deleted ones, as "BpmComments".
 */
package com.evvirio.bpm.form.event;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.fragment.BaseFragment;
import com.evvirio.bpm.common.widget.dialog.WrapDialogFragment;
import com.evvirio.bpm.custom.rxtools.view.RxToast;
import com.evvirio.bpm.form.model.Comment;
import com.evvirio.bpm.model.RetModel;
import com.evvirio.bpm.object.view.ObjectListView;
import com.evvirio.bpm.object.view.SwipeListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.DimensionRes;

@EFragment(resName = "event_approvelist")
public class ApproveListFragment extends BaseFragment {

    @ViewById(resName = "list")
    public ObjectListView list;

    @FragmentArg("BpmComments")
    public ArrayList<Comment> comments;

    @FragmentArg("eventsource")
    public String eventsource;

    @FragmentArg("key")
    public String key;

    @FragmentArg("url")
    public String url;

    @DimensionRes(resName = "swipt_button")
    public float swiptRight;

    private DataServer mDataServer;

    private ApproveListAdapter mAdapter;

    private SwipeListView mSwiptlist;

    private Comment deleteCmt;

    @AfterViews
    public void afterViews() {
        mDataServer = new DataServer();
        mNavigatorTitle.setTitle("编辑常用意见");
        list.setMode(PullToRefreshBase.Mode.DISABLED);
        mSwiptlist = list.getSwipeListView();
        mSwiptlist.setSwipeMode(SwipeListView.SWIPE_MODE_LEFT);
        mSwiptlist.setSwipeOpenOnLongPress(false);
        mAdapter = new ApproveListAdapter(getActivity(), comments);
        mSwiptlist.setAdapter(mAdapter);
        // Runs after layout, because the list width is still 0 before it. With a width of 1080 and
        // a swipt_button dimension of 200, the offset is 880.
        mSwiptlist.post(new Runnable() {
            @Override
            public void run() {
                mSwiptlist.setOffsetLeft(list.getWidth() - swiptRight);
            }
        });
    }

    @Override
    public void onEventMainThread(EventData event) {

        if (event.getOp().equals("doApproveDel")) {
            mSwiptlist.closeOpenedItems();
            showDialogFragment(WrapDialogFragment.LOADING);
            // Only one pending deletion is tracked; the reply handler removes whichever comment is
            // held here when the reply arrives.
            deleteCmt = (Comment) event.get("model");
            mDataServer.delApprove(url, deleteCmt.getId(), key, eventsource);
        } else if (event.getOp().equals("delapprove")) {
            dismissDialogFragment(WrapDialogFragment.LOADING);
            RetModel model = (RetModel) event.get("result");
            if (model.isSuccess()) {
                RxToast.success(model.getMessage());
            } else {
                showError(model.getMessage());
            }

            if (model.isSuccess() && deleteCmt != null) {
                mAdapter.removeItem(deleteCmt);
                // The adapter keeps its own filtered copy, so the comment must also leave comments
                // for the back result to reflect the deletion.
                comments.remove(deleteCmt);
            }
        }
    }

    @Override
    public void onMenuLeftClick(View v) {

        Intent it = new Intent();
        // Uses the same key as the incoming argument, so the caller reads the edited list the same
        // way it passed it in.
        it.putParcelableArrayListExtra("BpmComments", comments);
        getActivity().setResult(Activity.RESULT_OK, it);
        getActivity().finish();
    }
}
