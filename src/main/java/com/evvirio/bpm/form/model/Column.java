/*
 * Models one form field: its key, title, type and current value, plus display and validation
 * settings, extra buttons and a bit set of flags. Callers fill it through setters and check it
 * with validate. It is passed between screens as a Parcelable. Subclasses append their own fields
 * to the same parcel after these, so the order shared by writeToParcel and the Parcel constructor
 * is the format, and both must change together.
 */
package com.evvirio.bpm.form.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.apache.commons.lang.StringUtils;

import java.util.List;

/**
 * 表单列（字段）基础模型
 */
public class Column implements Parcelable {

    private String key;
    private String title;
    private String type;
    private String value;
    private String blankText;
    private String eventName;
    /**
     * Raw JSON of the element this column was parsed from.
     */
    private String jsonVale;
    private String url;
    private boolean hidden;
    /**
     * Columns are enabled unless told otherwise; some are built in code without setEnabled.
     */
    private boolean enabled = true;
    /**
     * Blank values pass validate unless this is set to false.
     */
    private boolean allowBlank = true;
    private boolean eventSource;
    private List<ExtendButton> extendButtons;
    /**
     * Bit flags, see FormConstant.FLAG_MODIFY.
     */
    private int flags;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getBlankText() {
        return blankText;
    }

    public void setBlankText(String blankText) {
        this.blankText = blankText;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getJsonVale() {
        return jsonVale;
    }

    public void setJsonVale(String jsonVale) {
        this.jsonVale = jsonVale;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isAllowBlank() {
        return allowBlank;
    }

    public void setAllowBlank(boolean allowBlank) {
        this.allowBlank = allowBlank;
    }

    public boolean isEventSource() {
        return eventSource;
    }

    public void setEventSource(boolean eventSource) {
        this.eventSource = eventSource;
    }

    public List<ExtendButton> getExtendButtons() {
        return extendButtons;
    }

    public void setExtendButtons(List<ExtendButton> extendButtons) {
        this.extendButtons = extendButtons;
    }

    public boolean hasExtendButton() {
        // False for a null list as well as for an empty one.
        return extendButtons != null && !extendButtons.isEmpty();
    }

    /**
     * JSON key under which the element carries its value.
     */
    public String getValueType() {
        return "value";
    }

    public boolean getFlag(int flag) {
        // Example: with flags 0b101, getFlag(0b100) is true and getFlag(0b010) is false; a mask of
        // several bits is true if any one of them is set.
        return (flags & flag) != 0;
    }

    public void setFlag(int flag, boolean on) {
        if (on) {
            flags |= flag;
        } else {
            // The inverted mask clears only the given bits: flags 0b101 with setFlag(0b001, false)
            // becomes 0b100.
            flags &= ~flag;
        }
    }

    /**
     * 是否随表单提交
     */
    public boolean isSubmit() {
        return true;
    }

    /**
     * 校验：允许为空或值不为空
     */
    public boolean validate() {
        // Only a column with allowBlank false can fail. A null or empty value then gives false,
        // while a value made only of spaces counts as not empty and passes.
        return isAllowBlank() || StringUtils.isNotEmpty(getValue());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings come first, then the booleans as single bytes (1 for true, 0 for false), then
        // the button list, then flags; the Parcel constructor reads in exactly this order.
        dest.writeString(this.key);
        dest.writeString(this.title);
        dest.writeString(this.type);
        dest.writeString(this.value);
        dest.writeString(this.blankText);
        dest.writeString(this.eventName);
        dest.writeString(this.jsonVale);
        dest.writeString(this.url);
        dest.writeByte(this.hidden ? (byte) 1 : (byte) 0);
        dest.writeByte(this.enabled ? (byte) 1 : (byte) 0);
        dest.writeByte(this.allowBlank ? (byte) 1 : (byte) 0);
        dest.writeByte(this.eventSource ? (byte) 1 : (byte) 0);
        // writeTypedList records a null list as null, so a null extendButtons comes back null
        // rather than empty.
        dest.writeTypedList(this.extendButtons);
        dest.writeInt(this.flags);
    }

    public Column() {
    }

    protected Column(Parcel in) {
        this.key = in.readString();
        this.title = in.readString();
        this.type = in.readString();
        this.value = in.readString();
        this.blankText = in.readString();
        this.eventName = in.readString();
        this.jsonVale = in.readString();
        this.url = in.readString();
        this.hidden = in.readByte() != 0;
        // Replaces the true default with the written byte; any nonzero byte reads as true.
        this.enabled = in.readByte() != 0;
        this.allowBlank = in.readByte() != 0;
        this.eventSource = in.readByte() != 0;
        // Each button is rebuilt through ExtendButton.CREATOR.
        this.extendButtons = in.createTypedArrayList(ExtendButton.CREATOR);
        this.flags = in.readInt();
    }

    /**
     * Always builds a plain Column, so each subclass needs its own CREATOR for its extra fields to
     * be read back.
     */
    public static final Parcelable.Creator<Column> CREATOR = new Parcelable.Creator<Column>() {
        @Override
        public Column createFromParcel(Parcel source) {
            return new Column(source);
        }

        @Override
        public Column[] newArray(int size) {
            return new Column[size];
        }
    };
}
