/*
 * Binds one ReportModel into a comment row: photo, author, time and content. A delete control
 * appears only when the model's uid equals the session user's uid, and it opens a popup.
 * Confirming calls DailyServer.reportDelete or LoreServer.submitComment, depending on the model's
 * xType, and then closes the popup. The row is tagged with the model.
 */
package com.evvirio.bpm.daily.adapter.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.ImageConfig;
import com.evvirio.bpm.constants.C;
import com.evvirio.bpm.daily.model.ReportModel;
import com.evvirio.bpm.daily.server.DailyServer;
import com.evvirio.bpm.helper.AppSession;
import com.evvirio.bpm.im.utils.ImUtils;
import com.evvirio.bpm.lore.server.LoreServer;
import com.evvirio.bpm.news.server.NewsServer;
import com.facebook.drawee.view.SimpleDraweeView;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * @category 评论列表AdapterViewHolder
 */
@EViewGroup(R.layout.news_comment_item)
public class DailyCommentsAdapterViewHolder extends LinearLayout {
    @ViewById(R.id.linearLayout1)
    public View linearLayout1;
    @ViewById(R.id.news_img)
    public SimpleDraweeView news_img;
    @ViewById(R.id.tvUser)
    public TextView tvUser;
    @ViewById(R.id.tvDate)
    public TextView tvDate;
    @ViewById(R.id.tvMore)
    public TextView tvMore;
    @ViewById(R.id.tvDelete)
    public View tvDelete;
    @ViewById(R.id.btnPraise)
    public Button btnPraise;

    public DailyCommentsAdapterViewHolder(Context context) {
        super(context);
    }

    /**
     * Writes into the child view fields, so these must already be bound; an instance from
     * DailyCommentsAdapterViewHolder_.build has them bound.
     */
    public void show(final ReportModel model) {
        // The photo path is appended to the session server URL; the wave drawable is shown when
        // loading fails.
        ImageConfig.getInitalize().
                setImageWithErrorImage(news_img, AppSession.getInstance().getServerUrl() + model.getPhoto(),
                        R.drawable.wave);


        tvUser.setText(model.getUser());
        tvDate.setText(model.getReportTime());
        tvMore.setText(model.getContent());

        //若用户ID，与当前用户ID一致，则显示删除按钮，否则不显示按钮
        if (model.getUid().equals(AppSession.getInstance().getUser().getUid())) {
            tvDelete.setVisibility(View.VISIBLE);
            tvDelete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    NewsServer server = new NewsServer();
                    final PopupWindow popupWindow;
                    View contentView = View.inflate(
                            DailyCommentsAdapterViewHolder.this.getContext(),
                            R.layout.notify_caozuo,
                            null);
                    // The popup is anchored to the delete view at offset 0,0 and kept final so
                    // both click handlers can close it.
                    popupWindow = ImUtils.windowShow(tvDelete, contentView, 0, 0);
                    ImUtils.showDeleteWindow(contentView, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // xType_01 deletes a daily report by id and count, and xType_02 goes
                            // through LoreServer with token, count, id and a true flag; any other
                            // xType only closes the popup.
                            if (model.getxType() == C.flag.xType_01) {
                                DailyServer.getInstance().
                                        reportDelete(model.getId(), model.getCount());
                            } else if (model.getxType() == C.flag.xType_02) {
                                LoreServer.getInstance().submitComment(model.getToken(), model.getCount(), null, true, model.getId());
                            }
                            popupWindow.dismiss();
                        }
                    }, new
                            OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    popupWindow.dismiss();
                                }
                            }
                    );
                }
            });
        } else {
            tvDelete.setVisibility(View.GONE);
        }
        // The tag gives the bound model back to any code that holds this row view.
        setTag(model);
    }
}
