/*
 * Shows the approval modes passed in as arguments and lets the user pick one, with the adapter
 * marking the mode whose value equals select. A tap on a row stores that row's value in select,
 * has the adapter check it and leaves the screen through onMenuLeftClick. getSelectMode exposes
 * the value picked last.
 */
package com.evvirio.bpm.workflow.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.fragment.BaseFragment;
import com.evvirio.bpm.workflow.adapter.ApproveModeAdapter;
import com.evvirio.bpm.workflow.model.ApproveMode;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.wf_approve_mode)
public class ApproveModeFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    @ViewById(R.id.listView)
    public ListView listView;

    @FragmentArg("approveModes")
    public ArrayList<ApproveMode> approveModes;

    @FragmentArg("select")
    public String select;

    @FragmentArg("multi")
    public boolean multi;

    private ApproveModeAdapter adapter;

    @AfterViews
    public void afterViews(){
        mNavigatorTitle.setTitle("审批模式");
        // A missing argument becomes an empty list, so neither the adapter nor the size check in
        // onItemClick meets null.
        if( approveModes == null ){
            approveModes = new ArrayList<>(0);
        }
        adapter = new ApproveModeAdapter(getActivity(),approveModes,select);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With zero or one mode there is nothing to choose, so any tap only leaves, keeping select
        // as passed in.
        if( approveModes.size() <= 1 ){
            onMenuLeftClick(null);
        }else {
            // Rows carry their ApproveMode in the view tag. A tap on a row tagged with anything
            // else does nothing and the screen stays open.
            if (view.getTag() instanceof ApproveMode) {
                ApproveMode model = (ApproveMode) view.getTag();
                select = model.getValue();
                adapter.setCheck(select);
                onMenuLeftClick(null);
            }
        }
    }

    @Override
    public void onMenuLeftClick(View v) {
        getActivity().onBackPressed();
    }

    public String getSelectMode(){
        return select;
    }
}
