/*
 * Holds a set of ints, strings, flags, lists and nested objects and carries them across Android
 * Parcel boundaries, nesting through items, which holds child Components, and through the
 * Component field, each parceled recursively by this same class. writeToParcel and
 * CREATOR.createFromParcel form a matched pair that must read every value in exactly the order it
 * was written, since a Parcel stores no field names; adding, removing or reordering a value in one
 * without the other shifts everything after it. Booleans travel as ints, 1 for true, and any other
 * value reads back as false.
 */
package com.evvirio.bpm.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvirio.bpm.model.PageInfo;
import com.evvirio.bpm.workflow.model.WorkFlowMode;

import java.util.ArrayList;

public class Component implements Parcelable {

    /**
     * A single nested Component, written last and read last; null passes through writeParcelable
     * and readParcelable as null. Its name matches the class, so in expressions such as the setter
     * below the identifier Component means this field, not the type.
     */
    private Component Component;

    private int resource;

    private int flag;

    private int mark;

    private int loadCount;

    private String generalName;

    private String generalKey;

    private String generalUrl;

    private String generalBg;

    private String id;

    private long baseId;

    private String icon;

    private String moudle;

    private String describe;

    private String object;

    private String endDate;

    /**
     * Child Components; parceled with writeList, so each element goes through this class's own
     * writeToParcel, and a null list comes back as null.
     */
    private ArrayList<Component> items;

    private boolean selected;

    private boolean differ;

    private boolean rebuild;

    private String xtype;

    private String time;

    private String operators;

    private String pageSize;

    /**
     * Read back with WorkFlowMode's class loader so its elements can be rebuilt.
     */
    private ArrayList<WorkFlowMode> wfs;

    private String token;

    private PageInfo pageInfo;

    private WorkFlowMode workFlowMode;

    /**
     * 0 declares that no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here is the contract: generalKey goes before generalName and endDate after
     * operators, unlike the field declarations, and createFromParcel mirrors exactly this
     * sequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(resource);
        dest.writeInt(flag);
        dest.writeInt(mark);
        dest.writeInt(loadCount);
        dest.writeLong(baseId);
        dest.writeString(generalKey);
        dest.writeString(generalName);
        dest.writeString(generalUrl);
        dest.writeString(generalBg);
        dest.writeString(id);
        dest.writeString(icon);
        dest.writeString(moudle);
        dest.writeString(describe);
        dest.writeString(object);
        // writeList tags each element with its type, which is how readArrayList rebuilds
        // Components later.
        dest.writeList(items);
        dest.writeInt(selected ? 1 : 0);
        dest.writeInt(differ ? 1 : 0);
        dest.writeInt(rebuild ? 1 : 0);
        dest.writeString(xtype);
        dest.writeString(time);
        dest.writeString(operators);
        dest.writeString(endDate);
        dest.writeString(pageSize);
        dest.writeString(token);
        dest.writeList(wfs);
        // Each Parcelable is written with its class name so readParcelable can find its CREATOR; a
        // null value writes only a null marker.
        dest.writeParcelable(pageInfo, flags);
        dest.writeParcelable(workFlowMode, flags);
        dest.writeParcelable(Component, flags);

    }

    public Component getComponent() {
        return Component;
    }

    /**
     * The nesting must be acyclic: writeToParcel follows this field and items recursively, so a
     * Component that reaches itself through them would never finish parceling.
     */
    public void setComponent(Component component) {
        Component = component;
    }

    public int getResource() {
        return resource;
    }

