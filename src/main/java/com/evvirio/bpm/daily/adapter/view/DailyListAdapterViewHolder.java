/*
 * Binds one ReportModel into a daily list row: a short date, the content as HTML, the full report
 * time, the praise, attachment and comment counts, and the model as the row's tag.
 */
package com.evvirio.bpm.daily.adapter.view;

import android.content.Context;
import android.text.Html;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.daily.model.ReportModel;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.lang.StringUtils;

/**
 * @category 日报列表AdapterViewHolder
 */
@EViewGroup(R.layout.bpm_daily_list_item)
public class DailyListAdapterViewHolder extends LinearLayout {
    @ViewById(R.id.tx_date)
    public TextView tx_date;
    @ViewById(R.id.tvContent)
    public TextView tvContent;
    @ViewById(R.id.tv_time)
    public TextView tv_time;
    @ViewById(R.id.tvComment)
    public TextView tvComment;
    @ViewById(R.id.btnPraise)
    public TextView btnPraise;
    @ViewById(R.id.tvAtta)
    public TextView tvAtta;


    public DailyListAdapterViewHolder(Context context) {
        super(context);
    }

    public void show(final ReportModel model) {
        String reportTime = model.getReportTime();
        Date now = new Date();
        String fdate0 = new SimpleDateFormat("yyyy-MM-dd").format(now);
        // reportTime is compared as yyyy-MM-dd text; a match with today's date shows the today
        // string, otherwise the first five characters are cut, so yyyy-MM-dd becomes MM-dd.
        if (reportTime.equals(fdate0)) {
            reportTime = getContext().getString(R.string.today);
        } else {
            reportTime = model.getReportTime().substring(5, reportTime.length());
        }
        tx_date.setText(reportTime);
        // Null or empty content falls back to the nodata string, and the text is parsed as HTML so
        // any markup in a report is rendered.
        tvContent.setText(Html.fromHtml(StringUtils.defaultIfEmpty(model.getContent(), getContext().getString(R.string.nodata))));
        tv_time.setText(model.getReportTime());
        btnPraise.setText(model.getPraiseNum());
        // fileNum is an int, so it is turned into text by concatenation; passing the int alone to
        // setText would be read as a resource id.
        tvAtta.setText(model.getFileNum() + "");
        tvComment.setText(model.getCount());
        setTag(model);
    }
}
