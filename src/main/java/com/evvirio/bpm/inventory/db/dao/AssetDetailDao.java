/*
 * Stores and queries the asset lines of inventory tasks in the lbAssetDetail table. Every query
 * and write is limited to the srcflag inherited from BaseDao, so rows saved under another srcflag
 * are never seen. insert takes the lines of one task as a JSON array. FResult then tracks each
 * line, with 3 counted as not yet checked and every other value as checked. updateResult and
 * updateResultAsFno change FResult by DetailId or by Fno.
 */
package com.evvirio.bpm.inventory.db.dao;

import android.database.Cursor;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.activeandroid.util.SQLiteUtils;
import com.evvirio.bpm.common.utils.JsonUtil;
import com.evvirio.bpm.inventory.db.model.AssetDetail;
import com.evvirio.bpm.notify.db.dao.BaseDao;

import java.util.List;

import org.json.JSONArray;

public class AssetDetailDao extends BaseDao {

    /**
     * Saves all new lines in one transaction and stamps each with srcflag and the given TaskId;
     * when getLength gives 0 it returns before opening a transaction.
     */
    public void insert(JSONArray jsonArray, String TaskId) {
        int length = JsonUtil.getLength(jsonArray);
        if (length == 0) return;
        ActiveAndroid.beginTransaction();
        for (int i = 0; i < length; i++) {
            AssetDetail assetDetail = new AssetDetail(jsonArray.optJSONObject(i));
            assetDetail.Srcflag = srcflag;
            assetDetail.TaskId = TaskId;
            // The duplicate test looks at Fno and srcflag only, so a line whose Fno is already
            // stored for any task is skipped, not moved to this task.
            if (!isExists(assetDetail.Fno)) {
                assetDetail.save();
            }
        }
        ActiveAndroid.setTransactionSuccessful();
        ActiveAndroid.endTransaction();
    }

    public boolean isExists(String Fno) {
        return new Select()
                .from(AssetDetail.class)
                .where("Fno=? and Srcflag=?", Fno, srcflag)
                .exists();
    }


    public int getUnCheckedNumber(String TaskId) {
        int ResultCount = 0;
        // Counts lines still at FResult 3; together with getCheckedNumber this covers the task's
        // lines, e.g. 10 lines with 4 at 3 give 4 here and 6 there.
        String SQL = "select count(1) from lbAssetDetail  where FResult=3 and TaskId=? and srcflag=?";
        Cursor cursor = SQLiteUtils.rawQuery(SQL, new String[]{TaskId, srcflag});
        // An empty cursor leaves the count at 0; the cursor is closed before returning.
        if (cursor.moveToFirst()) {
            ResultCount = cursor.getInt(0);
        }
        cursor.close();
        return ResultCount;
    }

    public int getCheckedNumber(String TaskId) {
        int ResultCount = 0;
        String SQL = "select count(1) from lbAssetDetail  where FResult<>3 and TaskId=? and srcflag=?";
        Cursor cursor = SQLiteUtils.rawQuery(SQL, new String[]{TaskId, srcflag});
        if (cursor.moveToFirst()) {
            ResultCount = cursor.getInt(0);
        }
        cursor.close();
        return ResultCount;
    }

    /**
     * State is compared with FResult for equality here and for inequality in getChecked, so
     * passing "3" to each splits a task's lines into unchecked and checked, both ordered by Fno.
     */
    public List<AssetDetail> getUnChecked(String State, String TaskId) {
        String sql = "select  _id,TaskId,FMateria,Fuser,FPlace,Fno,FState,FDept,FWareHouse,FResult,DetailId,FUnit,FUnitPrcieTax,FTaxAmount,FSpecModel from lbAssetDetail where FResult=? and TaskId=? and Srcflag=? order by Fno asc";
        return SQLiteUtils.rawQuery(AssetDetail.class, sql, new String[]{State, TaskId, srcflag});
    }

    public List<AssetDetail> getChecked(String State, String TaskId) {
        String sql = "select  _id,TaskId,FMateria,Fuser,FPlace,Fno,FState,FDept,FWareHouse,FResult,DetailId,FUnit,FUnitPrcieTax,FTaxAmount,FSpecModel from lbAssetDetail where FResult<>? and TaskId=? and Srcflag=? order by Fno asc";
        return SQLiteUtils.rawQuery(AssetDetail.class, sql, new String[]{State, TaskId, srcflag});
    }


    public List<AssetDetail> getResultAs(String State, String TaskId) {
        // Loads only the id, TaskId, Fno and DetailId columns, so other fields of the returned
        // lines are not filled.
        String sql = "select  _id,TaskId,Fno,DetailId from lbAssetDetail where FResult==? and TaskId=? and Srcflag=? order by Fno asc";
        return SQLiteUtils.rawQuery(AssetDetail.class, sql, new String[]{State, TaskId, srcflag});
    }


    public void updateResult(int FResult, String DetailId, String TaskId) {
        // FResult is an int written into the SET clause directly, while the row match uses bound
        // TaskId, DetailId and srcflag.
        new Update(AssetDetail.class)
                .set("FResult=" + FResult)
                .where("TaskId=? and DetailId=? and Srcflag=?", TaskId, DetailId, srcflag).execute();
    }


    public void updateResultAsFno(int FResult, String Fno, String TaskId) {
        new Update(AssetDetail.class)
                .set("FResult=" + FResult)
                .where("TaskId=? and Fno=? and Srcflag=?", TaskId, Fno, srcflag).execute();
    }



    public void deleteAsTaskId(String TaskId) {
        // Removes every line of the task under the current srcflag.
        new Delete().from(AssetDetail.class).where("TaskId =? and Srcflag=?", TaskId, srcflag).execute();
    }

}
