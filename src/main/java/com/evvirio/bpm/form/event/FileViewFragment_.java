/*
 * Adapts FileViewFragment to AndroidAnnotations. onCreate copies the column, actionUrl and isAdd
 * arguments into the superclass fields while this instance's notifier is current, which also
 * registers the fragment as its listener. onCreateView keeps a view from the superclass if there
 * is one and otherwise inflates event_file; onViewCreated then fires onViewChanged, which binds
 * six views through findViewById and calls afterViews. onDestroyView nulls the content view and
 * all bound fields, so they are non-null only between onViewCreated and onDestroyView.
 * FragmentBuilder_ fills the argument Bundle under the keys the injection reads.
 */
package com.evvirio.bpm.form.event;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.form.model.FileColumn;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that reads the fragment arguments into the fields in onCreate, inflates event_file and
 * binds its views before calling afterViews.
 */
public final class FileViewFragment_ extends FileViewFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Argument keys shared by the FragmentBuilder_ setters and injectFragmentArguments_.
     */
    public static final String COLUMN_ARG = "column";
    public static final String ACTION_URL_ARG = "actionUrl";
    public static final String IS_ADD_ARG = "isAdd";

    /**
     * Root view returned by onCreateView; findViewById searches only beneath it.
     */
    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        OnViewChangedNotifier previousNotifier =
            OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public View findViewById(int id)
    {
        // Before onCreateView or after onDestroyView there is no root, so lookups return null
        // instead of throwing.
        if (contentView_ == null) return null;
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState)
    {
        // A non-null view from the superclass wins; event_file is inflated only as the fallback,
        // with attachToRoot false because the fragment manager adds the view to the container
        // itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null)
        {
            contentView_ = inflater.inflate(R.layout.event_file, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Cleared after super.onDestroyView, so the superclass can still use the views in its own
        // onDestroyView; afterwards the old view tree is no longer referenced from here.
        contentView_ = null;
        ivFile = null;
        tvFilename = null;
        ibAdd = null;
        btnDownload = null;
        btnOpen = null;
        lyFile = null;
    }

    private void init_(Bundle savedInstanceState)
    {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Runs before super.onCreate, so the superclass onCreate already sees the argument values.
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Notifies after super.onViewCreated, when contentView_ is set and findViewById can reach
        // the views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder()
    {
        return new FragmentBuilder_();
    }

    public void onViewChanged(HasViews hasViews)
    {
        ivFile = (ImageView) hasViews.findViewById(R.id.ivFile);
        tvFilename = (TextView) hasViews.findViewById(R.id.tvFilename);
        ibAdd = (ImageButton) hasViews.findViewById(R.id.ibAdd);
        btnDownload = (Button) hasViews.findViewById(R.id.btnDownload);
        btnOpen = (Button) hasViews.findViewById(R.id.btnOpen);
        lyFile = (ViewGroup) hasViews.findViewById(R.id.lyFile);
        // Runs on every view creation, so afterViews runs again each time the view is recreated
        // after onDestroyView.
        afterViews();
    }

    private void injectFragmentArguments_()
    {
        // Null when the instance was created without setArguments, e.g. with new
        // FileViewFragment_() rather than builder().build().
        Bundle args_ = getArguments();
        // A missing key keeps the field's default (isAdd stays true).
        if (args_ != null)
        {
            if (args_.containsKey(COLUMN_ARG))
            {
                // The key check keeps an absent key from overwriting column with null.
                column = args_.getParcelable(COLUMN_ARG);
            }
            if (args_.containsKey(ACTION_URL_ARG))
            {
                actionUrl = args_.getString(ACTION_URL_ARG);
            }
            if (args_.containsKey(IS_ADD_ARG))
            {
                // getBoolean returns false for an absent key, so without the containsKey guard the
                // default would be replaced by false.
                isAdd = args_.getBoolean(IS_ADD_ARG);
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, FileViewFragment>
    {

        @Override
        public FileViewFragment build()
        {
            // Instantiates the subclass so argument injection and view binding happen, while
            // callers see the FileViewFragment type.
            FileViewFragment_ fragment_ = new FileViewFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Setters write into the builder's args Bundle and return this, e.g.
         * builder().column(c).isAdd(false).build().
         */
        public FragmentBuilder_ column(FileColumn column)
        {
            args.putParcelable(COLUMN_ARG, column);
            return this;
        }

        public FragmentBuilder_ actionUrl(String actionUrl)
        {
            args.putString(ACTION_URL_ARG, actionUrl);
            return this;
        }

        public FragmentBuilder_ isAdd(boolean isAdd)
        {
            args.putBoolean(IS_ADD_ARG, isAdd);
            return this;
        }

    }

}
