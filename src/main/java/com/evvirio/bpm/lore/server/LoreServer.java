/*
 * Client for the BPM_OnlineDisk server table. Each method builds a RequestParams set and calls
 * either UIProcessor or OperateProcessor with an operate name. Methods returning
 * Observable<RetModel> fetch with RxUtils.get and pass the body through the same success/message
 * check, so callers subscribe and read the result. Void methods post through AppSession's
 * HttpServer and report back only by posting EventData on EventHelper. The class holds no state
 * besides its lazily created singleton, and callers pass the token on every call.
 */
package com.evvirio.bpm.lore.server;

import com.alibaba.fastjson.JSON;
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

public class LoreServer {

    /**
     * The single shared instance; the private constructor keeps other classes from creating more.
     */
    private static LoreServer one;

    private LoreServer() {
    }

    public static LoreServer getInstance() {
        // The instance exists only after the first call, and every later call returns that same
        // object.
        if (one == null) {
            one = new LoreServer();
        }
        return one;
    }

    /**
     * 获取文档库初始数据
     * RxJava
     * @return
     */
    public Observable<RetModel> initLibary() {
        // Only the server URL and table are sent and params stays empty, so no token, event source
        // or page goes with this request.
        String url = AppSession.getInstance().getServerUrl() + "UIProcessor?Table=BPM_OnlineDisk";
        RequestParams params = new RequestParams();
        // The body is parsed into a JSONObject. When success is true the whole object is kept as
        // the response; otherwise only message is kept. Any exception becomes success=false with
        // the exception text as message, for example a body that is not a JSON object, or one
        // without success, where getBoolean gives null and unboxing throws. Parse problems thus
        // reach the subscriber as a value, not through onError, while errors raised by RxUtils.get
        // itself pass through this map untouched. Every Observable method below repeats this
        // mapping.
        return RxUtils.get(url, params)
                .map(new Func1<String, RetModel>() {
                    @Override
                    public RetModel call(String s) {
                        RetModel ret = new RetModel();
                        try {
                            JSONObject jsonObject = JSONObject.parseObject(s);
                            boolean success = jsonObject.getBoolean("success");
                            String message = jsonObject.getString("message");
                            if (success) {
                                ret.setResponse(jsonObject);
                                ret.setSuccess(true);
                            } else {
                                ret.setSuccess(false);
                                ret.setMessage(message);
                            }
                        } catch (Exception e) {
                            ret.setSuccess(false);
                            ret.setMessage(e.toString());
                        }
                        return ret;
                    }
                });
    }

    /**
     * 获取文件目录加载某个文档目录下的文件等
     * RxJava
     * @return
     */
    public Observable<RetModel> loadFileFirst(String token, int libraryId, int order, String searchText, int pageNo) {
        String url = AppSession.getInstance().getServerUrl() + "UIProcessor?Table=BPM_OnlineDisk";
        RequestParams params = new RequestParams();
        // Library selects the top-level library, while loadFileSecond sends the same LOAD_FILE
        // event keyed by ID. Order, SearchText and PageNo are passed through as given, so paging
        // is driven by the caller changing pageNo.
        params.add("Token", token);
        params.add("EVENT_SOURCE", "LOAD_FILE");
        params.add("Library", libraryId);
        params.add("Order", order);
        params.add("SearchText", searchText);
        params.add("PageNo", pageNo);

        return RxUtils.get(url, params)
                .map(new Func1<String, RetModel>() {
                    @Override
                    public RetModel call(String s) {
                        RetModel ret = new RetModel();

                        try {
                            JSONObject jsonObject = JSONObject.parseObject(s);
                            boolean success = jsonObject.getBoolean("success");
                            String message = jsonObject.getString("message");

                            if (success) {
                                ret.setResponse(jsonObject);
                                ret.setSuccess(true);
                            } else {
                                ret.setSuccess(false);
                                ret.setMessage(message);
                            }

                        } catch (Exception e) {
                            ret.setSuccess(false);
                            ret.setMessage(e.toString());
                        }
                        return ret;
                    }
                });
    }

    /**
     * 加载文件目录里面的子目录数据
     * RxJava
     * @param token
     * @param ID
     */
    public Observable<RetModel> loadFileSecond(String token, int ID, int order, String searchText, int pageNo) {
        String url = AppSession.getInstance().getServerUrl() + "/UIProcessor?Table=BPM_OnlineDisk";
        RequestParams params = new RequestParams();
        params.add("Token", token);
        params.add("EVENT_SOURCE", "LOAD_FILE");
        // ID names the directory whose contents are listed, in place of the Library key used by
        // loadFileFirst; the other parameters match.
        params.add("ID", ID);
        params.add("Order", order);
        params.add("SearchText", searchText);
        params.add("PageNo", pageNo);

        return RxUtils.get(url, params)
                .map(new Func1<String, RetModel>() {
                    @Override
                    public RetModel call(String s) {
                        RetModel ret = new RetModel();

                        try {
                            JSONObject jsonObject = JSONObject.parseObject(s);
                            boolean success = jsonObject.getBoolean("success");
                            String message = jsonObject.getString("message");

                            if (success) {
                                ret.setResponse(jsonObject);
                                ret.setSuccess(true);
                            } else {
                                ret.setSuccess(false);
                                ret.setMessage(message);
                            }

                        } catch (Exception e) {
                            ret.setSuccess(false);
                            ret.setMessage(e.toString());
                        }
                        return ret;
                    }
                });
    }

