/*
 * Shows a multi-line text or HTML column as scrollable formatted text. Tapping the text or the
 * open icon starts a full-screen editor or viewer. The edited value returns through
 * onActivityResult and is stored in the column, and onValueChange reports it. The init flag marks
 * programmatic text updates so that onTextChanged does not write them back.
 */
package com.evvirio.bpm.form;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.form.model.Column;
import com.evvirio.bpm.form.model.ControlType;
import com.evvirio.bpm.main.ViewActivity_;

import org.apache.commons.lang.StringUtils;

/**
 * Apex 多行文本 控件处理类
 */
public class LBTextareaCell extends BaseColumnCell implements View.OnClickListener, TextWatcher {

    protected TextView tvTitle;
    protected TextView tvValue;
    private ImageView ivOpen;

    /**
     * True only while update sets the text, so onTextChanged ignores that change.
     */
    private boolean init;

    public LBTextareaCell(Context context, ColumnRowDescriptor rowDescriptor) {
        super(context, rowDescriptor);
    }

    @Override
    protected void init() {
        super.init();
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvValue = (TextView) findViewById(R.id.tvValue);
        ivOpen = (ImageView) findViewById(R.id.ivOpen);
        // Lets long text scroll inside the value view.
        tvValue.setMovementMethod(ScrollingMovementMethod.getInstance());
        // On press and drag the parent is asked not to intercept touches, so the text scrolls
        // instead of the surrounding list. On release interception is allowed again. Returning
        // false keeps the click handling working.
        tvValue.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    tvValue.getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    tvValue.getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    tvValue.getParent().requestDisallowInterceptTouchEvent(false);
                }
                return false;
            }
        });
        tvValue.setOnClickListener(this);
        ivOpen.setOnClickListener(this);
        // A disabled column is only greyed. A tap still opens the screen, with enable set to
        // false.
        if (!getColumn().isEnabled()) {
            tvValue.setTextColor(this.getResources().getColor(R.color.cellViewColor));
        }
    }


    @Override
    protected int getResource() {
        return R.layout.cell_textarea;
    }

    @Override
    public void update() {
        super.update();
        Column column = (Column) getColumn();
        tvTitle.setText(getTitle(column));
        init = true;
        // A null value is shown as empty. The stored value is parsed as HTML for display.
        tvValue.setText(Html.fromHtml(StringUtils.defaultString(column.getValue())));
        init = false;
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!init) {
            updateValue(s.toString());
        }
    }

    @Override
    public void onClick(View v) {
        FormContext formContext = getFormContext();
        Column column = (Column) getColumn();
        Intent intent = new Intent();
        intent.putExtra("value", column.getValue());
        intent.putExtra("title", column.getTitle());
        intent.putExtra("enable", column.isEnabled());
        intent.putExtra("type", 1);
        // The screen is picked by control type: textarea opens the textarea editor, and an HTML
        // editor column opens the editor or, when disabled, the viewer. Any other type sends no
        // className.
        if (column.getType().equals(ControlType.LBTextareaElement.name())) {
            intent.putExtra("className", "com.evvirio.bpm.form.TextareaFragment_");
        } else if (column.getType().equals(ControlType.LBHtmlEditorElement.name())) {
            if (column.isEnabled()) {
                intent.putExtra("className", "com.evvirio.bpm.form.HtmlEditorFragment_");
            } else {
                intent.putExtra("className", "com.evvirio.bpm.form.HtmlViewFragment_");
            }

        }
        intent.putExtra("mIsalone", true);
        intent.setClass(formContext.getActivity(), ViewActivity_.class);
        // Records this cell as the selected one before the request is started.
        formContext.setSelectCell(this);
        formContext.startActivityForResult(intent, FormContext.RQUEST_TEXTAREA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for the textarea request is applied. Cancelling keeps the old
        // value.
        if (requestCode == FormContext.RQUEST_TEXTAREA && resultCode == Activity.RESULT_OK) {
            String value = data.getStringExtra("value");
            // The raw returned string is stored, while the view shows its parsed HTML.
            tvValue.setText(Html.fromHtml(value));
            updateValue(value);
        }
    }

    /**
     * Writes the column's value and reports the change. Both the text watcher and the returned
     * result come through here.
     */
    private void updateValue(String value) {
        Column column = (Column) getColumn();
        column.setValue(value);
        onValueChange();
    }

}
