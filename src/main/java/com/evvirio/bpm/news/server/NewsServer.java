/*
 * Wraps the news calls of the UIProcessor endpoint, in two styles. The callback methods send a
 * request path through the session's HttpServer and report the outcome by posting an EventData
 * whose op string listeners must match. The Observable methods prepend the session's server URL,
 * post through RxUtils and map the response body into a RetModel. No state is shared beyond the
 * AppSession singleton, so calls can be made in any order.
 */
package com.evvirio.bpm.news.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.evvirio.bpm.common.Component;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.EventHelper;
import com.evvirio.bpm.common.http.BaseResponseHandler;
import com.evvirio.bpm.common.http.HttpServer;
import com.evvirio.bpm.common.http.RequestParams;
import com.evvirio.bpm.common.rxjava.RxUtils;
import com.evvirio.bpm.helper.AppSession;
import com.evvirio.bpm.model.ListRetModel;
import com.evvirio.bpm.model.News;
import com.evvirio.bpm.model.RetModel;

import java.util.ArrayList;

import okhttp3.Headers;

import rx.Observable;
import rx.functions.Func1;

/**
 * Has no fields, so every call is independent and any instance behaves the same.
 */
public class NewsServer {
  /**
   * 门户新闻列表
   *
   * @param url NEWS地址
   * @param page
   * @param Key
   */
  public void getList(String url, int page, String Key) {
    // Placeholders are filled in order: the table name, then the search key, then the page number.
    String getListUrl =
        "/UIProcessor?Table=%s&Search=comb&UIMode=UIMODE.NEWSBOARD.TOUCH.VIEW&combName=default&key=%s&pageNo=%s";
    // For example url "News", Key "abc" and page 2 give "...Table=News...&key=abc&pageNo=2", so
    // the url parameter is a table name, not an address.
    getListUrl = String.format(getListUrl, url, Key, page);
    HttpServer httpServer = AppSession.getInstance().getHttpServer();
    httpServer.get(getListUrl, new BaseResponseHandler() {
      @Override
      public void onSuccess(int statusCode, Headers headers, String responseString) {
        // The anonymous TypeReference subclass keeps the generic type ListRetModel<News>, so
        // fastjson can build News elements instead of plain JSON objects.
        ListRetModel<News> model = JSON.parseObject(responseString,
            new TypeReference<ListRetModel<News>>() {});
        // On success the whole model goes out under "result". On failure only the server's message
        // goes out under "message".
        if (model.isSuccess()) {
          EventData data = new EventData("news_ok");
          data.put("result", model);
          EventHelper.post(data);
        } else {
          EventData data = new EventData("news_fail");
          data.put("message", model.getMessage());
          EventHelper.post(data);
        }
      }
    });
  }


  /**
   * 添加评论
   *
   * @param url
   * @param quote
   */
  public void sendComment(String url, String quote) {
    HttpServer httpServer = AppSession.getInstance().getHttpServer();
    RequestParams params = new RequestParams();
    // The comment text goes under CommentText with the fixed operate value AddComment, posted to
    // the url exactly as given.
    params.add("CommentText", quote);
    params.add("operate", "AddComment");
    httpServer.post(url, params, new BaseResponseHandler() {
      @Override
      public void onSuccess(int statusCode, Headers headers, String responseString) {
        RetModel model = JSON.parseObject(responseString, RetModel.class);

        // The event carries no payload, so listeners learn only whether the comment was accepted.
        String s = model.isSuccess() ? "newscomment_ok" : "newscomment_fail";
        EventData data = new EventData(s);
        EventHelper.post(data);
      }
    });
  }

  /**
   * 获取门户首页新闻tab
   */
  public void bpmNewsTab() {
    String url = "/UIProcessor?Table=BPM_News";
    HttpServer httpServer = AppSession.getInstance().getHttpServer();
    // Posts with no parameters. The table is carried entirely by the path.
    httpServer.post(url, new BaseResponseHandler() {
      @Override
      public void onSuccess(int statusCode, Headers headers, String responseString) {
        JSONObject data = JSON.parseObject(responseString);
        // The token is read once and copied onto every tab Component built below.
        String token = data.getString("token");
        JSONArray dataArr = data.getJSONArray("data");

        ArrayList<Component> bundles = new ArrayList<Component>();
        for (Object object : dataArr) {
          // Array elements arrive as Object, so each is converted to a JSONObject before its
          // fields are read.
          JSONObject js = (JSONObject) JSON.toJSON(object);
          Component bundle = new Component();
          // The server's id, url and name become the Component's id, general URL and general name.
          bundle.setId(js.getString("id"));
          bundle.setGeneralUrl(js.getString("url"));
          bundle.setGeneralName(js.getString("name"));
          bundle.setToken(token);
          bundles.add(bundle);
        }
        // success is read only after the list is built, so the tabs are attached to the event
        // whether or not the call succeeded.
        boolean success = data.getBoolean("success");
        // These op names are the same ones sendComment posts, so a listener tells the two apart by
        // the presence of the BPNNEWSTAB key.
        EventData event = new EventData(success ? "newscomment_ok" : "newscomment_fail");
        event.put("BPNNEWSTAB", bundles);
        EventHelper.post(event);
      }
    });
  }


