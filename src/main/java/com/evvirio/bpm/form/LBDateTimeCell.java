/*
 * Shows a date or date-time column and edits it through a picker dialog. The column's format code
 * selects a SimpleDateFormat pattern. That pattern both parses the current value into the picker's
 * start position and formats the chosen moment back into the column. Day-only columns use the
 * platform DatePickerDialog, while minute and second formats use DateTimePickDialog at API level
 * 19 or below and CalendarTimePickDialog above it. Both listener callbacks end in setDateValue.
 */
package com.evvirio.bpm.form;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.form.event.CalendarTimePickDialog;
import com.evvirio.bpm.form.event.DateTimePickDialog;
import com.evvirio.bpm.form.event.OnDateTimeSetListener;
import com.evvirio.bpm.form.model.Column;
import com.evvirio.bpm.form.model.DateTimeColumn;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang.StringUtils;

//date
public class LBDateTimeCell extends BaseColumnCell implements DatePickerDialog.OnDateSetListener, OnDateTimeSetListener {
    private ImageView ivArrow;

    /**
     * Format codes the column may carry; getDateFormat maps each one to the SimpleDateFormat
     * pattern of matching precision below.
     */
    public static final String TYPE_DAY = "Y-m-d";
    public static final String TYPE_MINUTE = "Y-m-d H:i";
    public static final String TYPE_SECOND = "Y-m-d H:i:s";

    public static final String DEFAULT_FORMAT = "yyyy-MM-dd";
    public static final String FORMAT_MINUTE = "yyyy-MM-dd HH:mm";
    public static final String FORMAT_SECOND = "yyyy-MM-dd HH:mm:ss";

    protected TextView tvTitle;
    protected TextView tvValue;

    /**
     * Guards onDateSet so each opened date dialog applies at most one date; it is reset every time
     * a dialog opens.
     */
    boolean mFired = false;

    public LBDateTimeCell(Context context, ColumnRowDescriptor rowDescriptor) {
        super(context, rowDescriptor);
    }

    @Override
    protected void init() {
        super.init();
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvValue = (TextView) findViewById(R.id.tvValue);
        ivArrow = (ImageView) findViewById(R.id.ivArrow);
        if (!getColumn().isEnabled()) {
            tvValue.setTextColor(getResources().getColor(R.color.cellViewColor));
        }
        updateBackground(getColumn().isEnabled());
    }

    @Override
    protected int getResource() {
        return R.layout.cell_date_time;
    }

    @Override
    public void update() {
        Column column = (Column) getRowDescriptor().getValue().getValue();
        tvTitle.setText(getTitle(column));
        tvValue.setText(column.getValue() == null ? "" : column.getValue());
        ivArrow.setVisibility(column.isEnabled() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCellSelected(FormContext formContext) {
        if (getColumn().isEnabled()) {
            super.onCellSelected(formContext);
            mFired = false;
            Calendar calendar = Calendar.getInstance();
            String format = getDateFormat();
            String value = getColumn().getValue();
            // An empty value, or one that fails to parse, leaves the picker at the current time;
            // the parse error is dropped.
            if (StringUtils.isNotEmpty(value)) {
                try {
                    Date date = new SimpleDateFormat(format).parse(getColumn().getValue());
                    calendar.setTime(date);
                } catch (Exception e) {
                }
            }
            if (FORMAT_MINUTE.equals(format) || FORMAT_SECOND.equals(format)) {
                if (Build.VERSION.SDK_INT <= 19) {
                    // The flag is true only for the seconds format.
                    DateTimePickDialog dateTimePickDialog = new DateTimePickDialog(getContext(), calendar, FORMAT_SECOND.equals(format), this);
                    dateTimePickDialog.show();
                } else {
                    CalendarTimePickDialog calendarTimePickDialog = new CalendarTimePickDialog(getContext(), calendar, FORMAT_SECOND.equals(format), this);
                    calendarTimePickDialog.show();
                }
            } else {
                DatePickerDialog dialog = new DatePickerDialog(getContext(), this,
                        calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DATE)) {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The cancel button set below uses this dialog as its listener; skipping
                        // super for it keeps a cancel from setting the date.
                        if (which != BUTTON_NEGATIVE) {
                            super.onClick(dialog, which);
                        }
                    }

                    @Override
                    protected void onStop() {
                    }

                };
                dialog.getDatePicker().setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);  //屏蔽软键盘弹出
                dialog.setCancelable(true);
                dialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, "取消", dialog);
                dialog.show();
            }
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        if (!mFired) {
            mFired = true;
            setDateValue(year, monthOfYear, dayOfMonth, 0, 0, 0);
        }
    }

    /**
     * Maps the column's format code to a pattern. "Y-m-d H:i" gives "yyyy-MM-dd HH:mm", "Y-m-d
     * H:i:s" gives "yyyy-MM-dd HH:mm:ss", and an empty or any other code gives "yyyy-MM-dd".
     */
    public String getDateFormat() {
        String format = DEFAULT_FORMAT;

        String formatbpm = ((DateTimeColumn) getColumn()).getFormat();
        if (StringUtils.isNotEmpty(formatbpm)) {
            if (formatbpm.equals(TYPE_MINUTE)) {
                format = FORMAT_MINUTE;
            } else if (formatbpm.equals(TYPE_SECOND)) {
                format = FORMAT_SECOND;
            } else {
                format = DEFAULT_FORMAT;
            }
        }

        return format;
    }

    @Override
    public void onDateTimeSet(int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minute, int second) {
        setDateValue(year, monthOfYear, dayOfMonth, hourOfDay, minute, second);
    }

    /**
     * monthOfYear goes straight into Calendar.set, so it must be zero-based, as the pickers
     * deliver it. Time fields that the pattern lacks, such as the zero time for a day column, are
     * simply left out of the formatted value.
     */
    public void setDateValue(int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minute, int second) {
        Column column = getColumn();
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, monthOfYear, dayOfMonth, hourOfDay, minute, second);
        column.setValue(new SimpleDateFormat(getDateFormat()).format(calendar.getTime()));
        // The view is refreshed before onValueChange, so listeners see the new text.
        update();
        onValueChange();
    }
}
