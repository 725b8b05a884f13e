/*
 * Renders ContactInfo entries as label and value rows, with optional dial, SMS and email buttons
 * that hand the value to the platform's phone, messaging and mail apps through intents. An entry
 * named "Empty" shows only the clear placeholder view. Other entries show their content block only
 * when isRender is true, and an entry named "IMUID" always hides it. Every item uses view type 0
 * and the same layout, and move and updateData change the list the rows are read from and notify
 * the RecyclerView.
 */
package com.evvirio.bpm.im.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.model.mould.ContactInfo;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

public class ImContactAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private Context mContext;
    /**
     * Rows are read from this list, and updateData fills it.
     */
    private ArrayList<ContactInfo> models=new ArrayList<>();
    private int index=0;

    private int mCount;

    class MyHolder extends RecyclerView.ViewHolder{
        View commonLinear;

        ImageView clearPortlet;
        TextView tvSubject;
        TextView tx_contain;
        ImageView ivPhone;
        ImageView image_message;
        ImageView ivEmail;

        public MyHolder(View view)
        {
            super(view);
            commonLinear = view.findViewById(R.id.contentLayout);
            tvSubject = (TextView) view.findViewById(R.id.tvSubject);
            tx_contain = (TextView) view.findViewById(R.id.tx_contain);
            ivPhone = (ImageView) view.findViewById(R.id.ivPhone);
            image_message = (ImageView) view.findViewById(R.id.image_message);
            ivEmail = (ImageView) view.findViewById(R.id.ivEmail);
            clearPortlet =(ImageView) view.findViewById(R.id.ClearPortlet);

        }

    }

    /**
     * The passed list must not be null, because its size is read here.
     */
    public ImContactAdapter(Context context,ArrayList<ContactInfo> models) {
        super();
        mContext=context;
        mCount = models.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(mContext).inflate(R.layout.bpm_contactsdetail_item,parent,false);
        RecyclerView.ViewHolder holder = new MyHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ContactInfo model=models.get(position);
        index = position;
        show((MyHolder)holder, model,position);
    }


    /**
     * Visibility of the content block and of all three buttons is set on every bind, because
     * recycled holders keep the state from their previous item.
     */
    private void show(MyHolder holder,final ContactInfo item,int position)
    {
        boolean isRender = item.isRender();
        item.isRenderDesc();
        final boolean isDial = item.isDial(), isNote = item.isNote(), isEMail = item.isEMail();
        // This check runs first; an "Empty" entry skips text binding and button setup, so its
        // holder keeps old text and listeners, hidden with the content block.
        if("Empty".equals(item.getName()))
        {
            holder.clearPortlet.setVisibility(View.VISIBLE);
            holder.commonLinear.setVisibility(View.GONE);
        }
        else
        {
            holder.clearPortlet.setVisibility(View.GONE);
            if (isRender){
                holder.commonLinear.setVisibility(View.VISIBLE);
            } else{
                holder.commonLinear.setVisibility(View.GONE);
            }
            holder.tvSubject.setText(item.getDesc());
            holder.tx_contain.setText(item.getValue());

            if (holder.tx_contain != null)
            {
                // Marquee scrolling of a long value needs single-line mode and the selected state;
                // focusability is enabled as well.
                holder.tx_contain.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                holder.tx_contain.setSingleLine(true);
                holder.tx_contain.setSelected(true);
                holder.tx_contain.setFocusable(true);
                holder.tx_contain.setFocusableInTouchMode(true);
            }

            // Buttons are hidden first and shown again only below, so a recycled row never keeps a
            // button that its new item does not allow.
            holder.ivPhone.setVisibility(View.GONE);
            holder.image_message.setVisibility(View.GONE);
            holder.ivEmail.setVisibility(View.GONE);
            if(isRender)
            {
                // Dial and SMS also need a non-empty value; with a value of "" both stay hidden
                // even when isDial and isNote are true, while email checks only isEMail.
                if (isDial && StringUtils.isNotEmpty(item.getValue())) {
                    holder.ivPhone.setVisibility(View.VISIBLE);
                    holder.ivPhone.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // ACTION_DIAL opens the dialer with the number filled in and does not
                            // place the call; NEW_TASK lets the adapter's context start it.
                            Intent intent = new Intent(
                                    Intent.ACTION_DIAL, Uri
                                    .parse("tel:" + item.getValue()));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(intent);
                        }
                    });
                }
                if (isNote && StringUtils.isNotEmpty(item.getValue())) {
                    holder.image_message.setVisibility(View.VISIBLE);
                    holder.image_message.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // An smsto URI with an empty body extra opens a blank message
                            // addressed to the value.
                            Uri smsToUri = Uri.parse("smsto:" + item.getValue());
                            Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                            intent.putExtra("sms_body", "");
                            mContext.startActivity(intent);
                        }
                    });
                }
                if (isEMail) {
                    holder.ivEmail.setVisibility(View.VISIBLE);
                    holder.ivEmail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // ACTION_SENDTO with a mailto URI goes to mail apps, with a fixed
                            // subject and an empty body.
                            Intent data = new Intent(Intent.ACTION_SENDTO);
                            data.setData(Uri.parse("mailto:" + item.getValue()));
                            data.putExtra(Intent.EXTRA_SUBJECT, "标题");
                            data.putExtra(Intent.EXTRA_TEXT, "");
                            mContext.startActivity(data);
                        }
                    });
                }
            }

            // This runs after the isRender branch, so an "IMUID" entry's content stays hidden
            // whatever isRender says.
            if("IMUID".equals(item.getName())){
                holder.commonLinear.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount()
    {
        return models.size();
    }



    /**
     * A single view type, so onCreateViewHolder ignores viewType.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * from and to must be valid indices, and to is counted in the list after removal; only the
     * move is notified.
     */
    public void move(int from, int to)
    {
        ContactInfo prev = models.remove(from);
        // For example, moving from 0 to 2 removes index 0 and reinserts the item at index 2.
        models .add(to, prev);
        notifyItemMoved(from, to);
    }
    /**
     * With reset false the new items are appended; with true they replace the current ones. Either
     * way every row is redrawn.
     */
    public void updateData(ArrayList<ContactInfo> datas,boolean reset)
    {
        if(reset==true)
        {
            models.clear();
        }
        models.addAll(datas);
        notifyDataSetChanged();

    }



}
