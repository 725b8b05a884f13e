/*
 * Stores and reads inventory tasks in the lbAssetTask table, limited like their lines to the
 * srcflag from BaseDao. insert saves each new task with download status "0", which
 * updateDownloadStatus changes later. The row view reads that status to choose its icon, its
 * checkbox and how a tap is handled. Checked and unchecked counts are kept on the task through
 * their own update methods. getDetailDao hands out the single AssetDetailDao this instance holds
 * for the task's lines.
 */
package com.evvirio.bpm.inventory.db.dao;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.activeandroid.util.SQLiteUtils;
import com.evvirio.bpm.common.utils.JsonUtil;
import com.evvirio.bpm.inventory.db.model.AssetTaskModel;
import com.evvirio.bpm.notify.db.dao.BaseDao;

import java.util.List;

import org.json.JSONArray;

public class AssetTaskDao extends BaseDao {

    private AssetDetailDao assetDetailDao = new AssetDetailDao();

    public AssetDetailDao getDetailDao() {
        return assetDetailDao;
    }

    /**
     * New tasks are saved in one transaction; a TaskId already stored under this srcflag is
     * skipped, so its download status and counts stay as they were.
     */
    public void insert(JSONArray jsonArray) {
        int length = JsonUtil.getLength(jsonArray);
        if (length == 0) return;
        ActiveAndroid.beginTransaction();
        for (int i = 0; i < length; i++) {
            AssetTaskModel assetTaskModel = new AssetTaskModel(jsonArray.optJSONObject(i));
            assetTaskModel.Srcflag = srcflag;
            assetTaskModel.FDownloadStatus = "0";
            if (!isExists(assetTaskModel.TaskId)) {
                assetTaskModel.save();
            }
        }
        ActiveAndroid.setTransactionSuccessful();
        ActiveAndroid.endTransaction();
    }

    public boolean isExists(String TaskId) {
        return new Select()
                .from(AssetTaskModel.class)
                .where("TaskId=? and Srcflag=?", TaskId, srcflag)
                .exists();
    }

    public List<AssetTaskModel> getAssetTasks() {
        // Tasks come back in descending TaskId order and include FDownloadStatus, which the list
        // rows need.
        String sql = "select  _id,TaskId,FNo,FTitle,FUser,FDate,FInvState,FInvdept,FInvunit,FInvuser,FWareHouse,FInvdate,checkedCount,uncheckedCount,FDownloadStatus from lbAssetTask where Srcflag=? order by TaskId desc";
        return SQLiteUtils.rawQuery(AssetTaskModel.class, sql, new String[]{srcflag});
    }

    public AssetTaskModel getTask(String TaskId) {
        // Unlike getAssetTasks this does not select FDownloadStatus, so that field of the returned
        // task is not loaded; the result comes from rawQuerySingle.
        String sql = "select  _id,TaskId,FNo,FTitle,FUser,FDate,FInvState,FInvdept,FInvunit,FInvuser,FWareHouse,FInvdate,checkedCount,uncheckedCount from lbAssetTask where TaskId=? and Srcflag=? order by TaskId desc";
        return SQLiteUtils.rawQuerySingle(AssetTaskModel.class, sql, new String[]{TaskId, srcflag});
    }



    public void updateDownloadStatus(String FDownloadStatus, String TaskId) {
        // The row view treats "0" and "1" as tappable with an animation, "2" as blank and not
        // tappable, and "3" as selectable by checkbox.
        new Update(AssetTaskModel.class)
                .set("FDownloadStatus=?", String.valueOf(FDownloadStatus))
                .where("TaskId=? and Srcflag=? ", TaskId, srcflag).execute();
    }

    public void updateCheckedCount(String checkedCount, String TaskId) {
        // Counts are passed as strings and stored as given; they are not recomputed here from the
        // task's lines.
        new Update(AssetTaskModel.class)
                .set("CheckedCount=?", String.valueOf(checkedCount))
                .where("TaskId=? and Srcflag=? ", TaskId, srcflag).execute();
    }


    public void updateUnCheckedCount(String uncheckedCount, String TaskId) {
        new Update(AssetTaskModel.class)
                .set("UnCheckedCount=?", String.valueOf(uncheckedCount))
                .where("TaskId=? and Srcflag=?", TaskId, srcflag).execute();
    }


}
