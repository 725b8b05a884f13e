/*
 * Adds argument injection, layout inflation and view lookup to ObjectFragment. onCreate makes this
 * fragment's notifier current while init_ registers the listener and copies the Bundle arguments
 * into fields, then restores the previous notifier. onCreateView keeps the parent's view or
 * inflates fragment_object. onViewCreated then fires the notifier, which fills lvList, popBar and
 * lbSearch and calls afterViews. onDestroyView clears those references, and FragmentBuilder_
 * writes arguments under the same keys that injection reads.
 */
package com.evvirio.bpm.object.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvirio.bpm.common.widget.LBSearch;
import com.evvirio.bpm.model.AppItem;
import com.evvirio.bpm.object.view.ObjectListView;
import com.evvirio.bpm.object.view.OperatorPopBar;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ObjectFragment_ extends ObjectFragment
        implements HasViews, OnViewChangedListener {

    /**
     * Shared by FragmentBuilder_ and injectFragmentArguments_, so a key changed on one side no
     * longer reaches the field.
     */
    public static final String APP_ITEM_ARG = "appitem";
    public static final String OBJECT_NAME_ARG = "objectName";
    public static final String TITLE_ARG = "title";
    public static final String URL_ARG = "url";

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the parent's onCreate already sees the injected argument
        // fields.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so lookups only ever search
        // the current content view.
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the parent wins. Otherwise the layout is inflated with attachToRoot
        // false, because the fragment manager adds it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(com.evvirio.bpm.app.R.layout.fragment_object, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops references to the destroyed hierarchy while the fragment instance lives on. They
        // are filled again on the next onViewCreated.
        contentView_ = null;
        lvList = null;
        popBar = null;
        lbSearch = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires after the parent's onViewCreated, so afterViews runs only once the fields are set.
        // It runs again each time the view is recreated.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        lvList = ((ObjectListView) hasViews.findViewById(com.evvirio.bpm.app.R.id.lvList));
        popBar = ((OperatorPopBar) hasViews.findViewById(com.evvirio.bpm.app.R.id.opbController));
        lbSearch = ((LBSearch) hasViews.findViewById(com.evvirio.bpm.app.R.id.lbsearch));
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // A key that is absent leaves its field at its current value.
        if (args != null) {
            if (args.containsKey(APP_ITEM_ARG)) {
                appItem = ((AppItem) args.getParcelable(APP_ITEM_ARG));
            }
            if (args.containsKey(OBJECT_NAME_ARG)) {
                objectName = args.getString(OBJECT_NAME_ARG);
            }
            if (args.containsKey(TITLE_ARG)) {
                title = args.getString(TITLE_ARG);
            }
            if (args.containsKey(URL_ARG)) {
                url = args.getString(URL_ARG);
            }
        }
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, ObjectFragment> {

        @Override
        public ObjectFragment build() {
            // Returns the subclass so that argument injection and view lookup happen in the new
            // fragment.
            ObjectFragment_ fragment_ = new ObjectFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ appItem(AppItem appItem) {
            args.putParcelable(APP_ITEM_ARG, appItem);
            return this;
        }

        public FragmentBuilder_ objectName(String objectName) {
            args.putString(OBJECT_NAME_ARG, objectName);
            return this;
        }

        public FragmentBuilder_ title(String title) {
            args.putString(TITLE_ARG, title);
            return this;
        }

        public FragmentBuilder_ url(String url) {
            args.putString(URL_ARG, url);
            return this;
        }

    }

}
