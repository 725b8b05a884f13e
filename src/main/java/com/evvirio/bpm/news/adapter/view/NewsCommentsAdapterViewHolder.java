/*
 * Binds one comment to a row showing the avatar, user name, date and a comment body rendered from
 * HTML. For the current user's own comments, a delete control opens a popup. Its confirm button
 * dismisses the popup and asks NewsServer to delete the comment, while its cancel button only
 * dismisses the popup.
 */
package com.evvirio.bpm.news.adapter.view;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.ImageConfig;
import com.evvirio.bpm.common.utils.ImageUtils;
import com.evvirio.bpm.im.utils.ImUtils;
import com.evvirio.bpm.news.model.BpmComments;
import com.evvirio.bpm.news.server.NewsServer;
import com.facebook.drawee.view.SimpleDraweeView;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(resName = "news_comment_item")
public class NewsCommentsAdapterViewHolder extends LinearLayout
{
    @ViewById(resName = "linearLayout1")
    public View linearLayout1;
    @ViewById(resName = "news_img")
    public SimpleDraweeView news_img;
    @ViewById(resName = "tvUser")
    public TextView tvUser;
    @ViewById(resName = "tvDate")
    public TextView tvDate;
    @ViewById(resName = "tvMore")
    public TextView tvMore;
    @ViewById(resName = "tvDelete")
    public View tvDelete;
    @ViewById(resName = "btnPraise")
    public Button btnPraise;

    public NewsCommentsAdapterViewHolder(Context context)
    {

        super(context);
    }

    /**
     * id is passed on as the first argument of deleteComment, alongside the comment's own id.
     */
    public void show(final BpmComments model, final String id)
    {
        ImageConfig.getInitalize().setImageWithErrorImage(news_img, ImageUtils.getPictureUrl(model.getPhoto()), R.drawable.wave);
        tvUser.setText(model.getUserName());
        tvDate.setText(model.getDate());
        // Html.fromHtml turns markup in the comment into styled text instead of showing the raw
        // tags.
        tvMore.setText(Html.fromHtml(model.getComment()));
        // Both branches set the delete control's visibility, so a reused row does not keep it from
        // an earlier comment.
        if(model.isSelf())
        {
            tvDelete.setVisibility(View.VISIBLE);
            tvDelete.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // A server object and a popup are created on each tap; the popup is anchored
                    // to tvDelete with zero offsets.
                    final NewsServer server = new NewsServer();
                    View deleteView = View.inflate(getContext(), R.layout.notify_caozuo,null);
                    final PopupWindow popupWindow = ImUtils.windowShow(tvDelete, deleteView, 0.0F, 0.0F);
                    ImUtils.showDeleteWindow(deleteView, new OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            popupWindow.dismiss();
                            // The popup is closed first, then the deletion is requested with the
                            // id given to show and the comment's id.
                            server.deleteComment(id,model.getId());
                        }
                    }, new OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            popupWindow.dismiss();
                        }
                    });
                }
            });
        }
        else
        {
            tvDelete.setVisibility(View.GONE);
        }
        setTag(model);
    }
}
