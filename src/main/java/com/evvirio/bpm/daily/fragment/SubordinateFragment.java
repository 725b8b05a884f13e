/*
 * Shows one of two lists of people, chosen by a "type" argument: a subordinate list or the people
 * being followed. The factory stores the type in the arguments, onCreate reads it back, and
 * onCreateView inflates the layout and starts the matching load through DailyServer. A load parses
 * the JSON reply into Component rows in bundleList, builds the adapter and swipe helper when
 * needed, and gives the rows to the adapter once the stream completes. Search text, the branch
 * picker and follow events all rerun the same load with isRefresh false, so they swap the rows
 * instead of rebuilding the list.
 */
package com.evvirio.bpm.daily.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.Component;
import com.evvirio.bpm.common.ComponentAdapter;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.fragment.BaseFragment;
import com.evvirio.bpm.common.rxjava.BaseNetObserver;
import com.evvirio.bpm.common.widget.ItemTouchHelperCallback;
import com.evvirio.bpm.common.widget.LBSearch;
import com.evvirio.bpm.common.widget.OperatorPopWindow;
import com.evvirio.bpm.common.widget.touch.ItemTouchHelperExtension;
import com.evvirio.bpm.daily.server.DailyServer;
import com.evvirio.bpm.im.utils.ImUtils;
import com.evvirio.bpm.model.RetModel;

import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The network callbacks, the search and picker listeners and the event handler all share the
 * fields below, and every one of them runs on the main thread, so no locking is used.
 */
public class SubordinateFragment extends BaseFragment {

    /**
     * 页面标示
     */
    private String xType = null;

    /**
     * Looked up in onCreateView, then given its layout manager, adapter and swipe helper by a load
     * that builds the adapter.
     */
    private RecyclerView mRecycleView;

    /**
     * Puts xType under the "type" key of the arguments, which Android restores when it recreates
     * the fragment, while plain fields are lost; onCreate reads the same key. Only
     * "initSubordinate" and "initAttention" start a load in onCreateView, and any other value
     * leaves the list empty.
     */
    public static SubordinateFragment getInstance(String xType) {
        SubordinateFragment childFragment = new SubordinateFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", xType);
        childFragment.setArguments(bundle);
        return childFragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() returns null when no arguments were set, so the fragment must be made
        // through getInstance.
        xType = getArguments().getString("type");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.bpm_subordinate_list, container, false);

