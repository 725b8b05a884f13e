/*
 * Binds one inventory task row: setData shows the title, the creation time and the creator, and
 * shows a watermark for inventory state "3". The task's download status decides the icon, the
 * checkbox and how a tap is handled. In status "3" a checkbox keeps the set of picked TaskIds as a
 * JSON array under the shared-preferences key "SCAN_CODE", which is read and rewritten on every
 * change. The checking flag, set on each bind, decides whether a tap posts the task on the event
 * bus.
 */
package com.evvirio.bpm.inventory.adapter.view;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.EventHelper;
import com.evvirio.bpm.common.ImageConfig;
import com.evvirio.bpm.custom.rxtools.RxSPUtils;
import com.evvirio.bpm.inventory.db.model.AssetTaskModel;
import com.facebook.drawee.view.SimpleDraweeView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.lang.StringUtils;

@EViewGroup(R.layout.bpm_assest_list_item)
public class AssetsListAdatperViewHolder extends LinearLayout {
    @ViewById(R.id.fresco_img)
    public SimpleDraweeView showImg;
    @ViewById(R.id.fresco_water)
    public SimpleDraweeView fresco_water;
    @ViewById(R.id.tv_column)
    public TextView tv_column;
    @ViewById(R.id.tvDate)
    public TextView tvDate;
    @ViewById(R.id.tvWareHouse)
    public TextView tvWareHouse;
    @ViewById(R.id.checkBox)
    public CheckBox checkBox;
    /**
     * Set on every bind whose status is "0" through "3" and read by the click listener at tap
     * time, so only rows in status "0" or "1" open the task.
     */
    private boolean checking = false;
    /**
     * Scratch copy of the stored selection, reloaded from preferences at the start of each
     * checkbox change rather than kept between changes.
     */
    private JSONArray checkArray;


    public AssetsListAdatperViewHolder(Context context) {
        super(context);
    }

    public void setData(final AssetTaskModel assetsListModel) {
        // Cleared before the switch so a recycled row does not carry the old check into the new
        // model; the earlier bind's listener is dropped first so this does not unpick its task.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(false);
        // The watermark is shown for state "3" and hidden otherwise, so a recycled row does not
        // keep it for later rows.
        if ("3".equals(assetsListModel.FInvState)) {//盘点状态
            fresco_water.setVisibility(View.VISIBLE);
        } else {
            fresco_water.setVisibility(View.GONE);
        }
        switch (assetsListModel.FDownloadStatus) {//下载状态
            case "0":
            case "1":
                checking = false;
                checkBox.setVisibility(View.GONE);
                showImg.setVisibility(View.VISIBLE);
                // Status "1" shows the down2 animation and status "0" the down1 animation; both
                // leave the row tappable.
                int resource = "1".equals(assetsListModel.FDownloadStatus) ? R.drawable.down2 : R.drawable.down1;
                ImageConfig.getInitalize().loadGifPicInApp(showImg, resource);
                break;
            // Status "2" shows neither icon nor checkbox and blocks taps.
            case "2":
                checking = true;
                checkBox.setVisibility(View.GONE);
                showImg.setVisibility(View.GONE);
                break;
            case "3":
                checking = true;
                checkBox.setVisibility(View.VISIBLE);
                showImg.setVisibility(View.GONE);
                // Bound after the setChecked(false) reset above, so that reset never reaches this
                // listener.
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Reading the stored list anew on each change keeps selections made on
                        // other rows in the meantime instead of overwriting them.
                        final String spCheck = RxSPUtils.getContent(getContext(), "SCAN_CODE");
                        if (StringUtils.isNotEmpty(spCheck)) {
                            checkArray = JSON.parseArray(spCheck);
                        } else {
                            checkArray = new JSONArray();
                        }
                        // Checking appends this TaskId to the stored array, e.g. stored ["7"]
                        // becomes ["7","9"] for task "9".
                        if (isChecked) {
                            checkArray.add(assetsListModel.TaskId);
                            RxSPUtils.putContent(getContext(), "SCAN_CODE", checkArray.toJSONString());
                        } else if (!isChecked && StringUtils.isNotEmpty(spCheck)) {
                            JSONArray newCheckArr = new JSONArray();
                            for (Object checkCode : checkArray) {
                                if (!((String) checkCode).equals(assetsListModel.TaskId)) {
                                    newCheckArr.add(checkCode);
                                }
                            }
                            RxSPUtils.putContent(getContext(), "SCAN_CODE", newCheckArr.toJSONString());
                        }
                    }
                });
                break;
        }
        tv_column.setText(assetsListModel.FTitle);
        try {
            // FDate is parsed and formatted with the same pattern, so the label shows the stored
            // text in that form; if parsing fails the exception is only logged and tvDate keeps
            // whatever text it had before.
            Date pickDay = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(assetsListModel.FDate);
            String show_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(pickDay);
            tvDate.setText("制单时间：" + show_time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        tvWareHouse.setText("制单人：" + assetsListModel.FUser);
        // The model is attached to the row so code holding only the view can get its task back.
        setTag(assetsListModel);
        setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // A tap posts an "IVENTORY_TABLE" event carrying this model only while checking is
                // false.
                if (!checking) {
                    EventData event = new EventData("IVENTORY_TABLE");
                    event.put("model", assetsListModel);
                    EventHelper.post(event);
                }
            }
        });
    }
}
