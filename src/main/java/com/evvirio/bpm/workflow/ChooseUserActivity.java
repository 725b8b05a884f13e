/*
 * Collects the users who will carry out a workflow step, plus an optional approval mode, and
 * returns them to the caller. The ChooseUserList extra drives the layout: type "LBChooseUserFree"
 * hides the search and organization tree, while "LBChooseUser" hides the plain chooser and shows a
 * searchable tree whose leaves are added directly. Approval modes, user lists and sub-groups open
 * as fragments in flBody. Back from a visible fragment copies its choice into the
 * ChooseUserAdapter, which the swipe list, the search adapter and the result all read. OK checks
 * the user count against the mode, then returns the action url with the chosen users' data
 * appended.
 */
package com.evvirio.bpm.workflow;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.activity.BaseFragmentActivity;
import com.evvirio.bpm.common.widget.LBNavigatorTitle;
import com.evvirio.bpm.common.widget.LBSearch;
import com.evvirio.bpm.common.widget.dialog.WrapDialogFragment;
import com.evvirio.bpm.object.view.ScrollSwipeListView;
import com.evvirio.bpm.workflow.adapter.ChooseGroupUserAdapter;
import com.evvirio.bpm.workflow.adapter.ChooseUserAdapter;
import com.evvirio.bpm.workflow.adapter.GroupUserAdapter;
import com.evvirio.bpm.workflow.fragment.ApproveModeFragment;
import com.evvirio.bpm.workflow.fragment.ApproveModeFragment_;
import com.evvirio.bpm.workflow.fragment.GroupUserListFragment;
import com.evvirio.bpm.workflow.fragment.GroupUserListFragment_;
import com.evvirio.bpm.workflow.fragment.UserListFragment;
import com.evvirio.bpm.workflow.fragment.UserListFragment_;
import com.evvirio.bpm.workflow.model.ApproveMode;
import com.evvirio.bpm.workflow.model.ChooseUserList;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.DimensionRes;
import org.apache.commons.lang.StringUtils;

@EActivity(R.layout.activity_choose_user)
public class ChooseUserActivity extends BaseFragmentActivity implements View.OnClickListener, LBNavigatorTitle.MenuLeftClick, LBNavigatorTitle.MenuRightClick, AdapterView.OnItemClickListener, LBSearch.SearchTextListener {

    @Extra("model")
    public ChooseUserList model;
    @Extra("target")
    public String target;

    @ViewById(resName = "lyChooseUser")
    public View lyChooseUser;
    @ViewById(resName = "lyApproveMode")
    public View lyApproveMode;//审批方式
	@ViewById(resName = "lyGroupUser")
	public View lyGroupUser;
    @ViewById(resName = "lyUser")
    public View lyUser;
    @ViewById(resName = "tvApproveMode")
    public TextView tvApproveMode;
	@ViewById(resName = "lvGroupUser")
	public ScrollSwipeListView lvGroupUser;
	@ViewById(resName = "lbsearch")
	public LBSearch lbsearch;
	@ViewById(resName = "lvSearchGroupUser")
	public ListView lvSearchGroupUser;
    @ViewById(resName = "tvApproveDesc")
    public View tvApproveDesc;//开启审批方式

    @ViewById(resName = "lvUser")
    public ScrollSwipeListView lvUser;

    /**
     * Width of the swipe button; changeSwipeLeft subtracts it from the list width.
     */
    @DimensionRes(resName = "swipt_button")
    public float swiptSize;

    /**
     * Holds the current selection; every chooser screen reads it or replaces it through
     * resetChoiceUser.
     */
    public ChooseUserAdapter adapter;

	private ChooseGroupUserAdapter groupUserAdapter;//公司组织(人)
	public GroupUserAdapter mSearchUserAdapter;//搜索后的人

    @AfterViews
    public void afterViews() {
        mNavigatorTitle.setTitle(model.getTitle());
        mNavigatorTitle.setLeftBtnText(R.string.cancel, this);
        mNavigatorTitle.setRightBtnText(R.string.ok, this);

        // Without approve-mode data, both the mode row and its description are hidden.
        if (model.hasApproveModeData()) {
            tvApproveMode.setText(getApproveModeDesc());
        } else {
            tvApproveDesc.setVisibility(View.GONE);
            lyApproveMode.setVisibility(View.GONE);
        }

        lyApproveMode.setOnClickListener(this);
        lyChooseUser.setOnClickListener(this);

        adapter = new ChooseUserAdapter(this);
        lvUser.setAdapter(adapter);
        // The selection list stays hidden until updateChooseUserList finds at least one user.
        lyUser.setVisibility(View.GONE);

		// getType must not be null here, or equals throws.
		if( model.getType().equals("LBChooseUserFree") ){
			lbsearch.setVisibility(View.GONE);
			lyGroupUser.setVisibility(View.GONE);
		}

		if( model.getType().equals("LBChooseUser") ){
			mSearchUserAdapter = new GroupUserAdapter(this);
			lvSearchGroupUser.setAdapter(mSearchUserAdapter);
			lvSearchGroupUser.setOnItemClickListener(this);
			lbsearch.setOnSearchTextListener(this);
			lyChooseUser.setVisibility(View.GONE);

			groupUserAdapter = new ChooseGroupUserAdapter(this,model.getAvailableUsers());
			lvGroupUser.setAdapter(groupUserAdapter);
			lvGroupUser.setOnItemClickListener(this);
		}
    }



