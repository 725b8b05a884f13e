/*
 * Backs GeoAddressFragment's result list with its own list of PoiItems, which setItems replaces as
 * a whole. Rows reuse convertView and the platform two-line list layout, so the adapter needs no
 * layout of its own. Item ids are simply list positions.
 */
package com.evvirio.bpm.form.event;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The places an address search or a map tap found, each as its name over its street address.
 */
public class GeoAddressAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<PoiItem> items = new ArrayList<>();

    public GeoAddressAdapter(Context context) {
        mContext = context;
    }

    /** Replaces the places; null empties the list. */
    public void setItems(List<PoiItem> pois) {
        items.clear();
        if (pois != null) {
            items.addAll(pois);
        }
        // Tells the ListView to rebuild its rows from the new count, including after clearing to
        // empty.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public PoiItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated only when no row can be recycled; a reused row is refilled below with the
            // current place.
            convertView = View.inflate(mContext, android.R.layout.simple_list_item_2, null);
        }
        PoiItem poi = getItem(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(poi.getTitle());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(poi.getSnippet());
        return convertView;
    }
}
