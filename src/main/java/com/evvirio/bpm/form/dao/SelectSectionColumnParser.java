/*
 * Fills a SelectSectionColumn by re-parsing two JSON entries into typed objects: the selected
 * index list and an Option.
 */
package com.evvirio.bpm.form.dao;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.evvirio.bpm.form.model.SelectSectionColumn;

import java.util.ArrayList;

public class SelectSectionColumnParser  extends AbstractColumnParser<SelectSectionColumn> {

    @Override
    public SelectSectionColumn createColumn() {
        return new SelectSectionColumn();
    }

    @Override
    public void parserProperty(JSONObject jobj, SelectSectionColumn column) {
        // getString yields the entry's JSON text, such as [0,2], which is then parsed into a list
        // of Integer.
        String str = jobj.getString("selectedIndexes");
        column.setSelectedIndexes(JSON.parseObject(str, new TypeReference<ArrayList<Integer>>(){}));

        str = jobj.getString("option");
        column.setOption(JSON.parseObject(str, SelectSectionColumn.Option.class));
    }
}
