/*
 * Wires WebElementFragment into the fragment lifecycle. In onCreate, with a private notifier
 * swapped in, it registers itself and reads the column argument into the parent's column field.
 * onCreateView keeps the root, and onViewCreated fires the notifier, whose callback finds webView
 * and calls afterViews. onDestroyView releases both the root and webView, so the binding and
 * afterViews repeat for every new view.
 */
package com.evvirio.bpm.form.event;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.evvirio.bpm.form.model.WebColumn;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that inflates fragment_web when the parent supplies no view, injects the column
 * argument and binds the views before afterViews runs. ViewActivity makes it by class name.
 */
public final class WebElementFragment_ extends WebElementFragment
        implements HasViews, OnViewChangedListener {

    /**
     * The caller must put a Parcelable here; it is cast to WebColumn, so any other Parcelable type
     * under this key throws ClassCastException during onCreate.
     */
    public static final String COLUMN_ARG = "column";


    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments are injected before super.onCreate so the parent's onCreate sees column. The
        // swap makes the registration land on onViewChangedNotifier_, and the old notifier is
        // restored afterwards.
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null whenever no root is kept, that is before onCreateView and after
        // onDestroyView.
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the fragment manager adds the returned view to
            // container.
            contentView_ = inflater.inflate(com.evvirio.bpm.app.R.layout.fragment_web, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Dropped with the root so the fragment does not hold a WebView from a destroyed
        // hierarchy.
        webView = null;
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

    @Override
    public void onViewChanged(HasViews hasViews) {
        webView = ((WebView) hasViews.findViewById(com.evvirio.bpm.app.R.id.webview));
        // Runs only after webView is set, and again on each new view after onDestroyView.
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            if (args_.containsKey(COLUMN_ARG)) {
                column = (WebColumn) args_.getParcelable(COLUMN_ARG);
            }
        }
    }

}
