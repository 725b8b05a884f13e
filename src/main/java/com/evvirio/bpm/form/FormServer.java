/*
 * Sends form, event, dialog and operator requests to the server and hands the parsed responses on,
 * either as published events or as RxJava Observables. The callback methods post through the
 * shared HttpServer and, on success, publish an EventData with a fixed name through EventHelper.
 * The Observable methods go through RxUtils and map the response string to a RetModel subclass.
 * buildFormParams is the shared first step that turns a FormObject's sections and columns into
 * RequestParams, and most submit methods add event fields on top of it. executeEventSource can
 * chain a second request when the first response asks for a dialog.
 */
package com.evvirio.bpm.form;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.EventHelper;
import com.evvirio.bpm.common.http.BaseResponseHandler;
import com.evvirio.bpm.common.http.HttpServer;
import com.evvirio.bpm.common.http.RequestParams;
import com.evvirio.bpm.common.rxjava.RxUtils;
import com.evvirio.bpm.form.dao.FormDao;
import com.evvirio.bpm.form.model.Column;
import com.evvirio.bpm.form.model.Comment;
import com.evvirio.bpm.form.model.ControlType;
import com.evvirio.bpm.form.model.DialogEvent;
import com.evvirio.bpm.form.model.EventResponse;
import com.evvirio.bpm.form.model.FormObject;
import com.evvirio.bpm.form.model.Section;
import com.evvirio.bpm.form.model.UIOption;
import com.evvirio.bpm.model.DataRetModel;
import com.evvirio.bpm.model.RetModel;
import com.evvirio.bpm.object.server.ObjectDataParser;

import java.util.List;

import okhttp3.Headers;

import org.apache.commons.lang.StringUtils;

import rx.Observable;
import rx.functions.Func1;

public class FormServer {
    /**
     * Returns the shared HttpServer singleton; every callback-style method here sends through it,
     * and FormSession.setServerUrl also pushes the base URL into it.
     */
    public static HttpServer getHttpServer() {
        return HttpServer.getInstance();
    }

    /**
     * Leaves resolving a relative URL against the base address to HttpServer.
     */
    public static String getFullUrl(String url) {
        return getHttpServer().getFullUrl(url);
    }

    /**
     * Reads the persisted value from FormSession rather than from HttpServer, so it returns the
     * stored preference, which is the empty string when nothing has been saved.
     */
    public static String getServerUrl() {
        return FormSession.getInstance().getServerUrl();
    }

