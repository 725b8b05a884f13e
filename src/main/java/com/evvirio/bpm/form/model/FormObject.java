/*
 * Models one form: its action and cancel URLs, title, ordered sections of columns and extra
 * buttons, and passes the whole tree through a Parcel. Lookup, update, validation and flattening
 * all walk the sections and then each section's columns in list order, and getColumn and
 * getSectionByColumn return the first match. getActionUrl joins target onto a relative action URL,
 * while the Parcel keeps the raw actionUrl. The section-walking methods expect sections to be set
 * before they are called.
 */
package com.evvirio.bpm.form.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvirio.bpm.form.FormUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class FormObject implements Parcelable {
    private String actionUrl;
    private int actionMode;
    private String cancelUrl;
    private String contentId;
    private String title;
    private List<Section> sections;
    private List<ExtendButton> extendButtons;
    private String target;

    public String getActionUrl() {
        // Only a URL starting with a slash is treated as relative: target "base" and actionUrl
        // "/save" give "base/save", while "save", or an empty target, returns actionUrl as it is.
        if (StringUtils.isNotEmpty(target) && StringUtils.isNotEmpty(actionUrl) && actionUrl.startsWith("/")) {
            return target + actionUrl;
        } else {
            return actionUrl;
        }
    }

    public void setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }

    public int getActionMode() {
        return actionMode;
    }

    public void setActionMode(int actionMode) {
        this.actionMode = actionMode;
    }

    public String getCancelUrl() {
        return cancelUrl;
    }

    public void setCancelUrl(String cancelUrl) {
        this.cancelUrl = cancelUrl;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<Section> getSections() {
        return sections;
    }

    public void setSections(List<Section> sections) {
        this.sections = sections;
    }

    public List<ExtendButton> getExtendButtons() {
        return extendButtons;
    }

    public void setExtendButtons(List<ExtendButton> extendButtons) {
        this.extendButtons = extendButtons;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public Column getColumn(String key) {
    	for (Section sec : sections) {
    		for (Column column : sec.getColumns()) {
    			if (key.equals(column.getKey())) {
    				return column;
    			}
    		}
    	}
    	return null;
    }

	/**
	 * Replaces the existing column that has the same key with the given one, and returns true only
	 * when a match was found, FormUtil.isEquals reports a difference and the old column is still
	 * in its section. The break leaves only the inner loop, so if several sections hold the key,
	 * the last one scanned is replaced.
	 */
	public boolean updateColumn(Column column) {
		Column oldColumn = null;
		Section oldSection = null;
		for (Section section : sections) {
			for (Column col : section.getColumns()) {
				if (column.getKey().equals(col.getKey())) {
					oldColumn = col;
					oldSection = section;
					break;
				}
			}
		}
		if (oldColumn != null && oldSection != null) {
			if (!FormUtil.isEquals(column, oldColumn)) {
				int index = oldSection.getColumns().indexOf(oldColumn);
				if (index != -1) {
					oldSection.getColumns().set(index, column);
					return true;
				}
			}
		}
		return false;
	}

    /**
     * Collects the blank text of every column whose validate returns false and joins the texts
     * with newlines; an empty string means every column passed.
     */
    public String validateForm() {
    	List<String> messages = new ArrayList<String>();
    	for (Section sec : sections) {
    		for (Column column : sec.getColumns()) {
    			if (!column.validate()) messages.add(column.getBlankText());
    		}
    	}
    	return StringUtils.join(messages, "\n");
    }

	public List<Column> getAllColumn() {
		List<Column> items = new ArrayList<Column>();
		for (Section sec : sections) {
			items.addAll(sec.getColumns());
		}
		return items;
	}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.actionUrl);
        dest.writeInt(this.actionMode);
        dest.writeString(this.cancelUrl);
        dest.writeString(this.contentId);
        dest.writeString(this.title);
        // Sections and buttons are written as typed lists and read back with their own CREATORs;
        // actionUrl is written raw, not in the form getActionUrl returns.
        dest.writeTypedList(this.sections);
        dest.writeTypedList(this.extendButtons);
        dest.writeString(this.target);
    }

    public FormObject() {
    }

    protected FormObject(Parcel in) {
        this.actionUrl = in.readString();
        this.actionMode = in.readInt();
        this.cancelUrl = in.readString();
        this.contentId = in.readString();
        this.title = in.readString();
        this.sections = in.createTypedArrayList(Section.CREATOR);
        this.extendButtons = in.createTypedArrayList(ExtendButton.CREATOR);
        this.target = in.readString();
    }

    public static final Parcelable.Creator<FormObject> CREATOR = new Parcelable.Creator<FormObject>() {
        @Override
        public FormObject createFromParcel(Parcel source) {
            return new FormObject(source);
        }

        @Override
        public FormObject[] newArray(int size) {
            return new FormObject[size];
        }
    };

	public Section getSectionByColumn(String col) {
		for (Section section : sections) {
			for (Column column : section.getColumns()) {
				if (col.equals(column.getKey())) return section;
			}
		}
		return null;
	}
}
