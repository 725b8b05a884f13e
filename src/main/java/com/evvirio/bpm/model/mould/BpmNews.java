/*
 * Carries one news item as strings, int fields and three flags, and implements Parcelable by hand.
 * writeToParcel emits the fields in one fixed sequence, and CREATOR rebuilds an instance through
 * the no-argument constructor and the setters, reading the same sequence back. Because a Parcel
 * stores no field names, the two sequences must stay identical; booleans travel as ints.
 */
package com.evvirio.bpm.model.mould;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 首页活动动态
 */
public class BpmNews implements Parcelable {
	private String tag;
	private String publishUser;
	private String digest;
	private String title;
	private String previewImage;
	private String newsid;
	private String publishDate;
	private String imageRecords;

	private String token;
	private int comm;
	private int model;
	private int click;
	private int type;
	private int like;
	private int fileNum;//文件数量（分享 ，投票 ，调查）
	private String id;
	private String atta;
	private boolean isComment;//允许评论
	private boolean isAnonymousComment;//允许匿名评论
	private boolean existsLike;//是否已点赞

	@Override
	public int describeContents() {
		// Returns 0 because only strings and ints are written, none of them file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order: the nine strings tag through token, then comm, model, click, type, like and
		// fileNum as ints, then id and atta as strings, then the three flags; token sits here even
		// though it is declared after the ints, and createFromParcel follows this order, not the
		// field order.
		dest.writeString(tag);
		dest.writeString(publishUser);
		dest.writeString(digest);
		dest.writeString(title);
		dest.writeString(previewImage);
		dest.writeString(newsid);
		dest.writeString(publishDate);
		dest.writeString(imageRecords);
		dest.writeString(token);

		dest.writeInt(comm);
		dest.writeInt(model);
		dest.writeInt(click);
		dest.writeInt(type);
		dest.writeInt(like);

		dest.writeInt(fileNum);
		dest.writeString(id);
		dest.writeString(atta);
		// Booleans go out as 1 or 0 because the reader compares each int with 1.
		dest.writeInt(isComment ? 1 : 0);
		dest.writeInt(isAnonymousComment ? 1 : 0);

		dest.writeInt(existsLike ? 1 : 0);


	}

	public static final Parcelable.Creator<BpmNews> CREATOR = new Creator<BpmNews>() {
		@Override
		public BpmNews createFromParcel(Parcel in) {

			// Each read below must match the write at the same position in writeToParcel; adding a
			// field in only one of the two shifts every later value.
			BpmNews bundles = new BpmNews();

			bundles.setTag(in.readString());
			bundles.setPublishUser(in.readString());
			bundles.setDigest(in.readString());
			bundles.setTitle(in.readString());
			bundles.setPreviewImage(in.readString());
			bundles.setNewsid(in.readString());
			bundles.setPublishDate(in.readString());
			bundles.setImageRecords(in.readString());
			bundles.setToken(in.readString());


			bundles.setComm(in.readInt());
			bundles.setModel(in.readInt());
			bundles.setClick(in.readInt());
			bundles.setType(in.readInt());
			bundles.setLike(in.readInt());

			bundles.setFileNum(in.readInt());
			// id and atta are strings read after six ints, mirroring the writer; reading them with
			// readInt would desynchronize the rest.
			bundles.setId(in.readString());
			bundles.setAtta(in.readString());
			// Only the value 1 turns a flag on; 0 or anything else reads as false.
			bundles.setComment(in.readInt() == 1);
			bundles.setAnonymousComment(in.readInt() == 1);

			bundles.setExistsLike(in.readInt() == 1);

			return bundles;
		}

		@Override
		public BpmNews[] newArray(int size) {
			// Returns an array of the requested size whose slots are all null.
			return new BpmNews[size];
		}
	};

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getPublishUser() {
		return publishUser;
	}

	public void setPublishUser(String publishUser) {
		this.publishUser = publishUser;
	}

	public String getDigest() {
		return digest;
	}

	public void setDigest(String digest) {
		this.digest = digest;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPreviewImage() {
		return previewImage;
	}

	public void setPreviewImage(String previewImage) {
		this.previewImage = previewImage;
	}

	public String getNewsid() {
		return newsid;
	}

	public void setNewsid(String newsid) {
		this.newsid = newsid;
	}

	public String getPublishDate() {
		return publishDate;
	}

	public void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
	}

	public String getImageRecords() {
		return imageRecords;
	}

	public void setImageRecords(String imageRecords) {
		this.imageRecords = imageRecords;
	}

	public int getComm() {
		return comm;
	}

	public void setComm(int comm) {
		this.comm = comm;
	}

	public int getModel() {
		return model;
	}

	public void setModel(int model) {
		this.model = model;
	}

	public int getClick() {
		return click;
	}

	public void setClick(int click) {
		this.click = click;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getLike() {
		return like;
	}

	public void setLike(int like) {
		this.like = like;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAtta() {
		return atta;
	}

	public void setAtta(String atta) {
		this.atta = atta;
	}

	public boolean isComment() {
		return isComment;
	}

	/**
	 * The field keeps the is prefix while the setter drops it; CREATOR relies on this setter name.
	 */
	public void setComment(boolean comment) {
		isComment = comment;
	}

	public boolean isAnonymousComment() {
		return isAnonymousComment;
	}

	public void setAnonymousComment(boolean anonymousComment) {
		isAnonymousComment = anonymousComment;
	}

	public boolean isExistsLike() {
		return existsLike;
	}

	public void setExistsLike(boolean existsLike) {
		this.existsLike = existsLike;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public int getFileNum() {
		return fileNum;
	}

	public void setFileNum(int fileNum) {
		this.fileNum = fileNum;
	}
}
