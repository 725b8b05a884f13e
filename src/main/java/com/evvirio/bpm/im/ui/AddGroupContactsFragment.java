/*
 * Lets the user pick people from an organisation tree, then either creates a new chat group from
 * them or adds them to an existing group, depending on the display argument. refrshContacts loads
 * one level of the tree, and bindContacts turns the reply into a breadcrumb row and a contact
 * list. Taps on contacts, on the horizontal member strip and on the member grid all edit the
 * shared memberList, which starts with a placeholder entry at index 0. The submit handler
 * therefore skips the first entry, and size checks count one more than the number of picked
 * people. Network calls are subscribed on a new thread and delivered on the main thread, which is
 * where the views are touched.
 */
package com.evvirio.bpm.im.ui;

import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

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
import com.evvirio.bpm.common.utils.KeyBoardUtils;
import com.evvirio.bpm.common.widget.LBNavigatorTitle;
import com.evvirio.bpm.common.widget.LBSearch;
import com.evvirio.bpm.custom.Interface.OnRecyclerViewItemClickListener;
import com.evvirio.bpm.helper.AppSession;
import com.evvirio.bpm.im.server.ImServer;
import com.evvirio.bpm.im.utils.ImUtils;
import com.evvirio.bpm.main.fragment.ContactsFragment;
import com.evvirio.bpm.main.server.NavServer;
import com.evvirio.bpm.model.RetModel;

import java.util.ArrayList;
import java.util.Arrays;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.lang.StringUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@EFragment(R.layout.im_add_group)
public class AddGroupContactsFragment extends BaseFragment {
    /**
     * True when people are added to the existing group named by groupId and groupName; false when
     * a new group is created from the name typed into tvEdit.
     */
    @FragmentArg("display")
    public boolean display;
    @FragmentArg("groupId")
    public String groupId;
    /**
     * Semicolon-separated ids of people already in the group. It is read only when display is
     * true, to hide those people from the contact and search lists.
     */
    @FragmentArg("haveUids")
    public String haveUids;
    @FragmentArg("groupName")
    public String groupName;
    @ViewById(R.id.lbsearch)
    public LBSearch lbsearch;
    @ViewById(R.id.mToolbar)
    public Toolbar mToolbar;
    @ViewById(R.id.tvEdit)
    public EditText tvEdit;
    @ViewById(R.id.titleRecycle)
    public RecyclerView titleRecycle;
    @ViewById(R.id.contactsRecycle)
    public RecyclerView contactsRecycle;
    //选择成员
    @ViewById(R.id.clj_member_list)
    public RecyclerView memberRecycle;
    @ViewById(R.id.groupRecycle)
    public RecyclerView groupRecycle;
    @ViewById(R.id.contentLayout)
    public View contentLayout;
    @ViewById(R.id.search_close_btn)
    public ImageView search_close_btn;

    /**
     * Org id of the level shown last, so that a reload after a removal or after closing the search
     * returns to the same level. It stays null until a drill-down or breadcrumb tap, and is passed
     * to navContacts as is.
     */
    private String pageId = null;
    /**
     * Breadcrumb path for the current level; bindContacts replaces it on every reply.
     */
    private ArrayList<Component> titleList;
    /**
     * Removals replace this with a new list instead of editing it in place, so each adapter is
     * handed the new reference through updateData afterwards.
     */
    private ArrayList<Component> memberList;//成员列表
    private ComponentAdapter memberAdapter;
    private ComponentAdapter titleAdapter;
    private ComponentAdapter contactsAdapter;
    private ComponentAdapter groupAdapter;
    private Handler mHandler;

    /**
     * Installs mToolbar as the support action bar without an up arrow. The cast requires the host
     * activity to be an AppCompatActivity.
     */
    private void initToolbar() {
        AppCompatActivity mAppCompatActivity = (AppCompatActivity) getActivity();
        mAppCompatActivity.setSupportActionBar(mToolbar);
        ActionBar actionBar = mAppCompatActivity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
    }

