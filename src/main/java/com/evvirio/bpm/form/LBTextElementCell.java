/*
 * Shows a column's title and renders its value as HTML in a WebView. The WebView is hidden when
 * the value is empty. Before loading, cookies are synchronised for the server URL, and that URL is
 * used as the page's base.
 */
package com.evvirio.bpm.form;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.form.model.Column;
import com.evvirio.bpm.helper.AppSession;
import com.evvirio.bpm.webview.WebViewManager;

import org.apache.commons.lang.StringUtils;

/**
 * Apex HTML 文本 控件处理类
 */
public class LBTextElementCell extends BaseColumnCell {

    protected TextView tvTitle;
    private WebView clj_html_web;

    public LBTextElementCell(Context context, ColumnRowDescriptor rowDescriptor) {
        super(context, rowDescriptor);
    }

    @Override
    protected void init() {
        super.init();
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        clj_html_web = (WebView) findViewById(R.id.clj_html_web);
    }

    @Override
    public void update() {
        // The column is read through the row descriptor's value instead of getColumn().
        Column column = (Column) getRowDescriptor().getValue().getValue();
        tvTitle.setText(getTitle(column));
        String value = column.getValue();
        // A null or empty value hides the WebView, and nothing is loaded.
        if (StringUtils.isEmpty(value)) {
            clj_html_web.setVisibility(View.GONE);
        } else {

            WebViewManager web = WebViewManager.getInstance();
            // The cookies are synchronised before the load so they are in place when the page
            // requests resources from the server.
            web.synCookies(getFormContext().getActivity(), AppSession.getInstance().getServerUrl());
            clj_html_web.setVisibility(View.VISIBLE);
            clj_html_web.setFocusable(true);
            // Relative links in the HTML resolve against the server URL. No history URL is given.
            clj_html_web.loadDataWithBaseURL(AppSession.getInstance().getServerUrl(), value, "text/html", "utf-8", null);
        }
    }

    @Override
    protected int getResource() {
        return R.layout.cell_html;
    }


}
