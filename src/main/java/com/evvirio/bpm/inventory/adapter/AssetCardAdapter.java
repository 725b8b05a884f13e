/*
 * Binds AssetDetail records to cards of an RxCardStackView, all using one layout and one holder
 * type. Each card shows a 1-based title, its inventory status and labelled fields, and hides its
 * detail container while collapsed. For a record whose FResult is "3", the result field opens a
 * yes/no popup. The choice is shown on the card and posted as an UPDATEASSET event carrying the
 * record and a type of 1 or 2.
 */
package com.evvirio.bpm.inventory.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.EventHelper;
import com.evvirio.bpm.custom.rxtools.bean.ActionItem;
import com.evvirio.bpm.custom.rxtools.view.RxPopupView;
import com.evvirio.bpm.custom.rxtools.view.cardstack.RxAdapterStack;
import com.evvirio.bpm.custom.rxtools.view.cardstack.RxCardStackView;
import com.evvirio.bpm.inventory.db.model.AssetDetail;

public class AssetCardAdapter extends RxAdapterStack<AssetDetail> {
    public AssetCardAdapter(Context context) {
        super(context);
    }


    @Override
    public void bindView(AssetDetail model, int position, RxCardStackView.ViewHolder holder) {
        // onCreateView only builds ColorItemViewHolder, so the check passes for holders from this
        // adapter, and any other holder is left unbound.
        if (holder instanceof ColorItemViewHolder) {
            ColorItemViewHolder h = (ColorItemViewHolder) holder;
            h.onBind(model, position);

        }
    }

    @Override
    protected RxCardStackView.ViewHolder onCreateView(ViewGroup parent, int viewType) {
        View view = getLayoutInflater().inflate(R.layout.list_card_item, parent, false);
        return new ColorItemViewHolder(view);
    }

    /**
     * Every position returns the same layout id, so all cards share one view type.
     */
    @Override
    public int getItemViewType(int position) {

        return R.layout.list_card_item;

    }

    /**
     * Looks up each view once in the constructor, so onBind only has to set content.
     */
    static class ColorItemViewHolder extends RxCardStackView.ViewHolder {

        View mLayout;
        View mContainerContent;

        TextView mTextTitle;
        //是否盘点
        TextView tvChecked;
        TextView tvFuser;
        TextView tvFPlace;
        TextView tvFno;
        TextView tvFState;
        TextView tvFDept;
        TextView tvFWareHouse;
        TextView tvFResult;
        TextView tvFUnit;
        TextView tvFUnitPrcieTax;
        TextView tvFTaxAmount;
        TextView tvFSpecModel;

        public ColorItemViewHolder(View view) {
            super(view);

            mLayout = view.findViewById(R.id.frame_list_card_item);
            mContainerContent = view.findViewById(R.id.container_list_content);
            mTextTitle = ((TextView) view.findViewById(R.id.text_list_card_title));
            tvChecked = (TextView) view.findViewById(R.id.tvChecked);
            tvFuser = (TextView) view.findViewById(R.id.tvFuser);
            tvFPlace = (TextView) view.findViewById(R.id.tvFPlace);
            tvFno = (TextView) view.findViewById(R.id.tvFno);
            tvFState = (TextView) view.findViewById(R.id.tvFState);
            tvFDept = (TextView) view.findViewById(R.id.tvFDept);
            tvFWareHouse = (TextView) view.findViewById(R.id.tvFWareHouse);
            tvFResult = (TextView) view.findViewById(R.id.tvFResult);
            tvFUnit = (TextView) view.findViewById(R.id.tvFUnit);
            tvFUnitPrcieTax = (TextView) view.findViewById(R.id.tvFUnitPrcieTax);
            tvFTaxAmount = (TextView) view.findViewById(R.id.tvFTaxAmount);
            tvFSpecModel = (TextView) view.findViewById(R.id.tvFSpecModel);
        }

        @Override
        public void onItemExpand(boolean b) {
            // Uses GONE rather than INVISIBLE, so a collapsed card takes no space for its details.
            mContainerContent.setVisibility(b ? View.VISIBLE : View.GONE);
        }

        public void onBind(final AssetDetail model, int position) {
            // SRC_IN keeps the background's shape and alpha but replaces its colour with
            // upgrade_window, and the filter is applied again on every bind.
            mLayout.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.upgrade_window), PorterDuff.Mode.SRC_IN);
            // Position is zero-based, so the card at position 0 gets the title prefix 1-.
            mTextTitle.setText(String.valueOf(position + 1) + "-物料名称：" + model.FMateria);

            // FResult "3" means not yet checked, so the result is blanked with spaces and made
            // tappable. "1" and "2" are the exists and not-exists results, which match the type
            // the popup posts.
            if ("3".equals(model.FResult)) {
                tvFResult.setText("    ");
                tvChecked.setText("未盘点");
                tvFResult.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        initPopupView(getContext(), tvFResult, model);
                    }
                });
            } else {
                // Checked records lose any compound drawables on the result field.
                tvFResult.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                if ("1".equals(model.FResult)) {
                    tvFResult.setText("物资存在");

                } else if ("2".equals(model.FResult)) {
                    tvFResult.setText("物资不存在");

                }
                tvChecked.setText(getContext().getString(R.string.inventory_already));
            }


            // Uses plain string concatenation, so a null field appears as the text null after its
            // label.
            tvFuser.setText("占用人：" + model.Fuser);
            tvFPlace.setText("存放地点：" + model.FPlace);
            tvFno.setText("编码：" + model.Fno);
            tvFState.setText("当前状态：" + model.FState);
            tvFDept.setText("占用部门：" + model.FDept);
            tvFWareHouse.setText("所属仓库：" + model.FWareHouse);
            tvFUnit.setText("计量单位：" + model.FUnit);
            tvFUnitPrcieTax.setText("单价（含税）：" + model.FUnitPrcieTax);
            tvFTaxAmount.setText("含税金额：" + model.FTaxAmount);
            tvFSpecModel.setText("规格型号：" + model.FSpecModel);

        }
    }

    /**
     * Actions are added in order, so position 0 is 是 and position 1 is 否. The chosen title
     * replaces the result text, and the type is position + 1, giving 1 for exists and 2 for not
     * exists as the onBind codes expect.
     */
    private static void initPopupView(Context context, final TextView tvFResult, final AssetDetail detail) {
        final RxPopupView titlePopup = new RxPopupView(context, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,R.layout.rx_popupwindow_definition_layout);

        titlePopup.addAction(new ActionItem("是"));
        titlePopup.addAction(new ActionItem("否"));

        titlePopup.setItemOnClickListener(new RxPopupView.OnItemOnClickListener() {

            @Override
            public void onItemClick(ActionItem item, int position) {

                // Positions outside 0..1 are ignored.
                if (position >= 0 && position < 2) {

                    tvFResult.setText(titlePopup.getAction(position).mTitle);
                    if (position == 0 | position == 1) {
                        // The event carries the same detail object, and nothing here changes
                        // detail.FResult.
                        EventData event = new EventData("UPDATEASSET");
                        event.put("model", detail);
                        //1表示存在，2表示不存在
                        event.put("type", position+1);
                        EventHelper.post(event);
                    }
                }
            }
        });
        titlePopup.show(tvFResult, 0);

    }
}
