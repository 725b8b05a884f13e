package com.evvirio.bpm.form;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.form.event.SelectSectionAdapter;
import com.evvirio.bpm.form.model.SelectSectionColumn;
import com.evvirio.bpm.object.view.SwipeListView;

import org.apache.commons.lang.StringUtils;

/**
 * Apex 选择卡片式 控件处理类
 */
public class LBSelectSectionCell extends BaseColumnCell implements AdapterView.OnItemClickListener {

    private SwipeListView lvList;
    /**
     * 值改变后联动的字段
     */
    private String mColumnKey;
    private SelectSectionAdapter mAdapter;

    public LBSelectSectionCell(Context context, ColumnRowDescriptor rowDescriptor) {
        super(context, rowDescriptor);
    }

    @Override
    protected void init() {
        super.init();
        lvList = (SwipeListView) findViewById(R.id.lvList);
        SelectSectionColumn column = (SelectSectionColumn) getColumn();
        mColumnKey = column.getControlKey();
        mAdapter = new SelectSectionAdapter(getContext(), column.getOption());
        lvList.setAdapter(mAdapter);

        // -99 means nothing is selected; any other value is used directly as an index into the
        // option values.
        int pos = column.getSelectedIndexes();
        if (pos != -99) {
            mAdapter.setCheck(pos);
            // The preselected option is written back to the column at once, so the model matches
            // the checked row before any tap.
            column.setValue(column.getOption().getValues().get(pos));
        }
        lvList.setOnItemClickListener(this);
    }


    @Override
    protected int getResource() {
        return R.layout.cell_selectsection;
    }

    /**
     * Left empty: the list shows the column's options and its check state, and nothing here is
     * refreshed from the model.
     */
    @Override
    public void update() {
    }

    @Override
    public void onCellSelected(FormContext formContext) {

    }

    /**
     * Each tap checks the row and stores its option value, even if that value was already
     * selected.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mAdapter.setCheck(position);
        SelectSectionColumn column = (SelectSectionColumn) getColumn();
        String text = column.getOption().getValues().get(position);
        getColumn().setValue(text);
        // Only when a linked field key is set: the row keyed mColumnKey and its section header are
        // shown when the chosen value is mColumnKey and hidden for any other value.
        if (StringUtils.isNotBlank(mColumnKey)) {
            boolean show = text.equals(mColumnKey);
            ColumnRowDescriptor rowdesc = getFormContext().getFormLayout().getColumnRowDescriptor(mColumnKey);
            // If the form has no row with that key, nothing is shown or hidden.
            if (rowdesc != null) {
                rowdesc.getCell().setVisibility(show ? View.VISIBLE : View.GONE);
                rowdesc.getSectionDescriptor().getCell().setVisibility(!show ? View.GONE : View.VISIBLE);
            }
        }

    }

}
