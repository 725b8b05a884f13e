/*
 * Subclass that carries out the wiring the annotations on MultiFileFragment ask for. In onCreate
 * it copies the Bundle arguments into the fragment's fields and registers itself for view
 * notifications. onCreateView inflates event_multifile when the superclass returns no view, and
 * onViewCreated then triggers onViewChanged, which binds lvList and calls afterViews.
 * FragmentBuilder_ fills that Bundle under the same keys, so a fragment made with builder()
 * arrives in afterViews with its arguments set.
 */
package com.evvirio.bpm.form.event;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.form.model.MultiFileColumn;

import java.util.ArrayList;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MultiFileFragment_ extends MultiFileFragment
    implements HasViews, OnViewChangedListener
{

    public static final String URL_ARG = "url";
    public static final String DOWNLOAD_URL_ARG = "downloadUrl";
    public static final String TITLE_ARG = "title";
    public static final String FILEITEMS_ARG = "values";
    public static final String COLUMN_ARG = "column";
    public static final String ACTION_URL_ARG = "actionUrl";

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The fragment's own notifier is installed only while init_ runs, so the registration made
        // in init_ lands on it; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier =
            OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public View findViewById(int id)
    {
        // Returns null before onCreateView and after onDestroyView, when no content view is held.
        if (contentView_ == null) return null;
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState)
    {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null)
        {
            contentView_ = inflater.inflate(R.layout.event_multifile, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Clearing the view references drops the destroyed view hierarchy; onViewChanged binds
        // lvList again when a new view is created.
        contentView_ = null;
        lvList = null;
    }

    private void init_(Bundle savedInstanceState)
    {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged on this fragment, so afterViews runs only once the view exists.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder()
    {
        return new FragmentBuilder_();
    }

    public void onViewChanged(HasViews hasViews)
    {
        lvList = (ListView) hasViews.findViewById(R.id.lvList);
        afterViews();
    }

    private void injectFragmentArguments_()
    {
        Bundle args_ = getArguments();
        // Only keys present in the Bundle overwrite a field; column must be supplied, since
        // afterViews dereferences it.
        if (args_ != null)
        {
            if (args_.containsKey(URL_ARG))
            {
                url = args_.getString(URL_ARG);
            }
            if (args_.containsKey(DOWNLOAD_URL_ARG))
            {
                downloadUrl = args_.getString(DOWNLOAD_URL_ARG);
            }
            if (args_.containsKey(TITLE_ARG))
            {
                title = args_.getString(TITLE_ARG);
            }
            if (args_.containsKey(FILEITEMS_ARG))
            {
                fileitems = args_.getParcelableArrayList(FILEITEMS_ARG);
            }
            if (args_.containsKey(COLUMN_ARG))
            {
                column = args_.getParcelable(COLUMN_ARG);
            }
            if (args_.containsKey(ACTION_URL_ARG))
            {
                actionUrl = args_.getString(ACTION_URL_ARG);
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, MultiFileFragment>
    {

        @Override
        public MultiFileFragment build()
        {
            // The built fragment is always this subclass, so the argument injection and view
            // binding above take place.
            MultiFileFragment_ fragment_ = new MultiFileFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ url(String url)
        {
            args.putString(URL_ARG, url);
            return this;
        }

        public FragmentBuilder_ downloadUrl(String downloadUrl)
        {
            args.putString(DOWNLOAD_URL_ARG, downloadUrl);
            return this;
        }

        public FragmentBuilder_ title(String title)
        {
            args.putString(TITLE_ARG, title);
            return this;
        }

        public FragmentBuilder_ fileitems(
            ArrayList<MultiFileColumn.FileItem> fileitems)
        {
            args.putParcelableArrayList(FILEITEMS_ARG, fileitems);
            return this;
        }

        public FragmentBuilder_ column(MultiFileColumn column)
        {
            args.putParcelable(COLUMN_ARG, column);
            return this;
        }

        public FragmentBuilder_ actionUrl(String actionUrl)
        {
            args.putString(ACTION_URL_ARG, actionUrl);
            return this;
        }

    }

}
