/*
 * An image file column that adds an image source and a JSON list of allowed media source types on
 * top of FileColumn. The support checks allow a type by default and restrict it only when that
 * list is present and parses.
 */
package com.evvirio.bpm.form.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import org.apache.commons.lang.StringUtils;

/*
 * ImageColumn
 */
public class ImageColumn extends FileColumn {

	private String imageSrc;
	private String mediaSourceTypes;

	public String getImageSrc() {
		return imageSrc;
	}

	public void setImageSrc(String imageSrc) {
		this.imageSrc = imageSrc;
	}

	public void setMediaSourceTypes(String mediaSourceTypes) {
		this.mediaSourceTypes = mediaSourceTypes;
	}

	public String getMediaSourceTypes() {
		return mediaSourceTypes;
	}

	/**
	 * 判断是否支持某种图片获取方式
	 * @param type 数据源
	 * @return boolean
	 */
	public boolean supportMediaSourceType(String type) {
		// Defaults to true: an empty list, or one that fails to parse, allows every type. With
		// mediaSourceTypes ["CapturePhoto"], supportCapturePhoto is true and supportPhotoLibrary
		// is false.
		boolean support = true;
		if (StringUtils.isNotEmpty(mediaSourceTypes)) {
			try {
				JSONArray ary = JSON.parseArray(mediaSourceTypes);
				support = ary.contains(type);
			} catch (Exception e) {
				// do nothing
			}
		}
		return support;
	}

	public boolean supportPhotoLibrary() {
		return supportMediaSourceType("PhotoLibrary");
	}

	public boolean supportCapturePhoto() {
		return supportMediaSourceType("CapturePhoto");
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The image fields follow all FileColumn fields, and the Parcel constructor reads them
		// from that same place.
		super.writeToParcel(dest, flags);
		dest.writeString(this.imageSrc);
		dest.writeString(this.mediaSourceTypes);
	}

	public ImageColumn() {
	}

	protected ImageColumn(Parcel in) {
		super(in);
		this.imageSrc = in.readString();
		this.mediaSourceTypes = in.readString();
	}

	public static final Parcelable.Creator<ImageColumn> CREATOR = new Parcelable.Creator<ImageColumn>() {
		@Override
		public ImageColumn createFromParcel(Parcel source) {
			return new ImageColumn(source);
		}

		@Override
		public ImageColumn[] newArray(int size) {
			return new ImageColumn[size];
		}
	};
}
