/*
 * Shows the current workflow step: the task description, a FormLayout built from the formObject
 * argument, and a row of extension buttons. Activity results and bus events are passed on to the
 * FormLayout so form fields can handle them. When there are more than five extension buttons, the
 * extra ones go into a popup opened by a "more" icon. Pressing any extension button that is an
 * event source submits its event name through FormServer. onUpdate swaps in a new task description
 * and form.
 */
package com.evvirio.bpm.workflow.fragment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.fragment.BaseFragment;
import com.evvirio.bpm.common.widget.ColorFilterStateListDrawable;
import com.evvirio.bpm.common.widget.OperatorPopWindow;
import com.evvirio.bpm.form.FormInterface;
import com.evvirio.bpm.form.FormServer;
import com.evvirio.bpm.form.model.EventResponse;
import com.evvirio.bpm.form.model.ExtendButton;
import com.evvirio.bpm.form.model.FormObject;
import com.evvirio.bpm.form.view.FormLayout;
import com.evvirio.bpm.model.form.ObjectUILayout;

import me.grantland.widget.AutofitTextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

/**
 * 工作流当前操作步骤
 *
 */
@EFragment(R.layout.fragment_workflow_step)
public class WorkflowStepFragment extends BaseFragment implements FormInterface,View.OnClickListener {

    @ViewById(R.id.tvTask)
    public TextView tvTask;
    @ViewById(R.id.form)
    public FormLayout formLayout;
    @ViewById(R.id.lyExtButtons)
    public LinearLayout lyExtButtons;

    @FragmentArg("taskDescribe")
    public String taskDescribe;
    @FragmentArg("formObject")
    public FormObject formObject;


    private OperatorPopWindow mOperatorPopWindow;

    @AfterViews
    public void afterViews() {
        tvTask.setText(taskDescribe);
        formLayout.setup(formObject, this);
        buildExtButtons();
    }

    /**
     * With five or fewer buttons, all of them are shown inline. With more than five, the first
     * four are inline and the rest go to the popup. For example, seven buttons give indexes 0 to 3
     * inline and 4 to 6 in the popup.
     */
    private void buildExtButtons(){
        if(formObject.getExtendButtons()==null || formObject.getExtendButtons().isEmpty())
        {
            lyExtButtons.setVisibility(View.GONE);
            return;
        }
        lyExtButtons.setVisibility(View.VISIBLE);
        LayoutInflater mInflater = LayoutInflater.from(getActivity());
        boolean has_more = false;
        if(formObject.getExtendButtons().size()>5) {
            has_more = true;
        }
        // The inline limit of 4 must match the start index used in initOperatorPop, or a button
        // would be shown twice or lost.
        for(int i = 0;i<(has_more?4:formObject.getExtendButtons().size());i++){
            ExtendButton extendButton = formObject.getExtendButtons().get(i);
            AutofitTextView btn = (AutofitTextView) mInflater.inflate(R.layout.operator_item, lyExtButtons, false);
            btn.setText(extendButton.getText());
            btn.setOnClickListener(this);
            // The tag carries the ExtendButton so the shared onClick can tell which action was
            // pressed.
            btn.setTag(extendButton);
            LinearLayout.LayoutParams  layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = 20;
            layoutParams.rightMargin = 20;
            // A weight of 1 on every inline button splits the row's spare width evenly among them.
            layoutParams.weight = 1;
            lyExtButtons.addView(btn, layoutParams);
        }

        if(has_more){
            bindMore();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        formLayout.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onEventMainThread(EventData event) {
        super.onEventMainThread(event);
        formLayout.onEventMainThread(event);
    }

    @Override
    public void onClick(View v) {
        // Only views tagged with an ExtendButton respond here; the "more" icon has its own
        // listener.
        if(v.getTag() instanceof ExtendButton){
            execExtButton((ExtendButton) v.getTag());
        }
    }

    private void bindMore() {
        ImageView btn = new ImageView(getActivity());
        ColorFilterStateListDrawable res = new ColorFilterStateListDrawable(getResources().getDrawable(R.drawable.menu_more), getResources().getColor(R.color.main_default_color), getResources().getColor(R.color.main_press_color));
        btn.setClickable(true);
        btn.setImageDrawable(res);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is created and filled only on the first tap; later taps reuse the same
                // instance and its buttons.
                if (mOperatorPopWindow == null) {
                    mOperatorPopWindow = new OperatorPopWindow(getActivity());
                    initOperatorPop();
                }
                mOperatorPopWindow.show();
            }
        });
        int padding = (int) getResources().getDimensionPixelSize(R.dimen.menu_more_padding);
        int sizeWidth = getResources().getDimensionPixelSize(R.dimen.operator_item_height);
        btn.setPadding(padding, 0, padding, 0);
        // The icon's width comes from the item-height dimension, and its height fills the row.
        LinearLayout.LayoutParams layoutParams =new LinearLayout.LayoutParams(sizeWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        lyExtButtons.addView(btn, layoutParams);
    }

    private void initOperatorPop() {
        final int number = formObject.getExtendButtons().size();
        // Existing children are cleared before binding, so the popup holds only buttons from index
        // 4 onward.
        mOperatorPopWindow.removeChildren();
        for (int i = 4; i < number; i++) {
            final ExtendButton extendButton = formObject.getExtendButtons().get(i);
            Button button = (Button) View.inflate(getActivity(), R.layout.operator_list_info, null);
            button.setText(extendButton.getText());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup is dismissed before the action runs, so it is closed even if the
                    // action opens another screen.
                    mOperatorPopWindow.dismiss();
                    execExtButton(extendButton);
                }
            });
            mOperatorPopWindow.bindButton(button);
        }
    }

    public void execExtButton(ExtendButton extendButton){
        // Buttons that are not event sources do nothing when pressed.
        if(extendButton.isEventSource()) {
            FormServer.submitExtendButtonEvent(formObject, extendButton.getEventName());
        }
    }

    /**
     * Replaces the task text and resets the form from the new layout; the extension buttons are
     * not rebuilt here.
     */
    public void onUpdate(ObjectUILayout layout) {
        tvTask.setText(layout.getTaskDescribe());
        formLayout.resetForm(layout.getForm());
    }

    public void processEventRespose(EventResponse eventResponse) {
        formLayout.onEventRespose(eventResponse);
    }

    @Override
    public void setFormObject(FormObject formObject) {
        // Only the field is replaced; the form and the buttons already built keep their current
        // state until something else refreshes them.
        this.formObject = formObject;
    }

    public FormObject getFormObject() {
        return formObject;
    }
}