    /**
     * memberList is created before memberAdd, groupInit and refrshContacts because their callbacks
     * and bindContacts read it.
     */
    @AfterViews
    public void afterViews() {
        initToolbar();
        // btnBack leaves the full grid view opened by tapping grid position 0. It shows the title
        // and content again and reloads the grid from memberList.
        Button btnchange = (Button) mToolbar.findViewById(R.id.btnBack);
        btnchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNavigatorTitle.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.VISIBLE);
                groupUpdate();
            }
        });
        Button tvTitle = (Button) mToolbar.findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.title_activity_member_select));

        memberList = new ArrayList<>();
        // placeholder entry at index 0; selected members follow it
        Component pg = new Component();
        pg.setBaseId(69906);
        memberList.add(pg);
        // The strip and grid are set up first, then refrshContacts(null) requests the starting
        // level with a null id.
        memberAdd();
        groupInit();
        refrshContacts(null);
        // Only a new group needs a name, so when adding to an existing group the name field is
        // hidden and the existing name becomes the title.
        if (!display) {
            mNavigatorTitle.setTitle(R.string.addGroup);
        } else {
            tvEdit.setVisibility(View.GONE);
            mNavigatorTitle.setTitle(groupName);
        }
        mNavigatorTitle.setRightBtnText(R.string.allright, new LBNavigatorTitle.MenuRightClick() {
            @Override
            public void onMenuRightClick(View v) {
                // Collects every entry after index 0, each followed by ';'. For example, picking
                // ids 7 and 12 gives "7;12;" with a trailing separator.
                int i = 0;
                StringBuilder uids = new StringBuilder();
                for (Component bundle : memberList) {
                    if (i >= 1) {
                        uids.append(bundle.getId() + ";");
                    }
                    i++;
                }
                // The server action depends on which IM backend ImUtils reports.
                String action = "RONG".equals(ImUtils.imType()) ? "loadRong" : "loadXMPP";
                if (!display) {
                    String title = tvEdit.getText().toString().trim();
                    // The checks run in this order, and the size includes the placeholder. More
                    // than 30 entries means more than 29 people were picked, and fewer than 2
                    // means nobody was picked. For example, 30 entries (29 people) passes. After
                    // the size check, the trimmed name must be non-empty and at most 15
                    // characters.
                    if (memberList.size() > 30) {
                        showError(getResources().getString(R.string.maxAddMember));
                    } else if (memberList.size() < 2) {
                        showError(getResources().getString(R.string.noMember));
                    } else if (StringUtils.isEmpty(title)) {
                        showError(getResources().getString(R.string.emptyGroupName));
                    } else if (title.length() > 15) {
                        showError(getResources().getString(R.string.longChar));
                    } else {
                        // The dialog opened here is closed in onNext on success and again in
                        // onCompleted.
                        showRXDialog("");
                        ImServer.getInstance()
                                .createGroup(action, title, uids.toString())
                                .subscribeOn(Schedulers.newThread())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new BaseNetObserver<RetModel>() {
                                    // When the stream completes without error, onCompleted runs
                                    // after onNext. It hides the keyboard from the name field and
                                    // closes the dialog, even when the reply was not a success.
                                    @Override
                                    public void onCompleted() {
                                        KeyBoardUtils.hideKeyBoard(
                                                getContext(), tvEdit);
                                        hideRXDialog();
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        super.onError(e);
                                    }

                                    @Override
                                    public void onNext(RetModel retModel) {
                                        // Only a successful reply leaves the screen. It shows the
                                        // navigation tab again, pops this fragment, reports
                                        // success and posts refreshNotify. A failed reply does
                                        // nothing here.
                                        if (retModel.isSuccess()) {
                                            AddGroupContactsFragment.this.hideRXDialog();
                                            EventHelper.post(new EventData("shownavtab"));
                                            getFragmentManager().popBackStack();
                                            showMessage(getResources().getString(R.string.addGroupSuccess));
                                            EventHelper.post(new EventData("refreshNotify"));
                                        }
                                    }
                                });
                    }
                } else {
                    showRXDialog("");
                    String mUids = uids.toString();
                    // Sends the existing group's id and name along with the picked uids.
                    ImServer.getInstance().joinGroup(action, groupId, groupName, mUids)
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new BaseNetObserver<RetModel>() {
                                // After the join completes, this flags the current IM session for
                                // a refresh.
                                @Override
                                public void onCompleted() {
                                    hideRXDialog();
                                    AppSession.getInstance().getCurrentIm().setRefresh(true);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                }

                                @Override
                                public void onNext(RetModel retModel) {
                                    // On success this pops back and posts refreshNotify. Unlike
                                    // the create path, it does not post shownavtab.
                                    if (retModel.isSuccess()) {
                                        hideRXDialog();
                                        getFragmentManager().popBackStack();
                                        EventHelper.post(new EventData("refreshNotify"));
                                    }
                                }
                            });
                }
            }
        });
        // Ends a search: clears the text, hides the close button, shows the breadcrumb again and
        // reloads the level in pageId, because search results replaced that level's list.
        search_close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImUtils.hideKeyBoard(getActivity());
                lbsearch.setText("");
                search_close_btn.setVisibility(View.GONE);
                titleRecycle.setVisibility(View.VISIBLE);
                lbsearch.setFocusable(false);
                refrshContacts(pageId);
            }
        });
        // Every change to non-empty text starts a new contactSearch, and the results go to
        // searchList. Clearing the text only shows the breadcrumb again; the list keeps the last
        // results until the close button reloads the level.
        lbsearch.setOnSearchTextListener(new LBSearch.SearchTextListener() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                if (!TextUtils.isEmpty(charSequence)) {
                    AddGroupContactsFragment.this.search_close_btn.setVisibility(View.VISIBLE);
                    AddGroupContactsFragment.this.titleRecycle.setVisibility(View.GONE);
                    NavServer.getInstance()
                            .contactSearch(charSequence.toString())
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new BaseNetObserver<RetModel>() {
                                @Override
                                public void onCompleted() {
                                    // After each search completes, the search box is made
                                    // unfocusable.
                                    lbsearch.setFocusable(false);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                }

                                @Override
                                public void onNext(RetModel retModel) {
                                    searchList(retModel);
                                }
                            });
                } else {
                    AddGroupContactsFragment.this.titleRecycle.setVisibility(View.VISIBLE);
                }
            }
        });

        // The back arrow shows the navigation tab again and pops this fragment without sending
        // anything.
        mNavigatorTitle.setLeftBtnDrawable(R.drawable.bpm_back, new LBNavigatorTitle.MenuLeftClick() {
            @Override
            public void onMenuLeftClick(View v) {
                EventHelper.post(new EventData("shownavtab"));
                getFragmentManager().popBackStack();
            }
        });
    }


    //选择
    private void memberAdd() {
        // Horizontal strip of selected entries. It starts empty and is filled from memberList by
        // check_active events and after removals. Tapping an entry removes it through
        // memberUpdate.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        memberAdapter = new ComponentAdapter(getContext(), new ArrayList<Component>(),
                R.layout.im_member_list);
        memberRecycle.setLayoutManager(linearLayoutManager);
        memberRecycle.setAdapter(memberAdapter);
        memberAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                ImUtils.hideKeyBoard(getActivity());
                Component parcelable = (Component) memberAdapter.getGeneralParcelables().get(position);
                memberUpdate(parcelable);
            }
        });

    }

    /**
     * Removes every entry whose baseId equals the tapped one, then refreshes the strip and hides
     * it once fewer than 2 entries remain. For example, [placeholder, A, B] with A tapped becomes
     * [placeholder, B], size 2, so the strip stays. The current level is reloaded so that
     * bindContacts recomputes the row ticks.
     */
    private void memberUpdate(Component parcelable) {
        ArrayList<Component> members = memberList;
        memberList = new ArrayList<>();
        for (Component parces : members) {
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
     * Reads data.children, data.self and data.parent from the reply. As side effects it replaces
     * titleList and rebinds the breadcrumb row, and it returns the contacts to show.
     */
    private ArrayList<Component> bindContacts(RetModel model) {
        JSONObject jsonObject = model.getResponse();
        JSONObject dataJs = jsonObject.getJSONObject("data");

        JSONArray dataArray = dataJs.getJSONArray("children");
        JSONObject selfJs = dataJs.getJSONObject("self");
        JSONArray parent = dataJs.getJSONArray("parent");
        Component titleSelf = new Component();
        titleList = new ArrayList<>();
        // Each parent whose isEmpty is false becomes a crumb with its id and name, and self is
        // appended last with only a name and no id. For example, parents Company and Sales plus
        // self Team give the crumbs Company, Sales, Team. With no parents, the only crumb is self.
        if (parent.size() > 0) {
            for (Object parentObject : parent) {
                JSONObject js = (JSONObject) JSON.toJSON(parentObject);
                Component titlePatrent = new Component();
                if (!js.getBoolean("isEmpty")) {
                    titlePatrent.setId(js.getString("id"));
                    titlePatrent.setGeneralName(js.getString("name"));
                    titleList.add(titlePatrent);
                }
            }
            titleSelf.setGeneralName(selfJs.getString("name"));
            titleList.add(titleSelf);

        } else {
            Component titlePatrent = new Component();
            titlePatrent.setGeneralName(selfJs.getString("name"));
            titleList.add(titlePatrent);
        }
        bindTitleRecycle();
        ArrayList<Component> componentArrayList = new ArrayList<>();
        if (dataArray != null) {
            for (Object object : dataArray) {
                JSONObject js = (JSONObject) JSON.toJSON(object);
                String id = js.getString("id");
                boolean isOrg = js.getBoolean("isOrg");
                Component contact = new Component();
                contact.setId(id);
                contact.setDiffer(isOrg);
                contact.setGeneralName(js.getString("name"));
                contact.setSelected(false);
                // Only people get a baseId, parsed from the same id as a long. A person is shown
                // ticked if any memberList entry has that baseId, which keeps ticks correct across
                // reloads and drill-downs.
                if (!isOrg) {
                    long imuid = js.getLong("id");
                    contact.setGeneralUrl(js.getString("picture"));
                    contact.setGeneralBg(js.getString("subName"));
                    contact.setBaseId(imuid);
                    if (memberList.size() > 0) {
                        for (Component member : memberList) {
                            if (member.getBaseId() == imuid) {
                                contact.setSelected(true);
                            }
                        }
                    }
                }
                if (display) {
                    // When adding to an existing group, people whose id appears in haveUids are
                    // hidden; each id in that string is compared whole. Orgs are always
                    // kept so the user can drill down.
                    if (!Arrays.asList(haveUids.split(";")).contains(id) || isOrg) {
                        // For example, with haveUids "3;15;" the split gives 3 and 15, because
                        // trailing empty strings are dropped. Person 5 is kept, while person 15 is
                        // hidden.
                        componentArrayList.add(contact);
                    }
                } else {
                    // In create mode every entry, person or org, is kept.
                    if (isOrg || !display) {
                        componentArrayList.add(contact);
                    }
                }

            }
        }

        return componentArrayList;
    }


    /**
     * Builds a new horizontal adapter over titleList on each reply. If the crumb names joined
     * together exceed 21 characters, it scrolls to the last crumb so the current level stays
     * visible. Tapping a crumb reloads that level with the crumb's id.
     */
    private void bindTitleRecycle() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        titleAdapter = new ComponentAdapter(getContext(), titleList, R.layout.bpm_contactstitle_item);
        titleRecycle.setNestedScrollingEnabled(false);
        titleRecycle.setLayoutManager(linearLayoutManager);
        titleRecycle.setAdapter(titleAdapter);
        StringBuilder stringBuilder = new StringBuilder();
        for(Component parcelable :titleList){
            stringBuilder.append(parcelable.getGeneralName());
        }

        String title =stringBuilder.toString();
        if(title.length()>21){
            LinearLayoutManager manager = (LinearLayoutManager) titleRecycle.getLayoutManager();
            ContactsFragment.MoveToPosition(manager, titleList.size() - 1);
        }

        titleAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Component parcelable = (Component) titleAdapter.getGeneralParcelables().get(position);
                String orgId = parcelable.getId();
                refrshContacts(orgId);
            }
        });
    }

    /**
     * A grid of 5 columns that starts with one empty item; groupUpdate later fills it with
     * memberList, so position 0 is the placeholder. Tapping position 0 hides the content and title
     * to show the grid alone. Any other position removes that person as memberUpdate does, and
     * also refreshes the grid.
     */
    private void groupInit() {
        ArrayList<Component> list = new ArrayList<>();
        Component pg = new Component();
        list.add(pg);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 5);
        groupAdapter = new ComponentAdapter(getContext(), list, R.layout.im_add_group_list);
        groupRecycle.setLayoutManager(gridLayoutManager);
        groupRecycle.setAdapter(groupAdapter);
        groupAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (position == 0) {
                    contentLayout.setVisibility(View.GONE);
                    mNavigatorTitle.setVisibility(View.GONE);
                } else {
                    Component parcelable = (Component) groupAdapter.getGeneralParcelables().get(position);
                    ArrayList<Component> members = memberList;
                    memberList = new ArrayList<>();
                    for (Component parces : members) {
                        if (parces.getBaseId() != parcelable.getBaseId()) {
                            memberList.add(parces);
                        }
                    }
                    memberAdapter.updateData(memberList);
                    groupUpdate();
                    if (memberList.size() < 2) {
                        memberRecycle.setVisibility(View.GONE);
                    }
                    refrshContacts(pageId);
                }

            }
        });
    }


    /**
     * Shows memberList in the grid, placeholder included, so grid positions match memberList
     * indices.
     */
    private void groupUpdate() {
        groupAdapter.updateData(memberList);
    }


    /**
     * check_active is posted after a contact is selected, and the strip is refreshed here rather
     * than in the click handler. With more than 6 entries (5 people plus the placeholder), the
     * strip scrolls to its last entry.
     */
    @Override
    public void onEventMainThread(EventData event) {
        super.onEventMainThread(event);
        if (event.getOp().equals("check_active")) {
            memberAdapter.updateData(memberList);
            if (memberList.size() > 6) {
                LinearLayoutManager manager = (LinearLayoutManager) memberRecycle.getLayoutManager();
                ContactsFragment.MoveToPosition(manager, memberList.size() - 1);
            }
        }
    }

    /**
     * pageId is set before the request, so it already names the new level even if the request
     * fails. Each reply builds a new contactsAdapter with its own click listener.
     */
    private void refrshContacts(String id) {
        pageId = id;
        NavServer.getInstance()
                .navContacts(id)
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
                    public void onNext(final RetModel retModel) {
                        ArrayList<Component> contactsList = bindContacts(retModel);
                        contactsAdapter = new ComponentAdapter(getContext(), contactsList, R.layout.bpm_bindcontacts_item);
                        contactsRecycle.setNestedScrollingEnabled(false);
                        contactsRecycle.setLayoutManager(new LinearLayoutManager(getContext()));
                        contactsRecycle.setAdapter(contactsAdapter);
                        contactsAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                ImUtils.hideKeyBoard(getActivity());
                                Component parcelable = (Component) contactsAdapter.getGeneralParcelables().get(position);
                                String id = parcelable.getId();
                                // Orgs, marked by the differ flag, open that level. People toggle
                                // their selection.
                                if (((Component) contactsAdapter.getGeneralParcelables().get(position)).isDiffer()) {
                                    refrshContacts(id);
                                } else {
                                    // Selecting marks the row and appends it to memberList. A size
                                    // of 2 means this is the first person, so the strip becomes
                                    // visible. The strip's content is updated later through the
                                    // check_active event.
                                    if (!parcelable.isSelected()) {
                                        parcelable.setSelected(true);
                                        contactsAdapter.notifyItemChanged(position, parcelable);
                                        contactsAdapter.notifyDataSetChanged();
                                        memberList.add(parcelable);
                                        if (memberList.size() == 2) {
                                            memberRecycle.setVisibility(View.VISIBLE);
                                        }
                                        EventHelper.post(new EventData("check_active"));
                                    } else {
                                        // Deselecting removes by baseId as memberUpdate does and
                                        // updates the strip directly. No reload is needed because
                                        // the row's flag is cleared in place.
                                        ArrayList<Component> members = memberList;
                                        memberList = new ArrayList<>();
                                        for (Component parces : members) {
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
     * Maps search results with the same fields, ticks and haveUids filter as bindContacts, but
     * builds no breadcrumb. It swaps the data of the adapter made by the last refrshContacts, so
     * that adapter's click listener handles taps on results. Nothing changes when children is
     * absent.
     */
    private void searchList(RetModel model) {
        JSONObject jsonObject2 = model.getResponse();
        JSONObject dataJs = jsonObject2.getJSONObject("data");

        JSONArray dataArray = dataJs.getJSONArray("children");
        ArrayList<Component> componentArrayList = new ArrayList<>();
        if (dataArray != null) {
            for (Object object : dataArray) {
                Component contact = new Component();
                JSONObject js = (JSONObject) JSON.toJSON(object);
                String id = js.getString("id");
                boolean isOrg = js.getBoolean("isOrg");
                contact.setId(id);
                contact.setDiffer(isOrg);
                contact.setSelected(false);
                contact.setGeneralName(js.getString("name"));
                if (!isOrg) {
                    contact.setGeneralBg(js.getString("subName"));
                    contact.setGeneralUrl(js.getString("picture"));
                    long imuid = js.getLong("id");
                    contact.setBaseId(imuid);
                    if (memberList.size() > 0) {
                        for (Component member : memberList) {
                            if (member.getBaseId() == imuid) {
                                contact.setSelected(true);
                            }
                        }
                    }
                }
                if (display) {
                    if (!Arrays.asList(haveUids.split(";")).contains(id) || isOrg) {
                        componentArrayList.add(contact);
                    }
                } else {
                    if (isOrg || !display) {
                        componentArrayList.add(contact);
                    }
                }
            }
            contactsAdapter.updateData(componentArrayList);
        }
    }


    /**
     * Pops the child fragment manager's stack and returns false to the caller.
     */
    @Override
    public boolean onBackPressed() {
        getChildFragmentManager().popBackStack();
        return false;
    }


}
