/*
 * Reads every entry of the device call log into CallInfo objects holding number, time and type,
 * ordered by date ascending.
 */
package com.evvirio.bpm.im;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;

import com.evvirio.bpm.im.model.CallInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the device call log (needs READ_CALL_LOG).
 */
public class CallInfoService {

    /**
     * All call records, oldest first.
     */
    public static List<CallInfo> getCallInfo(Context context) {
        List<CallInfo> infos = new ArrayList<CallInfo>();
        ContentResolver resolver = context.getContentResolver();
        String[] projection = new String[]{CallLog.Calls.NUMBER, CallLog.Calls.DATE, CallLog.Calls.TYPE};
        // The projection order fixes the column indexes used below: 0 number, 1 date, 2 type.
        Cursor cursor = resolver.query(CallLog.Calls.CONTENT_URI, projection, null, null, CallLog.Calls.DATE + " asc");
        if (cursor == null) {
            // The resolver can return a null cursor; the result is then an empty list.
            return infos;
        }
        while (cursor.moveToNext()) {
            String number = cursor.getString(0);
            long date = cursor.getLong(1);
            int type = cursor.getInt(2);
            infos.add(new CallInfo(number, date, type));
        }
        cursor.close();
        return infos;
    }
}
