/*
 * Builds a three-tab daily report screen: a TabLayout bound to a CustomViewPager that holds a
 * DailyListFragment for the logged-in user and two SubordinateFragment pages. Each tab is drawn as
 * a custom button with a tinted top icon. afterView runs setup in a fixed order, because each step
 * reads arrays or lists filled by an earlier one. Selecting a tab recolours its button with the
 * accent colour, updates the navigator title and shows the statistics button only on the first
 * tab. A SubordinateDaily event pushes a DailyListFragment for the component carried in the event
 * over flBody.
 */
package com.evvirio.bpm.daily.fragment;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.Component;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.fragment.BaseFragment;
import com.evvirio.bpm.common.utils.CLJUtils;
import com.evvirio.bpm.common.utils.LogUtils;
import com.evvirio.bpm.common.utils.ScreenUtil;
import com.evvirio.bpm.common.widget.CustomViewPager;
import com.evvirio.bpm.common.widget.LBNavigatorTitle;
import com.evvirio.bpm.common.widget.ViewPagerAdapter;
import com.evvirio.bpm.daily.StatisticsActivity_;
import com.evvirio.bpm.helper.AppSession;
import com.evvirio.bpm.im.utils.ImUtils;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.bpm_daily)
public class DailyInitialFragment extends BaseFragment {


    /**
     * Parallel arrays indexed by tab position 0 to 2. btnId holds the view ids assigned in
     * getTabView; selectDraw and nomaltDraw hold the icon resources for the selected and
     * unselected states. Their length of 3 must match the number of titles added in initTitle.
     */
    private final int[] btnId = new int[3];
    private final int[] selectDraw = new int[3];
    private final int[] nomaltDraw = new int[3];

    private ArrayList<Fragment> mFragments;
    private List<String> mTitles;
    /**
     * ARGB int applied to the selected tab's text and icon. setAccentColor replaces it with the
     * theme's colorAccent and keeps the same literal as the fallback when the theme lacks that
     * attribute.
     */
    private int accentColor = -14122269;

    @ViewById(R.id.mViewpager)
    public CustomViewPager mViewPager;

    @ViewById(R.id.mTabLayout)
    public TabLayout mTabLayout;

    String userId = null;

