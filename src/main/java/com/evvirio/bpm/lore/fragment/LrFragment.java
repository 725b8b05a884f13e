/*
 * Builds a tabbed screen: a TabLayout is bound to a ViewPager whose four pages are all
 * LrCloudFragment_ instances, each given a different "operator" argument. afterView fills the
 * titles, icon codes and fragments, sets up the adapter, then swaps each tab for a custom
 * icon-over-label view and wires listeners that recolour those views on selection. topUnicode and
 * mTitles are indexed by tab position and also serve as view tags, so their order must match the
 * fragments. Event-bus messages toggle the title bar's right button, and a drag on the first page
 * that does not change page finishes the activity.
 */
package com.evvirio.bpm.lore.fragment;

import android.annotation.TargetApi;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.EventHelper;
import com.evvirio.bpm.common.fragment.BaseFragment;
import com.evvirio.bpm.common.utils.CLJUtils;
import com.evvirio.bpm.common.utils.ScreenUtil;
import com.evvirio.bpm.common.widget.LBNavigatorTitle;
import com.evvirio.bpm.common.widget.ViewPagerAdapter;
import com.evvirio.bpm.custom.rxtools.RxDeviceUtils;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.bpm_cloud)
public class LrFragment extends BaseFragment {

    @ViewById(R.id.mTabLayout)
    public TabLayout mTabLayout;
    @ViewById(R.id.mViewpager)
    public ViewPager mViewPager;

    /**
     * Tab labels in position order. Its size drives the fragment loop, the offscreen page limit
     * and the tab-view loop, and each label is also the tag of its tab's bottom TextView.
     */
    private List<String> mTitles;

    private ArrayList<Fragment> mFragments;

    /**
     * Loaded from assets in afterView before any tab view is built; getTabView applies it to the
     * top TextView only.
     */
    private Typeface font;

    /**
     * Four code strings indexed by tab position. Each is decoded by CLJUtils for the top
     * TextView's text and also stored undecoded as that view's tag, so the tab listeners can find
     * the view again.
     */
    private final String[] topUnicode = new String[4];

    /**
     * Fallback highlight colour; setAccentColor replaces it with the theme's colorAccent, using
     * the same value as the default when the theme has none.
     */
    int accentColor = 0xFF2882E3;

    /**
     * False only between a drag starting and the pager settling; the idle handler reads it to tell
     * a drag that went nowhere from a real page change.
     */
    private boolean misScrolled = false;

    /**
     * Order matters: icon codes and titles must exist before fragments and tab views are built.
     * setupTabIcons must follow initViewPager because the tabs exist only once setupWithViewPager
     * has created them from the adapter.
     */
    @AfterViews
    public void afterView() {
        font = Typeface.createFromAsset(getContext().getAssets(), "fonts/apexinfofont.ttf");
        mNavigatorTitle.setTitle(R.string.loreLiberary);
        mNavigatorTitle.hiddenRightBtn();
        // The button starts hidden; clicking it posts PrimaryCatalog and hides it again, and
        // onEventMainThread shows it when a CLOUDPrimary event arrives.
        mNavigatorTitle.setRightBtnDrawable(R.drawable.dirs, new LBNavigatorTitle.MenuRightClick() {
            @Override
            public void onMenuRightClick(View item) {
                EventHelper.post(new EventData("PrimaryCatalog"));
                mNavigatorTitle.hiddenRightBtn();
            }
        });
        setTopArr();

        setAccentColor();

        initTitle();
        initFragments();
        initViewPager();

        setupTabIcons();

        initEvent();
    }

    /**
     * colorAccent is a framework attribute from API 21, hence the target annotation.
     */
    @TargetApi(21)
    private void setAccentColor() {
        int[] attrsArray = {android.R.attr.colorAccent};
        TypedArray typedArray = getContext().obtainStyledAttributes(attrsArray);
        accentColor = typedArray.getColor(0, 0xFF2882E3);
    }

    /**
     * getTabAt is not null-checked, so this relies on the adapter producing exactly one tab per
     * title.
     */
    private void setupTabIcons() {

        for (int i = 0; i < mTitles.size(); ++i) {
            mTabLayout.getTabAt(i).setCustomView(getTabView(i));
        }
    }

    private void setTopArr() {
        topUnicode[0] = "e677";
        topUnicode[1] = "e676";
        topUnicode[2] = "e602";
        topUnicode[3] = "e678";
    }

    private void initTitle() {
        mTitles = new ArrayList<>();
        mTitles.add(getString(R.string.loreLiberary));
        mTitles.add(getString(R.string.myshare));
        mTitles.add(getString(R.string.sharetome));
        mTitles.add(getString(R.string.recovery));
    }

    private void initFragments() {
        mFragments = new ArrayList<>();
        int i = 0;
        for (String mtitl : mTitles) {
            BaseFragment liberayChildFragment = null;
            String mOperate = null;
            switch (i) {
                case 0: {
                    mOperate = "loreLiberary";
                    break;
                }
                case 1: {
                    mOperate = "LOAD_MYSHARE";
                    break;
                }
                case 2: {
                    mOperate = "LOAD_SHARETOME";
                    break;
                }
                case 3: {
                    mOperate = "LOAD_RECYCLE";
                    break;
                }
            }
            // Every position gets the same fragment class and only the operator argument differs;
            // e.g. position 2 yields LOAD_SHARETOME. A fifth title would fall through the switch
            // and pass a null operator.
            liberayChildFragment = LrCloudFragment_.builder().arg("operator", mOperate).build();
            mFragments.add(liberayChildFragment);
            ++i;
        }
        // The title bar's left button closes the hosting activity rather than popping a fragment.
        mNavigatorTitle.setLeftBtnDrawable(R.drawable.bpm_back, new LBNavigatorTitle.MenuLeftClick() {
            @Override
            public void onMenuLeftClick(View item) {
                getActivity().finish();
            }
        });

    }

