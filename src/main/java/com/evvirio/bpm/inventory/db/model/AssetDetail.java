/*
 * Holds one asset line of an inventory task as an ActiveAndroid row in table lbAssetDetail. It can
 * be filled from a server JSON object, and it also acts as a Comparator that sorts details by
 * asset number in descending text order.
 */
package com.evvirio.bpm.inventory.db.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.Comparator;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

@Table(name = "lbAssetDetail")
public class AssetDetail extends Model implements Comparator<AssetDetail>{

    /**
     * The JSON constructor does not read TaskId or Srcflag, so both stay null until the caller
     * assigns them before saving.
     */
    @Column(name = "TaskId")
    public String TaskId;

    @Column(name = "Srcflag")
    public String Srcflag;

    @Column(name = "Fno")
    public String Fno;

    /**
     * Filled from the JSON key "FUser", not "Fuser".
     */
    @Column(name = "Fuser")
    public String Fuser;

    @Column(name = "FMateria")
    public String FMateria;

    @Column(name = "FSpecModel")
    public String FSpecModel;

    @Column(name = "FUnitPrcieTax")
    public String FUnitPrcieTax;

    @Column(name = "FUnit")
    public String FUnit;

    @Column(name = "FTaxAmount")
    public String FTaxAmount;

    @Column(name = "FWareHouse")
    public String FWareHouse;

    @Column(name = "FState")
    public String FState;

    @Column(name = "FDept")
    public String FDept;

    @Column(name = "FPlace")
    public String FPlace;

    @Column(name = "FResult")
    public String FResult;

    @Column(name = "DetailId")
    public String DetailId;

    /**
     * ActiveAndroid creates the objects for rows read from the database through this no-argument
     * constructor.
     */
    public AssetDetail() {
    }

    /**
     * optString with an empty-string default turns a missing key into an empty string instead of
     * null or an exception.
     */
    public AssetDetail(JSONObject json) {
        Fno = json.optString("Fno", "");
        Fuser = json.optString("FUser", "");
        FMateria = json.optString("FMateria", "");
        FSpecModel = json.optString("FSpecModel", "");
        FUnitPrcieTax = json.optString("FUnitPrcieTax", "");
        FUnit = json.optString("FUnit", "");
        FTaxAmount = json.optString("FTaxAmount", "");
        FWareHouse = json.optString("FWareHouse", "");
        FState = json.optString("FState", "");
        FDept = json.optString("FDept", "");
        FPlace = json.optString("FPlace", "");
        FResult = json.optString("FResult", "");
        DetailId = json.optString("DetailId", "");
    }

    /**
     * Orders by Fno descending. Equal Fno values compare as 0, and a blank Fno sorts after any
     * non-blank Fno.
     */
    @Override
    public int compare(AssetDetail lhs, AssetDetail rhs) {
        // A blank Fno sorts after a non-blank one; two blanks compare as equal.
        boolean lhsBlank = StringUtils.isBlank(lhs.Fno);
        boolean rhsBlank = StringUtils.isBlank(rhs.Fno);
        if(lhsBlank||rhsBlank){
            return lhsBlank == rhsBlank ? 0 : (lhsBlank ? 1 : -1);
        }
        // String.compareTo is lexical, not numeric. For "10" against "9", "10" compares lower, so
        // 1 is returned and "9" sorts before "10".
        if(lhs.Fno.compareTo(rhs.Fno) > 0){
            return -1;
        }
        else if(lhs.Fno.compareTo(rhs.Fno) < 0)
            return 1;
        else
            return 0;
    }
}
