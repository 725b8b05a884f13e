/*
 * Marks each date in a fixed set with a small dot of one color. The calendar calls shouldDecorate
 * for each day it shows and applies decorate's span to the matching days.
 */
package com.evvirio.bpm.daily.decorators;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import java.util.Collection;
import java.util.HashSet;

/**
 * 日历上给指定日期加一个彩色圆点
 */
public class EventDecorator implements DayViewDecorator {

    private int color;
    private HashSet<CalendarDay> dates;

    public EventDecorator(int color, Collection<CalendarDay> dates) {
        this.color = color;
        // The HashSet copies the dates, so later changes to the caller's collection have no
        // effect. Lookups depend on CalendarDay's equals and hashCode.
        this.dates = new HashSet<CalendarDay>(dates);
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return dates.contains(day);
    }

    @Override
    public void decorate(DayViewFacade view) {
        // 5 is DotSpan's radius argument, and color is the one passed to the constructor.
        view.addSpan(new DotSpan(5, color));
    }
}
