/*
 * Parses geocoding columns, binding the geoaddress JSON text to the Geoaddress model.
 */
package com.evvirio.bpm.form.dao;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evvirio.bpm.form.model.GeoCodingColumn;

import org.apache.commons.lang.StringUtils;

public class GeoCodingColumnParser extends AbstractColumnParser<GeoCodingColumn> {
    @Override
    public GeoCodingColumn createColumn() {
        return new GeoCodingColumn();
    }

    @Override
    public void parserProperty(JSONObject json, GeoCodingColumn column) {
        String str = json.getString("geoaddress");
        // Blank or missing geoaddress text is skipped, so the geoaddress stays unset instead of
        // being parsed.
        if(StringUtils.isNotBlank(str)){
            column.setGeoaddress(JSON.parseObject(str,GeoCodingColumn.Geoaddress.class));
        }
    }
}
