/*
 * Holds one news row with string fields for pin state, comment and view counts, publish time and
 * title, plus a local row selection flag. Two members change values: setId accepts only strings
 * that contain an equals sign, and getComments substitutes "0" for a missing count.
 */
package com.evvirio.bpm.model;

import android.text.TextUtils;

import org.apache.commons.lang.StringUtils;

/**
 * <p>
 * <abbr title="集团">JT</abbr>版数据实体
 * <p>
 */
public class News {
    /**
     * <p>
     * 实体ID值，只接受含“=”的值
     */
    private String id;
    /**
     * <p>
     * 置顶否
     */
    private String Pick;
    /**
     * <p>
     * 回复数量
     */
    private String Comments;
    /**
     * <p>
     * 浏览数量
     */
    private String Rec;
    /**
     * <p>
     * 创建时间
     */
    private String PubTime;
    /**
     * <p>
     * 唯一ID值
     */
    private String UID;
    /**
     * <p>
     * 在列表中指示行是否被选定
     */
    private boolean rowSelected;
    /**
     * <p>
     * ID值
     */
    private String ID;
    /**
     * <p>
     * 标题
     */
    private String Title;
    /**
     * <p>
     * 置顶否
     */
    private String Stick;

    public News() {
        super();
    }

    public String getId() {
        return id;
    }

    /**
     * StringUtils.contains returns false for null, so null and any value without '=' leave the
     * previous id untouched. For example, setId("k=5") stores the value, while setId("k5") does
     * not.
     */
    public void setId(String id) {
        if (StringUtils.contains(id, "=")) {
            this.id = id;
        }
    }

    public String getPick() {
        return Pick;
    }

    public void setPick(String Pick) {
        this.Pick = Pick;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so a count that was never set reads as "0"
     * instead of null or blank.
     */
    public String getComments() {
        return TextUtils.isEmpty(Comments) ? "0" : Comments;
    }

    public void setComments(String Comments) {
        this.Comments = Comments;
    }

    public String getRec() {
        return Rec;
    }

    public void setRec(String Rec) {
        this.Rec = Rec;
    }

    public String getPubTime() {
        return PubTime;
    }

    public void setPubTime(String PubTime) {
        this.PubTime = PubTime;
    }

    public String getUID() {
        return UID;
    }

    public void setUID(String UID) {
        this.UID = UID;
    }

    public boolean isRowSelected() {
        return rowSelected;
    }

    public void setRowSelected(boolean rowSelected) {
        this.rowSelected = rowSelected;
    }

    /**
     * Kept separate from id: this field has no equals-sign filter, and getId and getID return
     * different fields.
     */
    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String Title) {
        this.Title = Title;
    }

    public String getStick() {
        return Stick;
    }

    public void setStick(String Stick) {
        this.Stick = Stick;
    }

}
