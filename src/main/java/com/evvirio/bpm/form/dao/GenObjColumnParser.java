/*
 * Parses gen-opt columns, which carry a list of candidate objects plus the chosen values. The
 * single variant reads one value object and the multiple variant reads a values array. Both fill
 * the candidate list the same way through parseObjects, and toObjectItem converts each JSON entry
 * to a GenObjItem.
 */
package com.evvirio.bpm.form.dao;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evvirio.bpm.form.model.ControlType;
import com.evvirio.bpm.form.model.GenObjColumn;
import com.evvirio.bpm.form.model.GenObjItem;

public class GenObjColumnParser extends AbstractColumnParser<GenObjColumn>
{
    public static GenObjColumnParser INSTANCE = new GenObjColumnParser();
    @Override
    public GenObjColumn createColumn() {
        return new GenObjColumn();
    }

    @Override
    public void parserProperty(JSONObject json,GenObjColumn column) {
        JSONArray array;
        JSONObject object;
        // The branch is chosen by comparing the type string with the enum constant names, so a
        // type matching neither adds no objects or values.
        if(column.getType().equals(ControlType.LBSingleGenOptElement.name())){
            parseObjects(column,json.getJSONArray("objects"));
            object = json.getJSONObject("value");
            if(object != null)
                column.getValues().add(0,toObjectItem(object));
        }

        else if(column.getType().equals(ControlType.LBGenOptElement.name())){
            parseObjects(column,json.getJSONArray("objects"));
            array = json.getJSONArray("values");
            if(array != null){
                for(int i=0;i<array.size();i++){
                    object = array.getJSONObject(i);
                    column.getValues().add(toObjectItem(object));
                }
            }
        }
    }

    private void parseObjects(GenObjColumn column,JSONArray objects){
        if(objects!= null && !objects.isEmpty()){
            JSONObject object;
            GenObjItem item;
            for(int i=0;i<objects.size();i++){
                object = objects.getJSONObject(i);
                item = new GenObjItem();
                item.setObject(object.getString("object"));
                item.setDescribe(object.getString("describe"));
                // The stored item is built by toObjectItem, which also reads value and linkType.
                column.getObjects().add(toObjectItem(object));
            }
        }
    }

    private GenObjItem toObjectItem(JSONObject json){
        GenObjItem item = new GenObjItem();
        item.setValue(json.getString("value"));
        item.setObject(json.getString("object"));
        item.setDescribe(json.getString("describe"));
        item.setLinkType(json.getString("linkType"));
        return item;
    }
}
