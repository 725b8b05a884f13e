/*
 * Fills a WebColumn with either inline HTML or a URL, recording which one in its data type.
 */
package com.evvirio.bpm.form.dao;

import com.alibaba.fastjson.JSONObject;
import com.evvirio.bpm.form.model.WebColumn;

public class WebColumnParser extends AbstractColumnParser<WebColumn> {

    @Override
    public WebColumn createColumn() {
        return new WebColumn();
    }

    @Override
    public void parserProperty(JSONObject jobj, WebColumn column) {
        // html takes priority when both keys exist. With neither key, the value and data type are
        // not set.
        if (jobj.containsKey("html")) {
            column.setValue(jobj.getString("html"));
            column.setDataType("html");
        } else if (jobj.containsKey("url")) {
            column.setValue(jobj.getString("url"));
            column.setDataType("url");
        }
    }

}
