/*
 * Alert dialog that lets the user pick a date, a 24-hour time and, if asked, seconds, and reports
 * them to a callback when the positive button is tapped. The constructor inflates the picker
 * layout and seeds the pickers from the given Calendar. It then sets the title, which the date
 * picker keeps in step through onDateChanged and updateTitle. A private Calendar is used only to
 * format that title, so the caller's Calendar is only read. The negative button just lets the
 * dialog close.
 */
package com.evvirio.bpm.form.event;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.evvirio.bpm.app.R;

import java.util.Calendar;
import java.util.Formatter;
import java.util.Locale;

public class DateTimePickDialog extends AlertDialog implements
        DialogInterface.OnClickListener,
        DatePicker.OnDateChangedListener {

    private DatePicker mDatePicker;
    private TimePicker mTimePicker;

    private TextView mDivider;
    private NumberPicker mSecondSpinner;
    private OnDateTimeSetListener mCallBack;

    /**
     * Scratch calendar for building the title text; it is never handed to the callback.
     */
    private final Calendar mCalendar;
    /**
     * Makes sure the fixed title is set only once in a row while the calendar view is showing.
     */
    private boolean mTitleNeedsUpdate = true;


    public DateTimePickDialog(Context context,
                              Calendar calendar,
                              boolean showSecond,
                              OnDateTimeSetListener callBack) {
        super(context);
        mCallBack = callBack;
        mCalendar = Calendar.getInstance();
        // Resource id 0 leaves the dialog with no icon.
        setIcon(0);
        setButton(DialogInterface.BUTTON_POSITIVE, "完成", this);
        setButton(DialogInterface.BUTTON_NEGATIVE, "取消", this);
        // date and time
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.cell_date_time_dialog, null);
        setView(view);
        mDatePicker = (DatePicker) view.findViewById(R.id.datePicker);
        mTimePicker = (TimePicker) view.findViewById(R.id.timePicker);
        mTimePicker.setIs24HourView(true);
        mSecondSpinner = (NumberPicker) view.findViewById(R.id.secondPicker);
        mDivider = (TextView) view.findViewById(R.id.divider);

        // Passing this as listener routes each date change to onDateChanged. The month is
        // zero-based, as Calendar.MONTH is.
        mDatePicker.init(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DATE), this);
        mTimePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        mTimePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

        // When seconds are hidden, the divider before them is hidden too, and the spinner's value
        // is never seeded from the calendar.
        if (showSecond) {
            mSecondSpinner.setMinValue(0);
            mSecondSpinner.setMaxValue(59);
            mSecondSpinner.setOnLongPressUpdateInterval(100);
            mSecondSpinner.setFormatter(new TwoDigitFormatter());
            mSecondSpinner.setValue(calendar.get(Calendar.SECOND));
        } else {
            mSecondSpinner.setVisibility(View.GONE);
            mDivider.setVisibility(View.GONE);
        }

        // Blocking descendant focus keeps the pickers' text fields from taking focus and raising
        // the soft keyboard.
        mDatePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        mTimePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        mSecondSpinner.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // initialize title
        updateTitle(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DATE));
    }

    /**
     * Shows the picked date as the title, with weekday, year and abbreviated month, formatted in
     * the device's style. When the date picker shows its calendar view, a fixed title is shown
     * instead.
     */
    private void updateTitle(int year, int month, int day) {
        if (!mDatePicker.getCalendarViewShown()) {
            mCalendar.set(Calendar.YEAR, year);
            mCalendar.set(Calendar.MONTH, month);
            mCalendar.set(Calendar.DAY_OF_MONTH, day);
            String title = DateUtils.formatDateTime(this.getContext(),
                    mCalendar.getTimeInMillis(),
                    DateUtils.FORMAT_SHOW_DATE |
                            DateUtils.FORMAT_SHOW_WEEKDAY |
                            DateUtils.FORMAT_SHOW_YEAR |
                            DateUtils.FORMAT_ABBREV_MONTH |
                            DateUtils.FORMAT_ABBREV_WEEKDAY);
            setTitle(title);
            // Re-arms the flag so the fixed title is set again the next time the calendar view is
            // shown.
            mTitleNeedsUpdate = true;
        } else {
            if (mTitleNeedsUpdate) {
                mTitleNeedsUpdate = false;
                setTitle("设置日期时间");
            }
        }
    }

    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                if (mCallBack != null) {
                    // The month is passed zero-based from the DatePicker. The seconds come from
                    // the spinner even when it is hidden.
                    mCallBack.onDateTimeSet(
                            mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth(),
                            mTimePicker.getCurrentHour(), mTimePicker.getCurrentMinute(),
                            mSecondSpinner.getValue());
                }
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                /* Do nothing */
                break;
        }
    }

    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        updateTitle(year, monthOfYear, dayOfMonth);
    }

    /**
     * Formats spinner values with two digits and reuses a single builder and argument array on
     * every call. For example, 7 becomes "07" and 45 stays "45".
     */
    public class TwoDigitFormatter implements NumberPicker.Formatter {
        Formatter mFmt;
        final StringBuilder mBuilder = new StringBuilder();
        final Object[] mArgs = new Object[1];

        public TwoDigitFormatter() {
            final Locale locale = Locale.getDefault();
            init(locale);
        }

        private void init(Locale locale) {
            mFmt = new Formatter(mBuilder, Locale.getDefault());
        }

        public String format(int value) {
            mArgs[0] = value;
            // The Formatter appends to mBuilder, so it must be emptied first; without that, 7
            // after 45 would read "4507".
            mBuilder.delete(0, mBuilder.length());
            mFmt.format("%02d", mArgs);
            return mFmt.toString();
        }
    }
}
