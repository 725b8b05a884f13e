/*
 * Binds one Feed into a list row: avatar, name, relative time, text with faces, optional image,
 * the forwarded source feed and the poll container. show stores the feed in mModel, and the button
 * handlers read it later. Forward and comment clicks post "openinput" events for an input panel
 * elsewhere. Delete opens a confirmation popup whose button calls back into onClick, which sends
 * FeedServer.delFeed. Results come back only as events, never to this view directly.
 */
package com.evvirio.bpm.feed.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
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
import com.evvirio.bpm.feed.model.FeedTopic;
import com.evvirio.bpm.feed.server.FeedServer;
import com.evvirio.bpm.helper.AppSession;
import com.facebook.drawee.view.SimpleDraweeView;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.lang.StringUtils;

@EViewGroup(R.layout.feed_item)
public class FeedItemView extends LinearLayout implements View.OnClickListener {

    @ViewById(R.id.ivHeader)
    public SimpleDraweeView ivHeader;
    //姓名
    @ViewById(R.id.tvUsername)
    public TextView tvUsername;
    //时间
    @ViewById(R.id.tvTime)
    public TextView tvTime;

    @ViewById(R.id.tvContent)
    public TextView tvContent;

    @ViewById(R.id.ivImage)
    public SimpleDraweeView ivImage;

    @ViewById(R.id.srcFeedContainer)
    public LinearLayout srcFeedContainer;
    @ViewById(R.id.txtSrcFeed)
    public TextView txtSrcFeed;
    @ViewById(R.id.ivImageSrcFeed)
    public SimpleDraweeView ivImageSrcFeed;

    @ViewById(R.id.btnDelete)
    public Button btnDelete;

    @ViewById(R.id.btnForward)
    public Button btnForward;
    @ViewById(R.id.btnComment)
    public Button btnComment;

    @ViewById(R.id.feedDetail)
    public FrameLayout feedDetailContainer;

    /**
     * Delete requests go through this instance. Their outcome returns as
     * "delfeed_ok"/"delfeed_fail" events, not to this view.
     */
    private FeedServer mFeedServer = new FeedServer();

    /**
     * Set by show and read by every button handler, so show must run before any button is clicked.
     */
    private Feed mModel;
    private OperatorPopWindow mOperatorPopWindow;

    public FeedItemView(Context context) {
        this(context, null);
    }

