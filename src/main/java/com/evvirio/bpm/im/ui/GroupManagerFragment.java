/*
 * Shows a group chat's member list and lets the user invite new members or switch the list into
 * swipe-to-delete mode. Members are fetched from ImServer on a background thread, parsed from the
 * response's "data" array into ImGroup objects on the main thread, and held in list_group.
 * createId and powerType are shared state: the response sets createId, and the popup menu reads it
 * to decide which items to show. The menu sets powerType, and the next load stamps it onto each
 * member. Later reloads reuse the existing adapter, triggered by the menu or by "deleteNotify" and
 * "refreshNotify" events.
 */
package com.evvirio.bpm.im.ui;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.fragment.BaseFragment;
import com.evvirio.bpm.common.rxjava.BaseNetObserver;
import com.evvirio.bpm.common.widget.LBNavigatorTitle;
import com.evvirio.bpm.common.widget.touch.ItemTouchHelperExtension;
import com.evvirio.bpm.helper.AppSession;
import com.evvirio.bpm.im.adapter.GroupManagerAdapter;
import com.evvirio.bpm.im.adapter.ImGroupItemTouchHelperCallback;
import com.evvirio.bpm.im.model.ImGroup;
import com.evvirio.bpm.im.server.ImServer;
import com.evvirio.bpm.im.widget.LBRecycleView;
import com.evvirio.bpm.im.widget.PullToRefreshLayout;
import com.evvirio.bpm.im.widget.RestoreListener;
import com.evvirio.bpm.model.RetModel;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@EFragment(resName = "bpm_group_member")
public class GroupManagerFragment extends BaseFragment {

    @FragmentArg("chat_id")
    public String chat_id;

    @FragmentArg("orgname")
    public String groupName;

    @ViewById(resName = "mRecyclerView")
    public LBRecycleView lbRecycleView;

    @ViewById(resName = "pullLayout")
    public PullToRefreshLayout pullLayout;

    @ViewById(resName = "loadmore_view")
    public View loadView;

    private GroupManagerAdapter groupManagerAdapter;

    /**
     * Replaced by a fresh list on every successful load, so the invite action always sees the
     * members from the latest response.
     */
    private List<ImGroup> list_group = new ArrayList<>();

    /**
     * Set to the uid of the member whose "self" flag is true. It stays null until the first load
     * finishes, so opening the menu before then hides the delete item.
     */
    private String createId=null;

    /**
     * Stamped onto every member except the current user on each load. It starts at 69906 and is
     * set to 69904 once the delete menu item is chosen; after that, later reloads keep using
     * 69904.
     */
    private int powerType=69906;

    @AfterViews
    public void afterViews() {
        // The refresh listener, title and menu handlers are set up before the first load. That
        // load passes reset=true, so the adapter and swipe helper are built once here.
        pullLayout.setOnRefreshListener(new RestoreListener());
        mNavigatorTitle.setTitle(groupName);
        initEvent();
        loadGroupMember(true);
    }

