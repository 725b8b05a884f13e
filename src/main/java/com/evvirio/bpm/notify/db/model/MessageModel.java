/*
 * Holds one chat message as a row of the ActiveAndroid table lbMessage, built either from a server
 * JSON object or from a database Cursor. The JSON constructor reads the participants array string
 * and derives the participant count, the sender's name and photo, and comma-joined name and uid
 * lists. The Cursor constructor reads those derived columns back, plus newMsgNum, which the
 * cursor's query has to supply because the field is not a mapped column.
 */
package com.evvirio.bpm.notify.db.model;

import android.database.Cursor;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.evvirio.bpm.common.utils.JsonUtil;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

@Table(name = "lbMessage")
public class MessageModel extends Model {

    @Column(name = "SessionID")
    public String SessionID;

    @Column(name = "Content")
    public String Content;

    @Column(name = "SendID")
    public String SendID;

    @Column(name = "Time")
    public String Time;

    @Column(name = "PersonNum")
    public int PersonNum;

    @Column(name = "ParticipantsName")
    public String ParticipantsName;

    @Column(name = "ParticipantsUid")
    public String ParticipantsUid;

    @Column(name = "SendName")
    public String SendName;

    @Column(name = "SendPicture")
    public String SendPicture;

    @Column(name = "Participants")
    public String Participants;

    @Column(name = "NotiID")
    public String NotiID;

    @Column(name = "SendStatus")
    public int SendStatus;

    @Column(name = "Srcflag")
    public String Srcflag;

    @Column(name = "UID")
    public String UID;

    @Column(name = "Read")
    public int Read;

    /**
     * Not a persisted column; only the Cursor constructor fills it.
     */
    public int newMsgNum;

    public MessageModel() {
    }

    public MessageModel(JSONObject obj) {

        NotiID = obj.optString("notiid", "");
        SessionID = obj.optString("sessionid", "");
        Participants = obj.optString("participants", "");
        Content = obj.optString("content", "");
        // Unlike the fields above, this has no explicit fallback, but optString still returns an
        // empty string for a missing key, so SendID is never null for the equality check below.
        SendID = obj.optString("senderid");
        Time = obj.optString("time", "");

        // "participants" holds a JSON array string of {userid, username, photo}
        JSONArray personlist = JsonUtil.toJSONArray(Participants);

        int nPerson = JsonUtil.getLength(personlist);

        String[] names = new String[nPerson];

        String[] uids = new String[nPerson];

        // Example: participants [{userid:"a",username:"Ann"},{userid:"b",username:"Bob"}] with
        // senderid "b" gives PersonNum 2, ParticipantsName "Ann,Bob", ParticipantsUid "a,b" and
        // SendName "Bob". If no uid matches the sender, SendName and SendPicture stay null.
        for (int i = 0; i < nPerson; i++) {

            JSONObject personObj = personlist.optJSONObject(i);

            String uid = personObj.optString("userid");

            String uname = personObj.optString("username");

            String photo = personObj.optString("photo");

            names[i] = uname;

            uids[i] = uid;

            // If the same uid appears more than once, the last matching entry sets the sender's
            // name and photo.
            if (SendID.equals(uid)) {

                SendName = uname;
                SendPicture = photo;
            }
        }

        PersonNum = nPerson;
        ParticipantsName = StringUtils.join(names, ",");
        ParticipantsUid = StringUtils.join(uids, ",");

    }


    public MessageModel(Cursor obj) {

        // Each name passed to getColumnIndex must match a @Column name or a column alias in the
        // query. Participants, NotiID, Srcflag, UID and Read are not read here and keep their
        // defaults.
        SessionID = obj.getString(obj.getColumnIndex("SessionID"));

        Content = obj.getString(obj.getColumnIndex("Content"));

        SendID = obj.getString(obj.getColumnIndex("SendID"));

        Time = obj.getString(obj.getColumnIndex("Time"));

        PersonNum = obj.getInt(obj.getColumnIndex("PersonNum"));

        ParticipantsName = obj.getString(obj.getColumnIndex("ParticipantsName"));

        ParticipantsUid = obj.getString(obj.getColumnIndex("ParticipantsUid"));

        newMsgNum = obj.getInt(obj.getColumnIndex("newMsgNum"));

        SendName = obj.getString(obj.getColumnIndex("SendName"));

        SendStatus = obj.getInt(obj.getColumnIndex("SendStatus"));

        SendPicture = obj.getString(obj.getColumnIndex("SendPicture"));

    }
}