    @AfterViews
    public void afterView(){

        // Captured once and reused by the statistics button and by the first page's Component.
        userId = AppSession.getInstance().getUser().getUid();

        mNavigatorTitle.setTitle(R.string.my_daily);
        mNavigatorTitle.setRightBtnText(R.string.statistics, new LBNavigatorTitle.MenuRightClick() {
            @Override
            public void onMenuRightClick(View v) {
                //统计
                Intent intent = new Intent(getActivity(), StatisticsActivity_.class);
                intent.putExtra("userid", userId);
                startActivity(intent);
            }
        });
        // Must run before setupTabIcons, because getTabView tints tab 0 with accentColor straight
        // away.
        setAccentColor();
        initTitle();//初始化tab标题
        initSelectDraw(); //选中图片
        initNormalDraw();//普通图片
        initFragments();
        initViewPager();
        setupTabIcons();
        initEvent();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setAccentColor() {
        // Only one attribute is requested, so index 0 in getColor below refers to colorAccent.
        int[] attrsArray = new int[]{
                android.R.attr.colorAccent,
        };
        TypedArray typedArray = getContext().obtainStyledAttributes(attrsArray);
        accentColor = typedArray.getColor(0, -14122269);
    }

    private void setupTabIcons() {//设置标签View
        // Relies on initViewPager having run: setupWithViewPager creates one tab per adapter page,
        // so getTabAt(i) exists for every title index.
        for (int i = 0; i < mTitles.size(); i++) {
            mTabLayout.getTabAt(i).setCustomView(getTabView(i));
        }
    }

    private void initTitle() {
        mTitles = new ArrayList<>();
        mTitles.add(getString(R.string.my_daily));
        mTitles.add(getString(R.string.branch_daily));
        mTitles.add(getString(R.string.follow_daily));

    }

    private void initSelectDraw() {
        selectDraw[0] = R.drawable.svg_people_list_select;
        selectDraw[1] = R.drawable.svg_group_select;
        selectDraw[2] = R.drawable.svg_friend_famous_select;
    }

    private void initNormalDraw() {
        nomaltDraw[0] = R.drawable.svg_people_list_gray;
        nomaltDraw[1] = R.drawable.svg_group_gray;
        nomaltDraw[2] = R.drawable.svg_friend_famous_gray;
    }

    private void initFragments() {
        mFragments = new ArrayList<>();
        int i = 0;
        // The loop uses the titles only to count positions. Index 0 becomes the logged-in user's
        // list with enabled false, so that page hides its own title bar. Indexes 1 and 2 become
        // SubordinateFragment pages with different init keys, and any further title would also get
        // an initAttention page.
        for (String s : mTitles) {
            if (i == 0) {
                String userName = AppSession.getInstance().getUser().getUserName();
                Component model = new Component();
                model.setId(userId);
                model.setGeneralName(userName);

                DailyListFragment dailyListFragment = DailyListFragment.getInstance(false, model,1);
                mFragments.add(dailyListFragment);
            } else if (i == 1) {

                SubordinateFragment subordinateFragment = SubordinateFragment.getInstance("initSubordinate");
                mFragments.add(subordinateFragment);
            } else {

                SubordinateFragment subordinateFragment = SubordinateFragment.getInstance("initAttention");
                mFragments.add(subordinateFragment);
            }
            i++;
        }
        // The back button hides the keyboard before finishing the host activity, so the soft
        // keyboard does not stay open over the previous screen.
        mNavigatorTitle.setLeftBtnDrawable(R.drawable.bpm_back, new LBNavigatorTitle.MenuLeftClick() {
            @Override
            public void onMenuLeftClick(View v) {
                ImUtils.hideKeyBoard(getActivity());
                getActivity().finish();
            }
        });
    }

    /**
     * 事件处理
     */
    private void initEvent() {
        // onTabReselected is left empty, so tapping the current tab changes nothing.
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
    }

    /**
     * event Event回调
     *
     * @param event
     */
    @Override
    public void onEventMainThread(EventData event) {
        super.onEventMainThread(event);
        // Other ops are left to the base class call above.
        if (event.getOp().equals("SubordinateDaily")) {
            Component mode = (Component) event.get("model");
            DailyListFragment dailyListFragment = DailyListFragment.getInstance(true, mode,1);

            // The fragment is added rather than replaced, so the pager stays underneath and back
            // pops the overlay. commitAllowingStateLoss lets the commit go through even after the
            // activity state was saved.
            getFragmentManager().beginTransaction().add(R.id.flBody, dailyListFragment).addToBackStack(null).commitAllowingStateLoss();

        }
    }

    private void changeTabSelect(TabLayout.Tab tab) {
        View view = tab.getCustomView();
        int position = tab.getPosition();

        mNavigatorTitle.setTitle(mTitles.get(position));
        // Finds the button by the id that getTabView stored in btnId for this position, so every
        // tab's custom view must already exist.
        Button btn = (Button) view.findViewById(btnId[position]);
        btn.setTextColor(accentColor);
        ColorStateList colorStateList = createColorStateList(accentColor, accentColor, R.color.main_default_color, R.color.main_default_color);
        Drawable drawable = CLJUtils.setTintDrawable(getResources().getDrawable(selectDraw[position]), colorStateList);
        btn.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        // Keeps the pager in step when a tab is tapped rather than swiped.
        mViewPager.setCurrentItem(position);//设置指定显示页面
        // Statistics applies to the logged-in user, so it is offered only on the first page.
        if (position == 0) {
            mNavigatorTitle.showRightBtn();
        } else {
            mNavigatorTitle.hiddenRightBtn();
        }
    }


    private void changeTabNormal(TabLayout.Tab tab) {
        View view = tab.getCustomView();
        int position = tab.getPosition();

        Button btn = (Button) view.findViewById(btnId[position]);
        btn.setTextColor(getResources().getColor(R.color.main_default_color));
        Drawable drawbleOne = CLJUtils.onTintDrawable(getContext(), nomaltDraw[position], R.color.main_default_color);
        btn.setCompoundDrawablesWithIntrinsicBounds(null, drawbleOne, null, null);

    }

    private void initViewPager() {//设置ViewPager 滑动缓存和adapter
        // The limit equals the page count, so all three pages stay alive and keep their state
        // while the user switches tabs.
        mViewPager.setOffscreenPageLimit(mTitles.size());
        mViewPager.setAdapter(new ViewPagerAdapter(getFragmentManager(), mFragments, mTitles));
        mTabLayout.setupWithViewPager(mViewPager);
    }

    /**
     * 返回tab上的View
     *
     * @param position
     * @return
     */
    public View getTabView(int position) {
        LinearLayout ll = new LinearLayout(getContext());
        Button tabButton = new Button(getContext());
        ll.setGravity(Gravity.CENTER);
        tabButton.setClickable(false);
        tabButton.setGravity(Gravity.CENTER);
        tabButton.setText(mTitles.get(position));
        tabButton.setLines(1);
        // The button's hashCode is used as its view id and remembered in btnId, so the selection
        // callbacks can find the button inside the tab's LinearLayout.
        btnId[position] = tabButton.hashCode();
        tabButton.setId(btnId[position]);
        Drawable drawable;
        int txSize = ScreenUtil.dip2px(getActivity(), 4.5f );
        LogUtils.w("===================" + txSize);
        tabButton.setTextSize(txSize);
        // Tab 0 starts as the selected tab, so it gets the tinted selected icon and accent text.
        // The other tabs get the untinted grey icon and the default text colour.
        if (position == 0) {
            ColorStateList colorStateList = createColorStateList(accentColor, accentColor, R.color.main_default_color, R.color.main_default_color);
            drawable = CLJUtils.setTintDrawable(getResources().getDrawable(selectDraw[position]), colorStateList);
            tabButton.setTextColor(accentColor);
        } else {
            drawable = getResources().getDrawable(nomaltDraw[position]);
            tabButton.setTextColor(getResources().getColor(R.color.main_default_color));
        }

        tabButton.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        tabButton.setBackgroundColor(getResources().getColor(R.color.color_white));
        ll.addView(tabButton);
        return ll;

    }


    /**
     * ColorStateList uses the first row of states whose attributes all match the view, so row
     * order decides the result. Pressed and enabled gives pressed, enabled and focused gives
     * focused, and enabled alone gives normal. Focused alone gives focused, window focus gives
     * unable, and the empty row catches everything else with normal. For example, an enabled,
     * unpressed, unfocused button stops at row 2 and gets normal.
     */
    private ColorStateList createColorStateList(int normal, int pressed, int focused, int unable) {
        int[] colors = new int[]{pressed, focused, normal, focused, unable, normal};
        int[][] states = new int[6][];
        states[0] = new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled};
        states[1] = new int[]{android.R.attr.state_enabled, android.R.attr.state_focused};
        states[2] = new int[]{android.R.attr.state_enabled};
        states[3] = new int[]{android.R.attr.state_focused};
        states[4] = new int[]{android.R.attr.state_window_focused};
        states[5] = new int[]{};
        ColorStateList colorList = new ColorStateList(states, colors);
        return colorList;
    }

}
