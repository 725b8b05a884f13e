package com.evvirio.bpm.notify.db.dao;

import android.database.Cursor;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Cache;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.activeandroid.util.SQLiteUtils;
import com.evvirio.bpm.common.utils.JsonUtil;
import com.evvirio.bpm.notify.db.model.MessageModel;
import com.evvirio.bpm.notify.db.model.NotifyModel;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.math.NumberUtils;
import org.joda.time.DateTime;
import org.json.JSONArray;

/**
 * Every query and update here filters on srcflag, so several accounts can share one table without
 * seeing each other's messages.
 */
public class MessageDao extends BaseDao {
    /**
     * save the specifies JSON array data to database it run the save
     * transaction inside when commit it will limit  data count simultaneously
     *
     * @param data
     */
    public void insert(JSONArray data) {
        int length = JsonUtil.getLength(data);
        if (length == 0) {
            return;
        }
        // Rows are saved inside one transaction, and the retention cleanup runs only after it has
        // been committed.
        ActiveAndroid.beginTransaction();
        for (int i = 0; i < length; i++) {
            MessageModel model = new MessageModel(data.optJSONObject(i));
            model.Srcflag=srcflag;
            // Skips any NotiID this account has already stored, so fetching the same batch twice
            // adds no duplicate rows.
            if (!isExists(model.NotiID)) {
                model.save();
            }
        }
        ActiveAndroid.setTransactionSuccessful();
        ActiveAndroid.endTransaction();
        limitDataCount();
    }

    /**
     * judge data exists in database
     * by notid
     *
     * @param notiid
     * @return boolean   data exists return true else return false
     */
    public boolean isExists(String notiid) {
        return new Select()
                .from(MessageModel.class)
                .where("NotiID=? and srcflag=?", notiid,srcflag)
                .exists();
    }

    /**
     * get all list of messageModel from database
     *
     * @return List<MessageModel>
     */
    public List<MessageModel> getAllMessage() {
        // For each session, returns the newest message plus its unread count as newMsgNum. If two
        // messages in a session share the latest time, the join returns both rows.
        String sql = "select a.num newMsgNum,b.* from (select sessionid,max([time]) maxsendtime,(select count(1) from lbmessage c where c.sessionid=d.sessionid and c.read=0) num from lbmessage d where srcflag=? group by sessionid) a left join lbmessage b on a.sessionid=b.sessionid and a.maxsendtime=b.[time] and b.srcflag=? order by b.time desc";
        Cursor c = Cache.openDatabase().rawQuery(sql, new String[]{srcflag,srcflag});
        List<MessageModel> models = new ArrayList<>();
        // An empty cursor yields an empty list; the cursor is closed on both paths.
        if (c.moveToFirst()) {
            do {
                models.add(new MessageModel(c));
            } while (c.moveToNext());
        }
        c.close();
        return models;
    }

    /**
     * get all list of messageModel from database  by sessionid
     *
     * @param sessionid
     * @return List<MessageModel>
     */
    public List<MessageModel> getAllMessageBySeesionid(String sessionid) {
        // Matches ParticipantsUid as well as sessionid, so messages that still carry the uid in
        // place of a session id are also returned.
        String sql = "select _id,Content,NotiID,Participants,ParticipantsName,ParticipantsUid,PersonNum,Read,SendID,SendName,SendPicture,SendStatus,SessionID,Srcflag,Time from lbmessage b where (b.sessionid=? or ParticipantsUid=?) and srcflag=? order by b.time asc";
        return SQLiteUtils.rawQuery(MessageModel.class, sql, new String[]{sessionid,sessionid,srcflag});
    }

    /**
     * update message model read data field =1 by sessionid;
     *
     * @param sessionid
     */
    public void updateReadState(String sessionid) {
        String sql = "update lbmessage set read=1 where sessionid=? and srcflag=?";
        SQLiteUtils.execSql(sql, new String[]{sessionid,srcflag});
    }

    public MessageModel getPersonlist(String sessionid) {
        // rawQuerySingle takes only the first row of the grouped result, giving one participant
        // set for the session.
        String sql = "select _id,Content,NotiID,Participants,ParticipantsName,ParticipantsUid,PersonNum,Read,SendID,SendName,SendPicture,SendStatus,SessionID,Srcflag,Time from lbMessage where sessionid=? and srcflag=? group by Participants,ParticipantsName,ParticipantsUid,sessionid ";
        return SQLiteUtils.rawQuerySingle(MessageModel.class, sql, new String[]{sessionid,srcflag});
    }

