/*
 * Backs several sign-in lists with one RecyclerView adapter, choosing its behaviour from the item
 * layout id passed at construction. The view holder looks up only the child views that layout
 * contains, and onBindViewHolder routes each row to the matching init method, which reads the
 * SigningDatil at that position. Clickable rows store their position as the view tag and register
 * the adapter itself as click listener; onClick reads the tag back and forwards it to the listener
 * set through setOnItemClickListener. Selection state lives in the data: a non-empty signContainBg
 * marks a row as chosen.
 */
package com.evvirio.bpm.sign.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.ImageConfig;
import com.evvirio.bpm.custom.Interface.OnRecyclerViewItemClickListener;
import com.evvirio.bpm.sign.model.SigningDatil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

public class SigningAdapter extends RecyclerView.Adapter<SigningAdapter.MyViewHolder> implements View.OnClickListener {

  private ArrayList<SigningDatil> mDatas;
  private OnRecyclerViewItemClickListener mOnItemClickListener = null;
  private Context mContext;

  /**
   * Item layout id, fixed for the adapter's lifetime; both view creation and binding use it to
   * decide which views exist and how to fill them.
   */
  private int resource;
  public SigningAdapter(Context mContext, ArrayList<SigningDatil> datas, int resource) {
    this.mContext = mContext;
    this.mDatas = datas;
    this.resource = resource;
  }

  /**
   * Copies into the list the adapter already holds rather than replacing it, so the list given to
   * the constructor (and returned by getmDatas) is emptied and refilled in place.
   */
  public void setDatas(ArrayList<SigningDatil> datas) {
    mDatas.clear();
    mDatas.addAll(datas);
  }
  public void updateData(ArrayList<SigningDatil> datas) {
    setDatas(datas);
    notifyDataSetChanged();
  }
  protected void notifyItemList(int position) {

  }



