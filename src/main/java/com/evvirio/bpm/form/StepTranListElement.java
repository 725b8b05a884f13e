/*
 * Form cell that shows a column's title and an HTML fragment in a WebView. update reads the Column
 * from the row descriptor and takes the "html" field of the column's JSON value. It hides the
 * WebView when that field is empty and otherwise loads the fragment.
 */
package com.evvirio.bpm.form;

import android.content.Context;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evvirio.bpm.app.R;
import com.evvirio.bpm.form.model.Column;
import com.evvirio.bpm.helper.AppSession;
import com.evvirio.bpm.webview.WebViewManager;

import org.apache.commons.lang.StringUtils;

public class StepTranListElement extends BaseColumnCell {

    protected TextView tvTitle;
    private WebView clj_html_web;

    public StepTranListElement(Context context, ColumnRowDescriptor descriptor) {
        super(context, descriptor);
    }

    @Override
    protected int getResource() {
        return R.layout.cell_html;
    }

    @Override
    protected void init() {
        super.init();
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        clj_html_web = (WebView) findViewById(R.id.clj_html_web);
    }

    @Override
    public void update() {
        Column column = (Column) getRowDescriptor().getValue().getValue();
        tvTitle.setText(getTitle(column));

        // The column value must parse to a JSON object; a missing "html" key yields null and takes
        // the hidden branch.
        String value = ((JSONObject) JSON.parse(column.getJsonVale())).getString("html");

        if(StringUtils.isEmpty(value)) {
            clj_html_web.setVisibility(GONE);
        } else {
            // 同步 cookies
            WebViewManager.getInstance().synCookies(getFormContext().getActivity(), AppSession.getInstance().getServerUrl());
            clj_html_web.setVisibility(VISIBLE);
            clj_html_web.setFocusable(true);
            // The server URL is the base URL, so relative links and images in the fragment resolve
            // against the server, and cookies were synced for that same URL just before.
            clj_html_web.loadDataWithBaseURL(AppSession.getInstance().getServerUrl(), value, "text/html", "utf-8", null);
        }

    }
}
