/*
 * Wraps the server's app plugin endpoints for navigation, portal, work settings, contacts, badge
 * counts and object lists. Each request URL is built from the session's server URL plus an action
 * query, with form parameters collected in RequestParams. There are two delivery styles.
 * Observable-returning methods post through RxUtils and map the raw body into a RetModel. Callback
 * methods use the session HttpServer and publish results through EventHelper as named EventData
 * ("NAV_MINE", "doaction", "getList") for subscribers elsewhere. Every method reads AppSession
 * when it is called, so requests follow whatever server URL and session are current at that
 * moment.
 */
package com.evvirio.bpm.main.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evvirio.bpm.app.LiveBosApplication;
import com.evvirio.bpm.common.Component;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.EventHelper;
import com.evvirio.bpm.common.SystemShare_;
import com.evvirio.bpm.common.http.BaseResponseHandler;
import com.evvirio.bpm.common.http.HttpServer;
import com.evvirio.bpm.common.http.RequestParams;
import com.evvirio.bpm.common.rxjava.RxUtils;
import com.evvirio.bpm.common.utils.FileUtil;
import com.evvirio.bpm.helper.AppSession;
import com.evvirio.bpm.login.server.AppConfigDao;
import com.evvirio.bpm.model.RetModel;
import com.evvirio.bpm.object.server.ObjectDataParser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import okhttp3.Headers;

import org.apache.commons.lang.StringUtils;

import rx.Observable;
import rx.functions.Func1;

public class NavServer {

    /**
     * Shared instance, created on the first getInstance call and returned unchanged by every later
     * call.
     */
    private static NavServer one;

    /**
     * Private, so callers obtain the object only through getInstance.
     */
    private NavServer() {
    }

    public static NavServer getInstance() {
        if (one == null) {
            one = new NavServer();
        }
        return one;
    }

    /**
     * 导航更新，进入导航之前先需要更新导航
     *
     * @param id
     */

    public Observable<RetModel> initNav(String id) {
        // The loadNav action keyed by navID; initNavWork and navPortal hit the same endpoint.
        String url = AppSession.getInstance().getServerUrl() + "plugin/app.do?action=loadNav";
        RequestParams p = new RequestParams();
        p.add("navID", id);
        // The mapping never throws to the subscriber. A body that fails to parse, lacks success,
        // or reports failure becomes a RetModel with success false. On success the whole parsed
        // object, not only its data field, is stored as the response.
        return RxUtils.post(url, p).map(new Func1<String, RetModel>() {
            @Override
            public RetModel call(String s) {
                RetModel retModel = new RetModel();
                try {
                    JSONObject dataJson = JSONObject.parseObject(s);
                    // If the body has no success key, unboxing the null Boolean throws and the
                    // catch below turns that into a failed RetModel.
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
                    // The exception's own text becomes the message, so callers see the parser or
                    // null error as it stands.
                    retModel.setMessage(e.toString());
                }
                return retModel;
            }
        });
    }

