/*
 * Sends the attendance requests to the server's /plugin/app.do endpoint and turns each JSON reply
 * into EventData posted through EventHelper. Each method takes the HTTP client and base URL from
 * AppSession and handles the reply in onSuccess of an anonymous BaseResponseHandler. The four
 * queries build a list of SigningDatil, and every method posts under a fixed op name that screens
 * such as the calendar fragment match in onEventMainThread. A reply with success false still posts
 * its event, with an empty list for the queries. One shared instance is used through getInstance,
 * and it keeps no per-request state.
 */
package com.evvirio.bpm.sign.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.EventHelper;
import com.evvirio.bpm.common.http.BaseResponseHandler;
import com.evvirio.bpm.common.http.HttpServer;
import com.evvirio.bpm.common.http.RequestParams;
import com.evvirio.bpm.common.utils.FileUtil;
import com.evvirio.bpm.helper.AppSession;
import com.evvirio.bpm.sign.model.SigningDatil;

import java.io.File;
import java.util.ArrayList;

import okhttp3.Headers;

import org.apache.commons.lang.StringUtils;

/**
 * 考勤
 */
public class SigningServer {
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static SigningServer one;

    private SigningServer() {

    }

    public static SigningServer getInstance() {
        if (one == null) {
            one = new SigningServer();
        }
        return one;
    }

