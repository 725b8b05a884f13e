/*
 * Picks a date on a month calendar and a time on hour, minute and optional second pickers, all
 * starting from the given calendar. The day tapped on the calendar is held in selectDay and shown
 * as the dialog title through updateTitle, while the pickers keep their own values. Only the
 * positive "完成" button reports back, passing selectDay's year, month and day and the three picker
 * values to the callback.
 */
package com.evvirio.bpm.form.event;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import com.evvirio.bpm.app.R;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

import java.util.Calendar;
import java.util.Formatter;
import java.util.Locale;

/**
 * 日期时间选择Dialog
 */
public class CalendarTimePickDialog extends AlertDialog implements DialogInterface.OnClickListener {

    private OnDateTimeSetListener mCallBack;

    /**
     * Scratch calendar used only to format the title. It starts at the current instant, and only
     * its year, month and day are ever overwritten.
     */
    private Calendar mCalendar;

    /**
     * 日历控件
     */
    MaterialCalendarView calendarView;
    /**
     * 小时选择下拉框
     */
    private NumberPicker mHourSpinner;

    /**
     * 分钟选择下拉框
     */
    private NumberPicker mMinuteSpinner;

    /**
     * 秒选择下拉框
     */
    private NumberPicker mSecondSpinner;

    /**
     * 秒下拉框LinearLayout
     */
    private View lySecondPicker;

    private CalendarDay selectDay;

    private boolean mTitleNeedsUpdate = true;

    public CalendarTimePickDialog(Context context,
                                  Calendar calendar, boolean showSecond,
                                  OnDateTimeSetListener callBack) {
        super(context);

        mCalendar = Calendar.getInstance();

        mCallBack = callBack;

        // Seeded from the given calendar, so pressing done without tapping a day returns the
        // initial date.
        selectDay = CalendarDay.from(calendar);

        setIcon(0);
        setButton(BUTTON_POSITIVE, "完成", this);
        setButton(BUTTON_NEGATIVE, "取消", this);

        LayoutInflater Inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = Inflater.inflate(R.layout.cell_calendar_dailog, null);
        setView(view);

        calendarView = (MaterialCalendarView) view.findViewById(R.id.calendarView);
        calendarView.setSelectedDate(calendar);
        calendarView.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
                // A deselection leaves both the title and selectDay on the last selected day.
                if (selected) {
                    updateTitle(date.getYear(), date.getMonth(), date.getDay());
                    selectDay = date;
                }
            }
        });
        calendarView.setCurrentDate(calendar);

        mHourSpinner = (NumberPicker) view.findViewById(R.id.hourPicker);
        mHourSpinner.setMinValue(0);
        mHourSpinner.setMaxValue(23);
        mHourSpinner.setValue(calendar.get(Calendar.HOUR_OF_DAY));
        mHourSpinner.setFormatter(new TwoDigitFormatter());

        mMinuteSpinner = (NumberPicker) view.findViewById(R.id.minutePicker);
        mMinuteSpinner.setMinValue(0);
        mMinuteSpinner.setMaxValue(59);
        mMinuteSpinner.setOnLongPressUpdateInterval(100);
        mMinuteSpinner.setFormatter(new TwoDigitFormatter());
        mMinuteSpinner.setValue(calendar.get(Calendar.MINUTE));

        mSecondSpinner = (NumberPicker) view.findViewById(R.id.secondPicker);
        mSecondSpinner.setMinValue(0);
        mSecondSpinner.setMaxValue(59);
        mSecondSpinner.setOnLongPressUpdateInterval(100);
        mSecondSpinner.setFormatter(new TwoDigitFormatter());
        // The second picker is filled even when it is hidden, so with showSecond false the
        // callback still gets the given calendar's second.
        mSecondSpinner.setValue(calendar.get(Calendar.SECOND));

        //如果需要秒选项框,则显示出来
        lySecondPicker = view.findViewById(R.id.lySecondPicker);
        lySecondPicker.setVisibility(showSecond ? View.VISIBLE : View.GONE);

        // ViewGroup.FOCUS_BLOCK_DESCENDANTS 禁止子孙组件获取焦点
        mHourSpinner.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        mMinuteSpinner.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        mSecondSpinner.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        // The month comes from Calendar.MONTH, which counts January as 0, and updateTitle writes
        // it back into Calendar.MONTH, so callers must use that numbering.
        updateTitle(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * 更新title
     */
    private void updateTitle(int year, int month, int day) {

        mCalendar.set(Calendar.YEAR, year);
        mCalendar.set(Calendar.MONTH, month);
        mCalendar.set(Calendar.DAY_OF_MONTH, day);
        // Shows the abbreviated weekday and month with the day and year; the time part of
        // mCalendar is not shown.
        String title = DateUtils.formatDateTime(this.getContext(),
                mCalendar.getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_SHOW_WEEKDAY
                        | DateUtils.FORMAT_SHOW_YEAR
                        | DateUtils.FORMAT_ABBREV_MONTH
                        | DateUtils.FORMAT_ABBREV_WEEKDAY);
        setTitle(title);

        mTitleNeedsUpdate = true;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The negative button reaches here too but reports nothing; the dialog still closes, as
        // AlertDialog buttons do.
        if (which == BUTTON_POSITIVE && null != mCallBack) {
            mCallBack.onDateTimeSet(selectDay.getYear(),
                    selectDay.getMonth(),
                    selectDay.getDay(),
                    mHourSpinner.getValue(),
                    mMinuteSpinner.getValue(),
                    mSecondSpinner.getValue());
        }
    }

    /**
     * 显示两位数字的formatter
     */
    private static class TwoDigitFormatter implements NumberPicker.Formatter {
        /**
         * Output buffer for mFmt, reused across calls so that formatting creates no new builder
         * each time.
         */
        final StringBuilder mBuilder = new StringBuilder();

        /**
         * Single-slot argument array, reused for each value passed to %02d.
         */
        final Object[] mArgs = new Object[1];
        Formatter mFmt;
        char mZeroDigit;

        TwoDigitFormatter() {

            final Locale locale = Locale.getDefault();
            init(locale);
        }

        private void init(Locale locale) {
            // Binds the Formatter to mBuilder with the default locale taken at construction, so
            // later locale changes are not picked up.
            mFmt = createFormatter(locale);
        }

        @Override
        public String format(int value) {
            Locale.getDefault();
            mArgs[0] = value;
            // Clearing first makes toString hold only this value: 7 gives "07" and 12 gives "12".
            mBuilder.delete(0, mBuilder.length());
            mFmt.format("%02d", mArgs);
            return mFmt.toString();
        }

        private Formatter createFormatter(Locale locale) {
            return new Formatter(mBuilder, locale);
        }
    }
}
