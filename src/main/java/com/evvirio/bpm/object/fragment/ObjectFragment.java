/*
 * Shows a paged list of records for one server-side object table and runs the operators the server
 * attaches to it. List pages and operator replies are handled in onEventMainThread, which routes
 * each EventData by its op string to the matching handler. The first successful layout builds the
 * search bar, the top overflow menu and the bottom selection bar once. Later layouts only refresh
 * records, title and paging. Ticked records are kept in checkeds, which feeds batch operators and
 * the bottom bar. Query and detail screens are swapped into flBody as child fragments on the back
 * stack, so back presses reach them first.
 */
package com.evvirio.bpm.object.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.EventHelper;
import com.evvirio.bpm.common.fragment.BaseFragment;
import com.evvirio.bpm.common.http.BaseResponseHandler;
import com.evvirio.bpm.common.http.HttpServer;
import com.evvirio.bpm.common.http.RequestParams;
import com.evvirio.bpm.common.rxjava.RxUtils;
import com.evvirio.bpm.common.widget.LBListView;
import com.evvirio.bpm.common.widget.LBNavigatorTitle;
import com.evvirio.bpm.common.widget.LBSearch;
import com.evvirio.bpm.common.widget.OperatorPopWindow;
import com.evvirio.bpm.common.widget.dialog.OnDialogClickListener;
import com.evvirio.bpm.common.widget.dialog.WrapDialogFragment;
import com.evvirio.bpm.form.dao.FormDao;
import com.evvirio.bpm.form.model.FormObject;
import com.evvirio.bpm.helper.AppSession;
import com.evvirio.bpm.main.ViewActivity_;
import com.evvirio.bpm.model.AppItem;
import com.evvirio.bpm.model.RetModel;
import com.evvirio.bpm.model.form.ObjectUILayout;
import com.evvirio.bpm.model.form.Operator;
import com.evvirio.bpm.model.form.Record;
import com.evvirio.bpm.form.FormActivity;
import com.evvirio.bpm.object.ObjectUtil;
import com.evvirio.bpm.object.adapter.ObjectRecordsAdapter;
import com.evvirio.bpm.object.server.ObjectDataParser;
import com.evvirio.bpm.object.server.ObjectServer;
import com.evvirio.bpm.object.view.ObjectListView;
import com.evvirio.bpm.object.view.OperatorPopBar;
import com.evvirio.bpm.object.view.SwipeListView;
import com.evvirio.bpm.workflow.WorkflowUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.Headers;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.lang.StringUtils;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * One instance serves as the listener for list scrolling, pull refresh, both title buttons, the
 * pop bar cancel, the search box and the query screen's result.
 */
