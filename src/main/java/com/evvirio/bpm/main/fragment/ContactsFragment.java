/*
 * Shows an organization contact directory with a breadcrumb row of parent units, a list of child
 * units and people, and a server-side search; when the session's IM is a third-party one it adds
 * two more tabs, IM friends in sections and IM group chats. Each list is filled by an RxJava call
 * that runs on a new thread and is handled on the main thread. The reply is parsed with fastjson
 * into Component or ContactInfo objects and bound to a new or existing adapter. Tapping a unit
 * reloads the directory at that unit through refrshContacts, which records the id in pageId.
 * Tapping a person fetches details and opens ViewActivity_. The IM lists reload on tab clicks, on
 * resume and on bus events, partly gated by a refresh flag kept in AppSession.
 */
package com.evvirio.bpm.main.fragment;

import android.content.Intent;
import android.content.res.TypedArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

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
import com.evvirio.bpm.common.widget.ItemTouchHelperCallback;
import com.evvirio.bpm.common.widget.LBNavigatorTitle;
import com.evvirio.bpm.common.widget.LBSearch;
import com.evvirio.bpm.common.widget.touch.ItemTouchHelperExtension;
import com.evvirio.bpm.custom.Interface.OnRecyclerViewItemClickListener;
import com.evvirio.bpm.helper.AppSession;
import com.evvirio.bpm.im.adapter.ExpandableListAdapter;
import com.evvirio.bpm.im.server.ImServer;
import com.evvirio.bpm.im.ui.AddGroupContactsFragment_;
import com.evvirio.bpm.im.widget.NewListView;
import com.evvirio.bpm.main.ViewActivity_;
import com.evvirio.bpm.main.server.NavServer;
import com.evvirio.bpm.model.RetModel;
import com.evvirio.bpm.model.mould.ContactInfo;
import com.evvirio.bpm.smack.db.ChatDao;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.lang.StringUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * AndroidAnnotations generates the ContactsFragment_ subclass, which inflates bpm_nav_contacts,
 * injects the annotated views and the fragment argument, and then calls afterViews.
 */
@EFragment(R.layout.bpm_nav_contacts)
public class ContactsFragment extends BaseFragment {

    /**
     * Filled from the "title" fragment argument and shown in the navigator title once the views
     * are ready.
     */
    @FragmentArg("title")
    public String title;
    /**
     * Holds either the current unit's children or the search hits; a new adapter is installed on
     * each load instead of updating the old one.
     */
    @ViewById(R.id.contactsRecycle)
    public RecyclerView contactsRecycle;

    /**
     * Horizontal breadcrumb of parent units plus the current unit; it is hidden while a search
     * query is typed or another tab is shown.
     */
    @ViewById(R.id.titleRecycle)
    public RecyclerView titleRecycle;
    /**
     * The three tab buttons get listeners only in bindThirdTM, so they react only in third-party
     * IM mode.
     */
    @ViewById(R.id.orgLayoutBtn)
    public Button orgLayoutBtn;
    @ViewById(R.id.groupLayoutBtn)
    public Button groupLayoutBtn;
    @ViewById(R.id.friendLayoutBtn)
    public Button friendLayoutBtn;
    /**
     * IM group-chat list, filled by initGroup and later updated by refreshGrop.
     */
    @ViewById(R.id.groupRecycle)
    public RecyclerView groupRecycle;
    /**
     * Expandable list of IM friends, one section per friend group.
     */
    @ViewById(R.id.expanded_list)
    public NewListView expanded_list;
    /**
     * Created inside initGroup's reply handler, so it stays null until a first group load
     * succeeds; refreshGrop checks for null before updating it.
     */
    private ComponentAdapter groupRecyclerAdapter;
    /**
     * Created when the first friend load completes; refreshFriends only updates it once it exists.
     */
    private ExpandableListAdapter expandableListAdapter;

    /**
     * Container of the three tab buttons, made visible only in third-party IM mode.
     */
    @ViewById(R.id.moudleRecycle)
    public LinearLayout moudleRecycle;

