/*
 * A list row view that shows one Record and a swipe-revealed bar of up to three operator buttons.
 * The adapter calls initBar to lay out the bar from the layout's operators, then calls setData for
 * each record it binds. User actions are not carried out here. Clicks on the bar, on the content
 * and on the select box are posted as EventData ("execOperator", "recordClick", "checkSelect",
 * "showMoreOperators") through EventHelper for other code to handle.
 */
package com.evvirio.bpm.object.adapter.view;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.EventHelper;
import com.evvirio.bpm.common.utils.DeviceUtils;
import com.evvirio.bpm.common.widget.LBListView;
import com.evvirio.bpm.form.event.RecordItemView;
import com.evvirio.bpm.model.form.ObjectUILayout;
import com.evvirio.bpm.model.form.Operator;
import com.evvirio.bpm.model.form.Record;
import com.evvirio.bpm.model.form.RecordDefine;
import com.evvirio.bpm.object.view.ObjectListView;
import com.evvirio.bpm.object.view.SwipeListView;

import java.util.List;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.object_record)
public class ObjectRecordsAdapterViewHolder extends LinearLayout implements OnClickListener, CompoundButton.OnCheckedChangeListener {

    @ViewById(R.id.tvRecordBarFirst)
    public TextView tvRecordBarFirst;
    @ViewById(R.id.tvRecordBarSecond)
    public TextView tvRecordBarSecond;
    @ViewById(R.id.tvRecordBarMore)
    public TextView tvRecordBarMore;
    @ViewById(R.id.recordContent)
    public View recordContent;
    @ViewById(R.id.recordItem)
    public RecordItemView recordItem;
    @ViewById(R.id.btnSelect)
    public CheckBox btnSelect;
    /**
     * Set by the first initBar call; later calls do nothing, even when they pass a different
     * layout.
     */
    public boolean initBar = false;
    private LBListView listView;

    public ObjectRecordsAdapterViewHolder(Context context,LBListView listView) {
        super(context);
        this.listView = listView;
    }

