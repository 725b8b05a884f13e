/*
 * Wires QRCodeShareFragment to its arguments and views with the androidannotations runtime. Before
 * the parent's onCreate it registers as listener on its own notifier and copies the nested items
 * Bundle into bundle. The view comes from the parent or from bpm_qr_code; after onViewCreated the
 * avatar, user text and code image are found and afterViews runs, and onDestroyView drops those
 * references.
 */
package com.evvirio.bpm.im.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.facebook.drawee.view.SimpleDraweeView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that inflates bpm_qr_code, reads the items bundle from the arguments and binds the views before afterViews runs.
 */
public final class QRCodeShareFragment_ extends QRCodeShareFragment
        implements HasViews, OnViewChangedListener {

    /**
     * Key under which the nested Bundle travels in the fragment arguments.
     */
    public static final String BUNDLE_ARG = "items";

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The registration in init_ goes to the notifier installed here, which is swapped back
        // once the parent's onCreate is done.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null outside the span from onCreateView to onDestroyView.
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Inflated only when the parent made no view; the container adds it, so it is not
            // attached here.
            contentView_ = inflater.inflate(R.layout.bpm_qr_code, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so the destroyed views can be freed; onViewChanged binds them again for the next
        // view.
        contentView_ = null;
        ivHeader = null;
        tvUser = null;
        imgCode = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id in the layout leaves that field null.
        ivHeader = ((SimpleDraweeView) hasViews.findViewById(R.id.ivHeader));
        tvUser = ((TextView) hasViews.findViewById(R.id.tvUser));
        imgCode = ((ImageView) hasViews.findViewById(R.id.imgCode));
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            // Without the key, bundle keeps its current value.
            if (args_.containsKey(BUNDLE_ARG)) {
                bundle = args_.getBundle(BUNDLE_ARG);
            }
        }
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, QRCodeShareFragment> {

        @Override
        public QRCodeShareFragment build() {
            QRCodeShareFragment_ fragment_ = new QRCodeShareFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ bundle(Bundle bundle) {
            // Nests the whole Bundle under the items key.
            args.putBundle(BUNDLE_ARG, bundle);
            return this;
        }
    }
}
