/*
 * Shows one user's daily reports for a date range in a ListView, together with a publish box and a
 * date-range search. getInstance packs the enable flag, the target Component and the mode into the
 * arguments, and onCreate reads them back. onCreateView wires the views and listeners, and
 * initView starts the first load covering the last three months. loadDaily fetches the records off
 * the main thread through DailyServer and hands the parsed ReportModel list to the adapter.
 * lastTime and nextTime remember the latest range, so event-driven reloads repeat the same query.
 * Tapping a row fetches that report's details and pushes a DailyDetailFragment_ over flBody.
 */
package com.evvirio.bpm.daily.fragment;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.Component;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.fragment.BaseFragment;
import com.evvirio.bpm.common.rxjava.BaseNetObserver;
import com.evvirio.bpm.common.widget.LBNavigatorTitle;
import com.evvirio.bpm.daily.StatisticsActivity_;
import com.evvirio.bpm.daily.adapter.DailyListAdapter;
import com.evvirio.bpm.daily.model.ReportModel;
import com.evvirio.bpm.daily.server.DailyServer;
import com.evvirio.bpm.helper.AppSession;
import com.evvirio.bpm.im.utils.ImUtils;
import com.evvirio.bpm.model.RetModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang.StringUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DailyListFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private ListView mListView;
    private DailyListAdapter dailyListAdapter;

    /**
     * When true, this fragment shows its own navigator title with a statistics button; false keeps
     * the title hidden when it sits inside a pager.
     */
    private boolean enabled;
    private Component model;
    private View searchForward;
    private Button search_button;
    private TextView edit_last_time;
    private TextView edit_next_time;

    /**
     * Range of the most recent query, either generated as yyyy-MM-dd or as shown in the date
     * fields; the reloads in onEventMainThread reuse it.
     */
    private String lastTime = null;
    private String nextTime = null;
    private String userId = null;
    private String userName = null;

    private TextView tvPublish;
    private EditText edit_publish;
    private TextView tvNodata;
    /**
     * Passed unchanged to initMyReport on every load.
     */
    private int selectMode = 0;
    private View edit_layout;

    /**
     * The values go into the arguments so they survive re-creation of the fragment. backpress and
     * isalone are always stored as true and false.
     */
    public static DailyListFragment getInstance(boolean enabled, Component model,int selectMode) {

        DailyListFragment childFragment = new DailyListFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("enable", enabled);
        bundle.putBoolean("backpress", true);
        bundle.putBoolean("isalone", false);
        bundle.putParcelable("model", model);
        bundle.putInt("mode", selectMode);
        childFragment.setArguments(bundle);
        return childFragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        enabled = bundle.getBoolean("enable");
        model = bundle.getParcelable("model");
        selectMode = bundle.getInt("mode");

        // The model argument must be non-null here, since its id and name are read directly.
        userId = model.getId();
        userName = model.getGeneralName();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.bpm_daily_list, container, false);
        mListView = (ListView) v.findViewById(R.id.mListView);
        mNavigatorTitle = (LBNavigatorTitle) v.findViewById(R.id.winhead);
        searchForward = v.findViewById(R.id.searchForward);
        search_button = (Button) v.findViewById(R.id.search_button);
        edit_last_time = (TextView) v.findViewById(R.id.edit_last_time);
        edit_next_time = (TextView) v.findViewById(R.id.edit_next_time);

        tvPublish = (TextView) v.findViewById(R.id.tvPublish);
        edit_publish = (EditText) v.findViewById(R.id.edit_publish);
        tvNodata = (TextView) v.findViewById(R.id.tvNodata);
        edit_layout = v.findViewById(R.id.edit_layout);

        if (enabled) {
            mNavigatorTitle.setVisibility(View.VISIBLE);
            mNavigatorTitle.setRightBtnText(R.string.statistics, new LBNavigatorTitle.MenuRightClick() {
                @Override
                public void onMenuRightClick(View v) {
                    //统计
                    Intent intent = new Intent(getActivity(), StatisticsActivity_.class);
                    intent.putExtra("userid",userId);
                    intent.putExtra("username", userName);
                    startActivity(intent);
                }
            });
        } else {
            mNavigatorTitle.setVisibility(View.GONE);
        }

        // Hides the publish box unless the listed user is the logged-in user, so reports can only
        // be written for oneself.
        if(!AppSession.getInstance().getUser().getUid().equals(userId)){
            edit_layout.setVisibility(View.GONE);
        }

        // reportList only registers the search listener. initView needs mListView and tvNodata,
        // found above, because it creates the adapter and starts the first load.
        initDatePicker();
        reportList();

        initView();

        publishEvent();
        return v;
    }

    private void publishEvent() {
        tvPublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The input is cleared and the keyboard hidden before the check, so an empty entry
                // also clears the box before the error shows. The list refresh after publishing
                // happens on the reportPublish op in onEventMainThread.
                String content = edit_publish.getText().toString().trim();
                edit_publish.setText("");
                ImUtils.hideKeyBoard(getActivity());
                edit_publish.clearFocus();
                if (StringUtils.isNotEmpty(content)) {
                    DailyServer.getInstance().reportPublish(content);
                }else{
                    showError(getString(R.string.no_thing));
                }
            }
        });
    }

    private void initDatePicker() {
        edit_last_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePickDlg(edit_last_time);
            }
        });

        edit_next_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePickDlg(edit_next_time);

            }
        });
    }


    protected void showDatePickDlg(final TextView textView) {//选择日期
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // DatePicker months are zero-based, hence the +1. The text is not zero-padded:
                // month index 2 and day 5 become "-3-5", unlike the yyyy-MM-dd hints.
                int month_new = month + 1;

                textView.setText(year + "-" + month_new + "-" + day);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    private void initView() {
        // Returning false leaves the touch unconsumed, so scrolling and item clicks still work
        // while the keyboard is dismissed.
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ImUtils.hideKeyBoard(getActivity());
                return false;
            }
        });

        dailyListAdapter = new DailyListAdapter(getActivity());
        mListView.setAdapter(dailyListAdapter);
        mListView.setOnItemClickListener(this);

        Date dateFirst = new Date();

        String nextTime1 = new SimpleDateFormat("yyyy-MM-dd").format(dateFirst);

        // The start date is the same day three months earlier. Calendar.add clamps the day when it
        // does not exist: on the 31st, with a 30-day month three months back, the start is that
        // month's 30th.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dateFirst);
        calendar.add(Calendar.MONTH, -3);
        final Date firstDay = calendar.getTime();

        String lastTime1 = new SimpleDateFormat("yyyy-MM-dd").format(firstDay);
        lastTime = lastTime1;
        nextTime = nextTime1;

        // The default range is shown only as hints, not text. A search with untouched fields
        // therefore reads empty strings.
        loadDaily(lastTime1, nextTime1, userId,selectMode);
        edit_last_time.setHint(lastTime1);
        edit_next_time.setHint(nextTime1);

    }

    private void loadDaily(String lastTime1, String nextTime1, String userId,int mode) {

        // The request runs on a new thread and results are observed on the main thread, so onNext
        // can touch views directly.
        DailyServer.getInstance().initMyReport(lastTime1, nextTime1, userId,mode)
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

                            // Expects data.records to be an array. Each element is converted to a
                            // JSONObject and copied field by field into a ReportModel.
                            JSONArray dataArray = retModel.getResponse().getJSONObject("data").getJSONArray("records");
                            ArrayList<ReportModel> reportModels = new ArrayList<ReportModel>();
                            int size = dataArray.size();
                            // The empty-state label is shown only when zero records come back.
                            if(size>0){
                                tvNodata.setVisibility(View.GONE);
                            }else{
                                tvNodata.setVisibility(View.VISIBLE);
                            }
                            for (Object object : dataArray) {
                                ReportModel reportModel = new ReportModel();
                                JSONObject js = (JSONObject) JSON.toJSON(object);
                                String reportTime = js.getString("reportTime");
                                String content = js.getString("content");
                                String praiseNum = js.getString("praiseNum");
                                String count = js.getString("count");
                                int fileNum = js.getInteger("fileNum");

                                reportModel.setReportTime(reportTime);
                                reportModel.setContent(content);
                                reportModel.setPraiseNum(praiseNum);
                                reportModel.setCount(count);
                                reportModel.setFileNum(fileNum);
                                // The uid comes from this fragment's userId, not from the record.
                                reportModel.setUid(DailyListFragment.this.userId);
                                reportModels.add(reportModel);
                            }

                            dailyListAdapter.notifyDataSetChanged(reportModels, true);

                        } else {
                            // A response that is not successful shows its message and leaves the
                            // current list as it is.
                            showError(retModel.getMessage());
                        }

                    }
                });
    }

    private void reportList() {
        search_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Overwrites the remembered range with the field text, so later event reloads use
                // this search.
                lastTime = edit_last_time.getText().toString().trim();
                nextTime = edit_next_time.getText().toString().trim();

                loadDaily(lastTime, nextTime, userId,selectMode);

            }
        });
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The row's ReportModel is taken from the clicked row view's tag, not looked up by
        // position.
        final ReportModel model = (ReportModel) view.getTag();

        DailyServer.getInstance().reportDetail(model.getReportTime(), userId)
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

                        // Completes the tapped model from the detail record: documents as a JSON
                        // string, id and praise state, the user name passed in the arguments, and
                        // the session photo URL.
                        JSONObject dataJs = retModel.getResponse().getJSONObject("data").getJSONObject("records");
                        String documents = dataJs.getJSONArray("documents").toJSONString();
                        model.setDocuments(documents);
                        model.setUser(userName);
                        model.setId(dataJs.getString("id"));
                        boolean isPraise = dataJs.getBoolean("isPraise");
                        model.setPraise(isPraise);
                        model.setPhoto(AppSession.getInstance().getPhotoUrl());

                        //详情
                        BaseFragment fragment = DailyDetailFragment_.builder().arg("isalone", false).arg("backpress", true).arg("model", model)
                                .arg("view", true).build();
                        if (fragment != null) {
                            // Added over flBody with a back-stack entry, so back returns to this
                            // list.
                            getFragmentManager().beginTransaction().add(R.id.flBody, fragment).addToBackStack(null).commitAllowingStateLoss();
                        }

                    }
                });


    }

    /**
     * event
     */
    @Override
    public void onEventMainThread(EventData event) {
        super.onEventMainThread(event);
        String op = event.getOp();
        // Edits, publishes, comments and likes all reload the remembered range; only a publish
        // also shows a confirmation message.
        if (op.equals("reportEdit")) {
            loadDaily(lastTime, nextTime, userId,selectMode);
        }else if(op.equals("reportPublish")){
            showMessage(getString(R.string.submit_successfully));
            loadDaily(lastTime, nextTime, userId,selectMode);
        }else if(op.equals("comment_success")){
            loadDaily(lastTime, nextTime, userId,selectMode);
        }else if(op.equals("LIKECOMMENTOK")){
            loadDaily(lastTime, nextTime, userId,selectMode);
        }
    }

    @Override
    public void onMenuLeftClick(View v) {
        ImUtils.hideKeyBoard(getActivity());
        // Pops only the back-stack entry, so a list pushed over the pager closes and leaves the
        // activity open.
        getFragmentManager().popBackStack();
    }

    @Override
    public boolean onBackPressed() {
        // Pops the back-stack entry first and then returns whatever the base class decides.
        getFragmentManager().popBackStack();
        return super.onBackPressed();
    }
}
