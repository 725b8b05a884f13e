/*
 * Turns an operator's JSON reply into an OperatorResponse. The operator name, success and message
 * are always copied first. After that, the first key found among form, config, waiting and
 * currentId picks the response type and its payload. If none of these keys is present, type and
 * data stay null.
 */
package com.evvirio.bpm.operator;

import com.alibaba.fastjson.JSONObject;
import com.evvirio.bpm.form.dao.FormDao;
import com.evvirio.bpm.form.model.FormObject;

public class OperatorActionProcess {

    public static OperatorResponse processOperator(JSONObject jsonObject,String operator){
        OperatorResponse responseObject = new OperatorResponse();
        responseObject.setOperator(operator);
        // With fastjson, a missing success key reads as false.
        boolean success = jsonObject.getBooleanValue("success");
        String message = jsonObject.getString("message");
        responseObject.setSuccess(success);
        responseObject.setMessage(message);
        FormObject formObject = null;
        // The order of the checks sets the priority. For example, a reply that has both form and
        // config is treated as a form.
        if (jsonObject.containsKey("form")) {
            formObject = FormDao.parserForm(jsonObject.getJSONObject("form"));
            responseObject.setResponse(OperatorResponse.TYPE_FORM,formObject);
            return responseObject;
        } else if (jsonObject.containsKey("config")) {
            JSONObject jsonAction = jsonObject.getJSONObject("config");
            responseObject.setResponse(OperatorResponse.TYPE_CONFIG,jsonAction);
        } else if (jsonObject.containsKey("waiting")){
            JSONObject jsonAction = jsonObject.getJSONObject("waiting");
            String target = jsonAction.getString("target");
            String msg = jsonAction.getString("message");
            // The message inside waiting replaces the top-level message copied above.
            responseObject.setMessage(msg);
            responseObject.setResponse(OperatorResponse.TYPE_WAITING,target);
        }else if (jsonObject.containsKey("currentId")){
            if (jsonObject.containsKey("data")) {
                JSONObject jsonData = jsonObject.getJSONObject("data");
                // Only an explicit submit of true gives a batch submit with the url. Any other
                // currentId reply falls through to TYPE_JSON with the whole reply.
                if (jsonData.containsKey("submit") && jsonData.getBooleanValue("submit")) {
                    String url = jsonData.getString("url");
                    responseObject.setResponse(OperatorResponse.TYPE_BATCH_SUBMIT, url);
                    return responseObject;
                }
            }
            responseObject.setResponse(OperatorResponse.TYPE_JSON, jsonObject);
        }
        return responseObject;
    }
}
