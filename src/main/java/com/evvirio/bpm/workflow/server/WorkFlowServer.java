/*
 * Issues workflow HTTP requests through the session's shared HttpServer and reports results
 * asynchronously by posting an EventData on EventHelper instead of returning a value. List, task,
 * detail and step fetches parse the reply into ListRetModel or RetModel and post it under a fixed
 * event name. Operator actions, commands, approvals, choose-results and form submits all pass
 * their replies to processWorkAction. It classifies the JSON as a dialog form, a chooser dialog, a
 * countersign step or a generic operator result, and posts one "execAction" event. updateWfForm
 * adjusts specific columns of dialog forms before they are handed on, and WorkflowApi reuses it.
 */
package com.evvirio.bpm.workflow.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.EventHelper;
import com.evvirio.bpm.common.http.BaseResponseHandler;
import com.evvirio.bpm.common.http.HttpServer;
import com.evvirio.bpm.common.http.RequestParams;
import com.evvirio.bpm.common.utils.AESUtil;
import com.evvirio.bpm.common.utils.Utils;
import com.evvirio.bpm.form.FormServer;
import com.evvirio.bpm.form.dao.FormDao;
import com.evvirio.bpm.form.model.Column;
import com.evvirio.bpm.form.model.ControlType;
import com.evvirio.bpm.form.model.FormObject;
import com.evvirio.bpm.helper.AppSession;
import com.evvirio.bpm.helper.WorkflowHelper;
import com.evvirio.bpm.model.ListRetModel;
import com.evvirio.bpm.model.RetModel;
import com.evvirio.bpm.model.WorkFlow;
import com.evvirio.bpm.model.WorkItem;
import com.evvirio.bpm.model.WorkMonitor;
import com.evvirio.bpm.model.form.Operator;
import com.evvirio.bpm.object.server.ObjectDataParser;
import com.evvirio.bpm.operator.OperatorActionProcess;
import com.evvirio.bpm.operator.OperatorResponse;
import com.evvirio.bpm.workflow.model.ChooseResult;

import okhttp3.Headers;

import org.apache.commons.lang.StringUtils;

/**
 * Holds no fields, so instances are interchangeable; each call reads the HttpServer from
 * AppSession at call time.
 */
public class WorkFlowServer {
    //分页下载workflow

