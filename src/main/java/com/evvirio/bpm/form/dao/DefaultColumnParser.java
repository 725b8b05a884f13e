/*
 * Fallback parser for control types without their own parser; it builds a plain Column and adds
 * nothing beyond the common fields.
 */
package com.evvirio.bpm.form.dao;

import com.alibaba.fastjson.JSONObject;
import com.evvirio.bpm.form.model.Column;

public class DefaultColumnParser extends AbstractColumnParser<Column> implements IColumnParser {
    public static DefaultColumnParser INSTANCE = new DefaultColumnParser();
    @Override
    public Column createColumn() {
        return new Column();
    }

    @Override
    public void parserProperty(JSONObject json,Column column) {

    }
}
