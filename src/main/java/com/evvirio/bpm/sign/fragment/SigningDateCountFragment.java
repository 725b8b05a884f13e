/*
 * Shows a month calendar and the attendance records of one chosen day. Picking a day or paging to
 * another month asks SigningServer for that day's records, and each month shown also asks for its
 * per-day flags. Both answers arrive later as EventData in onEventMainThread, which fills the list
 * or shows the empty view, and puts red dots on flagged days. mInstance holds the current pick so
 * that a month change can keep the same day of month. The title-bar button hands the latest day
 * records and flagged-day strings to the map screen.
 */
package com.evvirio.bpm.sign.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.fragment.BaseFragment;
import com.evvirio.bpm.common.utils.CLJUtils;
import com.evvirio.bpm.common.view.MySelectorDecorator;
import com.evvirio.bpm.common.widget.LBNavigatorTitle;
import com.evvirio.bpm.daily.decorators.EventDecorator;
import com.evvirio.bpm.daily.decorators.HighlightWeekendsDecorator;
import com.evvirio.bpm.sign.SigningDateMapActivity;
import com.evvirio.bpm.sign.adapter.SigningAdapter;
import com.evvirio.bpm.sign.model.SigningDatil;
import com.evvirio.bpm.sign.server.SigningServer;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

/**
 * 考勤信息查询
 */

@EFragment(resName = "bpm_sign_date_count")
public class SigningDateCountFragment extends BaseFragment implements OnDateSelectedListener, OnMonthChangedListener {
    /**
     * The selected day (opening date, then the day picked or kept on a month change), handed to
     * the map screen as its SIGN_ID extra.
     */
    @FragmentArg("date")
    public String mDaySelect;
    @ViewById(resName = "recyclerview")
    public RecyclerView mRecyclerView;
    @ViewById(resName = "tvnodata")
    public RelativeLayout tvnodata;
    @ViewById(resName = "signCalenderView")
    public MaterialCalendarView mCalendarView;
    /**
     * Current selection; onDateSelected writes it so that onMonthChanged can reuse its day of
     * month.
     */
    private Calendar mInstance;
    private int theMonth;
    /**
     * Flagged days of the month last loaded, rebuilt on each singingCount event before being
     * handed to a new EventDecorator.
     */
    private ArrayList<CalendarDay> dotSpanRed;
    /**
     * Day records from the latest singingInit event; shown in the list and passed to the map
     * screen.
     */
    private ArrayList<SigningDatil> signingDate = new ArrayList<>();
    /**
     * Flagged days as yyyy-M-d text without leading zeros, rebuilt on each singingCount event and
     * passed to the map screen as SIGN_URL.
     */
    private ArrayList<String> list = new ArrayList<>();

    @AfterViews
    public void afterViews() {
        mCalendarView.setOnDateChangedListener(this);
        mCalendarView.setOnMonthChangedListener(this);
        // Starts at the current moment; later selections change this same instance.
        mInstance = Calendar.getInstance();
        theMonth = mInstance.get(Calendar.MONTH);
        mCalendarView.setSelectedDate(mInstance.getTime());
        mCalendarView.setArrowColor(getResources().getColor(R.color.bpm_default_color));
        mCalendarView.setWeekDayTextAppearance(R.color.blue_theme);
        // Today's records are requested here, but mDaySelect keeps the fragment argument until the
        // user picks a day or changes month.
        String theDay = new SimpleDateFormat("yyyy-MM-dd").format(mInstance.getTime());
        initRecycleView(theDay);
        mNavigatorTitle.hiddenRightBtn();
        mNavigatorTitle.showRightBtn3();
        mNavigatorTitle.setRightBtnText3("地图模式", new LBNavigatorTitle.MenuRightClick3() {
            @Override
            public void onMenuRightClick3(View v) {
                Intent intent = new Intent(getActivity(), SigningDateMapActivity.class);
                intent.putExtra("SIGN_ID", mDaySelect);
                // Empty lists are left out, so the map screen finds these extras absent rather
                // than empty.
                if (!signingDate.isEmpty()) {
                    intent.putParcelableArrayListExtra("SIGN_TITL", signingDate);
                }
                if (!list.isEmpty()) {
                    intent.putStringArrayListExtra("SIGN_URL", list);
                }
                startActivityForResult(intent, 1001);
            }
        });
        mCalendarView.addDecorators(new MySelectorDecorator(getActivity()), new HighlightWeekendsDecorator());
        // Requests the flags for the current month; the red dots appear only after the
        // singingCount event arrives.
        getMonthSelect(mInstance.getTime());
    }

    /**
     * 每个日期是否标注
     *
     * @param date
     */
    private void getMonthSelect(Date date) {
        // Builds the month key yyyyMM by joining the first two parts of the yyyy-MM-dd text.
        // singingCount sends this key as the month parameter and prefixes it to each returned day.
        String nowDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
        String which = nowDate.split("-")[0] + nowDate.split("-")[1];
        SigningServer.getInstance().singingCount(which);
    }

