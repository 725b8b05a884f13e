/*
 * Shows a month calendar for one user, puts a colored dot on each day according to that day's
 * report state, and opens the day's report when a day is tapped. afterView wires the calendar
 * listeners, selects today and loads the month holding today; onMonthChanged reloads dots for
 * months up to that starting month. loadMonthDotSpan fetches a month of records, sorts them into
 * three day lists in onNext, then in onCompleted adds one decorator per list and writes the counts
 * into the legend labels. onDateSelected formats the tapped day for loadDetail, which builds a
 * ReportModel and starts ViewActivity_ with it when the report id is nonzero.
 */
package com.evvirio.bpm.daily;

import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.activity.BaseFragmentActivity;
import com.evvirio.bpm.common.rxjava.BaseNetObserver;
import com.evvirio.bpm.common.utils.CLJUtils;
import com.evvirio.bpm.common.widget.LBNavigatorTitle;
import com.evvirio.bpm.daily.decorators.EventDecorator;
import com.evvirio.bpm.daily.model.ReportModel;
import com.evvirio.bpm.daily.server.DailyServer;
import com.evvirio.bpm.helper.AppSession;
import com.evvirio.bpm.main.ViewActivity_;
import com.evvirio.bpm.model.RetModel;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 统计页面
 */
@EActivity(resName = "bpm_statistics")
public class StatisticsActivity extends BaseFragmentActivity implements OnDateSelectedListener,
        OnMonthChangedListener {
    @ViewById(R.id.calendarView)
    public MaterialCalendarView widget;
    @ViewById(R.id.tx_red)
    public TextView tx_red;
    @ViewById(R.id.tx_green)
    public TextView tx_green;
    @ViewById(R.id.tx_yellow)
    public TextView tx_yellow;
    /**
     * Zero-based month (Calendar.MONTH, January is 0) and the year, captured once in afterView;
     * onMonthChanged compares against them, so the limit stays at the month the screen opened in.
     */
    private int theMonth;
    private int theYear;
    /**
     * Days per state, rebuilt in each onNext of loadMonthDotSpan and read in the onCompleted that
     * follows: green is state 1, yellow state 0, red state -1 or -2, all for dateType 1.
     */
    private ArrayList<CalendarDay> dotSpanGreen;
    private ArrayList<CalendarDay> dotSpanYellow;
    private ArrayList<CalendarDay> dotSpanRed;
    /**
     * Id of the user whose days are shown; it is sent with both server calls and stored in the
     * model handed to the detail screen.
     */
    @Extra("userid")
    public String userID;
    /**
     * Put into the model built by loadDetail as its user.
     */
    @Extra("username")
    public String userName;

    @AfterViews
    public void afterView() {
        // The activity is both listeners, so taps come back to onDateSelected and page changes to
        // onMonthChanged.
        widget.setOnDateChangedListener(this);
        widget.setOnMonthChangedListener(this);
        //初始化日历为当前时间
        Calendar calendar = Calendar.getInstance();
        //取到现在是几月
        theMonth = calendar.get(Calendar.MONTH);
        theYear = calendar.get(Calendar.YEAR);
        //初始化日历为当前时间
        widget.setSelectedDate(calendar.getTime());

        mNavigatorTitle.setTitle(R.string.statistics);
        mNavigatorTitle.setLeftBtnDrawable(R.drawable.bpm_back, new LBNavigatorTitle.MenuLeftClick() {
            @Override
            public void onMenuLeftClick(View v) {
                finish();
            }
        });
        String currentDay = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
        //将日设置为1，不管是哪一天，加载的时候就要表现出完整的月份
        calendar.set(calendar.get(Calendar.YEAR), theMonth, 1);
        // Opening on day 17 of any month yields the yyyy-MM-dd string for day 1 of that same
        // month, so the whole month's dots are requested.
        String dayOne = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
        //加载当前月
        loadMonthDotSpan(dayOne);
    }

    @Override
    public void onDateSelected(@NonNull MaterialCalendarView widget, @Nullable CalendarDay date,
                               boolean selected) {
        // The tapped CalendarDay is turned into a Date and formatted as yyyy-MM-dd, the same day
        // format loadMonthDotSpan sends.
        String theday = new SimpleDateFormat("yyyy-MM-dd").format(date.getDate());
        loadDetail(theday);
    }

    /**
     * Only months up to the month read in afterView are loaded; later months keep whatever
     * decorators were added before. The compare uses the year read there and the zero-based month.
     */
    @Override
    public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
        //如果选择的月份大于当前月，不做任何处理
        if (date.getYear() < theYear || (date.getYear() == theYear && date.getMonth() <= theMonth)) {
            // If the screen opened in month index 5 of some year, a page for month 4 or 5 of that
            // year, or any month of an earlier year, loads; month 6 of that year does not.
            String dayOne = new SimpleDateFormat("yyyy-MM-dd").format(date.getDate());
            this.loadMonthDotSpan(dayOne);
        }
    }

    /**
     * Default date format of the device locale, held statically and shared by all instances; only
     * getSelectedDatesString uses it.
     */
    private final static DateFormat FORMATTER = SimpleDateFormat.getDateInstance();

    /**
     * Returns the selected day in FORMATTER's format, or the nodata string when no day is
     * selected.
     */
    private String getSelectedDatesString() {
        CalendarDay date = widget.getSelectedDate();
        if (date == null) {
            return getString(R.string.nodata);
        }
        return FORMATTER.format(date.getDate());
    }

    /*显示加载当前月周期点*/
    private void loadMonthDotSpan(String day) {
        // The request runs on a new thread and the callbacks are observed on the main thread, so
        // they may update views directly.
        DailyServer.getInstance().loadMonth(day, userID).
                subscribeOn(Schedulers.newThread()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new BaseNetObserver<RetModel>() {
                    @Override
                    public void onCompleted() {
                        // addDecorators adds to what the calendar already holds; nothing here
                        // removes earlier decorators, so dots from months loaded before stay in
                        // place.
                        widget.addDecorators(new EventDecorator(Color.argb(255, 7, 161, 7),
                                dotSpanGreen));

                        widget.addDecorators(new EventDecorator(Color.RED,
                                dotSpanRed));

                        widget.addDecorators(new EventDecorator(Color.argb(255, 233, 176, 24),
                                dotSpanYellow));
                        //设置图标文字
                        tx_green.setText(getString(R.string.committed) + " (" + dotSpanGreen.size() + ")");
                        tx_red.setText(getString(R.string.uncommitted) + " (" + dotSpanRed.size() + ")");
                        tx_yellow.setText(getString(R.string.after_payment) + " (" + dotSpanYellow.size() + ")");
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Handling is left to BaseNetObserver; after an error onCompleted does not
                        // run, so the dots and labels stay as they were.
                        super.onError(e);
                    }

                    @Override
                    public void onNext(RetModel retModel) {
                        try {
                            // The response is read as data.records, an array of objects each
                            // carrying fdate, state and dateType.
                            JSONObject retJson = retModel.getResponse();
                            JSONObject data = retJson.getJSONObject("data");
                            JSONArray jsonArray = data.getJSONArray("records");
                            // Fresh lists for every response, so onCompleted counts and marks only
                            // the records of this month.
                            dotSpanGreen = new ArrayList<>();
                            dotSpanYellow = new ArrayList<>();
                            dotSpanRed = new ArrayList<>();

                            for (Object obj : jsonArray) {
                                // JSON.toJSON yields each element as a JSONObject so its fields
                                // can be read by name.
                                JSONObject js = (JSONObject) JSON.toJSON(obj);
                                String fdate = js.getString("fdate");
                                int state = js.getInteger("state");
                                int dateType = js.getInteger("dateType");
                                // Only dateType 1 records are marked; any other type, or a state
                                // outside 1, 0, -1 and -2, falls through all three checks and gets
                                // no dot.
                                if (dateType == 1 && state == 1) {
                                    // fdate is parsed by CLJUtils.toDate; a ParseException leaves
                                    // the loop, and the lists keep only the days added before the
                                    // failing record.
                                    Date date = CLJUtils.toDate(fdate);
                                    CalendarDay calendarDay = CalendarDay.from(date);
                                    //验证已填报
                                    dotSpanGreen.add(calendarDay);
                                }
                                if (dateType == 1 && state == 0) {
                                    Date date = CLJUtils.toDate(fdate);
                                    CalendarDay calendarDay = CalendarDay.from(date);
                                    dotSpanYellow.add(calendarDay);
                                }
                                if (dateType == 1 && (state == -1 || state == -2)) {
                                    Date date = CLJUtils.toDate(fdate);
                                    CalendarDay calendarDay = CalendarDay.from(date);
                                    //验证未填报
                                    dotSpanRed.add(calendarDay);
                                }
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    private void loadDetail(String day) {
        // Same threading as loadMonthDotSpan; the detail screen is started only from onNext.
        DailyServer.getInstance().reportDetail(day, userID).
                subscribeOn(Schedulers.newThread()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new BaseNetObserver<RetModel>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }

                    @Override
                    public void onNext(RetModel retModel) {
                        ReportModel model = new ReportModel();
                        JSONObject retJson = retModel.getResponse();
                        JSONObject data = retJson.getJSONObject("data");
                        // Here records is a single object for the day, not the array returned by
                        // the month request.
                        JSONObject jsonObject = data.getJSONObject("records");
                        //附件列表
                        String mdocuments = jsonObject.getJSONArray("documents").toJSONString();
                        // id is read as a number for the zero check below and again as a string
                        // for the model.
                        int id = jsonObject.getInteger("id");
                        String ctime = jsonObject.getString("reportTime");
                        String mcontent = jsonObject.getString("content");
                        String mpraiseNum = jsonObject.getString("praiseNum");
                        String mcount = jsonObject.getString("count");
                        int fileNum = jsonObject.getInteger("fileNum");

                        model.setReportTime(ctime);
                        model.setContent(mcontent);
                        model.setPraiseNum(mpraiseNum);
                        model.setCount(mcount);
                        model.setFileNum(fileNum);
                        model.setUid(userID);
                        model.setUser(userName);
                        model.setId(jsonObject.getString("id"));
                        model.setPraise(jsonObject.getBoolean("isPraise"));
                        model.setDocuments(mdocuments);
                        // The photo URL comes from the session, not from the report.
                        model.setPhoto(AppSession.getInstance().getPhotoUrl());
                        //显示
                        if (id != 0) {
                            Intent intent = new Intent();
                            intent.setClass(StatisticsActivity.this, ViewActivity_.class);
                            // The extras give ViewActivity_ the model to show, the view flag and
                            // the fragment class it is to host.
                            intent.putExtra("type", 1);
                            intent.putExtra("model", model);
                            intent.putExtra("view", false);
                            intent.putExtra("className", "com.evvirio.bpm.daily.fragment.DailyDetailFragment_");
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    }
                });
    }
}
