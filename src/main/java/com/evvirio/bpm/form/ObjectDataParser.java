/*
 * Turns a server JSON response into a RetModel for an object UI screen. parserObject(String)
 * parses the text and passes it to parserObject(JSONObject). When the response reports success as
 * false, the result is a plain RetModel with only the flag and message; otherwise it is an
 * ObjectUILayout filled by transfer from the top-level keys. Both entry points catch exceptions
 * and return a failed RetModel carrying the exception message instead of throwing. transferRecords
 * and transferRecord are also public and copy JSON objects into Record key/value sets, reading
 * every value as a string.
 */
package com.evvirio.bpm.form;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evvirio.bpm.common.utils.LogUtils;
import com.evvirio.bpm.form.dao.FormDao;
import com.evvirio.bpm.form.model.FormObject;
import com.evvirio.bpm.model.PageInfo;
import com.evvirio.bpm.model.RetModel;
import com.evvirio.bpm.model.form.ObjectUILayout;
import com.evvirio.bpm.model.form.Operator;
import com.evvirio.bpm.model.form.Record;
import com.evvirio.bpm.model.form.RecordDefine;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ObjectDataParser {

    /**
     * A parse error becomes a failed RetModel rather than propagating; the JSONObject overload has
     * its own catch for errors raised while reading fields.
     */
    public static RetModel parserObject(String responseString){
        RetModel retModel;
        try {
            JSONObject object = JSONObject.parseObject(responseString);
            retModel = parserObject(object);
        }catch (Exception e){
            LogUtils.e(e.getMessage(),e);
            retModel = new RetModel();
            retModel.setSuccess(false);
            retModel.setMessage(e.getMessage());
        }
        return retModel;
    }

    public static RetModel parserObject(JSONObject json) {
        RetModel retModel = null;
        try {
            // getBooleanValue gives false when "success" is absent, so a response without that key
            // takes the failure branch.
            boolean mSuccess = json.getBooleanValue("success");
            String mMessage = json.getString("message");
            if( !mSuccess ){
                retModel = new RetModel();
                retModel.setMessage(mMessage);
                retModel.setSuccess(mSuccess);
            }else {
                ObjectUILayout model = new ObjectUILayout();
                model.setSuccess(mSuccess);
                model.setMessage(mMessage);
                transfer(model,json);
                retModel = model;
            }
        }catch (Exception e){
            LogUtils.e(e.getMessage(),e);
            retModel = new RetModel();
            retModel.setSuccess(false);
            retModel.setMessage(e.getMessage());
        }
        return retModel;
    }

    /**
     * Optional sections are read only when present: a missing "pageInfo", "model" or "data" leaves
     * that field unset, and "operators" is set only when the array has at least one entry.
     */
    private static void transfer(ObjectUILayout model, JSONObject json) {
        model.setObjectName(json.getString("objectName"));
        model.setTitle(json.getString("title"));
        model.setToken(json.getString("token"));
        // "actionUrl" is consulted only when the "url" key is absent, so
        // {"url":null,"actionUrl":"/a"} still yields a null url.
        if( json.containsKey("url") ) model.setUrl(json.getString("url"));
        else if(json.containsKey("actionUrl") ) model.setUrl(json.getString("actionUrl"));
        if(json.containsKey("searchBar") ) model.setSearchBar(json.getBooleanValue("searchBar"));

        JSONObject pageJson = json.getJSONObject("pageInfo");
        if( pageJson != null ){
            PageInfo pageInfo = new PageInfo();
            // Missing numeric keys read as 0 and a missing hasMore reads as false.
            model.setPageInfo(pageInfo);
            pageInfo.setHasMore(pageJson.getBooleanValue("hasMore"));
            pageInfo.setCount(pageJson.getIntValue("count"));
            pageInfo.setPageSize(pageJson.getIntValue("pageSize"));
            pageInfo.setPageNo(pageJson.getIntValue("pageNo"));
        }

        JSONArray operatorsJson = json.getJSONArray("operators");
        if ( operatorsJson != null && !operatorsJson.isEmpty() ) {
            List<Operator> operators = new ArrayList<>(operatorsJson.size());
            model.setOperators(operators);
            transfer(operators,operatorsJson);
        }

        JSONObject modelJson = json.getJSONObject("model");
        if( modelJson != null){
            try {
                // A model definition that fails to bind is dropped, leaving the model unset while
                // the rest of the layout still loads.
                RecordDefine modelDefine = JSON.parseObject(modelJson.toString(),RecordDefine.class);
                model.setModel(modelDefine);
            }catch (Exception e){}
        }

        JSONArray dataJson = json.getJSONArray("data");
        if( dataJson != null ){
            // An empty "data" array still yields an empty, non-null list, unlike "operators".
            List<Record> datas = new ArrayList<>(dataJson.size());
            model.setDatas(datas);
            transferRecords(datas, dataJson);
        }

        if (json.containsKey("parameter")) {
            JSONObject formJson = json.getJSONObject("parameter");
            // The "parameter" and "form" sections both go through FormDao.parserForm; when their
            // keys are absent those fields stay null.
            FormObject parameter = FormDao.parserForm(formJson);
            model.setParameter(parameter);
        }

        if (json.containsKey("taskDescribe")) model.setTaskDescribe(json.getString("taskDescribe"));
        if (json.containsKey("commandUrl")) model.setCommandUrl(json.getString("commandUrl"));
        if (json.containsKey("form")) {
            JSONObject formJson = json.getJSONObject("form");
            FormObject form = FormDao.parserForm(formJson);
            model.setForm(form);
        }
        if (json.containsKey("load") ) model.setLoad(json.getBooleanValue("load"));
        if (json.containsKey("chart") ){
            // The chart is read back as text and bound to ObjectUILayout.Chart; an exception here
            // is not caught locally, so parserObject turns the whole response into a failure.
            model.setChart(JSON.parseObject(json.getString("chart"), ObjectUILayout.Chart.class));
        }
    }

    /**
     * Each operator is bound from its own JSON text; one that fails to bind is skipped, so the
     * list can end up shorter than the array.
     */
    private static void transfer(List<Operator> list, JSONArray operatorsJson) {
        for (int i = 0; i < operatorsJson.size(); i++) {
            JSONObject objectJson = operatorsJson.getJSONObject(i);
            try {
                Operator operator = JSON.parseObject(objectJson.toJSONString(),Operator.class);
                list.add(operator);
            }catch (Exception e){}
        }
    }

    /**
     * Every key of each element becomes a Record entry read through getString, so
     * {"id":12,"ok":true} adds ("id","12") and ("ok","true"), and nested objects arrive as JSON
     * text.
     */
    public static void transferRecords(List<Record> datas, JSONArray dataJson) {
        for (int i = 0; i < dataJson.size(); i++) {
            JSONObject recordJson = dataJson.getJSONObject(i);
            Record record = new Record();
            Iterator<String> keySetIterator = recordJson.keySet().iterator();
            while (keySetIterator.hasNext()) {
                String key = keySetIterator.next();
                String value = recordJson.getString(key);
                record.add(key,value);
            }
            datas.add(record);
        }
    }

    /**
     * Returns null for null or empty input; otherwise it copies one object as transferRecords
     * does, and unlike parserObject, parse errors here reach the caller.
     */
    public static Record transferRecord(String data) {
        if(StringUtils.isEmpty(data)) return null;
        JSONObject recordJson = JSONObject.parseObject(data);
        Record record = new Record();
        Iterator<String> keySetIterator = recordJson.keySet().iterator();
        while (keySetIterator.hasNext()) {
            String key = keySetIterator.next();
            String value = recordJson.getString(key);
            record.add(key,value);
        }
        return record;
    }

}
