/*
 * Parses date-time columns, copying the format string only when the key is present, so an absent
 * key keeps the model's default format.
 */
package com.evvirio.bpm.form.dao;

import com.alibaba.fastjson.JSONObject;
import com.evvirio.bpm.form.model.DateTimeColumn;

public class DateTimeColumnParser extends AbstractColumnParser<DateTimeColumn> {
    @Override
    public DateTimeColumn createColumn() {
        return new DateTimeColumn();
    }

    @Override
    public void parserProperty(JSONObject json, DateTimeColumn column) {
        if(json.containsKey("format"))
            column.setFormat(json.getString("format"));
    }
}
