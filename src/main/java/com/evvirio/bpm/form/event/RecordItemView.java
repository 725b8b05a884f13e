/*
 * Renders one Record as a list row in one of two layouts, chosen by the RecordDefine. When the
 * define asks for all columns, the row shows a single auto-fit HTML text built from the define's
 * template or from title:value pairs. Otherwise it fills separate code, display, extra-field and
 * photo views. setModel must run after the views are bound, and it sets visibility on each view it
 * shows or hides, so a reused row does not keep state from a previous record.
 */
package com.evvirio.bpm.form.event;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.helper.AppSession;
import com.evvirio.bpm.model.form.Record;
import com.evvirio.bpm.model.form.RecordDefine;
import com.evvirio.bpm.object.adapter.view.LBXTemplateFactory;
import com.facebook.drawee.view.SimpleDraweeView;

import me.grantland.widget.AutofitTextView;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.lang.StringUtils;

/**
 * 记录查询的明细数据格式
 */
@EViewGroup(R.layout.record_item)
public class RecordItemView extends FrameLayout {

    @ViewById(R.id.tvCodeCol)
    public TextView tvCodeCol;//编号列
    @ViewById(R.id.tvDisplayCol)
    public TextView tvDisplayCol;//显示列内容
    @ViewById(R.id.tvAdditionalCol)
    public TextView tvAdditionalCol;//附加列内容
    @ViewById(R.id.ivPhoto)
    public SimpleDraweeView ivPhoto;//头像列

    /**
     * 记录
     */
    @ViewById(R.id.recordContainer)
    public ViewGroup recordContainer;

    /**
     * 模板
     */
    @ViewById(R.id.tvRecordTpl)
    public AutofitTextView tvTpl;

    public RecordItemView(Context context) {
        this(context, null);
    }

    public RecordItemView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void setModel(Record data, RecordDefine define) {
        if (define.isDisplayAllCols()) {
            recordContainer.setVisibility(GONE);
            tvTpl.setVisibility(VISIBLE);
            // A non-empty template takes precedence; LBXTemplateFactory renders it against the
            // record, and the output is read as HTML.
            if (StringUtils.isNotEmpty(define.getTpl())) {
                tvTpl.setText(Html.fromHtml(LBXTemplateFactory.getInstance().renderTpl(define.getTpl(), data)));
            } else {
                StringBuilder sb = new StringBuilder();
                for (RecordDefine.Field field : define.getFields()) {
                    String fv = data.get(field.getName());
                    // Fields with an empty value or the literal text null are skipped; for fields
                    // Name=Ann and Dept=null the text becomes Name:Ann followed by a space.
                    if (!StringUtils.isNotEmpty(fv) || "null".equals(fv)) {
                        continue;
                    }
                    sb.append(field.getTitle())
                            .append(":")
                            .append(data.get(field.getName()))
                            .append(" ");
                }
                tvTpl.setText(Html.fromHtml(sb.toString()));
            }
        } else {
            tvTpl.setVisibility(GONE);
            recordContainer.setVisibility(VISIBLE);
            // Column names come from the define, and values are looked up in the record by those
            // names.
            String codeColVal = data.get(define.getCodeCol());
            String displayColVal = data.get(define.getDisplayCol());
            StringBuffer sb = new StringBuffer();
            String photoField = null;
            if (define.getFields() != null && !define.getFields().isEmpty()) {
                for (RecordDefine.Field field : define.getFields()) {
                    // 801: 照片字段
                    if (field.getBizType() == 801) {
                        // If several fields have bizType 801, the last one becomes the photo
                        // field; photo fields never go into the extra text.
                        photoField = field.getName();
                    } else {
                        // Every other field adds its value and a space, in the define's field
                        // order.
                        sb.append(data.get(field.getName()));
                        sb.append(" ");
                    }
                }
            }
            // With no non-photo fields the buffer stays empty and the extra line is hidden.
            if (StringUtils.isEmpty(sb.toString())) {
                tvAdditionalCol.setVisibility(GONE);
            } else {
                tvAdditionalCol.setVisibility(VISIBLE);
                tvAdditionalCol.setText(sb.toString());
            }

            // The code line is hidden when the value is empty or when the code column is named
            // exactly ID.
            if (StringUtils.isEmpty(codeColVal) || "ID".equals(define.getCodeCol())) {
                tvCodeCol.setVisibility(GONE);
            } else {
                tvCodeCol.setVisibility(VISIBLE);
                tvCodeCol.setText(codeColVal);
            }

            if (StringUtils.isEmpty(displayColVal)) {
                tvDisplayCol.setVisibility(GONE);
            } else {
                tvDisplayCol.setVisibility(VISIBLE);
                tvDisplayCol.setText(displayColVal);
            }
            if (StringUtils.isNotEmpty(photoField)) {
                String photoCode = data.getPictureCode(photoField);
                if (StringUtils.isNotEmpty(photoCode)) {
                    ivPhoto.setVisibility(VISIBLE);
                    // The image address is the session's server URL, then Picture?, then the
                    // picture code, with no separator added between them.
                    StringBuilder imageUrl = new StringBuilder(AppSession.getInstance().getServerUrl());
                    imageUrl.append("Picture?").append(photoCode);
                    ivPhoto.setImageURI(Uri.parse(imageUrl.toString()));
                } else {
                    ivPhoto.setVisibility(GONE);
                }
            } else {
                ivPhoto.setVisibility(GONE);
            }
        }
    }
}