    /**
     * Fetches the loadNav data by GET and publishes it as a "NAV_MINE" event instead of returning
     * it. The event's "column" entry is a list of Components, one per group that starts with at
     * least one selected item.
     */
    public void initNavWork(String id){
        HttpServer httpServer = AppSession.getInstance().getHttpServer();
        String url = AppSession.getInstance().getServerUrl() + "plugin/app.do?action=loadNav";

        RequestParams p = new RequestParams();
        p.add("navID", id);
        httpServer.get(url, p, new BaseResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                JSONObject jsonObject = JSON.parseObject(responseString);
                boolean success = jsonObject.getBoolean("success");
                boolean logon = jsonObject.getBoolean("logon");
                String token = jsonObject.getString("token");
                JSONArray data = jsonObject.getJSONArray("data");
                ArrayList<Component> componentArrayList = new ArrayList<>();
                // Groups are built only when success is true and data has elements. Otherwise the
                // loop is skipped and the event below still fires with an empty list.
                if(success && data.size()>0){
                    for (Object o: data){
                        Component component = new Component();
                        // JSON.toJSON turns the array element into a JSONObject so its fields can
                        // be read by key.
                        JSONObject js = (JSONObject) JSON.toJSON(o);
                        component.setId(js.getString("id"));
                        component.setDescribe(js.getString("describe"));
                        // The group's cols value is stored through setMark.
                        component.setMark(js.getInteger("cols"));
                        // i counts the items taken from this group; after the loop it decides
                        // whether the group is kept.
                        int i =0;
                        if (js.containsKey("items")) {
                            JSONArray array = js.getJSONArray("items");
                            ArrayList<Component> generalItems = new ArrayList<>();
                            for (Object itemsOb : array) {
                                Component itemParcelable = new Component();
                                JSONObject itemJS = (JSONObject) JSON.toJSON(itemsOb);
                                boolean isSelected = itemJS.getBoolean("selected");
                                // Items are taken in order only while they are selected. The first
                                // item with selected false ends the loop, so later items are
                                // dropped even if they are selected. Example: flags true, true,
                                // false, true give two items and i = 2. Flags false, true give no
                                // items and i = 0.
                                if (isSelected) {
                                    i++;
                                }else {
                                    break;
                                }
                                itemParcelable.setId(itemJS.getString("id"));
                                itemParcelable.setIcon(itemJS.getString("icon"));
                                itemParcelable.setMoudle(itemJS.getString("module"));
                                itemParcelable.setDescribe(itemJS.getString("describe"));
                                // operators and loadCount are optional keys, so they are set only
                                // when present; otherwise the Component keeps its own defaults.
                                if(itemJS.containsKey("operators")){
                                    itemParcelable.setOperators(itemJS.getString("operators"));
                                }
                                if(itemJS.containsKey("loadCount")){
                                    itemParcelable.setLoadCount(itemJS.getInteger("loadCount"));
                                }
                                // The properties string is stored through setGeneralBg.
                                itemParcelable.setGeneralBg(itemJS.getString("properties"));
                                itemParcelable.setObject(itemJS.getString("object"));
                                itemParcelable.setSelected(isSelected);
                                generalItems.add(itemParcelable);
                            }
                            // setItems runs even when no item was taken, leaving an empty list on
                            // the group.
                            component.setItems(generalItems);
                        }
                        // Groups whose first item is unselected, or that have no items key, are
                        // left out of the event entirely.
                        if(i!=0){
                            componentArrayList.add(component);
                        }
                    }
                }
                // Posted whether or not the reply succeeded, so "NAV_MINE" listeners must cope
                // with an empty column list.
                EventData data1 = new EventData("NAV_MINE");
                data1.put("column",componentArrayList);
                EventHelper.post(data1);
            }

        });
    }


    /**
     * 进入门户之前先需要更新
     *
     * @param id
     */

    public Observable<RetModel> navPortal(String id) {
        // Sends the same loadNav request and does the same RetModel mapping as initNav. A change
        // to one does not carry over to the other.
        String url = AppSession.getInstance().getServerUrl() + "plugin/app.do?action=loadNav";
        RequestParams p = new RequestParams();
        p.add("navID", id);


        // Failures, including parse errors and a missing success key, come back as success false
        // with a message rather than as an Rx error.
        return RxUtils.post(url, p).map(new Func1<String, RetModel>() {
            @Override
            public RetModel call(String s) {
                RetModel retModel = new RetModel();
                try {
                    JSONObject dataJson = JSONObject.parseObject(s);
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
     * 门户流程
     */


    public Observable<RetModel> portalWorkFlow(String object, String count) {
        // Targets the UIProcessor path rather than plugin/app.do. The object name is sent as Table
        // and the count as pageRow.
        String url = AppSession.getInstance().getServerUrl() + "UIProcessor";
        RequestParams p = new RequestParams();
        p.add("Table", object);
        p.add("pageRow", count);
        // Same mapping as initNav: the whole parsed reply is the response on success, and
        // otherwise the server message or exception text is returned.
        return RxUtils.post(url, p).map(new Func1<String, RetModel>() {
            @Override
            public RetModel call(String s) {
                RetModel retModel = new RetModel();
                try {
                    JSONObject dataJson = JSONObject.parseObject(s);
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
     * 门户新闻
     */


    public static Observable<RetModel> loadNews(String object, String count) {
        // Category -2 and page 1 are fixed in the query string; only object and pageCount vary per
        // call. The method is static, so it needs no getInstance call.
        String url = AppSession.getInstance().getServerUrl() + "plugin/app.do?action=loadNewsByCategory&category=-2&pageNo=1";
        RequestParams p = new RequestParams();
        p.add("object", object);
        p.add("pageCount", count);


        // Same mapping as initNav; callers read the news list from the stored response object.
        return RxUtils.post(url, p).map(new Func1<String, RetModel>() {
            @Override
            public RetModel call(String s) {
                RetModel retModel = new RetModel();
                try {
                    JSONObject dataJson = JSONObject.parseObject(s);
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
     * 主页更新
     */
    public void updatePortal(){
        // Reloads the current scheme. The schemeID sent is the menu() value read through
        // SystemShare_ for the application.
        HttpServer httpServer = AppSession.getInstance().getHttpServer();
        String url = AppSession.getInstance().getServerUrl() + "plugin/app.do?action=loadScheme";
        RequestParams p = new RequestParams();
        p.add("schemeID",new SystemShare_(LiveBosApplication.getApplication()).menu().get());
        httpServer.get(url, p, new BaseResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                JSONObject jsonObject = JSON.parseObject(responseString);
                boolean success = jsonObject.getBoolean("success");
                JSONObject dataJson = jsonObject.getJSONObject("data");
                // On failure nothing is posted and the session keeps its previous app config.
                if(success){
                    // The data object is passed through AppConfigDao.convertNav, then
                    // parseAppConfig, and the result replaces the session config. This happens
                    // before the "doaction" event is posted, so handlers of that event already
                    // read the new config.
                    AppSession.getInstance().setAppConfig(AppConfigDao.parseAppConfig(AppConfigDao.convertNav(dataJson)));
                    EventData data = new EventData("doaction");
                    EventHelper.post(data);
                }
            }
        });

    }


    public void updateTheme(String name){
        HttpServer httpServer = AppSession.getInstance().getHttpServer();
        // Sends the theme name as the theme parameter with actionType=save in the query.
        String url = AppSession.getInstance().getServerUrl() + "/plugin/app.do?action=theme&actionType=save";
        RequestParams p = new RequestParams();
        p.add("theme",name);
        httpServer.get(url, p, new BaseResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {

              // The reply is parsed, but nothing is stored or posted whatever success says, so
              // this method gives callers no result.
              JSONObject jsonObject = JSON.parseObject(responseString);
              boolean success = jsonObject.getBoolean("success");

            }
        });
    }

    /**
     * 导航更新，进入导航之前先需要更新workset
     *
     * @param id
     */

    public Observable<RetModel> workSet(String id) {
        // Same request shape as initNav but against loadWorkManage, still passing the navigation
        // id as navID.
        String url = AppSession.getInstance().getServerUrl() + "plugin/app.do?action=loadWorkManage";
        RequestParams p = new RequestParams();
        p.add("navID", id);


        // Same mapping as initNav: the whole parsed reply becomes the response on success.
        return RxUtils.post(url, p).map(new Func1<String, RetModel>() {
            @Override
            public RetModel call(String s) {
                RetModel retModel = new RetModel();
                try {
                    JSONObject dataJson = JSONObject.parseObject(s);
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
     * 保存自定义排序
     *
     */
    public Observable<RetModel> saveWork(String id, String string){
        // Here navID travels in the query string, while the selection itself is sent as a file
        // part.
        String url = AppSession.getInstance().getServerUrl() + "plugin/app.do?action=saveWork&navID=" + id;
        RequestParams p = new RequestParams();

        InputStream input;
        try {

            // The string is turned into bytes with the platform default charset and written under
            // the temp directory as "selected". It is then attached as the multipart field
            // "selected". Every call uses that same fixed path.
            input = new ByteArrayInputStream(string.getBytes());
            String path = FileUtil.getTempDirectoryPath() + "selected"  ;
            File file = FileUtil.saveFile(path, input);
            p.add("selected", file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Same mapping as initNav; success reflects the server's success flag for the save.
        return RxUtils.post(url, p).map(new Func1<String, RetModel>() {
            @Override
            public RetModel call(String s) {
                RetModel retModel = new RetModel();
                try {
                    JSONObject dataJson = JSONObject.parseObject(s);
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
     * 通讯录
     */

    public Observable<RetModel> navContacts(String nodeID) {
        String url = AppSession.getInstance().getServerUrl() + "plugin/app.do?action=loadOrg";
        RequestParams p = new RequestParams();
        // A null or empty nodeID sends no orgID at all, rather than an empty value.
        if(!StringUtils.isEmpty(nodeID)){
            p.add("orgID", nodeID);
        }

        return RxUtils.post(url, p).map(new Func1<String, RetModel>() {
            @Override
            public RetModel call(String s) {
                RetModel retModel = new RetModel();
                try {
                    JSONObject dataJson = JSONObject.parseObject(s);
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
                    // Unlike the other mappings, a parse failure here reports a fixed Chinese
                    // message instead of the exception text.
                    retModel.setMessage("获取配置信息失败");
                }
                return retModel;
            }
        });

    }

    /**
     * 查询人员详细信息
     */
    public Observable<RetModel> contactDetail(String userID) {
        String url = AppSession.getInstance().getServerUrl() + "plugin/app.do?action=loadUserInfo";
        RequestParams p = new RequestParams();
        // The user id is sent under the parameter name ID.
        p.add("ID", userID);

        return RxUtils.post(url, p).map(new Func1<String, RetModel>() {
            @Override
            public RetModel call(String s) {
                RetModel retModel = new RetModel();
                try {
                    JSONObject dataJson = JSONObject.parseObject(s);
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
     * 搜索
     */
    public Observable<RetModel> contactSearch(String key) {
        String url = AppSession.getInstance().getServerUrl() + "plugin/app.do?action=searchOrg";
        RequestParams p = new RequestParams();
        // The search key is passed as given; empty or null input is not checked here.
        p.add("key", key);

        return RxUtils.post(url, p).map(new Func1<String, RetModel>() {
            @Override
            public RetModel call(String s) {
                RetModel retModel = new RetModel();
                try {
                    JSONObject dataJson = JSONObject.parseObject(s);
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
     * 加载对象列表数据
     */

    public void getList(String object, String mPage, final Component menu) {
        // Unlike the other methods, this URL has no server URL prefix. The table goes in the query
        // string and the page number in the pageNo form field.
        String url = "/UIProcessor?Table=" + object;

        RequestParams p = new RequestParams();
        // Concatenating with an empty string leaves the text unchanged; a null mPage becomes the
        // text "null".
        p.add("pageNo", mPage + "");
        HttpServer httpServer = AppSession.getInstance().getHttpServer();
        httpServer.post(url, p, new BaseResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                // The "getList" event is always posted. On success it carries the RetModel from
                // ObjectDataParser as result, together with the menu Component passed in, so
                // listeners can tell which menu the page belongs to.
                EventData data = new EventData("getList");
                try {
                    RetModel model = ObjectDataParser.parserObject(responseString);
                    data.put("result", model);
                    data.put("menu", menu);
                } catch (Exception e) {
                    // A parser exception becomes a failed RetModel whose message is the error text
                    // behind a fixed prefix; menu is not added in this case.
                    data.put("result", new RetModel(false, "错误:" + e.getMessage()));
                }
                EventHelper.post(data);
            }
        });
    }


    public Observable<RetModel> updateLefetMenu() {
        String url = AppSession.getInstance().getServerUrl() + "plugin/app.do?action=loadSchemes";
        // loadSchemes takes no parameters, so null is passed instead of a RequestParams.
        return RxUtils.post(url, null).map(new Func1<String, RetModel>() {
            @Override
            public RetModel call(String s) {
                RetModel retModel = new RetModel();
                try {
                    JSONObject dataJson = JSONObject.parseObject(s);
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
     * 查询角标数字
     */

    public Observable<RetModel> loadBadgeCount(String Table, String Moudle) {
        String url = AppSession.getInstance().getServerUrl() + "plugin/app.do?action=loadCount";
        RequestParams p = new RequestParams();
        p.add("Table", Table);
        // The Moudle argument is sent under the parameter name Module, and Table under Table.
        p.add("Module", Moudle);
        return RxUtils.post(url, p).map(new Func1<String, RetModel>() {
            @Override
            public RetModel call(String s) {
                RetModel retModel = new RetModel();
                try {
                    JSONObject dataJson = JSONObject.parseObject(s);
                    boolean success = dataJson.getBoolean("success");
                    String message = dataJson.getString("message");
                    if (success) {
                        retModel.setResponse(dataJson);
                        // On success the data field is also copied into the message, so callers
                        // can read the count from getMessage. Example: a reply with data 5 gives
                        // message "5".
                        retModel.setMessage(dataJson.getString("data"));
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





}