    public void initBar(ObjectUILayout uiLayout) {
        if(!initBar){
            // The bar is built only when the list is an ObjectListView, which provides the
            // SwipeListView; for other lists initBar just sets the flag.
            if (listView instanceof ObjectListView ){
                SwipeListView swipeListView = ((ObjectListView)listView).getSwipeListView();
                // Each button keeps its Operator as its tag, so onClick can post that Operator
                // together with the record.
                final List<Operator> operators = uiLayout.getOperators(1);
                int size = operators.size();
                // With no operators, swiping is turned off and the buttons are left as they are.
                if (size == 0) {
                    swipeListView.setSwipeMode(SwipeListView.SWIPE_MODE_NONE);
                } else if (size == 1) {
                    tvRecordBarFirst.setText(operators.get(0).getText());
                    tvRecordBarFirst.setTag(operators.get(0));
                    tvRecordBarFirst.setOnClickListener(this);
                    updateOperateButtonColor(tvRecordBarFirst,operators.get(0),0);
                    tvRecordBarSecond.setVisibility(View.GONE);
                    tvRecordBarMore.setVisibility(View.GONE);
                } else if (size == 2) {
                    tvRecordBarFirst.setText(operators.get(0).getText());
                    tvRecordBarFirst.setTag(operators.get(0));
                    tvRecordBarFirst.setOnClickListener(this);
                    tvRecordBarSecond.setText(operators.get(1).getText());
                    tvRecordBarSecond.setTag(operators.get(1));
                    tvRecordBarSecond.setOnClickListener(this);
                    updateOperateButtonColor(tvRecordBarFirst,operators.get(0),0);
                    updateOperateButtonColor(tvRecordBarSecond,operators.get(1),1);
                    tvRecordBarMore.setVisibility(View.GONE);
                } else if (size == 3) {
                    tvRecordBarFirst.setText(operators.get(0).getText());
                    tvRecordBarFirst.setTag(operators.get(0));
                    tvRecordBarFirst.setOnClickListener(this);
                    tvRecordBarSecond.setText(operators.get(1).getText());
                    tvRecordBarSecond.setTag(operators.get(1));
                    tvRecordBarSecond.setOnClickListener(this);
                    tvRecordBarMore.setText(operators.get(2).getText());
                    tvRecordBarMore.setTag(operators.get(2));
                    tvRecordBarMore.setOnClickListener(this);
                    updateOperateButtonColor(tvRecordBarFirst, operators.get(0), 0);
                    updateOperateButtonColor(tvRecordBarSecond, operators.get(1), 1);
                    updateOperateButtonColor(tvRecordBarMore, operators.get(2), 2);
                } else {
                    tvRecordBarFirst.setText(operators.get(0).getText());
                    tvRecordBarFirst.setTag(operators.get(0));
                    tvRecordBarFirst.setOnClickListener(this);
                    tvRecordBarSecond.setText(operators.get(1).getText());
                    tvRecordBarSecond.setTag(operators.get(1));
                    tvRecordBarSecond.setOnClickListener(this);
                    tvRecordBarMore.setText("更多");
                    // This listener takes the place of the holder, so onClick never sees this
                    // button, and the button carries no Operator tag.
                    tvRecordBarMore.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            EventData data = new EventData("showMoreOperators");
                            data.put("result", operators);
                            EventHelper.post(data);
                        }
                    });
                    tvRecordBarMore.setBackgroundColor(getResources().getColor(R.color.operate_color_more));
                    updateOperateButtonColor(tvRecordBarFirst, operators.get(0), 0);
                    updateOperateButtonColor(tvRecordBarSecond, operators.get(1), 1);
                }
                updateBarSize(swipeListView);
            }
            initBar = true;
        }
    }

    /**
     * How far a row swipes depends on the visible buttons: 60 dip per button is subtracted from
     * the first value of DeviceUtils.getScreenDispaly and the result is passed to setOffsetLeft;
     * two visible buttons subtract 120 dip.
     */
    private  void  updateBarSize(SwipeListView swipeListView){
        int count = 0;
        if(tvRecordBarFirst.getVisibility() == View.VISIBLE){
            count++;
        }
        if(tvRecordBarSecond.getVisibility() == View.VISIBLE){
            count++;
        }
        if(tvRecordBarMore.getVisibility() == View.VISIBLE){
            count++;
        }
        int size = DeviceUtils.getScreenDispaly(getContext())[0] - DeviceUtils.dip2px(getContext(),count*60);
        swipeListView.setOffsetLeft(size);
    }

    /**
     * The record bound in setData; click and check events send this record.
     */
    private Record model;

    public void setData(RecordDefine model, boolean multi, Record data) {
        // Assigned before the check box is touched, so any check callback during binding refers to
        // the new record.
        this.model = data;
        // In single-selection mode the box is hidden and this call attaches no check listener.
        if (multi == false) {
            btnSelect.setVisibility(View.GONE);
        } else {
            btnSelect.setVisibility(View.VISIBLE);
            btnSelect.setChecked(data.isCheckbox());
            btnSelect.setOnCheckedChangeListener(this);
        }
        recordItem.setModel(data, model);
        // A tap on the content posts "recordClick" with the bound record through onClick.
        recordContent.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only bar buttons whose listener is this holder reach here; the tag is the Operator set
        // in initBar.
        if (v == tvRecordBarFirst || v == tvRecordBarSecond || v == tvRecordBarMore) {
            EventData data = new EventData("execOperator");
            data.put("result", v.getTag());
            data.put("model", model);
            EventHelper.post(data);
        } else if (v == recordContent) {
            EventData data = new EventData("recordClick");
            data.put("model", model);
            EventHelper.post(data);
        }
    }
    
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (this.model!=null && buttonView == btnSelect) {
        	// The record's checked state is updated before the event is posted, so receivers can
        	// read it from the record.
        	this.model.setCheckbox(isChecked);
            EventData data = new EventData("checkSelect");
            data.put("model", model);
            data.put("checked", isChecked);
            EventHelper.post(data);
        }
    }

    /**
     * Unchecking goes through setChecked, so when the listener is attached it also clears the
     * record and posts "checkSelect" with false.
     */
    public void checkedCancel(){
        if(btnSelect.isChecked()){
            btnSelect.setChecked(false);
        }
    }

    /**
     * 更新操作栏按钮颜色
     * 1.删除类操作为红色
     * 2.其他操作按索引轮换颜色
     */
    private void updateOperateButtonColor(TextView textView,Operator operator,int index) {
        // Operators named "Delete" or "RemoveHypotObj" are red whatever their position.
        if (operator!=null && (operator.getName().equals("Delete") || operator.getName().equals("RemoveHypotObj"))) {
            textView.setBackgroundColor(getResources().getColor(R.color.color_red));
        } else {
            // Colors repeat every three positions; initBar passes positions 0 to 2, so each button
            // in one bar gets a different color.
            switch (index % 3) {
                case 0:
                    textView.setBackgroundColor(getResources().getColor(R.color.operate_color_1));
                    break;
                case 1:
                    textView.setBackgroundColor(getResources().getColor(R.color.operate_color_2));
                    break;
                case 2:
                    textView.setBackgroundColor(getResources().getColor(R.color.operate_color_3));
                    break;
            }
        }
    }
}
