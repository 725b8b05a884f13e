/*
 * Holds one app entry read from the server and carries it between screens as a Parcelable.
 * Fragments receive it through their arguments bundle, where getParcelable rebuilds it with
 * CREATOR and the Parcel constructor; the tab fragments then use its version as the nav id. Its
 * look settings exist twice, as a map and as JSON text, and the two setters keep them in step.
 */
package com.evvirio.bpm.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.HashMap;

/**
 * One configured app entry of the server's nav or menu list: what kind of screen it opens
 * (type), its label, the business object it shows and how it looks.
 */
public class AppItem implements Parcelable {
    private String type;
    private String describe;
    private String objectName;
    private String iconType;
    private int flag;
    private String itemAttribute;
    private String operators;
    private String tpl;
    /**
     * The tab fragments pass this as the nav id to NavServer and as WorkSettingFragment's id
     * argument.
     */
    private String version;
    private String url;
    // props and properties are one value, the map and its JSON text: setting one sets the other.
    private HashMap<String, String> props = new HashMap<>();
    /**
     * Starts as the JSON text of the empty props map, so both forms agree on a new item.
     */
    private String properties = "{}";
    private int rowHeight;
    private String moduleName;

    public AppItem() {
    }

    @SuppressWarnings("unchecked")
    protected AppItem(Parcel in) {
        type = in.readString();
        describe = in.readString();
        objectName = in.readString();
        iconType = in.readString();
        flag = in.readInt();
        itemAttribute = in.readString();
        operators = in.readString();
        tpl = in.readString();
        version = in.readString();
        url = in.readString();
        props = (HashMap<String, String>) in.readSerializable();
        properties = in.readString();
        rowHeight = in.readInt();
        moduleName = in.readString();
    }

    /**
     * Used by Bundle.getParcelable in the fragments' argument injection to rebuild the item.
     */
    public static final Creator<AppItem> CREATOR = new Creator<AppItem>() {
        @Override
        public AppItem createFromParcel(Parcel in) {
            return new AppItem(in);
        }

        @Override
        public AppItem[] newArray(int size) {
            return new AppItem[size];
        }
    };

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public String getIconType() {
        return iconType;
    }

    public void setIconType(String iconType) {
        this.iconType = iconType;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getItemAttribute() {
        return itemAttribute;
    }

    public void setItemAttribute(String itemAttribute) {
        this.itemAttribute = itemAttribute;
    }

    public String getOperators() {
        return operators;
    }

    public void setOperators(String operators) {
        this.operators = operators;
    }

    public String getTpl() {
        return tpl;
    }

    public void setTpl(String tpl) {
        this.tpl = tpl;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Returns the live map. Editing it does not update properties; call setProps to keep them in
     * step.
     */
    public HashMap<String, String> getProps() {
        return props;
    }

    public void setProps(HashMap<String, String> props) {
        this.props = props;
        // A null map sets properties to null as well; a map with h mapped to 40 becomes the text
        // {"h":"40"}.
        this.properties = props == null ? null : JSON.toJSONString(props);
    }

    public String getProperties() {
        return properties;
    }

    public void setProperties(String properties) {
        this.properties = properties;
        // The reverse of setProps: the text {"h":"40"} becomes a map with h mapped to 40, and null
        // clears both.
        this.props = properties == null ? null
                : JSON.parseObject(properties, new TypeReference<HashMap<String, String>>() {});
    }

    public int getRowHeight() {
        return rowHeight;
    }

    public void setRowHeight(int rowHeight) {
        this.rowHeight = rowHeight;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(describe);
        dest.writeString(objectName);
        dest.writeString(iconType);
        dest.writeInt(flag);
        dest.writeString(itemAttribute);
        dest.writeString(operators);
        dest.writeString(tpl);
        dest.writeString(version);
        dest.writeString(url);
        // Both forms are written, so the reading side restores them as they were without parsing
        // the text again.
        dest.writeSerializable(props);
        dest.writeString(properties);
        dest.writeInt(rowHeight);
        dest.writeString(moduleName);
    }

    /**
     * The item as JSON, the form in which screens hand it on as text.
     */
    @Override
    public String toString() {
        // fastjson serializes through the getters, so both props and properties appear in the
        // text.
        return JSON.toJSONString(this);
    }
}
