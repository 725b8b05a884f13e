/*
 * Sends the feed module's HTTP requests through the session's shared HttpServer and reports
 * results as EventData posted on EventHelper instead of return values, so callers listen for event
 * names such as "getfeedlist_ok" or "delfeed_ok". Each public method builds a relative URL and
 * optional RequestParams, then reads the reply in the handler's onSuccess. tishi turns a plain
 * success-and-message reply into an ok or fail event. sendFeed chains two requests: an image
 * upload, then sendContent with the returned URL. Some event names end with a feed id so that
 * listeners for one feed can tell their replies apart.
 */
package com.evvirio.bpm.feed.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.EventHelper;
import com.evvirio.bpm.common.http.BaseResponseHandler;
import com.evvirio.bpm.common.http.HttpServer;
import com.evvirio.bpm.common.http.RequestParams;
import com.evvirio.bpm.common.utils.JsonUtil;
import com.evvirio.bpm.feed.model.Feed;
import com.evvirio.bpm.feed.model.FeedComments;
import com.evvirio.bpm.feed.model.FeedFriend;
import com.evvirio.bpm.feed.model.FeedTopic;
import com.evvirio.bpm.helper.AppSession;
import com.evvirio.bpm.model.DataRetModel;
import com.evvirio.bpm.model.ListRetModel;
import com.evvirio.bpm.model.RetModel;
import com.evvirio.bpm.model.UploadImage;

import java.io.File;
import java.util.List;

import okhttp3.Headers;

import org.apache.commons.lang.StringUtils;

public class FeedServer {

