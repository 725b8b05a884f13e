/*
 * Callback that delivers a picked date and time as separate integer fields.
 */
package com.evvirio.bpm.form.event;

public interface OnDateTimeSetListener
{
    public void onDateTimeSet(int year, int month, int day, int hour, int minute, int second);
}
