package com.evvirio.bpm.notify.adapter.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.EventHelper;
import com.evvirio.bpm.common.ImageConfig;
import com.evvirio.bpm.common.utils.TimeUtil;
import com.evvirio.bpm.common.view.GifTextView;
import com.evvirio.bpm.common.widget.ColorFilterStateListDrawable;
import com.evvirio.bpm.helper.AppSession;
import com.evvirio.bpm.notify.db.model.NotifyModel;
import com.evvirio.bpm.notify.server.NotifyServer;
import com.evvirio.bpm.smack.db.ChatDao;
import com.evvirio.bpm.smack.ui.SmackChatActivity_;
import com.evvirio.bpm.smack.utils.FaceData;
import com.facebook.drawee.view.SimpleDraweeView;
import com.readystatesoftware.viewbadger.BadgeView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.lang.StringUtils;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;

/**
 * Notification list row: shows icon, preview text, time and unread badge, and routes taps on the
 * row, read button and delete label.
 */
@EViewGroup(R.layout.notify_item)
public class NotifyAdapterViewHolder extends LinearLayout implements
        View.OnClickListener {
    @ViewById(R.id.ivHeader)
    public SimpleDraweeView ivHeader;
    @ViewById(R.id.tvTitle)
    public TextView tvTitle;
    @ViewById(R.id.tvNewMessage)
    public GifTextView tvNewMessage;
    @ViewById(R.id.tvTime)
    public TextView tvTime;
    @ViewById(R.id.ibRead)
    public ImageButton ibRead;
    @ViewById(R.id.tvDelete)
    public TextView tvDelete;
    @ViewById(R.id.recordContent)
    public View recordContent;
    private String mAppUrl;
    private NotifyModel mModel;
    private BadgeView badgeView;

    public NotifyAdapterViewHolder(Context context) {
        super(context);
        // Relative picture paths for non-XMPP rows are appended to this server URL.
        mAppUrl = AppSession.getInstance().getServerUrl();
    }

    public void show(NotifyModel model) {
        mModel = model;
        String type = StringUtils.lowerCase(model.Type);
        // A bundled icon named "msg_" plus the lower-cased type takes precedence over any picture
        // URL; -1 means no such icon.
        int resIcon = ImageConfig.getIcon("msg_" + type, -1);
        if (resIcon != -1) {
            ivHeader.setImageURI(Uri.parse(String.format("res://%s/%s", getContext().getPackageName(), resIcon)));
        } else {
            if ("XMPP".equals(mModel.Type)) {
                // Only XMPP rows with a picture and no message type load a remote avatar; the
                // others get the bundled group image.
                if (mModel.PictureUrl != null && StringUtils.isEmpty(mModel.MessageType)) {
                    ImageConfig.getInitalize().setImageWithErrorImage(ivHeader, mModel.PictureUrl, R.drawable.unknown);
                } else {
                    ImageConfig.getInitalize().loadGifPicInApp(ivHeader, R.drawable.l_group2);
                }
            } else {
                ivHeader.setImageURI(Uri.parse(mAppUrl + model.PictureUrl));
            }

        }
        if (StringUtils.isNotBlank(model.Content)) {
            String name;
            if (StringUtils.isNotBlank(model.SendUName)) {
                name = model.SendUName + ":";
            } else {
                name = "";
            }
            // HTML is flattened to plain text before face codes are turned into spans for the GIF
            // view.
            Spanned content = Html.fromHtml(model.Content);
            tvNewMessage.insertGif(FaceData.convertNormalStringToSpannableString(content.toString()));
            tvNewMessage.setVisibility(View.VISIBLE);
        } else {
            tvNewMessage.setVisibility(View.GONE);
        }
        tvTitle.setText(model.TypeDescribe);
        try {
            // An empty or unparsable send time leaves tvTime showing whatever it held before,
            // since rows can be reused.
            if (StringUtils.isNotEmpty(model.SendTime)) {
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String show_time = TimeUtil.getChatTimeStr(df.parse(model.SendTime).getTime());
                tvTime.setText(show_time);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The badge is created once per row and reused on later show calls.
        if (badgeView == null) {
            badgeView = new BadgeView(getContext(), ivHeader);
        }
        if (model.UnReadNumber > 0) {
            // Counts of 99 and above show "99+", so the badge never shows three digits.
            String numberstr = model.UnReadNumber >= 99 ? "99+" : ""
                    + model.UnReadNumber;
            badgeView.setBadgeMargin(0);
            badgeView.setText(numberstr);
            badgeView.show();
        } else {
            badgeView.hide();
        }
        recordContent.setOnClickListener(this);
        // Calling model.Type.equals throws on a null type, so every model needs a non-null Type.
        if (model.Type.equals("IMOTHERS")) {
            recordContent.setClickable(false);
        }
        setTag(R.id.type, model.Type);

        // Only non-chat types get the mark-read button; chat types hide it and show the delete
        // label.
        if (!(model.Type.equals("imGroup") || model.Type.equals("imUser")
                || model.Type.equals("IMOTHERS") || model.Type.equals("XMPP"))) {
            ibRead.setOnClickListener(this);

            ColorFilterStateListDrawable citem = new ColorFilterStateListDrawable(getResources()
                    .getDrawable(R.drawable.ok2),
                    Color.WHITE,
                    Color.WHITE);
            ibRead.setImageDrawable(citem);
        } else {
            ibRead.setVisibility(View.GONE);

            tvDelete.setVisibility(View.VISIBLE);
            tvDelete.setOnClickListener(this);

        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.recordContent: {
                if ("XMPP".equals(mModel.Type)) {
                    XMPPTCPConnection conn = null;
                    conn = AppSession.getInstance().getXmppConnect().getConnection();
                    // With a connection that is not connected, a reconnect event is posted rather
                    // than opening the chat; with no connection at all, nothing happens.
                    if (conn != null && conn.isConnected()) {
                        String userid = mModel.ObjID;
                        Intent intent = new Intent();
                        intent.setClass(getContext(), SmackChatActivity_.class);
                        intent.putExtra("UID", mModel.Operates);
                        intent.putExtra("username", mModel.TypeDescribe);
                        intent.putExtra("userid", userid);
                        // group chat ids carry a domain part
                        if(userid.contains("@")) {
                            intent.putExtra("type", "imGroup");
                        } else {
                            intent.putExtra("type", "imUser");
                        }
                        // The context may not be an activity, so NEW_TASK is needed to start the
                        // chat screen from it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getContext().startActivity(intent);
                    } else if (conn != null) {
                        EventHelper.post(new EventData("XMPPReConnect"));
                    }
                } else if (!"RONG".equals(mModel.Type)) {
                    EventData event = new EventData("notifyitemclick");
                    event.put("model", mModel);
                    EventHelper.post(event);
                }
            }
            break;
            case R.id.ibRead: {
                NotifyServer server = new NotifyServer();
                server.changeNotify(mModel.Type);
                EventHelper.post(new EventData("closeswipt"));
            }
            break;
            case R.id.tvDelete: {
                if ("XMPP".equals(mModel.Type)) {
                    ChatDao chat = new ChatDao();
                    // Only XMPP rows react to delete; the row list is refreshed through the posted
                    // event.
                    chat.updateSpecial("1", mModel.SendUID);
                    EventHelper.post(new EventData("IM_UpdateNotify"));
                }
            }
        }
    }
}
