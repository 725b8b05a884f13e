/*
 * Shows a list of ready-made strings in a RecyclerView. Each row is an inflated
 * bpm_assets_detail_item with its string in tv_account, and updateData edits that same list in
 * place before redrawing every row.
 */
package com.evvirio.bpm.inventory.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvirio.bpm.app.R;

import java.util.List;

/**
 * Ledger lines of one asset, each "label：value" on one row.
 */
public class AssetAccountAdapter extends RecyclerView.Adapter<AssetAccountAdapter.AccountHolder> {

    private Context mContext;
    private List<String> models;

    /**
     * Keeps the given list itself, so updateData also changes the caller's list.
     */
    public AssetAccountAdapter(Context context, List<String> items) {
        mContext = context;
        // Must not be null, because getItemCount and updateData use it directly.
        models = items;
    }

    @Override
    public AccountHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.bpm_assets_detail_item, parent, false);
        return new AccountHolder(view);
    }

    @Override
    public void onBindViewHolder(AccountHolder holder, int position) {
        holder.tvAccount.setText(models.get(position));
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    /**
     * With reset the current lines are dropped first; datas is then appended.
     */
    public void updateData(List<String> datas, boolean reset) {
        if (reset) {
            // If the adapter's own list is passed with reset, it is cleared before the copy and
            // ends up empty.
            models.clear();
        }
        models.addAll(datas);
        // Rebinds every row rather than only the added ones, so appending 10 lines to 10 redraws
        // all 20.
        notifyDataSetChanged();
    }

    static class AccountHolder extends RecyclerView.ViewHolder {
        TextView tvAccount;

        AccountHolder(View view) {
            super(view);
            tvAccount = (TextView) view.findViewById(R.id.tv_account);
        }
    }
}
