/*
 * Row for one communication entry showing the poster's avatar, name, date, state and subject, plus
 * an icon for a nested invitation. setData fills the row from a CommunicationResponse and resets
 * any nested view left from earlier data. A tap on the icon shows the nested invitation as a
 * WfCommGroupView. subInvition and initSub carry state from setData to those taps.
 */
package com.evvirio.bpm.form;

import android.content.Context;
import android.text.Html;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.ImageConfig;
import com.evvirio.bpm.form.model.CommInvition;
import com.evvirio.bpm.form.model.CommunicationResponse;
import com.evvirio.bpm.helper.AppSession;
import com.facebook.drawee.view.SimpleDraweeView;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.lang.StringUtils;

@EViewGroup(R.layout.cell_comm_item)
public class WfCommItemView extends LinearLayout implements View.OnClickListener{

    @ViewById(R.id.ivHeader)
    public SimpleDraweeView ivHeader;
    @ViewById(R.id.tvUsername)
    public TextView tvUsername;
    @ViewById(R.id.tvTime)
    public TextView tvTime;
    @ViewById(R.id.tvSubject)
    public TextView tvSubject;
    @ViewById(R.id.tvState)
    public TextView tvState;
    @ViewById(R.id.ivComm)
    public ImageView ivComm;
    @ViewById(R.id.detailContainer)
    public ViewGroup detailContainer;
    @ViewById(R.id.subContainer)
    public LinearLayout subContainer;
    @ViewById(R.id.tvSubjectMore)
    public TextView  tvSubjectMore;

    private CommInvition subInvition;
    /**
     * True once a nested group view sits in subContainer; setData clears it.
     */
    private boolean initSub;

    public WfCommItemView(Context context) {
        super(context);
    }

    public WfCommItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(final CommunicationResponse data){
        // The user name is HTML-decoded before the colon is appended.
        tvUsername.setText(Html.fromHtml(data.getUserName())+":");
        // A status equal to this literal shows as a blank label; any other status is shown as
        // given.
        tvState.setText("未回复".equals(data.getStatus()) ? "" : data.getStatus() );
        tvTime.setText(data.getDate());

        TextPaint tp = tvSubject.getPaint();
        tp.setFakeBoldText(true);

        ivComm.setVisibility(data.getInvition() != null ? VISIBLE : GONE);

        // The photo value is appended after "/Picture?" on the server URL, so a photo of "id=7"
        // gives serverUrl + "/Picture?id=7"; a failed load shows R.drawable.unknown.
        String photo = AppSession.getInstance().getServerUrl() + String.format("/Picture?%s",data.getPhoto());
        ImageConfig.getInitalize().setImageWithErrorImage(ivHeader,
                photo,R.drawable.unknown);

        // The listener is attached only when the icon is visible, which is only when the response
        // has an invitation.
        if(ivComm.getVisibility() == VISIBLE ) ivComm.setOnClickListener(this);

        subInvition = data.getInvition();
        // A nested view built for earlier data is removed and hidden, so the next tap builds one
        // for the new invitation.
        if(initSub){
            subContainer.removeAllViews();
            subContainer.setVisibility(GONE);
            initSub = false;
        }

        // Posted so that getWidth returns the laid-out width. If the measured subject text is
        // wider, tvSubject is hidden and tvSubjectMore shows it in bold instead; for example, 300
        // px of text in a 250 px view switches over. A null subject measures as empty and stays in
        // tvSubject.
        tvSubject.post(new Runnable() {
            @Override
            public void run() {
                int mTextViewWidth = (int) tvSubject.getPaint().measureText(StringUtils.defaultString(data.getSubject()));
                int width = tvSubject.getWidth();
                if (mTextViewWidth > width) {
                    tvSubject.setVisibility(GONE);
                    tvSubjectMore.setVisibility(VISIBLE);
                    tvSubjectMore.getPaint().setFakeBoldText(true);
                    tvSubjectMore.setText(data.getSubject());
                } else {
                    tvSubject.setText(data.getSubject());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if( v == ivComm && subInvition != null ){
            showSubInvition();
        }
    }

    private void showSubInvition() {
        // The nested view is built on the first tap after setData; later taps just toggle its visibility.
        if(!initSub){
            WfCommGroupView subview = WfCommGroupView_.build(getContext());
            subview.setData(subInvition);

            subview.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
            subContainer.addView(subview);
            initSub = true;
            subContainer.setVisibility(VISIBLE);
        }else {
            subContainer.setVisibility(subContainer.getVisibility()==VISIBLE?GONE:VISIBLE);
        }
    }

}
