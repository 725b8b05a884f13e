/*
 * Turns JSON response strings or objects into the feed models: feed lists with paging, single
 * feeds with an optional nested source feed, a feed with its comments, and a vote topic with its
 * voter and options. Responses are parsed with fastjson, and each list method hands every element
 * to a single-item parser, so a key change in an item parser reaches every list that uses it. Only
 * parserFeeds catches exceptions; the other methods let parsing errors reach the caller.
 */
package com.evvirio.bpm.feed.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evvirio.bpm.common.utils.F;
import com.evvirio.bpm.feed.model.Feed;
import com.evvirio.bpm.feed.model.FeedComment;
import com.evvirio.bpm.feed.model.FeedComments;
import com.evvirio.bpm.feed.model.FeedGroup;
import com.evvirio.bpm.feed.model.FeedTopic;
import com.evvirio.bpm.feed.model.FeedTopicOption;
import com.evvirio.bpm.feed.model.FeedTopicUser;
import com.evvirio.bpm.model.ListRetModel;
import com.evvirio.bpm.model.PageInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FeedParser {

    public ListRetModel<Feed> parserFeeds(String responseString) {
        ListRetModel<Feed> retModel = new ListRetModel<Feed>();
        JSONObject json;
        try {
            json = JSONObject.parseObject(responseString);
            // Items are looked up under "feedMessage" first and under "data" only when that key is
            // absent.
            JSONArray array = json.getJSONArray("feedMessage");
            if (array == null)array = json.getJSONArray("data");
            if (array != null && !array.isEmpty()){
                retModel.setSuccess(true);
                ArrayList<Feed> list = new ArrayList<Feed>(array.size());
                for (int i = 0 ; i < array.size() ; i++){
                    JSONObject jsonObject = array.getJSONObject(i);
                    // Paging info is read only from the first item's "lbPageInfo" object; later
                    // items are not checked.
                    if (i == 0){
                        if(jsonObject.containsKey("lbPageInfo")){
                            PageInfo info = PageInfoParser.parserPageInfo(jsonObject.getJSONObject("lbPageInfo"));
                            retModel.setPageInfo(info);
                        }
                    }
                    Feed feed = parserFeed(jsonObject);
                    if (feed != null){
                        list.add(feed);
                    }
                    // setData gets the same list on each pass, so the model ends up holding the
                    // fully built list.
                    retModel.setData(list);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Whatever happened above, callers get a non-null list: it is empty, with success left
        // false, when the body is unparsable, has no item array or has an empty one.
        if(retModel.getData() == null)retModel.setData(new ArrayList<Feed>(0));
        return retModel;
    }


    public Feed parserFeed(JSONObject json){
        Feed feed = new Feed();
        // Missing numeric keys read as 0 and missing string keys as null, so an absent id gives 0.
        feed.setId(json.getLongValue("id"));
        feed.setCreateTime(json.getString("createTime"));
        feed.setFeedType(json.getIntValue("feedType"));
        feed.setActorId(json.getString("actorId"));
        feed.setActorAccount(json.getString("actorAccount"));
        feed.setActorName(json.getString("actorName"));
        feed.setActorImage(json.getString("actorImage"));
        feed.setSubject(json.getString("subject"));
        feed.setContent(json.getString("content"));
        feed.setForwardCount(json.getIntValue("forwardCount"));
        feed.setCommentCount(json.getIntValue("commentCount"));
        feed.setImgName(json.getString("imgName"));
        feed.setTopicId(json.getIntValue("topicID"));
        feed.setEncOriginalImgUrl(json.getString("encOriginalImgUrl"));
        feed.setEncThumbnailImgUrl(json.getString("encThumbnailImgUrl"));
        // srcFeedId may hold the full source feed as an object, which is parsed recursively and
        // supplies the id, or just a number.
        Object srcFeedObject =  json.get("srcFeedId");
        if (srcFeedObject instanceof JSONObject){
            feed.setSrcFeed(parserFeed((JSONObject) srcFeedObject));
            feed.setSrcFeedId(feed.getSrcFeed().getId());
        }else{
            feed.setSrcFeedId(json.getLongValue("srcFeedId"));
        }
        Object groupObject = json.get("groupId");
        if (groupObject instanceof JSONObject){
            // The group id comes from the nested object's "gid", while its name is read from
            // "gname" on the outer feed object.
            JSONObject groupJson = (JSONObject) groupObject;
            FeedGroup group = new FeedGroup();
            group.setId(groupJson.getLongValue("gid"));
            group.setName(json.getString("gname"));
        }
        return feed;
    }

    public FeedComments parserFeedCommnets(JSONObject json){
        FeedComments model = new FeedComments();
        JSONObject feedJson = json.getJSONObject("feed");
        if (feedJson != null){
            Feed feed = parserFeed(feedJson);
            model.setFeed(feed);
        }
        JSONArray commentArray = json.getJSONArray("feedComment");
        // The comment list is set only when the array has items; otherwise setComments is never
        // called.
        if (commentArray != null && !commentArray.isEmpty()){
            List<FeedComment> comments = new ArrayList<>(commentArray.size());
            model.setComments(comments);
            for(int i = 0 ; i < commentArray.size() ; i++){
                JSONObject tmp = commentArray.getJSONObject(i);
                comments.add(parserFeedCommnet(tmp));
            }
        }
        return model;
    }

    /**
     * Unlike parserFeeds, errors from parsing the string are not caught here.
     */
    public FeedComments parserFeedCommnets(String responseString){
        JSONObject json = JSONObject.parseObject(responseString);
        return parserFeedCommnets(json);
    }

    public FeedComment parserFeedCommnet(JSONObject json){
        FeedComment comment = new FeedComment();
        comment.setId(json.getLongValue("id"));
        comment.setFeedID(json.getLongValue("feedID"));
        comment.setCommentContent(json.getString("commentContent"));
        comment.setCommentName(json.getString("commentName"));
        comment.setCommentNameImg(json.getString("commentNameImg"));
        comment.setCommentator(json.getLongValue("commentator"));
        comment.setCommentTime(json.getString("commentTime"));
        return comment;
    }

    public FeedTopic parserFeedTopic(String responseString){
        JSONObject json = JSONObject.parseObject(responseString);
        return parserFeedTopic(json);
    }

    public FeedTopic parserFeedTopic(JSONObject json){
        FeedTopic feedTopic = new FeedTopic();
        // Expects a "feedTopic" object in the response; every topic field is read from it, not
        // from the top level.
        JSONObject jsonObject = json.getJSONObject("feedTopic");
        feedTopic.setTopicID(jsonObject.getLongValue("topicID"));
        feedTopic.setTopicName(jsonObject.getString("topicName"));
        feedTopic.setOptionType(jsonObject.getIntValue("optionType"));
        feedTopic.setCounts(jsonObject.getIntValue("counts"));
        feedTopic.setBeginTime(jsonObject.getString("beginTime"));
        feedTopic.setSubmit(jsonObject.getBooleanValue("submit"));
        feedTopic.setTopicUserName(jsonObject.getString("topicUserName"));
        String[] ids = null;
        if (jsonObject.containsKey("topicUser")){
            Object topicUserObject = jsonObject.get("topicUser");
            if (topicUserObject instanceof JSONObject){
                JSONObject jsonUser = (JSONObject) topicUserObject;
                FeedTopicUser feedTopicUser = new FeedTopicUser();
                feedTopic.setFeedTopicUser(feedTopicUser);
                feedTopicUser.setUserID(jsonUser.getLongValue("userID"));
                feedTopicUser.setUserName(jsonUser.getString("userName"));
                feedTopicUser.setTime(jsonUser.getString("time"));
                feedTopicUser.setContext(jsonUser.getString("context"));
                // The result of F.splitString over optionIDs with ";" is wrapped by Arrays.asList,
                // a fixed-size view backed by that array, so the option ID list can't grow or
                // shrink.
                ids = F.splitString(jsonUser.getString("optionIDs") , ";");
                feedTopicUser.setOptionIDs(Arrays.asList(ids));
            }
        }
        if (jsonObject.containsKey("feedTopicOptions")){
            JSONArray array = jsonObject.getJSONArray("feedTopicOptions");
            // A present but null options value is skipped, leaving the topic's options unset.
            if (array != null){
                List<FeedTopicOption> options = new ArrayList<>(array.size());
                feedTopic.setFeedTopicOptions(options);
                for (int i = 0 ; i < array.size() ; i++){
                    options.add(parserFeedTopicOption(array.getJSONObject(i)));
                }
            }
        }
        return feedTopic;
    }

    public FeedTopicOption parserFeedTopicOption(JSONObject json){
        FeedTopicOption topicOption = new FeedTopicOption();
        topicOption.setOptionsID(json.getLongValue("optionsID"));
        topicOption.setVotes(json.getIntValue("votes"));
        topicOption.setOptions(json.getString("options"));
        // The key is all lowercase "ischecked"; a missing key reads as false.
        topicOption.setChecked(json.getBooleanValue("ischecked"));
        return topicOption;
    }
}
