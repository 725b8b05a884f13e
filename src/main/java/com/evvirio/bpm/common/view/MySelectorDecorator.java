/*
 * Gives every day of the calendar the same selection drawable: a filled accent circle while the
 * day is checked, transparent otherwise. The accent colour is read once from the activity's theme
 * at construction.
 */
package com.evvirio.bpm.common.view;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

/**
 * Marks the selected day of a MaterialCalendarView with a circle in the theme's accent colour.
 */
public class MySelectorDecorator implements DayViewDecorator {

    private final int accentColor;

    public MySelectorDecorator(Activity context) {
        // Reads colorAccent from the theme; blue is the fallback when the theme has none, and the
        // TypedArray must be recycled once read.
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        accentColor = a.getColor(0, Color.BLUE);
        a.recycle();
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // Every day gets the decoration; only the checked state makes the circle show.
        return true;
    }

    @Override
    public void decorate(DayViewFacade view) {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(accentColor);
        StateListDrawable selector = new StateListDrawable();
        selector.addState(new int[]{android.R.attr.state_checked}, circle);
        // A state list uses the first entry that matches, and an empty state set matches anything,
        // so this entry must stay last.
        selector.addState(new int[]{}, new ColorDrawable(Color.TRANSPARENT));
        view.setSelectionDrawable(selector);
    }
}