        mRecycleView = (RecyclerView) v.findViewById(R.id.mRecyclerView);
        switcher_icon = (TextView) v.findViewById(R.id.switcher_icon);
        lbsearch = (LBSearch) v.findViewById(R.id.lbsearch);
        search_close_btn = (ImageView) v.findViewById(R.id.search_close_btn);
        layout_head = (LinearLayout) v.findViewById(R.id.layout_head);
        // Subordinate mode loads with isRefresh true so that the first reply builds the adapter,
        // and it wires the search box and the branch picker. Attention mode hides the head layout
        // and sets up neither listener. For example, with xType "initAttention", searchEvent and
        // switchEvent never run, and mOperatorPopWindow stays null.
        if ("initSubordinate".equals(xType)) {
            // branch still holds its starting value "my_subordinate" here, and a null search text
            // asks for the unfiltered list.
            initSubordinate(branch, true, null);
            searchEvent();
            switchEvent();
        } else if ("initAttention".equals(xType)) {
            layout_head.setVisibility(View.GONE);
            initAttention(true);
        }
        return v;
    }


    //组件数组
    private ArrayList<Component> bundleList;
    //适配器
    private ComponentAdapter subordinateAdapter;
    //搜索框
    private LBSearch lbsearch;
    //关闭图标
    private ImageView search_close_btn;
    /**
     * Set to GONE in attention mode only.
     */
    private LinearLayout layout_head;

    /**
     * 搜索入口
     */
    private void searchEvent() {
        // Clicking the close button hides the keyboard, empties the box, hides the button and
        // takes focus away from the box. The button is shown again only by the text listener
        // below.
        search_close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //隐藏软键盘
                ImUtils.hideKeyBoard(getActivity());
                lbsearch.setText("");
                search_close_btn.setVisibility(View.GONE);
                lbsearch.setFocusable(false);
            }
        });
        // Each text change sends its own request on the current branch. Non-empty text becomes the
        // server's searchText and shows the close button, and empty text reloads the branch
        // without a filter.
        lbsearch.setOnSearchTextListener(new LBSearch.SearchTextListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    search_close_btn.setVisibility(View.VISIBLE);
                    initSubordinate(branch, false, s.toString());
                } else {
                    initSubordinate(branch, false, null);
                }
            }
        });
    }

    /**
     * 切换入口
     */
    private String branch = "my_subordinate";
    /**
     * Labels for the three picker entries, taken from string resources in switchEvent. Index 0, 1
     * and 2 line up with the tags set in the loop.
     */
    private final String[] popWindowString = new String[3];
    /**
     * Created on the first switchEvent call and reused afterwards. removeChildren below clears old
     * buttons, so a second call does not duplicate the entries.
     */
    private OperatorPopWindow mOperatorPopWindow;
    private TextView switcher_icon;

    /**
     * Builds a button for each picker label, tags it with the subordinateType value that the
     * server expects, and makes the switcher icon open the pop-up window.
     */
    private void switchEvent() {
        popWindowString[0] = getString(R.string.my_subordinates);
        popWindowString[1] = getString(R.string.immediate_Subordinate);
        popWindowString[2] = getString(R.string.indirect_Subordinate);

        if (mOperatorPopWindow == null) {
            mOperatorPopWindow = new OperatorPopWindow(getActivity());
        }
        mOperatorPopWindow.removeChildren();

        for (int i = 0; i < popWindowString.length; i++) {
            final Button item = (Button) View.inflate(getActivity(),
                    R.layout.operator_list_info, null);
            item.setText(popWindowString[i]);
            // The tag becomes the request value. For example, the second button (i == 1) sends
            // "direct_subordinate", and any index past 1 falls into the last branch and sends
            // "indirect_subordinate".
            if (i == 0) {
                item.setTag("my_subordinate");
            } else if (i == 1) {
                item.setTag("direct_subordinate");
            } else {
                item.setTag("indirect_subordinate");
            }
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The window is closed first. The tag is then kept in the field branch, so
                    // later searches and follow reloads also use it, and this reload drops any
                    // search text.
                    mOperatorPopWindow.dismiss();
                    branch = (String) item.getTag();
                    initSubordinate(branch, false, null);
                }
            });
            mOperatorPopWindow.bindButton(item);
        }

        switcher_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOperatorPopWindow.show();
            }
        });
    }

    /**
     * 下级数据
     */
    private void initSubordinate(String branch, final boolean isRefresh, String searchText) {
        DailyServer.getInstance().loadSubordinate(branch, searchText).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseNetObserver<RetModel>() {
                    @Override
                    public void onCompleted() {
                        // The adapter is null until the first successful load has run. Until then
                        // there is nothing to update, and the parsed list is kept for later.
                        if (subordinateAdapter != null) {
                            subordinateAdapter.updateData(bundleList);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }

                    @Override
                    public void onNext(RetModel retModel) {
                        if (retModel.isSuccess()) {
                            // Expects response.data to be an array of person objects that have id,
                            // name, photo and attention. An entry whose attention is true is added
                            // with its selected state set.
                            JSONArray dataArray = retModel.getResponse().getJSONArray("data");
                            // A new list is built on each successful reply, so the adapter never
                            // receives the list of an earlier reply.
                            bundleList = new ArrayList<Component>();
                            for (Object object : dataArray) {
                                Component model = new Component();
                                // Converts each element to a JSONObject before its fields are
                                // read, so the cast holds for elements that come back as maps.
                                JSONObject js = (JSONObject) JSON.toJSON(object);
                                String id = js.getString("id");
                                String name = js.getString("name");
                                String photo = js.getString("photo");
                                boolean attention = js.getBoolean("attention");
                                model.setId(id);
                                model.setGeneralName(name);
                                model.setGeneralUrl(photo);
                                model.setSelected(attention);
                                // The same flag value is set in initAttention, so both lists give
                                // ComponentAdapter identically flagged rows.
                                model.setFlag(69904);
                                bundleList.add(model);
                            }
                            // Only the first successful load builds the adapter, layout manager
                            // and swipe helper. Later loads from search, branch switching or
                            // follow events only swap the data in onCompleted, which keeps the
                            // list's scroll state.
                            if (isRefresh || subordinateAdapter == null) {
                                // The adapter starts empty, and the parsed rows reach it through
                                // updateData in onCompleted.
                                subordinateAdapter = new ComponentAdapter(getContext(), new ArrayList<Component>(0), R.layout.bpm_subordinate_item);
                                mRecycleView.setLayoutManager(new LinearLayoutManager(getContext()));
                                mRecycleView.setAdapter(subordinateAdapter);

                                // A new swipe helper is attached with each new adapter, and the
                                // adapter keeps a reference to it.
                                ItemTouchHelperCallback mCallback = new ItemTouchHelperCallback();
                                ItemTouchHelperExtension mItemTouchHelper = new ItemTouchHelperExtension(mCallback);
                                mItemTouchHelper.attachToRecyclerView(mRecycleView);
                                subordinateAdapter.setItemTouchHelperExtension(mItemTouchHelper);
                            }
                        } else {
                            // The message is either the server's own message or the exception text
                            // from DailyServer's mapping when the reply could not be parsed.
                            showError(retModel.getMessage());
                        }
                    }
                });
    }

    /**
     * 关注数据
     */
    private void initAttention(final boolean isRefresh) {
        DailyServer.getInstance().loadAttention().subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseNetObserver<RetModel>() {
                    @Override
                    public void onCompleted() {
                        if (subordinateAdapter != null) {
                            subordinateAdapter.updateData(bundleList);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }

                    @Override
                    public void onNext(RetModel retModel) {
                        if (retModel.isSuccess()) {
                            // Both getJSONObject("data") and getJSONArray("records") must be
                            // present in the reply for the loop below to run.
                            JSONArray dataArray = retModel.getResponse().getJSONObject("data").getJSONArray("records");
                            bundleList = new ArrayList<Component>();
                            for (Object object : dataArray) {
                                Component model = new Component();
                                JSONObject js = (JSONObject) JSON.toJSON(object);
                                String id = js.getString("id");
                                String name = js.getString("name");
                                String photo = js.getString("photo");
                                boolean attention = js.getBoolean("attention");
                                model.setId(id);
                                model.setGeneralName(name);
                                model.setGeneralUrl(photo);
                                model.setSelected(attention);
                                model.setFlag(69904);
                                bundleList.add(model);
                            }
                            // onEventMainThread calls this with isRefresh false, so the adapter is
                            // rebuilt only when none exists yet.
                            if (isRefresh || subordinateAdapter == null) {
                                subordinateAdapter = new ComponentAdapter(getContext(), new ArrayList<Component>(0), R.layout.bpm_subordinate_item);
                                mRecycleView.setLayoutManager(new LinearLayoutManager(getContext()));
                                mRecycleView.setAdapter(subordinateAdapter);

                                ItemTouchHelperCallback mCallback = new ItemTouchHelperCallback();
                                ItemTouchHelperExtension mItemTouchHelper = new ItemTouchHelperExtension(mCallback);
                                mItemTouchHelper.attachToRecyclerView(mRecycleView);
                                subordinateAdapter.setItemTouchHelperExtension(mItemTouchHelper);
                            }
                        } else {
                            showError(retModel.getMessage());
                        }
                    }
                });
    }

    @Override
    public void onEventMainThread(EventData event) {
        // The base class handles the event first. Any op other than "ReportFollow" is then ignored
        // here.
        super.onEventMainThread(event);
        // A follow change made elsewhere reloads this tab's list (the subordinate list on the branch
        // currently chosen, or the followed people), so the follow marks stay current. The search
        // text is not kept in this reload.
        if (event.getOp().equals("ReportFollow")) {
            if ("initAttention".equals(xType)) {
                initAttention(false);
            } else {
                initSubordinate(branch, false, null);
            }
        }
    }
}
