/*
 * Renders an approval-comment form cell. It shows a list of earlier approvals, each with caller,
 * action, time, summary, step and a signature image, plus an editor where the user types or picks
 * a comment. Typed text is copied into the column value on every change. Picking uses a wheel
 * dialog over the column's saved comments, and deleting opens a separate list screen whose result
 * replaces those comments. Adding posts the text through DataServer and waits for an "addapprove"
 * event, which only arrives while the cell is registered with EventHelper between attach and
 * detach.
 */
package com.evvirio.bpm.form;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.EventHelper;
import com.evvirio.bpm.common.ImageConfig;
import com.evvirio.bpm.common.utils.CLJUtils;
import com.evvirio.bpm.common.widget.dialog.OnDialogClickListener;
import com.evvirio.bpm.custom.rxtools.view.RxToast;
import com.evvirio.bpm.form.dialog.FormDialogBuilder;
import com.evvirio.bpm.form.dialog.FormDialogFragment;
import com.evvirio.bpm.form.event.DataServer;
import com.evvirio.bpm.form.model.ApproveInfoColumn;
import com.evvirio.bpm.form.model.Comment;
import com.evvirio.bpm.form.model.ControlType;
import com.evvirio.bpm.helper.AppSession;
import com.evvirio.bpm.main.ViewActivity_;
import com.evvirio.bpm.model.DataRetModel;
import com.evvirio.bpm.model.WorkMonitor;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * <h1>审批意见</h1>
 * <p/>
 * <p>this is Approve Comment for step approve</p>
 */

public class LBApproveCell extends BaseColumnCell implements View.OnClickListener, TextWatcher {

    /**
     * Editing area with the editor and its buttons; it is hidden for disabled or group columns, so
     * only the history list shows.
     */
    private View mApproveBody;

    private EditText mApproveEdit;
    private Button mApproveChoice;

    private Button mApproveAdd;
    private Button mApproveDelete;

    /**
     * Container that receives one inflated row per past approval, in list order.
     */
    private LinearLayoutCompat mApproveList;

    /**
     * Sends new comments to the server; the reply comes back as an EventData handled in
     * onEventMainThread.
     */
    private DataServer mDataServer;

    public LBApproveCell(Context context, ColumnRowDescriptor rowDescriptor) {
        super(context, rowDescriptor);
    }

    @Override
    protected int getResource() {
        return R.layout.cell_approve;
    }

    @Override
    protected void init() {
        super.init();
        mDataServer = new DataServer();
        mApproveList = (LinearLayoutCompat) findViewById(R.id.approveList);
        mApproveBody = findViewById(R.id.editApprove);

        mApproveEdit = (EditText) findViewById(R.id.tvValue);
        mApproveChoice = (Button) findViewById(R.id.btnApproveChoice);

        mApproveAdd = (Button) findViewById(R.id.btnApproveAdd);
        mApproveDelete = (Button) findViewById(R.id.btnApproveDelete);

        // 没有审批、代办组视图隐藏
        if(!getColumn().isEnabled() || getColumn().getType().equals(ControlType.LBApproveGroupElement.name())){
            mApproveBody.setVisibility(View.GONE);
        }else{
            // The cast and the comment settings are used only when the editor is visible; the add
            // and delete buttons are hidden one by one according to the column's permission flags.
            ApproveInfoColumn column = (ApproveInfoColumn) getColumn();
            if(!column.getCommentCfg().isAllowUserAddComment()){
                mApproveAdd.setVisibility(View.GONE);
            }

            if(!column.getCommentCfg().isAllowUserDeleteComment()){
                mApproveDelete.setVisibility(View.GONE);
            }
        }

        showApproveList();

        mApproveAdd.setOnClickListener(this);
        mApproveDelete.setOnClickListener(this);
        mApproveChoice.setOnClickListener(this);

        // Registered after setup, so each later edit, including text set by onSelect, goes through
        // onTextChanged into the column value.
        mApproveEdit.addTextChangedListener(this);
    }

