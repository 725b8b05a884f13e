/*
 * Shows a user's schedule as a collapsible month calendar, a list of timed entries for the focused
 * day and a second list of all-day entries. Date taps and month swipes move the shared Calendar
 * mInstance, then call refresh for that day's entries and getMonthData/setMonth for the month's
 * dot markers. Each loader numbers its calls, so a reply that arrives after a newer call has
 * started is dropped. Picking a person in ScheduleFollowActivity (request 911) sets userId for
 * later loads. The add button's server response opens FormActivity (request 1001), and both
 * returns reload the current day and month.
 */
package com.evvirio.bpm.schedule.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.Component;
import com.evvirio.bpm.common.ComponentAdapter;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.fragment.BaseFragment;
import com.evvirio.bpm.common.rxjava.BaseNetObserver;
import com.evvirio.bpm.common.utils.AppBarStateChangeListener;
import com.evvirio.bpm.common.utils.CLJUtils;
import com.evvirio.bpm.common.widget.LBNavigatorTitle;
import com.evvirio.bpm.common.widget.TitlePopWindow;
import com.evvirio.bpm.daily.decorators.EventDecorator;
import com.evvirio.bpm.daily.decorators.HighlightWeekendsDecorator;
import com.evvirio.bpm.form.model.FormObject;
import com.evvirio.bpm.model.RetModel;
import com.evvirio.bpm.model.form.Operator;
import com.evvirio.bpm.form.FormActivity;
import com.evvirio.bpm.object.server.ObjectServer;
import com.evvirio.bpm.schedule.ScheduleFollowActivity;
import com.evvirio.bpm.schedule.server.ScheduleServer;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Acts as its own title-click, date-selection and month-change listener, so every calendar and
 * title event lands in the methods below.
 */
@EFragment(resName = "bpm_schelist")
public class ScheListFragment extends BaseFragment implements LBNavigatorTitle.TitleClick, OnDateSelectedListener, OnMonthChangedListener {
    @ViewById(resName = "recyclerview")
    public RecyclerView mRecyclerView;
    @ViewById(resName = "totalRecycle")
    public RecyclerView totalRecycle;
    private ComponentAdapter scheduleAdapter;
    @ViewById(resName = "fab")
    public FloatingActionButton fab;
    @ViewById(resName = "appbar")
    public AppBarLayout app_bar;
    @ViewById(resName = "signCalenderView")
    public MaterialCalendarView mCalendarView;
    @ViewById(resName = "collapsing_toolbar")
    public CollapsingToolbarLayout collapsing_toolbar;
    @ViewById(resName = "innerLayout")
    public View innerLayout;
    @ViewById(resName = "textview_title")
    public TextView textview_title;
    @ViewById(resName = "tLeft")
    public ImageView tLeft;
    @ViewById(resName = "tRight")
    public ImageView tRight;
    @ViewById(resName = "tv_time")
    public TextView tv_time;
    @ViewById(resName = "linearLayout1")
    public View linearLayout1;
    private ComponentAdapter totalAdapter;
    private ArrayList<Component> totalBundles;
    private TitlePopWindow mTitlePopWindow;
    /**
     * The focused day, read and moved by every handler; keeping it current lets month changes and
     * activity returns reload the same day.
     */
    private Calendar mInstance;

    /**
     * Days to dot for the latest month reply; built in setMonth's onNext and handed to a new
     * EventDecorator in its onCompleted.
     */
    private ArrayList<CalendarDay> dotSpanRed;
    private EventDecorator mEventDecorator;
    /**
     * Call counters for setMonth and refresh; a callback whose captured number no longer matches
     * belongs to an outdated call and is ignored.
     */
    private int mMonthRequest;
    private int mDayRequest;
    /**
     * Null until ScheduleFollowActivity returns an id; passed unchanged to both the day and month
     * server calls.
     */
    private String userId = null;
    private int theMonth;

