/*
 * Screen for picking people to follow and for viewing the current follow list, driven by server
 * calls whose results come back on the main thread through Rx. onCreate loads the follow list into
 * groupRecycle, sets up an empty horizontal member strip and loads the root contacts level.
 * Tapping an organization loads that level, tapping a person toggles them in memberList, and the
 * breadcrumb and search box change what contactsRecycle shows. memberList is shared by every path:
 * index 0 is a placeholder, selection marks are recomputed from it by baseId whenever a level or
 * search result is bound, and the set button sends the ids of the rest. Events handled in
 * onEventMainThread refresh the member strip and reload the follow list.
 */
package com.evvirio.bpm.schedule;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.Component;
import com.evvirio.bpm.common.ComponentAdapter;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.EventHelper;
import com.evvirio.bpm.common.activity.BaseFragmentActivity;
import com.evvirio.bpm.common.rxjava.BaseNetObserver;
import com.evvirio.bpm.common.widget.ItemTouchHelperCallback;
import com.evvirio.bpm.common.widget.LBNavigatorTitle;
import com.evvirio.bpm.common.widget.LBSearch;
import com.evvirio.bpm.common.widget.touch.ItemTouchHelperExtension;
import com.evvirio.bpm.custom.Interface.OnRecyclerViewItemClickListener;
import com.evvirio.bpm.main.fragment.ContactsFragment;
import com.evvirio.bpm.main.server.NavServer;
import com.evvirio.bpm.model.RetModel;
import com.evvirio.bpm.schedule.server.ScheduleServer;

