/*
 * Plain holder for one call-log entry, filled by CallInfoService through its public fields.
 */
package com.evvirio.bpm.im.model;

/**
 * One call-log record: the number, the call time in ms and the type (1 in, 2 out, 3 missed).
 */
public class CallInfo {

    public String number;

    public long date;

    public int type;

    public CallInfo(String number, long date, int type) {
        this.number = number;
        this.date = date;
        this.type = type;
    }
}
