/*
 * A list row that shows one theme's name in a CheckedTextView and implements Checkable, so a list
 * in choice mode can mark the row by calling setChecked on it.
 */
package com.evvirio.bpm.setting.adapter.view;

import android.content.Context;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.model.ThemeData;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.theme_item)
public class ThemeAdapterViewHolder extends FrameLayout implements Checkable {
    @ViewById(R.id.checkTheme)
    public CheckedTextView checkTheme;

    public ThemeAdapterViewHolder(Context context) {
        super(context);
    }

    public void show(ThemeData model){
        checkTheme.setText(model.getThemeName());
        // The tag carries the ThemeData, so a click handler can read the chosen theme straight
        // from the row view.
        setTag(model);
    }

    @Override
    public void setChecked(boolean checked) {
        checkTheme.setChecked(checked);
    }

    @Override
    public boolean isChecked() {
        return checkTheme.isChecked();
    }

    @Override
    public void toggle() {

    }
}
