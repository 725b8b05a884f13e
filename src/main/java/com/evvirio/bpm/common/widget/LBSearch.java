/*
 * Builds its EditText in code and lets it fill the row by weight. It relays the text watcher's
 * onTextChanged to one optional listener and drops the before and after events; getText and
 * setText go straight to the field.
 */
package com.evvirio.bpm.common.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Search box: a one-line text field that reports every change of its text to the
 * SearchTextListener.
 */
public class LBSearch extends LinearLayout {

    public interface SearchTextListener {
        void onTextChanged(CharSequence s, int start, int before, int count);
    }

    private final EditText editText;
    private SearchTextListener searchTextListener;

    public LBSearch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        editText = new EditText(context);
        editText.setSingleLine(true);
        // Only sets the keyboard's action key to search; no editor-action listener is set here, so
        // pressing that key is not reported by this class.
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // Width 0 with weight 1 makes the field take all the row's free width.
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Checked on every change, so the listener may be set or replaced at any time.
                if (searchTextListener != null) {
                    searchTextListener.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * null stops the reports.
     */
    public void setOnSearchTextListener(SearchTextListener listener) {
        searchTextListener = listener;
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setText(String text) {
        // A programmatic change also passes through the watcher, so the listener is told of this
        // text too.
        editText.setText(text);
    }
}
