/*
 * Renders one activity-feed entry with the author's avatar, name, time and text. It can also show
 * an image or vote picture, an embedded source entry for forwarded items, a forward count, a
 * delete button for the user's own entries and up to five inline comments. show() stores the entry
 * in mModel, which the click handlers and onEventMainThread read later, so show() has to run
 * before them. User actions become EventData posts through EventHelper or FeedServer requests, and
 * onEventMainThread matches returned events to this entry by an id suffix. Deletes use one shared
 * OperatorPopWindow whose content is rebound each time it opens.
 */
package com.evvirio.bpm.feed.adapter.view;

import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutCompat;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.EventHelper;
import com.evvirio.bpm.common.ImageConfig;
import com.evvirio.bpm.common.utils.Utils;
import com.evvirio.bpm.common.widget.OperatorPopWindow;
import com.evvirio.bpm.feed.ShowSrcImageActivity_;
import com.evvirio.bpm.feed.helper.FeedHelper;
import com.evvirio.bpm.feed.model.Feed;
import com.evvirio.bpm.feed.model.FeedComment;
import com.evvirio.bpm.feed.model.FeedComments;
import com.evvirio.bpm.feed.server.FeedServer;
import com.evvirio.bpm.helper.AppSession;
import com.evvirio.bpm.model.DataRetModel;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.lang.StringUtils;

@EViewGroup(R.layout.feedlist_item)
public class FeedListAdapterViewHolder extends LinearLayout {

	private Context context;

	private FeedServer mFeedServer;

	/** 当前登录用户ID */
	private String mUserid;

	/** 当前应用地址 */
	private String mAppUrl;

	/** 操作弹出菜单 */
	private OperatorPopWindow mOperatorPopWindow;

	/** 当前动态信息 */
	private Feed mModel;

	@ViewById(R.id.clj_html_web)
	public WebView clj_html_web;

	/** 头像 */
	@ViewById
	public SimpleDraweeView ivHeader;

	/** 用户名 */
	@ViewById(R.id.tvUsername)
	public TextView tvUsername;

	/** 时间 */
	@ViewById
	public TextView tvTime;

	/** 内容 */
	@ViewById
	public TextView tvContent;

	/** 图片 */
	@ViewById
	public SimpleDraweeView ivImage;

	/** 无来源动态 */
	@ViewById
	public View rlNoShare;

	/**
	 * Container for the embedded source entry of a forwarded item, visible only when that source
	 * entry is loaded.
	 */
	@ViewById
	public View rlOtherFeed;

	/** 原文用户名 */
	@ViewById
	public TextView tvUsername_other;

	/** 原文图片 */
	@ViewById
	public SimpleDraweeView ivImage_other;

	/** 评论按钮 */
	@ViewById
	public Button btnComment;

	/** 转发按钮 */
	@ViewById
	public Button btnForward;

	/** 删除 */
	@ViewById
	public Button btnDelete;

	/** 用户评论布局 */
	@ViewById
	public LinearLayoutCompat llFeedComments;

	/**
	 * The server address and the current user id are read once per row. AppSession's user must be
	 * non-null when a row is created, because getUid() is called on it here.
	 */
	public FeedListAdapterViewHolder(Context context) {
		super(context);

		this.context = context;

		mFeedServer = new FeedServer();
		mAppUrl = AppSession.getInstance().getServerUrl();
		mUserid = AppSession.getInstance().getUser().getUid();
		mOperatorPopWindow = new OperatorPopWindow(getContext());
	}

	/**
	 * Registering on attach lets this row receive the result events that onEventMainThread
	 * filters.
	 */
	@Override
	protected void onAttachedToWindow() {
		EventHelper.register(this);
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		EventHelper.unregister(this);
		System.out.println("onDetachedFromWindow");
		super.onDetachedFromWindow();
	}

