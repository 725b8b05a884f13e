/*
 * Subclass of SelectGenObjFragment that fills the parent's fields from the fragment arguments and
 * binds its views. onCreate swaps in this fragment's own notifier, registers itself on it and
 * copies url, title, single, selectItems and objects out of the argument Bundle before the
 * parent's onCreate runs. onCreateView keeps the view the parent returns and falls back to
 * inflating event_optsearch. onViewCreated then fires the notifier, which looks up lvList and
 * lbsearch and calls afterViews. The nested builder writes the same Bundle keys, so a fragment
 * built through it arrives with its arguments already in place.
 */
package com.evvirio.bpm.form.event;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.widget.LBListView;
import com.evvirio.bpm.common.widget.LBSearch;
import com.evvirio.bpm.form.model.GenObjItem;

import java.util.ArrayList;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SelectGenObjFragment_ extends SelectGenObjFragment
    implements HasViews, OnViewChangedListener {

    /**
     * The builder writes these keys and injectFragmentArguments_ reads them, so a key renamed in
     * one place must be renamed in the other.
     */
    public static final String OBJECTS_ARG = "objects";

    public static final String SELECT_ITEMS_ARG = "values";

    public static final String SINGLE_ARG = "single";

    public static final String TITLE_ARG = "title";

    public static final String URL_ARG = "url";

    /**
     * Root view of the fragment; findViewById searches only inside it, so lookups return null
     * before onCreateView and after onDestroyView.
     */
    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped only for the length of onCreate, so the registration in init_
        // attaches to this instance's notifier; the previous one is restored afterwards so other
        // instances keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Arguments are injected before super.onCreate, so the parent's onCreate already sees url,
        // title and the lists set.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        return (contentView_ == null)? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Fallback layout, inflated without attaching to the container because the framework
            // attaches the returned view itself.
            contentView_ = inflater.inflate(R.layout.event_optsearch, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the view references lets the old view tree be released; onViewChanged assigns
        // them again when the view is recreated.
        contentView_ = null;
        lvList = null;
        lbsearch = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged, so afterViews runs each time a view is created, including when the
        // fragment returns from the back stack.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The casts assume the layout's lvList and lbsearch ids are an LBListView and an LBSearch;
        // any other widget type throws ClassCastException.
        lvList = ((LBListView) hasViews.findViewById(R.id.lvList));
        lbsearch = ((LBSearch) hasViews.findViewById(R.id.lbsearch));
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // A key that is missing leaves that field at its existing value; for example, a builder
        // that never calls single() leaves single untouched.
        if (args_!= null) {
            if (args_.containsKey(URL_ARG)) {
                url = args_.getString(URL_ARG);
            }
            if (args_.containsKey(TITLE_ARG)) {
                title = args_.getString(TITLE_ARG);
            }
            if (args_.containsKey(SINGLE_ARG)) {
                single = args_.getBoolean(SINGLE_ARG);
            }
            if (args_.containsKey(SELECT_ITEMS_ARG)) {
                selectItems = args_.getParcelableArrayList(SELECT_ITEMS_ARG);
            }
            if (args_.containsKey(OBJECTS_ARG)) {
                objects = args_.getParcelableArrayList(OBJECTS_ARG);
            }
        }
    }

    /**
     * Chain the setters and then call build(); each setter writes one entry into the args Bundle
     * that FragmentBuilder holds.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, SelectGenObjFragment> {


        @Override
        public SelectGenObjFragment build() {
            // Creates this subclass rather than the parent, so the argument and view wiring above
            // runs, and returns it typed as the parent.
            SelectGenObjFragment_ fragment_ = new SelectGenObjFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ url(String url) {
            args.putString(URL_ARG, url);
            return this;
        }

        public FragmentBuilder_ title(String title) {
            args.putString(TITLE_ARG, title);
            return this;
        }

        public FragmentBuilder_ single(boolean single) {
            args.putBoolean(SINGLE_ARG, single);
            return this;
        }

        public FragmentBuilder_ selectItems(ArrayList<GenObjItem> selectItems) {
            args.putParcelableArrayList(SELECT_ITEMS_ARG, selectItems);
            return this;
        }

        public FragmentBuilder_ objects(ArrayList<GenObjItem> objects) {
            args.putParcelableArrayList(OBJECTS_ARG, objects);
            return this;
        }

    }

}