import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ScheduleFollowActivity extends BaseFragmentActivity {
    private RecyclerView contactsRecycle, groupRecycle, titleRecycle, memberRecycle;
    private ImageView search_close_btn;
    private ComponentAdapter contactsAdapter, groupAdapter, memberAdapter;
    private Button btnColledSet, tvbutton, tvTitle;
    private ComponentAdapter titleAdapter;
    /**
     * Id of the contacts level last requested, null for the root. Reloading with it redraws the
     * same level after a search is closed or a member is removed.
     */
    private String pageId = null;
    /**
     * Breadcrumb entries for the current level. Rebuilt on every bindContacts call and handed to a
     * new titleAdapter.
     */
    private ArrayList<Component> titleList;
    /**
     * Reused buffer for the comma-joined ids sent by the set button. Cleared before each build.
     */
    private StringBuilder uids = null;
    private LBSearch lbsearch;
    /**
     * People chosen for the member strip. Index 0 is a placeholder added in initView, so size 1
     * means nobody is chosen. Removal paths replace the list with a filtered copy instead of
     * editing it in place.
     */
    private ArrayList<Component> memberList;
    /**
     * Main pane. Hidden together with the title bar while the add-follow pane is showing.
     */
    private View contentLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedule_follow);
        uids = new StringBuilder();
        initView();
        // initView must run first because followInit, memberAdd and refrshContacts use the views
        // and memberList it creates; after that the three loads proceed independently.
        followInit(true);
        memberAdd();
        refrshContacts(null);
    }

    private void initView() {
        mNavigatorTitle.setTitle("我的关注");
        mNavigatorTitle.setLeftBtnDrawable(R.drawable.bpm_back, new LBNavigatorTitle.MenuLeftClick() {
            @Override
            public void onMenuLeftClick(View view) {
                finish();
            }
        });
        // The right button swaps the main pane and title bar out for the add-follow pane; tvbutton
        // or a notify_ok event swaps them back.
        mNavigatorTitle.setRightBtnDrawable(R.drawable.clj_add, new LBNavigatorTitle.MenuRightClick() {
            @Override
            public void onMenuRightClick(View view) {
                //添加关注
                contentLayout.setVisibility(View.GONE);
                mNavigatorTitle.setVisibility(View.GONE);
            }
        });
        contentLayout = findViewById(R.id.contentLayout);
        tvTitle = (Button) findViewById(R.id.tvTitle);
        tvTitle.setText("添加关注");
        tvbutton = (Button) findViewById(R.id.tvbutton);
        tvbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mNavigatorTitle.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.VISIBLE);
            }
        });
        btnColledSet = (Button) findViewById(R.id.btnColledSet);
        btnColledSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 关注管理事件，跳过首个占位成员
                uids.setLength(0);
                // Skips index 0, the placeholder, and sends getId rather than baseId. Members
                // [placeholder, A, B] with ids "7" and "9" give "7,9," with a trailing comma; only
                // the placeholder gives an empty string.
                int i = 0;
                for(Component bundle : memberList){
                    if(i != 0) {
                        uids.append(bundle.getId()+",");
                    }
                    i++;
                }
                // uids holds only the members chosen now, so a follow ended since is not sent again.
                followUpdate(uids.toString());
            }
        });
        contactsRecycle = (RecyclerView) findViewById(R.id.contactsRecycle);
        groupRecycle = (RecyclerView) findViewById(R.id.groupRecycle);
        titleRecycle = (RecyclerView) findViewById(R.id.titleRecycle);
        memberRecycle = (RecyclerView) findViewById(R.id.clj_member_list);
        search_close_btn = (ImageView) findViewById(R.id.search_close_btn);
        lbsearch = (LBSearch) findViewById(R.id.lbsearch);
        memberList = new ArrayList<>();
        //占位成员
        Component bundle = new Component();
        // Placeholder at index 0: the set button skips it, and the strip is shown only once a
        // second entry exists.
        bundle.setBaseId(69906);
        memberList.add(bundle);
        search_close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyBoard();
                lbsearch.setText("");
                search_close_btn.setVisibility(View.GONE);
                titleRecycle.setVisibility(View.VISIBLE);
                lbsearch.setFocusable(false);
                // Reloads the level that was showing before the search, which restores its rows
                // and breadcrumb.
                refrshContacts(pageId);
            }
        });
        lbsearch.setOnSearchTextListener(new LBSearch.SearchTextListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Non-empty text hides the breadcrumb and shows the close button. Empty text only
                // restores the breadcrumb and sends no request, so the last results stay listed.
                if (!TextUtils.isEmpty(s)) {
                    search_close_btn.setVisibility(View.VISIBLE);
                    titleRecycle.setVisibility(View.GONE);
                } else {
                    titleRecycle.setVisibility(View.VISIBLE);
                    return;
                }
                //搜索回调
                final String key = s.toString();
                // A request goes out on every text change, so replies can arrive out of order.
                NavServer.getInstance().contactSearch(key)
                        .subscribeOn(Schedulers.newThread())//请求在新的线程中执行
                        .observeOn(AndroidSchedulers.mainThread())//请求完成后在主线程更显UI
                        .subscribe(new BaseNetObserver<RetModel>() {
                            @Override
                            public void onCompleted() {
                                lbsearch.setFocusable(false);
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                            }

                            @Override
                            public void onNext(RetModel retModel) {
                                // Drops a reply whose query no longer matches the box. For
                                // example, typing "ab" and then "abc" means a late reply for "ab"
                                // is ignored.
                                if (!TextUtils.equals(key, lbsearch.getText())) {
                                    return;
                                }
                                searchList(retModel);
                            }
                        });
            }
        });
    }

    /**
     * Fetches the follow list and shows it in groupRecycle. Rows are gathered in onNext and bound
     * only in onCompleted, which relies on Rx calling onCompleted after the last onNext. On error
     * onCompleted is not called, so the shown list stays as it was. isCreate true builds the
     * adapter and swipe helper; false reuses groupAdapter, which an earlier successful true call
     * must have created.
     */
    private void followInit(final boolean isCreate) {
        final ArrayList<Component> componentList = new ArrayList<>();
        ScheduleServer.getInstance().scheduleFollow()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseNetObserver<RetModel>() {
                    @Override
                    public void onCompleted() {
                        if (isCreate) {
                            groupAdapter = new ComponentAdapter(ScheduleFollowActivity.this, componentList, R.layout.im_group_item);
                            groupRecycle.setNestedScrollingEnabled(false);
                            groupRecycle.setLayoutManager(new LinearLayoutManager(ScheduleFollowActivity.this));
                            groupRecycle.setAdapter(groupAdapter);
                            // Swipe support comes from this helper, which is attached to the list
                            // and also handed to the adapter.
                            ItemTouchHelperCallback mCallback = new ItemTouchHelperCallback();
                            ItemTouchHelperExtension mItemTouchHelper = new ItemTouchHelperExtension(mCallback);
                            mItemTouchHelper.attachToRecyclerView(groupRecycle);
                            groupAdapter.setItemTouchHelperExtension(mItemTouchHelper);
                        } else {
                            groupAdapter.updateData(componentList);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }

                    @Override
                    public void onNext(RetModel retModel) {
                        // Each data item becomes a row marked differ, with uid as baseId plus
                        // photo and name; the flag value is passed to the adapter as given.
                        JSONArray dataArray = retModel.getResponse().getJSONArray("data");
                        for (Object object : dataArray) {
                            Component component = new Component();
                            JSONObject js = (JSONObject) JSON.toJSON(object);
                            long uid = js.getLong("uid");
                            String photo = js.getString("photo");
                            String name = js.getString("name");
                            component.setFlag(69904);
                            component.setDiffer(true);
                            component.setBaseId(uid);
                            component.setGeneralUrl(photo);
                            component.setGeneralName(name);
                            componentList.add(component);
                        }
                    }
                });
    }
    /**
     * Passes the string exactly as the set button built it, trailing comma included.
     */
    private void followUpdate(String uids){
        ScheduleServer.getInstance().scheduleUpdate(uids);
    }
    /**
     * Sets up the horizontal member strip with an empty list. It is filled from memberList only on
     * a check_active event or a removal. Tapping a chip removes that person.
     */
    private void memberAdd() {
        LinearLayoutManager ly = new LinearLayoutManager(this);
        ly.setOrientation(LinearLayoutManager.HORIZONTAL);
        memberAdapter = new ComponentAdapter(this, new ArrayList<>(), R.layout.im_member_list);
        memberRecycle.setLayoutManager(ly);
        memberRecycle.setAdapter(memberAdapter);
        memberAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                hideKeyBoard();
                Component parcelable = (Component) memberAdapter.getGeneralParcelables().get(position);
                memberUpdate(parcelable);
            }
        });
    }

    /**
     * Removes every memberList entry whose baseId equals the tapped one, so duplicates with that
     * baseId all go. The strip hides once only the placeholder is left (size below 2). The current
     * level is then reloaded so its selection marks are recomputed from the new list.
     */
    private void memberUpdate(Component parcelable) {
        ArrayList<Component> list = memberList;
        memberList = new ArrayList<>();
        for (Component parces : list) {
            if (parces.getBaseId() != parcelable.getBaseId()) {
                memberList.add(parces);
            }
        }
        memberAdapter.updateData(memberList);
        if (memberList.size() < 2) {
            memberRecycle.setVisibility(View.GONE);
        }
        refrshContacts(pageId);
    }

    /**
     * Turns a navContacts reply into the breadcrumb and the contact rows. data must hold parent
     * and self, which are read without checks; a missing children array just yields an empty row
     * list. As a side effect it replaces titleList and rebinds the breadcrumb before building the
     * rows.
     */
    private ArrayList<Component> bindContacts(RetModel retModel) {
        JSONObject jsonObject = retModel.getResponse();
        JSONObject dataJs = (JSONObject) jsonObject.getJSONObject("data");
        // 子集
        JSONArray dataArray = dataJs.getJSONArray("children");
        // 自己
        JSONObject selfJs = dataJs.getJSONObject("self");
        //遍历父集
        JSONArray parent = dataJs.getJSONArray("parent");
        Component titleSelf;
        titleSelf = new Component();
        titleList = new ArrayList<>();
        // Parents marked isEmpty are skipped, and the rest are added in reply order with self last
        // and no id set. With no parents, the breadcrumb is just the user's own name.
        if (parent.size() > 0) {
            Component titlePatrent;
            for (Object parent2 : parent) {
                JSONObject js = (JSONObject) JSON.toJSON(parent2);
                titlePatrent = new Component();
                if (!js.getBoolean("isEmpty")) {
                    titlePatrent.setId(js.getString("id"));
                    titlePatrent.setGeneralName(js.getString("name"));
                    titleList.add(titlePatrent);
                }
            }
            titleSelf.setGeneralName(selfJs.getString("name"));
            titleList.add(titleSelf);
        } else {
            //当前登陆用户没有组织
            Component titlePatrent;
            titlePatrent = new Component();
            titlePatrent.setGeneralName(selfJs.getString("name"));
            titleList.add(titlePatrent);
        }
        bindTitleRecycle();
        ArrayList<Component> componentArrayList = new ArrayList<>();
        if (dataArray != null) {
            for (Object object : dataArray) {
                JSONObject js = (JSONObject) JSON.toJSON(object);
                boolean isOrg = js.getBoolean("isOrg");
                // Equivalent to isOrg || has id: organizations are always kept, and people only
                // when they carry an id.
                if ((js.containsKey("id") && !isOrg) || isOrg) {
                    Component component = new Component();
                    component.setId(js.getString("id"));
                    // differ records isOrg. The click handler uses it to choose between drilling
                    // down and toggling selection.
                    component.setDiffer(isOrg);
                    component.setGeneralName(js.getString("name"));
                    component.setSelected(false);
                    if (!isOrg) {
                        // A person's string id is also read as a long baseId. That is the key
                        // matched against memberList here and in every removal.
                        long imuid = js.getLong("id");
                        component.setGeneralUrl(js.getString("picture"));
                        component.setBaseId(imuid);
                        // Marks the row selected when any chosen member has the same baseId, so a
                        // level loaded later shows earlier picks as checked.
                        if (memberList.size() > 0) {
                            for (Component member : memberList) {
                                if (member.getBaseId() == imuid) {
                                    component.setSelected(true);
                                }
                            }
                        }
                    }
                    componentArrayList.add(component);
                }
            }
        }
        return componentArrayList;
    }

    /**
     * Builds a fresh horizontal adapter over titleList on each call. When the joined names exceed
     * 21 characters, it asks ContactsFragment.MoveToPosition for the last crumb so the current
     * level stays visible. For example, "Head Office" + "Sales" + "Alice Wong" is 11 + 5 + 10 =
     * 26.
     */
    private void bindTitleRecycle() {
        LinearLayoutManager ly = new LinearLayoutManager(this);
        ly.setOrientation(LinearLayoutManager.HORIZONTAL);
        titleAdapter = new ComponentAdapter(this, titleList, R.layout.bpm_contactstitle_item);
        titleRecycle.setNestedScrollingEnabled(false);
        titleRecycle.setLayoutManager(ly);
        titleRecycle.setAdapter(titleAdapter);
        //标题过长处理
        StringBuilder stringBuilder = new StringBuilder();
        for (Component parcelable : titleList) {
            stringBuilder.append(parcelable.getGeneralName());
        }
        String title = stringBuilder.toString();
        if (title.length() > 21) {
            LinearLayoutManager mgr = (LinearLayoutManager) titleRecycle.getLayoutManager();
            ContactsFragment.MoveToPosition(mgr, titleList.size() - 1);
        }
        titleAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                //跳转到所点组织
                String orgId = ((Component) titleAdapter.getGeneralParcelables().get(position)).getId();
                // Tapping a crumb loads the contacts for that crumb's id, which also rebuilds the
                // breadcrumb.
                refrshContacts(orgId);
            }
        });
    }

    @Override
    public void onEventMainThread(EventData event) {
        super.onEventMainThread(event);
        // check_active is posted after a contact is selected. It rebinds the strip to memberList
        // and, beyond six entries (placeholder included), moves to the last one. delfeed_ok and
        // notify_ok reload through followInit(false), which needs groupAdapter from the first
        // load. notify_ok also brings back the pane hidden by the add button.
        String op = event.getOp();
        if (op.equals("check_active")) {
            //更新人员选中状态
            memberAdapter.updateData(memberList);
            if (memberList.size() > 6) {
                LinearLayoutManager mgr = (LinearLayoutManager) memberRecycle.getLayoutManager();
                ContactsFragment.MoveToPosition(mgr, memberList.size() - 1);
            }
        } else if (op.equals("delfeed_ok")) {
            //关注删除事件
            followInit(false);
        }else if (op.equals("notify_ok")){
            //添加关注
            mNavigatorTitle.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.VISIBLE);
            followInit(false);
            showMessage("已添加关注");
        }
    }

    private void hideKeyBoard() {
        // peekDecorView returns null before the window's decor view exists, and then there is no
        // keyboard to hide.
        View mv = getWindow().peekDecorView();
        if (mv != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(mv.getWindowToken(), 0);
        }

    }

    /**
     * Loads the contacts level for id, null for the root, and rebinds contactsRecycle with a new
     * adapter and click listener on each reply. pageId is set before the request, so it holds the
     * requested id even if the request fails.
     */
    void refrshContacts(String id) {
        pageId = id;
        //请求导航
        NavServer.getInstance().navContacts(id)
                .subscribeOn(Schedulers.newThread())//请求在新的线程中执行
                .observeOn(AndroidSchedulers.mainThread())//请求完成后在主线程更显UI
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
                        ArrayList<Component> contactsList = bindContacts(retModel);
                        contactsAdapter = new ComponentAdapter(ScheduleFollowActivity.this, contactsList, R.layout.bpm_bindcontacts_item);
                        contactsRecycle.setNestedScrollingEnabled(false);
                        contactsRecycle.setLayoutManager(new LinearLayoutManager(ScheduleFollowActivity.this));
                        contactsRecycle.setAdapter(contactsAdapter);
                        contactsAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                hideKeyBoard();
                                Component parcelable = (Component) contactsAdapter.getGeneralParcelables().get(position);
                                String id = parcelable.getId();
                                // Organization rows drill into their level; person rows toggle
                                // selection.
                                if (((Component) contactsAdapter.getGeneralParcelables().get(position)).isDiffer()) {
                                    refrshContacts(id);
                                } else {
                                    if (!parcelable.isSelected()) {
                                        parcelable.setSelected(true);
                                        contactsAdapter.notifyItemChanged(position, parcelable);
                                        contactsAdapter.notifyDataSetChanged();
                                        // After this add, size 2 means this is the first real pick
                                        // after the placeholder, so the strip becomes visible. The
                                        // check_active event then rebinds the strip.
                                        memberList.add(parcelable);
                                        if (memberList.size() == 2) {
                                            memberRecycle.setVisibility(View.VISIBLE);
                                        }
                                        EventHelper.post(new EventData("check_active"));
                                    } else {
                                        // Deselecting filters memberList by baseId into a new
                                        // list, as memberUpdate does, and hides the strip when
                                        // only the placeholder remains.
                                        ArrayList<Component> list = memberList;
                                        memberList = new ArrayList<>();
                                        for (Component parces : list) {
                                            if (parces.getBaseId() != parcelable.getBaseId()) {
                                                memberList.add(parces);
                                            }
                                        }
                                        memberAdapter.updateData(memberList);
                                        parcelable.setSelected(false);
                                        contactsAdapter.notifyItemChanged(position, parcelable);
                                        contactsAdapter.notifyDataSetChanged();
                                        if (memberList.size() < 2) {
                                            memberRecycle.setVisibility(View.GONE);
                                        }
                                    }
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Shows search results in the existing contactsAdapter, so a refrshContacts reply must already
     * have created it. Unlike bindContacts, it keeps every child and leaves the breadcrumb alone.
     * It also sets selected from isOrg before checking memberList, and people additionally get
     * subName as generalBg. When children is absent, the previous rows stay.
     */
    private void searchList(RetModel retModel) {
        JSONObject jsonObject = retModel.getResponse();
        JSONObject dataJs = (JSONObject) jsonObject.getJSONObject("data");
        JSONArray dataArray = dataJs.getJSONArray("children");
        ArrayList<Component> componentArrayList = new ArrayList<>();
        if (dataArray != null) {
            for (Object object : dataArray) {
                Component component = new Component();
                JSONObject js = (JSONObject) JSON.toJSON(object);
                boolean isOrg = js.getBoolean("isOrg");
                component.setId(js.getString("id"));
                component.setSelected(isOrg);
                component.setDiffer(isOrg);
                component.setGeneralName(js.getString("name"));
                if ((js.containsKey("id") && !isOrg)) {
                    component.setGeneralBg(js.getString("subName"));
                    component.setGeneralUrl(js.getString("picture"));
                    long imuid = js.getLong("id");
                    component.setBaseId(imuid);
                    if (memberList.size() > 0) {
                        for (Component member : memberList) {
                            if (member.getBaseId() == imuid) {
                                component.setSelected(true);
                            }
                        }
                    }
                }
                componentArrayList.add(component);
            }
            contactsAdapter.updateData(componentArrayList);
        }
    }

}
