/*
 * Shows one inventory task as a header (title, creator, total count) above two tabs, "not counted"
 * and "counted", each backed by a child fragment in a ViewPager. afterView runs a fixed order:
 * load the task and counts, build the titles, build one child fragment per title, attach the
 * pager, then replace each tab's view with a custom title-plus-badge view whose view ids are kept
 * in btnId and badgeId. Selecting a tab restyles it and moves the pager. The menu opens a scan
 * action, and on return the scanned numbers are marked in the DAO and REFRESHASSETDETAIL is
 * posted, which this fragment handles by recounting and rewriting both badges.
 */
package com.evvirio.bpm.inventory.fragment;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.EventHelper;
import com.evvirio.bpm.common.fragment.BaseFragment;
import com.evvirio.bpm.common.widget.LBNavigatorTitle;
import com.evvirio.bpm.common.widget.OperatorPopWindow;
import com.evvirio.bpm.common.widget.ViewPagerAdapter;
import com.evvirio.bpm.custom.rxtools.RxImageUtils;
import com.evvirio.bpm.custom.rxtools.RxSPUtils;
import com.evvirio.bpm.custom.rxtools.view.ActivityScanerCode;
import com.evvirio.bpm.inventory.db.dao.AssetTaskDao;
import com.evvirio.bpm.inventory.db.model.AssetTaskModel;
import com.facebook.react.bridge.UiThreadUtil;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

/**
 * 盘点详情
 */
@EFragment(R.layout.bpm_assets_table)
public class AssetTableFragment extends BaseFragment {
    //标题别名
    private List<String> mTitles;
    //子Fragment
    private ArrayList<Fragment> mFragments;
    /**
     * View ids of each tab's title and badge TextViews, indexed by tab position and filled in
     * getTabView; later lookups use them with findViewById on the tab's custom view, so there is
     * one slot per title and the array length must match mTitles.
     */
    private final int[] btnId = new int[2];
    private final int[] badgeId = new int[2];

    @FragmentArg("TaskId")
    public String taskId;

    @FragmentArg("title")
    public String title;

    @ViewById(R.id.tvDate)
    public TextView tvDate;

    @ViewById(R.id.tvCreater)
    public TextView tvCreater;

    @ViewById(R.id.tv_column)
    public TextView tv_column;

    @ViewById(R.id.assetTab)
    public TabLayout assetTab;

    @ViewById(R.id.assetPager)
    public ViewPager assetPager;

    private AssetTaskDao listDao;

    /**
     * Counts read from the detail DAO for this task; they feed the header total and the two tab
     * badges, and stay 0 if the task is not found.
     */
    private int chekedCount;
    private int unCheckCount;

    /**
     * Replaced in afterView by the theme's colorAccent, with black as the fallback; it only
     * colours the first tab's title when the tab views are first built.
     */
    int accentColor = Color.BLACK;


    private OperatorPopWindow mOperatorPopWindow;

