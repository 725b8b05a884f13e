/*
 * Holds one integer dialog-type code and lets Android pass it between components as a Parcelable.
 * Only the type field is written to a Parcel, and only the type field is read back.
 */
package com.evvirio.bpm.form.model;

import android.os.Parcel;
import android.os.Parcelable;

public class UIOption implements  Parcelable {

    public final static  int TYPE_CONFIRM_DIALOG=0;//确认对话框
    public final static  int TYPE_OBJ_MODALDIALOG=1;//对象模态窗口
    public final static  int TYPE_DATASET_SINGLE_SELECT=2;//单选
    public final static  int TYPE_DATASET_MULTI_SELECT=3;//多选
    public final static  int TYPE_OBJ_SINGLE_SELECT=4;//对象树单选
    public final static  int TYPE_OBJ_MULTI_SELECT=5;//对象树多选
    public final static  int TYPE_DICT_SINGLE_SELECT=6;//字典单选
    public final static  int TYPE_DICT_MULTI_SELECT=7;//字典多选

    private int type;

    public void setType(int type){
        this.type=type;
    }

    public int getType(){
        return type;
    }
    @Override
    public int describeContents() {
        return 0;
    }



    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor must read fields in the same order they are written here. Any
        // field added later has to be written and read at the same position on both sides.
        dest.writeInt(this.type);
    }

    public UIOption() {
    }

    protected UIOption(Parcel in) {
        this.type = in.readInt();
    }

    /**
     * Android finds this static CREATOR by name to rebuild UIOption objects from a Parcel. It also
     * uses it to allocate typed arrays of them.
     */
    public static final Parcelable.Creator<UIOption> CREATOR = new Parcelable.Creator<UIOption>() {
        @Override
        public UIOption createFromParcel(Parcel source) {
            return new UIOption(source);
        }

        @Override
        public UIOption[] newArray(int size) {
            return new UIOption[size];
        }
    };
}
