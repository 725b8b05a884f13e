/*
 * Contract for turning one column JSON object into a Column.
 */
package com.evvirio.bpm.form.dao;

import com.alibaba.fastjson.JSONObject;
import com.evvirio.bpm.form.model.Column;

public interface IColumnParser {
    public Column parser(JSONObject json);
}
