/*
 * Wraps the schedule endpoints of the server. Three queries build a GET to UIProcessor with an
 * EVENT_SOURCE selecting month, day or followed users, and map the raw body to a RetModel through
 * ToRetModel. The two follow operations POST to OperateProcessor and report only through the event
 * bus. Every URL is prefixed with the server address AppSession holds at call time, so a changed
 * server takes effect on the next call.
 */
package com.evvirio.bpm.schedule.server;

import com.alibaba.fastjson.JSONObject;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.EventHelper;
import com.evvirio.bpm.common.http.BaseResponseHandler;
import com.evvirio.bpm.common.http.HttpServer;
import com.evvirio.bpm.common.http.RequestParams;
import com.evvirio.bpm.common.rxjava.RxUtils;
import com.evvirio.bpm.helper.AppSession;
import com.evvirio.bpm.model.RetModel;

import okhttp3.Headers;

import rx.Observable;
import rx.functions.Func1;

/**
 * 日程: 月历、日程列表和关注. Queries return an Observable of RetModel; follow changes post an
 * EventData on success.
 */
public class ScheduleServer {

    /**
     * Created lazily by getInstance and kept for the process; the class holds no other state.
     */
    private static ScheduleServer one;

    private ScheduleServer() {
    }

    public static ScheduleServer getInstance() {
        if (one == null) {
            one = new ScheduleServer();
        }
        return one;
    }

    /**
     * 月历: 每天是否有日程
     *
     * @param month  yyyyMM
     * @param userId 查看谁的日程, null 为自己
     */
    public Observable<RetModel> initMonth(String month, String userId) {
        String url = AppSession.getInstance().getServerUrl() + "UIProcessor?Table=BPM_Schedule";
        RequestParams params = new RequestParams();
        params.add("EVENT_SOURCE", "loadMonth");
        params.add("month", month);
        params.add("userId", userId);
        params.add("USER_AGENT", "mobile-app");
        // The map runs ToRetModel on each body, so a parse failure or a server-side failure
        // arrives as a RetModel with success false rather than as an onError.
        return RxUtils.get(url, params).map(new ToRetModel());
    }

    /**
     * 某天的日程
     *
     * @param day    yyyyMMdd
     * @param userId 查看谁的日程, null 为自己
     */
    public Observable<RetModel> initDay(String day, String userId) {
        String url = AppSession.getInstance().getServerUrl() + "UIProcessor?Table=BPM_Schedule";
        RequestParams params = new RequestParams();
        params.add("EVENT_SOURCE", "loadDay");
        params.add("day", day);
        params.add("userId", userId);
        params.add("USER_AGENT", "mobile-app");
        return RxUtils.get(url, params).map(new ToRetModel());
    }

    /**
     * 我关注的人
     */
    public Observable<RetModel> scheduleFollow() {
        String url = AppSession.getInstance().getServerUrl() + "UIProcessor?Table=BPM_Schedule";
        RequestParams params = new RequestParams();
        params.add("EVENT_SOURCE", "loadFollow");
        params.add("USER_AGENT", "mobile-app");
        return RxUtils.get(url, params).map(new ToRetModel());
    }

    /**
     * 设置关注, posts "notify_ok" on success.
     *
     * @param uids 用户ID, 逗号分隔
     */
    public void scheduleUpdate(String uids) {
        String url = AppSession.getInstance().getServerUrl()
                + "OperateProcessor?operate=Schedule.Follow&Table=BPM_Schedule";
        RequestParams params = new RequestParams();
        params.add("uids", uids);
        postAction(url, params, "notify_ok");
    }

    /**
     * 取消关注, posts "delfeed_ok" on success.
     */
    public void scheduleDelete(String uid) {
        String url = AppSession.getInstance().getServerUrl()
                + "OperateProcessor?operate=Schedule.UnFollow&Table=BPM_Schedule";
        RequestParams params = new RequestParams();
        params.add("uid", uid);
        postAction(url, params, "delfeed_ok");
    }

    /**
     * Sends the POST through the shared HttpServer and posts EventData(op) only when the body
     * parses with success true; a response with success false or a body that does not parse posts
     * nothing, so listeners keyed on op hear only of successes.
     */
    private void postAction(String url, RequestParams params, final String op) {
        HttpServer httpServer = AppSession.getInstance().getHttpServer();
        httpServer.post(url, params, new BaseResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                RetModel retModel = new ToRetModel().call(responseString);
                if (retModel.isSuccess()) {
                    EventHelper.post(new EventData(op));
                }
            }
        });
    }

    /**
     * {success, message}: on success the whole JSON is kept as the response, otherwise only the
     * message.
     */
    private static class ToRetModel implements Func1<String, RetModel> {
        @Override
        public RetModel call(String responseString) {
            RetModel retModel = new RetModel();
            try {
                JSONObject dataJson = JSONObject.parseObject(responseString);
                // getBoolean returns a Boolean, so a body without success unboxes null and throws,
                // which the catch turns into a failure.
                boolean success = dataJson.getBoolean("success");
                if (success) {
                    // The whole object is kept so callers can read any other fields the server
                    // sent alongside success.
                    retModel.setResponse(dataJson);
                    retModel.setSuccess(true);
                } else {
                    retModel.setSuccess(false);
                    retModel.setMessage(dataJson.getString("message"));
                }
            } catch (Exception e) {
                retModel.setSuccess(false);
                // The exception text becomes the message, e.g. for a non-JSON body such as an HTML
                // error page.
                retModel.setMessage(e.toString());
            }
            return retModel;
        }
    }
}
