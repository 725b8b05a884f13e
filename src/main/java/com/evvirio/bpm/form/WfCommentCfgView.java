/*
 * Panel for entering an approval comment, with add, delete, choose and submit buttons. setData
 * stores the CommentCfg and hides the add and delete buttons when the config disallows them.
 * onSelect copies a stored comment's text into the edit field. The submit button posts a
 * "submitComment" event rather than reading the text itself.
 */
package com.evvirio.bpm.form;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.EventHelper;
import com.evvirio.bpm.custom.rxtools.view.RxToast;
import com.evvirio.bpm.form.model.Comment;
import com.evvirio.bpm.form.model.CommentCfg;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(resName="cell_comment_cfg")
public class WfCommentCfgView extends FrameLayout{

    @ViewById(resName = "tvValue")
    public EditText mApproveEdit;
    @ViewById(resName = "btnApproveAdd")
    public Button mApproveAdd;
    @ViewById(resName = "btnApproveDelete")
    public Button mApproveDelete;
    @ViewById(resName = "btnApproveChoice")
    public Button mApproveChoice;
    @ViewById(resName = "btnCommSubmit")
    public Button btnCommSubmit;
    private CommentCfg commentCfg;

    public WfCommentCfgView(Context context) {
        super(context);
    }

    public WfCommentCfgView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(CommentCfg mCommentCfg){
        commentCfg = mCommentCfg;

        if( !commentCfg.isAllowUserAddComment() ){
            mApproveAdd.setVisibility(GONE);
        }
        if( !commentCfg.isAllowUserDeleteComment() ){
            mApproveDelete.setVisibility(GONE);
        }

    }

    public void choiceApprove(){
        // With no config or no stored comments, only a warning toast is shown.
        if(commentCfg == null || commentCfg.getComments().isEmpty()){
            RxToast.warning("无常用意见");
        }
    }

    /**
     * which is an index into the config's comment list and must be in range; the element is cast
     * to Comment.
     */
    protected void onSelect(int which) {
        if(commentCfg == null || commentCfg.getComments().isEmpty()){
            return;
        }
        Comment cmt = (Comment) commentCfg.getComments().get(which);
        mApproveEdit.setText(cmt.getCnt());
    }

    @Click(resName ="btnCommSubmit")
    public void onCommSubmit() {
        // The event built here carries only the "submitComment" name; the edited text stays in
        // mApproveEdit for the receiver to read.
        EventData data = new EventData("submitComment");
        EventHelper.post(data);
    }

}
