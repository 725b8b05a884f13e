package com.evvirio.bpm.notify.db.dao;

import android.database.Cursor;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.activeandroid.util.SQLiteUtils;
import com.evvirio.bpm.common.utils.JsonUtil;
import com.evvirio.bpm.notify.db.model.MessageModel;
import com.evvirio.bpm.notify.db.model.NotifyModel;

import java.util.Collections;
import java.util.List;

import org.json.JSONArray;

/**
 * Keeps its own MessageDao so callers can reach message data through this class.
 */
public class NotifyDao extends BaseDao {
    private MessageDao mMessageDao;

    public NotifyDao() {
        mMessageDao = new MessageDao();
    }

    public MessageDao getmMessageDao() {
        return mMessageDao;
    }

    /**
     * save the specifies JSON array data to database it run the save
     * transaction inside when commit it will limit  data count simultaneously
     *
     * @param data
     */
    public void insert(JSONArray data, String type, String typedescript, String msgType) {
        int length = JsonUtil.getLength(data);
        if (length == 0) {
            return;
        }
        ActiveAndroid.beginTransaction();
        for (int i = 0; i < length; i++) {
            NotifyModel model = new NotifyModel(data.optJSONObject(i));
            model.Type = type;
            model.TypeDescribe = typedescript;
            model.Srcflag=srcflag;
            model.MessageType = msgType;
            // Same deduplication as in MessageDao, but here NotiID is compared as an int.
            if (!isExists(model.NotiID)) {
                model.save();
            }
        }
        ActiveAndroid.setTransactionSuccessful();
        ActiveAndroid.endTransaction();
        // This cleanup currently does nothing, so notifications are never pruned.
        limitDataCount();
    }


    /**
     * judge data exists in database
     * by notid
     *
     * @param notiid
     * @return boolean   data exists return true else return false
     */
    public boolean isExists(int notiid) {
        return new Select()
                .from(NotifyModel.class)
                .where("NotiID=? and Srcflag=?", notiid,srcflag)
                .exists();
    }

    /**
     * get the latest NotifyModel of each type except messages from database
     *
     * @return List<NotifyModel>
     */
    public List<NotifyModel> getAllNofity() {
        // Takes the row with the highest NotiID of each type except "Message", along with that
        // type's unread count. The outer type filter on b also drops any group that finds no
        // matching row.
        String sql = "select b.Content,b.MessageType,b.Operates,b.NotiID,b.ObjID,b.ReadTime,b.SendUID,b.SendUName,b.SendTime,b.Title,b.Type,b.TypeDescribe,a.UnReadNumber,b.PictureUrl from (select type,max(NotiID) NotiID,sum(case read when 0 then 1 else 0 end) UnReadNumber  from lbnotification where type<>? and  srcflag=? group by type) a left join lbnotification b on a.type=b.type  and a.NotiID=b.NotiID where b.type<>? and b.srcflag=? order by b.sendtime desc";
        List<NotifyModel> list = SQLiteUtils.rawQuery(NotifyModel.class, sql, new String[]{"Message", srcflag, "Message", srcflag});
        // The SQL ordering is replaced by the NotifyModel comparator.
        Collections.sort(list, new NotifyModel());
        return list;
    }

    public List<NotifyModel> getInform(String type) {
        String sql = "select  _id,Content,NotiID,ObjID,Operates,PictureUrl,Read,ReadTime,SendTime,SendUID,SendUName,Srcflag,Title,Type,TypeDescribe from lbnotification where type=? and srcflag=? order by SendTime desc";
        return SQLiteUtils.rawQuery(NotifyModel.class, sql, new String[]{type,srcflag});
    }

    public List<NotifyModel> getAllInform() {
        String sql = "select  _id,Content,NotiID,ObjID,Operates,PictureUrl,Read,ReadTime,SendTime,SendUID,SendUName,Srcflag,Title,Type,TypeDescribe from lbnotification where srcflag=? and read=? order by SendTime desc";
        // Read is passed as the string "0" because rawQuery arguments are strings.
        return SQLiteUtils.rawQuery(NotifyModel.class, sql, new String[]{srcflag, "0"});
    }

    public void deleteNotify(long notid) {
        new Delete().from(NotifyModel.class).where("_id=? and srcflag=?", notid,srcflag).execute();
    }

    public void deleteNotify(String type) {
        new Delete().from(NotifyModel.class).where("type=? and srcflag=?", type,srcflag).execute();
    }

    public void deleteNotify(String type, int read) {
        new Delete().from(NotifyModel.class).where("type=? and srcflag=? and read=?", type, srcflag,read).execute();
    }

    public void changeNotifyRead(String type) {
      new Update(NotifyModel.class).set("Read=1").where("type=? and srcflag=?",type,srcflag).execute();
    }

    public void changeNotifyReadByNotid(int notid){
        new Update(NotifyModel.class).set("Read=1").where("NotiID=? and srcflag=?",notid,srcflag).execute();
    }
    public  int findNotid(String objid){
        // Searches the Operates JSON text for the fragment "wfid":"<objid>". Wildcard characters
        // inside objid are not escaped.
        String wfid=String.format("\"wfid\":\"%s\"",objid);
        NotifyModel notify = new Select().from(NotifyModel.class).where("Operates like '%'||?||'%' and srcflag=?", wfid,srcflag).executeSingle();
        // Returns -99 when no notification matches, the same sentinel MessageDao uses.
        return notify!=null?notify.NotiID:-99;
    }

    public void changeNotifyReadAll() {
        // Marks every notification and every message of this account as read.
        new Update(NotifyModel.class).set("Read=1").where("srcflag=?",srcflag).execute();
        new Update(MessageModel.class).set("Read=1").where("srcflag=?",srcflag).execute();
    }

    public void readMessage(String sessionid) {

        // Here the session id is matched against ObjID, which links message notifications to their
        // session.
        String sql = "update lbnotification set read=1 where ObjID=? and srcflag=?";
        SQLiteUtils.execSql(sql, new String[]{sessionid,srcflag});
    }

    public int getUnReadNumber() {
        // Counts unread notifications, leaving out the "Message" type, which getAllUnReaderNumber
        // counts separately.
        String sql = "select count(1) from lbnotification c where read=0 and srcflag=? and type<>?";
        Cursor cursor = SQLiteUtils.rawQuery(sql, new String[]{srcflag, "Message"});
        int result = 0;
        if (cursor.moveToFirst()) {
            result = cursor.getInt(0);
        }
        cursor.close();
        return result;
    }


    private void limitDataCount() {

    }
}
