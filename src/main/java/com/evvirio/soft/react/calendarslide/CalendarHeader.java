/*
 * Builds a fixed row of seven centred grey labels on white, one per weekday, laid out once in the
 * constructor and never updated.
 */
package com.evvirio.soft.react.calendarslide;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Week-day row over the month grid: 日 一 二 三 四 五 六 (Sunday first, like the grid), each
 * cell a seventh of the screen width as CalendarMonth's cells are.
 */
public class CalendarHeader extends LinearLayout {

    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};

    public CalendarHeader(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setBackgroundColor(Color.WHITE);
        // Integer division drops the remainder, so on a screen 1080 pixels wide each cell gets 154
        // pixels and 2 pixels stay empty at the right.
        int cellWidth = context.getResources().getDisplayMetrics().widthPixels / WEEK.length;
        // 30 density-independent pixels converted for this screen, e.g. 60 pixels at a density of
        // 2.0.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30,
                context.getResources().getDisplayMetrics());
        for (String day : WEEK) {
            TextView cell = new TextView(context);
            cell.setText(day);
            cell.setGravity(Gravity.CENTER);
            cell.setTextColor(Color.GRAY);
            addView(cell, new LayoutParams(cellWidth, height));
        }
    }
}
