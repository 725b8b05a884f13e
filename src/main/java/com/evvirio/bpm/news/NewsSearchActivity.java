/*
 * Searches news on the server as the user types and shows the results in a pull-to-refresh list,
 * then opens a detail or image-comment screen for a tapped item. Each non-empty text change resets
 * paging and calls requestNews. Its callback drops a response whose key no longer equals
 * searchString, parses the records into BpmNews models and hands them to the adapter. A tap
 * fetches the item's flags and posts a "getnewsdetail" event, which onEventMainThread turns into a
 * detail screen. Comment and like events rerun the current search from page one.
 */
package com.evvirio.bpm.news;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.EventHelper;
import com.evvirio.bpm.common.activity.BaseFragmentActivity;
import com.evvirio.bpm.common.rxjava.BaseNetObserver;
import com.evvirio.bpm.common.utils.ImageUtils;
import com.evvirio.bpm.common.widget.LBListView;
import com.evvirio.bpm.common.widget.LBNavigatorTitle;
import com.evvirio.bpm.common.widget.LBSearch;
import com.evvirio.bpm.helper.AppSession;
import com.evvirio.bpm.main.ViewActivity_;
import com.evvirio.bpm.model.PageInfo;
import com.evvirio.bpm.model.RetModel;
import com.evvirio.bpm.model.mould.BpmNews;
import com.evvirio.bpm.news.adapter.NewsChildAdapter;
import com.evvirio.bpm.news.server.NewsServer;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 新闻页面
 */