    @AfterViews
    public void afterView() {
        // Reads android.R.attr.colorAccent from the current theme.
        int [] attrsArray = new int [] { android.R.attr.colorAccent};
        TypedArray typedArray  = getContext().obtainStyledAttributes(attrsArray);
        accentColor = typedArray.getColor(0, Color.BLACK);


        //使用默认导航
        mNavigatorTitle.setTitle(title);
        mNavigatorTitle.setLeftBtnDrawable(R.drawable.back, new LBNavigatorTitle.MenuLeftClick() {
            @Override
            public void onMenuLeftClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
        mNavigatorTitle.setRightBtnDrawable(R.drawable.menu_more, new LBNavigatorTitle.MenuRightClick() {
            @Override
            public void onMenuRightClick(View v) {
                initOperatorPopWindow();
            }
        });
        //初始化数据
        setData();
        //初始化Tab
        initTitle();
        //Tab的内容
        initFragments();
        //builUI
        initViewPager();

        // Must follow initViewPager, since setupWithViewPager creates the tabs that getTabAt
        // returns here.
        setupTabIcons();
        initEvent();
    }

    /**
     * When getTask returns null, the header keeps its layout text and both counts stay 0;
     * otherwise the total is the sum of the two counts, e.g. 7 checked plus 3 unchecked shows 10.
     */
    private void setData() {
        listDao = new AssetTaskDao();
        AssetTaskModel taskModel = listDao.getTask(taskId);
        if (taskModel != null) {
            tv_column.setText("盘点表：" + taskModel.FTitle);
            tvDate.setText("制单人：" + taskModel.FUser);
            chekedCount  = listDao.getDetailDao().getCheckedNumber(taskId);
            unCheckCount = listDao.getDetailDao().getUnCheckedNumber(taskId);
            int count = chekedCount + unCheckCount;
            tvCreater.setText("盘点总数：" + count);
        }
    }

    //请求Code
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // 61696 is the request code passed to startActivityForResult in initOperatorPopWindow, so
        // only results from that scanner launch are handled.
        if (requestCode == 61696) {
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //更新tablayout的数字状态数目
                    String[] fnoArr = RxSPUtils.getContent(getContext(), "AssetDataCount").split(";");
                    for (String fno: fnoArr) {
                        listDao.getDetailDao().updateResultAsFno(1, fno, taskId);
                    }
                    //通知资产卡片更新视图
                    EventHelper.post(new EventData("REFRESHASSETDETAIL"));
                }
            });
        }
    }

    private void initEvent() {
        //显示导航条目
        EventHelper.post(new EventData("SHOW_LBNAVIGATOR"));

        //修改tab状态
        assetTab.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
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
    }


    private void initFragments() {
        mFragments = new ArrayList<>();
        int i = 0;
        for (String s : mTitles) {
            // Position 0 gets the unchecked list and every later position gets the checked list,
            // in the same order as mTitles, so the first tab title pairs with AssetUnChekFragment.
            if (i==0) {
                //未盘点
                BaseFragment fragment = AssetUnChekFragment_.builder()
                        .arg("TaskId", taskId)
                        .build();
                mFragments.add(fragment);
            } else {
                //已盘点
                BaseFragment fragment = AssetChekFragment_.builder()
                        .arg("TaskId", taskId)
                        .build();
                mFragments.add(fragment);
            }
            i++;
        }
    }

    private void initViewPager() {
        // With the limit equal to the page count (2), both child fragments stay alive when the
        // user swipes between them.
        assetPager.setOffscreenPageLimit(mTitles.size());
        assetPager.setAdapter(new ViewPagerAdapter(getChildFragmentManager(), mFragments, mTitles));
        assetTab.setupWithViewPager(assetPager);
    }

    private void setupTabIcons() {
        for (int i=0;i<mTitles.size();i++) {
            assetTab.getTabAt(i).setCustomView(getTabView(i));
        }
    }

    private void initTitle() {
        //tab 文本
        mTitles = new ArrayList<>();
        // Tab order here decides both the fragment built in initFragments and the badge count
        // shown in getTabView.
        mTitles.add(getString(R.string.inventory_not));
        mTitles.add(getString(R.string.inventory_already));

    }



    private void changeTabSelect(TabLayout.Tab tab) {
        View view = tab.getCustomView();
        int index = tab.getPosition();
        // Finds the tab's views by the ids recorded in getTabView; the position indexes btnId and
        // badgeId directly.
        TextView button = (TextView) view.findViewById(btnId[index]);
        TextView badgeTx = (TextView) view.findViewById(badgeId[index]);
        button.setTextColor(getResources().getColor(R.color.blue_theme));
        badgeTx.setBackground(getResources().getDrawable(R.drawable.clj_fill_accent));
        // Also moves the pager, so a tap on the custom tab view turns the page as well.
        assetPager.setCurrentItem(index);
    }

    private void changeTabNormal(TabLayout.Tab tab) {
        View view = tab.getCustomView();
        int index = tab.getPosition();
        TextView button = (TextView) view.findViewById(btnId[index]);
        TextView badgeTx = (TextView) view.findViewById(badgeId[index]);
        button.setTextColor(getResources().getColor(R.color.main_default_color));
        badgeTx.setBackground(getResources().getDrawable(R.drawable.clj_fill_gray));
    }

    /**
     * Builds a vertical layout with the title above a badge. Tab 0 starts in the selected style
     * with the unchecked count, and every other tab starts grey with the checked count.
     */
    public View getTabView(int position) {
        LinearLayout ll = new LinearLayout(getContext());
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setGravity(Gravity.CENTER);
        TextView tabButton = new TextView(getContext());
        TextView badgeTv = new TextView(getContext());

        tabButton.setText(mTitles.get(position));
        tabButton.setLines(1);

        // Each view's hash code becomes its id and is stored so that changeTabSelect,
        // changeTabNormal and the event handler can find these same views again.
        btnId[position] = tabButton.hashCode();
        badgeId[position] = badgeTv.hashCode();

        tabButton.setId(btnId[position]);
        tabButton.setGravity(Gravity.CENTER);

        badgeTv.setGravity(Gravity.CENTER);
        badgeTv.setId(badgeId[position]);
        badgeTv.setTextSize(14);

        tabButton.setBackgroundColor(getResources().getColor(R.color.color_white));
        badgeTv.setTextColor(getResources().getColor(R.color.upgrade_window));

        if (position == 0) {
            badgeTv.setText(""+unCheckCount);
            badgeTv.setBackground(getResources().getDrawable(R.drawable.clj_fill_accent));
            tabButton.setTextColor(accentColor);
        } else {
            badgeTv.setText(""+chekedCount);
            badgeTv.setBackground(getResources().getDrawable(R.drawable.clj_fill_gray));
            tabButton.setTextColor(getResources().getColor(R.color.main_default_color));
        }

        ll.addView(tabButton);
        ll.addView(badgeTv);

        // Read after addView, because only then does the badge carry LinearLayout.LayoutParams to
        // cast and resize.
        LinearLayout.LayoutParams llLayoutParams = (LinearLayout.LayoutParams) badgeTv.getLayoutParams();
        llLayoutParams.width = RxImageUtils.dp2px(getContext(), getResources().getDimension(R.dimen.tree_padding));
        llLayoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        badgeTv.setLayoutParams(llLayoutParams);

        return ll;
    }

    @Override
    public void onEventMainThread(EventData event) {
        super.onEventMainThread(event);
        // Reloads both counts and writes them to the badges, unchecked on tab 0 and checked on tab
        // 1, matching getTabView.
        if (event.getOp().equals("REFRESHASSETDETAIL")) {
            chekedCount  = listDao.getDetailDao().getCheckedNumber(taskId);
            unCheckCount = listDao.getDetailDao().getUnCheckedNumber(taskId);
            View view1 = assetTab.getTabAt(0).getCustomView();
            View view2 = assetTab.getTabAt(1).getCustomView();
            TextView badge1 = (TextView) view1.findViewById(badgeId[0]);
            TextView badge2 = (TextView) view2.findViewById(badgeId[1]);
            badge1.setText(""+unCheckCount);
            badge2.setText(""+chekedCount);
        }
    }


    /**
     * 操作事项的弹出窗口
     */
    private void initOperatorPopWindow() {
        // The popup is created once and reused; removeChildren clears the previous button so
        // repeated opens do not stack duplicate items.
        if (mOperatorPopWindow == null) {
            mOperatorPopWindow = new OperatorPopWindow(getActivity());
        }
        mOperatorPopWindow.removeChildren();


        Button item = (Button) View.inflate(getActivity(), R.layout.operator_list_info, null);
        item.setTag(0);
        item.setText("盘点");
        item.setTextSize(16);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOperatorPopWindow.dismiss();
                //调取扫码功能
                RxSPUtils.putContent(getContext(), "AssetDataCount", null);

                Bundle bundle = new Bundle();
                // The scanner receives isFlag=true in its extras.
                bundle.putBoolean("isFlag",true);

                Intent intent = new Intent(getActivity(), ActivityScanerCode.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 61696);
            }
        });
        mOperatorPopWindow.bindButton(item);
        mOperatorPopWindow.show();
    }


}