    @ViewById(R.id.lbsearch)
    public LBSearch lbsearch;
    /**
     * Clears the search; it is shown only while the query text is non-empty.
     */
    @ViewById(R.id.search_close_btn)
    public ImageView  search_close_btn;
    /**
     * IM kind read from the session in afterViews. Only "RONG" and "XMPP" lead to IM requests; any
     * other value, including null when the mode is off, makes every IM loader return without a
     * call.
     */
    private String ImTye;

    /**
     * Unit id of the last directory load, replayed when the search is closed; null for the first
     * load.
     */
    private String pageId = null;

    /**
     * Highlight color for the selected tab, replaced by the theme's colorAccent in afterViews.
     */
    private int accentColor=0xff0000;

    /**
     * Runs once the views are injected: starts the first directory load, sets the title, sets up
     * the IM tabs when enabled, and wires the search box. Each request answers later on the main
     * thread, so the directory and IM lists can fill in any order.
     */
    @AfterViews
    public void afterViews() {
        final View decorView = getActivity().getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

        // Retrieve the current theme color
        int[] attrs = {android.R.attr.colorAccent};
        // Reads the theme attribute; if the theme does not define colorAccent, getColor returns
        // the 0xff0000 fallback.
        TypedArray ta = getContext().obtainStyledAttributes(attrs);
        accentColor = ta.getColor(0, 0xff0000);//这里的第二个参数为默认颜色


        // A null id is passed straight to navContacts for the first level and is also what pageId
        // holds afterwards.
        refrshContacts(null);
        mNavigatorTitle.setTitle(title);

        // The add button, IM loads and tabs exist only for a third-party IM; otherwise the tab bar
        // stays hidden and ImTye stays null.
        if (AppSession.getInstance().getCurrentIm().isThirdTM()) {
            ImTye = AppSession.getInstance().getCurrentIm().getIM_WITCH();
            // The add button posts "hidenavtab" on the event bus before adding the group-contacts
            // picker on top of flBody with a back-stack entry, so Back removes it again.
            mNavigatorTitle.setRightBtnDrawable(R.drawable.addb, new LBNavigatorTitle.MenuRightClick() {
                @Override
                public void onMenuRightClick(View v) {
                    EventHelper.post(new EventData("hidenavtab"));
                    // display=false and isalone=true are handed to the picker as fragment
                    // arguments; how they are used lives in AddGroupContactsFragment_.
                    BaseFragment fragment = AddGroupContactsFragment_.builder().arg("display", false).arg("isalone", true).build();
                    if (fragment != null) {
                        // commitAllowingStateLoss lets the add go through even after the activity
                        // saved its state, at the cost that the change can be lost if the activity
                        // is recreated.
                        getFragmentManager().beginTransaction().add(
                                R.id.flBody, fragment).addToBackStack(null).commitAllowingStateLoss();
                    }
                }
            });
            // Friends and groups load in parallel; each reply handler binds only its own view.
            initFriends();
            initGroup();
            moudleRecycle.setVisibility(View.VISIBLE);
            // Tab listeners are attached last, once ImTye is known, because the friend and group
            // tabs call loaders that read it.
            bindThirdTM();
        }

        // Closing the search hides the keyboard, empties the box, restores the breadcrumb and
        // reloads the unit held in pageId, which refrshContacts then stores again unchanged.
        search_close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyBoard();
                lbsearch.setText("");
                search_close_btn.setVisibility(View.GONE);
                titleRecycle.setVisibility(View.VISIBLE);
                // After this the box no longer takes focus.
                lbsearch.setFocusable(false);
                refrshContacts(pageId);
            }
        });
        lbsearch.setOnSearchTextListener(new LBSearch.SearchTextListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the text only restores the breadcrumb; the list keeps showing the last
                // hits until the close button reloads the unit.
                if (!TextUtils.isEmpty(s)) {
                    search_close_btn.setVisibility(View.VISIBLE);
                    titleRecycle.setVisibility(View.GONE);
                    // Every text change starts its own request, and a reply is shown only while
                    // the text still equals its query.
                    final String key = s.toString();
                    // Sends the whole current text as the query; no delay or throttling is
                    // applied, so each keystroke is one request.
                    NavServer
                            .getInstance()
                            .contactSearch(key)
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new BaseNetObserver<RetModel>() {
                                @Override
                                public void onCompleted() {
                                    // Every completed search also makes the box unfocusable, the
                                    // same as the close button does.
                                    lbsearch.setFocusable(false);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                }

                                @Override
                                public void onNext(RetModel retModel) {
                                    // Example: typing "ab" fires queries "a" and "ab"; if the
                                    // reply for "a" arrives last, its key no longer equals the
                                    // text and it is dropped, so "ab" hits stay on screen.
                                    if (!TextUtils.equals(key, lbsearch.getText())) {
                                        return;
                                    }
                                    searchList(retModel);
                                }
                            });
                }else {
                    titleRecycle.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    /**
     * 隐藏键盘
     */
    private void hideKeyBoard() {
        // peekDecorView returns null while the window has no decor yet, in which case the keyboard
        // is left alone.
        View mv = getActivity().getWindow().peekDecorView();
        if (mv != null) {
            InputMethodManager inputmanger = (InputMethodManager) getActivity().getSystemService(getContext().INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(mv.getWindowToken(), 0);
        }
    }


    /**
     * Rebuilds the breadcrumb row with a new adapter on every directory load; tapping any crumb
     * reloads the directory at that crumb's id.
     */
    private void bindTitleRecycle(ArrayList<Component> titleList) {
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        final ComponentAdapter componentAdapter = new ComponentAdapter(getContext(), titleList, R.layout.bpm_contactstitle_item);
        titleRecycle.setNestedScrollingEnabled(false);
        titleRecycle.setLayoutManager(linearLayoutManager);
        titleRecycle.setAdapter(componentAdapter);
        // The names are joined only to measure length. With crumbs "Headquarters" (12 chars) and
        // "Engineering" (11) the total is 23, above 21, so the row moves to its last crumb to keep
        // the current unit in view; at 21 or fewer it stays at the start.
        StringBuilder stringBuilder = new StringBuilder();
        for (Component parcelable : titleList) {
            stringBuilder.append(parcelable.getGeneralName());
        }
        String title = stringBuilder.toString();
        if (title.length() > 21) {
            LinearLayoutManager manager = (LinearLayoutManager) titleRecycle.getLayoutManager();
            MoveToPosition(manager, titleList.size() - 1);
        }

        componentAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The crumb for the current unit is built in bindContacts without setId, so
                // tapping it passes whatever getId returns for an unset Component.
                String orgId = ((Component) componentAdapter.getGeneralParcelables().get(position)).getId();
                refrshContacts(orgId);
            }
        });
    }

    /**
     * Loads one directory level. On reply, bindContacts parses it and also redraws the breadcrumb;
     * then a new adapter replaces the list. Tapping a unit loads the next level through this same
     * method, and tapping a person opens the detail screen through loadContactInfo.
     */
    private void refrshContacts(final String id) {
        // Stored before the request starts, so closing the search while this load is pending
        // replays the same id.
        pageId = id;
        NavServer
                .getInstance()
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
                    public void onNext(RetModel retModel) {
                        final ArrayList<Component> contactsList = bindContacts(retModel);
                        final ComponentAdapter componentAdapter = new ComponentAdapter(getContext(), contactsList, R.layout.bpm_bindcontacts_item);
                        contactsRecycle.setNestedScrollingEnabled(false);
                        contactsRecycle.setLayoutManager(new LinearLayoutManager(getContext()));
                        contactsRecycle.setAdapter(componentAdapter);
                        componentAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                String id = ((Component) componentAdapter.getGeneralParcelables().get(position)).getId();
                                // isDiffer holds the child's isOrg flag as set in bindContacts, so
                                // true means a unit to drill into.
                                if (((Component) componentAdapter.getGeneralParcelables().get(position)).isDiffer()) {
                                    refrshContacts(id);
                                } else {
                                    loadContactInfo((Component) componentAdapter.getGeneralParcelables().get(position));
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Expects response.data with self, parent and children. self and parent are read and used
     * without null checks, so both must be present; children may be missing, which gives an empty
     * list.
     */
    private ArrayList<Component> bindContacts(RetModel retModel) {
        JSONObject dataJs = retModel.getResponse();
        JSONObject dataJs2=  dataJs.getJSONObject("data");
        JSONArray dataArray = dataJs2.getJSONArray("children");
        JSONObject selfJs =dataJs2.getJSONObject("self");
        JSONArray  parent = dataJs2.getJSONArray("parent");
        ArrayList<Component> titleList = new ArrayList<>();
        Component titleSelf  = new Component();
        // With parents, each parent not flagged isEmpty becomes a crumb in server order and self
        // is appended last; without parents, self is the only crumb. Example: parents [A,
        // B(isEmpty), C] give crumbs A, C, self.
        if (parent.size() > 0) {
            for (Object parentObject : parent) {
                Component titlePatrent = new Component();
                JSONObject js = (JSONObject) JSON.toJSON(parentObject);
                // isEmpty must be present in every parent, because the Boolean from getBoolean is
                // unboxed into a primitive.
                boolean isEmpty = js.getBoolean("isEmpty");

                if (!isEmpty) {
                    String id = js.getString("id");
                    String name = js.getString("name");
                    titlePatrent.setId(id);
                    titlePatrent.setGeneralName(name);
                    titleList.add(titlePatrent);
                }
            }
            titleSelf.setGeneralName(selfJs.getString("name"));
            titleList.add(titleSelf);
        }else {
            Component titlePatrent = new Component();
            titlePatrent.setGeneralName(selfJs.getString("name"));
            titleList.add(titlePatrent);
        }
        // The breadcrumb is bound here while parsing, before the children list is returned to the
        // caller.
        bindTitleRecycle(titleList);
        ArrayList<Component> componentArrayList = new ArrayList<>();
        if (dataArray != null) {
            for (Object object : dataArray) {
                Component component = new Component();
                JSONObject js = (JSONObject) JSON.toJSON(object);
                // isOrg is unboxed too, so each child must carry it.
                boolean isOrg = js.getBoolean("isOrg");
                String id = js.getString("id");
                component.setId(id);
                component.setDiffer(isOrg);
                String generalName = js.getString("name");
                component.setGeneralName(generalName);
                // Only people, not units, get a picture URL.
                if (!isOrg) {
                    String picture = js.getString("picture");
                    component.setGeneralUrl(picture);
                }
                // userid is optional; without it the general key is left unset.
                if (js.containsKey("userid")) {
                    String userId = js.getString("userid");
                    component.setGeneralKey(userId);
                }
                componentArrayList.add(component);
            }
        }
        return componentArrayList;
    }

    /**
     * Shows search hits in contactsRecycle with the same item layout as a directory level but
     * leaves the breadcrumb and pageId untouched. Here isOrg goes into setSelected, not setDiffer,
     * and the click handler reads isSelected to match; changing one side alone would send units to
     * the detail screen or people to a directory load.
     */
    private void searchList(RetModel retModel) {
        JSONObject dataJs = retModel.getResponse();
        JSONObject dataJs2=  dataJs.getJSONObject("data");
        JSONArray dataArray = dataJs2.getJSONArray("children");
        ArrayList<Component> componentArrayList = new ArrayList<>();
        // If children is missing, no adapter is installed, so the previous list stays on screen.
        if (dataArray != null) {
            for (Object object : dataArray) {
                Component component = new Component();
                JSONObject js = (JSONObject) JSON.toJSON(object);
                boolean isOrg = js.getBoolean("isOrg");
                String id = js.getString("id");
                component.setId(id);
                component.setSelected(isOrg);
                String generalName = js.getString("name");
                component.setGeneralName(generalName);
                if (!isOrg) {
                    // For people, subName is stored in the general background field next to the
                    // picture URL.
                    String subName = js.getString("subName");
                    component.setGeneralBg(subName);
                    String picture = js.getString("picture");
                    component.setGeneralUrl(picture);
                }
                if (js.containsKey("userid")) {
                    String userId = js.getString("userid");
                    component.setGeneralKey(userId);
                }
                componentArrayList.add(component);
            }
            final ComponentAdapter componentAdapter = new ComponentAdapter(getContext(), componentArrayList, R.layout.bpm_bindcontacts_item);
            contactsRecycle.setNestedScrollingEnabled(false);
            contactsRecycle.setLayoutManager(new LinearLayoutManager(getContext()));
            contactsRecycle.setAdapter(componentAdapter);
            componentAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    String id = ((Component) componentAdapter.getGeneralParcelables().get(position)).getId();
                    if (((Component) componentAdapter.getGeneralParcelables().get(position)).isSelected()) {
                        // Picking a unit from the hits loads that level but leaves the search text
                        // and the hidden breadcrumb as they are.
                        refrshContacts(id);
                    } else {
                        loadContactInfo((Component) componentAdapter.getGeneralParcelables().get(position));
                    }
                }
            });
        }

    }

    /**
     * Fetches a person's detail fields by the Component's id and opens them in ViewActivity_,
     * which gets the detail fragment's class name in the className extra. The tapped Component
     * itself travels as the userInfo extra next to the field list.
     */
    private void loadContactInfo(final Component userInfo) {
        String id = userInfo.getId();
        NavServer
                .getInstance()
                .contactDetail(id)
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
                        // data must be an array. Each entry becomes one ContactInfo: isRender and
                        // isRenderDesc are required because they are unboxed, while isDial, isNote
                        // and isEMail are set only when present, so absent ones keep ContactInfo's
                        // defaults.
                        JSONArray dataArray = jsonObject.getJSONArray("data");
                        ArrayList<ContactInfo> itemList = new ArrayList<>();
                        for (Object object : dataArray) {
                            ContactInfo contactInfo = new ContactInfo();
                            JSONObject js = (JSONObject) JSON.toJSON(object);
                            boolean isRender = js.getBoolean("isRender");
                            boolean isRenderDesc = js.getBoolean("isRenderDesc");
                            String vcardkey = js.getString("vcardKey");
                            String name = js.getString("name");
                            String value = js.getString("value");
                            if (js.containsKey("isDial")) {
                                boolean isDial = js.getBoolean("isDial");
                                contactInfo.setDial(isDial);
                            }
                            if (js.containsKey("isNote")) {
                                boolean isNote = js.getBoolean("isNote");
                                contactInfo.setNote(isNote);
                            }
                            if (js.containsKey("isEMail")) {
                                boolean isEMail = js.getBoolean("isEMail");
                                contactInfo.setEMail(isEMail);
                            }
                            String desc = js.getString("desc");
                            contactInfo.setRender(isRender);
                            contactInfo.setRenderDesc(isRenderDesc);
                            contactInfo.setVcardKey(vcardkey);
                            contactInfo.setValue(value);
                            contactInfo.setName(name);
                            contactInfo.setDesc(desc);
                            itemList.add(contactInfo);
                        }
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), ViewActivity_.class);
                        intent.putExtra("userInfo", userInfo);
                        intent.putParcelableArrayListExtra("userInfoList", itemList);
                        intent.putExtra("type", 1);
                        intent.putExtra("className", "com.evvirio.bpm.im.ui.ContactsDetailFragment_");
                        // CLEAR_TOP with SINGLE_TOP means that if a ViewActivity_ is already in
                        // the task, the activities above it are removed and that instance receives
                        // the intent in onNewIntent instead of a new one being created.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        // Request code 1001; the result comes back to this fragment's
                        // onActivityResult.
                        startActivityForResult(intent, 1001);
                    }
                });
    }

    /**
     * Drops the recyclers' child views when the view hierarchy is torn down; the adapters stay set
     * on the recyclers.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contactsRecycle.removeAllViews();
        titleRecycle.removeAllViews();

    }

    /**
     * First load of IM friends. Sections are collected in onNext and the adapter is created only
     * in onCompleted, so a failed request leaves expandableListAdapter null and later
     * refreshFriends calls skip their update.
     */
    private void initFriends() {
        final List<String> groupArray = new ArrayList<String>();
        final List<List<Component>> parceList = new ArrayList<List<Component>>();
        // RONG maps to action "loadRong" and XMPP to "loadXMPP"; any other kind makes no request.
        if ("RONG".equals(ImTye)||"XMPP".equals(ImTye)) {
            String action="";
            if ("RONG".equals(ImTye)){
                 action = "loadRong";
            }else {
                 action = "loadXMPP";
            }
            ImServer
                    .getInstance()
                    .loadFriend(action)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseNetObserver<RetModel>() {
                        @Override
                        public void onCompleted() {
                            expandableListAdapter = new ExpandableListAdapter(groupArray, parceList, getContext(),expanded_list);
                            expanded_list.setAdapter(expandableListAdapter);

                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                        }

                        @Override
                        public void onNext(RetModel retModel) {
                            // Each entry of data is one friend group with groupName and users.
                            // groupArray and parceList grow together, so index i in both refers to
                            // the same group.
                            JSONArray imArray = retModel.getResponse().getJSONArray("data");
                            for (Object object : imArray) {
                                // Entries are cast directly to JSONObject here, so they must
                                // already be fastjson objects, unlike the JSON.toJSON conversion
                                // used in the directory parsers.
                                JSONObject imJs = (JSONObject) object;
                                JSONArray users = imJs.getJSONArray("users");
                                String groups = imJs.getString("groupName");
                                final List<Component> imUserParces = new ArrayList<>();
                                for (Object imObject : users) {
                                    Component imUserParce = new Component();
                                    JSONObject imUserJs = (JSONObject) imObject;
                                    String name = imUserJs.getString("name");
                                    String uid = imUserJs.getString("uid");
                                    String userID = imUserJs.getString("userID");
                                    imUserParce.setGeneralName(name);
                                    imUserParce.setId(uid);
                                    imUserParce.setGeneralKey(userID);
                                    imUserParces.add(imUserParce);
                                }
                                parceList.add(imUserParces);
                                groupArray.add(groups);
                            }
                        }
                    });
        }
    }

    /**
     * First load of IM groups. The adapter is built inside onNext, so groupRecyclerAdapter exists
     * only after a successful reply.
     */
    private void initGroup() {
        final ArrayList<Component> imList = new ArrayList<>();
        if ("RONG".equals(ImTye)||"XMPP".equals(ImTye)) {
            String action="";
            if ("RONG".equals(ImTye)){
                action = "loadRong";
            }else {
                action = "loadXMPP";
            }
            ImServer
                    .getInstance()
                    .loadGroup(action)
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
                            JSONArray jsonArray = retModel.getResponse().getJSONArray("data");
                            for (Object object : jsonArray) {
                                JSONObject imJs = (JSONObject) object;
                                Component imParce = new Component();
                                String memberCount = imJs.getString("count");
                                // isSelf is stored in the selected flag of the Component.
                                boolean isSelf = imJs.getBoolean("isSelf");
                                String groupName = imJs.getString("name");
                                // getLong is unboxed into a primitive, so every group must carry
                                // an id.
                                long code = imJs.getLong("id");
                                imParce.setGeneralKey(memberCount);
                                imParce.setSelected(isSelf);
                                imParce.setGeneralName(groupName);
                                imParce.setBaseId(code);
                                // Same flag value that refreshGrop sets, so groups from either
                                // load match.
                                imParce.setFlag(69904);
                                imList.add(imParce);
                            }
                            // The adapter starts with an empty list and receives imList through
                            // updateData, the same path refreshGrop later uses.
                            groupRecyclerAdapter = new ComponentAdapter(getContext(), new ArrayList<Component>(), R.layout.im_group_item);
                            groupRecycle.setLayoutManager(new LinearLayoutManager(getContext()));
                            groupRecycle.setAdapter(groupRecyclerAdapter);
                            groupRecyclerAdapter.updateData(imList);

                            // The touch helper is attached to groupRecycle and handed to the
                            // adapter so both share it; this happens once per successful
                            // initGroup.
                            ItemTouchHelperCallback mCallback = new ItemTouchHelperCallback();
                            ItemTouchHelperExtension mItemTouchHelper = new ItemTouchHelperExtension(mCallback);
                            mItemTouchHelper.attachToRecyclerView(groupRecycle);
                            groupRecyclerAdapter.setItemTouchHelperExtension(mItemTouchHelper);
                        }
                    });

        }
    }

    /**
     * Reloads friends into new lists built inside onNext and passes them to the existing adapter.
     * Unlike initFriends it never creates the adapter, so before the first successful load its
     * result is discarded.
     */
    void refreshFriends() {

        if ("RONG".equals(ImTye)||"XMPP".equals(ImTye)) {
            String action="";
            if ("RONG".equals(ImTye)){
                action = "loadRong";
            }else {
                action = "loadXMPP";
            }
            ImServer
                    .getInstance()
                    .loadFriend(action)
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
                            final List<String> groupArray = new ArrayList<String>();
                            final List<List<Component>> parceList = new ArrayList<List<Component>>();
                            JSONObject data = retModel.getResponse();
                            JSONArray imArray = data.getJSONArray("data");
                            for (Object object : imArray) {
                                JSONObject imJs = (JSONObject) object;
                                JSONArray users = imJs.getJSONArray("users");
                                String groups = imJs.getString("groupName");
                                final List<Component> imUserParces = new ArrayList<>();
                                for (Object imObject : users) {
                                    Component imUserParce = new Component();
                                    JSONObject imUserJs = (JSONObject) imObject;
                                    String name = imUserJs.getString("name");
                                    String uid = imUserJs.getString("uid");
                                    String userID = imUserJs.getString("userID");
                                    imUserParce.setGeneralName(name);
                                    imUserParce.setId(uid);
                                    imUserParce.setGeneralKey(userID);
                                    imUserParces.add(imUserParce);
                                }
                                parceList.add(imUserParces);
                                groupArray.add(groups);
                            }
                            if (expandableListAdapter != null) {
                                expandableListAdapter.updateData(groupArray, parceList);
                            }
                        }
                    });

        }

    }

    /**
     * Collects groups into imList during onNext and pushes them in onCompleted, so a failed
     * request keeps the old groups shown. Each call makes its own imList, so overlapping refreshes
     * do not mix items.
     */
    private void refreshGrop(){
        final ArrayList<Component> imList = new ArrayList<>();
        if ("RONG".equals(ImTye)||"XMPP".equals(ImTye)) {
            String action="";
            if ("RONG".equals(ImTye)){
                action = "loadRong";
            }else {
                action = "loadXMPP";
            }
            ImServer
                    .getInstance()
                    .loadGroup(action)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseNetObserver<RetModel>() {
                        @Override
                        public void onCompleted() {
                            if (groupRecyclerAdapter != null) {
                                groupRecyclerAdapter.updateData(imList);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                        }

                        @Override
                        public void onNext(RetModel retModel) {
                            JSONArray jsonArray = retModel.getResponse().getJSONArray("data");
                            for (Object object :jsonArray){
                                JSONObject imJs = (JSONObject) object;
                                Component imParce = new Component();
                                String memberCount = imJs.getString("count");
                                boolean isSelf  =  imJs.getBoolean("isSelf");
                                String groupName = imJs.getString("name");
                                long code =  imJs.getLong("id");
                                imParce.setGeneralKey(memberCount);
                                imParce.setSelected(isSelf);
                                imParce.setGeneralName(groupName);
                                imParce.setBaseId(code);
                                imParce.setFlag(69904);
                                imList.add(imParce);
                            }
                        }
                    });
        }
    }


    /**
     * Wires the three tabs. Each click sets the visibility of the search box, breadcrumb,
     * directory, friend list and group list, colors its own button with accentColor and the other
     * two with the subtitle color.
     */
    private void bindThirdTM() {
        friendLayoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lbsearch.setVisibility(View.GONE);
                search_close_btn.setVisibility(View.GONE);
                groupRecycle.setVisibility(View.GONE);
                titleRecycle.setVisibility(View.GONE);
                contactsRecycle.setVisibility(View.GONE);
                expanded_list.setVisibility(View.VISIBLE);
                // The divider is cleared again on every click of the friend tab.
                expanded_list.setDivider(null);
                orgLayoutBtn.setTextColor(getResources().getColor(R.color.main_content_subtitle_text_color));
                groupLayoutBtn.setTextColor(getResources().getColor(R.color.main_content_subtitle_text_color));
                friendLayoutBtn.setTextColor(accentColor);
                // Friends reload only while the session's refresh flag is set, and the flag is
                // cleared right after the request starts, so the next click or resume skips it.
                if (AppSession.getInstance().getCurrentIm().isRefresh()){
                    refreshFriends();
                    AppSession.getInstance().getCurrentIm().setRefresh(false);
                }
            }
        });
        groupLayoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lbsearch.setVisibility(View.GONE);
                search_close_btn.setVisibility(View.GONE);
                groupRecycle.setVisibility(View.VISIBLE);
                expanded_list.setVisibility(View.GONE);
                titleRecycle.setVisibility(View.GONE);
                contactsRecycle.setVisibility(View.GONE);
                orgLayoutBtn.setTextColor(getResources().getColor(R.color.main_content_subtitle_text_color));
                groupLayoutBtn.setTextColor(accentColor);
                friendLayoutBtn.setTextColor(getResources().getColor(R.color.main_content_subtitle_text_color));
                // Groups reload on every click of the group tab, whatever the refresh flag says.
                refreshGrop();
            }
        });
        // The org tab only shows the search box, breadcrumb and directory again; it starts no new
        // load.
        orgLayoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                orgLayoutBtn.setTextColor(accentColor);
                groupLayoutBtn.setTextColor(getResources().getColor(R.color.main_content_subtitle_text_color));
                friendLayoutBtn.setTextColor(getResources().getColor(R.color.main_content_subtitle_text_color));
                groupRecycle.setVisibility(View.GONE);
                lbsearch.setVisibility(View.VISIBLE);
                expanded_list.setVisibility(View.GONE);
                titleRecycle.setVisibility(View.VISIBLE);
                contactsRecycle.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Puts item n at the leading edge with zero offset and makes the layout stack from the end;
     * given the breadcrumb's last index, this keeps the newest crumb in view.
     */
    public static void MoveToPosition(LinearLayoutManager manager, int n) {
        manager.scrollToPositionWithOffset(n, 0);
        manager.setStackFromEnd(true);
    }

    /**
     * "deleteNotify" with a non-empty id removes that group chat through ChatDao and posts
     * IM_UpdateNotify; with or without an id, both IM lists then reload. "refreshNotify" reloads
     * only the groups. Outside RONG or XMPP mode these reloads make no request.
     */
    @Override
    public void onEventMainThread(EventData event) {
        super.onEventMainThread(event);
        String op = event.getOp();
        if (op.equals("deleteNotify")) {

            String chatID = (String) event.get("id");
            if (StringUtils.isNotEmpty(chatID)) {
                ChatDao chatDao = new ChatDao();
                chatDao.delGroupChat(chatID);
                EventHelper.post(new EventData("IM_UpdateNotify"));
            }
            refreshFriends();
            refreshGrop();

        } else if (op.equals("refreshNotify")) {
            refreshGrop();
        }
    }

    /**
     * Posts IM_UpdateNotify on every resume. The IM lists reload only while the session refresh
     * flag is set, and the flag is then cleared. Example: with the flag true, both reloads start
     * and the flag becomes false; a second resume only posts the event.
     */
    @Override
    public void onResume() {
        super.onResume();
        EventHelper.post(new EventData("IM_UpdateNotify"));
        if (AppSession.getInstance().getCurrentIm().isRefresh()){
            refreshFriends();
            refreshGrop();
            AppSession.getInstance().getCurrentIm().setRefresh(false);
        }
    }
}
