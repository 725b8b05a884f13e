/*
 * Colors Saturday and Sunday dates red. Each CalendarDay is copied into one reused Calendar to
 * read its day of week.
 */
package com.evvirio.bpm.daily.decorators;

import android.graphics.Color;
import android.text.style.ForegroundColorSpan;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.Calendar;

/**
 * 周末 (周六、周日) 高亮
 */
public class HighlightWeekendsDecorator implements DayViewDecorator {

    /**
     * Reused by every shouldDecorate call, which overwrites its date before reading it.
     */
    private final Calendar calendar = Calendar.getInstance();

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        day.copyTo(calendar);
        // DAY_OF_WEEK uses fixed constants, so the test does not depend on the locale's first day
        // of the week.
        int weekDay = calendar.get(Calendar.DAY_OF_WEEK);
        return weekDay == Calendar.SATURDAY || weekDay == Calendar.SUNDAY;
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.addSpan(new ForegroundColorSpan(Color.RED));
    }
}