    private void initEvent() {
        // Only the custom tab views are recoloured, so setupTabIcons must already have attached
        // them; getCustomView would otherwise return null.
        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                changeTabSelect(tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                changeTabNormal(tab);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

                // Example: on page 0 the user drags right. State goes 1 (flag false) then straight
                // to 0 with no settle, so the activity finishes. A drag that changes page passes
                // through 2, which sets the flag, so the idle state does nothing.
                switch (state) {
                    case 0: {          //静止时候
                        if (mViewPager.getCurrentItem() == 0 && !misScrolled) {
                            getActivity().finish();
                        }
                        // Set after each idle so that a later idle without a fresh drag never
                        // finishes the activity.
                        misScrolled = true;
                        break;
                    }
                    case 1: { //拖拽
                        misScrolled = false;
                        break;
                    }
                    case 2: {//松手后滑动
                        misScrolled = true;
                        break;
                    }
                }
            }
        });
    }

    @Override
    public void onEventMainThread(EventData ev) {
        super.onEventMainThread(ev);
        // Lets the right button reappear after its own click handler hid it.
        if (ev.getOp().equals("CLOUDPrimary")) {
            mNavigatorTitle.showRightBtn();
        }
    }

    private void changeTabSelect(TabLayout.Tab tab) {

        View view = tab.getCustomView();
        int index = tab.getPosition();
        // The views are found by the tags set in getTabView, so the tag values must stay in step
        // with topUnicode and mTitles.
        TextView tvTop = (TextView) view.findViewWithTag(topUnicode[index]);
        TextView tvBottom = (TextView) view.findViewWithTag(mTitles.get(index));
        tvTop.setTextColor(accentColor);
        tvBottom.setTextColor(accentColor);

    }

    private void changeTabNormal(TabLayout.Tab tab) {
        View view = tab.getCustomView();
        int index = tab.getPosition();
        TextView tvTop = (TextView) view.findViewWithTag(topUnicode[index]);
        TextView tvBottom = (TextView) view.findViewWithTag(mTitles.get(index));
        // Reverts both views to the same default colour resource that getTabView uses for
        // unselected tabs.
        tvTop.setTextColor(getResources().getColor(R.color.bpm_default_color));
        tvBottom.setTextColor(getResources().getColor(R.color.bpm_default_color));
    }

    private void initViewPager() {
        // A limit equal to the tab count keeps all four pages alive while switching.
        mViewPager.setOffscreenPageLimit(mTitles.size());
        mViewPager.setAdapter(new ViewPagerAdapter(getFragmentManager(), mFragments, mTitles));
        mTabLayout.setupWithViewPager(mViewPager);
    }


    /**
     * 自定义TabItem
     *
     * @param position
     * @return
     */
    private View getTabView(int position) {
        LinearLayout ll = new LinearLayout(getContext());
        LinearLayout llMenuBottom = new LinearLayout(getContext());

        ll.setOrientation(LinearLayout.VERTICAL);

        TextView tvTop = new TextView(getContext());
        TextView tvBottom = new TextView(getContext());
        tvTop.setTypeface(font);
        tvTop.setTextSize(22);

        // The label size is 4dp converted to pixels by ScreenUtil, so it scales with screen
        // density, while the icon uses a fixed 22.
        tvBottom.setTextSize(ScreenUtil.dip2px(getActivity(), 4));

        tvBottom.setText(mTitles.get(position));
        tvTop.setText(CLJUtils.decodeUnicode(topUnicode[position]));
        tvBottom.setTag(mTitles.get(position));
        tvTop.setTag(topUnicode[position]);

        // Page 0 starts highlighted because the pager opens on it, and the selection listener,
        // added later in initEvent, never fires for that first tab.
        if (position == 0) {
            tvTop.setTextColor(accentColor);
            tvBottom.setTextColor(accentColor);
        } else {
            tvTop.setTextColor(getContext().getResources().getColor(R.color.bpm_default_color));
            tvBottom.setTextColor(getContext().getResources().getColor(R.color.bpm_default_color));
        }

        ll.setGravity(Gravity.CENTER);

        ll.addView(tvTop);
        ll.addView(tvBottom);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ll.getLayoutParams();

        // Each tab is a quarter of the screen width, matching the four titles; ll is wrapped in
        // llMenuBottom so it sits centred inside the returned view.
        LinearLayout.LayoutParams llLayoutParams = new LinearLayout.LayoutParams((RxDeviceUtils.getScreenWidth(getContext())) / 4, LinearLayout.LayoutParams.WRAP_CONTENT);
        ll.setLayoutParams(llLayoutParams);
        ll.setBackgroundResource(R.drawable.clj_recycler_bg);

        tvTop.setGravity(Gravity.CENTER);
        tvBottom.setGravity(Gravity.CENTER);

        llMenuBottom.setGravity(Gravity.CENTER);
        llMenuBottom.addView(ll);

        return llMenuBottom;
    }
}
