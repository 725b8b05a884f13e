/*
 * Extends ContactsDetailFragment with the argument injection and view binding its annotated fields
 * rely on. In onCreate, the userInfo, userInfoList and previous bundle entries are read into the
 * parent's fields. onCreateView inflates bpm_contact_detail when the parent returns no view.
 * onViewCreated fires a notifier that binds the eight widgets by id and then calls afterViews,
 * which needs both the arguments and the views in place. FragmentBuilder_ writes those keys into
 * an arguments bundle and returns a new instance carrying it; onDestroyView nulls every view
 * field.
 */
package com.evvirio.bpm.im.ui;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.Component;
import com.evvirio.bpm.model.mould.ContactInfo;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ContactsDetailFragment_
        extends ContactsDetailFragment
        implements HasViews, OnViewChangedListener
{

    public final static String PREVIOUS_ARG = "previous";
    public final static String USER_INFO_ARG = "userInfo";
    public final static String USER_INFO_LIST_ARG = "userInfoList";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this instance's notifier so the registration in init_ attaches to it, then
        // restores the previous one after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Lookups search only this fragment's root, so they return null while no view exists.
        return ((contentView_ == null) ? null : contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Inflated without attaching, since the fragment manager adds the view to the
            // container.
            contentView_ = inflater.inflate(R.layout.bpm_contact_detail, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after super.onDestroyView, where the parent clears its subscriptions, so no pending
        // callback reaches these fields once they are null.
        contentView_ = null;
        ivHeader = null;
        tvUser = null;
        recyclerview = null;
        btnBack = null;
        chatting = null;
        saveCard = null;
        share = null;
        addFriend = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Runs before super.onCreate, so userInfo and userInfoList are set before any creation
        // code of the parent reads them.
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires after super.onViewCreated so every findViewById call inside onViewChanged finds
        // the root.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ContactsDetailFragment_ .FragmentBuilder_ builder() {
        return new ContactsDetailFragment_ .FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        ivHeader = (SimpleDraweeView) hasViews.findViewById(R.id.ivHeader);
        tvUser = (TextView) hasViews.findViewById(R.id.tvUser);
        recyclerview = (RecyclerView) hasViews.findViewById(R.id.recyclerview);
        btnBack = (ImageView) hasViews.findViewById(R.id.btnBack);
        chatting = (Button) hasViews.findViewById(R.id.chatting);
        saveCard = (Button) hasViews.findViewById(R.id.saveCard);
        share = (Button) hasViews.findViewById(R.id.share);
        addFriend = (Button) hasViews.findViewById(R.id.addFriend);
        // afterViews dereferences userInfo and userInfoList, so an instance built without those
        // arguments throws here.
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // Absent arguments or keys leave the field at its default; previous stays false and the
        // two contact fields stay null.
        if (args_ != null) {
            if (args_.containsKey(USER_INFO_ARG)) {
                userInfo = args_.getParcelable(USER_INFO_ARG);
            }
            if (args_.containsKey(USER_INFO_LIST_ARG)) {
                userInfoList = args_.getParcelableArrayList(USER_INFO_LIST_ARG);
            }
            if (args_.containsKey(PREVIOUS_ARG)) {
                previous = args_.getBoolean(PREVIOUS_ARG);
            }
        }
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, com.evvirio.bpm.im.ui.ContactsDetailFragment> {


        @Override
        public ContactsDetailFragment build() {
            // The new instance receives the builder's args bundle, so every setter call must come
            // before build.
            ContactsDetailFragment_ fragment_ = new ContactsDetailFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ userInfo(Component userInfo) {
            // Each setter overwrites any earlier value for its key and returns the builder for
            // chaining.
            args.putParcelable(USER_INFO_ARG, userInfo);
            return this;
        }

        public FragmentBuilder_ userInfoList(ArrayList<ContactInfo> userInfoList) {
            args.putParcelableArrayList(USER_INFO_LIST_ARG, userInfoList);
            return this;
        }

        public FragmentBuilder_ previous(boolean previous) {
            args.putBoolean(PREVIOUS_ARG, previous);
            return this;
        }

    }

}