@EFragment(R.layout.fragment_object)
public class ObjectFragment extends BaseFragment  implements LBListView.OnScrollWaitingListener,
        PullToRefreshBase.OnRefreshListener<ListView>,
        AdapterView.OnItemClickListener,
        LBNavigatorTitle.MenuRightClick,
        OperatorPopBar.CancelSelect,
        LBNavigatorTitle.MenuRightClick2,
        LBSearch.SearchTextListener,
        QueryInterface{

    /**
     * Request code for FormActivity; onActivityResult acts only on this code together with
     * RESULT_OK.
     */
    public final static int RQEUEST_FORM=1111;

    @FragmentArg("appitem")
    public AppItem appItem ;
    @FragmentArg("title")
    public String title ;
    @FragmentArg("objectName")
    public String objectName;
    /**
     * When empty, afterViews builds it from objectName. showList later replaces it with each
     * layout's url. buildUrl appends parameters starting with '&', so the value must already carry
     * a query string.
     */
    @FragmentArg("url")
    public String url ;

    @ViewById(resName = "lvList")
    public ObjectListView lvList;

    @ViewById(resName = "opbController")
    public OperatorPopBar popBar;

    @ViewById(resName = "lbsearch")
    public LBSearch lbSearch;

    /**
     * Last layout shown. It stays null until the first successful load, and onRefresh checks that
     * to decide whether to send the Refresh and loadStore flags.
     */
    private ObjectUILayout layoutModel;
    private ObjectRecordsAdapter adapter;

    /**
     * Records ticked in the list. Being a set, adding the same record again does not grow it. It
     * is read by submit replies, recType 2 operators and BatchDel, and emptied by cancelSelect.
     */
    private Set<Record> checkeds=new HashSet<>();


    /**
     * Operator most recently started by doExecOperator; processOperator and onOperatorResult read
     * its name and recType.
     */
    private Operator currentOp;

    private ObjectServer mObjectServer;
    /**
     * Set in doExecOperator to the id of the record the operator runs on, or to null when there is
     * no record.
     */
    private String currentId;

    /**
     * mPopWindow serves showMoreOperators and is created lazily, then reused; mMenuOperator is the
     * top-right menu built in buildTopButton.
     */
    private OperatorPopWindow mPopWindow , mMenuOperator;

    /**
     * Query form taken from the latest layout; the second title button reopens the query screen
     * with it.
     */
    private FormObject parameter;
    /**
     * Guards buildOperatorButton so the menus and search bar are built from the first shown layout
     * only.
     */
    private boolean mHasBuildMenu;
    /**
     * True for a scroll-triggered load and false for a pull refresh; getList advances the page
     * only when it is true.
     */
    private boolean mLoadMore;

    private String mKey ;  //关键字查询


    /**
     * Wires the adapter and all list listeners before the first load is started. The listeners
     * must be in place before then, or the first reply would have no target.
     */
    @AfterViews
    public void afterViews() {
        if (StringUtils.isEmpty(url))
            url = "/UIProcessor?Table=" + objectName;

        mObjectServer = new ObjectServer();
        mNavigatorTitle.setTitle(title);

        adapter = new ObjectRecordsAdapter(getActivity(),lvList, appItem.getRowHeight());

        lvList.setAdapter(adapter);
        lvList.setOnScrollWaitingListener(this);
        lvList.setOnRefreshListener(this);
        lvList.setOnItemClickListener(this);
        lvList.getSwipeListView().setSwipeMode(SwipeListView.SWIPE_MODE_LEFT);

        popBar.setOnCancelSelect(this);

        // Puts the list into its refreshing state. The same call is used after Add and after each
        // search-text change to reload the list.
        lvList.setRefreshing(false);
    }

    /**
     * Requests the current page using the raw url, without the search key or the Refresh and
     * loadStore flags that buildUrl adds.
     */
    public void getDatas() {
        mObjectServer.getList(url, lvList.getPage());
    }

    /**
     * Every event first ends the pull-refresh indicator, then is routed by op. An op that matches
     * no branch only closes the loading dialog.
     */
    @Override
    public void onEventMainThread(EventData event) {
        super.onEventMainThread(event);

        lvList.onRefreshComplete();

        String op = event.getOp();

        if (op.equals("getList"))
            getList(event);
        else if (op.equals("showMoreOperators"))
            showMoreOperators((List<Operator>) event.get("result"));
        else if (op.equals("execOperator"))
            execOperator((Operator) event.get("result") ,(Record)event.get("model"));
        else if (op.equals("checkSelect"))
            checkSelect(event);
        else if (op.equals("CancelSelect"))
            cancelSelect();
        else if (op.equals("OperatorResponse"))
            processOperator(event);
        else if (op.equals("recordClick"))
            onItemClick(event);
        else if (op.equals("viewObject"))
            onViewObject(event);
        else if(op.equals("loadRecords")) {
            // Reply to reloadRecord. Records from a successful layout are merged into the adapter;
            // a failed parse arrives as an unsuccessful RetModel and changes nothing.
            RetModel ret = (RetModel) event.get("result");
            if (ret.isSuccess() && ret instanceof ObjectUILayout) {
                List<Record> records = ((ObjectUILayout) ret).getDatas();
                adapter.updateRecords(records);
            }
        }
        else if (op.equals("network_error") || op.equals("nologin")) {
            // A failed load posts no getList, so the waiting footer is ended here.
            lvList.reset();
            dismissDialogFragment(12);
        }
        else
            dismissDialogFragment(12);
    }

    /**
     * When a new layout lacks a model or operators, the previous layout's values are copied in, so
     * records keep the columns and operators already known.
     */
    private void showList(ObjectUILayout uiLayout){
        if (layoutModel != null) {
            if (uiLayout.getModel() == null) uiLayout.setModel(layoutModel.getModel());
            if (uiLayout.getOperators() == null) uiLayout.setOperators(layoutModel.getOperators());
        }

        layoutModel = uiLayout;
        // From here on, buildUrl and the detail and reload requests use the url the server
        // returned.
        url = layoutModel.getUrl();

        if (StringUtils.isNotEmpty(layoutModel.getTitle()))
            mNavigatorTitle.setTitle(layoutModel.getTitle());

        // Tells the adapter whether the list is on page 1. The page is read after getList may
        // already have advanced it for a scroll load.
        adapter.notifyDataSetChanged(layoutModel,lvList.getPage() ==1);
        // A layout without page info is treated as the last page, which turns off further scroll
        // loads.
        lvList.setHasMore(layoutModel.getPageInfo()!=null?layoutModel.getPageInfo().isHasMore():false);
        buildOperatorButton();
    }

    /**
     * Stores the form, then shows QueryFragment in flBody on the back stack. closeDirect is true
     * when a layout arrives with no model yet, and false when the user opens it from the search
     * button.
     */
    private void showQueryView(FormObject paramater ,boolean closeDirect){

        this.parameter = paramater ;

        BaseFragment fragment = QueryFragment_.builder().arg("ischildfregment",true)
                .formObject(paramater)
                .closeDirect(closeDirect)
                .build();
        getChildFragmentManager().beginTransaction()
                .replace(R.id.flBody, fragment)
                .addToBackStack(null)
                .commit();

    }

    /**
     * Closes the loading dialog. On success with a form, it opens ViewObjectFragment with a detail
     * url built from the layout url and the record id, and passes the layout's type-1 operators. A
     * success without a form does nothing more.
     */
    private void onViewObject(EventData event){
        dismissDialogFragment(12);
        boolean success =(Boolean)event.get("success");
        if (!success){
            showError((String)event.get("message"));
        }
        else {
            FormObject formObject = (FormObject) event.get("result");
            if (formObject != null) {
                Record record = (Record)event.get("model");
                String url = this.layoutModel.getUrl()+"&View=Detail&"+record.getId();

                ArrayList<Operator> operators = this.layoutModel.getOperators(1);

                BaseFragment fragment = ViewObjectFragment_.builder().arg("ischildfregment", true)
                        .formObject(formObject)
                        .id(record.get("id"))
                        .url(url)
                        .operators(operators)
                        .build();
                getChildFragmentManager().beginTransaction()
                        .replace(R.id.flBody, fragment)
                        .addToBackStack(null)
                        .commit();

            }
        }
    }

    /**
     * Used when the model has no id column. The detail form is built locally from the record and
     * sent through onViewObject, so both paths open the same detail screen. A null form only
     * closes the loading dialog.
     */
    private void onViewData(EventData data){
        Record record =(Record) data.get("model");
        FormObject formObject = ObjectUtil.createFormObjectByRecord(layoutModel.getModel() ,record);

        if (formObject != null) {
            EventData event = new EventData("viewObject");
            event.put("success",true);
            event.put("result",formObject);
            event.put("model",record);
            onViewObject(event);
        }
        else
            dismissDialogFragment(12);
    }

    /**
     * Starts the loading dialog, which onViewObject or onViewData later closes. With an id column,
     * the detail is fetched by POST and the reply is posted as a viewObject event, so onViewObject
     * runs on the main thread.
     */
    private void onItemClick(EventData data) {

        showDialog(getString(R.string.loading));

        final Record record =(Record) data.get("model");

        if (StringUtils.isEmpty(layoutModel.getModel().getIdCol())){
            onViewData(data);
        }
        else {
            String url = this.layoutModel.getUrl() + "&View=Detail&" + record.get("id");
            HttpServer httpServer = AppSession.getInstance().getHttpServer();
            httpServer.post(url, new BaseResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Headers headers, String responseString) {

                    EventData data = new EventData("viewObject");
                    JSONObject json = JSON.parseObject(responseString);
                    boolean success = json.getBooleanValue("success");
                    String message = json.getString("message");

                    data.put("success", success);
                    data.put("message", message);

                    // A reply without a form leaves result unset, so onViewObject shows nothing
                    // beyond closing the dialog.
                    if (json.containsKey("form")) {
                        FormObject formObject = FormDao.parserForm(json.getJSONObject("form"));
                        data.put("result", formObject);
                        data.put("model", record);
                    }

                    EventHelper.post(data);
                }
            });
        }
    }

    /**
     * Runs a url chosen by a server dialog button, behind a loading dialog.
     */
    private void doOperator(String url){
        showDialog(getString(R.string.doing));
        mObjectServer.execOperator(url);
    }

    /**
     * Handles OperatorResponse. It first closes the loading dialog, then acts on the reply's type:
     * open a form, show a server dialog, wait on a target, submit the ticked ids, apply a result,
     * open another object list or show a workflow. Any other type only shows the message.
     */
    private void processOperator(EventData event) {

        dismissDialogFragment(12);

        boolean success =(Boolean)event.get("success");
        if (!success){
            showError((String)event.get("message"));
        }
        else {
            String type = (String) event.get("type");


            if ("form".equals(type)) {

                FormObject formObject = (FormObject) event.get("result");
                Intent intent = new Intent();

                intent.setClass(getActivity(), FormActivity.class);
                intent.putExtra("form", formObject);
                // The operator name comes back in the result intent, and onActivityResult passes
                // it to onOperatorResult.
                intent.putExtra("operator", currentOp.getName());

                startActivityForResult(intent, RQEUEST_FORM);
            } else if ("dialog".equals(type)) {
                JSONObject json = (JSONObject) event.get("result");

                Bundle args = new Bundle();
                args.putString("title", json.getString("title"));
                args.putString("message", json.getString("message"));
                args.putBoolean("cancelable", false); //不可以取消
                // Button i takes text key keys[i] and click key keys[i + 3]. So the first button
                // becomes positive, the second neutral and the third negative.
                final String[] keys = {"postive", "neutral", "negative" ,"postive_click" ,"neutral_click" ,"negative_click"};
                final String actionUrl = json.getString("actionUrl");

                final JSONArray array = json.getJSONArray("buttons");
                if (array != null) {
                    int size = array.size();
                    for (int i = 0; i < size; i++) {
                        final JSONObject btnJson = array.getJSONObject(i);
                        args.putString(keys[i], btnJson.getString("text"));
                        args.putParcelable(keys[i + 3], new OnDialogClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                String url = btnJson.getString("url");
                                // With actionUrl "A" and a button url "B", the request goes to
                                // "A&B". Without actionUrl, only "B" is sent.
                                if (StringUtils.isNotEmpty(actionUrl))
                                    url = actionUrl + "&" + url;
                                doOperator(url );
                            }
                        });
                    }
                }

                showDialogFragment(11, args);

            } else if ("waiting".equals(type)) {
                String message = (String) event.get("message");
                String target = (String) event.get("target");

                // The message stays up in the loading dialog while the target is run.
                showDialog(message);
                mObjectServer.execOperator(target );

            } else if ("submit".equals(type)) {
                String url = (String) event.get("url");
                // Sends the ids of all ticked records to the reply's url.
                List<String> values = new ArrayList<String>(checkeds.size());
                for (Record record : checkeds)
                    values.add(record.get("id"));

                mObjectServer.execOperator(url,values);

            } else if ("result".equals(type)) {
                // This local value shadows the field. The result is applied using the id from the
                // reply and the name of currentOp.
                String currentId = (String) event.get("currentId");

                onOperatorResult(currentId,currentOp.getName());

                showMessage((String) event.get("message"));

            }
            else if ("objectList".equals(type)) {

                RetModel ret = (RetModel) event.get("result");

                if (ret instanceof ObjectUILayout) {
                    ObjectUILayout model = (ObjectUILayout) ret;
                    // Opens another ObjectFragment_ inside ViewActivity_, configured through the
                    // same title, objectName and url arguments this fragment takes.
                    Intent intent = new Intent();
                    intent.putExtra("title", model.getTitle());
                    intent.putExtra("objectName", model.getObjectName());
                    intent.putExtra("url", model.getUrl());

                    intent.putExtra("type", 2);
                    intent.putExtra("className", ObjectFragment_.class.getName());
                    intent.setClass(getActivity(), ViewActivity_.class);
                    startActivity(intent);
                }
                else
                    showMessage((String) event.get("message"));
            }
            else if ("step".equals(type)) {

                RetModel ret = (RetModel) event.get("result");

                if (ret instanceof ObjectUILayout) {
                    ObjectUILayout model = (ObjectUILayout) ret;
                    WorkflowUtil.showWorkflow(getActivity(),model );
                }
                else
                    showMessage((String) event.get("message"));
            }
            else
                showMessage((String) event.get("message"));
        }
    }

    /**
     * Clears only the selection and the bottom bar; the adapter's check marks are cleared
     * separately in cancelClick.
     */
    private void cancelSelect() {
        checkeds.clear();
        popBar.hidden();
    }

    /**
     * A missing checked flag counts as unchecked. The bottom bar is shown exactly while at least
     * one record is ticked.
     */
    private void checkSelect(EventData event) {
        Record model = (Record) event.get("model");
        Boolean check = (Boolean) event.get("checked");
        if (check != null && check)
            checkeds.add(model);
        else
            checkeds.remove(model);

        if (checkeds.isEmpty())
            popBar.hidden();
        else
            popBar.show();
    }

    /**
     * Re-arms scroll loading on every reply. The page advances only for a successful scroll load,
     * so a failed one asks for the same page again next time.
     */
    private void getList(EventData event) {

        lvList.reset();

        lvList.setReadyMore(true);

        RetModel model = (RetModel) event.get("result");
        if (model.isSuccess() ) {
            if (mLoadMore)
                lvList.pageIncrease();
            ObjectUILayout layoutModel = (ObjectUILayout) model;

            if (layoutModel.getOperators() !=null && appItem.getOperators() != null) {
                // Keeps only the server operators whose names appear in the app item's
                // ';'-separated list, in the server's order. With server operators Add, Delete and
                // Export and the list "Delete;Add", the result is Add, Delete.
                String[] ops = appItem.getOperators().split(";");
                ArrayList<Operator> opsList = layoutModel.getOperators();
                ArrayList<Operator> customOps = new ArrayList<Operator>();
                for (Operator operator : opsList) {
                    for (String opsName : ops) {
                        if (operator.getName().equals(opsName)) {
                            customOps.add(operator);
                        }
                    }
                }
                layoutModel.setOperators(customOps);
            }

            // A query form swaps the first right button for a search button. If the layout has no
            // model yet, the query screen must be filled in before any records can be shown.
            if (layoutModel.getParameter()!=null){
                mNavigatorTitle.hiddenRightBtn();
                mNavigatorTitle.showRightBtn2();
                mNavigatorTitle.setRightBtnDrawable2(R.drawable.clj_search, this);

                parameter = layoutModel.getParameter();

                if (layoutModel.getModel() == null)
                    showQueryView(layoutModel.getParameter(), true);
                else {
                    showList(layoutModel);
                }
            }
            else
                showList(layoutModel);
        }
        else
            showError(model.getMessage());
    }

    /**
     * Runs once; search bar visibility and both operator menus come from the first layout passed
     * to showList.
     */
    private void buildOperatorButton() {
        if (!mHasBuildMenu) {
            lbSearch.setVisibility( layoutModel.isSearchBar()?View.VISIBLE : View.GONE);
            if (layoutModel.isSearchBar())
                lbSearch.setOnSearchTextListener(this);

            mHasBuildMenu = true;
            buildTopButton();
            buildBottomButton();
        }
    }

    private void buildTopButton() {
        // Operators of types 0, 3, 4 and 5 go into the top menu. When there are none, the menu
        // button is not shown and mMenuOperator stays null.
        List<Operator> operators = layoutModel.getOperators(0, 3, 4, 5);
        if (operators == null || operators.isEmpty()) return;
        mNavigatorTitle.setRightBtnDrawable(R.drawable.menu_more, this);
        mNavigatorTitle.showRightBtn();
        mMenuOperator = new OperatorPopWindow(getActivity());
        for (int i = 0,number =operators.size() ; i < number; i++) {
            final Operator operator = operators.get(i);
            Button item = (Button) View.inflate(getActivity(), R.layout.operator_list_info, null);
            item.setText(operator.getText());
            item.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMenuOperator.dismiss();
                    execOperator(operator);
                }
            });

            mMenuOperator.bindButton(item);
        }
    }

    /**
     * Type-2 operators fill the bottom bar shown during selection. bindButton gets false for
     * indexes 0 to 2 and true from index 3 on.
     */
    private void buildBottomButton() {
        List<Operator> operators = layoutModel.getOperators(2);
        popBar.removeAllButtons();
        for (int i = 0,number =operators.size(); i < number; i++) {
            final Operator operator = operators.get(i);
            popBar.bindButton(i > 2  , operator.getText(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popBar.hidden();
                            execOperator(operator);
                        }
                    }
            );
        }
    }

    /**
     * getList asks for the next page, and the page is increased once it succeeds; loadStore is set
     * but not Refresh.
     */
    @Override
    public void onScrollWaiting(AbsListView view, int scrollState) {
        lvList.showWaiting();
        mLoadMore = true;
        // On page 2 this asks for page 3, while lvList stays on 2 until getList sees success.
        mObjectServer.getList(buildUrl(false,true), lvList.getPage() + 1);
    }

    /**
     * Closes swiped rows, records currentOp and currentId, then sends the request. For recType 2,
     * the ids of all ticked records are sent with the Operator itself. Any other type uses the url
     * built here with null values.
     */
    private void doExecOperator( Operator operator  , Record record ) {

        showDialog(getString(R.string.doing));
        lvList.getSwipeListView().closeOpenedItems();
        String url = operator.getUrl();
        if (record !=null) {
            String id = record.get("id");
            // The record's id value is appended after '&' to the operator url.
            url += "&"+id;
            this.currentId = id;
        }
        else
            this.currentId =null;

        currentOp =operator;
        List<String> values =null;
        if (operator.getRecType() ==2){
            values =new ArrayList<String>(checkeds.size());
            for (Record checked :checkeds)
                values.add(checked.get("id"));
        }

        // The submit suffix is part of the url only, so it reaches the server only for operators
        // whose recType is not 2.
        if (operator.isSubmit())
            url += "&submit=1&extResponse=true";

        if ( operator.getRecType() ==2)
            mObjectServer.execOperator(operator, values);
        else
            mObjectServer.execOperator(url,values);
    }

    /**
     * An operator with a message first asks for confirmation in dialog 11, and only the positive
     * button runs it. Without a message it runs at once.
     */
    private void execOperator(final Operator operator  , final Record record ) {

        if (StringUtils.isNotEmpty(operator.getMessage())) {
            Bundle args = new Bundle();
            args.putString("title", operator.getText());
            args.putString("message", operator.getMessage());

            args.putString("postive", getString(R.string.confirm));
            args.putString("negative", getString(R.string.cancel));

            args.putParcelable("postive_click", new OnDialogClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    doExecOperator(operator,record);
                }
            });

            showDialogFragment(11, args);
        }
        else
            doExecOperator(operator,record);
    }

    /**
     * Used by the top menu, bottom bar and more menu, which run operators without a row record.
     */
    private void execOperator(Operator operator) {
        execOperator(operator,null);
    }

    /**
     * Entries from index 2 on become buttons, so a list of five operators gives three buttons. The
     * list must hold at least two operators, and with exactly two the window shows no buttons.
     */
    private void showMoreOperators(final List<Operator> operators) {
        if (mPopWindow == null) {
            mPopWindow = new OperatorPopWindow(getActivity());
        }
        View[] views = new View[operators.size() - 2];
        for (int i = 2; i < operators.size(); i++) {
            final Operator operator = operators.get(i);
            Button btnPhoto = (Button) View.inflate(getActivity(), R.layout.operator_list_info, null);
            btnPhoto.setText(operator.getText());
            views[i - 2] = btnPhoto;

            btnPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    execOperator(operator);
                    mPopWindow.dismiss();
                }
            });
        }
        mPopWindow.bindButton(views);
        mPopWindow.show();
    }

    /**
     * Closes swiped rows, clears the selection and goes back to page 1. The first load omits
     * Refresh and loadStore; once a layout is known, both flags are sent.
     */
    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        lvList.getSwipeListView().closeOpenedItems();
        cancelSelect();
        lvList.resetPage();
        mLoadMore = false;
        mObjectServer.getList(buildUrl(layoutModel !=null,layoutModel !=null ), lvList.getPage());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onMenuRightClick(View v) {
        if (mMenuOperator != null)
            mMenuOperator.show();
    }

    @Override
    public void cancelClick(View v) {
        cancelSelect();
        adapter.cancelAllchecked();
    }

    /**
     * A query or detail child in flBody handles the back press first; otherwise it goes to the
     * base fragment.
     */
    @Override
    public boolean onBackPressed() {

        BaseFragment fragment =(BaseFragment) getChildFragmentManager().findFragmentById( R.id.flBody);
        if (fragment!=null ) {
            if (fragment.onBackPressed())
                return true;
        }

        return super.onBackPressed();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    /**
     * Removes the record from the adapter, just as when a Delete operator finishes.
     */
    public void deleteRecord(String id){
        onOperatorResult(id, "Delete");
    }

    /**
     * Does the same reset as onRefresh but loads through RxUtils. The request and parsing run on a
     * new thread and the result is shown on the main thread. No getList event is posted, so
     * mLoadMore and the list's waiting state are left as they are. Nothing happens before the
     * views are bound.
     */
    public void refreshRecords(){
        if (lvList !=null) {
            lvList.getSwipeListView().closeOpenedItems();
            cancelSelect();
            lvList.resetPage();

            RequestParams params = new RequestParams();
            params.add("pageNo", "" + lvList.getPage());
            RxUtils.get(buildUrl(layoutModel != null, layoutModel != null), params).map(new Func1<String, RetModel>() {
                @Override
                public RetModel call(String responseString) {
                    RetModel model = null;
                    try {
                        // A parse exception becomes an unsuccessful RetModel, which onNext
                        // ignores.
                        model = ObjectDataParser.parserObject(responseString);
                    } catch (Exception  e) {
                        model = new RetModel(false, "错误:" + e.getMessage());
                    }
                    return model;
                }
            }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<RetModel>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onNext(RetModel model) {
                    if (model.isSuccess()) {
                        ObjectUILayout layoutModel = (ObjectUILayout) model;
                        showList(layoutModel);
                    }
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a form finished with RESULT_OK is applied, using the currentId and operator extras
        // that FormActivity returns.
        if (requestCode == RQEUEST_FORM && resultCode == Activity.RESULT_OK) {

            String currentId = data.getStringExtra("currentId");
            String op  = data.getStringExtra("operator");
            onOperatorResult(currentId ,op);
        }
    }

    /**
     * Add reloads the whole list, Update reloads one record, Delete removes one record by id and
     * BatchDel removes all ticked records. Any other name depends on currentOp: recType 1 reloads
     * only currentId, and every other recType reloads the list.
     */
    public void onOperatorResult(String currentId ,String op){

        if ("Add".equals(op))
            lvList.setRefreshing(false);

        else if ("Update".equals(op))
            reloadRecord(currentId);

        else if ("Delete".equals(op))
            adapter.deleteRecords(currentId);
        else if ("BatchDel".equals(op))
            adapter.deleteRecords(new ArrayList<Record>(checkeds));
        else {
            boolean reload =true;
            if (currentOp.getRecType() ==1){
                reload =false;
                reloadRecord(currentId);
            }
            if (currentOp.getRecType() ==2){
            }

            if (reload)
                lvList.setRefreshing(false);
        }

    }

    /**
     * Fetches only the given ids with loadStore. The reply is posted as a loadRecords event, which
     * onEventMainThread merges into the adapter.
     */
    public void reloadRecord(String ids){
        String url = this.layoutModel.getUrl()+"&loadStore=true&loadIds="+ids;

        HttpServer httpServer = AppSession.getInstance().getHttpServer();
        httpServer.get(url, new BaseResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {

                EventData data = new EventData("loadRecords");
                try {
                    RetModel model = ObjectDataParser.parserObject(responseString);
                    data.put("result", model);
                } catch (Exception e) {
                    data.put("result", new RetModel(false, "错误"));
                }
                EventHelper.post(data);
            }
        });
    }

    /**
     * Receives a layout from the query screen and shows it; a null layout is ignored. The
     * parameter is replaced only when the new layout carries one.
     */
    public void setQueryResult(ObjectUILayout uilayout){
        if (uilayout !=null) {
            layoutModel = uilayout;
            if (uilayout.getParameter() != null){
                parameter = uilayout.getParameter();
            }
            showList(uilayout);
        }
    }

    /**
     * With url "/UIProcessor?Table=T", no key, refresh true and loadStore false, the result is
     * "/UIProcessor?Table=T&Search=comb&combName=default&key=&Refresh=true".
     */
    public String buildUrl(boolean refresh,boolean loadStore){
        StringBuffer sb =new StringBuffer();
        sb.append(url);
        sb.append("&Search=comb&combName=default&key=").append(StringUtils.defaultIfEmpty(mKey,""));

        if (refresh)
            sb.append("&Refresh=true");
        if (loadStore)
            sb.append("&loadStore=true");

        return sb.toString();
    }

    /**
     * Reopens the query screen with closeDirect false; it does nothing until a layout has supplied
     * a query form.
     */
    @Override
    public void onMenuRightClick2(View v) {

        if (parameter !=null)
            showQueryView(parameter ,false);
    }

    /**
     * Each change stores the text as the key and restarts the list load, and buildUrl adds the key
     * to the request.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        mKey = s.toString();
        lvList.setRefreshing(false);
    }

    public void refreshWithResponse() {

    }

    /**
     * Entry point from the query screen; any result that is not an ObjectUILayout is ignored.
     */
    @Override
   public void setQueryResult(Object result){
        if (result instanceof ObjectUILayout) {
            setQueryResult((ObjectUILayout)result);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Shows the non-cancelable loading dialog 12, which the dismissDialogFragment(12) calls close.
     */
    private void showDialog(String message) {
        Bundle args = new Bundle();
        args.putString("message", message);
        showDialogFragment(12, args);
    }

    /**
     * Id 12 builds the loading dialog and id 11 the confirm dialog from the bundle keys.
     * "cancelable" defaults to true, so only server dialogs that set it false cannot be dismissed.
     * Other ids go to the base fragment.
     */
    @Override
    public DialogFragment onCreateDialogFramgent(int id ,Bundle args){

        DialogFragment fragment =null;

        if (id == 12) {
            WrapDialogFragment  wrapFragment = new WrapDialogFragment();
            wrapFragment.setType(WrapDialogFragment.LOADING)
                    .setDialogCancelable(false);
            wrapFragment.setMessage(args.getString("message"));
            fragment =wrapFragment;
        }
        else if (id == 11) {
            fragment = new WrapDialogFragment()
                    .setType(WrapDialogFragment.CONFIRM)
                    .setDialogCancelable(args.getBoolean("cancelable", true))
                    .setMessage(args.getString("message"))
                    .setDialogTitle(args.getString("title"))
                    .setNeutralButton(args.getString("neutral"), (OnDialogClickListener) args.getParcelable("neutral_click"))
                    .setPositiveButton(args.getString("postive"), (OnDialogClickListener) args.getParcelable("postive_click"))
                    .setNegativeButton(args.getString("negative"), (OnDialogClickListener) args.getParcelable("negative_click"));
        }
        else
            fragment =super.onCreateDialogFramgent(id,args);
        return fragment;
    }
}
