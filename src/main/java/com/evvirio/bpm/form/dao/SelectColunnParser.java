/*
 * Fills a SelectColumn from the option object of a field's JSON, copying its items and values
 * arrays as strings onto the column's lists. Unlike the multi-select parser, it reads no
 * selectedValues.
 */
package com.evvirio.bpm.form.dao;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evvirio.bpm.form.model.SelectColumn;

public class SelectColunnParser extends AbstractColumnParser<SelectColumn> {
    public static SelectColunnParser INSTANCE = new SelectColunnParser();

    @Override
    public SelectColumn createColumn() {
        return new SelectColumn();
    }

    @Override
    public void parserProperty(JSONObject jobj, SelectColumn column) {
        // Without an option key, nothing is set.
        if (jobj.containsKey("option")) {
            JSONObject jsonOption = jobj.getJSONObject("option");

            JSONArray array = jsonOption.getJSONArray("items");
            int i;
            for (i = 0; i < array.size(); i++) {
                Object temp = array.get(i);
                // Entries are appended in array order, after any the column already holds.
                column.getItems().add(temp.toString());
            }

            array = jsonOption.getJSONArray("values");
            for (i = 0; i < array.size(); i++) {
                Object temp = array.get(i);
                column.getValues().add(temp.toString());
            }
        }
    }
}
