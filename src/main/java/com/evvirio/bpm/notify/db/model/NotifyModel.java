/*
 * Persists one notification in the table lbNotification and maps the server's JSON keys onto its
 * columns. It also acts as a Comparator that sorts notifications newest first by comparing their
 * SendTime strings.
 */
package com.evvirio.bpm.notify.db.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.Comparator;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

@Table(name = "lbNotification")
public class NotifyModel extends Model implements Comparator<NotifyModel> {

    @Column(name = "NotiID")
    public int NotiID;

    @Column(name = "ObjID")
    public String ObjID;

    @Column(name = "Type")
    public String Type;

    @Column(name = "MessageType")
    public String MessageType;

    @Column(name = "TypeDescribe")
    public String TypeDescribe;

    @Column(name = "Title")
    public String Title;

    @Column(name = "Content")
    public String Content;

    @Column(name = "SendUID")
    public String SendUID;

    @Column(name = "SendUName")
    public String SendUName;

    @Column(name = "SendTime")
    public String SendTime;

    @Column(name = "ReadTime")
    public String ReadTime;

    @Column(name = "PictureUrl")
    public String PictureUrl;

    @Column(name = "Operates")
    public String Operates;

    @Column(name = "Srcflag")
    public String Srcflag;

    @Column(name = "UnReadNumber")
    public int UnReadNumber;

    @Column(name = "Read")
    public int Read;

    public NotifyModel() {
    }

    public NotifyModel(JSONObject obj) {

        // Falls back to 0 when notificationID is missing or cannot be read as a number.
        NotiID = obj.optInt("notificationID", 0);

        ObjID = obj.optString("objId", "");

        Type = obj.optString("type", "");
        // TypeDescribe starts out as the raw type string. MessageType, Srcflag, UnReadNumber and
        // Read are not set from JSON and keep their defaults.
        TypeDescribe = Type;

        Title = obj.optString("title", "");

        Content = obj.optString("content", "");

        SendUID = obj.optString("sendUID", "");

        SendUName = obj.optString("sendUser", "");

        SendTime = obj.optString("sendTime", "");

        // ReadTime is taken from the "time" key.
        ReadTime = obj.optString("time", "");

        PictureUrl = obj.optString("picture", "");

        Operates = obj.optString("operate", "");

    }

    @Override
    public int compare(NotifyModel o1, NotifyModel o2) {

        String time1 = o1.SendTime;
        String time2 = o2.SendTime;

        // A blank time sorts after any non-blank time; two blank or equal times compare as equal.
        if (StringUtils.isBlank(time1) || StringUtils.isBlank(time2))
            return StringUtils.isBlank(time1) ? (StringUtils.isBlank(time2) ? 0 : 1) : -1;

        // The operands are swapped, so the order is descending. This matches time order only for
        // fixed-width text with the most significant part first. For example, o1 "10:05" and o2
        // "09:30" give a negative result, so "10:05" sorts first.
        return time2.compareTo(time1);
    }
}
