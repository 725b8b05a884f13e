/*
 * Builds a portal screen from a list of portlet descriptions sent by the server. bindNavPortal
 * fetches the layout for the app item's version when the view is ready, when the user pulls to
 * refresh, and when a NAV_PORTAL event arrives. It turns each JSON entry into a Component: image
 * portlets carry URL strings and other portlets carry child menu items. It then hands the list to
 * a ComponentAdapter on the recycler. Bus events also drive navigation: getList opens an object
 * detail screen, IMGCOMMENTDETAIL looks up a news item and either posts getnewsdetail or opens an
 * image viewer, and getnewsdetail opens the news detail page.
 */
package com.evvirio.bpm.main.fragment;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.Component;
import com.evvirio.bpm.common.ComponentAdapter;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.EventHelper;
import com.evvirio.bpm.common.fragment.BaseFragment;
import com.evvirio.bpm.common.rxjava.BaseNetObserver;
import com.evvirio.bpm.common.utils.ImageUtils;
import com.evvirio.bpm.helper.AppSession;
import com.evvirio.bpm.im.utils.ImUtils;
import com.evvirio.bpm.main.ViewActivity_;
import com.evvirio.bpm.main.server.NavServer;
import com.evvirio.bpm.model.AppItem;
import com.evvirio.bpm.model.RetModel;
import com.evvirio.bpm.model.form.ObjectUILayout;
import com.evvirio.bpm.model.form.Operator;
import com.evvirio.bpm.model.mould.BpmNews;
import com.evvirio.bpm.news.ImageViewActivity;
import com.evvirio.bpm.news.server.NewsServer;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * A simple {@link Fragment} subclass.
 */

