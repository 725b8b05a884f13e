/*
 * Builds the calls the app makes to the work-report endpoints on the server. Read queries go to
 * UIProcessor with an EVENT_SOURCE that names the query, and actions go to OperateProcessor with
 * an operate value. Methods that return an Observable map the reply string to a RetModel: on
 * success it holds the whole parsed JSON, and on failure it holds the server's message or the
 * exception text. The void methods post through the session's HttpServer, and their onSuccess
 * broadcasts an EventData through EventHelper so that screens can refresh. Each URL is built from
 * AppSession's server URL at call time, so a change of server takes effect on the next call.
 */
package com.evvirio.bpm.daily.server;

import com.alibaba.fastjson.JSONObject;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.EventHelper;
import com.evvirio.bpm.common.http.BaseResponseHandler;
import com.evvirio.bpm.common.http.HttpServer;
import com.evvirio.bpm.common.http.RequestParams;
import com.evvirio.bpm.common.rxjava.RxUtils;
import com.evvirio.bpm.common.utils.FileUtil;
import com.evvirio.bpm.helper.AppSession;
import com.evvirio.bpm.model.RetModel;

import java.io.File;

import okhttp3.Headers;

import rx.Observable;
import rx.functions.Func1;

/**
 * A singleton with no state besides the instance itself. Each method builds its own URL and
 * RequestParams per call.
 */
public class DailyServer {

    /**
     * Stays null until the first getInstance call.
     */
    private static DailyServer one;

    private DailyServer() {
    }

    /**
     * Creates the instance on the first call and returns that same instance on later calls.
     */
    public static DailyServer getInstance() {
        if (one == null) {
            one = new DailyServer();
        }
        return one;
    }

    /**
     * 我的日志
     * "beginDate":"", #日志日期起 String型
     * "endDate",  #日志日期止
     * "selectUser": #日志所属人
     */
    public Observable<RetModel> initMyReport(String beginDate, String endDate, String uid,int selectMode) {
        // Sent as a GET with EVENT_SOURCE loadStore. beginDate and endDate bound the report dates,
        // selectUser names whose reports are wanted, and selectMode is passed as an int.
        String url = AppSession.getInstance().getServerUrl()  + "UIProcessor?Table=BPM_WorkReport";
        RequestParams params = new RequestParams();
        params.add("beginDate", beginDate);
        params.add("endDate", endDate);
        params.add("EVENT_SOURCE", "loadStore");
        params.add("selectUser", uid);
        params.add("selectMode", selectMode);
        params.add("USER_AGENT", "mobile-app");
        // Parsing happens inside map, so a malformed body becomes a RetModel with success false
        // and the exception text as its message, rather than an error on the stream. Errors raised
        // before map, by the request itself, are not caught here and travel on as stream errors.
        return RxUtils.get(url, params).map(new Func1<String, RetModel>() {
            @Override
            public RetModel call(String responseString) {
                RetModel retModel = new RetModel();
                try {
                    JSONObject dataJson = JSONObject.parseObject(responseString);
                    boolean success = dataJson.getBoolean("success");
                    String message = dataJson.getString("message");
                    if (success) {
                        // The whole reply object is kept on success, so callers read fields such
                        // as "data" themselves.
                        retModel.setResponse(dataJson);
                        retModel.setSuccess(true);
                    } else {
                        retModel.setSuccess(false);
                        // On a failed reply only the message is kept, and no response is set.
                        retModel.setMessage(message);
                    }
                } catch (Exception e) {
                    retModel.setSuccess(false);
                    retModel.setMessage(e.toString());
                }
                return retModel;
            }
        });
    }

    /**
     * 日志详情
     */
    public Observable<RetModel> reportDetail(String selectDate, String selectUser) {
        // Sent as a GET with EVENT_SOURCE loadSelectReport. It asks for one user's report on
        // selectDate and uses the same reply mapping as initMyReport.
        String url = AppSession.getInstance().getServerUrl()  + "UIProcessor?Table=BPM_WorkReport";
        RequestParams params = new RequestParams();
        params.add("EVENT_SOURCE", "loadSelectReport");
        params.add("selectDate", selectDate);
        params.add("selectUser", selectUser);
        params.add("USER_AGENT", "mobile-app");
        return RxUtils.get(url, params).map(new Func1<String, RetModel>() {
            @Override
            public RetModel call(String responseString) {
                RetModel retModel = new RetModel();
                try {
                    JSONObject dataJson = JSONObject.parseObject(responseString);
                    boolean success = dataJson.getBoolean("success");
                    String message = dataJson.getString("message");
                    if (success) {
                        retModel.setResponse(dataJson);
                        retModel.setSuccess(true);
                    } else {
                        retModel.setSuccess(false);
                        retModel.setMessage(message);
                    }
                } catch (Exception e) {
                    retModel.setSuccess(false);
                    retModel.setMessage(e.toString());
                }
                return retModel;
            }
        });
    }