  @Override
  public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    MyViewHolder holder = new MyViewHolder(LayoutInflater.from(mContext).inflate(resource, parent, false));
    return holder;
  }

  @Override
  public void onBindViewHolder(final MyViewHolder viewHolder, final int position) {
    switch (this.resource) {
      case R.layout.sign_list_item:
        initSelect(viewHolder, position);
        break;
      case R.layout.sining_roll_circle_item:
        rollText(viewHolder, position);
        break;
      case R.layout.bpm_sign_task_item:
        initTask(viewHolder, position);
        break;
      case R.layout.bpm_sign_camera_item:
        initCamera(viewHolder, position);
        break;
      // Both calendar layouts bind through initFirst because their holders look up the same
      // tv_num, tv_time and item_relativeLayout views.
      case R.layout.bpm_signing_item_main:
        initFirst(viewHolder, position);
        break;
      case R.layout.bpm_signing_datepicker_item:
        initFirst(viewHolder, position);
        break;
    }
  }


  @Override
  public int getItemCount() {
    return mDatas.size();
  }


  class MyViewHolder extends RecyclerView.ViewHolder  {
    ImageView ivArrow;
    LinearLayout ll;
    ImageView imgSelect; ///签到gps地址选择
    TextView tv; //签到类型
    TextView tv2; //签到地址名称
    RadioButton radioButton;
    SimpleDraweeView draweeView;

    public MyViewHolder(View view) {
      super(view);
     // Only the fields for the current layout are assigned and the rest stay null, so a bind
     // method must match the layout the holder was built for.
     switch (resource) {
       case R.layout.bpm_sign_task_item:
         radioButton = (RadioButton) view.findViewById(R.id.radio_task);
         break;
       case R.layout.bpm_sign_camera_item:
         draweeView = (SimpleDraweeView) view.findViewById(R.id.ivHeader);
         break;
       case R.layout.sign_list_item:
         tv = (TextView) view.findViewById(R.id.tv_location);
         tv2 = (TextView) view.findViewById(R.id.tv_location_detail);
         imgSelect = (ImageView) view.findViewById(R.id.img_location_select);
         break;
       case R.layout.sining_roll_circle_item:
         imgSelect = (ImageView) view.findViewById(R.id.imgSelect);
         break;
       case R.layout.menulist_item:
         tv = (TextView) view.findViewById(R.id.tvDesc);
         ivArrow = (ImageView) view.findViewById(R.id.ivImage);
         break;
       case R.layout.bpm_signing_datepicker_item:
         tv = (TextView) view.findViewById(R.id.tv_num);
         tv2 = (TextView) view.findViewById(R.id.tv_time);
         ll = (LinearLayout) view.findViewById(R.id.item_relativeLayout);
         break;
       case R.layout.bpm_signing_item_main:
         tv = (TextView) view.findViewById(R.id.tv_num);
         tv2 = (TextView) view.findViewById(R.id.tv_time);
         ll = (LinearLayout) view.findViewById(R.id.item_relativeLayout);
       default:
         break;
     }
    }
  }

  /**
   * Returns the live list, so callers that change its items and then notify the adapter see those
   * changes on the next bind.
   */
  public ArrayList<SigningDatil> getmDatas(){

    return mDatas;
  }

  @Override
  public void onClick(View view) {
    // The tag is the position stored by the init method that registered this click.
    if (mOnItemClickListener != null) {
      //注意这里使用getTag方法获取数据
      mOnItemClickListener.onItemClick(view, (int) view.getTag());
    }
  }

  public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
    this.mOnItemClickListener = listener;
  }

  /**考勤日历*/
  public void initFirst(MyViewHolder holder, int position){
    // Empty address: the number view is hidden and the time is coloured with the theme's
    // colorAccent, falling back to 0xFF0000 when the attribute is absent, over a highlighted
    // background; the texts below are still set either way.
    if (StringUtils.isEmpty(mDatas.get(position).getAddrName())) { //地址为空

      holder.tv.setVisibility(View.GONE);
      int[] attrs = new int[]{android.R.attr.colorAccent};
      TypedArray ta = this.mContext.obtainStyledAttributes(attrs);

      int accentColor = ta.getColor(0, 0xFF0000);
      holder.tv2.setTextColor(accentColor);
      holder.ll.setBackground(this.mContext.getResources().getDrawable(R.drawable.clj_txt_background));
    }
    holder.tv.setText(mDatas.get(position).getAddrName());
    holder.tv2.setText(mDatas.get(position).getSigningTime());


  }

  /**签到照片上传*/
  public void initCamera(MyViewHolder holder, int position){
    // Each slot has three states: a stored path in addrName shows that photo with no click; a type
    // name without a path shows the camera icon and is clickable; neither hides the image. For
    // example the first slot starts with only a type name, so it shows the camera.
    if (!StringUtils.isEmpty(mDatas.get(position).getAddrName())) { // 地址存在

      ImageConfig.getInitalize().loadPicBitmp(holder.draweeView, mDatas.get(position).getAddrName(), mContext);
      holder.itemView.setOnClickListener(null);
    }
    if (!StringUtils.isEmpty(mDatas.get(position).getSigningTypeName()) && StringUtils.isEmpty(mDatas.get(position).getAddrName())) { //地址为空
      ImageConfig.getInitalize().loadGifPicInApp(holder.draweeView,R.mipmap.clj_custom_camera);
      holder.itemView.setTag(position);
      holder.itemView.setOnClickListener(this);
    }
    if (StringUtils.isEmpty(mDatas.get(position).getSigningTypeName()) && StringUtils.isEmpty(mDatas.get(position).getAddrName())){
      holder.draweeView.setVisibility(View.GONE); //圆形image隐藏
    }
  }

  /**签到gps选择地址*/
  public void initSelect(MyViewHolder holder, int position){

    holder.tv.setText(mDatas.get(position).getWorkInfoName());
    holder.tv2.setText(mDatas.get(position).getAddrName());
    // A non-empty signContainBg marks the chosen address: its check icon is shown and its click
    // removed so it cannot be picked again, while every other row stays clickable with its
    // position as tag.
    if (!StringUtils.isEmpty(mDatas.get(position).getSignContainBg())) {

      holder.imgSelect.setVisibility(View.VISIBLE);
      holder.itemView.setOnClickListener(null);
    } else {

      holder.imgSelect.setVisibility(View.GONE);
      holder.itemView.setTag(position);
      holder.itemView.setOnClickListener(this);
    }
  }

  /**签到类型单选,radioButton本身不响应点击,由条目点击处理*/
  public void initTask(MyViewHolder holder, int position){
    holder.radioButton.setText(mDatas.get(position).getWorkInfoName());
    holder.radioButton.setClickable(false);
    // Same selection rule as initSelect: the chosen row is checked and no longer clickable.
    if (!StringUtils.isEmpty(mDatas.get(position).getSignContainBg())) {

      holder.radioButton.setChecked(true);
      holder.itemView.setOnClickListener(null);
    } else {
      holder.radioButton.setChecked(false);
      holder.itemView.setTag(position);
      holder.itemView.setOnClickListener(this);
    }
  }
  /**签到滚动的圆点*/
  public void rollText(MyViewHolder holder, int position){

      if(mDatas.get(position).isMark()){
          holder.imgSelect.setBackgroundResource(R.drawable.svg_circle_blue);
      }else {
          holder.imgSelect.setBackgroundResource(R.drawable.svg_circle_gray);
      }
  }
}
