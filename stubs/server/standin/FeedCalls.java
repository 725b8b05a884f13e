package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The stand-in's calls for feed, daily reports, document library, performance and schedule.
 *
 * Data folder (each list is read on first use, then kept in memory with what the app sends):
 * <ul>
 * <li>feed-feeds.json: [{id, actorId, actorName, actorAccount, subject, createTime, feedType,
 * favourite?, srcFeedId?, topicID?, comments?: [{id, commentator, commentName, commentContent,
 * commentTime}]}]; feed-topics.json: [{topicID, topicName, optionType (2 multi), topicUserName,
 * options: [{optionsID, options}], votes?: {uid: [optionsID]}}]</li>
 * <li>daily-reports.json: [{id, uid, reportTime "yyyy-MM-dd", content, praiseNum, fileNum,
 * documents?: [{item, title}]}];
 * daily-people.json: [{id, name, type: "direct"|"indirect"}] the caller's subordinates;
 * daily-comments.json: [{id, reportId, uid, user, comment, commentTime}]</li>
 * <li>lore-files.json: {libraries: [{id, name}], files: [{id, fid (0 at a library's root),
 * library, name, type (2 file, 1 folder), modifyDate}]} (LoreCalls reads more of it)</li>
 * <li>pfm-tasks.json: [{taskType: todo|participate|my|view, Subject, TaskDate, AssessObject,
 * BeginDate, EndDate, PerfID, StepID, StepName, Photo, ID, Status}]; pfm-pages.json:
 * {PERFID: [{describe, url, uiMode, action}]}</li>
 * <li>schedule-entries.json: [{id, uid, title, startDate "yyyy-MM-dd HH:mm", endDate, allDay,
 * cate, color}]; schedule-follows.json: {uid: [uid]}</li>
 * </ul>
 * Paths of BPM_Schedule are those ScheduleServer uses (the real ones are not known);
 * Schedule.Update answers the entry's form. Feed images are data-folder files the feeds name
 * through BPMServlet Picture PATH.
 */
final class FeedCalls {
    private static final int FEED_PAGE = 10;
    private static final int PFM_PAGE = 10;
    /** A report's comments come in pages of this size unless PageSize says otherwise. */
    private static final int COMMENT_PAGE = 10;

    private final StandInServer server;
    private JSONArray feeds;
    private JSONArray reports;
    private JSONArray reportComments;
    private JSONObject lore;
    private JSONObject follows;
    private JSONArray topics;
    private final List<String> attention = new ArrayList<>();
    /** The folder each session browsed last: AddDir adds there. */
    private final Map<String, Integer[]> folders = new java.util.concurrent.ConcurrentHashMap<>();

    /** Each server's calls, so LoreCalls shares the library kept here. */
    private static final Map<StandInServer, FeedCalls> ALL = java.util.Collections.synchronizedMap(new java.util.WeakHashMap<>());

    private FeedCalls(StandInServer server) {
        this.server = server;
    }

    static FeedCalls of(StandInServer server) {
        return ALL.get(server);
    }

    static void register(StandInServer server) {
        FeedCalls calls = new FeedCalls(server);
        ALL.put(server, calls);
        server.on("feed/feedMain.do", true, c -> calls.feedList(c, "all"));
        server.on("feed/FeedUser.do", true, c -> calls.feedList(c, "user"));
        server.on("feed/feedFavorite.do", true, c -> calls.feedList(c, "favourite"));
        server.on("feed/sendFeed.do", true, calls::sendFeed);
        server.on("feed/feedComment.do", true, calls::feedComment);
        server.on("feed/delFeed.do", true, calls::delFeed);
        server.on("feed/FeedUserFollow.do", true, calls::feedFriends);
        server.on("feed/UploadImage.do", true, calls::uploadImage);
        server.onTable("UIProcessor", "BPM_WorkReport", true, calls::dailyQuery);
        server.onTable("OperateProcessor", "BPM_WorkReport", true, calls::dailyOperate);
        server.onTable("UIProcessor", "BPM_OnlineDisk", true, calls::loreQuery);
        server.onTable("OperateProcessor", "BPM_OnlineDisk", true, calls::loreOperate);
        server.onTable("UIProcessor", "Performance_Task_Center", true, calls::pfmTasks);
        server.onTable("UIProcessor", "BPM_Performance", true, calls::pfmPages);
        server.onTable("UIProcessor", "BPM_Schedule", true, calls::scheduleQuery);
        server.onTable("OperateProcessor", "BPM_Schedule", true, calls::scheduleOperate);
        server.on("feed/EditTopic.do?action=get", true, calls::feedTopic);
        server.on("feed/EditTopic.do?action=join", true, calls::joinTopic);
    }

    private static JSONObject answer(boolean success, String message) {
        JSONObject o = new JSONObject();
        o.put("success", success);
        o.put("message", message);
        return o;
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    private JSONArray readArray(String name) throws IOException {
        return server.readArray(name);
    }

    private static long maxId(JSONArray list, String field) {
        long max = 0;
        for (int i = 0; i < list.size(); i++) {
            max = Math.max(max, list.getJSONObject(i).getLongValue(field));
        }
        return max;
    }

    private String userName(String uid) throws IOException {
        JSONObject user = server.findUser("uid", uid);
        return user == null ? uid : user.getString("userName");
    }

    // ---- feed

    private synchronized JSONArray feeds() throws IOException {
        if (feeds == null) {
            feeds = readArray("feed-feeds.json");
        }
        return feeds;
    }

    private JSONObject findFeed(long id) throws IOException {
        for (Object o : feeds()) {
            if (((JSONObject) o).getLongValue("id") == id) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /** A feed as the app reads it: the source feed nested, the comment count computed. */
    private JSONObject feedOut(JSONObject f) throws IOException {
        JSONObject out = new JSONObject();
        for (String key : f.keySet()) {
            if (!"comments".equals(key) && !"favourite".equals(key)) {
                out.put(key, f.get(key));
            }
        }
        JSONArray comments = f.getJSONArray("comments");
        out.put("commentCount", comments == null ? 0 : comments.size());
        if (f.getLongValue("srcFeedId") > 0) {
            JSONObject src = findFeed(f.getLongValue("srcFeedId"));
            out.put("srcFeedId", src == null ? null : feedOut(src));
        }
        return out;
    }

    private synchronized void feedList(Call c, String which) throws IOException {
        int pageNo = Math.max(1, Integer.parseInt(c.param("pageNo") == null ? "1" : c.param("pageNo")));
        List<JSONObject> chosen = new ArrayList<>();
        JSONArray all = feeds();
        for (int i = all.size() - 1; i >= 0; i--) {
            JSONObject f = all.getJSONObject(i);
            if ("all".equals(which) || ("user".equals(which) && f.getString("actorId").equals(c.param("uid")))
                    || ("favourite".equals(which) && f.getBooleanValue("favourite"))) {
                chosen.add(f);
            }
        }
        JSONArray page = new JSONArray();
        for (int i = (pageNo - 1) * FEED_PAGE; i < Math.min(chosen.size(), pageNo * FEED_PAGE); i++) {
            page.add(feedOut(chosen.get(i)));
        }
        if (!page.isEmpty()) {
            JSONObject info = new JSONObject();
            info.put("hasMore", chosen.size() > pageNo * FEED_PAGE);
            info.put("count", chosen.size());
            info.put("pageNo", pageNo);
            info.put("pageSize", FEED_PAGE);
            page.getJSONObject(0).put("lbPageInfo", info);
        }
        JSONObject body = new JSONObject();
        body.put("feedMessage", page);
        c.json(200, body);
    }

    private synchronized void sendFeed(Call c) throws IOException {
        String text = c.param("context");
        if (text == null || text.trim().isEmpty()) {
            c.json(200, answer(false, "内容不能为空"));
            return;
        }
        if (text.length() > 140) {
            c.json(200, answer(false, "内容不能超过140字"));
            return;
        }
        JSONObject f = new JSONObject();
        f.put("id", maxId(feeds(), "id") + 1);
        f.put("actorId", c.session.uid);
        f.put("actorName", userName(c.session.uid));
        JSONObject user = server.findUser("uid", c.session.uid);
        f.put("actorAccount", user == null ? "" : user.getString("userId"));
        f.put("subject", text);
        f.put("createTime", now("yyyy-MM-dd HH:mm:ss"));
        f.put("feedType", 1);
        if ("2".equals(c.param("type"))) {
            JSONObject src = findFeed(Long.parseLong(c.param("feedID")));
            if (src == null) {
                c.json(200, answer(false, "动态不存在"));
                return;
            }
            src.put("forwardCount", src.getIntValue("forwardCount") + 1);
            f.put("srcFeedId", src.getLongValue("id"));
        } else if (c.param("imgUrl") != null && !c.param("imgUrl").isEmpty()) {
            f.put("encThumbnailImgUrl", c.param("imgUrl"));
            f.put("encOriginalImgUrl", c.param("imgUrl"));
        }
        feeds().add(f);
        c.json(200, answer(true, "发布成功"));
    }

    private void uploadImage(Call c) throws IOException {
        Map<String, byte[]> parts = c.multipart();
        if (parts.get("feedImg") == null || parts.get("feedImg").length == 0) {
            c.json(200, answer(false, "没有图片"));
            return;
        }
        JSONObject body = answer(true, null);
        JSONObject data = new JSONObject();
        data.put("url", "feed/images/" + java.util.UUID.randomUUID() + ".jpg");
        body.put("data", data);
        c.json(200, body);
    }

    private synchronized void feedComment(Call c) throws IOException {
        JSONObject feed = findFeed(Long.parseLong(c.param("feedID")));
        String action = c.param("action");
        if (feed == null) {
            c.json(200, "getByJson".equals(action) ? JSON.parseObject("{error:'动态不存在'}") : answer(false, "动态不存在"));
            return;
        }
        JSONArray comments = feed.getJSONArray("comments");
        if (comments == null) {
            comments = new JSONArray();
            feed.put("comments", comments);
        }
        if ("add".equals(action)) {
            String text = c.param("commentContent");
            if (text == null || text.trim().isEmpty()) {
                c.json(200, answer(false, "评论不能为空"));
                return;
            }
            long id = 0;
            for (Object o : feeds()) {
                JSONArray list = ((JSONObject) o).getJSONArray("comments");
                id = Math.max(id, list == null ? 0 : maxId(list, "id"));
            }
            JSONObject comment = new JSONObject();
            comment.put("id", id + 1);
            comment.put("commentator", Long.parseLong(c.session.uid));
            comment.put("commentName", userName(c.session.uid));
            comment.put("commentContent", text);
            comment.put("commentTime", now("yyyy-MM-dd HH:mm:ss"));
            comments.add(comment);
            c.json(200, answer(true, "评论成功"));
        } else if ("del".equals(action)) {
            for (int i = 0; i < comments.size(); i++) {
                JSONObject comment = comments.getJSONObject(i);
                if (comment.getString("id").equals(c.param("feedCommentID"))) {
                    if (!comment.getString("commentator").equals(c.session.uid)) {
                        c.json(200, answer(false, "只能删除自己的评论"));
                        return;
                    }
                    comments.remove(i);
                    c.json(200, answer(true, "删除成功"));
                    return;
                }
            }
            c.json(200, answer(false, "评论不存在"));
        } else {
            JSONObject body = new JSONObject();
            body.put("feed", feedOut(feed));
            JSONArray out = new JSONArray();
            for (Object o : comments) {
                JSONObject comment = (JSONObject) ((JSONObject) o).clone();
                comment.put("feedID", feed.getLongValue("id"));
                out.add(comment);
            }
            body.put("feedComment", out);
            c.json(200, body);
        }
    }

    private synchronized void delFeed(Call c) throws IOException {
        JSONObject feed = findFeed(Long.parseLong(c.param("id")));
        if (feed == null) {
            c.json(200, answer(false, "动态不存在"));
        } else if (!feed.getString("actorId").equals(c.session.uid)) {
            c.json(200, answer(false, "只能删除自己的动态"));
        } else {
            feeds().remove(feed);
            c.json(200, answer(true, "删除成功"));
        }
    }

    private void feedFriends(Call c) throws IOException {
        JSONArray people = new JSONArray();
        for (Object o : readArray("users.json")) {
            JSONObject user = (JSONObject) o;
            if (user.getString("uid").equals(c.param("uid"))) {
                continue;
            }
            JSONObject p = new JSONObject();
            p.put("id", user.getIntValue("uid"));
            p.put("loginID", user.getString("userId"));
            p.put("name", user.getString("userName"));
            p.put("photo", "Picture?" + user.getString("photoCode"));
            people.add(p);
        }
        JSONObject data = new JSONObject();
        data.put("totalCount", people.size());
        data.put("feedUsers", people);
        JSONObject body = answer(true, null);
        body.put("data", data);
        c.json(200, body);
    }

    private synchronized JSONObject findTopic(long id) throws IOException {
        if (topics == null) {
            topics = readArray("feed-topics.json");
        }
        for (Object o : topics) {
            if (((JSONObject) o).getLongValue("topicID") == id) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /** A poll as the app reads it: vote counts, and the caller's own vote when given. */
    private synchronized void feedTopic(Call c) throws IOException {
        JSONObject t = findTopic(Long.parseLong(c.param("topicID")));
        if (t == null) {
            c.bytes(200, "application/json;charset=UTF-8", new byte[0]);
            return;
        }
        JSONObject votes = t.getJSONObject("votes") == null ? new JSONObject() : t.getJSONObject("votes");
        JSONArray mine = votes.getJSONArray(c.session.uid);
        JSONObject out = new JSONObject();
        for (String key : new String[]{"topicID", "topicName", "optionType", "topicUserName", "beginTime"}) {
            out.put(key, t.get(key));
        }
        int counts = 0;
        JSONArray options = new JSONArray();
        for (Object o : t.getJSONArray("options")) {
            JSONObject option = (JSONObject) ((JSONObject) o).clone();
            int n = 0;
            for (Object v : votes.values()) {
                if (((JSONArray) v).contains(option.getString("optionsID"))) {
                    n++;
                }
            }
            counts += n;
            option.put("votes", n);
            option.put("ischecked", mine != null && mine.contains(option.getString("optionsID")));
            options.add(option);
        }
        out.put("counts", counts);
        out.put("submit", mine != null);
        out.put("feedTopicOptions", options);
        if (mine != null) {
            JSONObject user = new JSONObject();
            user.put("userID", Long.parseLong(c.session.uid));
            user.put("userName", userName(c.session.uid));
            user.put("optionIDs", String.join(";", mine.toJavaList(String.class)));
            out.put("topicUser", user);
        }
        JSONObject body = new JSONObject();
        body.put("feedTopic", out);
        c.json(200, body);
    }

    /** One vote per person; single-choice polls take one option. */
    private synchronized void joinTopic(Call c) throws IOException {
        JSONObject t = findTopic(Long.parseLong(c.param("topicID")));
        JSONArray chosen = new JSONArray();
        for (String id : String.valueOf(c.param("topicOptionIDs")).split(";")) {
            if (!id.isEmpty()) {
                chosen.add(id);
            }
        }
        if (t == null || chosen.isEmpty() || (t.getIntValue("optionType") != 2 && chosen.size() > 1)) {
            c.json(200, answer(false, "投票无效"));
            return;
        }
        JSONObject votes = t.getJSONObject("votes");
        if (votes == null) {
            votes = new JSONObject();
            t.put("votes", votes);
        }
        if (votes.containsKey(c.session.uid)) {
            c.json(200, answer(false, "已投票"));
            return;
        }
        votes.put(c.session.uid, chosen);
        c.json(200, answer(true, null));
    }

    // ---- daily reports

    private synchronized JSONArray reports() throws IOException {
        if (reports == null) {
            reports = readArray("daily-reports.json");
            reportComments = readArray("daily-comments.json");
        }
        return reports;
    }

    private JSONObject reportOut(JSONObject r) throws IOException {
        JSONObject out = (JSONObject) r.clone();
        int count = 0;
        for (Object o : reportComments) {
            if (((JSONObject) o).getString("reportId").equals(r.getString("id"))) {
                count++;
            }
        }
        out.put("count", String.valueOf(count));
        out.put("praiseNum", String.valueOf(r.getIntValue("praiseNum")));
        return out;
    }

    /** "yyyy-M-d" (as the app's date picker sends it) as "yyyy-MM-dd"; blank stays as it is. */
    private static String day(String date) throws IOException {
        if (date == null || date.isEmpty()) {
            return date;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd").format(new SimpleDateFormat("yyyy-M-d").parse(date));
        } catch (java.text.ParseException e) {
            throw new IOException(e);
        }
    }

    private JSONObject person(JSONObject p) {
        JSONObject out = new JSONObject();
        out.put("id", p.getString("id"));
        out.put("name", p.getString("name"));
        out.put("photo", "BPMServlet?_SERVLET_TOKEN_=Picture&UID=" + p.getString("id"));
        out.put("attention", attention.contains(p.getString("id")));
        return out;
    }

    private synchronized void dailyQuery(Call c) throws IOException {
        String event = c.param("EVENT_SOURCE");
        JSONObject body = answer(true, null);
        JSONObject data = new JSONObject();
        JSONArray records = new JSONArray();
        if ("loadStore".equals(event)) {
            String from = day(c.param("beginDate"));
            String to = day(c.param("endDate"));
            for (Object o : reports()) {
                JSONObject r = (JSONObject) o;
                String day = r.getString("reportTime");
                if (r.getString("uid").equals(c.param("selectUser"))
                        && (from == null || from.isEmpty() || day.compareTo(from) >= 0)
                        && (to == null || to.isEmpty() || day.compareTo(to) <= 0)) {
                    records.add(reportOut(r));
                }
            }
            records.sort((a, b) -> ((JSONObject) b).getString("reportTime").compareTo(((JSONObject) a).getString("reportTime")));
            data.put("records", records);
        } else if ("loadSelectReport".equals(event)) {
            for (Object o : reports()) {
                JSONObject r = (JSONObject) o;
                if (r.getString("uid").equals(c.param("selectUser")) && r.getString("reportTime").equals(c.param("selectDate"))) {
                    JSONObject out = reportOut(r);
                    JSONArray praised = r.getJSONArray("praisedBy");
                    out.put("isPraise", praised != null && praised.contains(c.session.uid));
                    out.put("documents", r.getJSONArray("documents") == null ? new JSONArray() : r.getJSONArray("documents"));
                    data.put("records", out);
                }
            }
            if (data.isEmpty()) {
                c.json(200, answer(false, "当天没有日报"));
                return;
            }
        } else if ("loadSubordinate".equals(event)) {
            String type = c.param("subordinateType");
            String search = c.param("searchText") == null ? "" : c.param("searchText");
            for (Object o : readArray("daily-people.json")) {
                JSONObject p = (JSONObject) o;
                if (("my_subordinate".equals(type) || (p.getString("type") + "_subordinate").equals(type))
                        && p.getString("name").contains(search)) {
                    records.add(person(p));
                }
            }
            body.put("data", records);
            c.json(200, body);
            return;
        } else if ("loadAttention".equals(event)) {
            for (Object o : readArray("daily-people.json")) {
                if (attention.contains(((JSONObject) o).getString("id"))) {
                    records.add(person((JSONObject) o));
                }
            }
            data.put("records", records);
        } else if ("loadComments".equals(event)) {
            reports();
            // A blank PageNo is the first page, a blank PageSize the default size.
            String no = c.param("PageNo");
            String size = c.param("PageSize");
            int pageSize = size == null || size.isEmpty() ? COMMENT_PAGE : Integer.parseInt(size);
            int first = (no == null || no.isEmpty() ? 0 : Integer.parseInt(no) - 1) * pageSize;
            int index = 0;
            for (Object o : reportComments) {
                if (((JSONObject) o).getString("reportId").equals(c.param("reportId"))
                        && index++ >= first && records.size() < pageSize) {
                    JSONObject m = (JSONObject) ((JSONObject) o).clone();
                    m.put("report", m.getString("reportId"));
                    records.add(m);
                }
            }
            data.put("records", records);
        } else if ("loadMonth".equals(event)) {
            String month = c.param("firstDate").substring(0, 7);
            String today = now("yyyy-MM-dd");
            java.util.Calendar cal = java.util.Calendar.getInstance();
            try {
                cal.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(month + "-01"));
            } catch (java.text.ParseException e) {
                throw new IOException(e);
            }
            while (new SimpleDateFormat("yyyy-MM").format(cal.getTime()).equals(month)) {
                String day = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
                int weekday = cal.get(java.util.Calendar.DAY_OF_WEEK);
                boolean work = weekday != java.util.Calendar.SATURDAY && weekday != java.util.Calendar.SUNDAY;
                int state = -1;
                for (Object o : reports()) {
                    JSONObject r = (JSONObject) o;
                    if (r.getString("uid").equals(c.param("selectUser")) && r.getString("reportTime").equals(day)) {
                        state = 1;
                    }
                }
                if (day.compareTo(today) <= 0 || state == 1) {
                    JSONObject m = new JSONObject();
                    m.put("fdate", day);
                    m.put("state", state);
                    m.put("dateType", work ? 1 : 0);
                    records.add(m);
                }
                cal.add(java.util.Calendar.DATE, 1);
            }
            data.put("records", records);
        } else {
            c.notFound();
            return;
        }
        body.put("data", data);
        c.json(200, body);
    }

    private synchronized void dailyOperate(Call c) throws IOException {
        String operate = c.param("operate");
        reports();
        if ("Report.Publish".equals(operate)) {
            Map<String, byte[]> parts = c.multipart();
            String text = parts.get("Content") == null ? null
                    : new String(parts.get("Content"), java.nio.charset.StandardCharsets.UTF_8);
            if (text == null || text.trim().isEmpty()) {
                c.json(200, answer(false, "内容不能为空"));
                return;
            }
            String today = now("yyyy-MM-dd");
            JSONObject report = null;
            for (Object o : reports) {
                JSONObject r = (JSONObject) o;
                if (r.getString("uid").equals(c.session.uid) && r.getString("reportTime").equals(today)) {
                    report = r;
                }
            }
            if (report == null) {
                report = new JSONObject();
                report.put("id", String.valueOf(maxId(reports, "id") + 1));
                report.put("uid", c.session.uid);
                report.put("reportTime", today);
                report.put("fileNum", 0);
                reports.add(report);
                report.put("content", text);
            } else {
                report.put("content", report.getString("content") + "<br>" + text);
            }
            c.json(200, answer(true, "发布成功"));
        } else if ("Report.Edit".equals(operate) || "Report.Praise".equals(operate) || "Report.Comment".equals(operate)) {
            JSONObject report = null;
            for (Object o : reports) {
                if (((JSONObject) o).getString("id").equals(c.param("reportId"))) {
                    report = (JSONObject) o;
                }
            }
            if (report == null) {
                c.json(200, answer(false, "日报不存在"));
            } else if ("Report.Edit".equals(operate)) {
                if (!report.getString("uid").equals(c.session.uid)) {
                    c.json(200, answer(false, "只能修改自己的日报"));
                    return;
                }
                report.put("content", c.param("content"));
                c.json(200, answer(true, "修改成功"));
            } else if ("Report.Praise".equals(operate)) {
                // A second praise by the same person takes it back.
                JSONArray praised = report.getJSONArray("praisedBy");
                if (praised == null) {
                    praised = new JSONArray();
                    report.put("praisedBy", praised);
                }
                boolean undo = praised.remove(c.session.uid);
                if (!undo) {
                    praised.add(c.session.uid);
                }
                report.put("praiseNum", report.getIntValue("praiseNum") + (undo ? -1 : 1));
                c.json(200, answer(true, null));
            } else {
                JSONObject comment = new JSONObject();
                comment.put("id", String.valueOf(maxId(reportComments, "id") + 1));
                comment.put("reportId", report.getString("id"));
                comment.put("uid", c.session.uid);
                comment.put("user", userName(c.session.uid));
                comment.put("comment", c.param("comment"));
                comment.put("commentTime", now("yyyy-MM-dd HH:mm"));
                reportComments.add(comment);
                c.json(200, answer(true, null));
            }
        } else if ("Report.Delete".equals(operate)) {
            for (int i = 0; i < reportComments.size(); i++) {
                JSONObject m = reportComments.getJSONObject(i);
                if (m.getString("id").equals(c.param("commentId")) && m.getString("uid").equals(c.session.uid)) {
                    reportComments.remove(i);
                    c.json(200, answer(true, null));
                    return;
                }
            }
            c.json(200, answer(false, "评论不存在"));
        } else if ("Report.Follow".equals(operate)) {
            if (!attention.contains(c.param("uid"))) {
                attention.add(c.param("uid"));
            }
            c.json(200, answer(true, "关注成功"));
        } else if ("Report.UnFollow".equals(operate)) {
            attention.remove(c.param("uid"));
            c.json(200, answer(true, "取消关注成功"));
        } else {
            c.notFound();
        }
    }

    // ---- document library

    synchronized JSONObject lore() throws IOException {
        if (lore == null) {
            lore = server.readObject("lore-files.json");
            if (lore.getJSONArray("files") == null) {
                lore.put("files", new JSONArray());
            }
        }
        return lore;
    }

    JSONObject loreFile(int id) throws IOException {
        for (Object o : lore().getJSONArray("files")) {
            if (((JSONObject) o).getIntValue("id") == id) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private static final int LORE_PAGE = 20;

    private synchronized void loreQuery(Call c) throws IOException {
        String event = c.param("EVENT_SOURCE");
        JSONObject body = answer(true, null);
        if (event == null) {
            JSONArray libraries = lore().getJSONArray("libraries");
            body.put("data", libraries == null ? new JSONArray() : libraries);
            c.json(200, body);
            return;
        }
        if (!"LOAD_FILE".equals(event)) {
            JSONObject data = new JSONObject();
            data.put("pageNo", 1);
            data.put("pageNum", 1);
            data.put("pageCount", 0);
            data.put("datas", new JSONArray());
            body.put("data", data);
            c.json(200, body);
            return;
        }
        int library;
        int folder;
        JSONObject path = new JSONObject();
        if (c.param("Library") != null) {
            library = Integer.parseInt(c.param("Library"));
            folder = 0;
            for (Object o : lore().getJSONArray("libraries")) {
                if (((JSONObject) o).getIntValue("id") == library) {
                    path.put("id", library);
                    path.put("name", ((JSONObject) o).getString("name"));
                }
            }
        } else {
            folder = Integer.parseInt(c.param("ID"));
            JSONObject dir = loreFile(folder);
            if (dir == null) {
                c.json(200, answer(false, "目录不存在"));
                return;
            }
            library = dir.getIntValue("library");
            // The library, then the trail from it down to this folder.
            JSONArray trail = new JSONArray();
            for (JSONObject d = dir; d != null; d = loreFile(d.getIntValue("fid"))) {
                JSONObject step = new JSONObject();
                step.put("id", d.getIntValue("id"));
                step.put("name", d.getString("name"));
                trail.add(0, step);
            }
            for (Object o : lore().getJSONArray("libraries")) {
                if (((JSONObject) o).getIntValue("id") == library) {
                    path.put("id", library);
                    path.put("name", ((JSONObject) o).getString("name"));
                    trail.add(0, o);
                }
            }
            path.put("path", trail);
        }
        folders.put(c.session.id, new Integer[]{library, folder});
        String search = c.param("SearchText") == null ? "" : c.param("SearchText");
        List<JSONObject> chosen = new ArrayList<>();
        for (Object o : lore().getJSONArray("files")) {
            JSONObject f = (JSONObject) o;
            if (f.getIntValue("library") == library && f.getIntValue("fid") == folder
                    && !f.getBooleanValue("deleted") && f.getString("name").contains(search)) {
                chosen.add(f);
            }
        }
        String order = c.param("Order") == null ? "1" : c.param("Order");
        java.util.Comparator<JSONObject> by = "3".equals(order) || "4".equals(order)
                ? java.util.Comparator.comparing(f -> f.getString("modifyDate"))
                : java.util.Comparator.comparing(f -> f.getString("name"));
        chosen.sort("2".equals(order) || "4".equals(order) ? by.reversed() : by);
        int pageNo = Math.max(1, Integer.parseInt(c.param("PageNo") == null ? "1" : c.param("PageNo")));
        JSONArray datas = new JSONArray();
        for (int i = (pageNo - 1) * LORE_PAGE; i < Math.min(chosen.size(), pageNo * LORE_PAGE); i++) {
            datas.add(chosen.get(i));
        }
        JSONObject data = new JSONObject();
        data.put("pageNo", pageNo);
        data.put("pageNum", Math.max(1, (chosen.size() + LORE_PAGE - 1) / LORE_PAGE));
        data.put("pageCount", chosen.size());
        data.put("path", path);
        data.put("datas", datas);
        body.put("data", data);
        c.json(200, body);
    }

    private synchronized void loreOperate(Call c) throws IOException {
        String operate = c.param("operate");
        if ("OnlineDisk.AddDir".equals(operate)) {
            Integer[] at = folders.get(c.session.id);
            String name = c.param("Name");
            if (at == null || name == null || name.trim().isEmpty()) {
                c.json(200, answer(false, "目录名不能为空"));
                return;
            }
            JSONObject dir = new JSONObject();
            dir.put("id", (int) maxId(lore().getJSONArray("files"), "id") + 1);
            dir.put("fid", at[1]);
            dir.put("library", at[0]);
            dir.put("grade", 1);
            dir.put("type", 1);
            dir.put("name", name);
            dir.put("modifyDate", now("yyyy-MM-dd HH:mm"));
            lore().getJSONArray("files").add(dir);
            c.json(200, answer(true, "创建成功"));
        } else if ("OnlineDisk.Rename".equals(operate)) {
            JSONObject f = loreFile(Integer.parseInt(c.param("ID")));
            if (f == null) {
                c.json(200, answer(false, "文件不存在"));
                return;
            }
            f.put("name", c.param("Name"));
            c.json(200, answer(true, "修改成功"));
        } else {
            c.notFound();
        }
    }

    // ---- performance

    private void pfmTasks(Call c) throws IOException {
        String filter = c.param("fliter") == null ? "" : c.param("fliter");
        List<JSONObject> chosen = new ArrayList<>();
        for (Object o : readArray("pfm-tasks.json")) {
            JSONObject t = (JSONObject) o;
            if (t.getString("taskType").equals(c.param("TASK_TYPE")) && t.getString("Subject").contains(filter)) {
                chosen.add(t);
            }
        }
        int pageNo = Math.max(1, Integer.parseInt(c.param("pageNo") == null ? "1" : c.param("pageNo")));
        JSONArray data = new JSONArray();
        for (int i = (pageNo - 1) * PFM_PAGE; i < Math.min(chosen.size(), pageNo * PFM_PAGE); i++) {
            data.add(chosen.get(i));
        }
        JSONObject info = new JSONObject();
        info.put("hasMore", chosen.size() > pageNo * PFM_PAGE);
        info.put("count", chosen.size());
        info.put("pageNo", pageNo);
        info.put("pageSize", PFM_PAGE);
        JSONObject body = answer(true, null);
        body.put("pageInfo", info);
        body.put("data", data);
        c.json(200, body);
    }

    private void pfmPages(Call c) throws IOException {
        JSONArray pages = server.readObject("pfm-pages.json").getJSONArray(c.param("PerfID"));
        if (pages == null) {
            c.json(200, answer(false, "考核不存在"));
            return;
        }
        JSONObject body = answer(true, null);
        body.put("data", pages.toJSONString());
        c.json(200, body);
    }

    // ---- schedule

    private synchronized JSONObject follows() throws IOException {
        if (follows == null) {
            follows = server.readObject("schedule-follows.json");
        }
        return follows;
    }

    /** Entries of uid (the caller when blank) that touch the day "yyyy-MM-dd". */
    private List<JSONObject> entries(Call c, String uid, String day) throws IOException {
        String who = uid == null || uid.isEmpty() ? c.session.uid : uid;
        List<JSONObject> found = new ArrayList<>();
        for (Object o : readArray("schedule-entries.json")) {
            JSONObject e = (JSONObject) o;
            if (e.getString("uid").equals(who) && e.getString("startDate").substring(0, 10).compareTo(day) <= 0
                    && e.getString("endDate").substring(0, 10).compareTo(day) >= 0) {
                found.add(e);
            }
        }
        return found;
    }

    private synchronized void scheduleQuery(Call c) throws IOException {
        String event = c.param("EVENT_SOURCE");
        JSONObject body = answer(true, null);
        JSONObject data = new JSONObject();
        if ("loadMonth".equals(event)) {
            String month = c.param("month");
            String ym = month.substring(0, 4) + "-" + month.substring(4, 6);
            java.util.Calendar cal = java.util.Calendar.getInstance();
            cal.set(Integer.parseInt(month.substring(0, 4)), Integer.parseInt(month.substring(4, 6)) - 1, 1);
            JSONArray days = new JSONArray();
            for (int d = 1; d <= cal.getActualMaximum(java.util.Calendar.DAY_OF_MONTH); d++) {
                JSONObject day = new JSONObject();
                day.put("day", String.valueOf(d));
                day.put("is", !entries(c, c.param("userId"), String.format("%s-%02d", ym, d)).isEmpty());
                days.add(day);
            }
            data.put("days", days);
        } else if ("loadDay".equals(event)) {
            String day = c.param("day");
            JSONArray records = new JSONArray();
            for (JSONObject e : entries(c, c.param("userId"), day.substring(0, 4) + "-" + day.substring(4, 6) + "-" + day.substring(6, 8))) {
                JSONObject r = new JSONObject();
                r.put("id", e.getString("id"));
                r.put("type", e.getBooleanValue("allDay") ? "1" : "0");
                r.put("startDate", e.getString("startDate"));
                r.put("endDate", e.getString("endDate"));
                r.put("dateRange", e.getString("startDate").substring(11) + "-" + e.getString("endDate").substring(11));
                r.put("title", e.getString("title"));
                r.put("cate", e.getString("cate"));
                r.put("color", e.getString("color"));
                records.add(r);
            }
            data.put("records", records);
        } else if ("loadFollow".equals(event)) {
            JSONArray people = new JSONArray();
            JSONArray mine = follows().getJSONArray(c.session.uid);
            for (Object uid : mine == null ? new JSONArray() : mine) {
                JSONObject p = new JSONObject();
                p.put("uid", Long.parseLong(uid.toString()));
                p.put("name", userName(uid.toString()));
                p.put("photo", "BPMServlet?_SERVLET_TOKEN_=Picture&UID=" + uid);
                people.add(p);
            }
            body.put("data", people);
            c.json(200, body);
            return;
        } else {
            c.notFound();
            return;
        }
        body.put("data", data);
        c.json(200, body);
    }

    private synchronized void scheduleOperate(Call c) throws IOException {
        JSONArray mine = follows().getJSONArray(c.session.uid);
        if (mine == null) {
            mine = new JSONArray();
            follows().put(c.session.uid, mine);
        }
        if ("Schedule.Follow".equals(c.param("operate"))) {
            for (String uid : c.param("uids").split(",")) {
                if (!uid.trim().isEmpty() && !mine.contains(uid.trim())) {
                    mine.add(uid.trim());
                }
            }
            c.json(200, answer(true, null));
        } else if ("Schedule.UnFollow".equals(c.param("operate"))) {
            c.json(200, answer(mine.remove(c.param("uid")), null));
        } else if ("Schedule.Update".equals(c.param("operate"))) {
            scheduleForm(c);
        } else {
            c.notFound();
        }
    }

    /** An entry's form (Power=1: read only), with its values. */
    private void scheduleForm(Call c) throws IOException {
        for (Object o : readArray("schedule-entries.json")) {
            JSONObject e = (JSONObject) o;
            if (e.getString("id").equals(c.param("ID"))) {
                JSONArray elements = new JSONArray();
                String[][] fields = {{"title", "标题"}, {"startDate", "开始"}, {"endDate", "结束"}, {"cate", "类别"}};
                for (String[] f : fields) {
                    JSONObject el = new JSONObject();
                    el.put("type", "LBEditElement");
                    el.put("key", f[0]);
                    el.put("title", f[1]);
                    el.put("value", e.getString(f[0]));
                    el.put("enabled", !"1".equals(c.param("Power")));
                    elements.add(el);
                }
                JSONObject section = new JSONObject();
                section.put("title", "日程");
                section.put("elements", elements);
                JSONArray sections = new JSONArray();
                sections.add(section);
                JSONObject form = new JSONObject();
                form.put("title", e.getString("title"));
                form.put("actionMode", 1);
                form.put("actionUrl", "/OperateProcessor?operate=Schedule.Save&Table=BPM_Schedule&ID=" + e.getString("id"));
                form.put("sections", sections);
                JSONObject body = answer(true, null);
                body.put("form", form);
                c.json(200, body);
                return;
            }
        }
        c.json(200, answer(false, "日程不存在"));
    }
}
