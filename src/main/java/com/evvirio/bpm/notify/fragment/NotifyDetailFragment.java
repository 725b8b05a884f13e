/*
 * Hosts a pager with two tabs, unread and read, each a ChildFragment created with its tab index,
 * the notify type and messageType. The title bar's third right button changes with the selected
 * page. On the unread tab it posts "notify_read_all". On the read tab it shows a confirm popup,
 * then calls NotifyDao.deleteNotify for this type and posts "zhihuidatachange" so the lists
 * reload. A "doaction" event appends counts to the tab titles. An "infoClick" event opens
 * InformDetalActivity only when messageType is "2".
 */
package com.evvirio.bpm.notify.fragment;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.PopupWindow;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.EventHelper;
import com.evvirio.bpm.common.fragment.BaseFragment;
import com.evvirio.bpm.common.fragment.ChildFragment;
import com.evvirio.bpm.common.widget.CustomViewPager;
import com.evvirio.bpm.common.widget.LBNavigatorTitle;
import com.evvirio.bpm.common.widget.ViewPagerAdapter;
import com.evvirio.bpm.im.utils.ImUtils;
import com.evvirio.bpm.model.AppItem;
import com.evvirio.bpm.notify.InformDetalActivity;
import com.evvirio.bpm.notify.NotifyType;
import com.evvirio.bpm.notify.db.dao.NotifyDao;
import com.evvirio.bpm.notify.server.NotifyServer;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.bpm_notify_detail)
public class NotifyDetailFragment extends BaseFragment {

    @ViewById(R.id.tabLayout)
    public TabLayout tabLayout;

    /**
     * Compared with equals on each "infoClick" event, so it has to be supplied as an argument.
     */
    @FragmentArg("messageType")
    public String messageType;

    @ViewById(R.id.vp)
    public CustomViewPager mViewPager;

    @FragmentArg("notifyType")
    public NotifyType notifyType;

    /**
     * The order fixes the tab positions: 0 is unread and 1 is read. The ChildFragment index and
     * the position test in onPageSelected both rely on this.
     */
    private List<String> mTitles;

    private ArrayList<Fragment> mFragments;

    private NotifyServer notifyServer;

    @AfterViews
    public void afterViews() {

        notifyServer = new NotifyServer();

        // ViewPager does not call onPageSelected for the page shown first, so the button for page
        // 0 is set up here directly.
        mNavigatorTitle.hiddenRightBtn();
        mNavigatorTitle.showRightBtn3();
        mNavigatorTitle.setRightBtnText3(getString(R.string.read_all), new LBNavigatorTitle.MenuRightClick3() {
            @Override
            public void onMenuRightClick3(View v) {
                EventHelper.post(new EventData("notify_read_all"));
            }
        });

        mNavigatorTitle.setTitle(notifyType.getDescribe());
        // The order matters: initFragments loops over mTitles, and initViewPager needs both lists.
        initTitle();
        initFragments();
        initViewPager();
    }

    private void initTitle() {

        mTitles = new ArrayList<>();

        mTitles.add(getString(R.string.unRead));
        mTitles.add(getString(R.string.read));
    }

    private void initFragments() {

        mFragments = new ArrayList<>();

        int index = 0;

        // The title itself is unused; the loop only yields indexes 0 and 1, one per title.
        for (String title : mTitles) {

            ChildFragment childFragment = ChildFragment.getInstance(null, notifyType, index,messageType);

            mFragments.add(childFragment);

            index++;
        }

        // Back finishes the whole hosting activity rather than popping a back stack.
        mNavigatorTitle.setLeftBtnDrawable(R.drawable.bpm_back, new LBNavigatorTitle.MenuLeftClick() {
            @Override
            public void onMenuLeftClick(View v) {
                getActivity().finish();
            }
        });
    }

    private void initViewPager() {

        // A limit equal to the tab count (2) keeps both child fragments alive while the user
        // switches tabs.
        mViewPager.setOffscreenPageLimit(mTitles.size());
        mViewPager.setAdapter(new ViewPagerAdapter(getFragmentManager(), mFragments, mTitles));
        tabLayout.setupWithViewPager(mViewPager);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                               @Override
                                               public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                                               }

                                               @Override
                                               public void onPageSelected(int position) {
                                                   // Each page change replaces the button's label and
                                                   // click handler.
                                                   if(position==0){
                                                       mNavigatorTitle.setRightBtnText3(getString(R.string.read_all), new LBNavigatorTitle.MenuRightClick3() {
                                                           @Override
                                                           public void onMenuRightClick3(View v) {
                                                               EventHelper.post(new EventData("notify_read_all"));
                                                           }
                                                       });
                                                   }else {
                                                       mNavigatorTitle.setRightBtnText3(getString(R.string.delete_all), new LBNavigatorTitle.MenuRightClick3() {
                                                           @Override
                                                           public void onMenuRightClick3(View v) {
                                                               // The popup is shown at tabLayout. The first
                                                               // listener given to showDeleteWindow confirms and
                                                               // the second cancels; both dismiss the popup first.
                                                               View view= View.inflate(getContext(),R.layout.notify_caozuo,null);

                                                                 final PopupWindow popupWindow=ImUtils.windowShow(tabLayout,view,0f,0f);
                                                               ImUtils.showDeleteWindow(view, new View.OnClickListener() {
                                                                   @Override
                                                                   public void onClick(View view) {
                                                                       popupWindow.dismiss();
                                                                       NotifyDao mNotifyDao=new NotifyDao();
                                                                       // Deletes this type's notifications, with 1 as the
                                                                       // second argument, through a new NotifyDao each
                                                                       // time.
                                                                       mNotifyDao.deleteNotify(notifyType.getType(),1);
                                                                       // InformFragment reloads its list on this op.
                                                                       EventHelper.post(new EventData("zhihuidatachange"));

                                                                   }
                                                               }, new View.OnClickListener() {
                                                                   @Override
                                                                   public void onClick(View view) {
                                                                       popupWindow.dismiss();
                                                                   }
                                                               });

                                                           }
                                                       });

                                                   }
                                               }

                                               @Override
                                               public void onPageScrollStateChanged(int state) {

                                               }
                                           });
    }
    @Override
    public void onEventMainThread(EventData eventData) {

        super.onEventMainThread(eventData);

        String op = eventData.getOp();
        if (op.equals("doaction")) {
            // items must be a String array with at least as many entries as there are tabs. Each
            // label is rebuilt from the base title, so repeated events do not stack counts. For
            // example, title "Read" with items[1] "(4)" becomes "Read(4)".
            String[] number = (String[]) eventData.get("items");
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                tabLayout.getTabAt(i).setText(mTitles.get(i)+number[i]);
            }
        }else if(op.equals("infoClick")){
            // For other messageType values the click is ignored here. The AppItem fields are
            // reused: tpl holds the title, version the send time, describe the content, and
            // operators the OperateParams.
            if(messageType.equals("2")) {
                AppItem appItem=new AppItem();
                appItem.setOperators((String) eventData.get("OperateParams"));
                appItem.setTpl((String) eventData.get("title"));
                appItem.setVersion((String) eventData.get("sendTime"));
                appItem.setDescribe((String)eventData.get("content"));
                Intent intent = new Intent();
                intent.setClass(getContext(), InformDetalActivity.class);
                intent.putExtra("appitem", appItem);
                startActivity(intent);
            }
        }

    }
}
