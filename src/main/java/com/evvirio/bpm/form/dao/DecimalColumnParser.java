/*
 * Parses decimal columns, adding the display format and the number of fraction digits, which reads
 * as 0 when the key is absent.
 */
package com.evvirio.bpm.form.dao;

import com.alibaba.fastjson.JSONObject;
import com.evvirio.bpm.form.model.DecimalColumn;

public class DecimalColumnParser extends AbstractColumnParser<DecimalColumn>
{
    @Override
    public DecimalColumn createColumn() {
        return new DecimalColumn();
    }

    @Override
    public void parserProperty(JSONObject json, DecimalColumn column) {
        column.setFormat(json.getString("format"));
        column.setFractionDigits(json.getIntValue("fractionDigits"));
    }
}
