/*
 * Turns a server JSON reply to an operator action into an OperatorResponse. The reply's success
 * and message are copied first. Then one branch, chosen by which keys are present, sets the
 * response type and its data payload.
 */
package com.evvirio.bpm.form.operator;

import com.alibaba.fastjson.JSONObject;
import com.evvirio.bpm.object.server.ObjectDataParser;
import com.evvirio.bpm.form.dao.FormDao;
import com.evvirio.bpm.form.model.FormObject;
import com.evvirio.bpm.model.RetModel;
import com.evvirio.bpm.model.form.ObjectUILayout;

public class OperatorActionProcess {

    /**
     * Branches are tested in order and the first match wins. For example, a reply holding both
     * "form" and "taskDescribe" takes the workflow branch, never the plain form branch.
     */
    public static OperatorResponse processOperator(JSONObject json,String operator){
            OperatorResponse response=new OperatorResponse();
            response.setOperator(operator);
            response.setSuccess(json.getBooleanValue("success"));
            response.setMessage(json.getString("message"));
            if((json.containsKey("type")&&"workflow".equals(json.getString("type")))||
                (json.containsKey("form")&&json.containsKey("taskDescribe"))){
                RetModel model= ObjectDataParser.parserObject(json);
                // If the parsed model is not an ObjectUILayout, only success is forced to false.
                // The type stays at the default "message" and data stays null.
                if(model instanceof ObjectUILayout)
                    response.setResponse(OperatorResponse.TYPE_WORKFLOW,model);
                else
                    response.setSuccess(false);
            }
            else if(json.containsKey("form")){
                FormObject formObject= FormDao.parserForm(json.getJSONObject("form"));
                response.setResponse(OperatorResponse.TYPE_FORM,formObject);
            }
            else if(json.containsKey("config")){
                JSONObject dialogJson=json.getJSONObject("config");
                response.setResponse(OperatorResponse.TYPE_CONFIG,dialogJson);

            }
            else if(json.containsKey("waiting")){
                JSONObject jsonObject=json.getJSONObject("waiting");
                // If "waiting" is not a JSON object, jsonObject is null and this line throws
                // NullPointerException.
                String target=jsonObject.getString("target");
                String msg=jsonObject.getString("message");
                // The nested waiting message replaces the top-level message copied above.
                response.setMessage(msg);
                response.setResponse(OperatorResponse.TYPE_WAITING,target);

            }else if(json.containsKey("currentId")){//批量操作
                if(json.containsKey("data")){
                    JSONObject jsonData=json.getJSONObject("data");
                    if(jsonData.containsKey("submit")&&jsonData.getBooleanValue("submit")){
                        response.setResponse(OperatorResponse.TYPE_BATCH_SUBMIT,jsonData.getString("url"));
                        return response;
                    }
                }
                response.setResponse(OperatorResponse.TYPE_JSON,json);

            }else if(json.containsKey("response")){
                response.setResponse(OperatorResponse.TYPE_RESPONSE,json);

            }

            // When no key matches, the response keeps type "message" with null data, carrying only
            // success and message.
            return response;
    }

}
