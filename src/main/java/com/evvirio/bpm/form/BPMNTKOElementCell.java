/*
 * Shows a form field whose value opens a document in the OnlinePDF screen. The click handler
 * parses the column's JSON value, takes its "url" entry, prefixes the session server URL, and
 * starts the activity with that URL and the column key.
 */
package com.evvirio.bpm.form;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evvirio.bpm.app.R;
import com.evvirio.bpm.form.model.Column;
import com.evvirio.bpm.helper.AppSession;
import com.evvirio.bpm.workflow.OnlinePDF;

public class BPMNTKOElementCell extends BaseColumnCell implements  View.OnClickListener{
    private TextView tvTitle;

    private TextView ntko_Button;

    public BPMNTKOElementCell(Context context, ColumnRowDescriptor rowDescriptor) {
        super(context, rowDescriptor);
    }

    @Override
    protected void init() {
        super.init();
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        ntko_Button = (TextView) findViewById(R.id.ntko_btn);
        // A disabled column gets a disabled button and no listener, so onClick only runs for
        // enabled columns.
        if (getColumn().isEnabled()) {
            ntko_Button.setOnClickListener(this);
        }else{
            ntko_Button.setEnabled(false);
        }
    }

    @Override
    protected int getResource() {
        return R.layout.bpm_ntko_cell;
    }

    public void update() {
        super.update();
        Column column = getColumn();
        // getTitle adds the red required marker when the column has blank text.
        tvTitle.setText(getTitle(column));
    }

    @Override
    public void onClick(View v) {
        Column column = getColumn();
        getFormContext().getActivity().getIntent().getStringExtra("wfId");
        // Expects the column's JSON value to be an object with a "url" string. For example, a
        // server URL S and a url "/doc" give "S/doc".
        JSONObject object = JSONObject.parseObject(column.getJsonVale());
        String vale_url = object.getString("url");
        String url = AppSession.getInstance().getServerUrl()+vale_url;
        Intent intent = new Intent(getFormContext().getActivity(), OnlinePDF.class);
        intent.putExtra("url", url);
        intent.putExtra("key", column.getKey());
        getFormContext().startActivity(intent);
    }
}