    /**
     * 显示审批列表
     */
    private void showApproveList() {
        ApproveInfoColumn column = (ApproveInfoColumn) getColumn();

        // A null approval list is treated as empty, so no rows are added.
        int size = column.getApproveInfos() == null ? 0 : column.getApproveInfos().size();
        for (int i = 0; i < size; ++i) {
            ApproveInfoColumn.ApproveInfo approve = (ApproveInfoColumn.ApproveInfo)column.getApproveInfos().get(i);
            createApproveItem(
                    approve.getCaller(),
                    approve.getActDesc(),
                    approve.getTime(),
                    approve.getSummary(),
                    approve.getStepDesc(),
                    approve.getSignImageUrl());
        }

        // While a finger is down or moving on the editor, the parent is asked not to intercept
        // touches, so an enclosing scroll view does not take drags meant for the text. ACTION_UP
        // gives interception back. Returning false keeps normal EditText touch handling.
        mApproveEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mApproveEdit.getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    mApproveEdit.getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mApproveEdit.getParent().requestDisallowInterceptTouchEvent(false);
                }
                return false;
            }
        });

    }

    private void createApproveItem(
            String caller,
            String act,
            String time,
            String summary,
            String setp,
            String signImageUrl) {

        View view = View.inflate(this.getContext(), R.layout.cell_approve_item, null);

        TextView tvCaller = (TextView) view.findViewById(R.id.tvCaller);
        TextView tvActDesc = (TextView) view.findViewById(R.id.tvActDesc);
        TextView tvTime = (TextView) view.findViewById(R.id.tvTime);

        TextView tvSummary = (TextView) view.findViewById(R.id.tvSummary);
        TextView tvStepDesc = (TextView) view.findViewById(R.id.tvStepDesc);

        SimpleDraweeView bpm_sign = (SimpleDraweeView) view.findViewById(R.id.bpm_sign);

        tvCaller.setText(caller);
        tvActDesc.setText(act);
        tvTime.setText(time);

        tvSummary.setText(summary);
        tvStepDesc.setText(setp);
        // Signature paths are relative to the session's server address. The download for sizing
        // runs only when a path is present, while updateSign always requests the image and shows
        // white on failure.
        String url = AppSession.getInstance().getServerUrl() + signImageUrl;
        if (signImageUrl != null)
            clj_updateView(bpm_sign,url);

        updateSign(bpm_sign, url);

        mApproveList.addView(view);
    }

    @Override
    public void update() {
        super.update();
    }

    @Override
    public void onCellSelected(FormContext formContext) {
        super.onCellSelected(formContext);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            // This is the result of the list screen opened by showApproveChoiceList. The returned
            // parcelable list replaces the column's comments as a whole; a null intent or another
            // request code is ignored.
            if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
                ApproveInfoColumn column = (ApproveInfoColumn) getColumn();
                column.getCommentCfg().setComments(data.getParcelableArrayListExtra("BpmComments"));
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mApproveAdd) {
            addApprove();
        } else if (v == mApproveDelete) {
            showApproveChoiceList();
        } else if (v == mApproveChoice) {
            choiceApprove();
        }
    }

    private void choiceApprove() {
        ApproveInfoColumn column = (ApproveInfoColumn) getColumn();
        // When there is nothing to choose from, a warning toast is shown instead of an empty
        // wheel.
        if (column.getCommentCfg() == null || column.getCommentCfg().getComments().isEmpty()) {
            RxToast.warning("无常用意见");
            return;
        }

        FormDialogBuilder builder = new FormDialogBuilder();

        builder.setType(FormDialogFragment.WHEELVIEW)
                .setDialogTitle(getResources().getString(R.string.approve_choice))
                .setWheelItem(column.getCommentCfg() != null ? column.getCommentCfg().getComments().toArray() : new Comment[]{})
                .setPositiveButton(getResources().getString(R.string.confirm), new OnDialogClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // which is the wheel position, used as an index into the same comment list
                        // that filled the wheel.
                        onSelect(which);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), null);

        this.getFormContext().show(builder.build(getFormContext()), "wheelview");
    }

    protected void onSelect(int index) {
        ApproveInfoColumn column = (ApproveInfoColumn) getColumn();
        Comment cmt = column.getCommentCfg().getComments().get(index);
        // Setting the text fires onTextChanged, so the chosen comment also becomes the column
        // value.
        mApproveEdit.setText(cmt.getCnt());
    }

    private void showApproveChoiceList() {
        // Marks this cell as the form context's selected cell before launching; the result returns
        // under request code 1001, which onActivityResult checks.
        getFormContext().setSelectCell(this);
        ApproveInfoColumn column = (ApproveInfoColumn) getColumn();

        String url = getFormContext().getFormObject().getActionUrl();
        Intent intent = new Intent(getFormContext().getActivity(), ViewActivity_.class);
        intent.putExtra("url", url);
        intent.putExtra("key", column.getKey());
        intent.putExtra("eventsource", column.getCommentCfg().getDeleteEventName());
        // The current comments are passed under "BpmComments", the same key onActivityResult reads
        // back.
        intent.putParcelableArrayListExtra("BpmComments", column.getCommentCfg().getComments());
        intent.putExtra("type", 1);
        intent.putExtra("className", "com.evvirio.bpm.form.event.ApproveListFragment_");
        getFormContext().startActivityForResult(intent, 1001);
    }

    private void addApprove() {
        // An empty editor sends nothing and shows no dialog.
        if (!mApproveEdit.getText().toString().equals("")) {
            // Dialog id 1 is removed in onEventMainThread when a reply event arrives.
            getFormContext().getActivity().showDialog(1);
            ApproveInfoColumn column = (ApproveInfoColumn) getColumn();
            mDataServer.addApprove(getFormContext().getFormObject().getActionUrl(), mApproveEdit.getText().toString(), getColumn().getKey(), column.getCommentCfg().getAddEventName());
        }
    }

    public void onEventMainThread(EventData event) {
        // The dialog is dismissed before the op is checked, so any EventData received while
        // registered closes it.
        getFormContext().getActivity().removeDialog(1);
        if (event.getOp().equals("addapprove")) {
            doAddFinish(event);
        }
    }

    private void doAddFinish(EventData event) {
        // The event carries the server result under "result" and the added Comment under "model".
        // The comment is appended only on success, which makes it available in the choice wheel;
        // the approval rows on screen stay unchanged.
        DataRetModel<WorkMonitor> result = (DataRetModel<WorkMonitor>) event.get("result");
        if (result.isSuccess()) {
            RxToast.success(result.getMessage());
        } else {
            RxToast.error(result.getMessage());
        }
        if (result.isSuccess()) {
            Comment comment = (Comment) event.get("model");
            ApproveInfoColumn column = (ApproveInfoColumn) getColumn();
            column.getCommentCfg().getComments().add(comment);
        }
    }

    //TextWatcher对象
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Every keystroke overwrites the column value with the full current text and then notifies
        // the form.
        getColumn().setValue(s.toString());
        onValueChange();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering on attach and unregistering on detach means events are handled only while
        // the cell is in a window.
        EventHelper.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventHelper.unregister(this);
    }

    private void updateSign(SimpleDraweeView bpm_sign, String signImageUrl) {
        ImageConfig.getInitalize().setImageWithErrorImage(bpm_sign, signImageUrl, R.color.color_white);
    }
    private void updateViewSize(SimpleDraweeView simpleDraweeView,int bmp_height,int bmp_width){
        // The view is sized to the bitmap in pixels only if both sides are at least 120; otherwise
        // it uses 120 by 120. For example, a 150-high, 300-wide bitmap sets height 150 and width
        // 300, while a 100-high, 300-wide one gives 120 by 120.
        if(bmp_height >= 120 && bmp_width >= 120){
            simpleDraweeView.getLayoutParams().height = bmp_height;
            simpleDraweeView.getLayoutParams().width = bmp_width;
        }
        else{
            simpleDraweeView.getLayoutParams().height = 120;
            simpleDraweeView.getLayoutParams().width = 120;
        }
        simpleDraweeView.requestLayout();
    }
    private void clj_updateView(final SimpleDraweeView simpleDraweeView,String url){
        // The bitmap is fetched on a background thread, and only its dimensions are used, on the
        // main thread, to resize the view; a null bitmap leaves the size unchanged.
        new AsyncTask<String,Void,Bitmap>(){

            @Override
            protected Bitmap doInBackground(String... params) {
                return CLJUtils.getNetWorkBitmap(params[0]);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {

                if (bitmap != null) {
                    updateViewSize(simpleDraweeView,bitmap.getHeight(),bitmap.getWidth());
                }

            }
        }.execute(url);
    }
}