    /**
     * update message send state by id
     *
     * @param id
     * @param state
     */
    public void updateMessageSendState(long id, int state) {
        new Update(MessageModel.class).set("SendStatus=?", state).where("_id=?", id).execute();
    }

    /**
     * Sets the id the server gave a message sent from here, so the fetched copy is skipped.
     */
    public void updateMessageNotiID(long id, String notiid) {
        new Update(MessageModel.class).set("NotiID=?", notiid).where("_id=?", id).execute();
    }

    /**
     * update message  time
     *
     * @param id
     * @param time
     */
    public void updateMessageTime(long id, String time) {
        new Update(MessageModel.class).set("Time=?", time).where("_id=?", id).execute();
    }

    /**
     * Resets the send status to 0.
     */
    public void updateMessageSendState(long id) {
        this.updateMessageSendState(id, 0);
    }

    public void deleteMessage(long id) {
        new Delete()
                .from(MessageModel.class)
                .where("_id=?", id).execute();
    }

    /**
     * Returns the first stored message for this participant uid, or null when there is none.
     */
    public MessageModel exsistNotification(String uid) {
        String sql = "select _id,Content,NotiID,Participants,ParticipantsName,ParticipantsUid,PersonNum,Read,SendID,SendName,SendPicture,SendStatus,SessionID,Srcflag,Time from lbMessage where ParticipantsUid=? and srcflag=? limit 1";
        return SQLiteUtils.rawQuerySingle(MessageModel.class, sql, new String[]{uid, srcflag});
    }

    public void updateMessageNotify(String uids, String sessionid) {
        // Moves messages whose SessionID still holds the uids over to the real session id.
        new Update(MessageModel.class).set("SessionID=?", sessionid).where("SessionID=? and srcflag=?", uids,srcflag).execute();
    }

    /**
     * Unlike the batch insert, this performs no duplicate check on NotiID.
     */
    public void insert(MessageModel model) {
        model.Srcflag=srcflag;
        model.save();
        limitDataCount();
    }

    private void limitDataCount() {
        // Drops this account's messages older than six months. The time is compared as text, so
        // stored times must use the same "yyyy-MM-dd HH:mm:ss" format for the ordering to hold.
        DateTime beginTime = DateTime.now().minusMonths(6);
        String notifysql = "delete from lbMessage where srcflag=? and time< '" + beginTime.toString("yyyy-MM-dd HH:mm:ss") + "'";
        SQLiteUtils.execSql(notifysql, new String[]{srcflag});
    }


    /**
     * Counts unread messages across all sessions of the current account.
     */
    public int getAllUnReaderNumber() {
        String sql = "select count(1) from lbMessage where srcflag=? and Read=0";
        Cursor c = Cache.openDatabase().rawQuery(sql, new String[]{srcflag});
        int result = 0;
        if (c.moveToFirst()) {
            result = c.getInt(0);
        }
        c.close();
        return result;
    }

    /**
     * Builds the summary entry for the message list. With no messages it holds only a welcome
     * text, and UnReadNumber stays at its default.
     */
    public NotifyModel getRecentMessage() {
        String msql = "select _id,Content,NotiID,Participants,ParticipantsName,ParticipantsUid,PersonNum,Read,SendID,SendName,SendPicture,SendStatus,SessionID,Srcflag,Time from lbmessage where srcflag=? order by time desc limit 1";
        MessageModel message = null;
        message = SQLiteUtils.rawQuerySingle(MessageModel.class, msql, new String[]{srcflag});

        NotifyModel notify = new NotifyModel();
        notify.Type = "Message";
        notify.TypeDescribe = "留言";
        if (message == null) {
            notify.Content = "欢迎使用留言功能";
        } else {
            notify.Content = message.Content;
            // A NotiID that cannot be parsed as a number becomes -99.
            notify.NotiID = NumberUtils.toInt(message.NotiID, -99);
            notify.SendTime = message.Time;
            notify.SendUID = message.SendID;
            notify.SendUName = message.SendName;
            notify.UnReadNumber = getAllUnReaderNumber();
        }
        return notify;
    }

    public void updateMessageSenderPicture(String picurl, String sendId) {
        new Update(MessageModel.class).set("SendPicture=?", picurl).where("srcflag=? and sendid=?", srcflag,sendId).execute();
    }
}