    public FeedItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The popup is created once per row and rebound for each delete confirmation.
        mOperatorPopWindow = new OperatorPopWindow(context);
    }

    /**
     * Replaces whatever the detail container holds with a new poll view at full width. show only
     * ever hides this container, so a row with a topic becomes visible through this method.
     */
    public void showToptic(FeedTopic topic) {
        feedDetailContainer.setVisibility(VISIBLE);
        feedDetailContainer.removeAllViews();

        FeedTopicGroup topicGroup = FeedTopicGroup_.build(getContext());
        topicGroup.setFeedTopic(topic);

        feedDetailContainer.addView(topicGroup, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    }


    private void gotoShowSrcImage(String smallImageUrl, String bigImageUrl) {

        ShowSrcImageActivity_.intent(getContext()).extra("smallImageUrl", smallImageUrl).extra("bigImageUrl", bigImageUrl).start();
    }

    public void show(Feed model) {
        mModel = model;

        // The avatar URL is the server base plus the actor's image path plus a v parameter. That
        // parameter is the MD5 of "actorId.actorAccount", e.g. actor 7 with account "li" hashes
        // "7.li", so the URL changes with the actor's id or account.
        String url = AppSession.getInstance().getServerUrl() + model.getActorImage() +
                String.format("&v=%s", Utils.getMd5String(model.getActorId() + "." + model.getActorAccount()));

        ImageConfig config = ImageConfig.getInitalize();
        config.setImageWithErrorImage(ivHeader, url, R.drawable.unknown);

        tvUsername.setText(model.getActorName());
        tvTime.setText(FeedHelper.getInstance().calulateTime(model.getCreateTime()));
        tvContent.setText(FeedHelper.getInstance().convertFace(model.getSubject()));

        // When there is no thumbnail, ivImage is hidden, so a reused row does not keep the
        // previous feed's image.
        if (StringUtils.isNotEmpty(model.getEncThumbnailImgUrl())) {

            final String smallUrl = model.getEncThumbnailImgUrl();
            final String bigUrl = model.getEncOriginalImgUrl();

            ivImage.setVisibility(VISIBLE);
            // The click listener captures both thumbnail and original URLs at bind time and opens
            // the image viewer with them.
            ivImage.setImageURI(Uri.parse(AppSession.getInstance().getServerUrl() + model.getEncThumbnailImgUrl()));
            ivImage.setClickable(true);
            ivImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoShowSrcImage(smallUrl, bigUrl);
                }
            });
        } else {
            ivImage.setVisibility(GONE);
        }

        //判断如果它是转发的分享
        if (model.getSrcFeedId() > 0) {
            srcFeedContainer.setVisibility(VISIBLE);
            if (model.getTopicId() <= 0) {
                feedDetailContainer.setVisibility(GONE);
            }
            final Feed srcFeed = model.getSrcFeed();

            if (srcFeed != null) {


                final String src_smallUrl = srcFeed.getEncThumbnailImgUrl();
                final String src_bigUrl = srcFeed.getEncOriginalImgUrl();

                // The source line shows the source actor's name in a blue HTML font tag, then the
                // subject, with convertFace applied to the whole string.
                txtSrcFeed.setText(FeedHelper.getInstance().convertFace(String.format("<font color='#106dd6'>%s</font>:%s",
                        srcFeed.getActorName(), srcFeed.getSubject())));

                // Whether an image exists is judged by the image name, but the thumbnail URL is
                // what gets loaded. A source without an image but with a topic shows the vote_pic
                // placeholder instead.
                if (StringUtils.isNotEmpty(srcFeed.getImgName())) {
                    ivImageSrcFeed.setImageURI(Uri.parse(AppSession.getInstance().getServerUrl() + srcFeed.getEncThumbnailImgUrl()));
                    ivImageSrcFeed.setVisibility(VISIBLE);
                    ivImageSrcFeed.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            gotoShowSrcImage(src_smallUrl, src_bigUrl);
                        }
                    });
                    ivImageSrcFeed.setClickable(true);
                } else {
                    if (srcFeed.getTopicId() > 0) {
                        ivImageSrcFeed.setVisibility(VISIBLE);
                        ivImageSrcFeed.setImageResource(R.drawable.vote_pic);
                    } else {
                        ivImageSrcFeed.setVisibility(GONE);
                    }
                }

                // Tapping the source posts "showFeedDetail" with the source feed. Opening it is
                // left to whoever listens.
                srcFeedContainer.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventData data = new EventData("showFeedDetail");
                        data.put("feed", srcFeed);

                        EventHelper.post(data);
                    }
                });
            } else {
                // The source feed is gone. The listener is cleared so that a reused row does not
                // open an earlier feed's source.
                txtSrcFeed.setText("此分享已被原作者删除");
                ivImageSrcFeed.setVisibility(GONE);
                srcFeedContainer.setOnClickListener(null);
            }
        } else {
            srcFeedContainer.setVisibility(GONE);

            /** 判断是投票的分享: the poll is kept, whichever of the two answers came first */
            if (model.getTopicId() <= 0) {
                feedDetailContainer.setVisibility(GONE);
            }

        }

        // With a count of 0 the label is plain; otherwise the count is appended, e.g. 3 comments
        // give "评论(3)".
        if (model.getCommentCount() == 0) {
            btnComment.setText("评论");
        } else {
            btnComment.setText(String.format("评论(%s)", model.getCommentCount()));
        }

        if (model.getForwardCount() == 0) {
            btnForward.setText("转发");
        } else {
            btnForward.setText(String.format("转发(%s)", model.getForwardCount()));
        }

        // Delete is shown only on the current user's own feeds. equals is called on actorId, so it
        // must not be null.
        btnDelete.setVisibility(model.getActorId().equals(AppSession.getInstance().getUser().getUid()) ? View.VISIBLE : View.GONE);

    }

    @Click(R.id.btnDelete)
    public void clickDelete() {
        createDeleteFeedOperator();
    }

    /**
     * Opens the input panel in forward mode, pre-filled with "//@" plus the actor's name, a colon
     * and the subject, and passes the feed id along.
     */
    @Click(R.id.btnForward)
    public void clickForword() {


        EventData data = new EventData("openinput");
        data.put("feedtype", "feedforward");
        data.put("text", String.format("//@%s:%s", mModel.getActorName(), mModel.getSubject()));
        data.put("feedid", mModel.getId());
        EventHelper.post(data);

    }


    /**
     * Opens the same input panel in comment mode, with no pre-filled text.
     */
    @Click(R.id.btnComment)
    public void clickComment() {
        EventData data = new EventData("openinput");
        data.put("feedtype", "feedcomment");
        data.put("feedid", mModel.getId());
        EventHelper.post(data);
    }

    /**
     * The confirm button's listener is this view, so confirming reaches onClick below.
     */
    private void createDeleteFeedOperator() {
        TextView titleView = (TextView) View.inflate(getContext(), R.layout.operator_list_default, null);
        titleView.setText(R.string.feed_del);
        Button button = (Button) View.inflate(getContext(), R.layout.operator_list_warning, null);
        button.setText(R.string.is_delete);
        button.setOnClickListener(this);

        mOperatorPopWindow.bindButton(titleView, button);
        mOperatorPopWindow.show();
    }

    /**
     * Registered only on the popup's confirm button, since the image and source views use their
     * own listeners. It sends the delete and closes the popup, and the result arrives later as an
     * event.
     */
    @Override
    public void onClick(View v) {

        // 删除

        //提交后台

        mFeedServer.delFeed(mModel);

        mOperatorPopWindow.dismiss();
    }
}
