/*
 * A conversation-list row. It shows the participants, the latest sender and text, the time and a
 * new-message badge, plus either a group icon or the sender's avatar loaded from the server. The
 * session id is stored as a view tag under R.id.sessionid so it can be read back from the row.
 */
package com.evvirio.bpm.notify.adapter.view;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.ImageConfig;
import com.evvirio.bpm.helper.AppSession;
import com.evvirio.bpm.notify.db.model.MessageModel;
import com.facebook.drawee.view.SimpleDraweeView;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.message_item)
public class MessageAdapterViewHolder extends RelativeLayout {
	@ViewById(R.id.ivHeader)
	public SimpleDraweeView ivHeader;
	@ViewById(R.id.tvTitle)
	public TextView tvTitle;
	@ViewById(R.id.tvNewMessage)
	public TextView tvNewMessage;
	@ViewById(R.id.tvTime)
	public TextView tvTime;
	@ViewById(R.id.tvNewMsgCount)
	public TextView tvNewMsgCount;

	private String mAppUrl;

	public MessageAdapterViewHolder(Context context) {
		super(context);
		// The server URL is read once per row view; avatar URLs are this prefix plus SendPicture.
		mAppUrl = AppSession.getInstance().getServerUrl();
	}

	public void show(MessageModel model) {

		tvNewMessage.setText(String.format("%s:%s", model.SendName,
				model.Content));
		tvTitle.setText(model.ParticipantsName);
		tvTime.setText(model.Time);
		// Zero hides the badge. Counts above 99 get a "+" after the number, so 120 shows "120+".
		if (model.newMsgNum == 0) {
			tvNewMsgCount.setVisibility(View.GONE);
		} else {
			String s= model.newMsgNum>99?"+":"";
			tvNewMsgCount.setText(model.newMsgNum+s);
			tvNewMsgCount.setVisibility(View.VISIBLE);
		}
		if (model.PersonNum > 2) {
			ivHeader.setImageURI(Uri.parse(String.format("res://%s/%s",
					getContext().getPackageName(), R.drawable.group2)));
		} else {
			String url = mAppUrl + model.SendPicture;
			ImageConfig.getInitalize().setImageWithErrorImage(ivHeader, url,
					R.drawable.unknown);
		}
		setTag(R.id.sessionid, model.SessionID);
	}


}
