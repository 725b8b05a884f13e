/*
 * Parses color columns, adding the color string and an integer dataType, which getIntValue reads
 * as 0 when absent.
 */
package com.evvirio.bpm.form.dao;

import com.alibaba.fastjson.JSONObject;
import com.evvirio.bpm.form.model.ColorColumn;

public class ColorColumnParser  extends AbstractColumnParser<ColorColumn>
{
    @Override
    public ColorColumn createColumn() {
        return new ColorColumn();
    }

    @Override
    public void parserProperty(JSONObject json, ColorColumn column) {
        column.setColor(json.getString("color"));
        column.setDataType(json.getIntValue("dataType"));
    }
}
