/*
 * Hooks GeoAddressFragment into AndroidAnnotations. During onCreate, with this instance's notifier
 * temporarily current, it registers as the view listener and copies the column argument into the
 * superclass field. The root view comes from the superclass onCreateView or, if that returns null,
 * from fragment_geo_address; onViewCreated then fires onViewChanged, which binds the map view,
 * search widget, address text and list and calls afterViews. onDestroyView nulls them again, and
 * FragmentBuilder_ creates the instance with the column argument already set.
 */
package com.evvirio.bpm.form.event;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.MapView;
import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.widget.LBSearch;
import com.evvirio.bpm.form.model.GeoCodingColumn;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that reads the column argument in onCreate, inflates fragment_geo_address and binds
 * its views before calling afterViews.
 */
public final class GeoAddressFragment_ extends GeoAddressFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Key written by the builder's column setter and read by injectFragmentArguments_.
     */
    public static final String COLUMN_ARG = "column";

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
        // Returns null outside the onCreateView to onDestroyView window, when there is no root
        // view.
        if (contentView_ == null) return null;
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState)
    {
        // The superclass view, if any, takes precedence over inflating fragment_geo_address.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null)
        {
            contentView_ = inflater.inflate(R.layout.fragment_geo_address, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Nulled after super.onDestroyView so the superclass still has the views during its own
        // teardown.
        contentView_ = null;
        mapView = null;
        lbSearch = null;
        tvAddress = null;
        lvList = null;
    }

    private void init_(Bundle savedInstanceState)
    {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Arguments are injected before super.onCreate, so the superclass onCreate can read
        // column.
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Fires binding only once super.onViewCreated has finished and contentView_ is available.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder()
    {
        return new FragmentBuilder_();
    }

    public void onViewChanged(HasViews hasViews)
    {
        mapView = (MapView) hasViews.findViewById(R.id.mapView);
        lbSearch = (LBSearch) hasViews.findViewById(R.id.lbsearch);
        tvAddress = (TextView) hasViews.findViewById(R.id.tvAddress);
        lvList = (ListView) hasViews.findViewById(R.id.lvList);
        // afterViews is called after all four fields are assigned; a field is null if its id is
        // missing from the layout.
        afterViews();
    }

    private void injectFragmentArguments_()
    {
        Bundle args_ = getArguments();
        // Without arguments or without the key, column keeps its default value.
        if (args_ != null)
        {
            if (args_.containsKey(COLUMN_ARG))
            {
                column = args_.getParcelable(COLUMN_ARG);
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, GeoAddressFragment>
    {

        @Override
        public GeoAddressFragment build()
        {
            // Creates the subclass so injection and binding take effect, returned as a
            // GeoAddressFragment.
            GeoAddressFragment_ fragment_ = new GeoAddressFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Returns this for chaining, e.g. builder().column(c).build().
         */
        public FragmentBuilder_ column(GeoCodingColumn column)
        {
            args.putParcelable(COLUMN_ARG, column);
            return this;
        }

    }

}
