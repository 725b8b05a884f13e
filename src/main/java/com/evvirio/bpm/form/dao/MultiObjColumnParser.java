/*
 * Fills a MultiOptColumn from a field's JSON object: the link type and object name are copied, and
 * each entry of the values array becomes an OptionItem.
 */
package com.evvirio.bpm.form.dao;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evvirio.bpm.form.model.MultiOptColumn;
import com.evvirio.bpm.form.model.OptionItem;

public class MultiObjColumnParser extends AbstractColumnParser<MultiOptColumn> {

    @Override
    public MultiOptColumn createColumn() {
        return new MultiOptColumn();
    }

    @Override
    public void parserProperty(JSONObject jobj, MultiOptColumn column) {
        column.setLinkType(jobj.getString("linkType"));
        column.setObjectName(jobj.getString("objectName"));
        JSONArray array = jobj.getJSONArray("values");
        // With no values array, the column's list is left as it was.
        if (array != null) {
            int count = array.size();
            for (int i = 0; i < count; i++) {
                JSONObject object = array.getJSONObject(i);
                OptionItem item = new OptionItem();
                item.setValue(object.getString("value"));
                // The JSON key describe feeds the item's note. Each item is appended, so the
                // column's list must already exist and any earlier entries are kept.
                item.setNote(object.getString("describe"));
                column.getValues().add(item);
            }

        }
    }
}