    private void initEvent(){
        // Pulling in both directions and the load-more footer are turned off, so the full member
        // list arrives in a single request.
        lbRecycleView.setCanPullUp(false);
        lbRecycleView.setCanPullDown(false);
        loadView.setVisibility(View.GONE);
        mNavigatorTitle.setLeftBtnDrawable(R.drawable.back, new LBNavigatorTitle.MenuLeftClick() {
            @Override
            public void onMenuLeftClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
        mNavigatorTitle.setRightBtnDrawable(R.drawable.menu_blue, new LBNavigatorTitle.MenuRightClick() {
            @Override
            public void onMenuRightClick(View v) {
                final PopupMenu popupMenu = new PopupMenu(getActivity(), mNavigatorTitle, Gravity.END);
                popupMenu.inflate(R.menu.group_pop);
                // Only a user whose uid matches createId sees the second menu item. For everyone
                // else it is retitled and hidden, leaving only the invite item.
                if (!AppSession.getInstance().getUser().getUid().equals(createId)) {
                    MenuItem it = popupMenu.getMenu().getItem(1);
                    it.setTitle(getString(R.string.delete_members));
                    it.setVisible(false);
                }
                MenuItem it = popupMenu.getMenu().getItem(0);
                it.setTitle(getString(R.string.invited_members));
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        switch (menuItem.getItemId()) {
                            case R.id.item_first:
                                // Joins every loaded member uid with a trailing ';', e.g. members
                                // "a" and "b" give "a;b;". The contact picker receives this as
                                // haveUids.
                                StringBuilder uids=new StringBuilder();
                                for (ImGroup imGroup : list_group) {
                                    uids.append(imGroup.getUID()+";");
                                }
                                String haveUids = uids.toString();
                                BaseFragment fragment = AddGroupContactsFragment_.builder()
                                        .arg("display", true)
                                        .arg("isalone", true)
                                        .arg("groupId", chat_id)
                                        .arg("groupName", groupName)
                                        .arg("haveUids", haveUids).build();
                                if (fragment != null) {
                                    // The invite screen is added over this fragment in flBody and
                                    // put on the back stack, so the back button returns here.
                                    getFragmentManager().beginTransaction().add(R.id.flBody, fragment).addToBackStack(null).commitAllowingStateLoss();
                                }
                                break;
                            case R.id.item_second:
                                //左滑删除
                            Toast.makeText(getContext(),"左滑删除",Toast.LENGTH_SHORT).show();
                            // Switches every other member to type 69904 and reloads without reset.
                            // The existing adapter then receives the restamped list through
                            // updateData.
                            powerType=69904;
                            loadGroupMember(false);
                                break;
                            default:
                                break;
                        }
                        // The menu is dismissed and true is returned for both items, marking the
                        // click as consumed.
                        popupMenu.dismiss();
                        return true;
                    }
                });
                popupMenu.show();
            }
        });

    }

    /**
     * With reset true, or while no adapter exists yet, this creates the adapter, layout manager
     * and swipe helper. Otherwise it only pushes new data into the existing adapter.
     */
    private void loadGroupMember(final boolean reset){
        // The request runs on a new thread and results are delivered on the Android main thread,
        // so onNext can touch views and the adapter directly.
        ImServer.getInstance()
                .loadGroupMember(chat_id)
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
                        // The list is cleared before the size check. An empty "data" array
                        // therefore leaves list_group empty while the adapter keeps showing the
                        // previous members.
                        list_group = new ArrayList<>();
                        JSONArray jsonArray = retModel.getResponse().getJSONArray("data");
                        if (jsonArray.size() > 0) {
                            for (Object object : jsonArray) {
                                JSONObject imJs = (JSONObject) object;
                                ImGroup imGroup = new ImGroup();
                                String uid = imJs.getString("id");
                                boolean isSelf = imJs.getBoolean("self");
                                if (isSelf) {
                                    createId = uid;
                                }
                                String userid = imJs.getString("userid");
                                String username = imJs.getString("name");
                                imGroup.setUsername(username);
                                imGroup.setUID(uid);
                                imGroup.setUserid(userid);
                                imGroup.setSelf(isSelf);
                                // The current user's own row always gets 69906, whatever powerType
                                // is currently set to.
                                if (AppSession.getInstance().getUser().getUid().equals(uid)) {
                                    imGroup.setType(69906);
                                }else {
                                    imGroup.setType(powerType);
                                }
                                list_group.add(imGroup);
                            }
                            // A fresh adapter, layout manager and swipe helper are built only on
                            // reset or on the first successful load. Each later load swaps the
                            // data into the same adapter.
                            if (reset || groupManagerAdapter == null){
                                groupManagerAdapter = new GroupManagerAdapter(getContext(), list_group);
                                groupManagerAdapter.setGroupId(chat_id);
                                lbRecycleView.setLayoutManager(new LinearLayoutManager(getContext()));
                                lbRecycleView.setAdapter(groupManagerAdapter);
                                ImGroupItemTouchHelperCallback mCallback = new ImGroupItemTouchHelperCallback();
                                ItemTouchHelperExtension mItemTouchHelper = new ItemTouchHelperExtension(mCallback);
                                mItemTouchHelper.attachToRecyclerView(lbRecycleView);
                                groupManagerAdapter.setItemTouchHelperExtension(mItemTouchHelper);
                            }else {
                                groupManagerAdapter.updateData(list_group,true);
                            }
                        }
                    }
                });
    }

    @Override
    public void onEventMainThread(EventData event) {
        super.onEventMainThread(event);
        String op = event.getOp();
        // Both events reload the list without reset. "deleteNotify" also flags the current IM
        // session for refresh before reloading.
        if(op.equals("deleteNotify"))
        {
            AppSession.getInstance().getCurrentIm().setRefresh(true);
            loadGroupMember(false);
        }
        else if(op.equals("refreshNotify"))
        {
            loadGroupMember(false);
        }
    }
}
