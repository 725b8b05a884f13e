/*
 * Stores one row as string keys and values in an ArrayMap and moves it across a Parcel with
 * writeMap and the matching readMap in the Parcel constructor. The ID, PHOTO_CODE and CHECKBOX
 * constants name the keys that the typed helpers read and write.
 */
package com.evvirio.bpm.model.form;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.util.ArrayMap;

import com.evvirio.bpm.common.utils.F;

import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * 数据内容
 */
public class Record implements Parcelable {

	public static final String ID = "id";
	public static final String PHOTO_CODE = "photoCode";
	public static final String CHECKBOX = "checkbox";

	private ArrayMap<String, String> datas;

	public Record() {
		datas = new ArrayMap<String, String>();
	}

	public String get(String key) {
		return datas.get(key);
	}

	public void add(String key, String value) {
		datas.put(key, value);
	}

	/**
	 * @param key key
	 * @return pictureCode
	 */
	public String getPictureCode(String key) {
		// The value is parsed as a JSON object and its photoCode returned; a missing or empty
		// value, text that is not JSON, or an object without photoCode all give null because the
		// exception is swallowed.
		String json = get(key);
		if (StringUtils.isNotEmpty(json)) {
			try {
				JSONObject jObject = new JSONObject(json);
				return jObject.getString(PHOTO_CODE);
			} catch (Exception e) {
			}
		}
		return null;
	}

	public String getId() {
		return get(ID);
	}

	public boolean isCheckbox() {
		return F.toBoolean(get(CHECKBOX));
	}

	public void setCheckbox(boolean select) {
		// Saved as the string "true" or "false".
		add(CHECKBOX, String.valueOf(select));
	}

	public void add(Record innerRecord) {
		// Clears first, so this replaces every entry with the other record's entries rather than
		// merging them.
		datas.clear();
		datas.putAll(innerRecord.getDatas());
	}

	public Map<String, String> getDatas() {
		return datas;
	}

	protected Record(Parcel in) {
		datas = new ArrayMap<String, String>();
		in.readMap(datas, ArrayMap.class.getClassLoader());
	}

	public static final Creator<Record> CREATOR = new Creator<Record>() {
		@Override
		public Record createFromParcel(Parcel in) {
			return new Record(in);
		}

		@Override
		public Record[] newArray(int size) {
			return new Record[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeMap(datas);
	}
}
