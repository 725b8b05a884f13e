/*
 * Binds the camera signing screen's image, two lists, remarks field, container and location text
 * to fields of SigningCameraFragment, then runs afterViews. Before super.onCreate, init_ registers
 * this fragment with its own notifier and copies the nested Bundle stored under "key" in the
 * arguments into bundle. onViewCreated fires the notifier, and the lookup in onViewChanged
 * searches only the view held from onCreateView. FragmentBuilder_ writes that argument and builds
 * this subclass.
 */
package com.evvirio.bpm.sign.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvirio.bpm.app.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that inflates bpm_signing_camrea, reads the key bundle from the arguments and binds the views before afterViews runs.
 */
public final class SigningCameraFragment_ extends SigningCameraFragment
        implements HasViews, OnViewChangedListener {

    /**
     * Argument key shared by FragmentBuilder_.bundle, which writes it, and
     * injectFragmentArguments_, which reads it.
     */
    public static final String BUNDLE_ARG = "key";

    /**
     * Root from onCreateView; findViewById searches only inside it and returns null while it is
     * null.
     */
    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so bundle is already filled from the arguments when the
        // superclass's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Inflated only when the superclass returns no view, and not attached, since the
            // fragment manager adds it to container.
            contentView_ = inflater.inflate(R.layout.bpm_signing_camrea, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bindings after teardown; bundle is left as it is because it comes from the
        // arguments.
        contentView_ = null;
        img_center = null;
        taskRecyclerView = null;
        cameraRecyclerView = null;
        edit_rmarks = null;
        tx_contain = null;
        tv_location = null;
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
        img_center = ((ImageView) hasViews.findViewById(R.id.img_center));
        taskRecyclerView = ((RecyclerView) hasViews.findViewById(R.id.taskRecyclerView));
        cameraRecyclerView = ((RecyclerView) hasViews.findViewById(R.id.cameraRecyclerView));
        edit_rmarks = ((EditText) hasViews.findViewById(R.id.edit_rmarks));
        tx_contain = ((RelativeLayout) hasViews.findViewById(R.id.tx_contain));
        tv_location = ((TextView) hasViews.findViewById(R.id.tv_location));
        // All six fields are assigned before afterViews; an id missing from bpm_signing_camrea
        // leaves its field null.
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // With no arguments, or no "key" entry, bundle keeps whatever value SigningCameraFragment
        // gives it.
        if (args_ != null) {
            if (args_.containsKey(BUNDLE_ARG)) {
                // If the builder stored null under the key, containsKey is still true and bundle
                // becomes null.
                bundle = args_.getBundle(BUNDLE_ARG);
            }
        }
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, SigningCameraFragment> {

        @Override
        public SigningCameraFragment build() {
            SigningCameraFragment_ fragment_ = new SigningCameraFragment_();
            // Arguments set here live on with the fragment, so injectFragmentArguments_ can read
            // them again each time onCreate runs.
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Stores the nested Bundle under BUNDLE_ARG; if this is never called, the key is absent
         * from args.
         */
        public FragmentBuilder_ bundle(Bundle bundle) {
            args.putBundle(BUNDLE_ARG, bundle);
            return this;
        }
    }
}
