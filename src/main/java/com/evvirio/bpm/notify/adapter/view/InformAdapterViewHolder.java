/*
 * A list row for one notification. It shows an unread marker, title, time and content. A long
 * press opens a popup whose delete button removes the notification locally and posts
 * "zhihuidatachange". A click on a row with exactly one JSON operation builds a query string from
 * that operation's params, posts it in an "infoClick" event and tells NotifyServer to change that
 * notification.
 */
package com.evvirio.bpm.notify.adapter.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.EventHelper;
import com.evvirio.bpm.notify.db.dao.NotifyDao;
import com.evvirio.bpm.notify.db.model.NotifyModel;
import com.evvirio.bpm.notify.server.NotifyServer;

import java.util.Iterator;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.lang.StringUtils;

@EViewGroup(R.layout.notify_zhihui_item)
public class InformAdapterViewHolder extends LinearLayout implements
		View.OnLongClickListener, View.OnClickListener {
	@ViewById(R.id.ivNews)
	public ImageView ivNews;
	@ViewById(R.id.tvTitle)
	public TextView tvTitle;
	@ViewById(R.id.tvContent)
	public TextView tvContent;
	@ViewById(R.id.tvTime)
	public TextView tvTime;
	@ViewById(R.id.rlItem)
	public View rlItem;
	/**
	 * The last bound model; the listeners read it at event time, so a recycled row acts on its
	 * current item.
	 */
	private NotifyModel model;
	private NotifyDao mNotifyDao = new NotifyDao();

	public InformAdapterViewHolder(Context context) {
		super(context);
	}

	public void show(NotifyModel model) {
		this.model = model;
		int read = model.Read;
		// Read 0 means unread, so the marker shows; otherwise it stays invisible but keeps its
		// space.
		ivNews.setVisibility(read == 0 ? View.VISIBLE : View.INVISIBLE);
		tvTitle.setText(model.Title);
		tvTime.setText(model.SendTime);
		tvContent.setText(model.Content);

		rlItem.setOnLongClickListener(this);
		rlItem.setOnClickListener(this);
	}

	private void showDeleteWindow() {
		View v = View.inflate(getContext(), R.layout.notify_caozuo, null);
		int[] location = new int[2];
		this.getLocationInWindow(location);
		final PopupWindow popupWindow = new PopupWindow(v,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, false);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchInterceptor(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch outside the popup closes it and consumes the event.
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
				// Deletes by the model's id, then posts an event so listeners can reload the list.
				mNotifyDao.deleteNotify(model.getId());
				EventHelper.post(new EventData("zhihuidatachange"));
				
			}
		});

		View resend = v.findViewById(R.id.btnResend);
		// Resend does not apply to notifications, so it is hidden.
		resend.setVisibility(View.GONE);

		// measure(0, 0) asks for the content's natural size so it can be placed before it is
		// shown.
		popupWindow.getContentView().measure(0, 0);
		// Centres the popup over the row's width and places it just above the row's top. A
		// 720-wide row and a 200-wide popup give x 260; a row top at 500 and a popup height of 80
		// give y 420.
		int x = (this.getMeasuredWidth() - popupWindow.getContentView()
				.getMeasuredWidth()) / 2;
		int y = location[1] - popupWindow.getContentView().getMeasuredHeight();
		popupWindow.showAtLocation(this, Gravity.NO_GRAVITY, x, y);
	}

	@Override
	public boolean onLongClick(View v) {
		showDeleteWindow();
		return true;
	}

	@Override
	public void onClick(View v) {
		// Only rows with operations react. The unread marker is hidden before parsing, so it stays
		// hidden even if parsing fails.
		if (!StringUtils.isEmpty(model.Operates)) {
			ivNews.setVisibility(View.INVISIBLE);
			try {

				JSONArray array = JSON.parseArray(model.Operates);
				// Only a single operation is handled; arrays of any other size do nothing.
				if (array.size() == 1) {

					StringBuilder sb = new StringBuilder();
					JSONObject paramsJson = array.getJSONObject(0)
							.getJSONObject("params");
					// Builds name=value pairs joined by "&", trimming the trailing one. Params
					// {a:1, b:2} give "a=1&b=2", in keySet order.
					Iterator<String> iter = paramsJson.keySet().iterator();
					while (iter.hasNext()) {
						String name = iter.next();
						String value = paramsJson.getString(name);
						sb.append(String.format("%s=%s&", name, value));
					}
					if (sb.length() != 0) {
						sb.deleteCharAt(sb.length() - 1);
					}
					EventData data = new EventData("infoClick");
					data.put("OperateParams", sb.toString());
					data.put("NotiID", model.NotiID);
					EventHelper.post(data);
					
					NotifyServer notifyServer=new NotifyServer();
					notifyServer.changeNotify(model.NotiID);
				}
			} catch (Exception ex) {
				
			}
		}
	}
}
