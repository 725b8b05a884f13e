/*
 * Fills an OptColumn from a field's JSON: the display, link and object settings are copied, and
 * the optional subDisplayValues array is flattened into one string.
 */
package com.evvirio.bpm.form.dao;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evvirio.bpm.form.model.OptColumn;

import org.apache.commons.lang.StringUtils;

public class OptColumnParser extends AbstractColumnParser<OptColumn> {

    public static OptColumnParser INSTANCE = new OptColumnParser();

    @Override
    public OptColumn createColumn() {
        return new OptColumn();
    }

    @Override
    public void parserProperty(JSONObject jobj, OptColumn column) {
        column.setDisplayValue(jobj.getString("displayValue"));
        // The JSON key is isMultiDisp; an absent key means false.
        column.setMultiDisp(jobj.getBooleanValue("isMultiDisp"));
        column.setLinkType(jobj.getString("linkType"));
        column.setObjectName(jobj.getString("objectName"));
        if (jobj.containsKey("subDisplayValues")) {
            JSONArray array = jobj.getJSONArray("subDisplayValues");
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < array.size(); i++) {
                Object temp = array.get(i);

                // Empty entries are skipped and the separator goes only between kept entries, so
                // ["A", "", "B"] gives "A / B" and an all-empty array gives an empty string.
                if (StringUtils.isNotEmpty(temp.toString())) {
                    if (sb.length() > 0) {
                        sb.append(" / ");
                    }
                    sb.append(temp.toString());
                }
            }

            column.setSubDisplayValues(sb.toString());
        }

    }
}
