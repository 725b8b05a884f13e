/*
 * Parses data list columns: the record count is always read, but the new, edit, delete and select
 * permissions are read only when the column is enabled.
 */
package com.evvirio.bpm.form.dao;

import com.alibaba.fastjson.JSONObject;
import com.evvirio.bpm.form.model.DataListColumn;

public class DataListColumnParser extends AbstractColumnParser<DataListColumn>
{
    public static DataListColumnParser  INSTANCE = new DataListColumnParser();
    @Override
    public DataListColumn createColumn() {
        return new DataListColumn();
    }

    @Override
    public void parserProperty(JSONObject json, DataListColumn column) {
        column.setRecordCount(json.getIntValue("recordCount"));
        // isEnabled was already set by the base parser before this runs; for a disabled column the
        // permissions keep their model defaults.
        if(column.isEnabled()) {
            column.setAllowNew(json.getBooleanValue("allowNew"));
            column.setAllowEdit(json.getBooleanValue("allowEdit"));
            column.setAllowDelete(json.getBooleanValue("allowDelete"));
            column.setAllowSelect(json.getBooleanValue("allowSelect"));

        }
    }
}