    /**
     * Loads one page of feeds from the URL template in action and posts the parsed list as
     * "getfeedlist_ok". Only the personal-feed template takes a second argument, so only that one
     * gets the current user's uid. For example, page 2 gives "...pageNo=2&uid=" followed by the
     * uid, while any other template is formatted with the page number alone.
     */
    public void getFeeds(String action, final int page) {

        String url = "";
        // The match is exact string equality, so a caller must pass this very template to get the
        // uid appended.
        if (action.equals("/feed/FeedUser.do?action=getFeedByJson&pageNo=%s&uid=%s")) {
            url = String.format(action, page, AppSession.getInstance().getUser().getUid());
        } else {
            url = String.format(action, page);
        }

        HttpServer server = AppSession.getInstance().getHttpServer();

        server.get(url, new BaseResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {

                FeedParser parser = new FeedParser();

                ListRetModel<Feed> retmodel = parser.parserFeeds(responseString);

                EventData data = new EventData("getfeedlist_ok");
                data.put("result", retmodel);
                EventHelper.post(data);
            }
        });
    }

    /**
     * Forwards an existing feed with new text. type=2 in the URL marks a forward, while
     * sendContent uses type=1 for a new post. The result is posted as "forwardfeed_ok" or
     * "forwardfeed_fail" with the server's message.
     */
    public void forwardFeed(String content, long feedId) {

        String url = "/feed/sendFeed.do?output=json&type=2";

        RequestParams params = new RequestParams();
        params.add("context", content);
        params.add("feedID", feedId);

        HttpServer server = AppSession.getInstance().getHttpServer();

        server.post(url, params, new BaseResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                tishi(responseString, "forwardfeed_ok", "forwardfeed_fail");
            }
        });

    }

    /**
     * Parses a reply that holds a success flag and a message, picks evet_ok or evet_fail by that
     * flag, and always sets "message" from the reply. "result" is added only when result is not
     * blank, so the three-argument overload, which passes "", posts no "result" key.
     */
    private void tishi(String responseString, String evet_ok, String evet_fail, String result) {


        RetModel retmodel = JSON.parseObject(responseString, RetModel.class);

        EventData eventData;

        if (retmodel.isSuccess()) {
            eventData = new EventData(evet_ok);
        } else {
            eventData = new EventData(evet_fail);
        }

        if (StringUtils.isNotBlank(result)) {
            eventData.put("result", result);
        }
        eventData.put("message", retmodel.getMessage());
        EventHelper.post(eventData);
    }

    private void tishi(String responseString, String evet_ok, String evet_fail) {

        tishi(responseString, evet_ok, evet_fail, "");

    }

    /**
     * Deletes a feed by its type and id. The ok or fail event carries the id as text under
     * "result", which identifies the feed the reply belongs to.
     */
    public void delFeed(final Feed model) {

        final int id = (int) model.getId();
        String url = String.format("/feed/delFeed.do?feedType=%s&output=json&id=%s", model.getFeedType(), model.getId());

        HttpServer server = AppSession.getInstance().getHttpServer();

        server.get(url, null, new BaseResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                tishi(responseString, "delfeed_ok", "delfeed_fail", id + "");
            }
        });
    }

    /**
     * Posts a comment on feedId, with feedCommentID left empty for an add. Success is posted as
     * "addfeedcomment_ok" plus the feed id, e.g. "addfeedcomment_ok42" for feed 42, so only
     * listeners for that feed receive it. Failure uses the plain "addfeedcomment_fail".
     */
    public void addFeedComment(String content, long feedId) {

        final long id = feedId;

        String url = String.format("/feed/feedComment.do?action=%s&feedID=%s&feedCommentID=%s&output=json",
                "add", feedId, "");

        RequestParams params = new RequestParams();
        params.add("commentContent", content);

        HttpServer server = AppSession.getInstance().getHttpServer();

        server.post(url, params, new BaseResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                tishi(responseString, "addfeedcomment_ok" + id, "addfeedcomment_fail");
            }
        });
    }

    /**
     * Fetches the comments of one feed and posts the same DataRetModel under two event names.
     */
    public void getFeedComment(long feedId) {

        final long curFeedId = feedId;

        String url = String.format("/feed/feedComment.do?action=%s&feedID=%s&feedCommentID=%s&output=json",
                "getByJson", feedId, "");

        HttpServer server = AppSession.getInstance().getHttpServer();

        server.get(url, new BaseResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                DataRetModel<FeedComments> retmodel = new DataRetModel<FeedComments>();

                try {
                    JSONObject o = JSON.parseObject(responseString);

                    // A reply with an "error" key counts as failure and carries no data. Otherwise
                    // FeedParser builds the comments from the already parsed object.
                    if (o.containsKey("error")) {
                        retmodel.setSuccess(false);
                    } else {
                        retmodel.setSuccess(true);
                        FeedComments comments = new FeedParser().parserFeedCommnets(o);
                        retmodel.setData(comments);
                    }
                } catch (Exception ex) {

                }

                EventData data = new EventData("getfeedcomment_ok");
                data.put("result", retmodel);

                EventData data1 = new EventData("pre_feedcomment" + curFeedId);
                data1.put("result", retmodel);

                // The per-feed "pre_feedcomment" event is posted before the general
                // "getfeedcomment_ok".
                EventHelper.post(data1);

                EventHelper.post(data);
            }
        });

    }


    /**
     * 获取话题
     *
     * @param topicID
     */
    public void getFeedTopic(int topicID) {

        // The topic id and the current user's uid go in the POST body, not in the URL.
        String url = "/feed/EditTopic.do?action=get";
        RequestParams params = new RequestParams();
        params.add("topicID", topicID);
        params.add("userID", AppSession.getInstance().getUser().getUid());
        // 请求话题接口

        HttpServer server = AppSession.getInstance().getHttpServer();

        server.post(url, params, new BaseResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                DataRetModel<FeedTopic> retmodel = new DataRetModel<FeedTopic>();
                // An empty body counts as failure. Any other body is parsed as a topic and marked
                // as success, and the result is posted as "getFeedTopic".
                if (StringUtils.isEmpty(responseString)) {
                    retmodel.setSuccess(false);
                } else {
                    FeedParser parser = new FeedParser();
                    FeedTopic topic = parser.parserFeedTopic(responseString);
                    retmodel.setSuccess(true);
                    retmodel.setData(topic);
                }

                EventData data = new EventData("getFeedTopic");
                data.put("result", retmodel);

                EventHelper.post(data);
            }
        });
    }

    /**
     * 投票
     *
     * @param topicOptionIDs
     */
    public void joinTopic(FeedTopic topic, List<String> topicOptionIDs) {
        // When no option is chosen, no request is sent and no event is posted.
        if (topicOptionIDs == null || topicOptionIDs.isEmpty()) {
            return;
        }
        // Each id is followed by ';', trailing one included; e.g. ["3","5"] becomes "3;5;".
        StringBuffer topicOptionIdStr = new StringBuffer();
        for (int i = 0; i < topicOptionIDs.size(); i++) {
            topicOptionIdStr.append(topicOptionIDs.get(i));
            topicOptionIdStr.append(";");
        }

        String url = "/feed/EditTopic.do?action=join&output=json";
        RequestParams params = new RequestParams();
        params.add("isFeed", 1);
        params.add("topicID", topic.getTopicID());
        params.add("groupID", topic.getGroupID());
        params.add("topicOptionIDs", topicOptionIdStr.toString());

        HttpServer server = AppSession.getInstance().getHttpServer();

        server.post(url, params, new BaseResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                // getBooleanValue reads a missing "success" as false. The posted message is fixed
                // text chosen by that flag, not the server's message, and only the success branch
                // sets success to true.
                JSONObject json = JSONObject.parseObject(responseString);
                boolean isSuccess = json.getBooleanValue("success");
                RetModel model = new RetModel();
                if (isSuccess) {
                    model.setMessage("投票成功");
                    model.setSuccess(true);
                } else {
                    model.setMessage("投票失败");
                }
                EventData data = new EventData("joinTopic");
                data.put("result", model);
                EventHelper.post(data);
            }
        });
    }


    /**
     * Deletes one comment, with commentId in the feedCommentID slot of the shared comment URL. The
     * reply is read with org.json, where optBoolean gives false and optString gives "" for missing
     * keys. Success posts "delfeedcomment_ok" plus the feed id, with the comment id as "result".
     */
    public void delFeedCommon(long feedId, long commentId) {

        String url = String.format("/feed/feedComment.do?action=%s&feedID=%s&feedCommentID=%s&output=json", "del", feedId, commentId);

        HttpServer server = AppSession.getInstance().getHttpServer();

        server.get(url, new BaseResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                org.json.JSONObject jObj = JsonUtil.toJSONObject(responseString);

                EventData eventData = null;

                if (jObj.optBoolean("success")) {
                    eventData = new EventData("delfeedcomment_ok" + feedId);
                    eventData.put("result", commentId);
                } else {
                    eventData = new EventData("delfeedcomment_fail");

                }
                String message = jObj.optString("message", "");
                eventData.put("message", message);

                EventHelper.post(eventData);
            }
        });
    }

    /**
     * Publishes a new post (type=1) with text and an image URL, which is "" for a text-only post.
     * The result is posted as "addfeed_ok" or "addfeed_fail".
     */
    public void sendContent(String imgurl, String content) {


        String url = String.format("/feed/sendFeed.do?output=json&type=1");

        HttpServer server = AppSession.getInstance().getHttpServer();

        RequestParams params = new RequestParams();
        params.add("imgUrl", imgurl);
        params.add("context", content);

        server.post(url, params, new BaseResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                tishi(responseString, "addfeed_ok", "addfeed_fail");
            }
        });

    }

    /**
     * A blank path posts the text at once. A path to a missing file posts "addfeed_fail" with the
     * path in the message and sends nothing. Otherwise the file is uploaded first. On upload
     * success, sendContent posts the feed, so the final ok or fail event comes from that second
     * request. An upload failure posts "addfeed_fail" with the upload's message.
     */
    public void sendFeed(String filepath, final String content) {

        if (StringUtils.isBlank(filepath)) {

            sendContent("", content);

        } else {
            File file = new File(filepath);

            if (!file.exists()) {
                EventData eventData = new EventData("addfeed_fail");
                eventData.put("message", filepath + "文件不存在");
                EventHelper.post(eventData);
            } else {
                String url = "/feed/UploadImage.do?type=touch&output=json";

                HttpServer server = AppSession.getInstance().getHttpServer();

                RequestParams params = new RequestParams();
                params.add("feedImg", file);

                server.post(url, params, new BaseResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Headers headers, String responseString) {

                        DataRetModel<UploadImage> retmodel = JSON.parseObject(responseString, new TypeReference<DataRetModel<UploadImage>>() {
                        });

                        if (retmodel.isSuccess()) {

                            UploadImage image = retmodel.getData();

                            // A successful upload reply without image data still leads to a post,
                            // with an empty image URL.
                            String url = image == null ? "" : image.getUrl();

                            sendContent(url, content);

                        } else {
                            EventData eventData = new EventData("addfeed_fail");
                            eventData.put("message", retmodel.getMessage());

                            EventHelper.post(eventData);
                        }
                    }
                });
            }
        }
    }

    /**
     * Fetches every followed user of the current user in one request, using start=1 and
     * limit=9999.
     */
    public void getFeedFriend() {

        String url = String.format("/feed/FeedUserFollow.do?action=get&category=all&limit=9999&start=1&uid=%s",
                AppSession.getInstance().getUser().getUid());

        HttpServer server = AppSession.getInstance().getHttpServer();

        server.get(url, new BaseResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {

                DataRetModel<FeedFriend> retmodel = JSON.parseObject(responseString, new TypeReference<DataRetModel<FeedFriend>>() {
                });

                // Success with data posts the user list as "getfriend_ok". Success without data
                // posts "getfriend_fail" with a fixed no-data message. A failed reply posts the
                // server's message.
                if (retmodel.isSuccess()) {
                    FeedFriend friend = retmodel.getData();

                    if (friend != null) {
                        EventData eventData = new EventData("getfriend_ok");

                        eventData.put("result", friend.getFeedUsers());
                        EventHelper.post(eventData);

                    } else {
                        EventData eventData = new EventData("getfriend_fail");
                        eventData.put("message", "无数据");
                        EventHelper.post(eventData);
                    }
                } else {
                    EventData eventData = new EventData("getfriend_fail");
                    eventData.put("message", retmodel.getMessage());
                    EventHelper.post(eventData);
                }
            }
        });

    }
}
