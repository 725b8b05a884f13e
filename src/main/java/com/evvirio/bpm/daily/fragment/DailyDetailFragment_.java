/*
 * Subclass that ties DailyDetailFragment into the fragment lifecycle. onCreate copies the "model"
 * and "view" arguments into fields and registers for view notifications. onCreateView inflates
 * bpm_daily_detail unless the parent already returned a view. onViewCreated fires onViewChanged,
 * which looks up each view field by id and then calls afterView. onDestroyView drops every view
 * reference, and FragmentBuilder_ stores the arguments under the same keys that onCreate reads.
 */
package com.evvirio.bpm.daily.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.daily.model.ReportModel;
import com.facebook.drawee.view.SimpleDraweeView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DailyDetailFragment_ extends DailyDetailFragment implements HasViews, OnViewChangedListener {
    public static final String MODEL_ARG = "model";
    public static final String IS_FRAG_ARG = "view";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this instance's notifier makes init_'s registration attach to it. Restoring
        // the previous notifier afterwards leaves other fragments' creation unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, since lookups go only through
        // the inflated content view.
        return (contentView_ == null)?null:contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.bpm_daily_detail, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        ivHeader = null;
        tx_user = null;
        tvTime = null;
        edit_content = null;
        btnFollow = null;
        btnPraise = null;
        btnComment = null;
        btnCommentNumber = null;
        sendBtn = null;
        tvEdit = null;
        btnBack = null;
        commonLinear = null;
        linearLayout1 = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Runs in onCreate, before any view exists, so model and isFrag are set by the time
        // afterView runs.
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
        // Every view field is bound before afterView, which reads them all.
        ivHeader = ((SimpleDraweeView) hasViews.findViewById(R.id.ivHeader));
        tx_user = ((TextView) hasViews.findViewById(R.id.tx_user));
        tvTime = ((TextView) hasViews.findViewById(R.id.tvTime));
        edit_content = ((EditText) hasViews.findViewById(R.id.edit_content));
        btnFollow = ((TextView) hasViews.findViewById(R.id.btnFollow));
        btnPraise = ((TextView) hasViews.findViewById(R.id.btnPraise));
        btnComment = ((Button) hasViews.findViewById(R.id.btnComment));
        btnCommentNumber = ((TextView) hasViews.findViewById(R.id.btnCommentNumber));
        sendBtn = ((Button) hasViews.findViewById(R.id.sendBtn));
        tvEdit = ((EditText) hasViews.findViewById(R.id.tvEdit));
        btnBack = ((Button) hasViews.findViewById(R.id.btnBack));
        commonLinear = hasViews.findViewById(R.id.commonLinear);
        linearLayout1 = hasViews.findViewById(R.id.linearLayout1);
        afterView();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // Missing arguments leave the defaults in place: model stays null and isFrag stays false.
        if (args!= null) {
            if (args.containsKey(MODEL_ARG)) {
                model = ((ReportModel) args.getParcelable(MODEL_ARG));
            }
            if (args.containsKey(IS_FRAG_ARG)) {
                isFrag = args.getBoolean(IS_FRAG_ARG);
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, DailyDetailFragment>
    {


        @Override
        public DailyDetailFragment build() {
            // Returns this subclass so the lifecycle wiring applies; a plain DailyDetailFragment
            // would never bind views or run afterView.
            DailyDetailFragment_ fragment_ = new DailyDetailFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ model(ReportModel model) {
            args.putParcelable(MODEL_ARG, model);
            return this;
        }

        public FragmentBuilder_ isFrag(boolean isFrag) {
            args.putBoolean(IS_FRAG_ARG, isFrag);
            return this;
        }

    }

}