    /**
     * 设置标记
     */
    private void setMonthSelect() {
        mCalendarView.addDecorators(new EventDecorator(Color.RED, dotSpanRed));
    }

    @Override
    public void onDateSelected(@NonNull MaterialCalendarView materialCalendarView, @NonNull CalendarDay calendarDay, boolean b) {
        // Stored so a later month change keeps this day of month; the month is passed to
        // Calendar.set unchanged.
        mInstance.set(calendarDay.getYear(), calendarDay.getMonth(), calendarDay.getDay());
        String theDay = new SimpleDateFormat("yyyy-MM-dd").format(calendarDay.getDate());
        mDaySelect = theDay;
        initRecycleView(theDay);
    }

    @Override
    public void onMonthChanged(MaterialCalendarView materialCalendarView, CalendarDay calendarDay) {
        int focusDay = mInstance.get(Calendar.DAY_OF_MONTH);     //获取之前选择的日
        // calendarDay.getMonth() is used as a Calendar month below, so adding 1 gives the
        // one-based month for this lookup.
        int end = CLJUtils.monthEndDay(calendarDay.getYear(), calendarDay.getMonth() + 1);  //按月份获取每月的最后一天
        // For example, day 31 carried into a 30-day month becomes day 30, and paging on keeps 30,
        // because mInstance now holds it.
        if (focusDay > end) {
            focusDay = end;                                     //如果之前选择的日期大于月最大天数，改为这个月的最后一天
        }
        mInstance.set(calendarDay.getYear(), calendarDay.getMonth(), focusDay);      //设置选择的天数
        String theDay = new SimpleDateFormat("yyyy-MM-dd").format(mInstance.getTime());
        mDaySelect = theDay;
        initRecycleView(theDay);
        // Both the day list and the month dots are reloaded, and each answer comes back as its own
        // event.
        getMonthSelect(mInstance.getTime());
        // Moves the calendar's highlighted day to the kept day of month in the newly shown month.
        mCalendarView.setSelectedDate(mInstance.getTime());
    }

    private void initRecycleView(String day) {
        // The server expects yyyyMMdd, so the dashes are stripped; the result comes back later as
        // a singingInit event.
        String formattedDay = day.replaceAll("-", "");
        SigningServer.getInstance().singingInit(formattedDay);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onEventMainThread(EventData event) {
        super.onEventMainThread(event);
        // Both op names are posted by SigningServer; every event first goes to the base class.
        if (event.getOp().equals("com.evvirio.bpm.app.sign.singingInit")) {
            signingDate = (ArrayList<SigningDatil>) event.get("signDates");
            if (!signingDate.isEmpty()) {
                tvnodata.setVisibility(View.GONE);
                // A new adapter and layout manager are set on every result instead of updating an
                // existing adapter.
                mRecyclerView.removeAllViews();
                SigningAdapter mRecycleAdapter = new SigningAdapter(mRecyclerView.getContext(), signingDate, R.layout.bpm_signing_datepicker_item);
                mRecyclerView.setLayoutManager(new LinearLayoutManager(mRecyclerView.getContext()));
                mRecyclerView.setAdapter(mRecycleAdapter);
            } else {
                tvnodata.setVisibility(View.VISIBLE);
                // Clearing the adapter removes the previous day's rows that would otherwise stay
                // behind the empty view.
                mRecyclerView.setAdapter(null);
            }
        } else if (event.getOp().equals("com.evvirio.bpm.app.sign.singingCount")) {
            try {
                // list and dotSpanRed are replaced rather than cleared, so the map screen gets
                // only this month's flags.
                list = new ArrayList<>();
                ArrayList<SigningDatil> signingDatils = (ArrayList<SigningDatil>) event.get("SIGN_TITL");
                dotSpanRed = new ArrayList<>();
                for (SigningDatil signingDatil : signingDatils) {
                    // In month results, addrName holds the server's per-day flag text, so only
                    // days flagged "true" are marked.
                    if (signingDatil.getAddrName().equals("true")) {
                        String DPDay = signingDatil.getSigningTime();
                        StringBuffer stringBuffer = new StringBuffer(DPDay);
                        // signingTime is the yyyyMM key followed by the day text. The second dash
                        // goes at index 7 because the first insert moved the end of the month
                        // digits from 6 to 7, so yyyyMMdd becomes yyyy-MM-dd.
                        stringBuffer.insert(4, "-");
                        stringBuffer.insert(7, "-");
                        DPDay = stringBuffer.toString();
                        Date pickDay = new SimpleDateFormat("yyyy-MM-dd").parse(DPDay);
                        // Reformatted without leading zeros for the map screen's SIGN_URL list;
                        // for example, month 03 and day 05 become yyyy-3-5.
                        String nowDate = new SimpleDateFormat("yyyy-M-d").format(pickDay);
                        list.add(nowDate);
                        Date date = CLJUtils.toDate(DPDay);
                        CalendarDay day = CalendarDay.from(date);
                        dotSpanRed.add(day);
                    }
                }
                // Reached only if every flagged day parsed; a ParseException stops the loop,
                // leaves list and dotSpanRed partly filled and adds no decorator.
                setMonthSelect();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }
}
