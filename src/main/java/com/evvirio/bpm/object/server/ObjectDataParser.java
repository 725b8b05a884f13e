/*
 * Turns server JSON replies into app models. parserObject returns a plain failed RetModel when the
 * reply reports failure or cannot be read, and otherwise an ObjectUILayout that transfer fills
 * from optional keys: paging, operators, field model, records, parameter and main forms, and
 * chart. Records are flat key-to-string maps built by transferRecords for an array, or by
 * transferRecord for a single JSON string.
 */
package com.evvirio.bpm.object.server;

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
     * Any parse error is logged and returned as a failed model carrying the exception message
     * instead of being thrown.
     */
    public static RetModel parserObject(final String responseString) {
        RetModel model;
        try {
            JSONObject json = JSONObject.parseObject(responseString);
            model = parserObject(json);
        } catch (Exception e) {
            LogUtils.e(e.getMessage(), e);
            model = new RetModel();
            model.setSuccess(false);
            model.setMessage(e.getMessage());
        }
        return model;
    }

    public static RetModel parserObject(JSONObject json) {
        RetModel model;
        try {

            // A missing "success" reads as false, so a reply without it becomes a failed model.
            boolean success = json.getBooleanValue("success");
            String message = json.getString("message");

            if (!success) {
                model = new RetModel();
                model.setMessage(message);
                model.setSuccess(success);
            } else {
                ObjectUILayout layoutModel = new ObjectUILayout();
                layoutModel.setSuccess(success);
                layoutModel.setMessage(message);
                transfer(layoutModel, json);

                model = layoutModel;
            }
        } catch (Exception e) {
            // An error thrown while filling the layout, for example from a malformed form or
            // chart, replaces the whole result with a failed model.
            LogUtils.e(e.getMessage(), e);
            model = new RetModel();
            model.setSuccess(false);
            model.setMessage(e.getMessage());
        }
        return model;
    }

    private static void transfer(ObjectUILayout model, JSONObject json) {
        model.setObjectName(json.getString("objectName"));
        model.setTitle(json.getString("title"));
        model.setToken(json.getString("token"));

        // When both keys are present, "url" wins over "actionUrl".
        if (json.containsKey("url")) {
            model.setUrl(json.getString("url"));
        } else if (json.containsKey("actionUrl")) {
            model.setUrl(json.getString("actionUrl"));
        }
        if (json.containsKey("searchBar")) {
            model.setSearchBar(json.getBooleanValue("searchBar"));
        }
        // Missing numbers inside pageInfo read as 0 and a missing hasMore as false.
        JSONObject pageInfoJson = json.getJSONObject("pageInfo");
        if (pageInfoJson != null) {
            PageInfo pageInfo = new PageInfo();
            model.setPageInfo(pageInfo);
            pageInfo.setHasMore(pageInfoJson.getBooleanValue("hasMore"));
            pageInfo.setCount(pageInfoJson.getIntValue("count"));
            pageInfo.setPageSize(pageInfoJson.getIntValue("pageSize"));
            pageInfo.setPageNo(pageInfoJson.getIntValue("pageNo"));
        }

        //工具栏
        JSONArray operatorArray = json.getJSONArray("operators");
        // An empty operator array leaves the operators unset rather than setting an empty list.
        if (operatorArray != null && !operatorArray.isEmpty()) {
            ArrayList<Operator> operators = new ArrayList<>(operatorArray.size());
            model.setOperators(operators);
            transfer(operators, operatorArray);
        }

        //字段
        JSONObject modelJson = json.getJSONObject("model");
        if (modelJson != null) {
            RecordDefine modelDefine;
            try {
                // Re-serialises the object and binds it to RecordDefine; if binding fails the
                // model is just left unset and the rest of the reply is still used.
                modelDefine = JSON.parseObject(modelJson.toString(), RecordDefine.class);
                model.setModel(modelDefine);
            } catch (Exception ex) {
                //导致失败，则不要这个字段了
            }
        }
        //记录
        JSONArray dataArray = json.getJSONArray("data");
        // Unlike operators, an empty data array still sets an empty record list.
        if (dataArray != null) {
            List<Record> records = new ArrayList<>(dataArray.size());
            model.setDatas(records);
            transferRecords(records, dataArray);
        }
        if (json.containsKey("parameter")) {
            JSONObject formJson = json.getJSONObject("parameter");
            FormObject formObject = FormDao.parserForm(formJson);
            model.setParameter(formObject);
        }
        if (json.containsKey("taskDescribe")) {
            model.setTaskDescribe(json.getString("taskDescribe"));
        }

        if (json.containsKey("commandUrl")) {
            model.setCommandUrl(json.getString("commandUrl"));
        }
        if (json.containsKey("form")) {
            JSONObject formJson = json.getJSONObject("form");
            FormObject formObject = FormDao.parserForm(formJson);
            model.setForm(formObject);
        }

        if (json.containsKey("load")) {
            model.setLoad(json.getBooleanValue("load"));
        }
        if (json.containsKey("chart")) {
            // The chart is read as a string and bound to ObjectUILayout.Chart; a failure here
            // reaches parserObject and fails the whole reply.
            model.setChart(JSON.parseObject(json.getString("chart"),ObjectUILayout.Chart.class));
        }
    }

    private static void transfer(List<Operator> list, JSONArray array) {
        for (int i = 0; i < array.size(); i++) {
            JSONObject object = array.getJSONObject(i);
            try {
                // Each operator is bound on its own, so a malformed entry is skipped with a stack
                // trace while the others are kept.
                Operator operator = JSON.parseObject(object.toJSONString(), Operator.class);
                list.add(operator);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Every key of each object becomes a string field of its Record, and the records are appended
     * to the given list in array order.
     */
    public static void transferRecords(List<Record> records, JSONArray array) {
        for (int i = 0; i < array.size(); i++) {
            JSONObject object = array.getJSONObject(i);
            Record record = new Record();
            Iterator<String> iter = object.keySet().iterator();
            while (iter.hasNext()) {
                String key = iter.next();
                String value = object.getString(key);
                record.add(key, value);
            }
            records.add(record);
        }
    }

    public static Record transferRecord(String data) {
        // Null or empty input gives null instead of an empty record.
        if (StringUtils.isEmpty(data)) {
            return null;
        }
        JSONObject object = JSONObject.parseObject(data);
        Record record = new Record();
        Iterator<String> iter = object.keySet().iterator();
        while (iter.hasNext()) {
            String key = iter.next();
            String value = object.getString(key);
            record.add(key, value);
        }
        return record;
    }
}
