/*
 * Fills a MultiSelectColumn from the option object of a field's JSON. The items, values and
 * selectedValues arrays are each copied, element by element as strings, onto the column's matching
 * lists.
 */
package com.evvirio.bpm.form.dao;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evvirio.bpm.form.model.MultiSelectColumn;

public class MultiSelectColunnParser extends AbstractColumnParser<MultiSelectColumn> {
    /**
     * Shared instance; this class declares no other fields.
     */
    public static MultiSelectColunnParser INSTANCE = new MultiSelectColunnParser();

    @Override
    public MultiSelectColumn createColumn() {
        return new MultiSelectColumn();
    }

    @Override
    public void parserProperty(JSONObject jobj, MultiSelectColumn column) {
        // Without an option key, the column's lists are left untouched.
        if (jobj.containsKey("option")) {
            JSONObject jsonOption = jobj.getJSONObject("option");

            JSONArray array = jsonOption.getJSONArray("items");
            int i;
            for (i = 0; i < array.size(); i++) {
                Object temp = array.get(i);
                // toString turns numbers or nested JSON into text, so an entry 3 is stored as "3".
                // Elements are appended after any already present.
                column.getItems().add(temp.toString());
            }

            array = jsonOption.getJSONArray("values");
            for (i = 0; i < array.size(); i++) {
                Object temp = array.get(i);
                column.getValues().add(temp.toString());
            }


            array = jsonOption.getJSONArray("selectedValues");
            for (i = 0; i < array.size(); i++) {
                Object temp = array.get(i);
                column.getSelectedValues().add(temp.toString());
            }
        }
    }
}