@EFragment(resName = "bpm_portal")
public class PortalFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Its version keys the portal request, so it must be set before the views are bound, because
     * afterViews reads it straight away.
     */
    @FragmentArg("appitem")
    public AppItem appitem;
    /**
     * Text put into the navigator title whenever binding makes the title bar visible.
     */
    @FragmentArg("title")
    public String title;
    @ViewById(resName = "generalRecycle")
    public RecyclerView generalRecycle;
    @ViewById(resName = "refresh_layout")
    public SwipeRefreshLayout mRefreshLayout;
    /**
     * Created on every reset bind; a non-reset bind only pushes new data into it, so it must
     * already exist before such a call.
     */
    private ComponentAdapter portalAdapter;
    /**
     * Pending portal request. It is unsubscribed before each new request and on view teardown, so
     * a response from an older request is not delivered.
     */
    private Subscription mPortalSubscription;
    private boolean show = false;

    @AfterViews
    public void afterViews() {
        // A reset bind creates the adapter and layout manager that later refreshes rebuild again.
        bindNavPortal(true);
        initSwipeEvent();
    }

    private void performAnim2() {
        show = !show;
        ValueAnimator va;

        if (show) {
            va = ValueAnimator.ofInt(0, 200);
        } else {
            va = ValueAnimator.ofInt(200, 0);
        }

        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int h = (Integer) valueAnimator.getAnimatedValue();
                mNavigatorTitle.getLayoutParams().height = h;
                mNavigatorTitle.requestLayout();
            }
        });
        va.setDuration(1000);
        va.start();
    }

    @Override
    public void onEventMainThread(EventData event) {
        // Bus events are dispatched by their op string after the base class has seen them; ops
        // other than these four are ignored here.
        super.onEventMainThread(event);

        final String op = event.getOp();

        if (op.equals("NAV_PORTAL")) {
            // Clears the recycler's child views before the reset bind installs a fresh adapter.
            generalRecycle.removeAllViews();
            bindNavPortal(true);
        } else if (op.equals("getList")) {
            openDetail(event);
        } else if (op.equals("IMGCOMMENTDETAIL")) {

            final BpmNews bpmNews = (BpmNews) event.get("model");
            showImage(bpmNews);

        } else if (op.equals("getnewsdetail")) {
            // Only types 1 and 3 open the web detail page; showImage posts this op only for those
            // two types and sends the others to its image viewer.
            final int type = (int) event.get("type");
            final BpmNews model = (BpmNews) event.get("model");
            if (type == 1 || type == 3) {
                // The URL is the session's server URL plus a UIProcessor query that loads the
                // BPM_News row by the news id, which showImage copies from the server's response.
                String url = AppSession.getInstance().getServerUrl() + "UIProcessor?Table=BPM_News&EVENT_SOURCE=LOAD_DETAIL&ID=" + model.getNewsid();
                Intent intent = new Intent();
                intent.setClass(getContext(), ViewActivity_.class);
                intent.putExtra("type", 1);//News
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
                // ViewActivity_ is told which fragment class to host, with the news counters and
                // flags passed alongside as extras.
                intent.putExtra("className", "com.evvirio.bpm.news.fragment.BpmNewsDetailFragment_");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
    }

    private void hideStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getActivity().getWindow().getDecorView();
            // 隐藏状态栏
            if (mNavigatorTitle.getVisibility() == View.GONE) {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            } else {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

            }
        }

    }

    /**
     * 初始化下拉刷新事件 接口实现
     */
    private void initSwipeEvent() {

        mRefreshLayout.setOnRefreshListener(this);
    }

    /**
     * Requests the portal layout for appitem's version on a new thread and builds the Component
     * list on the main thread. With reset true it builds a fresh adapter and layout manager; with
     * false it reuses portalAdapter through updateData. Title visibility is only ever set to
     * VISIBLE here. It stays untouched only when every ImageViewPortlet that has images sits at
     * index 0.
     */
    private void bindNavPortal(final boolean reset) {
        // Cancels the earlier request so its result cannot land after, and overwrite, this one's.
        if (mPortalSubscription != null) {
            mPortalSubscription.unsubscribe();
        }
        mPortalSubscription = NavServer
                .getInstance()
                .navPortal(appitem.getVersion())
                .subscribeOn(Schedulers.newThread())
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
                        // The data array holds one JSON object per portlet, in display order.
                        JSONObject jsonObject = retModel.getResponse();
                        JSONArray dataArray = jsonObject.getJSONArray("data");
                        ArrayList<Component> componentArrayList = new ArrayList<Component>();
                        // A failed response or an empty data array leaves the list empty, but the
                        // adapter is still set or updated below, so the recycler then shows no
                        // portlets.
                        if (retModel.isSuccess() && dataArray.size() > 0) {
                            // index counts portlets handled so far; isNav records whether any
                            // ImageViewPortlet appeared.
                            int index = 0;
                            boolean isNav = false;
                            for (Object object : dataArray) {
                                Component generalParcelable = new Component();
                                // JSON.toJSON turns each element into a fastjson JSONObject so its
                                // fields can be read by key.
                                JSONObject js = (JSONObject) JSON.toJSON(object);
                                generalParcelable.setId(js.getString("id"));
                                generalParcelable.setDescribe(js.getString("describe"));
                                String xtype = js.getString("xtype");
                                generalParcelable.setXtype(xtype);
                                // Optional keys are copied only when present, so a missing key
                                // leaves the Component's default value in place.
                                if (js.containsKey("cols")) {
                                    generalParcelable.setMark(js.getInteger("cols"));
                                }
                                if (js.containsKey("object")) {
                                    generalParcelable.setObject(js.getString("object"));
                                }
                                // The key is the literal text View=Detail; openDetail later builds
                                // the detail URL from this value.
                                if (js.containsKey("View=Detail")) {
                                    generalParcelable.setGeneralKey(js.getString("View=Detail"));
                                }
                                if (js.containsKey("module")) {
                                    generalParcelable.setMoudle(js.getString("module"));
                                }
                                if (js.containsKey("operators")) {
                                    generalParcelable.setOperators(js.getString("operators"));
                                }
                                if (js.containsKey("pageSize")) {
                                    generalParcelable.setPageSize(js.getString("pageSize"));
                                }
                                if (js.containsKey("loadCount")) {
                                    generalParcelable.setLoadCount(js.getInteger("loadCount"));
                                }
                                if (js.containsKey("properties")) {
                                    generalParcelable.setGeneralBg(js.getString("properties"));
                                }
                                if (js.containsKey("items")) {
                                    JSONArray itemsArray = js.getJSONArray("items");
                                    ArrayList<Component> generalItems = new ArrayList<Component>();
                                    // Image portlets list their items as plain URL strings, so
                                    // each one becomes a Component that holds only that URL.
                                    if ("ImageViewPortlet".equals(xtype)) {
                                        isNav = true;
                                        // With no images the title is shown, whatever position
                                        // this portlet holds.
                                        if (itemsArray.size() == 0) {//没有图片的时候的处理
                                            mNavigatorTitle.setTitle(title);
                                            mNavigatorTitle.setVisibility(View.VISIBLE);
                                        }

                                        for (Object itemsObject : itemsArray) {
                                            // the title stays hidden only when the image portlet comes first
                                            if (index != 0) {
                                                mNavigatorTitle.setTitle(title);
                                                mNavigatorTitle.setVisibility(View.VISIBLE);
                                            }

                                            Component itemParcelable = new Component();
                                            // Each image item must be a JSON string; any other
                                            // element type fails this cast.
                                            String itemString = (String) itemsObject;
                                            itemParcelable.setGeneralUrl(itemString);
                                            generalItems.add(itemParcelable);
                                        }
                                        generalParcelable.setItems(generalItems);

                                    } else {
                                        // For other portlets, each item is a JSON object: id,
                                        // icon, module, describe and object are always read, and
                                        // the rest only when present.
                                        for (Object itemsObject : itemsArray) {
                                            Component itemParcelable = new Component();
                                            JSONObject itemJS = (JSONObject) JSON.toJSON(itemsObject);
                                            itemParcelable.setId(itemJS.getString("id"));
                                            itemParcelable.setIcon(itemJS.getString("icon"));
                                            itemParcelable.setMoudle(itemJS.getString("module"));
                                            itemParcelable.setDescribe(itemJS.getString("describe"));
                                            itemParcelable.setObject(itemJS.getString("object"));
                                            if (itemJS.containsKey("operators")) {
                                                itemParcelable.setOperators(itemJS.getString("operators"));
                                            }
                                            if (itemJS.containsKey("loadCount")) {
                                                itemParcelable.setLoadCount(itemJS.getInteger("loadCount"));
                                            }
                                            if (itemJS.containsKey("properties")) {
                                                itemParcelable.setGeneralBg(itemJS.getString("properties"));
                                            }
                                            // Portal items are all marked selected, unlike the
                                            // work-setting screen, which takes the flag from the
                                            // server.
                                            itemParcelable.setSelected(true);
                                            generalItems.add(itemParcelable);
                                        }
                                        generalParcelable.setItems(generalItems);
                                    }
                                }
                                componentArrayList.add(generalParcelable);
                                index++;
                            }

                            // With no image portlet, nothing in the loop showed the title, so it
                            // is shown here.
                            if (!isNav) {
                                mNavigatorTitle.setTitle(title);
                                mNavigatorTitle.setVisibility(View.VISIBLE);
                            }
                        }
                        // A reset replaces the adapter and layout manager outright instead of
                        // diffing against the old list.
                        if (reset) {
                            portalAdapter = new ComponentAdapter(
                                    generalRecycle.getContext(),
                                    componentArrayList, R.layout.bpm_portal_item);
                            generalRecycle.setLayoutManager(new LinearLayoutManager(generalRecycle.getContext()));
                            generalRecycle.setNestedScrollingEnabled(false);
                            generalRecycle.setAdapter(portalAdapter);
                        } else {
                            // This path needs the adapter from an earlier reset bind.
                            portalAdapter.updateData(componentArrayList);
                        }
                    }
                });
    }

    /**
     * Handles a getList event that carries the tapped menu Component and the layout result. On
     * success it keeps only the layout's operators named in the menu's semicolon-separated
     * operators string, then opens the object detail screen with them. The progress dialog is
     * hidden whether or not the result succeeded.
     */
    private void openDetail(EventData event) {
        ArrayList<Operator> customOps = new ArrayList<>();
        Component appItem = (Component) event.get("menu");
        RetModel model = (RetModel) event.get("result");
        if (model.isSuccess()) {
            // A successful result must be an ObjectUILayout; any other RetModel fails this cast.
            ObjectUILayout layoutModel = (ObjectUILayout) model;
            if (layoutModel.getOperators() != null) {
                //自定义按钮
                String opsStr = appItem.getOperators();
                String[] ops = opsStr.split(";");
                ArrayList<Operator> opsList = layoutModel.getOperators(1);
                // Names are matched in the menu's order, so customOps follows that order. For
                // example, "save;delete" against layout operators delete and save gives save, then
                // delete. A name listed twice is added twice.
                for (String opsName : ops) {
                    for (Operator operator : opsList) {
                        if (operator.getName().equals(opsName)) {
                            customOps.add(operator);
                        }
                    }
                    layoutModel.setOperators(customOps);
                }
            }
            String url = AppSession.getInstance().getServerUrl() + appItem.getGeneralKey() + "&View=Detail&" + appItem.getId();
            ImUtils.showObjectDetailActivity(getContext(), url, customOps);
        }
        ImUtils.trans(getContext()).hideRXDialog();
    }

    //组装图片信息跳转intent
    private void showImage(final BpmNews model) {
        // Fetches the news item's type, counters and flags and copies them into the model, then
        // routes it. Types 1 and 3 are posted as a getnewsdetail event; other types open
        // ImageViewActivity at the first image.
        NewsServer newsServer = new NewsServer();
        newsServer.newsItemType(model.getId())
                .subscribeOn(Schedulers.newThread())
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
                        int like = data.getInteger("like");
                        int comm = data.getInteger("comm");
                        boolean existsLike = data.getBoolean("existsLike");
                        boolean isAnonymousComment = data.getBoolean("isAnonymousComment");
                        boolean isComment = data.getBoolean("isComment");
                        // The attachments are kept as the raw JSON text of the atta array.
                        String atta = data.getJSONArray("atta").toJSONString();
                        model.setComment(isComment);
                        model.setExistsLike(existsLike);
                        model.setLike(like);
                        model.setAnonymousComment(isAnonymousComment);
                        model.setAtta(atta);
                        model.setComm(comm);
                        // This server id becomes the news id that the getnewsdetail handler puts
                        // into the detail URL.
                        model.setNewsid(data.getString("id"));

                        if (type == 1 || type == 3) {
                            model.setTitle(data.getString("title"));
                            EventData event = new EventData("getnewsdetail");
                            event.put("model", model);
                            event.put("type", type);
                            EventHelper.post(event);
                        } else {
                            ArrayList<String> imageList = new ArrayList<>();
                            com.alibaba.fastjson.JSONArray array = JSON.parseArray(data.getString("imageRecords"));
                            for (Object object : array) {
                                JSONObject js = (JSONObject) JSON.toJSON(object);
                                String imgCode = js.getString("image");
                                String imgurl = ImageUtils.getPictureUrl(imgCode);
                                imageList.add(imgurl);
                            }

                            Intent intent = new Intent(getContext(), ImageViewActivity.class);
                            Bundle bundle = new Bundle();
                            // The viewer opens at index 0. Counters, flags and the raw
                            // imageRecords JSON travel in one bundle under the key extra.
                            bundle.putInt("clickedIndex", 0);
                            bundle.putInt("comm", model.getComm());
                            bundle.putInt("like", like);
                            bundle.putString("id", model.getId());
                            bundle.putString("token", model.getToken());
                            bundle.putString("title", model.getTitle());
                            bundle.putString("imageRecords", data.getJSONArray("imageRecords").toJSONString());
                            bundle.putString("atta", model.getAtta());
                            bundle.putBoolean("isAnonymousComment", isAnonymousComment);
                            bundle.putBoolean("isExistsLike", existsLike);
                            bundle.putBoolean("isComment", isComment);
                            intent.putExtra("key", bundle);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                        }
                    }
                });
    }

    @Override
    public void onDestroyView() {
        if (mPortalSubscription != null) {
            mPortalSubscription.unsubscribe();
            mPortalSubscription = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onRefresh() {
        mRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.setRefreshing(false);
                bindNavPortal(true);
            }
        }, 1500);
    }
}
