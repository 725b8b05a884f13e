/*
 * Asks the server's message endpoint for one page of people and hands the parsed page to listeners
 * as an event, since the answer arrives later in a callback. fastjson parses the whole body
 * straight into ListRetModel<Person>. Callers page through the results by calling getPerson again
 * with the next page number.
 */
package com.evvirio.bpm.notify.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.EventHelper;
import com.evvirio.bpm.common.http.BaseResponseHandler;
import com.evvirio.bpm.common.http.HttpServer;
import com.evvirio.bpm.common.http.RequestParams;
import com.evvirio.bpm.constants.C;
import com.evvirio.bpm.helper.AppSession;
import com.evvirio.bpm.model.ListRetModel;
import com.evvirio.bpm.model.Person;

import okhttp3.Headers;

/**
 * Searches the people a message can be sent to.
 */
public class PersonServer {

    /**
     * One page of people whose name or id matches key (all people for an empty key):
     * {success, message, data:[{id, name, userid, orgname, photo}], pageInfo:{count, pageNo,
     * pageSize, hasMore}}. Posts "personchoice_ok" with the result, or "personchoice_fail" with
     * the message.
     */
    public void getPerson(int page, String key) {
        RequestParams params = new RequestParams();
        // The action parameter selects the person search on the shared message url, and pageNo and
        // key choose the page and the filter.
        params.add("action", "person");
        params.add("pageNo", page);
        params.add("key", key);
        HttpServer httpServer = AppSession.getInstance().getHttpServer();
        httpServer.get(C.url.message, params, new BaseResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                // The anonymous TypeReference keeps the Person type argument at run time, so the
                // data list holds Person objects rather than generic maps.
                ListRetModel<Person> model = JSON.parseObject(responseString,
                        new TypeReference<ListRetModel<Person>>() {});
                if (model.isSuccess()) {
                    EventData data = new EventData("personchoice_ok");
                    // The whole model is sent, so listeners get the page info, hasMore included,
                    // along with the people.
                    data.put("result", model);
                    EventHelper.post(data);
                } else {
                    EventData data = new EventData("personchoice_fail");
                    data.put("message", model.getMessage());
                    EventHelper.post(data);
                }
            }
        });
    }
}
