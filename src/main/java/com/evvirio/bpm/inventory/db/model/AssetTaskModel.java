/*
 * Holds one inventory-count task as an ActiveAndroid row in table lbAssetTask, filled either from
 * the database or from a server JSON object. It also acts as a Comparator that sorts tasks by
 * TaskId in descending text order, with blank ids last.
 */
package com.evvirio.bpm.inventory.db.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.Comparator;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

@Table(name = "lbAssetTask")
public class AssetTaskModel extends Model implements Comparator<AssetTaskModel>{

    /**
     * The field is FNo, but the column is "FNO" and the JSON key is "FNo". Each spelling must stay
     * as it is.
     */
    @Column(name = "FNO")
    public String FNo;

    @Column(name = "FUser")
    public String FUser;

    @Column(name = "FInvdept")
    public String FInvdept;

    @Column(name = "FInvuser")
    public String FInvuser;

    @Column(name = "FInvdate")
    public String FInvdate;

    @Column(name = "FInvunit")
    public String FInvunit;

    @Column(name = "FInvState")
    public String FInvState;

    @Column(name = "FWareHouse")
    public String FWareHouse;

    @Column(name ="FDate")
    public String FDate;

    /**
     * UnCheckedCount, CheckedCount, Srcflag and FDownloadStatus are not set by the JSON
     * constructor and stay null until assigned.
     */
    @Column(name ="UnCheckedCount")
    public String UnCheckedCount;

    @Column(name ="CheckedCount")
    public String CheckedCount;

    @Column(name = "TaskId")
    public String TaskId;

    @Column(name = "Srcflag")
    public String Srcflag;

    @Column(name = "FTitle")
    public String FTitle;

    @Column(name = "FDownloadStatus")
    public String FDownloadStatus;

    public AssetTaskModel() {
    }

    /**
     * Missing JSON keys become empty strings through the optString default rather than null.
     */
    public AssetTaskModel(JSONObject json) {
        FInvState = json.optString("FInvState", "");
        FInvdept = json.optString("FInvdept", "");
        FInvunit = json.optString("FInvunit", "");
        FInvuser = json.optString("FInvuser", "");
        TaskId = json.optString("TaskId", "");
        FWareHouse = json.optString("FWareHouse", "");
        FNo = json.optString("FNo", "");
        FInvdate = json.optString("FInvdate", "");
        FTitle = json.optString("FTitle", "");
        FUser = json.optString("FUser", "");
        FDate = json.optString("FDate", "");
    }

    /**
     * Orders by TaskId descending as text, with blank TaskIds last. Returns 0 for equal TaskIds
     * or when both are blank.
     */
    @Override
    public int compare(AssetTaskModel lhs, AssetTaskModel rhs) {
        boolean lhsBlank = StringUtils.isBlank(lhs.TaskId);
        boolean rhsBlank = StringUtils.isBlank(rhs.TaskId);
        if(lhsBlank||rhsBlank){
            return lhsBlank == rhsBlank ? 0 : (lhsBlank ? 1 : -1);
        }
        // The comparison is on text. With TaskIds "20" and "3", "20" compares lower, so 1 is
        // returned and "3" is placed before "20".
        if(lhs.TaskId.compareTo(rhs.TaskId)>0){
            return -1;
        }else return lhs.TaskId.equals(rhs.TaskId) ? 0 : 1;
    }
}
