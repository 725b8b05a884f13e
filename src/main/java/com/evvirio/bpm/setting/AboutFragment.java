/*
 * Runs the About screen: it shows the app version and an introduction text and credit line taken
 * from shared preferences. Tapping the introduction row opens a five-page image guide drawn over
 * the screen. Tapping either of the other two introduction rows opens the stored introduction URL
 * in a web-view fragment. The guide closes from its button on the last page, or when the user
 * drags past the last page. misScrolled tracks the current drag so the pager listener can tell
 * those two cases apart.
 */
package com.evvirio.bpm.setting;

import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvirio.bpm.app.LiveBosApplication;
import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.fragment.BaseFragment;
import com.evvirio.bpm.common.utils.AppUtil;
import com.evvirio.bpm.model.AppItem;
import com.evvirio.bpm.qr.fragment.BpmWebView_;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.adapter.StaticPagerAdapter;
import com.jude.rollviewpager.hintview.ColorPointHintView;

import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.lang.StringUtils;

/**
 * 关于页面
 */
@EFragment(R.layout.bpm_about)
public class AboutFragment extends BaseFragment implements View.OnClickListener {
    @ViewById(R.id.version)
    public TextView version;
    @ViewById(R.id.bottom)
    public TextView bottom;
    @ViewById(R.id.introduction)
    public TextView introduction;
    @ViewById(R.id.introduction2)
    public TextView introduction2;
    @ViewById(R.id.introduction3)
    public TextView introduction3;

    @ViewById(R.id.roll_view_pager)
    public RollPagerView roll_view_pager;
    @ViewById(R.id.btn_next)
    public Button btn_next;
    @ViewById(R.id.text_top)
    public TextView text_top;
    @ViewById(R.id.commonTx)
    public TextView commonTx;
    /**
     * Container that holds the guide pager and its button; making it visible or GONE opens or
     * closes the whole guide.
     */
    @ViewById(R.id.roll_layout)
    public View roll_layout;

    /**
     * Starts true. A drag sets it false, and a drag that makes the page move sets it back to true.
     */
    private boolean misScrolled = true;

