/*
 * Holds three CalendarMonth pages side by side, for the previous, selected and next month, and
 * keeps the view scrolled to the middle page. Horizontal drags beyond the paging slop are
 * intercepted and the pages follow the finger. On release, a ScrollerCompat animates either to a
 * neighbouring page or back to the middle. When a page-change animation ends, computeScroll
 * rebuilds all three pages one month forward or back and reports the new date. Day clicks inside a
 * month pass through dayChange to the outer listener.
 */
package com.evvirio.soft.react.calendarslide;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewConfigurationCompat;
import android.support.v4.widget.ScrollerCompat;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import org.joda.time.DateTime;

public class CalendarPage extends ViewGroup implements CalendarMonth.DaySelect {

    private CalendarMonth.DaySelect mDaySelect;

    public CalendarPage(Context context) {
        super(context);
        init(context);
    }

    private int touchSlop;
    private ScrollerCompat mScroller;

    private void init(Context context) {
        touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(getContext()));
        mScroller = ScrollerCompat.create(context);
    }

    private int width;
    private int height;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The child size is captured only while width is still 0, so the first measured page fixes
        // the size used for all three.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int count = getChildCount();
        if (count != 0 && width == 0) {
            View v = getChildAt(0);
            width = v.getMeasuredWidth();
            height = v.getMeasuredHeight();
        }

        setMeasuredDimension(width * 3, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        for (int i = 0; i < count; ++i) {
            View v = getChildAt(i);
            // Child i spans x from i*width to (i+1)*width, so scrolling to width shows the middle
            // month.
            v.layout(width * i, 0, (i + 1) * width, height);
        }
        scrollTo(width, 0);
    }

    private float mStartX;

    private int mScroll;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int act = ev.getAction();
        if (act == MotionEvent.ACTION_DOWN) {
            // A new touch during a pending page-change animation ends it at once. computeScroll
            // then finds the scroller finished with mReadyScroll still true and applies the month
            // change before the flag is cleared here.
            mStartX = MotionEventCompat.getX(ev, 0);
            if (mReadyScroll) {
                mScroller.abortAnimation();
                computeScroll();
            }
            mReadyScroll = false;
        } else if (act == MotionEvent.ACTION_MOVE) {
            float x = MotionEventCompat.getX(ev, 0);
            if (Math.abs(x - mStartX) > touchSlop) {
                // -9999 records that the intercepted move passed the slop, so onTouchEvent
                // re-bases mStartX on the next move instead of jumping by the slop distance.
                mStartX = -9999;
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    private boolean mReadyScroll;
    private boolean isNextMonth = false;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int act = ev.getAction();
        if (act == MotionEvent.ACTION_DOWN) {
            mStartX = MotionEventCompat.getX(ev, 0);
        } else if (act == MotionEvent.ACTION_MOVE) {
            mStartX = mStartX == -9999 ? MotionEventCompat.getX(ev, 0) : mStartX;
            // mScroll is positive when dragging right, toward the previous month, and negative
            // when dragging left.
            mScroll = (int) (MotionEventCompat.getX(ev, 0) - mStartX);
            scrollTo(width - mScroll, 0);
        } else if (act == MotionEvent.ACTION_UP || act == MotionEvent.ACTION_CANCEL) {
            // A page change needs a drag longer than a third of the width. With width 1080, a drag
            // of -400 exceeds 360 and goes to the next month.
            mReadyScroll = Math.abs(mScroll) > width / 3;

            if (mScroll < 0 && mReadyScroll) {
                // Starts at the current offset, width - mScroll, and travels width + mScroll to
                // end at 2*width, the next-month page. Example: width 1080 and mScroll -400 go
                // from 1480 by 680 to 2160.
                mScroller.startScroll(width - mScroll, 0, width + mScroll, 0, 1000);
                isNextMonth = true;
            } else if (mScroll > 0 && mReadyScroll) {
                // Travels -width + mScroll so the scroll ends at 0, the previous-month page.
                mScroller.startScroll(width - mScroll, 0, -width + mScroll, 0, 1000);
                isNextMonth = false;
            } else {
                // A short drag animates back to width, the middle page. mReadyScroll is false, so
                // the month does not change.
                mScroller.startScroll(width - mScroll, 0, mScroll, 0, 1000);
            }
            invalidate();
        }

        return super.onTouchEvent(ev);
    }

    /**
     * Shifts the selected date by one month. Joda clamps the day, so 2015-01-31 plus one month
     * gives 2015-02-28.
     */
    private void changeMonthView() {
        String date;
        if (isNextMonth) {
            DateTime d = DateTime.parse(mSelectDate).plusMonths(1);
            date = d.toString("yyyy-MM-dd");
        } else {
            DateTime d = DateTime.parse(mSelectDate).plusMonths(-1);
            date = d.toString("yyyy-MM-dd");
        }
        setMonthView(date);
    }

    @Override
    public boolean isLayoutRequested() {
        return true;
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {

            scrollTo(mScroller.getCurrX(), 0);
            invalidate();
        }

        // Runs once after a page-change scroll completes, because mReadyScroll is cleared before
        // the pages are rebuilt.
        if (mReadyScroll && mScroller.isFinished()) {
            System.out.println("finish");
            mReadyScroll = false;
            changeMonthView();
            if(mDaySelect != null) {
                mDaySelect.dayChange(mSelectDate);
            }
        }

    }

    @Override
    protected int computeHorizontalScrollRange() {
        return width * 3;
    }

    private String mSelectDate;

    /**
     * Discards all pages and builds three new ones: the month before date, the month of date, and
     * the month after. Only the middle page shows its selection.
     */
    public void setMonthView(String date) {
        removeAllViews();
        this.mSelectDate = date;
        DateTime tmpDateTime = DateTime.parse(date).plusMonths(-1);
        for (int i = 0, count = 3; i < count; ++i) {
            CalendarMonth view = new CalendarMonth(getContext());
            view.setItemSelectBorderColor(mItemSelectBorderColor);
            view.setItemSelectBorderWidth(mItemSelectBorderWidth);
            view.setItemSelectColor(mItemSelectColor);
            view.setDate(tmpDateTime.toString("yyyy-MM-dd"));
            view.setSelectDay(i == 1);
            view.setParentView(this);
            view.buildDayView();
            view.setOnDaySelect(this);
            addView(view, i);
            tmpDateTime = tmpDateTime.plusMonths(1);
        }
        // Called directly so the new children are positioned and the scroll reset to the middle
        // page at once, using the stored width and height. The arguments are ignored.
        onLayout(true, 0, 0, 0, 0);
    }

    //选中色
    private int mItemSelectColor;
    //选中边线颜色
    private int mItemSelectBorderColor;
    //选中边线宽度
    private int mItemSelectBorderWidth;

    /**
     * The colour and border setters take effect only when setMonthView next builds pages.
     */
    public void setDayViewSelectColor(int selectColor) {
        this.mItemSelectColor = selectColor;
    }

    public void setDayViewSelectBorderColor(int borderColor) {
        this.mItemSelectBorderColor = borderColor;
    }

    public void setDayViewSelectBorderWidth(int width) {
        this.mItemSelectBorderWidth = width;
    }

    public DateTime getSelectDate() {
        return TextUtils.isEmpty(mSelectDate) ? DateTime.now() : DateTime.parse(mSelectDate);
    }


    @Override
    public void dayChange(String date) {
        this.mSelectDate = date;
        if (mDaySelect != null) {
            mDaySelect.dayChange(mSelectDate);
        }
    }

    public void setOnDaySelect(CalendarMonth.DaySelect daySelect) {
        this.mDaySelect = daySelect;
    }
}