    /**
     * 考勤日期加载
     */
    public void singingInit(String date) {
        HttpServer httpServer = AppSession.getInstance().getHttpServer();
        // date is expected as yyyyMMdd, as the calendar fragment sends it.
        String privateURL = AppSession.getInstance().getServerUrl() + "/plugin/app.do?action=signingIn&type=day&day=" + date;
        httpServer.get(privateURL, new BaseResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                JSONObject jsonObject = JSON.parseObject(responseString);
                boolean success = jsonObject.getBoolean("success");
                JSONObject js = jsonObject.getJSONObject("data");
                // Fetched before success is checked; a failed response may omit data.
                JSONArray jsonArray = js == null ? null : js.getJSONArray("days");
                ArrayList<SigningDatil> signingDatils = new ArrayList<>();
                EventData data = new EventData("com.evvirio.bpm.app.sign.singingInit");
                // success decides whether records are read; on false, the server message is added
                // instead.
                if (success) {
                    if (!jsonArray.isEmpty()) {
                        for (Object o : jsonArray) {
                            SigningDatil signingDatil = new SigningDatil();
                            // Converts each array element to a JSONObject so its fields can be
                            // read by key.
                            JSONObject json = (JSONObject) JSON.toJSON(o);
                            signingDatil.setAddrName(json.getString("addrName"));
                            signingDatil.setSigningTime(json.getString("signingTime"));
                            signingDatil.setLat(json.getDouble("lat"));
                            signingDatil.setLon(json.getDouble("lon"));
                            // The work unit is nested in each record, and only its name is copied;
                            // type, id and range stay unset.
                            JSONObject object = json.getJSONObject("workInfo");
                            signingDatil.setWorkInfoName(object.getString("name"));
                            signingDatils.add(signingDatil);
                        }
                    }
                } else {
                    data.put("message", jsonObject.getString("message"));
                }
                // signDates is put in every case, empty on failure, so the fragment's isEmpty
                // check shows its empty view.
                data.put("signDates", signingDatils);
                EventHelper.post(data);
            }
        });
    }

    /**
     * 考勤范围
     */
    public void singingDone() {
        HttpServer httpServer = AppSession.getInstance().getHttpServer();
        String privateURL = AppSession.getInstance().getServerUrl() + "/plugin/app.do?action=signingIn&type=ranges";
        httpServer.get(privateURL, new BaseResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                JSONObject jsonObject = JSON.parseObject(responseString);
                boolean success = jsonObject.getBoolean("success");
                // For ranges, data is the array itself rather than an object holding days.
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                ArrayList<SigningDatil> signingDatils = new ArrayList<>();
                if (success) {
                    if (!jsonArray.isEmpty()) {
                        for (Object o : jsonArray) {
                            SigningDatil signingDatil = new SigningDatil();
                            JSONObject json = (JSONObject) JSON.toJSON(o);
                            // Reading text then calling parseDouble accepts coordinates sent
                            // either as numbers or as quoted text; non-numeric text throws
                            // NumberFormatException.
                            signingDatil.setLon(Double.parseDouble(json.getString("lon")));
                            signingDatil.setLat(Double.parseDouble(json.getString("lat")));
                            signingDatil.setRangeNumber(Double.parseDouble(json.getString("range")));
                            signingDatils.add(signingDatil);
                        }
                    }
                }
                // Posted under signDates like the day query, but with its own op name.
                EventData data = new EventData("com.evvirio.bpm.app.sign.singingDone");
                data.put("signDates", signingDatils);
                EventHelper.post(data);
            }
        });
    }

    /**
     * 考勤单位
     */
    public void singingWorkInfo() {
        HttpServer httpServer = AppSession.getInstance().getHttpServer();
        String privateURL = AppSession.getInstance().getServerUrl() + "/plugin/app.do?action=signingIn&type=workInfo";
        httpServer.get(privateURL, new BaseResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                JSONObject jsonObject = JSON.parseObject(responseString);
                boolean success = jsonObject.getBoolean("success");
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                ArrayList<SigningDatil> signingDatils = new ArrayList<>();
                if (success) {
                    if (!jsonArray.isEmpty()) {
                        for (Object o : jsonArray) {
                            SigningDatil signingDatil = new SigningDatil();
                            JSONObject json = (JSONObject) JSON.toJSON(o);
                            // The id is parsed as an int, so a value with decimals or beyond int
                            // range throws; the result is widened into the double field.
                            signingDatil.setWorkInfoId(Integer.parseInt(json.getString("id")));
                            signingDatil.setWorkInfoName(json.getString("name"));
                            signingDatils.add(signingDatil);
                        }
                    }
                }
                EventData data = new EventData("com.evvirio.bpm.app.sign.singingWorkInfo");
                data.put("signDates", signingDatils);
                EventHelper.post(data);
            }
        });
    }

    /**
     * 提交考勤
     */
    public void singingSubmit(JSONObject jsonObject) {
        HttpServer httpServer = AppSession.getInstance().getHttpServer();
        String privateURL = AppSession.getInstance().getServerUrl() + "/plugin/app.do?action=signingIn&type=submit";
        // Values are read from the caller's JSONObject under the same keys they are sent with;
        // workInfo carries the work-unit id as a long.
        RequestParams requestParams = new RequestParams();
        requestParams.add("addrName", jsonObject.getString("addrName"));  // 地址
        requestParams.add("lon", jsonObject.getDouble("lon"));     // 经度
        requestParams.add("lat", jsonObject.getDouble("lat"));     //纬度
        requestParams.add("workInfo", jsonObject.getLong("workInfo"));   // 考勤单位id
        requestParams.add("BpmComments",jsonObject.getString("BpmComments"));
        requestParams.add("isRange", jsonObject.getBoolean("isRange"));
        // StringUtils.isEmpty is true for both null and "", so each of the three optional images
        // is attached only when a path was given.
        if (!StringUtils.isEmpty(jsonObject.getString("baseImg1"))) {
            File imgFile1 = new File(jsonObject.getString("baseImg1"));  // 如果有就添加上
            requestParams.add("baseImg1", imgFile1);
        }
        if (!StringUtils.isEmpty(jsonObject.getString("baseImg2"))) {
            File imgFile2 = new File(jsonObject.getString("baseImg2"));  // 如果有就添加上
            requestParams.add("baseImg2", imgFile2);
        }
        if (!StringUtils.isEmpty(jsonObject.getString("baseImg3"))) {
            File imgFile3 = new File(jsonObject.getString("baseImg3"));  // 如果有就添加上
            requestParams.add("baseImg3", imgFile3);
        }
        // Unlike the images, the file from FileUtil.getMiPush is attached as push every time.
        requestParams.add("push", new File(FileUtil.getMiPush()));
        requestParams.add("isGps", jsonObject.getBoolean("isGps"));   // 是否勾选GPS定位打卡
        httpServer.post(privateURL, requestParams, new BaseResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                JSONObject jsonObject = JSON.parseObject(responseString);
                boolean success = jsonObject.getBoolean("success");
                String message = jsonObject.getString("message");
                EventData data = new EventData("com.evvirio.bpm.app.sign.singingSubmit");
                // Same as putting success as it is; the server message goes under SIGN_TITL
                // whatever the outcome.
                if (success) {
                    data.put("success", true);
                } else {
                    data.put("success", false);
                }
                data.put("SIGN_TITL", message);
                EventHelper.post(data);
            }
        });
    }

    /**
     * 按月查询考勤
     */
    public void singingCount(String whichMonth) {
        HttpServer httpServer = AppSession.getInstance().getHttpServer();
        // Unlike the other queries, action, type and month go through RequestParams instead of
        // being written into the URL.
        String url = AppSession.getInstance().getServerUrl() + "/plugin/app.do";
        RequestParams requestParams = new RequestParams();
        requestParams.add("action", "signingIn");
        requestParams.add("type", "month");
        // whichMonth is the yyyyMM key, and it is also prefixed to each returned day below.
        requestParams.add("month", whichMonth);
        httpServer.get(url, requestParams, new BaseResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                JSONObject jsonObject = JSON.parseObject(responseString);
                boolean success = jsonObject.getBoolean("success");
                jsonObject.getString("message");
                JSONObject js = jsonObject.getJSONObject("data");
                JSONArray jsonArray = js == null ? null : js.getJSONArray("days");
                ArrayList<SigningDatil> signingDatils = new ArrayList<>();
                EventData data = new EventData("com.evvirio.bpm.app.sign.singingCount");
                if (success) {
                    if (!jsonArray.isEmpty()) {
                        for (Object o : jsonArray) {
                            SigningDatil signingDatil = new SigningDatil();
                            JSONObject json = (JSONObject) JSON.toJSON(o);
                            // The day's "is" flag is stored in addrName, which the calendar
                            // fragment compares to "true".
                            signingDatil.setAddrName(json.getString("is"));
                            // For example, key yyyyMM and day "07" give yyyyMM07, which the
                            // fragment turns back into yyyy-MM-dd; a one-digit day gives seven
                            // characters instead.
                            String day = whichMonth + json.getString("day");
                            signingDatil.setSigningTime(day);
                            signingDatils.add(signingDatil);
                        }
                    }
                }
                // The list goes under SIGN_TITL, not signDates, and that is the key the fragment
                // reads.
                data.put("SIGN_TITL", signingDatils);
                EventHelper.post(data);
            }
        });
    }

}
