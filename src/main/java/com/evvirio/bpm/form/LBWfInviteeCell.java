/*
 * Opens a user picker for an invitee column, chosen by the type of the column's user list. A tree
 * type opens a picker over the available users. The list type opens a paged list from the list's
 * query URL. Both start with request code 1001 and carry the current values. loadData posts a
 * request and turns the JSON reply into a "loadData" event on EventHelper. onEventMainThread
 * handles that event and opens the matching picker. The cell is registered with EventHelper only
 * while it is attached to a window.
 */
package com.evvirio.bpm.form;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.EventHelper;
import com.evvirio.bpm.common.http.BaseResponseHandler;
import com.evvirio.bpm.common.http.HttpServer;
import com.evvirio.bpm.common.http.RequestParams;
import com.evvirio.bpm.common.utils.F;
import com.evvirio.bpm.custom.rxtools.view.RxToast;
import com.evvirio.bpm.form.event.CommuUser;
import com.evvirio.bpm.form.model.InviteeColumn;
import com.evvirio.bpm.form.model.MultiOptColumn;
import com.evvirio.bpm.helper.AppSession;
import com.evvirio.bpm.main.ViewActivity_;
import com.evvirio.bpm.model.RetModel;
import com.evvirio.bpm.workflow.model.ChooseUserList;

import java.util.ArrayList;

import okhttp3.Headers;

import org.apache.commons.lang.StringUtils;

/**
 * Apex 多选 多选 弹出式
 */
public class LBWfInviteeCell extends LBMultiOptCell {

    public LBWfInviteeCell(Context context, ColumnRowDescriptor rowDescriptor) {
        super(context, rowDescriptor);
    }

