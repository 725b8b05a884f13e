/*
 * Vertical calendar widget for a React Native host. It stacks a month title bar with previous and
 * next buttons, a week header, and the swipeable CalendarPage. The month buttons shift the page's
 * selected date by one month and rebuild the page. Month changes, day clicks and completed swipes
 * all reach eventDispatcher, which sends JavaScript a topDateChange event carrying selectDay in
 * yyyy-MM-dd form.
 */
package com.evvirio.soft.react.calendarslide;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import org.joda.time.DateTime;

public class CalendarView extends LinearLayout implements CalendarYear.OnPreMonthListener,
        CalendarYear.OnNextMonthListener, CalendarMonth.DaySelect {

    private CalendarYear calendarYear;
    private CalendarPage calendarPage;
    private String selectDay;

    public CalendarView(Context context) {
        super(context);
        init(context);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        calendarYear = new CalendarYear(context);
        addView(calendarYear);
        addView(new CalendarHeader(context));
        calendarPage = new CalendarPage(context);
        addView(calendarPage);
        calendarPage.setOnDaySelect(this);
        calendarYear.setPreListener(this);
        calendarYear.setNextListener(this);
    }

    /**
     * The styling setters forward to the page and apply on the next setMonthView.
     */
    public void setDayViewSelectColor(int selectColor) {
        calendarPage.setDayViewSelectColor(selectColor);
    }

    public void setDayViewSelectBorderColor(int borderColor) {
        calendarPage.setDayViewSelectBorderColor(borderColor);
    }

    public void setDayViewSelectBorderWidth(int width) {
        calendarPage.setDayViewSelectBorderWidth(width);
    }


    public void setMonthView(String date) {
        selectDay = date;
        // The title shows year and month in Chinese format, e.g. 2015年03月.
        calendarYear.setText(DateTime.parse(selectDay).toString("yyyy年MM月"));
        calendarPage.setMonthView(selectDay);
    }

    public void showYear(boolean show) {
        calendarYear.setVisibility(show ? VISIBLE : GONE);
    }

    @Override
    public void preChange() {
        changeMonth(-1);
    }

    private void changeMonth(int m) {
        // Starts from the page's selected date, or now if none is set, so a clicked day is kept
        // and Joda clamps it to the length of the target month.
        DateTime nextMonth = calendarPage.getSelectDate().plusMonths(m);
        selectDay = nextMonth.toString("yyyy-MM-dd");
        calendarYear.setText(nextMonth.toString("yyyy年MM月"));
        calendarPage.setMonthView(selectDay);
        eventDispatcher(selectDay);
    }

    @Override
    public void nextChange() {
        changeMonth(1);
    }

    @Override
    public void dayChange(String date) {
        this.selectDay = date;
        eventDispatcher(selectDay);
    }

    private void eventDispatcher(String date) {
        WritableMap event = Arguments.createMap();
        event.putString("selectDay", date);
        // Events are sent only when the view's context is a ReactContext; otherwise the change is
        // not reported. receiveEvent targets this view's id.
        if (getContext() instanceof ReactContext) {
            ReactContext reactContext = (ReactContext) getContext();
            reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(getId(), "topDateChange", event);
        }
    }
}
