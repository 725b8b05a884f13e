/*
 * Binds a list of ChatModel records to a RecyclerView chat screen, picking one of ten row layouts
 * from each model's type code: text, image, voice, file and location, each in a "from" and a "to"
 * form. onCreateViewHolder inflates the layout and a holder that caches its child views, and
 * onBindViewHolder sends each row to a per-type layout method that fills in the avatar, the time
 * header and the content and attaches click handlers. All voice rows share one playback state,
 * voicePlayPosition, which their click handlers, their completion callbacks and stopPlayVoice read
 * and reset. That value is also used as the view id of the playing row's animation view. The model
 * list is the caller's own list, and updateData changes it in place.
 */
package com.evvirio.bpm.smack.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.ImageConfig;
import com.evvirio.bpm.common.utils.AndroidUtil;
import com.evvirio.bpm.common.utils.DES;
import com.evvirio.bpm.common.utils.FileUtil;
import com.evvirio.bpm.common.utils.TimeUtil;
import com.evvirio.bpm.common.view.GifTextView;
import com.evvirio.bpm.custom.rxtools.RxFileUtils;
import com.evvirio.bpm.custom.rxtools.remote.DownloadFile;
import com.evvirio.bpm.custom.rxtools.remote.DownloadFileUrlConnectionImpl;
import com.evvirio.bpm.helper.AppSession;
import com.evvirio.bpm.im.utils.FileSaveUtil;
import com.evvirio.bpm.im.utils.ImUtils;
import com.evvirio.bpm.im.widget.BubbleImageView;
import com.evvirio.bpm.im.widget.MediaManager;
import com.evvirio.bpm.smack.model.ChatModel;
import com.evvirio.bpm.smack.ui.ImageViewActivity;
import com.evvirio.bpm.smack.utils.FaceData;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.commons.io.FilenameUtils;

/**
 * The row type codes below are compared directly with ChatModel.getType() through getItemViewType.
 * A model whose type falls outside 0 to 9 gets a null holder from onCreateViewHolder and no
 * binding in onBindViewHolder.
 */