    @Override
    public void onCellSelected(FormContext formContext) {
        // super.onCellSelected is not called here. Only enabled columns open a picker.
        InviteeColumn column = (InviteeColumn) getColumn();
        if (column.isEnabled()) {
            ChooseUserList userList = column.getChooseUserList();
            // Only these two user-list types open anything. Any other type leaves the cell inert.
            if ("LBChooseCommOwnerTree".equals(userList.getType())) {
                ArrayList<ChooseUserList.User> users = userList.getAvailableUsers();
                Intent intent = new Intent(formContext.getActivity(), ViewActivity_.class);
                intent.putExtra("title", column.getTitle());
                intent.putParcelableArrayListExtra("users", users);
                // The column's values must be an ArrayList of Parcelable items for this cast and
                // extra to work.
                intent.putParcelableArrayListExtra("values", (ArrayList<? extends Parcelable>) column.getValues());
                intent.putExtra("title", column.getTitle());
                intent.putExtra("single", false);
                intent.putExtra("type", 1);
                intent.putExtra("className", "com.evvirio.bpm.form.event.CommuInviteeFragment_");
                formContext.startActivityForResult(intent, 1001);
            } else if ("LBChooseCommOwner".equals(userList.getType())) {
                String url = formContext.getFormObject().getActionUrl();
                url += "&Column=" + F.encode(column.getKey()) + "&Control=0&EVENT_SOURCE=" + column.getEventName() + "&includeValues=&pageSize=20";
                Intent intent = new Intent(formContext.getActivity(), ViewActivity_.class);
                // The picker gets the user list's own query URL and its user list.
                intent.putExtra("url", userList.getQueryUrl());
                intent.putParcelableArrayListExtra("values", (ArrayList<? extends Parcelable>) column.getValues());
                intent.putExtra("title", column.getTitle());
                intent.putExtra("single", false);
                intent.putExtra("type", 1);
                intent.putExtra("className", "com.evvirio.bpm.form.event.CommuInviteeListFragment_");
                intent.putExtra("userList", userList.getUserList());
                formContext.startActivityForResult(intent, 1001);
            }
        }
    }
    /**
     * Posts to url with the three popup flags. The reply is reported only through an event, never
     * through a return value.
     */
    private void loadData(String url){
        HttpServer httpServer = AppSession.getInstance().getHttpServer();
        RequestParams params = new RequestParams();
        params.add("PopupWin", "true");
        params.add("extWindow", "true");
        params.add("extResponse", "true");
        httpServer.post(url, params, new BaseResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                EventData d = new EventData("loadData");
                try {
                    JSONObject retObj = JSONObject.parseObject(responseString);
                    // A RetModel carries success and message in every case, so the receiver can
                    // always read "result".
                    boolean success = retObj.getBooleanValue("success");
                    String message = retObj.getString("message");
                    RetModel model = new RetModel();
                    model.setSuccess(success);
                    model.setMessage(message);
                    d.put("result", model);
                    if (success) {
                        // A "hierarchy" reply has its data parsed into CommuUser objects and is
                        // flagged userType 1. Any other successful reply is flagged 0 and carries
                        // the trimmed raw response.
                        if (retObj.containsKey("dataType") && "hierarchy".equals(retObj.getString("dataType"))) {
                            String data = retObj.getString("data");
                            ArrayList<CommuUser> users = JSON.parseObject(data, new TypeReference<ArrayList<CommuUser>>() {
                            });
                            d.put("userType", 1);
                            d.put("users", users);
                            d.put("title", retObj.getString("title"));
                        } else {
                            d.put("userType", 0);
                            d.put("jsonData", StringUtils.trim(responseString));
                        }
                    }
                    EventHelper.post(d);
                } catch (Exception e) {
                    RetModel m = new RetModel();
                    m.setMessage(e.getMessage());
                    d.put("result", m);
                    EventHelper.post(d);
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is paired with the unregister on detach, so only attached cells receive
        // events.
        EventHelper.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventHelper.unregister(this);
    }

    public void onEventMainThread(EventData event) {
        // Managed dialog 1 is removed for every event, before the op is checked.
        getFormContext().getActivity().removeDialog(1);
        if (event.getOp().equals("loadData")) {
            RetModel model = (RetModel) event.get("result");
            // A failed result shows its message as an error toast.
            if (model.isSuccess()) {
                FormContext formContext = getFormContext();
                MultiOptColumn column = (MultiOptColumn) getColumn();
                if ((int) event.get("userType") == 1) {
                    ArrayList<ChooseUserList.User> users = (ArrayList<ChooseUserList.User>) event.get("users");
                    String title = (String) event.get("title");
                    Intent intent = new Intent(formContext.getActivity(), ViewActivity_.class);
                    intent.putExtra("title", column.getTitle());
                    intent.putParcelableArrayListExtra("users", users);
                    intent.putParcelableArrayListExtra("values", (ArrayList<? extends Parcelable>) column.getValues());
                    intent.putExtra("title", column.getTitle());
                    intent.putExtra("single", false);
                    intent.putExtra("type", 1);
                    intent.putExtra("className", "com.evvirio.bpm.form.event.CommuInviteeFragment_");
                    formContext.startActivityForResult(intent, 1001);
                } else {
                    String jsonData = (String) event.get("jsonData");

                    // The parameters are appended with "&", so the action URL must already have a
                    // query string. For example, column key k and event name E give
                    // "&Column=k&Control=0&EVENT_SOURCE=E&includeValues=&pageSize=20", with the
                    // key first passed through F.encode.
                    String url = formContext.getFormObject().getActionUrl();
                    url += "&Column=" + F.encode(column.getKey()) + "&Control=0&EVENT_SOURCE=" + column.getEventName() + "&includeValues=&pageSize=20";
                    Intent intent = new Intent(formContext.getActivity(), ViewActivity_.class);
                    intent.putExtra("url", url);
                    intent.putParcelableArrayListExtra("values", (ArrayList<? extends Parcelable>) column.getValues());
                    intent.putExtra("title", column.getTitle());
                    intent.putExtra("single", false);
                    intent.putExtra("type", 1);
                    intent.putExtra("className", "com.evvirio.bpm.form.event.SelectMultiOptFragment_");
                    intent.putExtra("jsonData", jsonData);
                    formContext.startActivityForResult(intent, 1001);
                }
            } else {
                RxToast.error(model.getMessage());
            }
        }
    }
}
