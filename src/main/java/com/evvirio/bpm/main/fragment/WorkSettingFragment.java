/*
 * Shows an editable list of work-tab sections loaded from the server for the given id, and saves
 * the edited selection back. afterViews sets a back button and starts the load; onNext fills a
 * ComponentAdapter through bindSetItem. The save button is added in onCompleted, and only if at
 * least one section came back. Save turns the adapter's sections and items back into JSON and
 * posts them; on success it goes back and posts shownavtab with data_update set. The back button,
 * the back key and a successful save each post shownavtab so the navigation tabs return.
 */
package com.evvirio.bpm.main.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.Component;
import com.evvirio.bpm.common.ComponentAdapter;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.EventHelper;
import com.evvirio.bpm.common.fragment.BaseFragment;
import com.evvirio.bpm.common.rxjava.BaseNetObserver;
import com.evvirio.bpm.common.widget.LBNavigatorTitle;
import com.evvirio.bpm.main.server.NavServer;
import com.evvirio.bpm.model.RetModel;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@EFragment(R.layout.bpm_work_set)
public class WorkSettingFragment extends BaseFragment {

    @ViewById(R.id.recyclerview)
    public RecyclerView mRecyclerView;
    /**
     * Identifies the work setting to load and is sent back unchanged when saving.
     */
    @FragmentArg("id")
    public String id;
    /**
     * Built by bindSetItem only when the response has sections; the save handler reads the edited
     * components from it.
     */
    private ComponentAdapter componentAdapter;
    /**
     * Number of sections in the last response. Because bindSetItem creates the adapter whenever
     * this is non-zero, a non-zero value also means componentAdapter exists for the save handler.
     */
    private int  itemSize = 0;
    /**
     * Held only so view teardown can cancel the load.
     */
    private Subscription loadSubscription;

    @AfterViews
    public void afterViews() {
        // Back posts "shownavtab" before going back, so the navigation tabs come back with this
        // screen gone.
        mNavigatorTitle.setLeftBtnDrawable(R.drawable.back, new LBNavigatorTitle.MenuLeftClick() {
            @Override
            public void onMenuLeftClick(View v) {
                EventHelper.post(new EventData("shownavtab"));
                getActivity().onBackPressed();
            }
        });
        // onNext builds the list first, then onCompleted, which runs after it, decides on the save
        // button.
        loadSubscription = NavServer
                .getInstance()
                .workSet(id)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseNetObserver<RetModel>() {

                    @Override
                    public void onCompleted() {
                        // With zero sections there is nothing to save, so the title gets no right
                        // button.
                        if (itemSize != 0){
                            mNavigatorTitle.setRightBtnText(R.string.save, new LBNavigatorTitle.MenuRightClick() {
                                @Override
                                public void onMenuRightClick(View v) {
                                    // Rebuilds the sections in the shape the load returned, with
                                    // each item's selected flag as edited in the list.
                                    org.json.JSONArray dataArray = new org.json.JSONArray();
                                    ArrayList<Component> bundles = componentAdapter.getGeneralParcelables();
                                    try {
                                        for (Component bundle : bundles) {
                                            org.json.JSONArray items = new org.json.JSONArray();
                                            org.json.JSONObject itemjs = new org.json.JSONObject();
                                            // cols makes a round trip through the Component's
                                            // resource field, where bindSetItem stored it.
                                            itemjs.put("cols", bundle.getResource());
                                            itemjs.put("describe", bundle.getDescribe());
                                            itemjs.put("id", bundle.getId());
                                            for (Component item : bundle.getItems()) {
                                                org.json.JSONObject js = new org.json.JSONObject();
                                                js.put("id", item.getId());
                                                js.put("icon", item.getIcon());
                                                js.put("selected", item.isSelected());
                                                js.put("module", item.getMoudle());
                                                js.put("describe", item.getDescribe());
                                                js.put("object", item.getObject());
                                                items.put(js);
                                            }
                                            itemjs.put("items", items);
                                            dataArray.put(itemjs);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // Not kept in loadSubscription, so destroying the view does
                                    // not cancel the save request.
                                    NavServer
                                    .getInstance()
                                    .saveWork(id, dataArray.toString())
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
                                            if (retModel.isSuccess()) {
                                                // Back first: the work tab is shown, and listens, when the event comes.
                                                getActivity().onBackPressed();
                                                getFragmentManager().executePendingTransactions();
                                                EventData event = new EventData("shownavtab");
                                                // Unlike the plain back paths, this event carries
                                                // data_update set to true.
                                                event.put("data_update", true);
                                                EventHelper.post(event);
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }

                    @Override
                    public void onNext(RetModel retModel) {
                        bindSetItem(retModel);
                    }
                });
    }

    /**
     * Turns the data array into one Component per section, storing cols as the resource and the
     * fixed general key "key". Each item's selected flag comes from the server. An empty array
     * leaves the recycler without an adapter.
     */
    private void bindSetItem(RetModel retModel) {
        com.alibaba.fastjson.JSONArray dataArray = retModel.getResponse().getJSONArray("data");
        ArrayList<Component> componentArrayList = new ArrayList<Component>();
        // Recorded before the empty check, so onCompleted sees zero for an empty response and adds
        // no save button.
        itemSize = dataArray.size();
        if (!dataArray.isEmpty()) {
            for (Object object : dataArray) {
                Component component = new Component();
                com.alibaba.fastjson.JSONObject js = (com.alibaba.fastjson.JSONObject) JSON.toJSON(object);
                component.setId(js.getString("id"));
                component.setDescribe(js.getString("describe"));
                component.setResource(js.getInteger("cols"));
                component.setGeneralKey("key");
                if (js.containsKey("items")) {
                    com.alibaba.fastjson.JSONArray itemsArray = js.getJSONArray("items");
                    ArrayList<Component> generalItems = new ArrayList<Component>();
                    for (Object itemsObject : itemsArray) {
                        Component itemParcelable = new Component();
                        com.alibaba.fastjson.JSONObject itemJS = (com.alibaba.fastjson.JSONObject) JSON.toJSON(itemsObject);
                        itemParcelable.setId(itemJS.getString("id"));
                        itemParcelable.setIcon(itemJS.getString("icon"));
                        itemParcelable.setMoudle(itemJS.getString("module"));
                        itemParcelable.setDescribe(itemJS.getString("describe"));
                        itemParcelable.setObject(itemJS.getString("object"));
                        itemParcelable.setSelected(itemJS.getBoolean("selected"));
                        generalItems.add(itemParcelable);
                    }
                    component.setItems(generalItems);
                }
                componentArrayList.add(component);
            }
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            componentAdapter = new ComponentAdapter(getContext(), componentArrayList, R.layout.bpm_workset_item);
            mRecyclerView.setAdapter(componentAdapter);
        }
    }

    @Override
    public void onDestroyView() {
        // Cancels the pending load so its callbacks, which touch the title and the recycler, do
        // not run after the view is gone.
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
            loadSubscription = null;
        }
        super.onDestroyView();
        mRecyclerView.removeAllViews();
    }

    @Override
    public boolean onBackPressed() {
        // The tabs come back; returning false lets the activity take this screen off the tab's stack.
        EventHelper.post(new EventData("shownavtab"));
        return false;
    }
}