    @AfterViews
    public void AfterViews() {
        mNavigatorTitle.setTitle(R.string.about_livebpm);

        String versionCode = AppUtil.getVersionName(LiveBosApplication
                .getApplication());
        // Shows the version name with a "V" prefix, so a version name of 1.2 is shown as "V1.2".
        version.setText("V" + versionCode);

        introduction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindRollView();
            }
        });
        // Each preference text replaces the layout's default text only when it is non-empty.
        if (StringUtils.isNotEmpty(dataShare.introName().get()))
            introduction2.setText(getString(R.string.clj_about) + dataShare.introName().get());

        if (StringUtils.isNotEmpty(dataShare.introRight().get()))
            bottom.setText(dataShare.introRight().get());

        // A marquee only scrolls when the view is single-line, selected and focusable; without
        // these steps, long text is only cut off with an ellipsis.
        introduction2.setSingleLine();
        introduction2.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        introduction2.setSelected(true);
        introduction2.setFocusable(true);
        introduction2.setFocusableInTouchMode(true);

        // Both rows share the fragment's onClick, so both open the same introduction link.
        introduction2.setOnClickListener(this);
        introduction3.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        setIntroduce();
    }

    /**
     * 打开简介链接页面
     **/
    private void setIntroduce() {
        // An empty stored URL shows an error and opens nothing; a non-empty URL opens a web view
        // titled with the current introduction2 text.
        String mUrl = dataShare.introUrl().get();
        if (StringUtils.isNotEmpty(mUrl)) {
            String mTitle = introduction2.getText().toString().trim();
            AppItem appItem = new AppItem();
            appItem.setUrl(mUrl);

            // These props are read by the web view through AppItem; the header stays shown and the
            // refresh control is hidden.
            HashMap<String, String> hm = new HashMap<>();
            hm.put("hideHead", "false");
            hm.put("hideRefresh", "true");
            appItem.setProps(hm);

            BaseFragment fragment = BpmWebView_.builder()
                    .arg("display", false).arg("appitem", appItem)
                    .arg("title", mTitle).arg("isalone", false).build();
            if (fragment != null) {

                // Adds the web view on top of this fragment inside flBody instead of replacing it,
                // and pushes it on the back stack so Back returns to About. Allowing state loss
                // avoids an exception if the commit happens after the state is saved.
                getFragmentManager()
                        .beginTransaction()
                        .add(R.id.flBody, fragment).addToBackStack(null)
                        .commitAllowingStateLoss();


            }
        } else {
            showError("无效链接" + mUrl);
        }
    }

    /**
     * Connects the image adapter, a listener that updates the caption for each page, and the dot
     * indicator to the pager.
     */
    private void initRollPaper(final RollPagerView roll_view_pager) {
        final ViewPager mViewPager = roll_view_pager.getViewPager();
        roll_view_pager.setPlayDelay(-1);
        roll_view_pager.setAnimationDurtion(500);
        RollAdapter adapter = new RollAdapter();
        roll_view_pager.setAdapter(adapter);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Positions 0 to 4 match the adapter's five images, and each one sets its own
                // title and text pair. Only the last page, 4, shows the close button.
                if (position == 0) {
                    text_top.setText(R.string.zhuti1);
                    commonTx.setText(R.string.about1);
                }
                if (position == 1) {
                    text_top.setText(R.string.zhuti2);
                    commonTx.setText(R.string.about2);
                }
                if (position == 2) {
                    text_top.setText(R.string.zhuti3);
                    commonTx.setText(R.string.about3);
                }
                if (position == 3) {
                    text_top.setText(R.string.zhuti4);
                    commonTx.setText(R.string.about4);
                }
                if (position == 4) {
                    commonTx.setText(R.string.about5);
                    text_top.setText(R.string.zhuti5);
                    btn_next.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }


            @Override
            public void onPageScrollStateChanged(int state) {
                // Example: on the last page a drag gives DRAGGING, so misScrolled becomes false.
                // No page can follow, so SETTLING never comes and IDLE finds it still false, which
                // closes the guide. On an earlier page, SETTLING sets it to true first, so the
                // guide stays open.
                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE:
                        // 在最后一页继续滑动时关闭引导页
                        if (mViewPager.getCurrentItem() == mViewPager.getAdapter()
                                .getCount() - 1 && !misScrolled) {
                            btn_next.setVisibility(View.GONE);
                            roll_layout.setVisibility(View.GONE);
                        }
                        // Resets the flag after each gesture ends, so the next drag starts from
                        // the same state.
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
        // Bottom padding of 450 px lifts the page dots above the bottom of the pager.
        roll_view_pager.setHintPadding(0, 0, 0, 450);
        roll_view_pager.setHintView(new ColorPointHintView(getContext(),
                Color.BLUE, Color.GRAY));
    }

    /**
     * Builds one centred ImageView for each drawable. The array length sets the page count and so
     * the last index that the listener checks.
     */
    private class RollAdapter extends StaticPagerAdapter {

        int[] picture = {R.drawable.bpm_welcome_01, R.drawable.bpm_welcome_02,
                R.drawable.bpm_welcome_03, R.drawable.bpm_welcome_04,
                R.drawable.bpm_welcome_05,};

        @Override
        public View getView(ViewGroup container, int position) {
            ImageView view = new ImageView(container.getContext());
            view.setImageResource(picture[position]);
            view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return view;
        }

        @Override
        public int getCount() {
            return picture.length;
        }

    }

    /**
     * Shows the guide overlay and sets up its pager every time the introduction row is tapped. The
     * button hides both itself and the overlay.
     */
    private void bindRollView() {
        roll_layout.setVisibility(View.VISIBLE);
        initRollPaper(roll_view_pager);
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_next.setVisibility(View.GONE);
                roll_layout.setVisibility(View.GONE);
            }
        });
    }

}
