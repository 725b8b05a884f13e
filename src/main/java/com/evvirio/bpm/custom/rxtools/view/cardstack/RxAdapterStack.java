/*
 * Keeps the card data for one RxCardStackView and creates and binds a ViewHolder per item when the
 * view rebuilds. The view registers itself through setStackView inside its setAdapter. From then
 * on, every updateData call makes the view rebuild all cards through onDataChanged.
 */
package com.evvirio.bpm.custom.rxtools.view.cardstack;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Data and card views of a RxCardStackView.
 */
public abstract class RxAdapterStack<T> {

    private final LayoutInflater mInflater;
    private final List<T> mData = new ArrayList<T>();
    /**
     * Null until RxCardStackView.setAdapter. Updates made before then change only mData, and the
     * cards are built when the adapter is attached.
     */
    private RxCardStackView mStackView;

    public RxAdapterStack(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public LayoutInflater getLayoutInflater() {
        return mInflater;
    }

    /**
     * With reset the cards are replaced by data, otherwise data is added after them.
     */
    public void updateData(List<T> data, boolean reset) {
        if (reset) {
            mData.clear();
        }
        // data must not be null, because ArrayList.addAll throws on null.
        mData.addAll(data);
        if (mStackView != null) {
            mStackView.onDataChanged();
        }
    }

    public int getItemCount() {
        return mData.size();
    }

    public T getItem(int position) {
        return mData.get(position);
    }

    /**
     * Always 0 unless overridden; the value is passed to onCreateView as viewType for each
     * position.
     */
    public int getItemViewType(int position) {
        return 0;
    }

    public abstract void bindView(T data, int position, RxCardStackView.ViewHolder holder);

    protected abstract RxCardStackView.ViewHolder onCreateView(ViewGroup parent, int viewType);

    void setStackView(RxCardStackView stackView) {
        mStackView = stackView;
    }
}