public class ChatReccleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	//输入的消息
	public static final int FROM_USER_MSG = 0;
	//得到的消息
	public static final int TO_USER_MSG = 1;
	//输入的消息 -图片
	public static final int FROM_USER_IMG = 2;
	//得到的消息-图片
	public static final int TO_USER_IMG = 3;
	//输入的消息 -语音
	public static final int FROM_USER_VOICE = 4;
	//得到的消息-语音
	public static final int TO_USER_VOICE = 5;
	//输入的消息 -文件
	public static final int FROM_USER_File = 6;
	//得到的消息-文件
	public static final int TO_USER_File = 7;
	//输入的消息 -定位
	public static final int FROM_USER_Locate = 8;
	//得到的消息 -定位
	public static final int TO_USER_Locate = 9;

	/**
	 * Used for inflating, for starting the image viewer and for system services. stopPlayVoice
	 * casts it to Activity, so it must be an Activity whenever a voice row is played or an image
	 * is clicked.
	 */
	private Context mContext;
	//数据源集合
	private List<ChatModel> models;
	private Animation animation;
	//设置自定义监听事件
	private OnRecyclerViewItemClickListener mOnItemClickListener = null;
	private int index = 0;
	/**
	 * Holds adapter positions as decimal strings. A "to" voice row shows its unread dot only when
	 * its own position, for example "7", is in this list; the caller fills it.
	 */
	public List<String> unReadPosition = new ArrayList<String>();
	/**
	 * -1 means no voice is playing. Otherwise it is the adapter position of the playing row, which
	 * is also the id given to that row's animation view, so stopPlayVoice can find the view with
	 * findViewById.
	 */
	private int voicePlayPosition = -1;
	private boolean isGif = false;

	/**
	 * When false, image rows only set avatar and time. The image view, its picture and its click
	 * listener stay as they were on the recycled holder.
	 */
	public boolean isPicRefresh = true;
	public Handler handler;

	private String userHead;
	private String headUrl;

	/**
	 * Half and 15% of the screen width, set in the constructor. They size the voice bubbles and
	 * offset the copy popup.
	 */
	private int mMaxItemWith;
	private int mMinItemWith;
	private LayoutInflater mLayoutInflater;

	private SendErrorListener sendErrorListener;
	private VoiceIsRead voiceIsRead;

	public ChatReccleAdapter(Context context, List<ChatModel> models, String uid) {
		this.mContext = context;
		this.models = models;
		this.mLayoutInflater = LayoutInflater.from(context);
		// Built by appending the uid as the UID query parameter to the session's server URL.
		this.headUrl = AppSession.getInstance().getServerUrl() + "BPMServlet?_SERVLET_TOKEN_=Picture&UID=" + uid;
		WindowManager wManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wManager.getDefaultDisplay().getMetrics(outMetrics);
		// On a 1080-pixel-wide screen this gives a maximum of 540 and a minimum of 162 pixels.
		mMaxItemWith = (int) (outMetrics.widthPixels * 0.50f);
		mMinItemWith = (int) (outMetrics.widthPixels * 0.15f);
		handler = new Handler();
	}

	public void setSendErrorListener(SendErrorListener sendErrorListener) {
		this.sendErrorListener = sendErrorListener;
	}

	//语音点击监听
	public void setVoiceIsReadListener(VoiceIsRead voiceIsRead) {
		this.voiceIsRead = voiceIsRead;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Stays null if viewType matches no case, and is returned as null in that case.
		RecyclerView.ViewHolder holder = null;
		View view = null;
		switch (viewType) {
			//输入文字
			case FROM_USER_MSG:
				// attachToRoot is false because RecyclerView attaches the row view itself. Passing
				// parent still lets the layout's own layout params apply.
				view = LayoutInflater.from(mContext).inflate(R.layout.clj_msgfrom_list_item, parent, false);
				holder = new FromUserMsgViewHolder(view);
				break;

			//得到文字
			case TO_USER_MSG:
				view = LayoutInflater.from(mContext).inflate(R.layout.clj_msgto_list_item, parent, false);
				holder = new ToUserMsgViewHolder(view);
				break;

			//输入的消息 -图片
			case FROM_USER_IMG:
				view = LayoutInflater.from(mContext).inflate(R.layout.clj_imagefrom_list_item, parent, false);
				holder = new FromUserImageViewHolder(view);
				break;

			//得到的消息-图片
			case TO_USER_IMG:
				view = LayoutInflater.from(mContext).inflate(R.layout.clj_imageto_list_item, parent, false);
				holder = new ToUserImgViewHolder(view);
				break;

			//输入的消息 -语音
			case FROM_USER_VOICE:
				view = LayoutInflater.from(mContext).inflate(R.layout.clj_voicefrom_list_item, parent, false);
				holder = new FromUserVoiceViewHolder(view);
				break;
			//得到的消息-语音
			case TO_USER_VOICE:
				view = LayoutInflater.from(mContext).inflate(R.layout.clj_voiceto_list_item, parent, false);
				holder = new ToUserVoiceViewHolder(view);
				break;

			//输入的消息 -文件
			case FROM_USER_File:
				view = LayoutInflater.from(mContext).inflate(R.layout.clj_filefrom_list_item, parent, false);
				holder = new FromUserFileViewHolder(view);
				break;

			//得到的消息-文件
			case TO_USER_File:
				view = LayoutInflater.from(mContext).inflate(R.layout.clj_fileto_list_item, parent, false);
				holder = new ToUserFileViewHolder(view);
				break;
			//输入的消息 -位置
			case FROM_USER_Locate:
				view = LayoutInflater.from(mContext).inflate(R.layout.clj_locatefrom_list_item, parent, false);
				holder = new FromUserLocateViewHolder(view);
				break;

			//得到的消息-位置
			case TO_USER_Locate:
				view = LayoutInflater.from(mContext).inflate(R.layout.clj_locateto_list_item, parent, false);
				holder = new ToUserLocateViewHolder(view);
				break;
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		// getItemViewType reads this same model's type, so each cast below matches the holder that
		// onCreateViewHolder built for that type.
		final ChatModel model = models.get(position);
		int type = getItemViewType(position);
		switch (type) {
			//输入的消息
			case FROM_USER_MSG:
				fromMsgUserLayout((FromUserMsgViewHolder) holder,model,position);
				break;
			//得到的消息
			case TO_USER_MSG:
				toMsgUserLayout((ToUserMsgViewHolder) holder, model, position);
				break;
			//输入的消息 -图片
			case FROM_USER_IMG:
				fromImgUserLayout((FromUserImageViewHolder) holder, model, position);
				break;
			//得到的消息 -图片
			case TO_USER_IMG:
				toImgUserLayout((ToUserImgViewHolder) holder, model, position);
				break;
			//输入语音
			case FROM_USER_VOICE:
				fromVoiceUserLayout((FromUserVoiceViewHolder) holder, model, position);
				break;
			//得到的语音
			case TO_USER_VOICE:
				toVoiceUserLayout((ToUserVoiceViewHolder) holder, model, position);
				break;

			//输入的文件
			case FROM_USER_File:
				fromFileUserLayout((FromUserFileViewHolder) holder, model, position);
				break;
			//得到的文件
			case TO_USER_File:
				toFileUserLayout((ToUserFileViewHolder) holder, model, position);
				break;

			//输入的位置
			case FROM_USER_Locate:
				fromLocateUserLayout((FromUserLocateViewHolder) holder, model, position);
				break;
			//得到的位置
			case TO_USER_Locate:
				toLocateUserLayout((ToUserLocateViewHolder) holder, model, position);
				break;
		}
	}

	//输入的文字条目
	private void fromMsgUserLayout(final FromUserMsgViewHolder holder,final ChatModel model,final int position){
		ImageConfig.getInitalize().setImageWithErrorImage(holder.headicon,model.getUserHeadIcon(),R.drawable.unknown);
		// The time header shows only when the next row's time differs enough from this one, as
		// decided by getTime. The last row has no next row and always shows its own time.
		if (position != (models.size() - 1)) {

			// This message's time is passed as nowTime and the next row's as beTime. getTime
			// returns null, which hides the header, unless the minute part of their difference is
			// at least 1.
			String time = getTime(model.getTime(), models.get(position + 1).getTime());
			if (time != null) {
				holder.chat_time.setVisibility(View.VISIBLE);
				holder.chat_time.setText(time);
			} else {
				holder.chat_time.setVisibility(View.GONE);
			}
		}
		else{

			// With beTime null, getTime formats this row's own time. It returns null only if the
			// time string fails to parse.
			String time = getTime(model.getTime(), null);
			holder.chat_time.setVisibility(View.VISIBLE);
			holder.chat_time.setText(time);
		}
		holder.content.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				View view1 = View.inflate(mContext, R.layout.notify_caozuo, null);
				// The last argument is computed from the bubble's measured width. For example,
				// with mMaxItemWith 540 and a content width of 300 it is 540 - 150 + 180 = 570.
				final PopupWindow popupWindow = ImUtils.windowShow(holder.content, view1, 0f, mMaxItemWith - (holder.content.getMeasuredWidth() / 2) + 180);
				// The first listener only closes the popup. The second puts the raw message text
				// on the clipboard, not the spannable with faces, and then closes it.
				ImUtils.copyWindow(view1, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ClipboardManager mClipboardManager = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
						ClipData mClipData = ClipData.newPlainText("text", model.getUserContent());
						mClipboardManager.setPrimaryClip(mClipData);
						popupWindow.dismiss();
					}
				});
				// Returning false leaves the long press unconsumed, so the view may still get a
				// normal click when the finger lifts.
				return false;
			}
		});
		holder.content.setVisibility(View.VISIBLE);
		// The text is first passed through FaceData so face codes become spans, and GifTextView
		// then inserts the result.
		holder.content.insertGif(FaceData.convertNormalStringToSpannableString(model.getUserContent()));


	}
 //输入的图片条目