    /**
     * 添加文件目录
     *
     * @param token
     * @param name
     * @param checkRight
     */
    public void addDir(String token, String name, boolean checkRight) {
        // Unlike the Observable methods this returns nothing; the outcome arrives only as an
        // AddDir event.
        String url = "/OperateProcessor?operate=OnlineDisk.AddDir&Table=BPM_OnlineDisk";
        RequestParams params = new RequestParams();
        params.add("Token", token);
        params.add("Name", name);
        params.add("CheckRight", checkRight);

        // The HttpServer is fetched from AppSession on each call rather than held by this class.
        HttpServer httpServer = AppSession.getInstance().getHttpServer();
        httpServer.post(url, params, new BaseResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                // The base handler's onSuccess runs before the body is read here.
                super.onSuccess(statusCode, headers, responseString);

                // This parse is not inside a try, so a body that is not JSON or lacks success
                // throws inside the callback, and no AddDir event is posted.
                JSONObject jsonObject = JSON.parseObject(responseString);
                boolean success = jsonObject.getBoolean("success");
                String message = jsonObject.getString("message");

                //发送AddDir事件
                EventData ev = new EventData("AddDir");
                // Both success and message are posted, and the event is sent on failure too, so
                // subscribers must check success themselves.
                ev.put("message", message);
                ev.put("success", success);
                EventHelper.post(ev);
            }
        });
    }

    /**
     * 文件重命名
     * RxJava
     * @param id
     * @param token
     * @param name
     * @param checkRight
     * @return RetModel
     */
    public Observable<RetModel> fileRename(int id, String token, String name, boolean checkRight) {
        // Rename is an OperateProcessor action but goes through RxUtils.get, so its result comes
        // back as a RetModel rather than as an event.
        String url = AppSession.getInstance().getServerUrl() + "/OperateProcessor?operate=OnlineDisk.Rename&Table=BPM_OnlineDisk";
        RequestParams params = new RequestParams();
        params.add("Token", token);
        params.add("ID", id);
        params.add("Name", name);
        params.add("CheckRight", checkRight);

        return RxUtils.get(url, params)
                .map(new Func1<String, RetModel>() {
                    @Override
                    public RetModel call(String s) {
                        RetModel ret = new RetModel();
                        try {
                            JSONObject jsonObject = JSONObject.parseObject(s);
                            boolean success = jsonObject.getBoolean("success");
                            String message = jsonObject.getString("message");

                            if (success) {
                                ret.setResponse(jsonObject);
                                ret.setSuccess(true);
                            } else {
                                ret.setSuccess(false);
                                ret.setMessage(message);
                            }

                        } catch (Exception e) {
                            ret.setSuccess(false);
                            ret.setMessage(e.toString());
                        }
                        return ret;
                    }
                });
    }

    /**
     * 查看文档数据
     * RxJava
     * @param token
     * @param id
     * @return
     */
    public Observable<RetModel> loadFileData(String token, int id) {
        // Uses the same OnlineDisk.View action as loadFileAtta and loadComments. The three differ
        // only in the Type parameter, which this call leaves out, and in PageNo for comments.
        String url = "/OperateProcessor?operate=OnlineDisk.View&Table=BPM_OnlineDisk";
        RequestParams params = new RequestParams();
        params.add("Token", token);
        params.add("ID", id);

        return RxUtils.get(url, params)
                .map(new Func1<String, RetModel>() {
                    @Override
                    public RetModel call(String s) {
                        RetModel ret = new RetModel();
                        try {
                            JSONObject jsonObject = JSONObject.parseObject(s);
                            boolean success = jsonObject.getBoolean("success");
                            String message = jsonObject.getString("message");
                            if (success) {
                                ret.setResponse(jsonObject);
                                ret.setSuccess(true);
                            } else {
                                ret.setSuccess(false);
                                ret.setMessage(message);
                            }
                        } catch (Exception e) {
                            ret.setSuccess(false);
                            ret.setMessage(e.toString());
                        }
                        return ret;
                    }
                });
    }

    /**
     * 查看附件
     * RxJava
     * @param token
     * @param id
     * @return
     */
    public Observable<RetModel> loadFileAtta(String token, String id) {
        String url = "/OperateProcessor?operate=OnlineDisk.View&Table=BPM_OnlineDisk";
        RequestParams params = new RequestParams();
        params.add("Token", token);
        params.add("ID", id);
        // Type=Atta switches the View action to attachments; the id here is a String, unlike
        // loadFileData's int.
        params.add("Type", "Atta");

        return RxUtils.get(url, params)
                .map(new Func1<String, RetModel>() {
                    @Override
                    public RetModel call(String s) {
                        RetModel ret = new RetModel();
                        try {
                            JSONObject jsonObject = JSONObject.parseObject(s);
                            boolean success = jsonObject.getBoolean("success");
                            String message = jsonObject.getString("message");
                            if (success) {
                                ret.setResponse(jsonObject);
                                ret.setSuccess(true);
                            } else {
                                ret.setSuccess(false);
                                ret.setMessage(message);
                            }
                        } catch (Exception e) {
                            ret.setSuccess(false);
                            ret.setMessage(e.toString());
                        }
                        return ret;
                    }
                });
    }

    /**
     * 提交评论
     * @param token
     * @param id
     * @param comment 评论内容
     * @param deleteCmt
     * @param commentId 评论ID
     */
    public void submitComment(String token, String id, String comment, boolean deleteCmt, String commentId) {
        String url = "/OperateProcessor?operate=OnlineDisk.Comment&Table=BPM_OnlineDisk";
        RequestParams params = new RequestParams();
        params.add("Token", token);
        params.add("FileID", id);
        params.add("Content", comment);
        // One call serves both adding and deleting: deleteCmt picks the mode, and the type posted
        // on success reflects it.
        params.add("DeleteCmt", deleteCmt);
        params.add("CommentID", commentId);

        HttpServer httpServer = AppSession.getInstance().getHttpServer();
        // success is read without a try, so only a parseable body with success present reaches the
        // event logic.
        httpServer.post(url, params, new BaseResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);

                JSONObject jsonObject = JSON.parseObject(responseString);
                boolean success = jsonObject.getBoolean("success");

                // Nothing is posted when success is false, so subscribers see only successful
                // changes. Example: deleting a comment posts libraryCommentSuccess with type 7;
                // adding one posts type 3.
                if (success) {
                    EventData ev = new EventData("libraryCommentSuccess");
                    if (deleteCmt) {
                        ev.put("type", 7);
                    } else {
                        ev.put("type", 3);
                    }
                    EventHelper.post(ev);
                }
            }
        });
    }

    /**
     * 加载评论信息
     * RxJava
     * @param token
     * @param id
     * @return
     */
    public Observable<RetModel> loadComments(String token, String id, int PageNo) {
        String url = "/OperateProcessor?operate=OnlineDisk.View&Table=BPM_OnlineDisk";
        RequestParams params = new RequestParams();
        params.add("Token", token);
        params.add("ID", id);
        // Type=Comment plus PageNo pages through a file's comments via the same View action.
        params.add("Type", "Comment");
        params.add("PageNo", PageNo);

        return RxUtils.get(url, params)
                .map(new Func1<String, RetModel>() {
                    @Override
                    public RetModel call(String s) {
                        RetModel ret = new RetModel();
                        try {
                            JSONObject jsonObject = JSONObject.parseObject(s);
                            boolean success = jsonObject.getBoolean("success");
                            String message = jsonObject.getString("message");

                            if (success) {
                                ret.setResponse(jsonObject);
                                ret.setSuccess(true);
                            } else {
                                ret.setSuccess(false);
                                ret.setMessage(message);
                            }

                        } catch (Exception e) {
                            ret.setSuccess(false);
                            ret.setMessage(e.toString());
                        }
                        return ret;
                    }
                });
    }

    /**
     * 加载回收站数据
     * RxJava
     * @param operate
     * @param token
     * @return
     */
    public Observable<RetModel> loadRecycle(String operate,String token) {
        String url = AppSession.getInstance().getServerUrl() + "UIProcessor?Table=BPM_OnlineDisk";
        RequestParams params = new RequestParams();
        // The event source is passed in by the caller rather than fixed, so the request is chosen
        // entirely by that string; no page number is sent.
        params.add("EVENT_SOURCE", operate);
        params.add("Token", token);

        return RxUtils.get(url, params)
                .map(new Func1<String, RetModel>() {
                    @Override
                    public RetModel call(String s) {
                        RetModel ret = new RetModel();
                        try {
                            JSONObject jsonObject = JSONObject.parseObject(s);
                            boolean success = jsonObject.getBoolean("success");
                            String message = jsonObject.getString("message");
                            if (success) {
                                ret.setResponse(jsonObject);
                                ret.setSuccess(true);
                            } else {
                                ret.setSuccess(false);
                                ret.setMessage(message);
                            }
                        } catch (Exception e) {
                            ret.setSuccess(false);
                            ret.setMessage(e.toString());
                        }
                        return ret;
                    }
                });
    }

    /**
     * 分享
     * RxJava
     * @param EVENT_SOURCE
     * @param token
     * @param  pageNo
     */
    public Observable<RetModel> loadShare(String EVENT_SOURCE, String token, int pageNo) {
        String url = AppSession.getInstance().getServerUrl() + "/UIProcessor?Table=BPM_OnlineDisk";
        RequestParams params = new RequestParams();
        params.add("Token", token);
        // EVENT_SOURCE comes from the caller and selects which list UIProcessor returns, and
        // PageNo pages through it.
        params.add("EVENT_SOURCE", EVENT_SOURCE);
        params.add("PageNo", pageNo);

        return RxUtils.get(url, params)
                .map(new Func1<String, RetModel>() {
                    @Override
                    public RetModel call(String s) {
                        RetModel ret = new RetModel();

                        try {
                            JSONObject jsonObject = JSONObject.parseObject(s);
                            boolean success = jsonObject.getBoolean("success");
                            String message = jsonObject.getString("message");

                            if (success) {
                                ret.setResponse(jsonObject);
                                ret.setSuccess(true);
                            } else {
                                ret.setSuccess(false);
                                ret.setMessage(message);
                            }

                        } catch (Exception e) {
                            ret.setSuccess(false);
                            ret.setMessage(e.toString());
                        }
                        return ret;

                    }
                });
    }

    /**
     * 加载下一级的分享数据文档
     * RxJava
     * @param token
     * @param id
     * @param shareID
     * @param pageNo
     * @return
     */
    public Observable<RetModel> loadShareNext(String token, int id, int shareID, int pageNo) {
        // EVENT_SOURCE is fixed in the query string here instead of being added to params.
        String url = "/UIProcessor?Table=BPM_OnlineDisk&EVENT_SOURCE=LOAD_FILE";
        RequestParams params = new RequestParams();
        params.add("Token", token);
        params.add("ID", id);
        params.add("ShareID", shareID);
        params.add("PageNo", pageNo);
        // ShareID and ParamAction=true are sent in addition to the ID and PageNo that the other
        // LOAD_FILE calls use.
        params.add("ParamAction", true);

        return RxUtils.get(url, params)
                .map(new Func1<String, RetModel>() {
                    @Override
                    public RetModel call(String s) {
                        RetModel ret = new RetModel();
                        try {
                            JSONObject jsonObject = JSONObject.parseObject(s);
                            boolean success = jsonObject.getBoolean("success");
                            String message = jsonObject.getString("message");
                            if (success) {
                                ret.setResponse(jsonObject);
                                ret.setSuccess(true);
                            } else {
                                ret.setSuccess(false);
                                ret.setMessage(message);
                            }
                        } catch (Exception e) {
                            ret.setSuccess(false);
                            ret.setMessage(e.toString());
                        }
                        return ret;
                    }
                });
    }

    /**
     * 恢复文件数据
     *
     * @param token
     * @param id
     */
    public void recoverDoc(String token, int id) {
        String url = "/OperateProcessor?operate=OnlineDisk.Reback&Table=BPM_OnlineDisk";
        RequestParams params = new RequestParams();
        params.add("Token", token);
        // A single id is sent under the IDS key.
        params.add("IDS", id);

        HttpServer httpServer = AppSession.getInstance().getHttpServer();
        httpServer.post(url, params, new BaseResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                JSONObject jsonObject = JSON.parseObject(responseString);
                boolean success = jsonObject.getBoolean("success");
                // submitSuccess is posted whether success is true or false; the message carries
                // the server's text for display.
                EventData ev = new EventData("submitSuccess");
                ev.put("success", success);
                ev.put("message", jsonObject.getString("message"));
                EventHelper.post(ev);
            }
        });
    }


    /**
     * 文件取消分享
     *
     * @param token
     * @param id
     */
    public void shareCancel(String token, int id) {
        String url = "/OperateProcessor?operate=OnlineDisk.CancelShare&Table=BPM_OnlineDisk";
        RequestParams params = new RequestParams();
        params.add("Token", token);
        params.add("IDS", id);

        // Same post pattern as recoverDoc, with the CancelShare action.
        HttpServer httpServer = AppSession.getInstance().getHttpServer();
        httpServer.post(url, params, new BaseResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                JSONObject jsonObject = JSON.parseObject(responseString);
                boolean success = jsonObject.getBoolean("success");
                // Posts the same submitSuccess event as recoverDoc, so a subscriber cannot tell
                // the two operations apart from the event alone.
                EventData ev = new EventData("submitSuccess");
                ev.put("success", success);
                ev.put("message", jsonObject.getString("message"));
                EventHelper.post(ev);
            }
        });
    }
}
