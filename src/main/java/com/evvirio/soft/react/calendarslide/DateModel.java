/*
 * Immutable tag for a day cell: its yyyy-MM-dd date and whether it belongs to the month being
 * displayed.
 */
package com.evvirio.soft.react.calendarslide;

public class DateModel {

    public final boolean isCurrentMonth;

    public final String date;

    public DateModel(String date, boolean isCurrentMonth) {
        this.date = date;
        this.isCurrentMonth = isCurrentMonth;
    }
}
