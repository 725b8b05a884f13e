/*
 * Lays out a fixed 6-by-7 grid of DayView cells for one month, padded with trailing days of the
 * previous month and leading days of the next. setDate stores the anchor date. buildDayView
 * creates 42 buttons tagged with DateModel and indexes them by yyyy-MM-dd, and onLayout places
 * them row by row. A click moves the selection from the cell for mDate to the clicked cell and
 * reports the new date to the DaySelect listener. Selection colours must be set before
 * buildDayView, because they are copied into each button when it is created.
 */
package com.evvirio.soft.react.calendarslide;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import org.joda.time.DateTime;

public class CalendarMonth extends ViewGroup implements View.OnClickListener {

    private DaySelect mDaySelect;

    public interface DaySelect {
        void dayChange(String date);
    }

    /**
     * Default anchor used when setDate is never called. It must be a yyyy-MM-dd string that
     * DateTime.parse accepts.
     */
    private String mDate = "2015-01-01";

    //定义日历格式
    private final int ROWS = 6;
    private final int COLS = 7;
    /**
     * Six weeks always suffice: at most six leading days plus 31 days is 37 cells, within 42.
     */
    private final int DAYS = ROWS * COLS;

    private int mCellHeight;
    private int mCellWidth;
    private int mViewWidth;


    /**
     * Set by the first onLayout, so children are positioned only once and later layout passes
     * leave them in place.
     */
    private boolean mInitLayout;

    private int mItemSelectColor;
    private int mItemSelectBorderColor;
    private int mItemSelectBorderWidth;

    /**
     * Keyed by each cell's yyyy-MM-dd date. onClick uses it to find the cell that is currently
     * selected.
     */
    private ArrayMap<String, DayView> mDayButtons;

    private int mPadding;


    public CalendarMonth(Context context) {
        super(context);

        init(context);
    }

    public CalendarMonth(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public CalendarMonth(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    public void setParentView(View parentView) {
        this.mParentView = parentView;
    }

    private View mParentView;

    private boolean mSelectDay;

    private void init(Context context) {
        mDayButtons = new ArrayMap<String, DayView>();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Cell width is derived from the full screen width, not from the width the parent offers.
        mViewWidth = metrics.widthPixels;
        mPadding = context.getResources().getDimensionPixelSize(R.dimen.c_buttonTopPadding);
        calculateCellSize(context);


    }

    /**
     * Example: a 1080-pixel screen gives cells 1080 / 7 = 154 pixels wide, leaving 1080 - 1078 = 2
     * pixels that onLayout splits into a 1-pixel left offset.
     */
    private void calculateCellSize(Context context) {

        mCellHeight = context.getResources().getDimensionPixelSize(R.dimen.c_cellHeight);
        mCellWidth = mViewWidth / COLS;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (!mInitLayout) {
            mInitLayout = true;
            int offset = (mViewWidth - mCellWidth * COLS) / 2;
            int count = getChildCount();
            for (int j = 0; j < count; ++j) {
                // j / 7 is already integer division, so floor changes nothing. Child 10, for
                // example, lands in row 1, column 3.
                int i = (int) Math.floor(j / 7);
                int k = j % 7;
                View v = getChildAt(j);
                int left = mCellWidth * k + offset;
                int top = mCellHeight * i;
                int ll = (k + 1) * mCellWidth + offset;
                int tt = (i + 1) * mCellHeight;
                v.layout(left, top, ll, tt);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored: the size is always the full screen width by six cell
        // heights.
        setMeasuredDimension(mViewWidth, mCellHeight * ROWS);
    }

    public void setDate(String date) {
        this.mDate = date;
    }

    public DateTime getDate() {
        return TextUtils.isEmpty(mDate) ? DateTime.now() : DateTime.parse(mDate);
    }

    public void setSelectDay(boolean selectDay) {
        this.mSelectDay = selectDay;
    }

    public void buildDayView() {
        mDayButtons.clear();
        DateTime dateTime = getDate();
        // Truncates the anchor to the first of its month, e.g. 2015-03-18 becomes 2015-03-01.
        DateTime now = DateTime.parse(dateTime.toString("yyyy-MM") + "-01");
        int currentMonth = now.getMonthOfYear();
        // Joda numbers Monday 1 to Sunday 7, so mapping Sunday to 0 makes Sunday the first column.
        // A first that falls on a Wednesday (3) starts the grid three days earlier, on the
        // previous month's Sunday.
        int week = now.getDayOfWeek();
        week = (week == 7) ? 0 : week;
        DateTime firstDate = now.plusDays(-week);
        for (int i = 0; i < 42; ++i) {
            DateTime temp = firstDate.plusDays(i);
            DayView btn = new DayView(getContext());
            btn.setSelectedColor(mItemSelectColor);
            btn.setSelectedBorderColor(mItemSelectBorderColor);
            btn.setSelectedBorderWidth(mItemSelectBorderWidth);
            btn.setCenter(mCellWidth, mCellHeight);
            btn.setText("" + temp.getDayOfMonth());
            int month = temp.getMonthOfYear();
            DateModel model = new DateModel(temp.toString("yyyy-MM-dd"), currentMonth == month);
            btn.setTag(model);
            if (model.isCurrentMonth) {
                btn.setTextColor(Color.BLACK);
            } else {
                btn.setTextColor(Color.GRAY);
            }
            // A cell is highlighted only when this page is marked for selection and its date
            // string equals mDate exactly, so mDate must be in yyyy-MM-dd form.
            btn.setSelected(mSelectDay && model.date.equals(mDate));
            btn.setOnClickListener(this);
            mDayButtons.put(model.date, btn);
            addView(btn);
        }
    }

    @Override
    public void onClick(View v) {
        // Deselects the cell for the previous mDate before selecting the clicked one, so the old
        // highlight is cleared.
        mDayButtons.get(mDate).setSelected(false);
        DateModel model = (DateModel) v.getTag();
        mDate = model.date;
        v.setSelected(true);
        if (mDaySelect != null) {
            mDaySelect.dayChange(mDate);
        }

    }

    public void setItemSelectColor(int selectColor) {
        this.mItemSelectColor = selectColor;
    }

    public void setItemSelectBorderColor(int borderColor) {
        this.mItemSelectBorderColor = borderColor;
    }

    public void setItemSelectBorderWidth(int width) {
        this.mItemSelectBorderWidth = width;
    }

    public void setOnDaySelect(DaySelect daySelect) {
        this.mDaySelect = daySelect;
    }
}