private void fromImgUserLayout(FromUserImageViewHolder holder,final ChatModel model,int position){
	ImageConfig.getInitalize().setImageWithErrorImage(holder.headicon,model.getUserHeadIcon(),R.drawable.unknown);
	boolean isExists = false;
	if (position != (models.size() - 1)) {

		String time = getTime(model.getTime(), models.get(position + 1).getTime());
		if (time != null) {
			holder.chat_time.setVisibility(View.VISIBLE);
			holder.chat_time.setText(time);
		} else {
			holder.chat_time.setVisibility(View.GONE);
		}
	}
	else{
		String time = getTime(model.getTime(), null);
		holder.chat_time.setVisibility(View.VISIBLE);
		holder.chat_time.setText(time);
	}
	//设置主页的刷新
	if (isPicRefresh) {
		// The old bitmap is cleared first so a recycled holder does not keep showing another
		// message's picture while the new one loads.
		holder.image_Msg.setImageBitmap(null);
		String imageLocal = model.getImageLocal() == null ? "" : model.getImageLocal();
		String imageUrl = model.getImageUrl() == null ? "" : model.getImageUrl();
		String imageIconUrl = model.getImageIconUrl() == null ? "" : model.getImageIconUrl();

		File f = new File(imageLocal);
		// The local file is used only when the path is non-empty and the file exists. Otherwise
		// the icon URL is loaded, with a placeholder while loading and the system error icon on
		// failure.
		if (!imageLocal.equals("") && FileSaveUtil.isFileExists(f)) {
			isExists = true;
		}
		final int loadingImage = R.drawable.clj_chat_from;
		if (isExists) {
			// getLoacalBitmap reads and decodes the whole file on the binding thread. It returns
			// null if the read fails.
			holder.image_Msg.setLocalImageBitmap(getLoacalBitmap(imageLocal),loadingImage);
		} else {
			holder.image_Msg.load(imageIconUrl,loadingImage, android.R.drawable.stat_notify_error);
		}

		holder.image_Msg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//停止播放录音
				stopPlayVoice();
				//跳转到查看大图
				ArrayList<String> imageList = new ArrayList<String>();
				Intent intent = new Intent(mContext, ImageViewActivity.class);
				// The viewer receives only the local path, as a one-item list opened at index 0.
				// Any playing voice is stopped first.
				imageList.add(model.getImageLocal());
				intent.putStringArrayListExtra("images", imageList);
				intent.putExtra("clickedIndex", 0);
				mContext.startActivity(intent);
			}
		});
	}

}

