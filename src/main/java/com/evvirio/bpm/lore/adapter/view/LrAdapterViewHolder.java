/*
 * Renders one row of a list of LrCloud items together with an expandable bottom action panel.
 * AndroidAnnotations inflates bpm_lr_item, injects the @ViewById fields and then calls afterViews,
 * which arms the one-time panel build. Each show call fills the title and date for the given
 * action, sets the icon, collapses an open panel and stores the model as the view tag. The arrow
 * toggles the panel with an animation. Each panel button posts a LoreOperatorClick event carrying
 * its index and the row's current tag.
 */
package com.evvirio.bpm.lore.adapter.view;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.EventHelper;
import com.evvirio.bpm.common.ImageConfig;
import com.evvirio.bpm.common.utils.CLJUtils;
import com.evvirio.bpm.custom.rxtools.RxAnimationUtils;
import com.evvirio.bpm.custom.rxtools.RxDeviceUtils;
import com.evvirio.bpm.lore.model.LrCloud;
import com.facebook.drawee.view.SimpleDraweeView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.lang.StringUtils;

@EViewGroup(R.layout.bpm_lr_item)
public class LrAdapterViewHolder extends LinearLayout implements View.OnClickListener {
    @ViewById(resName = "ivComm")
    public SimpleDraweeView ivComm;
    @ViewById(resName = "tv_column")
    public TextView tv_column;
    @ViewById(resName = "tvDate")
    public TextView tvDate;
    @ViewById(resName = "llMenuBottom")
    public LinearLayout llMenuBottom;
    @ViewById(resName = "ibArrow")
    public TextView ibArrow;
    /**
     * True while the bottom panel is expanded; toggled by the arrow and cleared when an open row
     * is rebound.
     */
    private boolean show = false;
    private Typeface font;
    /**
     * Set once views are injected and cleared after the first panel build, so panel buttons are
     * created once per view; later binds, even with another action, keep the first set.
     */
    private boolean resume = false;
    private String[] operateArr;

    public LrAdapterViewHolder(Context context) {
        super(context);
        // The icon font is loaded from assets for each row instance and applied to the arrow and
        // to each panel button's glyph.
        font = Typeface.createFromAsset(getContext().getAssets(), "fonts/apexinfofont.ttf");
    }

    @AfterViews
    public void afterViews() {
        resume = true;
    }

    public void show(LrCloud model, String action) {
        // The action chooses the title, the date source and the button count passed to
        // setMorePanel: 3 for loreLiberary, loadNext and loadSecond, 2 for LOAD_RECYCLE, 1 for
        // loadMSNext and LOAD_MYSHARE, and none for LOAD_SHARETOME. An unknown action fills no
        // text but still sets the icon and tag.
        switch (action) {
            case "loreLiberary":
                tv_column.setText(model.getName());
                // The date view is only made visible when there is a date to show.
                if (StringUtils.isNotEmpty(model.getModifyDate())) {
                    tvDate.setVisibility(View.VISIBLE);
                    tvDate.setText(model.getModifyDate());
                }
                setMorePanel(action, 3, model);
                break;
            case "loadNext":
                tv_column.setText(model.getName());
                if (StringUtils.isNotEmpty(model.getModifyDate())) {
                    tvDate.setVisibility(View.VISIBLE);
                    tvDate.setText(model.getModifyDate());
                }
                setMorePanel(action, 3, model);
                break;
            case "loadMSNext":
                tv_column.setText(model.getName());
                if (StringUtils.isNotEmpty(model.getModifyDate())) {
                    tvDate.setVisibility(View.VISIBLE);
                    tvDate.setText(model.getModifyDate());
                }
                setMorePanel(action, 1, model);
                break;
            case "loadSecond":
                tv_column.setText((model.getName()));
                if (StringUtils.isNotEmpty(model.getModifyDate())) {
                    tvDate.setVisibility(View.VISIBLE);
                    tvDate.setText(model.getModifyDate());
                }
                setMorePanel(action, 3, model);
                break;
            case "LOAD_SHARETOME":
                // Shared-with-me rows show the file name followed by the sharer, use the share
                // time as the date, and never set up the panel or the arrow.
                String PARTICIPATOR = "(分享者 " + model.getUserName() + ")";
                tv_column.setText(model.getFileName() + PARTICIPATOR);
                if (StringUtils.isNotEmpty(model.getShareTime())) {
                    tvDate.setVisibility(View.VISIBLE);
                    tvDate.setText(model.getShareTime());
                }
                break;
            case "LOAD_MYSHARE":
                // My-share rows show the recipient after the file name and get a single panel
                // button.
                String PARTICIPATOR2 = "(分享给 " + model.getParticipator() + ")";
                tv_column.setText(model.getFileName() + PARTICIPATOR2);
                if (StringUtils.isNotEmpty(model.getShareTime())) {
                    tvDate.setVisibility(View.VISIBLE);
                    tvDate.setText(model.getShareTime());
                }
                setMorePanel(action, 1, model);
                break;
            case "LOAD_RECYCLE":
                tv_column.setText(model.getName());
                if (StringUtils.isNotEmpty(model.getModifyDate())) {
                    tvDate.setVisibility(View.VISIBLE);
                    tvDate.setText(model.getModifyDate());
                }
                setMorePanel(action, 2, model);
                break;
        }
          /*判断类型*/
        ImageConfig.getInitalize().loadGifPicInApp(ivComm, ImageConfig.getIcon(model.getType() == 2 ? "fileg" : "dira"));
        // A recycled row may still show the previous item's open panel, so it is collapsed and the
        // arrow reset to its collapsed glyph before the new item appears.
        if (show && ibArrow.getVisibility() == View.VISIBLE) {
            show = false;
            ibArrow.setText(CLJUtils.decodeUnicode("e64f"));
            RxAnimationUtils.performAnim(llMenuBottom, false, 160, 350);
        }
        // The panel's click handlers read this tag, so they report the item bound most recently,
        // not the one present when the buttons were built.
        setTag(model);
    }

