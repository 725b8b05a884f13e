/*
 * Displays one selected generic-object item, meaning its description and the description of the
 * object it belongs to, and lets the user pick a new one in a selection screen. onCellSelected
 * builds a paged query URL from the form's action URL and launches the picker with request code
 * 1001. onActivityResult replaces the column's value list with the returned items, redraws and
 * reports the change. A detail button, shown for object-linked items, asks DataServer for that
 * object's details while dialog 1 is up.
 */
package com.evvirio.bpm.form;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.utils.F;
import com.evvirio.bpm.form.event.DataServer;
import com.evvirio.bpm.form.model.GenObjColumn;
import com.evvirio.bpm.form.model.GenObjItem;
import com.evvirio.bpm.main.ViewActivity_;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

public class LBGenOptCell extends BaseColumnCell implements View.OnClickListener {
    private TextView tvTitle;
    private TextView tvObject, tvValue;
    private ImageView ivArrow;
    private ImageButton ibObjectDetail;

    /**
     * Created in init and used only by the detail button in onClick.
     */
    private DataServer mDataServer;

    public LBGenOptCell(Context context, ColumnRowDescriptor rowDescriptor) {
        super(context, rowDescriptor);
    }

    @Override
    protected int getResource() {
        return R.layout.cell_gen_obj;
    }

    @Override
    protected void init() {
        super.init();
        mDataServer = new DataServer();
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvValue = (TextView) findViewById(R.id.tvValue);
        tvObject = (TextView) findViewById(R.id.tvObject);
        ivArrow = (ImageView) findViewById(R.id.ivArrow);
        ibObjectDetail = (ImageButton) findViewById(R.id.ibObjectDetail);

        if (!getColumn().isEnabled()) {
            tvValue.setTextColor(getResources().getColor(R.color.cellViewColor));
        }

        ibObjectDetail.setOnClickListener(this);
        // Here the background follows the column's enabled flag.
        updateBackground(getColumn().isEnabled());
    }

    @Override
    public void update() {
        super.update();
        GenObjColumn column = (GenObjColumn) getColumn();
        tvTitle.setText(getTitle(column));

        // Only a list of exactly one value is shown; a null, empty or multi-item list clears both
        // texts.
        if (column.getValues() != null && column.getValues().size() == 1) {
            GenObjItem item = (GenObjItem) column.getValues().get(0);
            tvValue.setText(item.getDescribe());

            // The item's object key is looked up among the column's objects; without a match the
            // raw key is shown instead of a description.
            GenObjItem objItem = column.getObjectItem(item.getObject());
            tvObject.setText(objItem != null ? objItem.getDescribe() : item.getObject());

            // The detail button becomes visible only for an object link whose item has a non-empty
            // value.
            if (objItem != null && TextUtils.equals(objItem.getLinkType(), "object") && StringUtils.isNotEmpty(item.getValue())) {
                ibObjectDetail.setVisibility(View.VISIBLE);
            }
        } else {
            tvValue.setText("");
            tvObject.setText("");
        }

        ivArrow.setVisibility(column.isEnabled() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCellSelected(FormContext formContext) {
        super.onCellSelected(formContext);

        GenObjColumn column = (GenObjColumn) getColumn();
        if (column.isEnabled()) {
            String url = formContext.getFormObject().getActionUrl();
            // Example: action URL "a?x=1" and event name "e" give "a?x=1&Column=" + F.encode(key)
            // + "&Control=0&EVENT_SOURCE=e&includeValues=&pageSize=20"; the action URL must
            // already hold a query string, since parameters are appended with &.
            url = url + String.format("&Column=%s&Control=%s&EVENT_SOURCE=%s&includeValues=&pageSize=20", F.encode(column.getKey()), 0, column.getEventName());

            Intent intent = new Intent(formContext.getActivity(), ViewActivity_.class);
            intent.putExtra("url", url);
            // The casts throw ClassCastException unless getValues and getObjects return
            // ArrayLists; the current values go to the picker as its starting selection.
            intent.putParcelableArrayListExtra("values", (ArrayList<? extends Parcelable>) column.getValues());
            intent.putExtra("title", column.getTitle());
            intent.putParcelableArrayListExtra("objects", (ArrayList<? extends Parcelable>) column.getObjects());
            intent.putExtra("single", true);
            intent.putExtra("type", 1);
            intent.putExtra("className", "com.evvirio.bpm.form.event.SelectGenObjFragment_");
            formContext.startActivityForResult(intent, 1001);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // The list is cleared in place, so a null "values" extra leaves the column with no value
        // and update then shows empty text.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK && intent != null) {
            ArrayList<GenObjItem> items = intent.getParcelableArrayListExtra("values");
            GenObjColumn column = (GenObjColumn) getColumn();
            column.getValues().clear();
            if (items != null) {
                column.getValues().addAll(items);
            }
            // update redraws from the new list before onValueChange reports the change to the
            // form.
            update();
            onValueChange();
        }
    }

    @Override
    public void onClick(View v) {
        GenObjColumn column = (GenObjColumn) getColumn();
        // Same one-value rule as update; dialog 1 is shown before the detail request starts.
        if (column.getValues() != null && column.getValues().size() == 1) {
            GenObjItem item = (GenObjItem) column.getValues().get(0);

            GenObjItem objItem = column.getObjectItem(item.getObject());

            if (objItem != null && TextUtils.equals(objItem.getLinkType(), "object")) {
                getFormContext().getActivity().showDialog(1);
                mDataServer.getObjectDetail(item.getObject(), item.getValue());
            }
        }
    }
}
