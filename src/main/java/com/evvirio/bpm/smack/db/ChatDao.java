package com.evvirio.bpm.smack.db;

import android.database.Cursor;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.activeandroid.util.SQLiteUtils;
import com.evvirio.bpm.common.utils.JsonUtil;
import com.evvirio.bpm.notify.db.dao.BaseDao;
import com.evvirio.bpm.smack.model.ChatModel;

import java.util.List;

import org.json.JSONArray;

public class ChatDao extends BaseDao {

	/**
	 * chatModelList转换为模型并保存
	 *
	 * @param chatModelList
	 */
	public void insert(JSONArray chatModelList) {
		if (JsonUtil.getLength(chatModelList) == 0) {
			return;
		}
		int len = JsonUtil.getLength(chatModelList);
		ChatModel chat;
		ActiveAndroid.beginTransaction();
		for (int i = 0; i < len; i++) {
			chat = new ChatModel(chatModelList.optJSONObject(i));
			chat.setSrcflag(srcflag);
			if (!isExists(chat.getRemote_id())) {
				chat.save();
			}
		}
		ActiveAndroid.setTransactionSuccessful();
		ActiveAndroid.endTransaction();
	}

	public boolean isExists(String uid) {
		return new Select().from(ChatModel.class)
				.where("remote_id=?", uid).exists();
	}

	/**
	 * 得到所有消息
	 *
	 * @param UserId
	 * @return
	 */
	public List<ChatModel> getAllInform(String UserId) {
		String sql = "select  _id,UserContent,Uid,remote_id,UserId,UserName,"
				+ "UserHeadIcon,time,type,size,messagetype,"
				+ "UserVoiceTime,UserVoicePath,UserVoiceUrl,sendState,"
				+ "imageUrl,imageIconUrl,imageLocal,read,sendName "
				+ "from chatmodel"
				+ " where UserId=? and srcflag=? order by time desc";
		List<ChatModel> chatHistory = SQLiteUtils.rawQuery(ChatModel.class, sql,
				new String[]{UserId, srcflag});

		return chatHistory;
	}

	/**
	 * 各会话的最新一条消息
	 *
	 * @return 集合
	 */
	public List<ChatModel> getUnReadInfo() {
		String mSrcFlag = "'" + srcflag + "'";
		String sql = " select sendName,remote_id,imageIconUrl,"
				+ "UserId,UserVoiceUrl,time,"
				+ "max((select UserName from ChatModel where UserId=a.UserId)) UserName," +
				"uid,Usercontent," +
				" type,messagetype "
				+ "  from ChatModel a  where srcFlag="
				+ mSrcFlag
				+ " and time in "
				+ "(select max(time) from ChatModel group by UserId) group by UserId order by time "
				+ "desc";
		return SQLiteUtils.rawQuery(ChatModel.class, sql, null);
	}

	public int noRead(String Uid) {
		String sql = "select count(1) from ChatModel"
				+ " c where read=0 and MessageType=1 and srcflag=? and UserId=?";
		Cursor c = SQLiteUtils.rawQuery(sql, new String[]{srcflag, Uid});
		int count = 0;
		if (c.moveToFirst()) {
			count = c.getInt(0);
		}
		c.close();
		return count;
	}

	/**
	 * 未读消息总数
	 *
	 * @return 未读记录数
	 */
	public int getUnReadNumber() {
		String sql = "select count(1) from ChatModel"
				+ " c where read=0 and MessageType=1 and srcflag=?";
		Cursor c = SQLiteUtils.rawQuery(sql, new String[]{srcflag});
		int count = 0;
		if (c.moveToFirst()) {
			count = c.getInt(0);
		}
		c.close();
		return count;
	}

	public void updateUserId(String uid, String userid) {
		new Update(ChatModel.class).set("Uid=" + uid)
				.where("UserId=? and srcflag=? and messagetype=?", userid,
						srcflag, 1).execute();
	}

	public void updateRead(String userId) {
		new Update(ChatModel.class).set("read=1").where("UserId=? and srcflag=? ", userId, srcflag).execute();
	}

	public void updateFilePath(String fielPath, String remote_id) {
		new Update(ChatModel.class).set(fielPath).where("remote_id=? and srcflag=? and messagetype=?",
				remote_id, srcflag, 1).execute();
	}

	public void updateVoiceTime(String voiceTime, String remote_id) {
		new Update(ChatModel.class).set(voiceTime).where("remote_id=? and srcflag=? and messagetype=?",
				remote_id, srcflag, 1).execute();
	}

	public void updateSpecial(String special, String remote_id) {
		new Update(ChatModel.class).set("imageIconUrl=" + special)
				.where("remote_id=? and srcflag=? ", remote_id, srcflag).execute();
	}

	public void updateState(int state, String remote_id) {
		new Update(ChatModel.class).set("sendState=" + state).where("remote_id=? and srcflag=? and messagetype=?",
				remote_id, srcflag, 1).execute();
	}

	public void delGroupChat(String userId) {
		new Delete().from(ChatModel.class)
				.where("UserId=? and srcflag=?", userId, srcflag).execute();
	}

	public void readAll() {
		new Update(ChatModel.class)
				.set("read=1")
				.where("srcflag=? and messagetype=?", srcflag, 1)
				.execute();
	}
}
