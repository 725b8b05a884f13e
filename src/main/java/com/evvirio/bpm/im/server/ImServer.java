/*
 * Wraps the friend and group requests sent to the server's plugin/app.do endpoint, choosing the
 * operation through the actionType query parameter and sending the rest as form fields. Methods
 * that return an Observable post through RxUtils and map the response text into a RetModel. On
 * success that model carries the whole parsed JSON; on failure it carries the server's message or
 * the exception text. The void methods send through the session's HttpServer with a callback, and
 * when the reply's success flag is set they publish an EventData through EventHelper for
 * listeners. Each URL is rebuilt from AppSession's server URL on every call.
 */
package com.evvirio.bpm.im.server;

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

/**
 * 
 * 
 * 好友，群等服务接口封装
 * 
 */
public class ImServer {

	/**
	 * The one instance handed out by getInstance. The class has no other fields, so all calls
	 * share no request state.
	 */
	private static ImServer one;

	/**
	 * Private, so the class can only be reached through getInstance.
	 */
	private ImServer() {
		
	}

	public static ImServer getInstance() {
		// Created on first use. Later calls return the same object.
		if (one == null) {
			one = new ImServer();
		}
		return one;
	}

	/**
	 * 直接请求用户好友列表
	 */
	public Observable<RetModel> loadFriend(String action) {
		// Read from AppSession on each call, so a changed server URL affects the next request. The
		// path is appended without a leading slash.
		String url = AppSession.getInstance().getServerUrl() + "plugin/app.do?actionType=loadFriend";
		RequestParams params = new RequestParams();
		params.add("action", action);
		// map runs once for each response string emitted. By RxJava rules, an error raised
		// upstream skips this function and reaches the subscriber's onError rather than becoming a
		// RetModel.
		return RxUtils.post(url, params).map(new Func1<String, RetModel>() {
			@Override
			public RetModel call(String responseString) {
				RetModel retModel = new RetModel();
				try {
					// Text that is not a JSON object throws, and so does a missing "success":
					// getBoolean returns a null Boolean, and unboxing it throws
					// NullPointerException. In both cases the catch produces a failed RetModel.
					// Example: {"message":"x"} gives success=false with the message set to the
					// text of the NullPointerException.
					JSONObject dataJson = JSONObject.parseObject(responseString);
					boolean success = dataJson.getBoolean("success");
					String message = dataJson.getString("message");
					if (success) {
						// The whole reply object is stored, so callers pull out "data" or other
						// fields themselves.
						retModel.setResponse(dataJson);
						retModel.setSuccess(true);
					} else {
						retModel.setSuccess(false);
						// Null when the reply has no "message" key.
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
	 * <p>Description添加好友</p>
	 * @return Observable<RetModel>
	 */
	public Observable<RetModel> addFriend(String uids, String action) {
		String url = AppSession.getInstance().getServerUrl() + "plugin/app.do?actionType=addFriend";
		RequestParams params = new RequestParams();
		// The uids argument is sent unchanged under the key "UID", while the group methods use
		// "uids".
		params.add("UID", uids);
		params.add("action", action);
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
	 * <p>Description 判断是否为好友</p>
	 * @return Observable<RetModel>
	 */
	public Observable<RetModel> rxIsFriend(String uids, String action) {
		// Calls the same isFriend action as isFriend(), but returns the result as a RetModel
		// instead of posting an event.
		String url = AppSession.getInstance().getServerUrl() + "plugin/app.do?actionType=isFriend";
		RequestParams params = new RequestParams();
		params.add("UID", uids);
		params.add("action", action);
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
	 * 判断是否为好友
	 */
	public void isFriend(String uids, String action) {
		String url = AppSession.getInstance().getServerUrl() + "plugin/app.do?actionType=isFriend";
		RequestParams params = new RequestParams();
		params.add("UID", uids);
		params.add("action", action);
		HttpServer httpServer = AppSession.getInstance().getHttpServer();
		// Sent with HttpServer.get, while the other callback methods in this class use post.
		httpServer.get(url, params, new BaseResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Headers headers,
					String responseString) {
				super.onSuccess(statusCode, headers, responseString);
				// Not wrapped in try/catch, so a reply that is not JSON, or that lacks "success"
				// or "data", throws inside onSuccess.
				JSONObject jsonObject = JSONObject.parseObject(responseString);
				boolean success = jsonObject.getBoolean("success");
				// When success is false, no event is posted, so listeners hear nothing.
				if (success) {
					boolean isFriend = jsonObject.getJSONObject("data")
							.getBoolean("isFriend");
					// The event is chosen from data.isFriend. Example:
					// {"success":true,"data":{"isFriend":false}} posts "IM_ADD", and isFriend true
					// posts "addfeed_fail".
					EventData data = new EventData(!isFriend ? "IM_ADD"
							: "addfeed_fail");
					EventHelper.post(data);
				}
			}
		});
	}

	/**
	 * 删除好友
	 */
	public void deleteFriend(String uids, String action) {
		String url = AppSession.getInstance().getServerUrl() + "plugin/app.do?actionType=deleteFriend";
		
		RequestParams params = new RequestParams();
		params.add("UID", uids);
		params.add("action", action);
		HttpServer httpServer = AppSession.getInstance().getHttpServer();
		httpServer.post(url, params, new BaseResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Headers headers,
					String responseString) {
				super.onSuccess(statusCode, headers, responseString);
				boolean success = JSON.parseObject(responseString)
						.getBoolean("success");
				if (success) {
					// Posts "deleteNotify" with no payload. Listeners cannot tell this event apart
					// from the one sent by dismissGroup.
					EventHelper.post(new EventData("deleteNotify"));
				}
			}
		});
	}

	/**
	 * 创建群
	 */
	public Observable<RetModel> createGroup(String action, String groupName,String uids) {
		String url = AppSession.getInstance().getServerUrl() + "plugin/app.do?actionType=createGroup";
		RequestParams params = new RequestParams();
		params.add("groupName", groupName);
		// Sent under the lowercase key "uids", unlike the friend calls, which use "UID".
		params.add("uids",uids);
		params.add("action", action);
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
	 * 加入群
	 */
	public Observable<RetModel> joinGroup(String action,String groupID, String groupName, String uids) {
		String url = AppSession.getInstance().getServerUrl() + "plugin/app.do?actionType=joinGroup";
		RequestParams params = new RequestParams();
		params.add("groupID", groupID);
		params.add("groupName", groupName);
		params.add("uids", uids);
		params.add("action", action);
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
	 * 退出群聊
	 */
	public void quitGroup(String action, String groupId, String uids,final String chatId) {
		// groupId is concatenated unencoded into the query string, not sent as a form field.
		String url = AppSession.getInstance().getServerUrl() + "/plugin/app.do?actionType=quitGroup&groupID="+groupId;
		RequestParams params = new RequestParams();
		params.add("uids", uids);
		params.add("action", action);
		HttpServer httpServer = AppSession.getInstance().getHttpServer();
		httpServer.post(url, params, new BaseResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Headers headers,
					String responseString) {
				super.onSuccess(statusCode, headers, responseString);
				boolean success = JSON.parseObject(responseString).getBoolean("success");
				if (success) {
					EventData event = new EventData("deleteNotify");
					// chatId is final so the anonymous handler can capture it. Of the three
					// methods that post "deleteNotify", only this one adds an "id".
					event.put("id", chatId);
					EventHelper.post(event);
				}
			}
		});

	}
	
	
	/**
	 *	 解散这个群
	 */
	public void dismissGroup(String action, String groupID) {
		String url = AppSession.getInstance().getServerUrl() + "/plugin/app.do?actionType=dismissGroup";
		RequestParams params = new RequestParams();
		params.add("groupID", groupID);
		params.add("action", action);
		HttpServer httpServer = AppSession.getInstance().getHttpServer();
		httpServer.post(url, params, new BaseResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Headers headers,
					String responseString) {
				super.onSuccess(statusCode, headers, responseString);
				boolean success = JSON.parseObject(responseString).getBoolean("success");
				if (success) {
					// Posted without an id, the same as the event from deleteFriend.
					EventHelper.post(new EventData("deleteNotify"));
				}
			}
		});
	}

	
	
	/**
	 * 初始化群
	 */
	public Observable<RetModel> loadGroup(String action) {
		String url = AppSession.getInstance().getServerUrl() + "plugin/app.do?actionType=loadGroup";
		RequestParams params = new RequestParams();
		params.add("action", action);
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
	 * 获取群成员
	 */
	public Observable<RetModel> loadGroupMember(String groupID) {
		String url = AppSession.getInstance().getServerUrl() + "plugin/app.do?&actionType=loadMembers";
		RequestParams params = new RequestParams();
		// The action is fixed to "loadXMPP" here, while every other method takes it as a
		// parameter.
		params.add("action", "loadXMPP");
		params.add("groupID", groupID);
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
