/*
 * Renders a communication column as a vertical list: one group view for each info that carries an
 * invitation, then an optional comment panel whose edit box feeds the column value. The panel's
 * choose button fills the box from the stored comment list. Its add button posts the typed text to
 * the server and appends the returned comment. Its delete button opens a list screen whose result,
 * under request 1001, replaces the stored comments. While attached to a window the cell is
 * registered with EventHelper, so an attachment event opens a file viewer; detaching unregisters
 * it and cancels any pending add request.
 */
package com.evvirio.bpm.form;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.EventHelper;
import com.evvirio.bpm.common.rxjava.BaseNetObserver;
import com.evvirio.bpm.common.widget.LBToast;
import com.evvirio.bpm.common.widget.dialog.OnDialogClickListener;
import com.evvirio.bpm.common.widget.dialog.WrapDialogFragment;
import com.evvirio.bpm.form.dialog.FormDialogBuilder;
import com.evvirio.bpm.form.dialog.FormDialogFragment;
import com.evvirio.bpm.form.model.AttachFileItem;
import com.evvirio.bpm.form.model.CommInvition;
import com.evvirio.bpm.form.model.Comment;
import com.evvirio.bpm.form.model.CommentCfg;
import com.evvirio.bpm.form.model.CommunicationColumn;
import com.evvirio.bpm.form.model.CommunicationInfo;
import com.evvirio.bpm.form.model.FileColumn;
import com.evvirio.bpm.main.ViewActivity;
import com.evvirio.bpm.main.ViewActivity_;
import com.evvirio.bpm.model.DataRetModel;