    /**
     * Builds the panel and styles the arrow only on the first bind after afterViews; the arrow
     * then becomes visible, and its clicks come to this view's onClick.
     */
    private void setMorePanel(String action, int b, LrCloud model) {
        if (resume && action != "loreLiberary") {
            slideBottom(action, b, model);
            resume = false;
            ibArrow.setVisibility(View.VISIBLE);
            ibArrow.setTypeface(font);
            ibArrow.setTextSize(18);
            ibArrow.setTextColor(getContext().getResources().getColor(R.color.bpm_default_color));
            ibArrow.setText(CLJUtils.decodeUnicode("e64f"));
            ibArrow.setOnClickListener(this);
        }
    }

    /**
     * Adds b equal-width buttons to llMenuBottom, each a glyph above a label; the click event
     * reports the button index, not its label.
     */
    private void slideBottom(final String action, int b, final LrCloud model) {
        for (int i = 0; i < b; i++) {
            final int type = i;
            LinearLayout ll = new LinearLayout(getContext());
            ll.setOrientation(LinearLayout.VERTICAL);
            final TextView tvTop = new TextView(getContext());
            final TextView tvBottom = new TextView(getContext());
            tvTop.setTypeface(font);
            tvTop.setTextSize(25);
            tvTop.setTextColor(getContext().getResources().getColor(R.color.bpm_default_color));
            // Index 0 is rename, or modify for type-2 items, in loadNext and loadSecond, and
            // recover in LOAD_RECYCLE. Every other action gets the cancel-share label, including
            // the single button of loadMSNext and LOAD_MYSHARE.
            if (type == 0) {
                if (action.equals("loadNext") || action.equals("loadSecond")) {
                    if (model.getType() == 2) {
                        tvBottom.setText(getContext().getString(R.string.modify));
                        tvTop.setText(CLJUtils.decodeUnicode("e611"));
                    } else {
                        tvBottom.setText(getContext().getString(R.string.rename));
                        tvTop.setText(CLJUtils.decodeUnicode("e611"));
                    }
                } else if (action.equals("LOAD_RECYCLE")) {
                    tvBottom.setText(getContext().getString(R.string.recover));
                    tvTop.setText(CLJUtils.decodeUnicode("e65b"));
                } else {
                    tvBottom.setText("取消分享");
                    tvTop.setText(CLJUtils.decodeUnicode("e65b"));
                }

            } else if (type == 1) {
                // Index 1 is delete wherever two or more buttons are built; index 2, share, exists
                // only when b is 3.
                if (action.equals("LOAD_RECYCLE")) {
                    tvBottom.setText(getContext().getString(R.string.delete));
                    tvTop.setText(CLJUtils.decodeUnicode("e609"));
                } else {
                    tvBottom.setText(getContext().getString(R.string.delete));
                    tvTop.setText(CLJUtils.decodeUnicode("e609"));
                }
            } else if (type == 2) {
                tvBottom.setText(getContext().getString(R.string.share));
                tvTop.setText(CLJUtils.decodeUnicode("e644"));
            }
            ll.setGravity(Gravity.CENTER);
            ll.addView(tvTop);
            ll.addView(tvBottom);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ll.getLayoutParams();
            // Each button takes an equal share of the screen width: 1080 px with b = 3 gives 360
            // px per button.
            LinearLayout.LayoutParams llLayoutParams = new LinearLayout.LayoutParams(RxDeviceUtils.getScreenWidth(getContext()) / b, LayoutParams.WRAP_CONTENT);
            ll.setLayoutParams(llLayoutParams);
            ll.setBackgroundResource(R.drawable.clj_recycler_bg);
            ll.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventData eventData = new EventData("LoreOperatorClick");
                    // The loop index is captured as a final copy, so each listener keeps its own
                    // value after the loop moves on.
                    eventData.put("type", type);
                    // The row's current item (its tag), not the one it was built for.
                    eventData.put("model", getTag());
                    EventHelper.post(eventData);
                }
            });
            tvTop.setGravity(Gravity.CENTER);
            tvBottom.setGravity(Gravity.CENTER);
            llMenuBottom.setGravity(Gravity.CENTER);
            llMenuBottom.addView(ll);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the arrow's clicks are handled here; show is flipped first, so the glyph and the
        // animation direction both follow the new state.
        switch (view.getId()) {
            case R.id.ibArrow:
                show = !show;
                if (!show) {
                    ibArrow.setText(CLJUtils.decodeUnicode("e64f"));
                } else {
                    ibArrow.setText(CLJUtils.decodeUnicode("e654"));
                }

                RxAnimationUtils.performAnim(llMenuBottom, show, 160, 350);
                break;
        }
    }
}