  /**
   * 门户bpm新闻列表
   *
   * @param id 默认空
   * @param pageNo 默认1
   * @param pageSize 每一页显示记录数
   * @param token 获取TOKEN返回的TOKEN
   */
  public Observable<RetModel> bpmNewsList(String id, int pageNo, int pageSize, String token) {
    // The path is appended straight after getServerUrl(), with no slash added here.
    String url =
        AppSession.getInstance().getServerUrl() + "UIProcessor?Table=BPM_News&EVENT_SOURCE=LOAD_LIST&ParamAction=true";
    RequestParams params = new RequestParams();
    params.add("ID", id);
    params.add("PageNo", pageNo);
    params.add("PageSize", pageSize);
    params.add("token", token);


    // A success of true stores the whole parsed JSON object as the response. A success of false
    // stores the server's message. Any exception while parsing, including unboxing a missing
    // success value, gives success false with the exception text as message, so parse problems
    // reach subscribers as a value, not as an error.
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
   * Same mapping as bpmNewsList, but it sends only paging parameters, with unLoadCar=true in the
   * query and no ID or token.
   */
  public Observable<RetModel> portalBPMNesw(int pageNo, int pageSize) {
    String url =
        AppSession.getInstance().getServerUrl() + "UIProcessor?Table=BPM_News&EVENT_SOURCE=LOAD_LIST&unLoadCar=true";
    RequestParams params = new RequestParams();
    params.add("PageNo", pageNo);
    params.add("PageSize", pageSize);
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
   * 获取新闻类型 预留
   *
   * @param id
   */
  public Observable<RetModel> newsItemType(String id) {
    // Unlike bpmNewsList, this path starts with a slash after the server URL. The news ID is the
    // only parameter.
    String url = AppSession.getInstance().getServerUrl() + "/UIProcessor?Table=BPM_News&UIMode=PLUGIN.UIMODE.NEWS.DETAIL";
    RequestParams params = new RequestParams();
    params.add("ID", id);
    // Maps the response the same way as bpmNewsList.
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


  public Observable<RetModel> newsComments(String id, String pageNo) {
    String url = AppSession.getInstance().getServerUrl()
        + "/UIProcessor?Table=BPM_News&operate=News.Comment&action=list";
    RequestParams params = new RequestParams();
    params.add("ID", id);
    // pageNo is sent here as a String, while the list calls send an int.
    params.add("pageNo", pageNo);

    // Maps the response the same way as bpmNewsList.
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
   * 提交评论
   *
   * @param token
   * @param id
   * @param s
   * @param isAnonymousComment
   */
  public void submitComment(String token, String id, String s, boolean isAnonymousComment) {
    // A path relative to the HttpServer, like the other callback methods, rather than a full URL.
    String url = "/UIProcessor?Table=BPM_News&operate=News.Comment&action=submit";
    HttpServer httpServer = AppSession.getInstance().getHttpServer();
    RequestParams params = new RequestParams();
    params.add("Token", token);
    params.add("ID", id);
    params.add("comment", s);
    // The anonymity choice is sent as a boolean parameter beside the token, news ID and comment
    // text.
    params.add("isAnonymousComment", isAnonymousComment);
    httpServer.post(url, params, new BaseResponseHandler() {
      @Override
      public void onSuccess(int statusCode, Headers headers, String responseString) {
        JSONObject data = JSON.parseObject(responseString);

        data.getJSONObject("data");

        boolean success = data.getBoolean("success");
        // comment_success is posted only when the server reports success. Nothing is posted
        // otherwise.
        if (success) {
          EventData d = new EventData("comment_success");
          EventHelper.post(d);
        }

      }
    });
  }

  /**
   * 删除评论
   *
   * @param string
   * @param cid
   */
  public void deleteComment(String string, String cid) {
    String url = "/UIProcessor?Table=BPM_News&operate=News.Comment&action=delete";
    HttpServer httpServer = AppSession.getInstance().getHttpServer();
    RequestParams params = new RequestParams();
    params.add("ID", string);
    // ID identifies the news item and cid the comment within it.
    params.add("cid", cid);
    httpServer.post(url, params, new BaseResponseHandler() {
      @Override
      public void onSuccess(int statusCode, Headers headers, String responseString) {
        JSONObject data = JSON.parseObject(responseString);
        boolean success = data.getBoolean("success");
        // DELETECOMMENTS is posted only on success and carries no data.
        if (success) {
          EventData d = new EventData("DELETECOMMENTS");
          EventHelper.post(d);

        }
      }
    });
  }

  /**
   * 点赞
   *
   * @param string
   */
  public void likeComment(String string) {
    String url = "/UIProcessor?Table=BPM_News&operate=News.Like";
    HttpServer httpServer = AppSession.getInstance().getHttpServer();
    RequestParams params = new RequestParams();
    // Only the item ID is sent. The request names no like or unlike state.
    params.add("ID", string);
    httpServer.post(url, params, new BaseResponseHandler() {
      @Override
      public void onSuccess(int statusCode, Headers headers, String responseString) {
        JSONObject data = JSON.parseObject(responseString);
        boolean success = data.getBoolean("success");
        // LIKECOMMENTOK is posted only on success.
        if (success) {
          EventData d = new EventData("LIKECOMMENTOK");
          EventHelper.post(d);

        }
      }
    });
  }


  public Observable<RetModel> searchList(String key, String token) {
    String url = AppSession.getInstance().getServerUrl() + "UIProcessor?Table=BPM_News&EVENT_SOURCE=SEARCH";
    RequestParams params = new RequestParams();
    params.add("KEY", key);
    // The search key goes as KEY and the token as Token.
    params.add("Token", token);
    // Maps the response the same way as bpmNewsList.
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


}