import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LBCommunicationCell extends BaseColumnCell {
    /**
     * Container for both the invitation views and the comment panel, added in that order.
     */
    LinearLayout lyInfos;
    /**
     * Pending add-comment request, kept so that onDetachedFromWindow can cancel it.
     */
    Subscription subscription;

    public LBCommunicationCell(Context context, ColumnRowDescriptor rowDescriptor) {
        super(context, rowDescriptor);
    }

    @Override
    protected int getResource() {
        return R.layout.cell_communication;
    }

    protected void init() {
        super.init();
        // The container must be looked up before the two builders below add children to it.
        lyInfos = (LinearLayout) findViewById(R.id.lyInfos);
        initInfos();
        initCommentCfg();
    }

    private void initInfos() {
        CommunicationColumn column = (CommunicationColumn) getColumn();
        List<CommunicationInfo> infos = column.getCommunicationInfos();
        for (CommunicationInfo info : infos) {
            createInfos(info);
        }
    }

    private void createInfos(CommunicationInfo info) {
        // An info without an invitation adds no view.
        if (info.getInvition() != null) {
            CommInvition invition = info.getInvition();

            WfCommGroupView infoView = WfCommGroupView_.build(getContext());
            infoView.setData(invition);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Layout margins are pixel values, so this spacing is not scaled for screen density.
            params.bottomMargin = 20;
            params.topMargin = 20;
            params.leftMargin = 20;
            params.rightMargin = 20;
            infoView.setLayoutParams(params);
            lyInfos.addView(infoView);
        }
    }


    private void initCommentCfg() {
        CommunicationColumn column = (CommunicationColumn) getColumn();
        if (column.getCommentCfg() != null) {
            final WfCommentCfgView view = WfCommentCfgView_.build(getContext());
            view.setData(column.getCommentCfg());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(params);
            lyInfos.addView(view);
            // Every change copies the whole text into the column value and signals a change. The
            // column therefore always holds the current comment text, including text placed there
            // by choiceApprove.
            view.mApproveEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    getColumn().setValue(s.toString());
                    onValueChange();
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            // Visibility is read once, right after setData; a button hidden at this point never
            // gets a listener.
            if (view.mApproveAdd.getVisibility() == View.VISIBLE) {
                view.mApproveAdd.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addApprove(view);
                    }
                });
            }
            if (view.mApproveDelete.getVisibility() == View.VISIBLE) {
                view.mApproveDelete.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showApproveChoiceList();
                    }
                });
            }
            view.mApproveChoice.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    choiceApprove(view);
                }
            });
        }
    }

    /**
     * Opens a wheel dialog listing the configured comments. On confirm, the index i selects the
     * comment whose text goes into the edit box, and through the text watcher that text also
     * becomes the column value. With no comments, only a toast is shown.
     */
    @SuppressWarnings("unchecked")
    public void choiceApprove(final WfCommentCfgView view) {
        final CommunicationColumn column = (CommunicationColumn) getColumn();
        final CommentCfg commentCfg = column.getCommentCfg();
        if (commentCfg != null && !commentCfg.getComments().isEmpty()) {
            FormDialogBuilder builder = new FormDialogBuilder();
            builder.setType(FormDialogFragment.WHEELVIEW).setDialogTitle(getResources().getString(R.string.approve_choice))
                    .setWheelItem(commentCfg != null ? commentCfg.getComments().toArray() : new Comment[0])
                    .setPositiveButton(getResources().getString(R.string.confirm), new OnDialogClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (commentCfg != null && !commentCfg.getComments().isEmpty()) {
                                Comment cmt = (Comment) commentCfg.getComments().get(i);
                                view.mApproveEdit.setText(cmt.getCnt());
                            }
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.cancel), null);
            // Shown through the form context under the tag "wheelview".
            getFormContext().show(builder.build(getFormContext()), "wheelview");
        } else {
            LBToast.makeText(getContext(), 2, "无常用意见!").show();
        }
    }

    /**
     * Rejects empty text with a toast. Otherwise it shows the loading dialog and sends the text,
     * the column key and the configured add event name to the form's action URL. The request runs
     * on a new thread and the reply is handled on the main thread.
     */
    private void addApprove(final WfCommentCfgView view) {
        if (view.mApproveEdit.getText().toString().equals("")) {
            LBToast.makeText(getContext(), 2, "请输入意见!").show();
        } else {
            getFormContext().showDialogFragment(WrapDialogFragment.LOADING);
            final CommunicationColumn column = (CommunicationColumn) getColumn();
            // The text is captured now, so the message and the stored comment use what was sent,
            // even if the box changes while the request runs.
            final String approve = view.mApproveEdit.getText().toString();

            subscription = FormServer.addApproveComment(getFormContext().getFormObject().getActionUrl(), getColumn().getKey(),
                    column.getCommentCfg().getAddEventName(), approve)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseNetObserver<DataRetModel<Comment>>() {
                        @Override
                        public void onError(Throwable e) {
                            // The loading dialog is dismissed on the error path as well as in
                            // onNext.
                            getFormContext().dismissDialogFragment(WrapDialogFragment.LOADING);
                            super.onError(e);
                        }

                        @Override
                        public void onNext(DataRetModel<Comment> result) {
                            getFormContext().dismissDialogFragment(WrapDialogFragment.LOADING);
                            if (result == null) {
                                LBToast.makeText(getContext(), 0, "操作失败：数据错误!").show();
                            } else {
                                // The server's message is replaced by a local one that reports
                                // success or failure together with the sent text.
                                result.setMessage((result.isSuccess() ? "成功" : "失败") + "将\""
                                        + approve + "\"添加常用意见");
                                LBToast.makeText(getContext(), result.isSuccess() ? 1 : 0, result.getMessage()).show();
                                if (result.isSuccess()) {
                                    Comment comment = result.getData();
                                    // The returned comment's text is overwritten with the sent
                                    // text before it is appended, so the next choiceApprove lists
                                    // it.
                                    comment.setCnt(approve);
                                    column.getCommentCfg().getComments().add(comment);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Opens the comment list screen in ViewActivity_, passing the action URL, the column key, the
     * delete event name and the current comments. It is started under request 1001, the code that
     * onActivityResult checks.
     */
    private void showApproveChoiceList() {
        // The cell is recorded as the form's selected cell before the activity starts.
        getFormContext().setSelectCell(this);
        CommunicationColumn column = (CommunicationColumn) getColumn();
        final String url = getFormContext().getFormObject().getActionUrl();
        Intent intent = new Intent(getFormContext().getActivity(), ViewActivity_.class);
        intent.putExtra("url", url);
        intent.putExtra("key", column.getKey());
        intent.putExtra("eventsource", column.getCommentCfg().getDeleteEventName());
        intent.putParcelableArrayListExtra("BpmComments", column.getCommentCfg().getComments());
        intent.putExtra("type", 1);
        intent.putExtra("className", "com.evvirio.bpm.form.event.ApproveListFragment_");
        getFormContext().startActivityForResult(intent, 1001);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration here is paired with unregistration on detach, so events reach the cell only
        // while it is on screen.
        EventHelper.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventHelper.unregister(this);
        // Cancelling here keeps a late reply from touching the form after the cell has left the
        // window.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            subscription = null;
        }
    }


    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A null intent is ignored, even when the result is OK.
        if (intent != null) {
            switch (requestCode) {
                case 1001:
                    if (resultCode == Activity.RESULT_OK) {
                        CommunicationColumn column = (CommunicationColumn) getColumn();
                        // The returned list replaces the stored comments wholesale, so deletions
                        // made on the list screen take effect.
                        column.getCommentCfg().setComments(intent.getParcelableArrayListExtra("BpmComments"));
                    }
                    break;
            }
        }
    }

    /**
     * Handles only the viewCommAttachment op. Its result is cast to AttachFileItem and copied into
     * a disabled FileColumn, so the viewer opens the file read-only.
     */
    public void onEventMainThread(EventData event) {
        if ("viewCommAttachment".equals(event.getOp())) {
            AttachFileItem attachFileItem = (AttachFileItem) event.get("result");
            FileColumn column = new FileColumn();
            column.setFilename(attachFileItem.getFilename());
            column.setFileState(attachFileItem.getState());
            column.setFileUrl(attachFileItem.getUrl());
            column.setEnabled(false);
            Intent intent = new Intent(getFormContext().getActivity(), ViewActivity.class);
            intent.putExtra("column", column);
            intent.putExtra("title", column.getTitle());
            intent.putExtra("actionUrl", attachFileItem.getUrl());
            intent.putExtra("single", true);
            intent.putExtra("type", 1);
            intent.putExtra("className", "com.evvirio.livebos.form.event.FileViewFragment_");
            // Started without a request code, so no result comes back to this cell.
            getFormContext().startActivity(intent);
        }
    }
}