    @AfterViews
    public void afterViews() {
        mCalendarView.setTileHeightDp(36);
        mCalendarView.setTileWidthDp(48);
        mNavigatorTitle.setTitle("我的日程", R.drawable.commentorlikebeginimg, this);
        initEvent();
        mTitlePopWindow = new TitlePopWindow(getActivity());
        mTitlePopWindow.addButton(getString(R.string.look), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTitlePopWindow.dismiss();
            }
        });
        mCalendarView.setOnDateChangedListener(this);
        mCalendarView.setOnMonthChangedListener(this);
        mCalendarView.addDecorators(new HighlightWeekendsDecorator());//周末高亮

        // Starts focused on the current moment, so the first loads are for the current day and
        // month.
        mInstance = Calendar.getInstance();
        theMonth = mInstance.get(Calendar.MONTH);
        mCalendarView.setSelectedDate(mInstance.getTime());
        mCalendarView.setWeekDayTextAppearance(R.color.blue_theme);
        String theDay = new SimpleDateFormat("yyyy-MM-dd").format(mInstance.getTime());
        textview_title.setText(theDay);
        // Must run before refresh, because refresh's onCompleted calls totalAdapter.updateData.
        AllDayEvent();
        // adaInit true builds the timed-list adapter and attaches it to mRecyclerView for the
        // first time.
        refresh(theDay, userId, true);
        getMonthData(mInstance.getTime(), userId);

    }

    @Override
    public void onDateSelected(@NonNull MaterialCalendarView calendarView, @NonNull CalendarDay date, boolean b) {
        // CalendarDay months are 0-based here, matching Calendar.set, so the fields copy over
        // directly.
        mInstance.set(date.getYear(), date.getMonth(), date.getDay());
        String theDay = new SimpleDateFormat("yyyy-MM-dd").format(date.getDate());
        // adaInit false keeps the existing adapter and only swaps its data.
        refresh(theDay, userId, false);
    }

    @Override
    public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
        // Keeps the focused day of month across months, clamped to the new month's last day. For
        // example, day 31 moved into a month whose end is 30 becomes 30. monthEndDay receives a
        // 1-based month, hence the +1.
        int focusDay = mInstance.get(Calendar.DAY_OF_MONTH);
        int end = CLJUtils.monthEndDay(date.getYear(), date.getMonth() + 1);
        if (focusDay > end) {
            focusDay = end;
        }
        mInstance.set(date.getYear(), date.getMonth(),
                focusDay);
        String theDay = new SimpleDateFormat("yyyy-MM-dd").format(mInstance.getTime());
        refresh(theDay, userId, false);
        // A new month needs new dot markers, unlike a date tap inside the same month.
        getMonthData(mInstance.getTime(), userId);
        // Moves the calendar's highlight to the clamped day, which can differ from the day the
        // widget shows after the swipe.
        mCalendarView.setSelectedDate(mInstance.getTime());
    }

    private void getMonthData(Date mInstance, String userId) {
        String nowDate = new SimpleDateFormat("yyyy-MM-dd").format(mInstance);
        // Builds a six-digit month key from the formatted date: the four year digits followed by
        // the two month digits, in the form setMonth parses by position.
        String which = nowDate.split("-")[0] + nowDate.split("-")[1];
        setMonth(which, userId);
    }

    private void initEvent() {
        // Both arrow handlers do the same thing: reselect the current mInstance day and show it in
        // the title.
        tLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String mDay = new SimpleDateFormat("yyyy-MM-dd").format(mInstance.getTime());
                mCalendarView.setSelectedDate(mInstance.getTime());
                textview_title.setText(mDay);
            }
        });
        tRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String mDay = new SimpleDateFormat("yyyy-MM-dd").format(mInstance.getTime());
                mCalendarView.setSelectedDate(mInstance.getTime());
                textview_title.setText(mDay);
            }
        });
        // Any state other than collapsed, including partly scrolled, shows the month label.
        app_bar.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                if (state == State.EXPANDED) {
                    tv_time.setText(R.string.month);
                } else if (state == State.COLLAPSED) {
                    tv_time.setText(R.string.day);
                } else {
                    tv_time.setText(R.string.month);
                }
            }
        });

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = "/OperateProcessor?operate=Schedule.Add&Table=BPM_Schedule";
                // The dialog stays up until onEventMainThread receives the server's response.
                showRXDialog(null);
                ArrayList<Operator> operators = new ArrayList<Operator>();
                Operator operator = new Operator();
                operator.setSubmit(true);
                operator.setName("Schedule.Add");
                operator.setUrl(url);
                operator.setText("新增");
                operators.add(operator);
                // The request's result comes back as an EventData on the event bus, not as a
                // return value here.
                new ObjectServer().execOperator(url);
            }
        });
    }


    @Override
    public void onEventMainThread(EventData data) {
        super.onEventMainThread(data);
        // Runs for every event, so the dialog shown by the add button is closed whatever the reply
        // is.
        hideRXDialog();
        if (data.getOp().equals("OperatorResponse")) {
            String type = (String) data.get("type");
            if ("form".equals(type)) {
                hideRXDialog();
                FormObject form = (FormObject) data.get("result");
                Intent intent = new Intent();
                intent.setClass(getActivity(), FormActivity.class);
                intent.putExtra("form", form);
                // Request code 1001 makes onActivityResult reload the day and month once the form
                // closes.
                startActivityForResult(intent, 1001);
            }
        }
    }

    @Override
    public void onTitleClick(View v) {
        Intent intent = new Intent();
        // 911 tells onActivityResult that the returned intent carries the chosen person's id.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(getActivity(), ScheduleFollowActivity.class);
        startActivityForResult(intent, 911);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads with adaInit false, keeping the current adapter, so a new or edited entry shows
        // up.
        if (requestCode == 1001) {
            String theDay = new SimpleDateFormat("yyyy-MM-dd").format(mInstance.getTime());
            refresh(theDay, userId, false);
            getMonthData(mInstance.getTime(), userId);
        } else if (requestCode == 911) {
            // A cancelled pick returns no intent; userId and the shown data then stay as they
            // were.
            if (data != null) {
                userId = data.getStringExtra("id");
                String theDay = new SimpleDateFormat("yyyy-MM-dd").format(mInstance.getTime());
                // adaInit true builds a fresh timed-list adapter for the newly chosen person.
                refresh(theDay, userId, true);
                getMonthData(mInstance.getTime(), userId);
            }
        }
    }

    /**
     * Loads which days of the month have entries and dots them. onNext fills dotSpanRed and
     * onCompleted applies it. Only the latest call's reply is applied, and it replaces the
     * previous EventDecorator on the calendar.
     */
    private void setMonth(final String time, String userId) {
        // Captured as final so each callback can check it against the counter that later calls
        // keep increasing.
        final int request = ++mMonthRequest;
        ScheduleServer.getInstance().initMonth(time, userId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseNetObserver<RetModel>() {
                    @Override
                    public void onCompleted() {
                        if (request != mMonthRequest) {
                            return;
                        }
                        // Removing the previous decorator first keeps dots from earlier months or
                        // users from piling up.
                        if (mEventDecorator != null) {
                            mCalendarView.removeDecorator(mEventDecorator);
                        }
                        mEventDecorator = new EventDecorator(Color.RED, dotSpanRed);
                        mCalendarView.addDecorator(mEventDecorator);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }

                    @Override
                    public void onNext(RetModel value) {
                        if (request != mMonthRequest) {
                            return;
                        }
                        // Each item carries "day" (day of month as text) and "is" (true if that
                        // day has entries). The year and month are taken from the request key.
                        JSONArray arr = value.getResponse().getJSONObject("data").getJSONArray("days");
                        // Replaced on every applied reply, so a month with no marked days leaves
                        // an empty list and clears the dots.
                        dotSpanRed = new ArrayList<>(0);
                        Calendar recordCal = Calendar.getInstance();
                        // Parses the six-digit key by position; for example, month digits 07 give
                        // 7, and subtracting 1 gives Calendar's 0-based index 6.
                        int recordYear = Integer.parseInt(time.substring(0, 4));
                        int recordMonth = Integer.parseInt(time.substring(4, 6)) - 1;
                        for (Object v : arr) {
                            JSONObject jsObj = (JSONObject) v;
                            boolean is = jsObj.getBoolean("is");
                            if (is) {
                                // The same Calendar is reused for every day; set overwrites year,
                                // month and day, leaving the time of day unchanged.
                                recordCal.set(recordYear, recordMonth, Integer.parseInt(jsObj.getString("day")));
                                CalendarDay calendarDay = CalendarDay.from(recordCal.getTime());
                                dotSpanRed.add(calendarDay);
                            }
                        }
                    }
                });
    }

    /**
     * Loads one day's entries. The time comes in as "yyyy-MM-dd" and is sent with the dashes
     * removed, as eight digits. adaInit true builds a new adapter for the timed list. False
     * reuses scheduleAdapter once it exists.
     */
    private void refresh(String time, final String userId, final boolean adaInit) {
        // Removing the dashes turns the ten-character date into the eight-digit form initDay is
        // sent.
        String replaceAll = time.replaceAll("-", "");
        // Calls are numbered; for example, if call 3 replies after call 4 has started, 3 no longer
        // equals mDayRequest and both its callbacks return early, so older data never overwrites
        // newer.
        final int request = ++mDayRequest;
        ScheduleServer.getInstance().initDay(replaceAll, userId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseNetObserver<RetModel>() {
                    @Override
                    public void onCompleted() {
                        if (request != mDayRequest) {
                            return;
                        }
                        // The all-day list is only pushed to its adapter once the stream
                        // completes, while the timed list is updated in onNext.
                        totalAdapter.updateData(totalBundles);
                        // Hides the all-day section entirely when the day has no all-day entries.
                        if (totalBundles.size() > 0) {
                            linearLayout1.setVisibility(View.VISIBLE);
                        } else {
                            linearLayout1.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }

                    @Override
                    public void onNext(RetModel retModel) {
                        if (request != mDayRequest) {
                            return;
                        }
                        JSONArray jsonArr = retModel.getResponse().getJSONObject("data").getJSONArray("records");
                        ArrayList<Component> parcelables = new ArrayList<>();
                        totalBundles = new ArrayList<>();
                        for (Object obj : jsonArr) {
                            Component parcelable = new Component();
                            JSONObject jsJson = (JSONObject) obj;
                            String xtype = jsJson.getString("type");
                            String DPDay = jsJson.getString("startDate");
                            // Type "0" marks a timed entry; any other value, including a missing
                            // type, falls through to the all-day list with the differ flag set.
                            if ("0".equals(xtype)) {
                                parcelable.setId(jsJson.getString("id"));
                                parcelable.setTime(DPDay);
                                parcelable.setPageSize(jsJson.getString("dateRange"));
                                parcelable.setDescribe(jsJson.getString("title"));
                                parcelable.setToken(jsJson.getString("cate"));
                                parcelable.setGeneralBg(jsJson.getString("color"));
                                parcelable.setEndDate(jsJson.getString("endDate"));
                                parcelable.setXtype(xtype);
                                parcelables.add(parcelable);
                            } else {//全天
                                parcelable.setDiffer(true);
                                parcelable.setId(jsJson.getString("id"));
                                parcelable.setTime(DPDay);
                                parcelable.setPageSize(jsJson.getString("dateRange"));
                                parcelable.setDescribe(jsJson.getString("title"));
                                parcelable.setToken(jsJson.getString("cate"));
                                parcelable.setGeneralBg(jsJson.getString("color"));
                                parcelable.setEndDate(jsJson.getString("endDate"));
                                parcelable.setXtype(xtype);
                                totalBundles.add(parcelable);
                            }
                        }
                        // Also builds the adapter when none exists yet, so a first reply with
                        // adaInit false still attaches a list.
                        if (adaInit || scheduleAdapter == null) {
                            scheduleAdapter = new ComponentAdapter(
                                    getContext(),
                                    parcelables,
                                    R.layout.bpm_schedule_item
                            );
                            mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                            mRecyclerView.setAdapter(scheduleAdapter);
                        } else {
                            scheduleAdapter.updateData(parcelables);

                        }
                    }
                });
    }

    /**
     * Sets up the all-day list with an empty adapter that refresh fills later; it is created once
     * and only its data changes afterwards.
     */
    private void AllDayEvent() {
        totalAdapter = new ComponentAdapter(getContext(), new ArrayList<Component>(), R.layout.bpm_schedule_item);
        totalRecycle.setLayoutManager(new LinearLayoutManager(getContext()));
        totalRecycle.setAdapter(totalAdapter);
    }
}
