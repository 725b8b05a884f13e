/*
 * Wraps four asset-check calls to the BPM server. Each is a POST to the same servlet token, and
 * they differ only in the action number (1 to 4) and the form field sent. Every URL is built from
 * the app session's server URL at call time, so a server change applies to the next call. Each
 * response string is mapped to a RetModel by one rule: a true "success" gives a successful model
 * with the payload in the message, and anything else gives a failure carrying the server message
 * or the exception text.
 */
package com.evvirio.bpm.inventory.server;

import com.alibaba.fastjson.JSONObject;
import com.evvirio.bpm.common.http.RequestParams;
import com.evvirio.bpm.common.rxjava.RxUtils;
import com.evvirio.bpm.helper.AppSession;
import com.evvirio.bpm.model.RetModel;

import rx.Observable;
import rx.functions.Func1;

public class AssetServer {
    /**
     * Single shared instance, created on the first getInstance call and never replaced afterwards.
     */
    private static AssetServer one = null;

    private AssetServer() {

    }

    public static AssetServer getInstance() {
        if (one == null)
            one = new AssetServer();

        return one;
    }

    /**
     * Sends fno as the "fno" field with action 1; on success the message carries the reply's
     * "data" field as a string.
     */
    public Observable<RetModel> checkAccount(String fno) {
        String url = AppSession.getInstance().getServerUrl() + "BPMServlet?_SERVLET_TOKEN_=AssetsCheck&action=1";

        RequestParams params = new RequestParams();
        params.add("fno", fno);

        return RxUtils.post(url, params).map(new Func1<String, RetModel>() {
            @Override
            public RetModel call(String s) {
                RetModel retModel = new RetModel();
                // Parse and field errors are caught here, so a bad body becomes a failed RetModel
                // and never an Rx error. For example, a body without "success" makes getBoolean
                // return null, unboxing it throws, and the message becomes that exception's text.
                try {
                    final JSONObject dataJson = JSONObject.parseObject(s);
                    boolean success = dataJson.getBoolean("success");
                    String message = dataJson.getString("message");
                    if (success) {
                        retModel.setMessage(dataJson.getString("data"));
                        retModel.setSuccess(true);
                    } else {
                        retModel.setMessage(message);
                        retModel.setSuccess(false);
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
     * Action 2 sends no form fields; the result message is the "data" field as a string.
     */
    public Observable<RetModel> getAssetTask() {
        String url = AppSession.getInstance().getServerUrl() + "BPMServlet?_SERVLET_TOKEN_=AssetsCheck&action=2";

        RequestParams params = new RequestParams();

        return RxUtils.post(url, params).map(new Func1<String, RetModel>() {
            @Override
            public RetModel call(String s) {
                RetModel retModel = new RetModel();
                try {
                    final JSONObject dataJson = JSONObject.parseObject(s);
                    boolean success = dataJson.getBoolean("success");
                    String message = dataJson.getString("message");
                    if (success) {
                        retModel.setMessage(dataJson.getString("data"));
                        retModel.setSuccess(true);
                    } else {
                        retModel.setMessage(message);
                        retModel.setSuccess(false);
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
     * ids goes out as "taskIds". Here "data" is read as a JSON array whose text becomes the
     * message; if "data" is missing, getJSONArray gives null, toJSONString throws, and the catch
     * turns it into a failure.
     */
    public Observable<RetModel> getAssetDetail(String ids) {
        String url = AppSession.getInstance().getServerUrl() + "BPMServlet?_SERVLET_TOKEN_=AssetsCheck&action=3";

        RequestParams params = new RequestParams();
        params.add("taskIds", ids);

        return RxUtils.post(url, params).map(new Func1<String, RetModel>() {
            @Override
            public RetModel call(String s) {
                RetModel retModel = new RetModel();
                try {
                    final JSONObject dataJson = JSONObject.parseObject(s);
                    boolean success = dataJson.getBoolean("success");
                    String message = dataJson.getString("message");
                    if (success) {
                        retModel.setMessage(dataJson.getJSONArray("data").toJSONString());
                        retModel.setSuccess(true);
                    } else {
                        retModel.setMessage(message);
                        retModel.setSuccess(false);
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
     * Uploads datas as the "data" field with action 4; a successful reply sets only the success
     * flag and leaves the message unset.
     */
    public Observable<RetModel> upLoadAssetDetail(String datas) {
        String url = AppSession.getInstance().getServerUrl() + "BPMServlet?_SERVLET_TOKEN_=AssetsCheck&action=4";

        RequestParams params = new RequestParams();
        params.add("data", datas);

        return RxUtils.post(url, params).map(new Func1<String, RetModel>() {
            @Override
            public RetModel call(String s) {
                RetModel retModel = new RetModel();
                try {
                    final JSONObject dataJson = JSONObject.parseObject(s);
                    boolean success = dataJson.getBoolean("success");
                    String message = dataJson.getString("message");
                    if (success) {
                        retModel.setSuccess(true);
                    } else {
                        retModel.setMessage(message);
                        retModel.setSuccess(false);
                    }
                } catch (Exception e) {
                    retModel.setSuccess(false);
                    retModel.setMessage(e.toString());
                }

                return retModel;
            }
        });
    }

}
