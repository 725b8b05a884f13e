/*
 * Connects MessageFragment to the fragment lifecycle, with no arguments of its own. onCreate
 * registers the fragment on a private notifier, and onCreateView keeps the root view.
 * onViewCreated fires the notifier, so onViewChanged binds the list and the ibLeft button, hooks
 * ibRight to clickSendMessage and then calls afterViews.
 */
package com.evvirio.bpm.notify.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.widget.LBListView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that inflates activity_message when the parent supplies no view, binds the session list
 * and the ibRight click before afterViews runs.
 */
public final class MessageFragment_ extends MessageFragment
        implements HasViews, OnViewChangedListener {

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is current only while init_ registers; the previous notifier is
        // restored after super.onCreate.
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Null before onCreateView and after onDestroyView, so bindings made outside the view's
        // lifetime come out null.
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated only when the superclass returns no view, and it is left
        // unattached for the fragment manager to add.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.activity_message, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the root and the bound views releases the old hierarchy while the fragment
        // itself lives on.
        contentView_ = null;
        pulllist = null;
        btnLeft = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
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
        pulllist = ((LBListView) hasViews.findViewById(R.id.pull_refresh_list));
        // ibLeft is held as a Button in btnLeft, while ibRight only gets a click handler; another
        // view type under ibLeft fails the cast.
        btnLeft = ((Button) hasViews.findViewById(R.id.ibLeft));
        {
            View view = hasViews.findViewById(R.id.ibRight);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        MessageFragment_.this.clickSendMessage();
                    }
                });
            }
        }
        // Called last, so afterViews sees pulllist and btnLeft already bound.
        afterViews();
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, MessageFragment> {

        @Override
        public MessageFragment build() {
            MessageFragment_ fragment_ = new MessageFragment_();
            // Arguments set through the inherited arg method, such as the ischildfregment flag
            // NotifyFragment passes, reach the fragment here.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