    /**
     * Returns the text of the approve mode whose value equals the selected value, or the raw
     * selected value if none matches, or null if nothing is selected. For example, with selected
     * "1" and a mode with value "1" and text T, the result is T.
     */
    private String getApproveModeDesc() {
        String desc = null;
        if (model.getSelectedApproveMode() == null) {
            desc = null;
        } else {
            if (model.getApproveModes() != null) {
                int size = model.getApproveModes().size();
                for (int i = 0; i < size; i++) {
                    ApproveMode approveMode = model.getApproveModes().get(i);
                    if (model.getSelectedApproveMode().equals(approveMode.getValue())) {
                        return approveMode.getText();
                    }
                }
            }
            desc = model.getSelectedApproveMode();
        }
        return desc;
    }

    @Override
    public void onClick(View view) {
        if (view == lyApproveMode) {
            showApproveModes();
        } else if (view == lyChooseUser) {
            showUsers();
        }
    }

    private UserListFragment userListFragment;
    private ApproveModeFragment approveModeFragment;
	private GroupUserListFragment groupUserListFragment;//公司组织分层用户

    /**
     * Each show method hides every fragment, then either adds its fragment once to flBody with a
     * back-stack entry or shows the existing one, so each fragment is built once and reused.
     */
    private void showApproveModes() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        hideFragments(getSupportFragmentManager(), ft);
        if (approveModeFragment == null) {
            // The modes and current selection are passed only on first creation; later openings
            // keep the fragment's own selection.
            approveModeFragment = ApproveModeFragment_.builder().approveModes(model.getApproveModes()).select(model.getSelectedApproveMode()).build();
            ft.add(R.id.flBody, approveModeFragment)
                    .addToBackStack(null);
        } else {
            ft.show(approveModeFragment);
        }
        ft.commit();
    }

	private void showGroupUsers(ChooseUserList.User userList){
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		hideFragments(getSupportFragmentManager(), ft);
		if( groupUserListFragment == null ){
			groupUserListFragment = GroupUserListFragment_.builder()
					.userList(userList.getChildren())
					.title(userList.getText())
					.checkUsers(adapter.getUsers())
					.build();
			ft.add(R.id.flBody, groupUserListFragment)
					.addToBackStack(null);

		}else{
			// A reused group fragment is reloaded with the tapped group's title, children and the
			// current selection.
			groupUserListFragment.initData(userList.getText(),userList.getChildren(),adapter.getUsers());
			ft.show(groupUserListFragment);
		}
		ft.commit();
	}

    private void showUsers() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        hideFragments(getSupportFragmentManager(), ft);
        if (userListFragment == null) {
            userListFragment = UserListFragment_.builder().queryUrl(model.getQueryUrl()).title(model.getTitle()).userList(model.getUserList()).build();
            ft.add(R.id.flBody, userListFragment)
                    .addToBackStack(null);

        } else {
            // The reused list fragment is given the current selection so deletions made in the
            // meantime appear.
            userListFragment.setChooseUsers(adapter.getUsers());
            ft.show(userListFragment);
        }
        ft.commit();
    }

    @Override
    public void onMenuRightClick(View view) {
        int userCount = adapter.getUsers().size();
        // The mode check comes first: with mode "1", exactly one user is required, so 0 or 2 users
        // give the first error. Under any other mode, only 0 users is rejected.
        if ("1".equals(model.getSelectedApproveMode()) && userCount != 1) {
            showError("提交失败,必须选择一个执行人");
        } else if (userCount == 0) {
            showError("提交失败,至少选择一个执行人");
        } else {
            Intent intent = new Intent();
            // The adapter's check data is appended directly to the action url; the approve value
            // is returned as a separate extra.
            intent.putExtra("url", model.getActionUrl() + adapter.getCheckData());
            intent.putExtra("approve", model.getSelectedApproveMode());
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onMenuLeftClick(View view) {
        finish();
    }

    public void updateChooseUserList() {
        if (adapter.getUsers().isEmpty()) {
            lyUser.setVisibility(View.GONE);
        } else {
            lyUser.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // When a fragment is visible, its choice is read back and it is hidden instead of popped.
        // With none visible, back finishes the activity without a result.
        Fragment fragment = getVisiableFragment();
        if (fragment != null && fragment.isVisible()) {
			if( fragment == userListFragment ){
				ArrayList<ChooseUserList.User> users = ((UserListFragment) fragment).getChooseUsers();
				resetChoiceUser(users);
			}else if(fragment == approveModeFragment){
                String value =  ((ApproveModeFragment) fragment).getSelectMode();
                model.setSelectedApproveMode(value);
                tvApproveMode.setText(getApproveModeDesc());
            }else if( fragment == groupUserListFragment){
				ArrayList<ChooseUserList.User> users = ((GroupUserListFragment)fragment).getChooseUsers();
				resetChoiceUser(users);
			}
            // Hiding rather than removing keeps the fragment for reuse by the show methods.
            getSupportFragmentManager().beginTransaction().hide(fragment).commit();
        } else {
            finish();
        }
    }

	/**
	 * Replaces the selection, syncs the search checks when search exists, then updates the list's
	 * visibility and swipe offset.
	 */
	private void resetChoiceUser(ArrayList<ChooseUserList.User> users) {
		adapter.restUsers(users);
		if( mSearchUserAdapter!=null ){
			mSearchUserAdapter.setCheckUsers(users);
		}
		updateChooseUserList();
		changeSwipeLeft();
	}

	private void changeSwipeLeft(){
		// Posting waits for layout so the measured width is current. The offset is width minus
		// button size, for example 1080 - 150 = 930.
		lvUser.post(new Runnable() {
			@Override
			public void run() {
				lvUser.setOffsetLeft(lvUser.getMeasuredWidth()- swiptSize);
			}
		});
	}

    /**
     * Returns the first visible fragment in the manager's list order, or null if the list is null
     * or none is visible.
     */
    private Fragment getVisiableFragment() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment f : fragments) {
                if (f.isVisible()) {
                    return f;
                }
            }
        }
        return null;
    }

    @Override
    public void onEventMainThread(final EventData eventData) {
        super.onEventMainThread(eventData);
        // Any event first dismisses the loading dialog.
        dismissDialogFragment(WrapDialogFragment.LOADING);
        // The event carries the removed user under "model". Open swipe rows are closed, the user
        // is removed, and then the search checks and tree are synced to the new selection.
        if (eventData.getOp().equals("deleteChooseUser")) {
            lvUser.closeOpenedItems();
			ChooseUserList.User user = (ChooseUserList.User) eventData.get("model");
			adapter.deleteUser(user);
            updateChooseUserList();

			if(mSearchUserAdapter!=null)
				mSearchUserAdapter.setCheckUsers(adapter.getUsers());

			if(groupUserAdapter!=null)
				groupUserAdapter.refresh();
        }
    }

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		if( adapterView == lvGroupUser){
			ChooseUserList.User userList = (ChooseUserList.User)view.getTag();
			// A leaf is checked and added; any other node opens its children in the group
			// fragment.
			if(userList.isLeaf()){//底部的叶子表 直接选人
				userList.setChecked(true);
				groupUserAdapter.refresh();
				// A copy is made so the selection passed to resetChoiceUser is a new list; a user
				// already in the selection is not added again.
				ArrayList<ChooseUserList.User> users = new ArrayList<ChooseUserList.User>(adapter.getUsers());
				// As in the search (GroupUserAdapter.setCheck), the user is sent by its checkid.
				userList.setId(userList.getCheckid());
				if(!users.contains(userList))
					users.add(userList);
				resetChoiceUser(users);
			}else{
				showGroupUsers(userList);
			}
		}else if( adapterView == lvSearchGroupUser ){
			// Choosing a search result clears the text, hides the results and takes the search
			// adapter's checked users as the selection.
			lbsearch.setText("");
			mSearchUserAdapter.setCheck(view);
			lvSearchGroupUser.setVisibility(View.GONE);
			resetChoiceUser(mSearchUserAdapter.getCheckUsers());
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Blank text hides the results; otherwise the whole available-user tree is searched on
		// each change.
		if( StringUtils.isBlank(s.toString()) ){
			lvSearchGroupUser.setVisibility(View.GONE);
		}else{
			lvSearchGroupUser.setVisibility(View.VISIBLE);

			ArrayList<ChooseUserList.User> list = model.getAvailableUsers();
			ArrayList<ChooseUserList.User> temp = searchUsers(s.toString(),list);
			mSearchUserAdapter.notifyDataSetChanged(temp);
		}
	}

	/*------------查询用户----------*/

	private ArrayList<ChooseUserList.User> searchUsers(String text,ArrayList<ChooseUserList.User> list){
		// Walks the tree depth first, keeping leaves whose text contains the query (case-sensitive
		// substring) and recursing into other nodes. A null or empty list gives an empty list. For
		// example, leaves "ab" and "cd" under a group, plus a top-level leaf "abc", with query
		// "ab" give ["ab", "abc"].
		ArrayList<ChooseUserList.User> users = null;
		if( list == null || list.isEmpty() )
			users = new ArrayList<ChooseUserList.User>(0);
		else{
			users = new ArrayList<ChooseUserList.User>();
			for( ChooseUserList.User u:list){
				if(u.isLeaf() ){
					if(u.getText().contains(text))
						users.add(u);
				}else{
					users.addAll( searchUsers(text,u.getChildren()) );
				}
			}
		}
		return users;
	}
}
