/*
 * Result of processing an operator reply: a success flag and a message from RetModel, the operator
 * name, a type tag, and an untyped data payload.
 */
package com.evvirio.bpm.form.operator;

import com.evvirio.bpm.model.RetModel;

public class OperatorResponse extends RetModel{
    private String operator;
    private String type;
    /**
     * The runtime class depends on the type. TYPE_FORM holds a FormObject. TYPE_CONFIG, TYPE_JSON
     * and TYPE_RESPONSE hold a JSONObject. TYPE_WAITING and TYPE_BATCH_SUBMIT hold a String.
     * TYPE_WORKFLOW holds a RetModel.
     */
    private Object data;
    public final static String TYPE_DEFUALT="message";
    public final static String TYPE_FORM="form";//读取某个url下的表单
    public final static String TYPE_CONFIG="dialog";//直接打开某个对话框
    public final static String TYPE_WAITING="waiting";//根据url地址服务端延时返回通知
    public final static String TYPE_BATCH_SUBMIT="submit";//批量提交
    public final static String TYPE_JSON="json";//类似表单流程以json形式改变某表单元素的值。比如默认值，只读等
    public final static String TYPE_WORKFLOW="workflow";//带流程信息自动获取。或直接读取tips形式获取的新任务
    public final static String TYPE_RESPONSE="response";//直接从某个url获取数据显示的弹出窗口(单据详情)
    public OperatorResponse(){
        // Until setResponse is called, the type is "message" and data is null.
        this.type=TYPE_DEFUALT;
    }
    public void setResponse(String type, Object data){
        this.type=type;
        this.data=data;
    }
    /**
     * This constructor leaves operator null.
     */
    public OperatorResponse(String type,Object data){
        setResponse(type,data);
    }


    public void setOperator(String operator) {
        this.operator = operator;
    }


    public String getType() {
        return type;
    }

    public Object getData(){
        return this.data;
    }

    public String getOperator() {
        return operator;
    }
}