public class NewsSearchActivity extends BaseFragmentActivity implements PullToRefreshBase
		.OnRefreshListener<ListView>, LBListView.OnScrollWaitingListener, AdapterView.OnItemClickListener {
	/**
	 * resetList copies mKey into lastKey and then clears mKey; text changes and reload events
	 * clear lastKey.
	 */
	private String mKey = "";
	private String lastKey = "";
	/**
	 * Set from the launching Intent's "token" extra and sent with every search request; becomes
	 * null if that extra is absent, because getStringExtra replaces the initial empty string.
	 */
	private String mToken = "";

    private LBListView lvList;
    private NewsChildAdapter mAdapter;//适配器
    private LBSearch lbSearch;
    /**
     * Starts at 0 and is returned as the "commentCfg" result extra when the back button closes the
     * screen; a nonzero value also sets the chat render flag first.
     */
    private int commentCfg = 0;
    private NewsServer newsServer = new NewsServer();
    private ProgressDialog progressDialog;

    /*查询的字符串*/
    private String searchString;
    private String id = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bpm_news_search);

        // The token must be read before initView, because the search listener set up there passes
        // mToken to each request.
        mToken = getIntent().getStringExtra("token");
        initView();

    }

    /**
     * Binds the views, attaches the adapter and the list callbacks, and prepares the progress
     * dialog. It ends by resetting paging and the list, so the screen opens empty on its first
     * page.
     */
    void  initView(){
        lbSearch=(LBSearch) findViewById(R.id.lbsearch);
        lvList = (LBListView) findViewById(R.id.pull_refresh_list);

        mNavigatorTitle = (LBNavigatorTitle) findViewById(R.id.winhead);
        mNavigatorTitle.setTitle(R.string.search);
        mNavigatorTitle.setLeftBtnDrawable(R.drawable.bpm_back, new LBNavigatorTitle.MenuLeftClick() {
            @Override
            public void onMenuLeftClick(View v) {
                // Closing always reports RESULT_CANCELED; the caller learns the comment state only
                // from the commentCfg extra.
                if(commentCfg!=0) {
                    //通知聊天渲染消息
                    AppSession.getInstance().getCurrentIm().setRender(true);
                }
                Intent intent = new Intent();
                intent.putExtra("commentCfg", commentCfg);
                setResult(RESULT_CANCELED,intent);
                finish();
            }
        });


        mAdapter = new NewsChildAdapter(this);
        lvList.setAdapter(mAdapter);
        lvList.setOnRefreshListener(this);
        lvList.setOnScrollWaitingListener(this);
        lvList.setOnItemClickListener(this);
        progressDialog=new ProgressDialog(this);
        progressDialog.setMessage("正在加载...");

        lbSearch.setOnSearchTextListener(new LBSearch.SearchTextListener()
        {


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every text change, even clearing the field, ends any refresh and resets the
                // list; only non-empty text starts a search.
                resetListView();
                if (!TextUtils.isEmpty(s)) {
                    lvList.resetPage();
                    lastKey = "";
                    // searchString must be updated before the request is sent, because onNext
                    // accepts only a response whose key equals it. For example, typing "a" then
                    // "ab" quickly sends two requests; the reply for "a" arrives while
                    // searchString is "ab" and is dropped.
                    searchString=s.toString();
                    requestNews(s.toString(), mToken);
                }
            }
        });

        resetList("todo");
        resetListView();


    }

    /**
     * Returns paging to the start, moves mKey into lastKey and stops the refresh indicator without
     * starting a request.
     */
    private void resetList(String filterType) {
        lvList.resetPage();
        lastKey = mKey;
        mKey = "";
        lvList.setRefreshing(false);
    }

    /**
     * Ends any pull-to-refresh animation and resets the list widget; requestNews calls it after
     * every response it accepts.
     */
    private void resetListView(){
        lvList.onRefreshComplete();
        lvList.reset();
    }


    /**
     * Handles bus events on the main thread after the base class has seen them. Comment and like
     * events both reload searchString from page one, so updated counts appear. The image and
     * detail events carry a BpmNews under "model".
     */
    @Override
    public void onEventMainThread(EventData event) {
        super.onEventMainThread(event);
        if(event.getOp().equals("comment_success")){
            lvList.resetPage();
            lastKey = "";
            requestNews(searchString, mToken);
        }else if(event.getOp().equals("LIKECOMMENTOK")){
            lvList.resetPage();
            lastKey = "";
            requestNews(searchString, mToken);
        }else if(event.getOp().equals("IMGCOMMENTDETAIL")){
            BpmNews bpmNews = (BpmNews) event.get("model");
            showImage(bpmNews);
        }else if(event.getOp().equals("getnewsdetail")){
            // The type is unboxed from the event; only types 1 and 3 open a detail screen, and any
            // other type is ignored.
            int type=(Integer) event.get("type");
            BpmNews model = (BpmNews) event.get("model");
            if(type==1||type==3){
                // The detail URL is the session server URL plus a fixed query for the BPM_News
                // table, ending with the item's newsid.
                String url = AppSession.getInstance().getServerUrl() + "UIProcessor?Table=BPM_News&EVENT_SOURCE=LOAD_DETAIL&ID=" + model.getNewsid();
                Intent intent = new Intent();
                intent.setClass(this, ViewActivity_.class);
                intent.putExtra("type",1);
                intent.putExtra("url", url);
                intent.putExtra("token", model.getToken());
                intent.putExtra("id", model.getId());
                intent.putExtra("atta", model.getAtta());
                intent.putExtra("comm", model.getComm());
                intent.putExtra("like", model.getLike());
                intent.putExtra("isAnonymousComment", model.isAnonymousComment());
                intent.putExtra("isExistsLike", model.isExistsLike());
                intent.putExtra("isComment", model.isComment());
                intent.putExtra("view", true);

                // The fragment class for the detail view is passed by name as a string extra,
                // together with the item's flags and counts.
                intent.putExtra("className", "com.evvirio.bpm.news.fragment.BpmNewsDetailFragment_");
                //设置新的activity不在当前堆栈，即不覆盖当前的activity
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }

        }
    }

    /**
     * Shows the parsed page, then tells the list it may ask for more.
     */
    private void getNewsOK(ArrayList<BpmNews> newses, PageInfo pageInfo, String mToken) {
        showNews(newses, pageInfo, mToken);
        lvList.setReadyMore(true);
    }

    private void showNews(ArrayList<BpmNews> data, PageInfo pageInfo, String mToken) {
        // More pages are signalled only when this page had records and getPageInfo found more. For
        // example, 10 records with hasMore true gives true, while an empty page gives false
        // whatever the server says.
        lvList.setHasMore(data.size() != 0 && pageInfo.isHasMore());
        // The flag passed with the data is true only while the list is on page 1, so the adapter
        // can tell a first page from a later one.
        mAdapter.notifyDataSetChanged(data, lvList.getPage() == 1);
    }



    @Override
    public  void onScrollWaiting(AbsListView view, int scrollState) {

    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {

    }


    /**
     * Builds paging data from the response's "paging" object. hasMore is true whenever pageTotal
     * differs from the list's current page. For example, with pageTotal 3, page 1 gives true and
     * page 3 gives false. The count, page number and page size are copied as received.
     */
    private PageInfo getPageInfo(JSONObject object) {
        JSONObject page = object.getJSONObject("paging");
        PageInfo pageInfo = new PageInfo();
        int pageTotal =  page.getInteger("pageTotal");
        boolean hasMore = false;
        if (pageTotal != lvList.getPage()) {
            hasMore = true;
        }

        pageInfo.setCount( page.getInteger("total"));
        pageInfo.setPageNo(page.getInteger("pageNo"));
        pageInfo.setPageSize( page.getInteger("pageSize"));
        pageInfo.setHasMore(hasMore);

        return pageInfo;
    }

    /**
     * The request runs on a new thread and its callbacks run on the main thread, so onNext may
     * touch the views and adapter directly.
     */
    private void requestNews(final String key, final String token) {
        newsServer.searchList(key, token).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseNetObserver<RetModel>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }

                    @Override
                    public void onNext(RetModel retModel) {
                        // Drops any response for a key that is no longer the current search text,
                        // so older, slower replies cannot overwrite newer results.
                        if (!TextUtils.equals(key, searchString)) {
                            return;
                        }

                        JSONObject jsonObject = retModel.getResponse();

                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONArray array = data.getJSONArray("records");
                        // An empty or absent "records" array empties a first page. The list is
                        // still reset below.
                        if (array == null || array.size() <= 0) {
                            mAdapter.notifyDataSetChanged(new ArrayList<BpmNews>(), lvList.getPage() == 1);
                        } else {


                            PageInfo pageInfo = getPageInfo(data);
                            // The response-level token, or "" when it is null or empty, is stamped
                            // on each parsed model and hides the token parameter inside this
                            // branch.
                            String  token =  StringUtils.defaultIfEmpty(jsonObject.getString("token"),"");
                            ArrayList<BpmNews> newses = new ArrayList<>();
                            for (Object object : array) {
                                // JSON.toJSON turns each array element into a JSONObject, so its
                                // fields can be read by name.
                                JSONObject js = (JSONObject) JSON.toJSON(object);
                                BpmNews bpmNews = new BpmNews();
                                // The model code chooses which fields are copied. Codes 1, 2 and 6
                                // get the full article fields. Code 3 maps name, intro and special
                                // onto title, atta and the comment flag. Any other code keeps only
                                // id, model, title and imageRecords.
                                int model = js.getInteger("model");
                                bpmNews.setId(js.getString("id"));
                                bpmNews.setModel(model);
                                if (js.containsKey("title")) {
                                    bpmNews.setTitle(js.getString("title"));
                                }
                                if (js.containsKey("imageRecords"))
                                    bpmNews.setImageRecords(js.getJSONArray("imageRecords").toJSONString());
                                if (model == 1|| model == 2||model == 6) {

                                    // These getters unbox into int setters, so each of comm,
                                    // click, type and like must be present for models 1, 2 and 6.
                                    bpmNews.setComm(js.getInteger("comm"));
                                    bpmNews.setClick(js.getInteger("click"));
                                    bpmNews.setType(js.getInteger("type"));
                                    bpmNews.setLike(js.getInteger("like"));
                                    bpmNews.setTag(js.getString("tag"));
                                    bpmNews.setPublishDate(js.getString("publishDate"));
                                    bpmNews.setToken(token);
                                    bpmNews.setPublishUser(js.getString("publishUser"));
                                    bpmNews.setDigest(js.getString("digest"));
                                    bpmNews.setPreviewImage(js.getString("previewImage"));
                                    bpmNews.setNewsid(js.getString("newsid"));
                                    bpmNews.setImageRecords(js.getJSONArray("imageRecords").toJSONString());
                                } else if (model == 3) {
                                    String name = js.getString("name");
                                    String intro = js.getString("intro");
                                    boolean special = js.getBoolean("special");
                                    bpmNews.setTitle(name);
                                    bpmNews.setAtta(intro);
                                    bpmNews.setComment(special);
                                }


                                newses.add(bpmNews);
                            }

                            getNewsOK(newses, pageInfo, token);
                        }

                        // Runs on both the empty and the filled branch, so the refresh indicator
                        // always stops once a current response is handled.
                        resetListView();
                    }
                });
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped model comes from the row view's tag rather than the adapter position, so the
        // adapter must store the BpmNews there.
        BpmNews model = (BpmNews) view.getTag();


        // Fetches the item's current type and flags before anything is opened.
        newsServer.newsItemType(model.getId()).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseNetObserver<RetModel>() {
                    @Override
                    public void onCompleted() {

                    }
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                    @Override
                    public void onNext(RetModel retModel) {

                        JSONObject jsonObject = retModel.getResponse();
                        JSONObject data = jsonObject.getJSONObject("data");
                        int type = data.getInteger("type");
                        boolean existsLike=data.getBoolean("existsLike");
                        boolean isAnonymousComment=data.getBoolean("isAnonymousComment");
                        boolean isComment=data.getBoolean("isComment");
                        String atta = data.getJSONArray("atta").toJSONString();

                        // The tag's BpmNews object itself is updated, so the event below carries
                        // the fresh flags and attachment JSON.
                        model.setComment(isComment);
                        model.setExistsLike(existsLike);
                        model.setAnonymousComment(isAnonymousComment);
                        model.setAtta(atta);


                        // The event reaches the "getnewsdetail" branch of onEventMainThread, which
                        // opens the detail screen only for types 1 and 3.
                        EventData event = new EventData("getnewsdetail");
                        event.put("model", model);
                        event.put("type", type);
                        EventHelper.post(event);

                    }
                });

    }

    //进入图文评论
    private  void  showImage(BpmNews model)
    {
        // Reached from an "IMGCOMMENTDETAIL" event. It refetches the item so the image viewer gets
        // a current like count and current comment flags.
        newsServer.newsItemType(model.getId()).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseNetObserver<RetModel>() {
                    @Override
                    public void onCompleted() {

                    }
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                    @Override
                    public void onNext(RetModel retModel) {
                        JSONObject jsonObject = retModel.getResponse();
                        JSONObject data = jsonObject.getJSONObject("data");
                        boolean existsLike=data.getBoolean("existsLike");
                        boolean isAnonymousComment=data.getBoolean("isAnonymousComment");
                        // The fresh like count is stored on the model and also placed directly in
                        // the bundle below.
                        int like=data.getInteger("like");
                        int type = data.getInteger("type");
                        boolean isComment=data.getBoolean("isComment");

                        model.setComment(isComment);
                        model.setExistsLike(existsLike);
                        model.setLike(like);

                        ArrayList<String> imageList = new ArrayList<>();
                        // imageRecords arrives as a string and is parsed into an array. Each
                        // record's "image" code becomes a picture URL through
                        // ImageUtils.getPictureUrl.
                        JSONArray array = JSON.parseArray(data.getString("imageRecords"));
                        model.setAnonymousComment(isAnonymousComment);
                        for (Object object : array) {
                            JSONObject js = (JSONObject) JSON.toJSON(object);
                            String imgCode = js.getString("image");
                            String imgurl = ImageUtils.getPictureUrl(imgCode);
                            imageList.add(imgurl);
                        }

                        Intent intent = new Intent(NewsSearchActivity.this, ImageViewActivity.class);
                        Bundle bundle = new Bundle();
                        // The viewer always receives clickedIndex 0 from this path.
                        bundle.putInt("clickedIndex", 0);
                        bundle.putInt("comm", model.getComm());
                        bundle.putInt("like", like);
                        bundle.putString("id", model.getId());
                        bundle.putString("token", model.getToken());
                        bundle.putString("title", model.getTitle());
                        // The raw imageRecords JSON is passed on as a string alongside the model's
                        // comment count, title, token and attachments.
                        bundle.putString("imageRecords", data.getJSONArray("imageRecords").toJSONString());
                        bundle.putString("atta", model.getAtta());
                        bundle.putBoolean("isAnonymousComment", isAnonymousComment);
                        bundle.putBoolean("isExistsLike", existsLike);
                        bundle.putBoolean("isComment", isComment);

                        // All values travel as one Bundle under the "key" extra, which the viewer
                        // must unpack by that name.
                        intent.putExtra("key", bundle);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                NewsSearchActivity.this.startActivity(intent);

                    }
                });
    }




}