    /**
     * 下级数据
     */
    public Observable<RetModel> loadSubordinate(String subordinateType, String searchText) {
        // Sent as a GET with EVENT_SOURCE loadSubordinate. SubordinateFragment passes the branch
        // it keeps and either the search text or null, and it reads the person array from the
        // reply's "data".
        String url = AppSession.getInstance().getServerUrl()  + "UIProcessor?Table=BPM_WorkReport";
        RequestParams params = new RequestParams();
        params.add("EVENT_SOURCE", "loadSubordinate");
        params.add("subordinateType", subordinateType); //my_subordinate, 我的下级 direct_subordinate, 直接下级 indirect_subordinate, 间接下级
        params.add("searchText", searchText); // 搜索文本 string
        params.add("USER_AGENT", "mobile-app");
        return RxUtils.get(url, params).map(new Func1<String, RetModel>() {
            @Override
            public RetModel call(String responseString) {
                RetModel retModel = new RetModel();
                try {
                    JSONObject dataJson = JSONObject.parseObject(responseString);
                    boolean success = dataJson.getBoolean("success");
                    String message = dataJson.getString("message");
                    if (success) {
                        retModel.setResponse(dataJson);
                        retModel.setSuccess(true);
                    } else {
                        retModel.setSuccess(false);
                        retModel.setMessage(message);
                    }
                } catch (Exception e) {
                    retModel.setSuccess(false);
                    retModel.setMessage(e.toString());
                }
                return retModel;
            }
        });
    }

    /**
     * 关注数据
     */
    public Observable<RetModel> loadAttention() {
        // Sent as a GET with only the fixed parameters, since the server works out which people
        // are followed. SubordinateFragment reads the list from data.records in the reply.
        String url = AppSession.getInstance().getServerUrl()  + "/UIProcessor?Table=BPM_WorkReport";
        RequestParams params = new RequestParams();
        params.add("EVENT_SOURCE", "loadAttention");
        params.add("USER_AGENT", "mobile-app");
        return RxUtils.get(url, params).map(new Func1<String, RetModel>() {
            @Override
            public RetModel call(String responseString) {
                RetModel retModel = new RetModel();
                try {
                    JSONObject dataJson = JSONObject.parseObject(responseString);
                    boolean success = dataJson.getBoolean("success");
                    String message = dataJson.getString("message");
                    if (success) {
                        retModel.setResponse(dataJson);
                        retModel.setSuccess(true);
                    } else {
                        retModel.setSuccess(false);
                        retModel.setMessage(message);
                    }
                } catch (Exception e) {
                    retModel.setSuccess(false);
                    retModel.setMessage(e.toString());
                }
                return retModel;
            }
        });
    }

