/*
 * Edits a decimal column in a text box and filters each insertion so the text stays a valid number
 * as the user types. With fraction digits configured, it cuts extra decimals, a second dot, a bare
 * dot and digits after a leading zero; with none, it strips inserted dots. Each correction calls
 * setText, which fires onTextChanged again, and the value is stored on that second pass. A stored
 * change marks the cell modified. Disabled columns instead show the value formatted with the
 * column's DecimalFormat pattern.
 */
package com.evvirio.bpm.form;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.form.model.DecimalColumn;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import org.apache.commons.lang.StringUtils;

//Decimal
public class LBDecimalCell extends BaseEditTextColumnCell implements TextWatcher, View.OnFocusChangeListener {

    private TextView tvTitle;
    private EditText tvValue;

    public LBDecimalCell(Context context, ColumnRowDescriptor rowDescriptor) {
        super(context, rowDescriptor);
    }

    @Override
    protected int getResource() {
        return R.layout.cell_edit;
    }

    @Override
    protected void init() {
        super.init();
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvValue = (EditText) findViewById(R.id.tvValue);
        tvValue.setInputType(3); // InputType.TYPE_CLASS_PHONE
        if (!getColumn().isEnabled()) {
            tvValue.setTextColor(getResources().getColor(R.color.cellViewColor));
        } else {
            tvValue.setOnFocusChangeListener(this);
        }
    }


    @Override
    public void update() {
        super.update();
        DecimalColumn column = (DecimalColumn) getColumn();
        tvTitle.setText(getTitle(getColumn()));

        // The watcher is detached while the text is set, so loading the value neither runs the
        // filter nor marks the cell modified. It is attached again only for enabled columns.
        tvValue.removeTextChangedListener(this);
        if (column.isEnabled()) {
            tvValue.setText(column.getValue());
            tvValue.addTextChangedListener(this);
        } else {
            tvValue.setText(getFormatValue(column));
            tvValue.setEnabled(false);
            tvValue.setTextColor(getResources().getColor(R.color.cellViewColor));
        }
        setModify(false);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String v = s.toString();
        int end = start + count;
        // Only insertions go through the filter; deletions fall through to storing the value.
        if (count > 0 && start >= 0 && start <= end && end <= v.length()) {

            //过滤'.'
            String cv = v.substring(start, start + count);
            if (((DecimalColumn) getColumn()).getFractionDigits() > 0) {
                int digit = ((DecimalColumn) getColumn()).getFractionDigits();
                //验证小数位
                if (v.contains(".")) {
                    // With 2 fraction digits, "1.234" has 3 digits after the dot, so it is cut to
                    // "1.23" and the cursor moves to the end.
                    if (v.length() - 1 - v.indexOf(".") > digit) {
                        v = v.substring(0, v.indexOf(".") + digit + 1);
                        tvValue.setText(v);
                        tvValue.setSelection(v.length());
                        return;
                    }
                    int i = v.lastIndexOf(".");
                    // In "1.2." the last dot is at index 3 and the first at index 1, so the text
                    // is cut to "1.2".
                    if (v.indexOf(".") != i) {
                        v = v.substring(0, i);
                        tvValue.setText(v);
                        return;
                    }
                }
                // A lone "." becomes "0." with the cursor placed after the dot.
                if (v.trim().substring(0).equals(".")) {
                    v = "0" + v;
                    tvValue.setText(v);
                    tvValue.setSelection(2);
                    return;
                }
                // A leading zero may only be followed by a dot: "05" is cut back to "0".
                if (v.startsWith("0") && v.trim().length() > 1) {
                    if (!v.substring(1, 2).equals(".")) {
                        tvValue.setText(v.subSequence(0, 1));
                        tvValue.setSelection(1);
                        return;
                    }
                }
            } else if (cv.contains(".")) {
                // With no fraction digits, "12.5" becomes "125".
                v = StringUtils.replace(v, ".", "");
                tvValue.setText(v);
                return;
            }

        }
        // After a correction this is reached on the second pass, so the corrected text is what
        // gets stored.
        if (!StringUtils.equals(v, getColumn().getValue())) {
            getColumn().setValue(v);
            setModify(true);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }


    /**
     * Focus makes this the form's selected cell; the listener is attached only for enabled
     * columns.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            getFormContext().setSelectCell(this);
        }
    }

    /**
     * With the pattern "#,##0.00", the value "1234.5" shows as "1,234.50". An empty value or
     * pattern, or a value BigDecimal cannot parse, returns the raw value.
     */
    private String getFormatValue(DecimalColumn column) {
        if (StringUtils.isNotEmpty(column.getValue()) && StringUtils.isNotEmpty(column.getFormat())) {
            DecimalFormat df = new DecimalFormat();
            df.applyPattern(column.getFormat());
            try {
                BigDecimal bigDecimal = new BigDecimal(column.getValue());
                return df.format(bigDecimal);
            } catch (Exception e) {
            }
        }
        return column.getValue();
    }

    @Override
    public EditText getEditText() {
        return tvValue;
    }
}
