/*
 * A chat bubble row. It shows either the "sent by me" or the "received" layout, chosen by
 * comparing the message's SendID with the session user's uid. Sent messages also show a sending
 * indicator or an error label from SendStatus. A long press on the bubble opens a popup with
 * delete and, for failed sends, resend. Both actions use the MessageDao passed in by the adapter
 * on each bind and post "refreshmessage" afterwards.
 */
package com.evvirio.bpm.notify.adapter.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.EventHelper;
import com.evvirio.bpm.common.ImageConfig;
import com.evvirio.bpm.helper.AppSession;
import com.evvirio.bpm.notify.db.dao.MessageDao;
import com.evvirio.bpm.notify.db.model.MessageModel;
import com.evvirio.bpm.notify.server.MessageServer;
import com.facebook.drawee.view.SimpleDraweeView;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.messagedetail_item)
public class MessageDetailAdapterViewHolder extends LinearLayout {
	@ViewById(R.id.rlSender)
	public View rlSender;
	@ViewById(R.id.rlRecver)
	public View rlRecver;
	@ViewById(R.id.ivSenderHead)
	public SimpleDraweeView ivSenderHead;
	@ViewById(R.id.ivRecverHead)
	public SimpleDraweeView ivRecverHead;
	@ViewById(R.id.tvSenderMessage)
	public TextView tvSenderMessage;
	@ViewById(R.id.tvRecverMessage)
	public TextView tvRecverMessage;
	@ViewById(R.id.tvSenderName)
	public TextView tvSenderName;
	@ViewById(R.id.tvRecvererName)
	public TextView tvRecvererName;
	@ViewById(R.id.pbSending)
	public ImageView pbSending;
	@ViewById(R.id.tvError)
	public TextView tvError;
	@ViewById(R.id.tvTime)
	public TextView tvTime;

	private String mMyId;
	private String mAppUrl;
	private LayoutInflater mInflater;
	/**
	 * Set on every show call, so the popup actions always use the DAO of the adapter that last
	 * bound this row.
	 */
	private MessageDao mMessageDao;

	public MessageDetailAdapterViewHolder(Context context) {
		super(context);
		mInflater = LayoutInflater.from(context);
		// The session user's uid, read once per row view; a message whose SendID equals it is
		// drawn on the sender side.
		mMyId = AppSession.getInstance().getUser().getUid();
		mAppUrl = AppSession.getInstance().getServerUrl();
	}

	public void show(final MessageModel model, boolean showTime,
			MessageDao messageDao) {
		mMessageDao = messageDao;
		if(showTime) {
			tvTime.setVisibility(View.VISIBLE);		
		}else {
			tvTime.setVisibility(View.GONE);
		}
		// The time text is set even when hidden, so the row is ready if a later bind shows it.
		tvTime.setText(model.Time);

		TextView textView;
		if (model.SendID.equals(mMyId)) {
			rlRecver.setVisibility(View.GONE);
			rlSender.setVisibility(View.VISIBLE);
			ImageConfig.getInitalize().setImageWithErrorImage(ivSenderHead,
					mAppUrl + model.SendPicture,R.drawable.unknown);
			tvSenderMessage.setText(model.Content);
			// SendStatus 1 shows the sending indicator and -1 shows the error label; any other
			// value hides both.
			pbSending.setVisibility(model.SendStatus == 1 ? View.VISIBLE
					: View.GONE);
			tvError.setVisibility(model.SendStatus == -1 ? View.VISIBLE
					: View.GONE);
			tvSenderName.setText(model.SendName);
			textView = tvSenderMessage;
		} else {
			rlRecver.setVisibility(View.VISIBLE);
			rlSender.setVisibility(View.GONE);
			ImageConfig.getInitalize().setImageWithErrorImage(ivRecverHead,
					mAppUrl + model.SendPicture,R.drawable.unknown);
			tvRecverMessage.setText(model.Content);
			tvRecvererName.setText(model.SendName);
			textView = tvRecverMessage;

		}

		// The listener captures this call's model, so a recycled row acts on the message it
		// currently shows.
		textView.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showDeleteWindow(v, model);
				return true;
			}
		});
		
		this.setTag(R.id.notifyid, model.NotiID);
	}

	private void showDeleteWindow(final View view, final MessageModel model) {
		View v = mInflater.inflate(R.layout.notify_caozuo, null);
		int[] location = new int[2];
		view.getLocationInWindow(location);
		final PopupWindow popupWindow = new PopupWindow(v,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, false);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchInterceptor(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					popupWindow.dismiss();
					return true;
				}
				return false;
			}
		});

		View delete = v.findViewById(R.id.btnDelete);
		delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				mMessageDao.deleteMessage(model.getId());
				EventHelper.post(new EventData("refreshmessage"));
			}
		});

		View resend = v.findViewById(R.id.btnResend);
		// Resend is offered only for failed messages (SendStatus -1).
		resend.setVisibility(model.SendStatus == -1 ? View.VISIBLE : View.GONE);
		resend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				// The message is marked as sending (1) before it is sent again, so the refreshed
				// row shows the indicator.
				mMessageDao.updateMessageSendState(model.getId(), 1);
				MessageServer messageServer = new MessageServer();
				// When the session id equals ParticipantsUid the message goes out with
				// sendMessage; otherwise with replyMessage.
				if (model.SessionID.equals(model.ParticipantsUid)) {
					messageServer.sendMessage(model);
				} else {
					messageServer.replyMessage(model);
				}
				EventHelper.post(new EventData("refreshmessage"));
			}
		});
		popupWindow.getContentView().measure(0, 0);
		// Centres the popup over the bubble and places it just above it. A bubble at x 100 and 400
		// wide, with a 200-wide popup, gives x 200; a bubble top at 600 with an 80-high popup
		// gives y 520.
		int x = location[0]
				+ (view.getMeasuredWidth() - popupWindow.getContentView()
						.getMeasuredWidth()) / 2;
		int y = location[1] - popupWindow.getContentView().getMeasuredHeight();
		popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, x, y);
	}
}
