/*
 * Shows a fixed list of group members passed in as arguments, with checkUsers as the starting
 * checked set. Taps are handed to the adapter's setCheck, and getChooseUsers returns the adapter's
 * checked users. initData loads the title, checked set and rows; afterViews calls it once, and it
 * can be called again to show another group.
 */
package com.evvirio.bpm.workflow.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.fragment.BaseFragment;
import com.evvirio.bpm.common.widget.LBListView;
import com.evvirio.bpm.workflow.adapter.GroupUserAdapter;
import com.evvirio.bpm.workflow.model.ChooseUserList;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.wf_userlist)
public class GroupUserListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    @FragmentArg("userList")
    public ArrayList<ChooseUserList.User> userList;
    @FragmentArg("checkUsers")
    public ArrayList<ChooseUserList.User> checkUsers;
    @FragmentArg("title")
    public String title;
    @ViewById(R.id.lbsearch)
    public View lbsearch;
    @ViewById(R.id.lvList)
    public LBListView lvList;

    private GroupUserAdapter mAdapter;

    @AfterViews
    public void afterViews() {
        // The adapter must exist before initData runs, because initData writes straight into it.
        mAdapter = new GroupUserAdapter(getActivity());
        lvList.setAdapter(mAdapter);
        initData(title, userList, checkUsers);
        // The list comes wholly from arguments, so the shared layout's search bar is hidden.
        lbsearch.setVisibility(View.GONE);
        lvList.setOnItemClickListener(this);
    }

    @Override
    public void onMenuLeftClick(View v) {
        getActivity().onBackPressed();
    }

    public ArrayList<ChooseUserList.User> getChooseUsers() {
        return mAdapter.getCheckUsers();
    }


    public void initData(String text, ArrayList<ChooseUserList.User> children, ArrayList<ChooseUserList.User> checkUsers) {
        mNavigatorTitle.setTitle(text);
        // The checked set goes in before the rows so that the refresh draws rows against the new
        // checks.
        mAdapter.setCheckUsers(checkUsers);
        mAdapter.notifyDataSetChanged(children);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the tapped view is passed on; position and id are not used.
        mAdapter.setCheck(view);
    }
}
