/*
 * Holds the result of one operator call. type is one of the TYPE_ constants, data is a payload
 * whose class depends on that type, and operator records which operation ran. Success and message
 * are set through the inherited RetModel setters.
 */
package com.evvirio.bpm.operator;

import com.evvirio.bpm.model.RetModel;

public class OperatorResponse extends RetModel{

    public static final String  TYPE_FORM = "form";
    public static final String  TYPE_CONFIG = "dialog";
    public static final String  TYPE_WAITING = "waiting";
    public static final String  TYPE_RESPONSE = "response";
    public static final String  TYPE_BATCH_SUBMIT = "submit";
    public static final String  TYPE_JSON = "json";

    private String type;
    /**
     * As filled by OperatorActionProcess, this holds a FormObject for form, a JSONObject for
     * dialog and json, and a String (the target or url) for waiting and submit.
     */
    private Object data;
    private String operator;

    public OperatorResponse(){
        super();
    }

    public OperatorResponse(String type,Object obj){
        setResponse(type,obj);
    }

    public void setResponse(String type,Object obj){
        this.type = type;
        this.data = obj;
    }

    public void setOperator(String operator){
        this.operator = operator;
    }


    public String getType(){
        return this.type;
    }

    public Object getData(){
        return this.data;
    }

    public String getOperator(){
        return this.operator;
    }
}
