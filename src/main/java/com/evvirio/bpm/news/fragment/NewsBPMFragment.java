/*
 * Shows a tabbed news screen whose tabs come from the server. afterViews sets up the title bar and
 * swipe handling and calls bpmNewsTab; the tab list is later read from a "newscomment_ok" event,
 * and one NewsChildFragment per tab is bound to the ViewPager and TabLayout. Opening an item goes
 * through events. An "IMGCOMMENTDETAIL" event runs a newsItemType lookup in showImage. Types 1 and
 * 3 are re-posted as "getnewsdetail", which onEventMainThread turns into a BpmNewsDetailFragment
 * over flBody; any other type opens ImageViewActivity. The bundles list is shared between the
 * search button, which reads the first tab's token, and the pager setup.
 */
package com.evvirio.bpm.news.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.Component;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.EventHelper;
import com.evvirio.bpm.common.fragment.BaseFragment;
import com.evvirio.bpm.common.rxjava.BaseNetObserver;
import com.evvirio.bpm.common.utils.ImageUtils;
import com.evvirio.bpm.common.widget.LBNavigatorTitle;
import com.evvirio.bpm.common.widget.ViewPagerAdapter;
import com.evvirio.bpm.helper.AppSession;
import com.evvirio.bpm.model.AppItem;
import com.evvirio.bpm.model.RetModel;
import com.evvirio.bpm.model.mould.BpmNews;
import com.evvirio.bpm.news.ImageViewActivity;
import com.evvirio.bpm.news.NewsSearchActivity;
import com.evvirio.bpm.news.server.NewsServer;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 新闻通知
 */
@EFragment(resName = "bpm_news")
public class NewsBPMFragment extends BaseFragment {
    @ViewById(resName = "vp")
    public ViewPager mViewPager;
    @ViewById(resName = "tabLayout")
    public TabLayout tabLayout;
    @FragmentArg("appitem")
    public AppItem appitem;
    @FragmentArg("title")
    public String title;
    /**
     * Child fragments, one per tab, in the same order as bundles so they line up index for index
     * with mTitles.
     */
    private ArrayList<Fragment> mFragments;
    private List<String> mTitles;
    /**
     * Set to true once a swipe settles or the pager goes idle, and cleared when a drag starts; the
     * idle handler reads it to tell a drag that went nowhere on the first page from a finished
     * swipe.
     */
    private boolean misScrolled = false;
    private NewsServer newsServer;
    /**
     * Starts empty in afterViews so the search button can tell that no tabs have arrived yet;
     * replaced wholesale when "newscomment_ok" arrives.
     */
    private ArrayList<Component> bundles;