    /**
     * 分页获取workflow列表
     *
     * @param page       页码
     * @param type       数据片
     */
    public void getWorkFlow(int page, String type, String key, String token, boolean refresh, boolean resetFliter) {
        // The query string carries only page and type; key and token travel as params below.
        String url = String.format("/UIProcessor?Table=WORKFLOW_TOTASKS&pageNo=%s&taskType=%s", page, type, key, token);
        RequestParams params = new RequestParams();
        // Refresh is requested only for a plain reload; a keyword search removes it again below.
        if (refresh) {
            params.add("Refresh", "true");
        }
        // A non-empty key turns the call into a subject search by adding the key with filter
        // "subject" and dropping Refresh, so a search never forces a refresh; resetFliter is
        // honoured only when no key is given.
        if (StringUtils.isNotEmpty(key)) {
            params.add("key", key);
            params.add("fliter", "subject");
            params.remove("Refresh");
        } else if (resetFliter) {
            params.add("resetFliter", "true");
        }
        // Token is optional; a null or empty token is simply not sent.
        if (StringUtils.isNotEmpty(token)) {
            params.add("Token", token);
        }
        HttpServer httpServer = AppSession.getInstance().getHttpServer();
        httpServer.get(url, params, new BaseResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                // The reply is parsed as a typed list envelope; a malformed body throws inside
                // this callback, which has no catch, so no event is posted for it.
                ListRetModel<WorkFlow> result = JSON.parseObject(responseString, new
                        TypeReference<ListRetModel<WorkFlow>>() {
                        });
                EventData data = null;
                // Subscribers to getworkflow_ok receive the whole ListRetModel, not only its data;
                // the failure event carries the server's own message.
                if (result.isSuccess()) {
                    data = new EventData("getworkflow_ok");
                    data.put("result", result);
                } else {
                    data = new EventData("getworkflow_fail");
                    data.put("message", result.getMessage());
                }
                EventHelper.post(data);
            }
        });
    }

    /**
     * 加载待办任务
     */
    public void getWorkTask() {
        // No params or token are attached here, unlike getWorkFlow.
        String url = "/UIProcessor?Table=WORKFLOW_TOTASKS&LoadStartupMenu=true";
        HttpServer httpServer = AppSession.getInstance().getHttpServer();
        httpServer.get(url, new BaseResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                ListRetModel<WorkItem> result = JSON.parseObject(responseString, new
                        TypeReference<ListRetModel<WorkItem>>() {
                        });
                EventData data = null;
                if (result.isSuccess()) {
                    data = new EventData("getworktask_ok");
                    data.put("result", result.getData());
                    // On success the items are both posted and cached in WorkflowHelper as the
                    // menu list, so later readers of that helper see the most recent load.
                    WorkflowHelper.getInstance().setMenutList(result.getData());
                } else {
                    data = new EventData("getworktask_fail");
                    // Failure posts a fixed local message ("data fetch failed") rather than the
                    // server's message.
                    data.put("message", "数据获取失败");
                }
                EventHelper.post(data);
            }
        });
    }

    /**
     * 获取WorkFlow详情
     *
     * @param workFlow workflow Model
     */
    public void getWorkflowDetail(final WorkFlow workFlow, String token) {
        // The id is appended directly after '&' with no key or encoding added, so the id string
        // itself supplies the query fragment.
        String url = "/UIProcessor?Table=WORKFLOW_TOTASKS&" + workFlow.getId();
        RequestParams params = new RequestParams();
        params.add("View", "Detail");
        params.add("Token", token);
        HttpServer httpServer = AppSession.getInstance().getHttpServer();
        httpServer.post(url, params, new BaseResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                EventData data = new EventData("getWorkDetail");
                // Parse errors are turned into a failed RetModel carrying the exception message,
                // so every successful HTTP reply still posts a getWorkDetail event; on that
                // failure path the "model" entry is absent.
                try {
                    RetModel model = ObjectDataParser.parserObject(responseString);
                    data.put("result", model);
                    data.put("model", workFlow);
                } catch (Exception e) {
                    data.put("result", new RetModel(false, "错误:" + e.getMessage()));
                }
                EventHelper.post(data);
            }
        });
    }

    /**
     * 启动 workflow
     *
     * @param url 启动workflow 地址
     */
    public void startWorkflow(String url) {
        HttpServer httpServer = AppSession.getInstance().getHttpServer();
        httpServer.get(url, new BaseResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                // Posts under the same "getWorkDetail" event as getWorkflowDetail but never adds a
                // "model" entry, so listeners of that event must tolerate its absence.
                EventData data = new EventData("getWorkDetail");
                try {
                    RetModel model = ObjectDataParser.parserObject(responseString);
                    data.put("result", model);
                } catch (Exception e) {
                    data.put("result", new RetModel(false, "错误:" + e.getMessage()));
                }
                EventHelper.post(data);
            }
        });
    }

    /**
     * Posts the operator URL, AES-encrypted into the query string of an absolute server URL, to
     * the verifySignInfo plugin action. The reply handler is empty, so nothing is posted, and any
     * exception from encryption or request setup is only printed.
     */
    public void clj_signWork(Operator operator, FormObject formObject) {
        HttpServer httpServer = AppSession.getInstance().getHttpServer();
        try {
            String clj_sign_url = AppSession.getInstance().getServerUrl() + "/plugin/app.do?action=verifySignInfo&info=" + AESUtil.encrypt(operator.getUrl());
            //签章
            RequestParams params = new RequestParams();
            params.add("action", "verifySignInfo");
            params.add("info", Utils.encodeBase64(operator.getUrl()));
            httpServer.post(clj_sign_url, new BaseResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Headers headers, String responseString) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理workflow的active Operator
     *
     * @param operator     Operator
     * @param formObject   FormObject
     */
    public void execAction(final Operator operator, FormObject formObject) {
        HttpServer httpServer = AppSession.getInstance().getHttpServer();
        RequestParams params = null;
        // A null form sends only the window flags; otherwise the form's fields are serialized
        // first and the flags are appended to them.
        if (formObject == null) {
            params = new RequestParams();
        } else {
            params = FormServer.buildFormParams(formObject);
        }
        params.add("PopupWin", "true");
        params.add("extWindow", "true");
        params.add("extResponse", "true");
        httpServer.post(operator.getUrl(), params, new BaseResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                // The operator's name is passed through so that the posted event and updateWfForm
                // can tell which action produced the reply.
                WorkFlowServer.this.processWorkAction(responseString, operator.getName());
            }
        });
    }

    /**
     * Follows a server-issued command URL. Unlike execAction it omits extResponse and tags the
     * reply with the fixed operator "#WFCommand". processWorkAction calls it itself when a
     * countersign reply carries a commandUrl.
     */
    public void execCommand(String url) {
        HttpServer httpServer = AppSession.getInstance().getHttpServer();
        RequestParams params = new RequestParams();
        params.add("PopupWin", "true");
        params.add("extWindow", "true");
        httpServer.post(url, params, new BaseResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                WorkFlowServer.this.processWorkAction(responseString, "#WFCommand");
            }
        });
    }

    /**
     * Overload for replies with no operator; with a null operator, updateWfForm can only apply its
     * controllerName branch.
     */
    private void processWorkAction(String responseString) {
        processWorkAction(responseString, null);
    }

    /**
     * Turns one action reply into a single "execAction" event carrying success and operator, plus
     * either a result or a message.
     */
    private void processWorkAction(String responseString, String operator) {
        EventData data = new EventData("execAction");
        try {
            // A body that is not JSON, or a null body, ends up in the catch below and is posted as
            // a failure carrying the exception message.
            JSONObject json = JSONObject.parseObject(responseString);
            boolean success = json.getBooleanValue("success");
            data.put("success", success);
            data.put("operator", operator);
            if (success) {
                OperatorResponse response = new OperatorResponse();
                response.setOperator(operator);
                // For dialog replies, json is rebound to the inner dialog object, so every later
                // lookup in this branch reads from the dialog.
                if (json.containsKey("dialog")) {
                    json = json.getJSONObject("dialog");
                    // A form dialog takes precedence over a typed dialog: the form is parsed, its
                    // columns are adjusted by updateWfForm for this operator, and it is returned
                    // under "dialogForm".
                    if (json.containsKey("form")) {
                        JSONObject formjson = json.getJSONObject("form");
                        FormObject formObject = FormDao.parserForm(formjson);
                        updateWfForm(formjson, formObject, operator);
                        response.setResponse("dialogForm", formObject);
                    } else if (json.containsKey("type")) {
                        String type = json.getString("type");
                        // Chooser dialogs map to three response keys. LBChooseResult is bound
                        // directly to ChooseResult, the two user types go to "ChooseUser", and the
                        // two owner types go to "ChooseCommUser". An unrecognised type still posts
                        // a successful response, just with no payload.
                        if ("LBChooseResult".equals(type)) {
                            response.setResponse("LBChooseResult", JSON.parseObject(json.toString(), ChooseResult.class));
                        } else if ("LBChooseUserFree".equals(type) || "LBChooseUser".equals(type)) {
                            response.setResponse("ChooseUser", WorkflowDao.parseChooseUser(json));
                        } else if ("LBChooseCommOwnerTree".equals(type) || "LBChooseCommOwner".equals(type)) {
                            response.setResponse("ChooseCommUser", WorkflowDao.parserChooseCommUser(json));
                        }
                    }
                } else if (json.containsKey("taskDescribe") && json.containsKey("form")) {  //会签过程中处理
                    if (json.containsKey("commandUrl")) {
                        execCommand(json.getString("commandUrl"));
                        return;
                    }
                    RetModel retModel = ObjectDataParser.parserObject(json);
                    response.setResponse("step", retModel);
                } else {
                    // Every other successful reply is handed to OperatorActionProcess, and its
                    // returned response replaces the one built above.
                    response = OperatorActionProcess.processOperator(json, operator);
                }
                data.put("result", response);
            } else {
                // A server-reported failure carries the server's "message" and no "result".
                data.put("message", json.getString("message"));
            }
        } catch (Exception e) {
            // Overwrites any success flag already put, so a parse or mapping error is always
            // posted as a failure.
            data.put("success", false);
            data.put("message", e.getMessage());
        }
        EventHelper.post(data);
    }

    /**
     * 获取当前Workstep
     *
     * @param workstep 下载步骤的URL
     */
    public void getWorkStep(String workstep) {
        HttpServer httpServer = AppSession.getInstance().getHttpServer();
        // workstep is used as the full request URL.
        httpServer.get(workstep, new BaseResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                EventData data = new EventData("getworkstep");
                ListRetModel<WorkMonitor> result = JSON.parseObject(responseString, new
                        TypeReference<ListRetModel<WorkMonitor>>() {
                        });
                // The reply is posted without checking its success flag, so listeners must check
                // it themselves.
                data.put("result", result);
                EventHelper.post(data);
            }
        });
    }

    public void getUserList(String listUrl, int page, String key) {
        // listUrl must already contain a query string, because the paging parameters are appended
        // with '&'; key is added to the body without an emptiness check.
        String url = listUrl + "&loadStore=true&pageNo=" + page;
        RequestParams params = new RequestParams();
        params.add("Key", key);
        params.add("Search", "1");
        HttpServer httpServer = AppSession.getInstance().getHttpServer();
        httpServer.post(url, params, new BaseResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                EventData event = new EventData("getList");
                RetModel retModel = ObjectDataParser.parserObject(responseString);
                // Each page reply is posted separately under "getList" without the page number, so
                // callers must track which page they asked for.
                event.put("result", retModel);
                EventHelper.post(event);
            }
        });
    }


    /**
     * Sends approve with fixed selectUser and verifyCode values as a GET; the reply goes through
     * the processWorkAction overload that takes no operator.
     */
    public void doAction(String url, String approve) {
        RequestParams params = new RequestParams();
        params.add("approve", approve);
        params.add("selectUser", "true");
        params.add("verifyCode", "chooseOwner");
        HttpServer httpServer = AppSession.getInstance().getHttpServer();
        httpServer.get(url, params, new BaseResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                WorkFlowServer.this.processWorkAction(responseString);
            }
        });
    }

    /**
     * Posts the chosen value under "result"; the reply is classified by processWorkAction with no
     * operator.
     */
    public void doChooseResult(String url, String value) {
        RequestParams params = new RequestParams();
        params.add("result", value);
        HttpServer httpServer = AppSession.getInstance().getHttpServer();
        httpServer.post(url, params, new BaseResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                WorkFlowServer.this.processWorkAction(responseString);
            }
        });
    }

    /**
     * Submits a dialog form to its own action URL. The operator passed in tags the reply, and if
     * another form dialog comes back, it lets updateWfForm pick the matching column change.
     */
    public void submitForm(FormObject formObject, final String operator) {
        HttpServer httpServer = AppSession.getInstance().getHttpServer();
        RequestParams params = FormServer.buildFormParams(formObject);
        params.add("extResponse", true);
        httpServer.post(formObject.getActionUrl(), params, new BaseResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                WorkFlowServer.this.processWorkAction(responseString, operator);
            }
        });
    }

    /**
     * The checks are ordered. A form carrying "controllerName" gets the mandatory reason textarea
     * whatever the operator is, so WorkKill reaches its own branch only when that key is absent. A
     * column the form lacks is skipped without error.
     */
    public void updateWfForm(JSONObject formjson, FormObject formObject, String operator) {
        if (formjson.containsKey("controllerName")) {
            Column col = formObject.getColumn("reason");
            if (col != null) {
                col.setType(ControlType.LBTextareaElement_WF.name());
                col.setAllowBlank(false);
                col.setBlankText("请输入原因");
            }
        } else if ("WorkKill".equals(operator)) {
            Column col = formObject.getColumn("reason");
            if (col != null) {
                col.setType(ControlType.LBTextareaElement_WF.name());
                col.setAllowBlank(false);
                col.setBlankText("终止流程原因不能为空");
            }
        } else if (operator != null && operator.endsWith(".Reassign")) {
            Column col = formObject.getColumn("Comment");
            if (col != null) {
                col.setType(ControlType.LBTextareaElement_WF.name());
            }
        } else if (operator != null && (operator.endsWith(".type.InCommStart") || operator.endsWith(".type.ToCommStart"))) {
            Column col = formObject.getColumn("invitee");
            if (col != null) {
                col.setType(ControlType.LBCommuicationInviteeElement.name());
            }
        }
    }
}
