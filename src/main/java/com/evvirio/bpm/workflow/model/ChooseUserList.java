/*
 * Holds a server-sent dialog for picking users and moves it between Android components as a
 * Parcel. One instance carries the dialog's texts and URLs, an optional list of approve modes with
 * a preselected one, and either a UserList page of tabular records or a tree of User nodes.
 * writeToParcel and the protected Parcel constructor handle the nine fields in one fixed order,
 * and the nested UserList and User types repeat that pattern, so a field change must go in both
 * methods at the same position. User nodes nest through their children list, so a whole tree is
 * flattened and rebuilt recursively.
 */
package com.evvirio.bpm.workflow.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvirio.bpm.model.PageInfo;
import com.evvirio.bpm.model.form.Record;
import com.evvirio.bpm.model.form.RecordDefine;

import java.util.ArrayList;
import java.util.List;

/**
 * Model of a "choose user" dialog sent by the server. The type picks the screen: paged user list
 * (userList, queryUrl) or organisation tree (availableUsers).
 */
public class ChooseUserList implements Parcelable {

    private String type;
    private String title;
    private String actionUrl;
    private String queryUrl;
    private boolean verifyMul;
    private String selectedApproveMode;
    private ArrayList<ApproveMode> approveModes;
    private UserList userList;
    private ArrayList<User> availableUsers;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public void setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }

    public String getQueryUrl() {
        return queryUrl;
    }

    public void setQueryUrl(String queryUrl) {
        this.queryUrl = queryUrl;
    }

    public void setVerifyMul(boolean verifyMul) {
        this.verifyMul = verifyMul;
    }

    public String getSelectedApproveMode() {
        return selectedApproveMode;
    }

    public void setSelectedApproveMode(String selectedApproveMode) {
        this.selectedApproveMode = selectedApproveMode;
    }

    public ArrayList<ApproveMode> getApproveModes() {
        return approveModes;
    }

    public void setApproveModes(ArrayList<ApproveMode> approveModes) {
        this.approveModes = approveModes;
    }

    /**
     * True when there is at least one approve mode to pick from.
     */
    public boolean hasApproveModeData() {
        // Null and an empty list both give false, so callers can use this instead of checking
        // approveModes for null themselves.
        return approveModes != null && !approveModes.isEmpty();
    }

    public UserList getUserList() {
        return userList;
    }

    public void setUserList(UserList userList) {
        this.userList = userList;
    }

    public ArrayList<User> getAvailableUsers() {
        return availableUsers;
    }

    public void setAvailableUsers(ArrayList<User> availableUsers) {
        this.availableUsers = availableUsers;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.type);
        dest.writeString(this.title);
        dest.writeString(this.actionUrl);
        dest.writeString(this.queryUrl);
        // The flag goes out as a single byte, 1 or 0, and the constructor turns any nonzero byte
        // back into true.
        dest.writeByte(this.verifyMul ? (byte) 1 : (byte) 0);
        dest.writeString(this.selectedApproveMode);
        dest.writeTypedList(this.approveModes);
        // writeParcelable records the object's class before its contents and accepts null; the
        // constructor passes UserList's class loader so that class can be found on reading.
        dest.writeParcelable(this.userList, flags);
        // Written last, so the whole tree of User nodes, with their nested children, follows the
        // user page in the Parcel.
        dest.writeTypedList(this.availableUsers);
    }

    public ChooseUserList() {
    }

    protected ChooseUserList(Parcel in) {
        this.type = in.readString();
        this.title = in.readString();
        this.actionUrl = in.readString();
        this.queryUrl = in.readString();
        this.verifyMul = in.readByte() != 0;
        this.selectedApproveMode = in.readString();
        // Read order here must match writeToParcel exactly: type, title, actionUrl, queryUrl, the
        // flag byte, selectedApproveMode, approve modes, the user page, then the tree.
        this.approveModes = in.createTypedArrayList(ApproveMode.CREATOR);
        this.userList = in.readParcelable(UserList.class.getClassLoader());
        this.availableUsers = in.createTypedArrayList(User.CREATOR);
    }

    public static final Parcelable.Creator<ChooseUserList> CREATOR = new Parcelable.Creator<ChooseUserList>() {
        @Override
        public ChooseUserList createFromParcel(Parcel source) {
            return new ChooseUserList(source);
        }

        @Override
        public ChooseUserList[] newArray(int size) {
            return new ChooseUserList[size];
        }
    };

    /**
     * Node of the organisation tree: leaves are users, the others are groups. checked, expand and
     * layer are screen state.
     */
    public static class User implements Parcelable {

        private String id;
        private String text;
        private String checkid;
        private boolean leaf;
        private boolean checked;
        private boolean expand;
        /**
         * Nothing in this class keeps layer in step with a node's real depth among the children;
         * it is only stored and parcelled.
         */
        private int layer;
        /**
         * Null for a node without a children list; the recursive write and read both stop there.
         */
        private ArrayList<User> children;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        /**
         * Value submitted when the user is chosen.
         */
        public String getCheckid() {
            return checkid;
        }

        public void setCheckid(String checkid) {
            this.checkid = checkid;
        }

        public boolean isLeaf() {
            return leaf;
        }

        public void setLeaf(boolean leaf) {
            this.leaf = leaf;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        public boolean isExpand() {
            return expand;
        }

        public void setExpand(boolean expand) {
            this.expand = expand;
        }

        public int getLayer() {
            return layer;
        }

        public void setLayer(int layer) {
            this.layer = layer;
        }

        public ArrayList<User> getChildren() {
            return children;
        }

        public void setChildren(ArrayList<User> children) {
            this.children = children;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.id);
            dest.writeString(this.text);
            dest.writeString(this.checkid);
            // The three flags take one byte each and are read back in the same order: leaf,
            // checked, expand.
            dest.writeByte(this.leaf ? (byte) 1 : (byte) 0);
            dest.writeByte(this.checked ? (byte) 1 : (byte) 0);
            dest.writeByte(this.expand ? (byte) 1 : (byte) 0);
            dest.writeInt(this.layer);
            // Each child is written by this same method, so a tree is written depth first, with
            // every node's fields followed by its own children's.
            dest.writeTypedList(this.children);
        }

        public User() {
        }

        protected User(Parcel in) {
            this.id = in.readString();
            this.text = in.readString();
            this.checkid = in.readString();
            this.leaf = in.readByte() != 0;
            this.checked = in.readByte() != 0;
            this.expand = in.readByte() != 0;
            this.layer = in.readInt();
            // Rebuilds the children with this class's own CREATOR, the mirror of the recursive
            // write.
            this.children = in.createTypedArrayList(User.CREATOR);
        }

        public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
            @Override
            public User createFromParcel(Parcel source) {
                return new User(source);
            }

            @Override
            public User[] newArray(int size) {
                return new User[size];
            }
        };
    }

    /**
     * First page of the paged user list: column model, records and paging.
     */
    public static class UserList implements Parcelable {

        private RecordDefine model;
        /**
         * Declared as List but set through an ArrayList parameter; after a Parcel round trip it
         * holds the ArrayList made by createTypedArrayList.
         */
        private List<Record> datas;
        private PageInfo pageInfo;

        public RecordDefine getModel() {
            return model;
        }

        public void setModel(RecordDefine model) {
            this.model = model;
        }

        public List<Record> getDatas() {
            return datas;
        }

        public void setDatas(ArrayList<Record> datas) {
            this.datas = datas;
        }

        public PageInfo getPageInfo() {
            return pageInfo;
        }

        public void setPageInfo(PageInfo pageInfo) {
            this.pageInfo = pageInfo;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(this.model, flags);
            // writeTypedList takes the List directly; a null list round-trips as null.
            dest.writeTypedList(this.datas);
            dest.writeParcelable(this.pageInfo, flags);
        }

        public UserList() {
        }

        protected UserList(Parcel in) {
            // Model and paging info are read with their own classes' loaders, mirroring the two
            // writeParcelable calls, with the records between them.
            this.model = in.readParcelable(RecordDefine.class.getClassLoader());
            this.datas = in.createTypedArrayList(Record.CREATOR);
            this.pageInfo = in.readParcelable(PageInfo.class.getClassLoader());
        }

        public static final Parcelable.Creator<UserList> CREATOR = new Parcelable.Creator<UserList>() {
            @Override
            public UserList createFromParcel(Parcel source) {
                return new UserList(source);
            }

            @Override
            public UserList[] newArray(int size) {
                return new UserList[size];
            }
        };
    }
}