    /**
     * Posts every form value to the form's action URL and publishes a "submitForm" event carrying
     * success, message, an optional currentId and one payload chosen from the response keys; only
     * the success callback is overridden here.
     */
    public static void submitForm(FormObject form) {
        HttpServer httpServer = getHttpServer();
        RequestParams params = buildFormParams(form);
        httpServer.post(form.getActionUrl(), params, new BaseResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                EventData eventData = new EventData("submitForm");
                JSONObject responseJson = JSON.parseObject(responseString);
                // getBooleanValue yields false when the key is absent, so a response without
                // "success" is reported as a failure.
                boolean success = responseJson.getBooleanValue("success");
                String message = responseJson.getString("message");
                eventData.put("success", success);
                eventData.put("message", message);
                if (responseJson.containsKey("currentId")) {
                    eventData.put("currentId", responseJson.getString("currentId"));
                }
                // Only the first matching key is used, in the order form, response, config: a
                // response holding both "form" and "config" puts only the parsed form under
                // "result".
                if (responseJson.containsKey("form")) {
                    FormObject formObject = FormDao.parserForm(responseJson.getJSONObject("form"));
                    eventData.put("result", formObject);
                } else if (responseJson.containsKey("response")) {
                    eventData.put("response", responseString);
                } else if (responseJson.containsKey("config")) {
                    eventData.put("config", responseJson.getJSONObject("config"));
                }
                // Runs after every branch, so "response" always ends up holding the re-serialized
                // JSON, whichever branch ran.
                eventData.put("response", responseJson.toString());
                EventHelper.post(eventData);
            }
        });
    }

    /**
     * For each column, in section order, certain control types first get a companion "$C{key}"
     * parameter with a fixed numeric code per type; then the column's own value is added if it is
     * marked for submit. For example, a submitted LBBooleanElement column with key "dept" and
     * value v yields $C{dept}=4 and dept=v, while a column of any other listed type gets no $C
     * entry. Sections, columns and each column type must be non-null, since they are iterated or
     * have equals called on them.
     */
    public static RequestParams buildFormParams(FormObject form) {
        RequestParams params = new RequestParams();
        List<Section> sections = form.getSections();
        for (Section section : sections) {
            List<Column> columns = section.getColumns();
            for (Column column : columns) {
                if (column.getType().equals(ControlType.LBOptElement.name()) || column.getType().equals(ControlType.LBPickerElement.name())
                        || column.getType().equals(ControlType.LBSelectElement.name()) || column.getType().equals(ControlType.LBDatasetOptElement.name())) {
                    params.add("$C{" + column.getKey() + "}", 0);
                } else if (column.getType().equals(ControlType.LBMultiOptElement.name())) {
                    params.add("$C{" + column.getKey() + "}", 45);
                } else if (column.getType().equals(ControlType.LBBooleanElement.name())) {
                    params.add("$C{" + column.getKey() + "}", 4);
                } else if (column.getType().equals(ControlType.LBMultipleSelectElement.name())) {
                    params.add("$C{" + column.getKey() + "}", -777);
                } else if (column.getType().equals(ControlType.LBDataListElement.name())) {
                    params.add("$C{" + column.getKey() + "}", 12);
                }

                // Independent of the type check above, so a column that is not submitted still
                // sends its $C marker when its type matches.
                if (column.isSubmit()) {
                    params.add(column.getKey(), column.getValue());
                }
            }
        }
        return params;
    }

    /**
     * Callback version of the event-source submit: sends EVENT_TYPE as a decimal string plus
     * extResponse=true and publishes the parsed EventResponse as an "eventSource" event, without
     * following any dialog.
     */
    @Deprecated
    public static void submitEventSource(FormObject form, String eventSource, int type) {
        String url = form.getActionUrl();
        RequestParams params = buildFormParams(form);
        params.add("EVENT_SOURCE", eventSource);
        params.add("EVENT_TYPE", type + "");
        params.add("extResponse", "true");

        HttpServer httpServer = getHttpServer();
        httpServer.post(url, params, new BaseResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                EventResponse model = FormDao.parseEventResponse(responseString);
                EventData eventData = new EventData("eventSource");
                eventData.put("result", model);
                EventHelper.post(eventData);
            }
        });
    }

    /**
     * Same as the single-source overload below, with EVENT_TYPE fixed to "0", plus Column set to
     * the column name and action=addsubmit.
     */
    @Deprecated
    public static void submitExtendButtonEvent(FormObject form, String columnName, String source) {
        String url = form.getActionUrl();
        RequestParams params = buildFormParams(form);
        params.add("Column", columnName);
        params.add("EVENT_SOURCE", source);
        params.add("EVENT_TYPE", "0");
        params.add("extResponse", "true");
        params.add("action", "addsubmit");
        HttpServer httpServer = getHttpServer();
        httpServer.post(url, params, new BaseResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                EventResponse model = FormDao.parseEventResponse(responseString);
                EventData eventData = new EventData("eventSource");
                eventData.put("result", model);
                EventHelper.post(eventData);
            }
        });
    }

    /**
     * Sends the form with EVENT_SOURCE, EVENT_TYPE "0" and extResponse=true, but no Column or
     * action parameter.
     */
    @Deprecated
    public static void submitExtendButtonEvent(FormObject form, String source) {
        String url = form.getActionUrl();
        RequestParams params = buildFormParams(form);
        params.add("EVENT_SOURCE", source);
        params.add("EVENT_TYPE", "0");
        params.add("extResponse", "true");
        HttpServer httpServer = getHttpServer();
        httpServer.post(url, params, new BaseResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                EventResponse model = FormDao.parseEventResponse(responseString);
                EventData eventData = new EventData("eventSource");
                eventData.put("result", model);
                EventHelper.post(eventData);
            }
        });
    }

    /**
     * Posts with no parameters and publishes the raw body under "result" of a "loadForm" event,
     * leaving the parsing to the subscriber.
     */
    public static void loadForm(String url) {
        HttpServer httpServer = getHttpServer();
        httpServer.post(url, new BaseResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                EventData eventData = new EventData("loadForm");
                eventData.put("result", responseString);
                EventHelper.post(eventData);
            }
        });
    }

    /**
     * Fetches a dialog's content and publishes a "dialogEvent" whose payload key depends on
     * dialogType: "config" for a confirm dialog, a parsed "formObject" for a modal object dialog,
     * the raw body as "model" plus the request URL as "actionUrl" for dictionary or object
     * selects, and the raw body as "parameter" for dataset selects. Any other type carries only
     * success and message. The parameters are final because the anonymous handler captures them.
     */
    public static void processDialogEvent(final String url, final int dialogType) {
        HttpServer httpServer = getHttpServer();
        httpServer.post(url, new BaseResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                JSONObject result = JSON.parseObject(responseString);
                EventData eventData = new EventData("dialogEvent");
                eventData.put("dialogType", dialogType);
                boolean success = result.getBooleanValue("success");
                String message = result.getString("message");
                eventData.put("success", success);
                eventData.put("message", message);
                if (dialogType == UIOption.TYPE_CONFIRM_DIALOG) {
                    if (result.containsKey("config"))
                        eventData.put("config", result.getJSONObject("config"));
                } else if (dialogType == UIOption.TYPE_OBJ_MODALDIALOG) {
                    if (result.containsKey("form")) {
                        FormObject formObject = FormDao.parserForm(result.getJSONObject("form"));
                        eventData.put("formObject", formObject);
                    }
                } else if (dialogType == UIOption.TYPE_DICT_MULTI_SELECT || dialogType == UIOption.TYPE_DICT_SINGLE_SELECT || dialogType == UIOption.TYPE_OBJ_SINGLE_SELECT || dialogType == UIOption.TYPE_OBJ_MULTI_SELECT) {
                    eventData.put("model", responseString);
                    eventData.put("actionUrl", url);
                } else if (dialogType == UIOption.TYPE_DATASET_SINGLE_SELECT || dialogType == UIOption.TYPE_DATASET_MULTI_SELECT) {
                    eventData.put("parameter", responseString);
                }
                EventHelper.post(eventData);
            }
        });
    }

    /**
     * Posts without parameters and uses the default handler, so no event is published for this
     * call.
     */
    public static void cancelOperator(String actionUrl) {
        HttpServer httpServer = getHttpServer();
        httpServer.post(actionUrl, new BaseResponseHandler());
    }

    /**
     * An instance method, unlike the static ones around it: it posts action=cancel and publishes
     * the raw body under "response" of a "cancelForm" event.
     */
    @Deprecated
    public void cancelForm(String actionUrl) {
        HttpServer httpServer = getHttpServer();
        RequestParams params = new RequestParams();
        params.add("action", "cancel");
        httpServer.post(actionUrl, params, new BaseResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                EventData eventData = new EventData("cancelForm");
                eventData.put("response", responseString);
                EventHelper.post(eventData);
            }
        });
    }

    /**
     * Uses GET where loadForm uses POST, and publishes the raw body as a "reloadForm" event.
     */
    public static void reloadForm(String url) {
        HttpServer httpServer = getHttpServer();
        httpServer.get(url, new BaseResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                EventData eventData = new EventData("reloadForm");
                eventData.put("result", responseString);
                EventHelper.post(eventData);
            }
        });
    }

    /**
     * Sends only the PopupWin and extWindow flags, the same pair that executeConfigDialogEvent
     * sends, and publishes the parsed EventResponse as "eventSource".
     */
    @Deprecated
    public static void submitDialogEvent(String source) {
        HttpServer httpServer = getHttpServer();
        RequestParams params = new RequestParams();
        params.add("PopupWin", "true");
        params.add("extWindow", "true");
        httpServer.post(source, params, new BaseResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                EventResponse model = FormDao.parseEventResponse(responseString);
                EventData eventData = new EventData("eventSource");
                eventData.put("result", model);
                EventHelper.post(eventData);
            }
        });
    }

    /**
     * Posts the form's values and publishes a "queryList" event carrying both the RetModel built
     * by ObjectDataParser and the raw response string.
     */
    public void queryForm(FormObject form) {
        RequestParams params = buildFormParams(form);
        HttpServer httpServer = getHttpServer();
        httpServer.post(form.getActionUrl(), params, new BaseResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                EventData eventData = new EventData("queryList");
                RetModel dataRetModel = ObjectDataParser.parserObject(responseString);
                eventData.put("result", dataRetModel);
                eventData.put("model", responseString);
                EventHelper.post(eventData);
            }
        });
    }

    /**
     * Observable form of reloadForm: a GET with no parameters, mapped to a DataRetModel that holds
     * the form parsed from the "form" key together with the response's success and message.
     */
    public static Observable<DataRetModel> executeReloadForm(String url) {
        return RxUtils.get(url, null).map(new Func1<String, DataRetModel>() {
            @Override
            public DataRetModel call(String jsonModel) {
                DataRetModel<FormObject> retModel = new DataRetModel<FormObject>();
                JSONObject responseJson = JSON.parseObject(jsonModel);
                FormObject formObject = FormDao.parserForm(responseJson.getJSONObject("form"));
                retModel.setData(formObject);
                retModel.setSuccess(responseJson.getBooleanValue("success"));
                retModel.setMessage(responseJson.getString("message"));
                return retModel;
            }
        });
    }

    /**
     * Observable counterpart of the deprecated three-argument overload; EVENT_TYPE is always 0,
     * added here as an int.
     */
    public static Observable<? extends RetModel> submitEventSource(FormObject form, String eventSource) {
        String url = form.getActionUrl();
        RequestParams params = buildFormParams(form);
        params.add("EVENT_SOURCE", eventSource);
        params.add("EVENT_TYPE", 0);
        params.add("extResponse", "true");
        return executeEventSource(url, params);
    }

    /**
     * Posts the parameters and parses an EventResponse. A successful response whose type is 2 is
     * followed by a second request to the response's URL through executeDialogResponse, so the
     * subscriber receives a DialogEvent rather than the EventResponse. Every other response is
     * emitted unchanged.
     */
    public static Observable<? extends RetModel> executeEventSource(String url, RequestParams params) {
        return RxUtils.post(url, params).flatMap(new Func1<String, Observable<? extends RetModel>>() {
            @Override
            public Observable<? extends RetModel> call(String s) {
                EventResponse model = FormDao.parseEventResponse(s);
                // Both conditions are needed: a failed response with type 2 is emitted as it is.
                // When they hold, getOption() must be non-null for the dialog type to be read.
                if (model.isSuccess() && model.getType() == 2) {
                    return executeDialogResponse(model.getUrl(), model.getOption().getType());
                } else
                    return Observable.just(model);
            }
        });
    }

    /**
     * Observable counterpart of processDialogEvent, using the same dialog-type branches but
     * putting the payload into a single data field of a DialogEvent. Only the dictionary and
     * object selects also record the URL, and unmatched types return a DialogEvent holding only
     * type, success and message.
     */
    public static Observable<? extends RetModel> executeDialogResponse(final String url, final int dialogType) {
        return RxUtils.post(url, null).map(new Func1<String, DialogEvent>() {
            @Override
            public DialogEvent call(String responseString) {
                DialogEvent dialogEvent = new DialogEvent();
                dialogEvent.setDialogType(dialogType);
                JSONObject result = JSON.parseObject(responseString);

                dialogEvent.setSuccess(result.getBooleanValue("success"));
                dialogEvent.setMessage(result.getString("message"));
                if (dialogType == UIOption.TYPE_CONFIRM_DIALOG) {
                    if (result.containsKey("config"))
                        dialogEvent.setData(result.getJSONObject("config"));
                } else if (dialogType == UIOption.TYPE_OBJ_MODALDIALOG) {
                    if (result.containsKey("form")) {
                        FormObject formObject = FormDao.parserForm(result.getJSONObject("form"));
                        dialogEvent.setData(formObject);
                    }
                } else if (dialogType == UIOption.TYPE_DICT_MULTI_SELECT || dialogType == UIOption.TYPE_DICT_SINGLE_SELECT || dialogType == UIOption.TYPE_OBJ_SINGLE_SELECT || dialogType == UIOption.TYPE_OBJ_MULTI_SELECT) {
                    dialogEvent.setData(responseString);
                    dialogEvent.setActionUrl(url);
                } else if (dialogType == UIOption.TYPE_DATASET_SINGLE_SELECT || dialogType == UIOption.TYPE_DATASET_MULTI_SELECT) {
                    dialogEvent.setData(responseString);
                }
                return dialogEvent;
            }
        });
    }

    /**
     * Sends the same popup flags as submitDialogEvent, but goes through executeEventSource, so a
     * dialog-type response is followed automatically.
     */
    public static Observable<? extends RetModel> executeConfigDialogEvent(String source) {
        RequestParams params = new RequestParams();
        params.add("PopupWin", "true");
        params.add("extWindow", "true");
        return executeEventSource(source, params);
    }

    /**
     * Merges both extend-button variants into one: Column and action=addsubmit are added only when
     * columnName is non-empty, and isNotEmpty is false for both null and "".
     */
    public static Observable<? extends RetModel> executeExtendButtonEvent(FormObject form, String columnName, String source) {
        String url = form.getActionUrl();
        RequestParams params = buildFormParams(form);
        params.add("EVENT_SOURCE", source);
        params.add("EVENT_TYPE", "0");
        params.add("extResponse", "true");
        if (StringUtils.isNotEmpty(columnName)) {
            params.add("Column", columnName);
            params.add("action", "addsubmit");
        }
        return executeEventSource(url, params);
    }

    /**
     * Posts without parameters and converts the body with ObjectDataParser.
     */
    public static Observable<RetModel> getObjectDetail(String url) {
        return RxUtils.post(url, null).map(new Func1<String, RetModel>() {
            @Override
            public RetModel call(String jsonModel) {
                return ObjectDataParser.parserObject(jsonModel);
            }
        });
    }

    /**
     * Posts the column, event source and comment text, then deserializes the whole body as a
     * DataRetModel of Comment.
     */
    public static Observable<DataRetModel<Comment>> addApproveComment(String url, String columnName, String source, String comment) {
        RequestParams params = new RequestParams();
        params.add("Column", columnName);
        params.add("EVENT_SOURCE", source);
        params.add("comment", comment);
        return RxUtils.post(url, params).map(new Func1<String, DataRetModel<Comment>>() {
            @Override
            public DataRetModel<Comment> call(String responseString) {
                // The anonymous TypeReference subclass keeps the generic argument, so fastjson
                // builds Comment objects for the data instead of plain maps.
                DataRetModel<Comment> data = JSON.parseObject(responseString, new TypeReference<DataRetModel<Comment>>() {
                });
                return data;
            }
        });
    }

    public static void execOperator(String url) {
        // Passing null means only the popup flags are sent, without submit markers.
        execOperator(url, null);
    }

    /**
     * Any non-null list, even an empty one, adds isSubmit=1 and extResponse=true; each id is sent
     * as a repeated checkbox parameter, so ["a","b"] yields checkbox=a, checkbox=b. With null,
     * only PopupWin and extWindow are sent. The reply is handed to processOperatorResponse.
     */
    public static void execOperator(String source, List<String> checkeds) {
        HttpServer httpServer = getHttpServer();
        RequestParams params = new RequestParams();
        params.add("PopupWin", "true");
        params.add("extWindow", "true");
        if (checkeds != null) {
            for (String id : checkeds) {
                params.add("checkbox", id);
            }
            params.add("isSubmit", "1");
            params.add("extResponse", "true");
        }
        httpServer.post(source, params, new BaseResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                processOperatorResponse(responseString);
            }
        });
    }

    /**
     * Sorts an operator response into an "OperatorResponse" event with a type and result. The
     * checks run in a fixed order and each later match overwrites type, so the last one wins: a
     * body with "form" and "currentId" but no "data" ends as type "result" with currentId, while
     * "result" still holds the parsed form.
     */
    public static void processOperatorResponse(String responseString) {

        EventData eventData = new EventData("OperatorResponse");

        // Stored before parsing, so the raw text is in the event even when parsing throws.
        eventData.put("response", responseString);
        try {
            JSONObject result = JSON.parseObject(responseString);

            boolean success = result.getBooleanValue("success");
            String message = result.getString("message");
            eventData.put("success", success);
            eventData.put("message", message);
            if (result.containsKey("title")) {
                String title = result.getString("title");
            }
            if (result.containsKey("form")) {
                // A workflow response is parsed whole by ObjectDataParser and marked "step"; any
                // other form is parsed from its "form" object and marked "form".
                if (result.containsKey("type") && "workflow".equals(result.getString("type"))) {
                    RetModel retModel = ObjectDataParser.parserObject(result);
                    eventData.put("type", "step");
                    eventData.put("result", retModel);
                } else {
                    FormObject formObject = FormDao.parserForm(result.getJSONObject("form"));
                    eventData.put("type", "form");
                    eventData.put("result", formObject);
                }
            }
            if (result.containsKey("config")) {
                JSONObject dialog = result.getJSONObject("config");
                eventData.put("type", "dialog");
                eventData.put("result", dialog);
            }
            // Replaces the top-level message with the waiting block's message and adds its target.
            if (result.containsKey("waiting")) {
                JSONObject dialog = result.getJSONObject("waiting");
                eventData.put("message", dialog.getString("message"));
                eventData.put("target", dialog.getString("target"));
                eventData.put("type", "waiting");
            }
            // With a "data" object the type is "submit", and a url is added only when data.submit
            // is true; without "data" the type is "result" and currentId is passed on.
            if (result.containsKey("currentId")) {
                if (result.containsKey("data")) {
                    JSONObject data = result.getJSONObject("data");
                    if (data.getBooleanValue("submit")) {
                        eventData.put("url", data.getString("url"));
                    }
                    eventData.put("type", "submit");
                } else {
                    eventData.put("type", "result");
                    eventData.put("currentId", result.getString("currentId"));
                }
            }
            // All three keys must be present; the whole response is then parsed as an object list,
            // replacing any earlier type and result.
            if (result.containsKey("objectName") && result.containsKey("data") && result.containsKey("model")) {
                eventData.put("type", "objectList");
                eventData.put("result", ObjectDataParser.parserObject(result));
            }

        } catch (Exception e) {
            // A parse or field-access failure marks the event failed with the exception text, but
            // any type or result set before the failure stays in the event.
            eventData.put("success", false);
            eventData.put("message", "错误:" + e.getMessage());
        }

        // Reached on both paths, so exactly one event is published per call.
        EventHelper.post(eventData);
    }
}