//输入的语音条目
	private void fromVoiceUserLayout(final FromUserVoiceViewHolder holder,final ChatModel model,final int position){
		ImageConfig.getInitalize().setImageWithErrorImage(holder.headicon,model.getUserHeadIcon(),R.drawable.unknown);
		if (position != (models.size() - 1)) {

			String time = getTime(model.getTime(), models.get(position + 1).getTime());
			if (time != null) {
				holder.chat_time.setVisibility(View.VISIBLE);
				holder.chat_time.setText(time);
			} else {
				holder.chat_time.setVisibility(View.GONE);
			}
		}
		else{
			String time = getTime(model.getTime(), null);
			holder.chat_time.setVisibility(View.VISIBLE);
			holder.chat_time.setText(time);
		}
		holder.voice_group.setVisibility(View.VISIBLE);

		//未读标识
		if (model.getSendState() == 1) {
			holder.receiver_voice_unread.setVisibility(View.GONE);
		} else {
			holder.receiver_voice_unread.setVisibility(View.VISIBLE);
		}
		// The row position is stored as the view id so that stopPlayVoice, which only knows
		// voicePlayPosition, can find this animation view later.
		holder.voice_anim.setId(position);
		// If this row is the one playing when it is rebound, for example after scrolling back, the
		// frame animation is restarted. Otherwise the row shows the static icon.
		if (position == voicePlayPosition) {
			holder.voice_anim.setBackgroundResource(R.mipmap.receiver_voice_node_playing003);
			holder.voice_anim.setBackgroundResource(R.drawable.voice_play_receiver);
			AnimationDrawable drawable = (AnimationDrawable) holder.voice_anim.getBackground();
			drawable.start();
		}
		else {
			holder.voice_anim.setBackgroundResource(R.mipmap.receiver_voice_node_playing003);
		}
		holder.voice_group.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//未读的处理
				if (holder.receiver_voice_unread != null) {
					holder.receiver_voice_unread.setVisibility(View.GONE);
				}
				//为点击播放的语音添加背景
				holder.voice_anim.setBackgroundResource(R.mipmap.receiver_voice_node_playing003);
				//停止播放录音
				stopPlayVoice();
				voicePlayPosition = holder.voice_anim.getId();
				holder.voice_anim.setBackgroundResource(R.drawable.voice_play_receiver);
				AnimationDrawable drawable = (AnimationDrawable) holder.voice_anim.getBackground();
				drawable.start();

				String path = "";
				// A null voice path becomes an empty string before it is handed to the player.
				path = model.getUserVoicePath() == null ? "" : model.getUserVoicePath();
				File voiceFile = new File(path);
				//未读语音回调已读
				if (voiceIsRead != null ) {
					// The read callback fires only while sendState is 0, so a message that is
					// already marked read does not report again on replay.
					if (model.getSendState() == 0) {
						voiceIsRead.voiceOnClick(model, position);
					}
				}
				//播放本地语音
				MediaManager.playSound(path, new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						voicePlayPosition = -1;
						holder.voice_anim.setBackgroundResource(R.mipmap.receiver_voice_node_playing003);
					}
				});
			}
		});
		//内容处理
		float voiceTime = model.getUserVoiceTime();
		// The duration is rounded half-up to one decimal for display. For example, 3.46 seconds
		// becomes 3.5 and is shown as 3.5".
		BigDecimal voiceSeconds = new BigDecimal(voiceTime).setScale(1, BigDecimal.ROUND_HALF_UP);
		holder.voice_time.setText(voiceSeconds.floatValue() + "\"");
		ViewGroup.LayoutParams lParams = holder.voice_image.getLayoutParams();
		// The width grows linearly with duration. With min 162 and max 540, a 10-second clip gets
		// 162 + 9 × 10 = 252 pixels and a 60-second clip gets 702.
		lParams.width = (int) (mMinItemWith + mMaxItemWith / 60f * model.getUserVoiceTime());
		holder.voice_image.setLayoutParams(lParams);
	}

	//输入文件条目
	private void fromFileUserLayout(final FromUserFileViewHolder holder,final ChatModel model,final int position){
		ImageConfig.getInitalize().setImageWithErrorImage(holder.headicon,model.getUserHeadIcon(),R.drawable.unknown);
		if (position != (models.size() - 1)) {

			String time = getTime(model.getTime(), models.get(position + 1).getTime());
			if (time != null) {
				holder.chat_time.setVisibility(View.VISIBLE);
				holder.chat_time.setText(time);
			} else {
				holder.chat_time.setVisibility(View.GONE);
			}
		}
		else{
			String time = getTime(model.getTime(), null);
			holder.chat_time.setVisibility(View.VISIBLE);
			holder.chat_time.setText(time);
		}
		holder.file_layout.setVisibility(View.VISIBLE);
		holder.file_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

					//判断文件是否下载
					if (model.getSendState() == 0) {
						//未下载则下载文件
						try {
							DES des = new DES();
							String url = model.getUserVoicePath();
							// The original name is the part of the content before the first "|".
							// It is decoded with DES, and only its extension is kept.
							String fileName = model.getUserContent().split("\\|")[0];
							//解密
							fileName = des.Decode(fileName).toString().trim();
							String fileExit = FilenameUtils.getExtension(fileName);
							// A random UUID replaces the base name, so two downloads with the same
							// original name cannot overwrite each other. For example, a .pdf file
							// becomes <uuid>.pdf.
							fileName = UUID.randomUUID().toString() + "." + fileExit;
							String path = FileUtil.getDiskCacheDir(mContext);
							// Each sender gets its own folder, named by user id, under the app's
							// disk cache directory.
							File file = new File(path + File.separator + model.getUserId());
							File destin = FileUtil.createNewFile(file, fileName);
							// On failure the error text is shown and nothing else changes.
							// Progress is ignored. On success the label switches to downloaded and
							// the local path is stored in the model's voice-path field for later
							// opening.
							DownloadFile df = new DownloadFileUrlConnectionImpl(mContext, new Handler(), new DownloadFile.Listener() {
								@Override
								public void onFailure(Exception e) {
									ImUtils.trans(mContext).showError(e.toString());
								}

								@Override
								public void onProgressUpdate(int progress, int total) {

								}

								@Override
								public void onSuccess(String url, String destinationPath) {
									holder.file_state.setText(mContext.getString(R.string.downloaded));
									//修改文件路径
									model.setUserVoicePath(destinationPath);
									// There is no null check here, unlike in the voice rows, so a
									// VoiceIsRead listener must be set before any file download
									// finishes.
									voiceIsRead.voiceOnClick(model, position);
								}
							});
							//下载文件
							df.download(url, destin.getAbsolutePath(), true);
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else {
						//如果存在，直接打开
						String url = model.getUserVoicePath();
						// For file rows the voice-path field holds the downloaded file's location,
						// as set in onSuccess above.
						AndroidUtil.openFile(mContext, url);
					}
			}
		});

		//设置文件图标
		ImageConfig.getInitalize().loadGifPicInApp(holder.file_ext_view,Integer.parseInt(model.getImageLocal()));
		//文件名
		holder.file_name.setText(model.getImageUrl());
		//大小
		holder.file_size.setText(model.getSize());

		//是否下载
		if (model.getSendState() == 0) {
			holder.file_state.setText(mContext.getString(R.string.not_download));
		} else {
			holder.file_state.setText(mContext.getString(R.string.downloaded));
		}
}
	//输入的位置群组
	private void fromLocateUserLayout(FromUserLocateViewHolder holder,ChatModel model,int position) {
		ImageConfig.getInitalize().setImageWithErrorImage(holder.headicon,model.getUserHeadIcon(),R.drawable.unknown);
		// Only the text before the first "|" is shown, or the whole content if it has no "|".
		// Location rows get no time header.
		String mContent = model.getUserContent().split("\\|")[0];
		holder.tx_contain.setText(mContent);
	}

	//得到的文字条目
	private void toMsgUserLayout(final ToUserMsgViewHolder holder,final ChatModel model,final int position){
		// Outgoing rows take the avatar from the session's own photo URL, not from the model.
		ImageConfig.getInitalize().setImageWithErrorImage(holder.headicon, AppSession.getInstance().getPhotoUrl(), R.drawable.unknown);
		if (position != (models.size() - 1)) {

			String time = getTime(model.getTime(), models.get(position + 1).getTime());
			if (time != null) {
				holder.chat_time.setVisibility(View.VISIBLE);
				holder.chat_time.setText(time);
			} else {
				holder.chat_time.setVisibility(View.GONE);
			}
		}
		else{

			String time = getTime(model.getTime(), null);
			holder.chat_time.setVisibility(View.VISIBLE);
			holder.chat_time.setText(time);
		}

		holder.content.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				View view1 = View.inflate(mContext, R.layout.notify_caozuo, null);
				final PopupWindow popupWindow = ImUtils.windowShow(holder.content, view1, 0f, mMaxItemWith - (holder.content.getMeasuredWidth() / 2) + 180);
				ImUtils.copyWindow(view1, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ClipboardManager mClipboardManager = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
						ClipData mClipData = ClipData.newPlainText("text", model.getUserContent());
						mClipboardManager.setPrimaryClip(mClipData);
						popupWindow.dismiss();
					}
				});
				return false;
			}
		});
		holder.content.setVisibility(View.VISIBLE);
		holder.content.insertGif(FaceData.convertNormalStringToSpannableString(model.getUserContent()));


	}
	//得到的图片条目
	private void toImgUserLayout(ToUserImgViewHolder holder,final ChatModel model,final int position){
		ImageConfig.getInitalize().setImageWithErrorImage(holder.headicon,AppSession.getInstance().getPhotoUrl(),R.drawable.unknown);
		boolean isExists = false;
		if (position != (models.size() - 1)) {

			String time = getTime(model.getTime(), models.get(position + 1).getTime());
			if (time != null) {
				holder.chat_time.setVisibility(View.VISIBLE);
				holder.chat_time.setText(time);
			} else {
				holder.chat_time.setVisibility(View.GONE);
			}
		}
		else{

			String time = getTime(model.getTime(), null);
			holder.chat_time.setVisibility(View.VISIBLE);
			holder.chat_time.setText(time);
		}
		//设置主页的刷新
		if (isPicRefresh) {
			holder.image_Msg.setImageBitmap(null);
			// Unlike the incoming image row, this one also makes its image group visible.
			holder.image_group.setVisibility(View.VISIBLE);
			String imageLocal = model.getImageLocal() == null ? "" : model.getImageLocal();
			String imageUrl = model.getImageUrl() == null ? "" : model.getImageUrl();
			String imageIconUrl = model.getImageIconUrl() == null ? "" : model.getImageIconUrl();
			File f = new File(imageLocal);
			if (!imageLocal.equals("") && RxFileUtils.isFileExists(f)) {
                isExists = true;
			}

            final int loadingImage = R.drawable.clj_chat_to;

            if (isExists) {
				holder.image_Msg.setLocalImageBitmap(getLoacalBitmap(imageLocal),loadingImage);
			} else {
				//显示正在加载的图片 android.R.drawable.stat_notify_error显示错误的图片
				holder.image_Msg.load(imageIconUrl,loadingImage, android.R.drawable.stat_notify_error);
			}

			holder.image_Msg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//停止播放录音
					stopPlayVoice();
					//跳转到查看大图
					ArrayList<String> imageList = new ArrayList<String>();
					Intent intent = new Intent(mContext, ImageViewActivity.class);
					imageList.add(model.getImageLocal());
					intent.putStringArrayListExtra("images", imageList);
					intent.putExtra("clickedIndex", 0);
					mContext.startActivity(intent);
				}
			});
		}

	}
	//得到的语音条目
	private void toVoiceUserLayout(final ToUserVoiceViewHolder holder,final ChatModel model,final int position){
		ImageConfig.getInitalize().setImageWithErrorImage(holder.headicon,AppSession.getInstance().getPhotoUrl(),R.drawable.unknown);
		if (position != (models.size() - 1)) {

			String time = getTime(model.getTime(), models.get(position + 1).getTime());
			if (time != null) {
				holder.chat_time.setVisibility(View.VISIBLE);
				holder.chat_time.setText(time);
			} else {
				holder.chat_time.setVisibility(View.GONE);
			}
		}
		else{

			String time = getTime(model.getTime(), null);
			holder.chat_time.setVisibility(View.VISIBLE);
			holder.chat_time.setText(time);
		}
		holder.voice_group.setVisibility(View.VISIBLE);

		// The dot is hidden first and shown again only when this position is listed. This stops a
		// recycled holder from keeping another row's dot.
		if (holder.receiver_voice_unread != null) {
			holder.receiver_voice_unread.setVisibility(View.GONE);
		}
		if (holder.receiver_voice_unread != null && unReadPosition != null) {
			for (String item : unReadPosition) {
				// The position is compared as a string, so the entries must be plain decimal
				// numbers such as "3".
				if (item.equals(position + "")) {
					holder.receiver_voice_unread.setVisibility(View.VISIBLE);
					break;
				}
			}
		}
		holder.voice_anim.setId(position);
		if (position == voicePlayPosition) {
			holder.voice_anim.setBackgroundResource(R.mipmap.adj);
			holder.voice_anim.setBackgroundResource(R.drawable.voice_play_send);
			AnimationDrawable drawable = (AnimationDrawable) holder.voice_anim.getBackground();
			drawable.start();
		}
		else{
			holder.voice_anim.setBackgroundResource(R.mipmap.adj);
		}
		holder.voice_group.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//未读的处理
				if (holder.receiver_voice_unread != null) {
					holder.receiver_voice_unread.setVisibility(View.GONE);
				}
				//为点击播放的语音添加背景
				holder.voice_anim.setBackgroundResource(R.mipmap.adj);
				//停止播放录音
				stopPlayVoice();
				voicePlayPosition = holder.voice_anim.getId();
				holder.voice_anim.setBackgroundResource(R.drawable.voice_play_send);
				AnimationDrawable drawable = (AnimationDrawable) holder.voice_anim.getBackground();
				drawable.start();

				String path = "";
				path = model.getUserVoicePath();

				// Unlike incoming voice rows, the read callback here fires on every click,
				// whatever the sendState is.
				if (voiceIsRead != null) {
					voiceIsRead.voiceOnClick(model, position);
				}

				MediaManager.playSound(path, new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						voicePlayPosition = -1;
						holder.voice_anim.setBackgroundResource(R.mipmap.adj);
					}
				});
			}
		});
		//内容处理
		float voiceTime = model.getUserVoiceTime();
		BigDecimal voiceSeconds = new BigDecimal(voiceTime).setScale(1, BigDecimal.ROUND_HALF_UP);
		holder.voice_time.setText(voiceSeconds.floatValue() + "\"");
		ViewGroup.LayoutParams lParams = holder.voice_image.getLayoutParams();
		lParams.width = (int) (mMinItemWith + mMaxItemWith / 60f * model.getUserVoiceTime());
		holder.voice_image.setLayoutParams(lParams);
	}

	//得到的文件条目
	private void toFileUserLayout(ToUserFileViewHolder holder,final ChatModel model,final int position){
		ImageConfig.getInitalize().setImageWithErrorImage(holder.headicon,AppSession.getInstance().getPhotoUrl(),R.drawable.unknown);
		if (position != (models.size() - 1)) {

			String time = getTime(model.getTime(), models.get(position + 1).getTime());
			if (time != null) {
				holder.chat_time.setVisibility(View.VISIBLE);
				holder.chat_time.setText(time);
			} else {
				holder.chat_time.setVisibility(View.GONE);
			}
		}
		else{

			String time = getTime(model.getTime(), null);
			holder.chat_time.setVisibility(View.VISIBLE);
			holder.chat_time.setText(time);
		}
		holder.file_group.setVisibility(View.VISIBLE);
		ImageConfig.getInitalize().loadGifPicInApp(holder.file_ext_view,Integer.parseInt(model.getImageLocal()));
		//文件名
		holder.file_name.setText(model.getImageUrl());
	}
	//输出的位置群组
	private void toLocateUserLayout(ToUserLocateViewHolder holder,ChatModel model ,final int position){
		ImageConfig.getInitalize().setImageWithErrorImage(holder.headicon,AppSession.getInstance().getPhotoUrl(),R.drawable.unknown);
		String mContent = model.getUserContent().split("\\|")[0];
		holder.tx_contain.setText(mContent);
	}

	// 重写返回数据的条数
	@Override
	public int getItemCount() {
		return models.size();
	}

	//设置onItemClickListener方法
	public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
		this.mOnItemClickListener = listener;
	}

	//自定义点击事件回调接口
	public interface OnRecyclerViewItemClickListener {
		void onItemClick(View view, int posion, ChatModel model);
	}

	/**
	 * This changes the list passed to the constructor, not a copy. With reset the list is cleared
	 * first; without it the new items are appended. A full refresh follows so that time headers,
	 * which depend on the next row, are recomputed.
	 */
	public void updateData(List<ChatModel> datas, boolean reset) {
		if (reset)
			models.clear();
		models.addAll(datas);
		this.notifyDataSetChanged();
	}

	//输入的文字条目
	class FromUserMsgViewHolder extends RecyclerView.ViewHolder {
		private SimpleDraweeView headicon;
		private TextView chat_time;
		private GifTextView content;

		public FromUserMsgViewHolder(View view) {
			super(view);
			headicon = (SimpleDraweeView) view.findViewById(R.id.tb_other_user_icon);
			chat_time = (TextView) view.findViewById(R.id.chat_time);
			content = (GifTextView) view.findViewById(R.id.content);
		}
	}

	//得到的文字条目
	class ToUserMsgViewHolder extends RecyclerView.ViewHolder {
		private SimpleDraweeView headicon;
		private TextView chat_time;
		private com.evvirio.bpm.common.view.GifTextView content;
		private ImageView sendFailImg;

		public ToUserMsgViewHolder(View view) {
			super(view);
			headicon = (SimpleDraweeView) view.findViewById(R.id.tb_my_user_icon);
			chat_time = (TextView) view.findViewById(R.id.mychat_time);
			content = (GifTextView) view.findViewById(R.id.mycontent);
			sendFailImg = (ImageView) view.findViewById(R.id.mysend_fail_img);
		}
	}

	//得到的图片条目
	class ToUserImgViewHolder extends RecyclerView.ViewHolder {
		private SimpleDraweeView headicon;
		private TextView chat_time;
		private ImageView sendFailImg;
		private LinearLayout image_group;
		private BubbleImageView  image_Msg;

		public ToUserImgViewHolder(View view) {
			super(view);
			headicon = (SimpleDraweeView) view.findViewById(R.id.tb_my_user_icon);
			chat_time = (TextView) view.findViewById(R.id.mychat_time);
			sendFailImg = (ImageView) view.findViewById(R.id.mysend_fail_img);
			image_group = (LinearLayout) view.findViewById(R.id.image_group);
			image_Msg = (BubbleImageView) view.findViewById(R.id.image_message);
		}
	}

	//输入的图片条目
	class FromUserImageViewHolder extends RecyclerView.ViewHolder {
		private SimpleDraweeView headicon;
		private TextView chat_time;
		private BubbleImageView image_Msg;
		public FromUserImageViewHolder(View view) {
			super(view);
			headicon = (SimpleDraweeView) view.findViewById(R.id.tb_other_user_icon);
			chat_time = (TextView) view.findViewById(R.id.chat_time);
			image_Msg = (BubbleImageView) view.findViewById(R.id.image_message);
		}
	}

	//输入的语音条目
	class FromUserVoiceViewHolder extends RecyclerView.ViewHolder {
		private SimpleDraweeView headicon;
		private TextView chat_time;
		private LinearLayout voice_group;
		private TextView voice_time;
		private View receiver_voice_unread;
		private FrameLayout voice_image;
		private View voice_anim;

		public FromUserVoiceViewHolder(View view) {
			super(view);
			headicon = (SimpleDraweeView) view.findViewById(R.id.tb_other_user_icon);
			chat_time = (TextView) view.findViewById(R.id.chat_time);
			voice_group = (LinearLayout) view.findViewById(R.id.voice_group);
			voice_time = (TextView) view.findViewById(R.id.voice_time);
			receiver_voice_unread = view.findViewById(R.id.receiver_voice_unread);
			voice_image = (FrameLayout) view.findViewById(R.id.voice_receiver_image);
			voice_anim = view.findViewById(R.id.id_receiver_recorder_anim);

		}
	}

	//得到的语音条目
	class ToUserVoiceViewHolder extends RecyclerView.ViewHolder {
		private SimpleDraweeView headicon;
		private TextView chat_time;
		private LinearLayout voice_group;
		private TextView voice_time;
		private FrameLayout voice_image;
		private View voice_anim;
		private View receiver_voice_unread;
		private ImageView sendFailImg;

		public ToUserVoiceViewHolder(View view) {
			super(view);
			headicon = (SimpleDraweeView) view.findViewById(R.id.tb_my_user_icon);
			chat_time = (TextView) view.findViewById(R.id.mychat_time);
			voice_group = (LinearLayout) view.findViewById(R.id.voice_group);
			voice_time = (TextView) view.findViewById(R.id.voice_time);
			voice_image = (FrameLayout) view.findViewById(R.id.voice_image);
			voice_anim = view.findViewById(R.id.id_recorder_anim);
			sendFailImg = (ImageView) view.findViewById(R.id.mysend_fail_img);
		}
	}

	//输入的文件条目
	class FromUserFileViewHolder extends RecyclerView.ViewHolder {
		private SimpleDraweeView headicon;
		private SimpleDraweeView file_ext_view;
		private TextView chat_time;
		private FrameLayout file_layout;
		//文件名
		private TextView file_name;
		//文件大小
		private TextView file_size;
		//是否下载
		private TextView file_state;


		public FromUserFileViewHolder(View view) {
			super(view);
			headicon = (SimpleDraweeView) view.findViewById(R.id.tb_other_user_icon);
			file_ext_view = (SimpleDraweeView) view.findViewById(R.id.file_ext_view);
			chat_time = (TextView) view.findViewById(R.id.chat_time);
			file_layout = (FrameLayout) view.findViewById(R.id.file_layout);
			file_name = (TextView) view.findViewById(R.id.file_name);
			file_size = (TextView) view.findViewById(R.id.file_size);
			file_state = (TextView) view.findViewById(R.id.file_state);

		}
	}

	//得到的文件的条目
	class ToUserFileViewHolder extends RecyclerView.ViewHolder {
		private SimpleDraweeView headicon;
		private TextView chat_time;
		private LinearLayout file_group;
		//文件名
		private TextView file_name;
		//文件图标
		private SimpleDraweeView file_ext_view;
		private ImageView sendFailImg;
		private FrameLayout file_layout;

		public ToUserFileViewHolder(View view) {
			super(view);
			headicon = (SimpleDraweeView) view.findViewById(R.id.tb_my_user_icon);
			file_ext_view = (SimpleDraweeView) view.findViewById(R.id.file_ext_view);
			chat_time = (TextView) view.findViewById(R.id.mychat_time);
			file_name = (TextView) view.findViewById(R.id.file_name);
			file_group = (LinearLayout) view.findViewById(R.id.file_group);
			file_layout = (FrameLayout) view.findViewById(R.id.file_layout);
			sendFailImg = (ImageView) view.findViewById(R.id.mysend_fail_img);
		}
	}

	//输入的群组位置条目
	class FromUserLocateViewHolder extends RecyclerView.ViewHolder {
		private SimpleDraweeView headicon;
		private TextView tx_contain;

		public FromUserLocateViewHolder(View view) {
			super(view);
			headicon = (SimpleDraweeView) view.findViewById(R.id.tb_other_user_icon);
			tx_contain = (TextView) view.findViewById(R.id.tx_contain);
		}
	}




	//输出的群组位置条目
	class ToUserLocateViewHolder extends RecyclerView.ViewHolder {
		private SimpleDraweeView headicon;
		private TextView tx_contain;

		public ToUserLocateViewHolder(View view) {
			super(view);
			headicon = (SimpleDraweeView) view.findViewById(R.id.tb_my_user_icon);
			tx_contain = (TextView) view.findViewById(R.id.tx_contain);
		}
	}


	@Override
	public int getItemViewType(int position) {
		// The returned value is the model's own type code, which must be one of the ten constants
		// above.
		return models.get(position).getType();
	}


	//加工时间
	@SuppressLint("SimpleDateFormat")
	public String getTime(String nowTime, String beTime) {
		// This stays null when no header should be shown or when parsing fails, because the
		// exception is caught and printed.
		String show_time = null;
		try {
			// Both strings must match yyyy-MM-dd HH:mm:ss, or parse throws and null is returned.
			if (beTime != null) {
				DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date now = df.parse(nowTime);
				Date date = df.parse(beTime);

				long l = now.getTime() - date.getTime();
				// The difference is split into whole days and hours, and min is only the minute
				// part left after those. For example, a gap of 1 hour 0 minutes 30 seconds gives
				// min 0, so no header is shown.
				long day = l / (24 * 60 * 60 * 1000);
				long hour = (l / (60 * 60 * 1000) - day * 24);
				long min = ((l / (60 * 1000)) - day * 24 * 60 - hour * 60);
				// For example, 10:05:00 against 10:02:30 is 150,000 ms, so day 0, hour 0 and min
				// 2, and the header shows. A gap of 59 seconds gives min 0 and null. A negative
				// difference also gives a negative min and null.
				if (min >= 1) {
					show_time = TimeUtil.getChatTimeStr(now.getTime());
				}
			} else {
				DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date now = df.parse(nowTime);
				show_time = TimeUtil.getChatTimeStr(now.getTime());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return show_time;
	}

	@SuppressLint("SimpleDateFormat")
	public static String returnTime() {
		// Uses the same pattern that getTime and getDay parse, so its output can be passed
		// straight back to them.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sDateFormat.format(new Date());
	}

	//返回天数
	@SuppressLint("SimpleDateFormat")
	public String getDay(String date_str) {
		// Returns null when the date is less than one day old, is in the future, or fails to
		// parse.
		String showDay = null;
		String nowTime = returnTime();
		try {
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date now = df.parse(nowTime);
			Date date = df.parse(date_str);
			long l = now.getTime() - date.getTime();
			long day = l / (24 * 60 * 60 * 1000);
			// At least 365 days gives the full yyyy-MM-dd prefix. For example, "2019-03-04
			// 10:00:00" becomes "2019-03-04". Between 1 and 364 days gives characters 5 to 9,
			// which is "03-04".
			if (day >= 365) {
				showDay = date_str.substring(0, 10);
			} else {
				if (day >= 1 && day < 365) {
					showDay = date_str.substring(5, 10);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return showDay;
	}

	//内存加载图片
	public static Bitmap getLoacalBitmap(String url) {
		// Returns null if the file is missing or a read fails. BitmapFactory also returns null for
		// data it cannot decode.
		Bitmap bitmap = null;
		try {
			FileInputStream fis = new FileInputStream(url);
			BufferedInputStream bis = new BufferedInputStream(fis);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[2048];
			int length = 0;
			// The whole file is buffered in memory in 2048-byte chunks before decoding. read
			// returns -1 at the end, which ends the loop.
			while ((length = bis.read(buffer)) > 0){
				out.write(buffer, 0, length);
				out.flush();
			}
			out.close();
			fis.close();
			bis.close();
			byte[] data = out.toByteArray();
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// A sample size above 1 makes the decoder produce a smaller bitmap than the full
			// image, which keeps chat thumbnails light on memory.
			opts.inSampleSize = 3;
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	//暂停播放录音
	public void stopPlayVoice() {
		// This does nothing when voicePlayPosition is -1, so it can be called before any row has
		// played.
		if (voicePlayPosition != -1) {
			// The search runs over the whole activity for the id that was set from the row
			// position. It finds nothing if that row is scrolled off or its holder was recycled.
			View voicePlay = ((Activity) mContext).findViewById(voicePlayPosition);
			if (voicePlay != null) {
				// The position is read again as an adapter index to pick the incoming or outgoing
				// static icon. For this reason it must still be valid in models.
				if (getItemViewType(voicePlayPosition) == FROM_USER_VOICE) {
					voicePlay.setBackgroundResource(R.mipmap.receiver_voice_node_playing003);
				} else {
					voicePlay.setBackgroundResource(R.mipmap.adj);
				}
			}
			// The player is paused and the shared position is reset even when the view was not
			// found.
			MediaManager.pause();
			voicePlayPosition = -1;
		}
	}


	public interface SendErrorListener {
		void onClick(int position);
	}
	//语音为已读
	public interface VoiceIsRead {
		void voiceOnClick(ChatModel model, int position);
	}

}