    /**
     * 评论
     */
    public void reportComment(String reportId, String comment) {
        // Posts the comment text for a report. Nothing is returned, and callers learn of success
        // through the "comment_success" event.
        String url = AppSession.getInstance().getServerUrl()  + "OperateProcessor?operate=Report.Comment&Table=BPM_WorkReport";
        RequestParams params = new RequestParams();
        params.add("reportId", reportId); // 日志id
        params.add("comment", comment); // 评论内容
        HttpServer httpServer = AppSession.getInstance().getHttpServer();
        // super.onSuccess runs before the event is posted. In this method the event is posted only
        // from onSuccess.
        httpServer.post(url, params, new BaseResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                EventHelper.post(new EventData("comment_success"));
            }
        });
    }

    /**
     * 点赞
     */
    public void reportPraise(String reportId) {
        // Posts a like for the report and broadcasts "LIKECOMMENTOK" once the post succeeds.
        String url = AppSession.getInstance().getServerUrl()  + "OperateProcessor?operate=Report.Praise&Table=BPM_WorkReport";
        RequestParams params = new RequestParams();
        params.add("reportId", reportId); // 日志id
        HttpServer httpServer = AppSession.getInstance().getHttpServer();
        httpServer.post(url, params, new BaseResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                EventHelper.post(new EventData("LIKECOMMENTOK"));
            }
        });
    }

    /**
     * 删除评论
     */
    public void reportDelete(String commentId, String reportId) {
        // Needs both the comment id and its report id. The request is a post, and success is
        // broadcast as "DELETECOMMENTS".
        String url = AppSession.getInstance().getServerUrl()  + "OperateProcessor?operate=Report.Delete&Table=BPM_WorkReport";
        RequestParams params = new RequestParams();
        params.add("commentId", commentId); //评论id
        params.add("reportId", reportId); //日志id
        HttpServer httpServer = AppSession.getInstance().getHttpServer();
        httpServer.post(url, params, new BaseResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                EventHelper.post(new EventData("DELETECOMMENTS"));
            }
        });
    }

    /**
     * 编辑
     */
    public Observable<RetModel> reportEdit(String reportId, String content, String files) {
        // Sent as a POST through RxUtils.post. files is sent as a single string value, and the
        // content replaces the report's text.
        String url = AppSession.getInstance().getServerUrl()  + "OperateProcessor?operate=Report.Edit&Table=BPM_WorkReport";
        RequestParams params = new RequestParams();
        params.add("reportId", reportId); //日志id
        params.add("content", content); //日志内容
        params.add("files", files); //文件数组

        // This mapping reads the server's "success" field and keeps its message on failure. A
        // parse error also gives success=false.
        return RxUtils.post(url, params).map(new Func1<String, RetModel>() {
            @Override
            public RetModel call(String responseString) {
                RetModel retModel = new RetModel();
                try {
                    JSONObject dataJson = JSONObject.parseObject(responseString);
                    boolean success = dataJson.getBoolean("success");
                    String message = dataJson.getString("message");
                    if (success) {
                        retModel.setResponse(dataJson);
                        retModel.setSuccess(true);
                    } else {
                        retModel.setSuccess(false);
                        retModel.setMessage(message);
                    }
                } catch (Exception e) {
                    retModel.setSuccess(false);
                    retModel.setMessage(e.toString());
                }
                return retModel;
            }
        });
    }

    /**
     * 关注
     */
    public Observable<RetModel> reportFollow(String uid) {
        // Follows the given account. The result comes back as a RetModel rather than as an event,
        // so any refresh after it depends on the caller.
        String url = AppSession.getInstance().getServerUrl()  + "OperateProcessor?operate=Report.Follow&Table=BPM_WorkReport";
        RequestParams params = new RequestParams();
        params.add("uid", uid); //关注账户
        return RxUtils.post(url, params).map(new Func1<String, RetModel>() {
            @Override
            public RetModel call(String responseString) {
                RetModel retModel = new RetModel();
                try {
                    JSONObject dataJson = JSONObject.parseObject(responseString);
                    boolean success = dataJson.getBoolean("success");
                    String message = dataJson.getString("message");
                    if (success) {
                        retModel.setResponse(dataJson);
                        retModel.setSuccess(true);
                    } else {
                        retModel.setSuccess(false);
                        retModel.setMessage(message);
                    }
                } catch (Exception e) {
                    retModel.setSuccess(false);
                    retModel.setMessage(e.toString());
                }
                return retModel;
            }
        });
    }

    /**
     * 取消关注
     */
    public Observable<RetModel> reportUnFollow(String uid) {
        // The counterpart of reportFollow. It sends the same "uid" parameter to the UnFollow
        // operation and maps the reply the same way.
        String url = AppSession.getInstance().getServerUrl()  + "OperateProcessor?operate=Report.UnFollow&Table=BPM_WorkReport";
        RequestParams params = new RequestParams();
        params.add("uid", uid); //取消关注账户
        return RxUtils.post(url, params).map(new Func1<String, RetModel>() {
            @Override
            public RetModel call(String responseString) {
                RetModel retModel = new RetModel();
                try {
                    JSONObject dataJson = JSONObject.parseObject(responseString);
                    boolean success = dataJson.getBoolean("success");
                    String message = dataJson.getString("message");
                    if (success) {
                        retModel.setResponse(dataJson);
                        retModel.setSuccess(true);
                    } else {
                        retModel.setSuccess(false);
                        retModel.setMessage(message);
                    }
                } catch (Exception e) {
                    retModel.setSuccess(false);
                    retModel.setMessage(e.toString());
                }
                return retModel;
            }
        });
    }

    /**
     * 事后补写
     */
    public Observable<RetModel> afterSubmit(String content, String selectDate, String files) {
        // Submits content for an earlier date given by selectDate, with files passed as one
        // string, through a POST.
        String url = AppSession.getInstance().getServerUrl()  + "OperateProcessor?operate=Report.AfterSubmit&Table=BPM_WorkReport";
        RequestParams params = new RequestParams();
        params.add("content", content); //内容
        params.add("selectDate", selectDate); //日期
        params.add("files", files); // 文件数组
        return RxUtils.post(url, params).map(new Func1<String, RetModel>() {
            @Override
            public RetModel call(String responseString) {
                RetModel retModel = new RetModel();
                try {
                    JSONObject dataJson = JSONObject.parseObject(responseString);
                    boolean success = dataJson.getBoolean("success");
                    String message = dataJson.getString("message");
                    if (success) {
                        retModel.setResponse(dataJson);
                        retModel.setSuccess(true);
                    } else {
                        retModel.setSuccess(false);
                        retModel.setMessage(message);
                    }
                } catch (Exception e) {
                    retModel.setSuccess(false);
                    retModel.setMessage(e.toString());
                }
                return retModel;
            }
        });
    }

    /**
     * 提交
     */
    public void reportPublish(String content) {
        // Publishes a report with its content and a File built from FileUtil.getMiPush() under
        // "push". Success is broadcast as "reportPublish", and nothing is returned to the caller.
        String url = AppSession.getInstance().getServerUrl()  + "OperateProcessor?operate=Report.Publish&Table=BPM_WorkReport";
        RequestParams params = new RequestParams();
        params.add("Token", "");
        params.add("Content", content);
        params.add("USER_AGENT", "mobile-app");
        params.add("push", new File(FileUtil.getMiPush()));
        HttpServer httpServer = AppSession.getInstance().getHttpServer();
        httpServer.post(url, params, new BaseResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                EventHelper.post(new EventData("reportPublish"));
            }
        });
    }

    /**
     * 评论数据
     */
    public Observable<RetModel> loadComments(String reportId, String PageNo, String PageSize) {
        // Sent as a POST even though it is a UIProcessor query. PageNo and PageSize are passed as
        // strings for paging through a report's comments.
        String url = AppSession.getInstance().getServerUrl()  + "UIProcessor?Table=BPM_WorkReport";
        RequestParams params = new RequestParams();
        params.add("EVENT_SOURCE", "loadComments");
        params.add("reportId", reportId);      // 日志id
        params.add("PageNo", PageNo);         //评论当前页面
        params.add("PageSize", PageSize);      //评论大小
        params.add("USER_AGENT", "mobile-app");
        // The mapping matches the GET queries, so a failed page comes back as a RetModel with
        // success false, not as a stream error.
        return RxUtils.post(url, params).map(new Func1<String, RetModel>() {
            @Override
            public RetModel call(String responseString) {
                RetModel retModel = new RetModel();
                try {
                    JSONObject dataJson = JSONObject.parseObject(responseString);
                    boolean success = dataJson.getBoolean("success");
                    String message = dataJson.getString("message");
                    if (success) {
                        retModel.setResponse(dataJson);
                        retModel.setSuccess(true);
                    } else {
                        retModel.setSuccess(false);
                        retModel.setMessage(message);
                    }
                } catch (Exception e) {
                    retModel.setSuccess(false);
                    retModel.setMessage(e.toString());
                }
                return retModel;
            }
        });
    }

    /**
     * 月历
     */
    public Observable<RetModel> loadMonth(String firstDate, String selectUser) {
        // Sent as a POST with EVENT_SOURCE loadMonth. firstDate and selectUser pick the month and
        // the user whose calendar is loaded.
        String url = AppSession.getInstance().getServerUrl()  + "UIProcessor?Table=BPM_WorkReport";
        RequestParams params = new RequestParams();
        params.add("EVENT_SOURCE", "loadMonth");
        params.add("firstDate", firstDate);
        params.add("selectUser", selectUser);
        params.add("USER_AGENT", "mobile-app");
        return RxUtils.post(url, params).map(new Func1<String, RetModel>() {
            @Override
            public RetModel call(String responseString) {
                RetModel retModel = new RetModel();
                try {
                    JSONObject dataJson = JSONObject.parseObject(responseString);
                    boolean success = dataJson.getBoolean("success");
                    String message = dataJson.getString("message");
                    if (success) {
                        retModel.setResponse(dataJson);
                        retModel.setSuccess(true);
                    } else {
                        retModel.setSuccess(false);
                        retModel.setMessage(message);
                    }
                } catch (Exception e) {
                    retModel.setSuccess(false);
                    retModel.setMessage(e.toString());
                }
                // Each mapping returns a RetModel from every path through it, so subscribers get a
                // value even when the body cannot be parsed.
                return retModel;
            }
        });
    }
}
