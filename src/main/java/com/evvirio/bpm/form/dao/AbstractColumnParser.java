/*
 * Template for turning one column JSON object into a Column. parser fills the fields every control
 * type shares, then passes the object and the typed column to the subclass's parserProperty for
 * type-specific fields. Subclasses supply the concrete instance through createColumn.
 */
package com.evvirio.bpm.form.dao;

import com.alibaba.fastjson.JSONObject;
import com.evvirio.bpm.form.model.Column;
import com.evvirio.bpm.form.model.ExtendButton;

import java.util.List;

public abstract class AbstractColumnParser<T extends Column> implements IColumnParser {

    @Override
    public Column parser(JSONObject json) {
        T column = createColumn();
        column.setType(json.getString("type"));
        column.setKey(json.getString("key"));
        column.setTitle(json.getString("title"));
        if(json.containsKey("url"))
            column.setUrl(json.getString("url"));
        // enabled stays false when the key is absent, and the blank rule below depends on it.
        boolean enabled = false;
        if(json.containsKey("hidden")){
            boolean hidden = json.getBooleanValue("hidden");
            column.setHidden(hidden);
        }
        if(json.containsKey("enabled")){
            enabled =json.getBooleanValue("enabled");
            column.setEnabled(enabled);
        }
        if(json.containsKey("allowBlank")) {
            boolean allowBlank = json.getBooleanValue("allowBlank");
            // A column is required only when allowBlank is false and it is enabled; for example,
            // {allowBlank:false} with no enabled key leaves allowBlank true.
            if(!allowBlank&&enabled) {
                column.setAllowBlank(false);
            }else {
                column.setAllowBlank(true);
            }
            column.setBlankText(json.getString("blankText"));
        }
        if(json.containsKey("isEventSource"))
            column.setEventSource(json.getBooleanValue("isEventSource"));

        if(json.containsKey("eventName"))  {
            column.setEventName(json.getString("eventName"));
        }

        if(json.containsKey("extendButtons"))
        {
            List<ExtendButton> extendButtons = FormDao.parserExtentButtons(json.getJSONArray("extendButtons"));
            column.setExtendButtons(extendButtons);
        }
        // The key holding the value comes from the column's getValueType. Any JSON value is stored
        // as its string form, and an absent key leaves the value untouched.
        Object value = json.get(column.getValueType());
        if(value!= null) {
            column.setValue(value.toString());
        }
        parserProperty(json,column);
        return column;
    }
    public abstract T createColumn();
    public abstract void parserProperty(JSONObject json,T column);
}
