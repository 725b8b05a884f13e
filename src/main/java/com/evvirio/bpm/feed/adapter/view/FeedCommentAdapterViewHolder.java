/*
 * Renders one feed comment as a row. show() loads the commenter's avatar, with the unknown
 * drawable as the error image, and converts the comment text through FeedHelper.convertFace. It
 * fills the time line with the commenter's name and the relative time, then tags the row with the
 * comment.
 */
package com.evvirio.bpm.feed.adapter.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.ImageConfig;
import com.evvirio.bpm.feed.helper.FeedHelper;
import com.evvirio.bpm.feed.model.FeedComment;
import com.evvirio.bpm.helper.AppSession;
import com.facebook.drawee.view.SimpleDraweeView;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.feed_comment_item)
public class FeedCommentAdapterViewHolder extends LinearLayout{
	
	@ViewById(R.id.tvContent)
	public TextView tvContent;
	
	@ViewById(R.id.tvTime)
	public TextView tvTime;
	
	@ViewById
	public SimpleDraweeView ivHeader;

	public FeedCommentAdapterViewHolder(Context context) {
		super(context);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
	
	public void show(FeedComment model){

		// The server address and the stored image path are joined with plain concatenation, with
		// no separator added between them.
		String photo = AppSession.getInstance().getServerUrl() + model.getCommentNameImg();
		
		ImageConfig.getInitalize().setImageWithErrorImage(ivHeader, photo, R.drawable.unknown);
		
		tvContent.setText(FeedHelper.getInstance().convertFace(model.getCommentContent()));
		tvTime.setText(model.getCommentName()+" 发布于 "+FeedHelper.getInstance().calulateTime(model.getCommentTime()));
		
		// Storing the model as the view's tag lets code that holds only this View get back the
		// comment it displays.
		setTag(model);
	}
	
}