    public void setResource(int resource) {
        this.resource = resource;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getMark() {
        return mark;
    }

    public void setMark(int mark) {
        this.mark = mark;
    }

    public int getLoadCount() {
        return loadCount;
    }

    public void setLoadCount(int loadCount) {
        this.loadCount = loadCount;
    }

    public String getGeneralName() {
        return generalName;
    }

    public void setGeneralName(String generalName) {
        this.generalName = generalName;
    }

    public String getGeneralKey() {
        return generalKey;
    }

    public void setGeneralKey(String generalKey) {
        this.generalKey = generalKey;
    }

    public String getGeneralUrl() {
        return generalUrl;
    }

    public void setGeneralUrl(String generalUrl) {
        this.generalUrl = generalUrl;
    }

    public String getGeneralBg() {
        return generalBg;
    }

    public void setGeneralBg(String generalBg) {
        this.generalBg = generalBg;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getBaseId() {
        return baseId;
    }

    public void setBaseId(long baseId) {
        this.baseId = baseId;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getMoudle() {
        return moudle;
    }

    public void setMoudle(String moudle) {
        this.moudle = moudle;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public String getObject() {
        return object;
    }

    public void setObject(String object) {
        this.object = object;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    /**
     * Returns the list held by this object, so changes made by the caller show up here.
     */
    public ArrayList<Component> getItems() {
        return items;
    }

    public void setItems(ArrayList<Component> items) {
        this.items = items;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isDiffer() {
        return differ;
    }

    public void setDiffer(boolean differ) {
        this.differ = differ;
    }

    public String getXtype() {
        return xtype;
    }

    public void setXtype(String xtype) {
        this.xtype = xtype;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getOperators() {
        return operators;
    }

    public void setOperators(String operators) {
        this.operators = operators;
    }

    public String getPageSize() {
        return pageSize;
    }

    public void setPageSize(String pageSize) {
        this.pageSize = pageSize;
    }

    public ArrayList<WorkFlowMode> getWfs() {
        return wfs;
    }

    public void setWfs(ArrayList<WorkFlowMode> wfs) {
        this.wfs = wfs;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public PageInfo getPageInfo() {
        return pageInfo;
    }

    public void setPageInfo(PageInfo pageInfo) {
        this.pageInfo = pageInfo;
    }

    public WorkFlowMode getWorkFlowMode() {
        return workFlowMode;
    }

    public void setWorkFlowMode(WorkFlowMode workFlowMode) {
        this.workFlowMode = workFlowMode;
    }

    public boolean isRebuild() {
        return rebuild;
    }

    public void setRebuild(boolean rebuild) {
        this.rebuild = rebuild;
    }

    /**
     * Android's Parcel machinery finds this static field by its exact name CREATOR to rebuild a
     * Component; it starts from the no-argument constructor and fills every field through its
     * setter.
     */
    public static final Parcelable.Creator<Component> CREATOR = new Parcelable.Creator<Component>() {

        @Override
        public Component createFromParcel(Parcel source) {
            Component user = new Component();
            user.setResource(source.readInt());
            user.setFlag(source.readInt());
            user.setMark(source.readInt());
            user.setLoadCount(source.readInt());
            user.setBaseId(source.readLong());
            user.setGeneralKey(source.readString());
            user.setGeneralName(source.readString());
            user.setGeneralUrl(source.readString());
            user.setGeneralBg(source.readString());
            user.setId(source.readString());
            user.setIcon(source.readString());
            user.setMoudle(source.readString());
            user.setDescribe(source.readString());
            user.setObject(source.readString());
            // readArrayList returns a raw ArrayList, assigned here without a check; elements are
            // rebuilt with this class's loader.
            user.setItems(source.readArrayList(Component.class.getClassLoader()));
            // Mirrors the 1/0 encoding used when writing.
            user.setSelected(source.readInt() == 1);
            user.setDiffer(source.readInt() == 1);
            user.setRebuild(source.readInt() == 1);
            user.setXtype(source.readString());
            user.setTime(source.readString());
            user.setOperators(source.readString());
            user.setEndDate(source.readString());
            user.setPageSize(source.readString());
            user.setToken(source.readString());
            user.setWfs(source.readArrayList(WorkFlowMode.class.getClassLoader()));
            user.setPageInfo(source.readParcelable(PageInfo.class.getClassLoader()));
            user.setWorkFlowMode(source.readParcelable(WorkFlowMode.class.getClassLoader()));
            // Read last because it was written last; a null written for the field comes back as
            // null.
            user.setComponent(source.readParcelable(Component.class.getClassLoader()));
            return user;
        }

        // Used by Parcel when rebuilding arrays of Component; every slot starts null.
        @Override
        public Component[] newArray(int size) {
            return new Component[size];
        }
    };

}