	/**
	 * Registration also follows visibility: a hidden row is unregistered and is registered again
	 * when it becomes visible.
	 */
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {

		if (visibility == View.VISIBLE) {
			EventHelper.register(this);
		} else {
			EventHelper.unregister(this);
		}

		super.onVisibilityChanged(changedView, visibility);
	}

	public void show(final Feed model) {

		mModel = model;

		// The avatar URL gets a v parameter: the MD5 of "actorId.actorAccount", the same scheme
		// used for friend rows.
		String photo = mAppUrl + model.getActorImage() + String.format("&v=%s", Utils.getMd5String(model.getActorId() + "." + model.getActorAccount()));

		ImageConfig.getInitalize().setImageWithErrorImage(ivHeader, photo, R.drawable.unknown);

		final String smallUrl = model.getEncThumbnailImgUrl();
		final String bigUrl = model.getEncOriginalImgUrl();

		tvUsername.setText(model.getActorName());
		tvTime.setText(FeedHelper.getInstance().calulateTime(model.getCreateTime()));
		tvContent.setText(FeedHelper.getInstance().convertFace(model.getSubject()));

		// There are three cases. A loaded source entry with a positive id shows it embedded. A
		// positive id with no loaded entry, such as srcFeedId 12 with getSrcFeed() null, shows the
		// no-source placeholder. An id of 0 or less hides both views.
		if (model.getSrcFeed() != null && model.getSrcFeedId() > 0) {

			Feed srcFeed = model.getSrcFeed();
			final String src_smallUrl = srcFeed.getEncThumbnailImgUrl();
			final String src_bigUrl = srcFeed.getEncOriginalImgUrl();

			rlOtherFeed.setVisibility(View.VISIBLE);
			rlNoShare.setVisibility(View.GONE);

			// The source author's name is wrapped in an HTML font tag in front of the subject, and
			// the whole string passes through convertFace.
			tvUsername_other.setText(FeedHelper.getInstance().convertFace(String.format("<font color='#106dd6'>%s</font>:%s", srcFeed.getActorName(), srcFeed.getSubject())));

			if (srcFeed.getTopicId() > 0) {// 投票
				ivImage_other.setVisibility(View.VISIBLE);
				ivImage_other.setImageURI(Uri.parse(String.format("res://%s/%s", getContext().getPackageName(), R.drawable.vote_pic)));
				ivImage_other.setClickable(false);
			} else if (StringUtils.isNotBlank(src_smallUrl)) {
				ivImage_other.setVisibility(View.VISIBLE);
				ImageConfig.getInitalize().setImageWithErrorImage(ivImage_other, mAppUrl + src_smallUrl, R.drawable.loadingfail);
			} else {
				ivImage_other.setVisibility(View.GONE);
			}

			// The listener reads mModel when clicked, not the srcFeed local, so it opens the
			// source of whichever entry the row shows at that moment.
			rlOtherFeed.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					EventData data = new EventData("showFeedDetail");
					data.put("feed", mModel.getSrcFeed());
					EventHelper.post(data);
				}
			});

		} else if (model.getSrcFeedId() > 0) {
			rlOtherFeed.setVisibility(View.GONE);
			rlNoShare.setVisibility(View.VISIBLE);
		} else {
			rlOtherFeed.setVisibility(View.GONE);
			rlNoShare.setVisibility(View.GONE);
		}

		// The visible branches set clickability explicitly because show() can run again on the
		// same row with another entry.
		if (model.getTopicId() > 0) {
			ivImage.setVisibility(View.VISIBLE);
			ivImage.setImageURI(Uri.parse(String.format("res://%s/%s", getContext().getPackageName(), R.drawable.vote_pic)));
			ivImage.setClickable(false);
		} else if (StringUtils.isNotBlank(smallUrl)) {
			ivImage.setVisibility(View.VISIBLE);
			ImageConfig.getInitalize().setImageWithErrorImage(ivImage, mAppUrl + smallUrl, R.drawable.loadingfail);
			ivImage.setClickable(true);
			// The listener captures this call's smallUrl and bigUrl.
			ivImage.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					gotoShowSrcImage(smallUrl, bigUrl);
				}
			});
		} else {
			ivImage.setVisibility(View.GONE);
		}

		// A count of 0 shows the plain label; otherwise the count is shown in parentheses, for
		// example 3 gives "转发(3)".
		if (model.getForwardCount() == 0) {
			btnForward.setText("转发");
		} else {
			btnForward.setText(String.format("转发(%s)", model.getForwardCount()));
		}

		// Delete is offered only when the author id equals the logged-in user id. getActorId()
		// must be non-null here.
		btnDelete.setVisibility(model.getActorId().equals(mUserid) ? View.VISIBLE : View.GONE);
		
		// showComment() reads mModel, which was set at the top of this method.
		showComment();

		setTag(model);

	}

	/**
	 * Both URLs are passed as stored on the entry, without the server address that is prepended
	 * when the thumbnail loads.
	 */
	private void gotoShowSrcImage(String smallUrl, String bigUrl) {

		ShowSrcImageActivity_.intent(getContext()).extra("smallImageUrl", smallUrl).extra("bigImageUrl", bigUrl).start();

	}

	/**
	 * Rebuilds the shared popup's content with a label and a warning button. Because the content
	 * is rebuilt on every open, the button deletes whatever mModel holds when it is tapped and
	 * then closes the popup.
	 */
	private void createDeleteFeedOperator() {

		TextView tv = (TextView) View.inflate(getContext(), R.layout.operator_list_default, null);
		tv.setText(R.string.feed_del);

		Button delete = (Button) View.inflate(getContext(), R.layout.operator_list_warning, null);
		delete.setText(R.string.is_delete);
		delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mFeedServer.delFeed(mModel);
				mOperatorPopWindow.dismiss();
			}
		});

		mOperatorPopWindow.bindButton(tv, delete);
	}

	/**
	 * Like createDeleteFeedOperator, but the listener captures the id of the tapped comment along
	 * with the current entry's id.
	 */
	private void createDeleteFeedCommentOperator(final int feedCommentID) {

		TextView tv = (TextView) View.inflate(getContext(), R.layout.operator_list_default, null);
		tv.setText(R.string.feed_delcomment);

		Button delete = (Button) View.inflate(getContext(), R.layout.operator_list_warning, null);
		delete.setText(R.string.is_delete);
		delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mFeedServer.delFeedCommon(mModel.getId(), feedCommentID);
				mOperatorPopWindow.dismiss();
			}
		});

		mOperatorPopWindow.bindButton(tv, delete);
	}

	/**
	 * Forwarding is handed to whichever component handles "gotofeedforword", with the current
	 * entry attached.
	 */
	@Click(R.id.btnForward)
	public void clickForward() {
		EventData data = new EventData("gotofeedforword");
		data.put("model", mModel);
		EventHelper.post(data);
	}

	@Click(R.id.btnDelete)
	public void clickShowDelete() {
		createDeleteFeedOperator();
		mOperatorPopWindow.show();
	}

	/**
	 * The comment button does not open an input here; it posts "gotofeeddetail" with the current
	 * entry.
	 */
	@Click(R.id.btnComment)
	public void clickComment(View v) {

		EventData data = new EventData("gotofeeddetail");
		data.put("model", mModel);
		EventHelper.post(data);
		
	}

	/**
	 * Redraws the inline comments from mModel and shows at most five rows. With 8 comments it
	 * shows 5 rows plus a "查看全部8条评论" row; a null or empty list hides the container. The button
	 * label comes from getCommentCount(), which is separate from the list size.
	 */
	private void showComment() {

		// Old rows are cleared first so that repeated calls do not stack duplicates.
		llFeedComments.removeAllViews();

		List<FeedComment> list = mModel.getFeedCommentlist();

		int count = list == null ? 0 : list.size();

		llFeedComments.setVisibility(count == 0 ? GONE : VISIBLE);

		int max = 5;

		int num = Math.min(max, count);

		for (int i = 0; i < num; i++) {

			FeedComment comment = list.get(i);

			View view = View.inflate(getContext(), R.layout.feedlist_comments_item, null);

			// Appending "" turns the commentator id into a String so it can be compared with the
			// user id string.
			final boolean ismy = mUserid.equals(comment.getCommentator() + "");

			final String username = comment.getCommentName();

			view.setClickable(ismy);

			TextView tvComment = (TextView) view.findViewById(R.id.tvComment);
			TextView tvUsername = (TextView) view.findViewById(R.id.tvUsername);
			TextView tvTime = (TextView) view.findViewById(R.id.tvTime);

			tvComment.setText(FeedHelper.getInstance().convertFace(comment.getCommentContent()));
			tvUsername.setText(username);
			tvTime.setText(FeedHelper.getInstance().calulateTime(comment.getCommentTime()));

			llFeedComments.addView(view);

			final int feedCommentID = (int) comment.getId();

			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					
					// A tap on one's own comment opens the delete popup; a tap on anyone else's
					// comment opens a reply input to that person.
					if (ismy) {
						createDeleteFeedCommentOperator(feedCommentID);
						mOperatorPopWindow.show();
					} else {
						feedCommentReply(username, v);
					}
					
				}
			});

		}

		if (count > max) {// 显示更多
			View view = View.inflate(getContext(), R.layout.feedlist_comments_more, null);
			TextView tv = (TextView) view.findViewById(R.id.tvMore);
			tv.setText(String.format("查看全部%s条评论", count));
			llFeedComments.addView(view);
		}
		
		if (mModel.getCommentCount() == 0) {
			btnComment.setText("评论");
		} else {
			btnComment.setText(String.format("评论(%s)", mModel.getCommentCount()));
		}

	}

	private void feedCommentReply(String replyuser, View view) {

		mFeedServer.getFeedComment((int)mModel.getId());

		EventData data = new EventData("openinput");
		data.put("feedtype", "feedcommentreply");
		data.put("hittext", String.format("回复 %s:", replyuser));
		data.put("prereply", String.format("@%s:", replyuser));
		data.put("feedid", mModel.getId());

		Rect rect = new Rect();
		view.getGlobalVisibleRect(rect);

		data.put("view", rect);

		EventHelper.post(data);
	}

	/**
	 * Op names end with the entry id, for example "pre_feedcomment42" for entry 42, so the row
	 * only handles events about its own entry.
	 */
	public void onEventMainThread(EventData event) {

		if (event.getOp().equals("pre_feedcomment" + mModel.getId())) {

			@SuppressWarnings("unchecked")
			DataRetModel<FeedComments> comments = (DataRetModel<FeedComments>) event.get("result");

			final List<FeedComment> list = comments.getData().getComments();

			// The fetched list is stored whether the request succeeded or not; only on success is
			// it redrawn, and on failure the comment area is hidden.
			mModel.setFeedCommentlist(list);

			if (comments.isSuccess()) {
				showComment();
			} else {
				llFeedComments.setVisibility(GONE);
			}

		} else if (event.getOp().equals("delfeedcomment_ok" + mModel.getId())) {
			// Builds a probe comment that carries only the deleted id.
			FeedComment f = new FeedComment();
			f.setId((Long) event.get("result"));
			// Removal relies on FeedComment equality matching by ID; the row redraws its comments
			// itself, as the list may have redrawn it before this event reached the row.
			mModel.getFeedCommentlist().remove(f);
			showComment();
			
		} else if (event.getOp().equals("addfeedcomment_ok" + mModel.getId())) {
			
			// A new comment is not inserted locally; the entry's comments are requested from the
			// server again.
			mFeedServer.getFeedComment((int)mModel.getId());
		}

	}

}