    @AfterViews
    public void afterViews() {
        bundles = new ArrayList<>();
        newsServer = new NewsServer();
        newsServer.bpmNewsTab();
        mNavigatorTitle.setTitle(title);
        mNavigatorTitle.showRightBtn();
        mNavigatorTitle.setRightBtnDrawable(R.drawable.search_nor, new LBNavigatorTitle.MenuRightClick() {
            @Override
            public void onMenuRightClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), NewsSearchActivity.class);
                // Before the tabs arrive the list is empty and the extra is null; afterwards the
                // first tab's token is sent.
                intent.putExtra("token", bundles.isEmpty() ? null : bundles.get(0).getToken());
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });
        setPagerEvent();
    }

    private void setPagerEvent() {
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE:
                        // A drag on page 0 that goes straight to IDLE without SETTLING leaves
                        // misScrolled false, so the activity closes. For example: DRAGGING sets
                        // false, then IDLE on item 0 calls finish. If SETTLING came between them,
                        // misScrolled is true and nothing happens.
                        if (mViewPager.getCurrentItem() == 0 && !misScrolled) {
                            getActivity().finish();
                        }
                        // Setting the flag after each idle means a second IDLE report without a
                        // new drag cannot trigger finish.
                        misScrolled = true;
                        break;
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        misScrolled = false;
                        break;
                    case ViewPager.SCROLL_STATE_SETTLING:
                        misScrolled = true;
                        break;
                }
            }
        });
    }


    @Override
    public void onEventMainThread(EventData event) {
        super.onEventMainThread(event);
        String op = event.getOp();
        if (op.equals("newscomment_ok")) {
            // Replaces the empty list made in afterViews. The cast is unchecked and relies on the
            // event holding an ArrayList of Component under "BPNNEWSTAB".
            bundles = (ArrayList<Component>) event.get("BPNNEWSTAB");
            // initFragments must run first because initViewPager hands mFragments to the adapter.
            initFragments();
            initViewPager();
        } else if (op.equals("newscomment_fail")) {
            showError(getString(R.string.msg_sbc_failed));
        } else if (event.getOp().equals("IMGCOMMENTDETAIL")) {
            BpmNews bpmNews = (BpmNews) event.get("model");
            showImage(bpmNews);
        } else if (op.equals("getnewsdetail")) {
            // Unboxes the Integer posted with the event. Both NewsChildFragment.onItemClick and
            // showImage put an int under "type".
            int type = (Integer) event.get("type");
            BpmNews model = (BpmNews) event.get("model");
            // Only types 1 and 3 open the detail page; any other type that arrives this way is
            // ignored.
            if (type == 1 || type == 3) {
                // The detail URL uses the item's newsid, which showImage sets from the lookup's
                // "id" field before posting.
                String url = AppSession.getInstance().getServerUrl() + "UIProcessor?Table=BPM_News&EVENT_SOURCE=LOAD_DETAIL&ID=" + model.getNewsid();
                BaseFragment fragment = BpmNewsDetailFragment_.builder()
                        .arg("isalone", true)
                        .arg("url", url)
                        .arg("model", model)
                        .arg("view", false)
                        .build();
                // The back stack entry lets Back remove the detail page and return to the tabs.
                // commitAllowingStateLoss lets the commit go through even if an event arrives
                // after the state has been saved.
                if (fragment != null) getFragmentManager().beginTransaction().add(R.id.flBody, fragment).addToBackStack(null).commitAllowingStateLoss();
            }
        }
    }


    /**
     * 初始化fragment
     */
    private void initFragments() {
        mFragments = new ArrayList<>();
        for (Component bundle : bundles) {
            NewsChildFragment childFragment = NewsChildFragment.getInstance(bundle.getId(), bundle.getToken());
            mFragments.add(childFragment);
        }
    }

    private void initViewPager() {
        mTitles = new ArrayList<>();
        for (Component bundle : bundles) {
            mTitles.add(bundle.getGeneralName());
        }
        // A limit equal to the tab count keeps every child page alive, so a child does not rebuild
        // its view each time the user swipes back to it.
        mViewPager.setOffscreenPageLimit(bundles.size());
        // Titles and fragments are built from the same bundles loop, so tab i is labelled with the
        // general name of component i.
        mViewPager.setAdapter(new ViewPagerAdapter(getChildFragmentManager(), mFragments, mTitles));
        tabLayout.setupWithViewPager(mViewPager);
    }

    /**
     * Looks up the item's type and counters on a new thread and handles the result on the main
     * thread. Errors only reach the base observer.
     */
    private void showImage(final BpmNews model) {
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
                        String atta = data.getJSONArray("atta").toJSONString();
                        // These fields are copied onto the shared model so that the detail page
                        // and the image viewer both see the current like and comment state.
                        model.setComment(isComment);
                        model.setExistsLike(existsLike);
                        model.setLike(like);
                        model.setAnonymousComment(isAnonymousComment);
                        model.setAtta(atta);
                        model.setComm(comm);
                        model.setNewsid(data.getString("id"));
                        // Types 1 and 3 go back through the event bus and end in the
                        // "getnewsdetail" branch above. Every other type is shown as an image
                        // gallery.
                        if (type == 1 || type == 3) {
                            model.setTitle(data.getString("title"));
                            EventData event = new EventData("getnewsdetail");
                            event.put("model", model);
                            event.put("type", type);
                            EventHelper.post(event);
                        } else {
                            ArrayList<String> imageList = new ArrayList<>();
                            // Each image record's "image" code is turned into a full picture URL
                            // through ImageUtils.
                            JSONArray array = JSON.parseArray(data.getString("imageRecords"));
                            for (Object object : array) {
                                JSONObject js = (JSONObject) JSON.toJSON(object);
                                String imgCode = js.getString("image");
                                String imgurl = ImageUtils.getPictureUrl(imgCode);
                                imageList.add(imgurl);
                            }

                            Intent intent = new Intent(getContext(), ImageViewActivity.class);
                            Bundle bundle = new Bundle();
                            // The viewer opens at the first image. The raw imageRecords array is
                            // passed as a JSON string for the viewer to parse.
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
}
