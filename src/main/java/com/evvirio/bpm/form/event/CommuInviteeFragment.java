/*
 * Lets the user choose users from a tree. It expands the top-level nodes and removes users whose
 * ids are already among the passed-in values, so they cannot be picked twice. It then hands the
 * tree to CommuInviteeAdapter. Tapping a branch toggles its expansion, tapping a leaf toggles its
 * check, and typing in the search box filters the rows. The back button appends every checked leaf
 * to the earlier values and returns them under "values", or returns RESULT_CANCELED when there are
 * none.
 */
package com.evvirio.bpm.form.event;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.fragment.BaseFragment;
import com.evvirio.bpm.common.widget.LBListView;
import com.evvirio.bpm.common.widget.LBSearch;
import com.evvirio.bpm.form.model.OptionItem;
import com.evvirio.bpm.workflow.model.ChooseUserList;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(resName = "activity_personchoice")
public class CommuInviteeFragment extends BaseFragment implements AdapterView.OnItemClickListener, LBSearch.SearchTextListener {

    @FragmentArg("title")
    public String title;

    @FragmentArg("users")
    public ArrayList<ChooseUserList.User> users;

    @FragmentArg("values")
    public ArrayList<OptionItem> selectItems;

    @ViewById(resName = "winhead")
    public View tvTitle;

    @ViewById(resName = "lbsearch")
    public LBSearch etSearch;

    @ViewById(resName = "pull_refresh_list")
    public LBListView lvList;

    private CommuInviteeAdapter mAdapter;


    @AfterViews
    public void afterViews() {
        mNavigatorTitle.setLeftBtnDrawable(R.drawable.back);
        mNavigatorTitle.setTitle(title);

        mAdapter = new CommuInviteeAdapter(this.getContext());
        lvList.setAdapter(mAdapter);
        etSearch.setOnSearchTextListener(this);
        lvList.setOnItemClickListener(this);
        lvList.setMode(PullToRefreshBase.Mode.DISABLED);

        // Only top-level nodes are forced open; deeper nodes keep the expand flag they arrived
        // with.
        if (users != null) {
            for (int i = 0; i < users.size(); i++) {
                users.get(i).setExpand(true);
            }

            if (selectItems != null && !selectItems.isEmpty()) {
                Set<String> ids = new HashSet<>();
                for (OptionItem item : selectItems) {
                    ids.add(item.getValue());
                }

                // Edits the users argument in place, so removed users are gone from the tree for
                // the rest of this screen.
                removeChecks(ids, users);
            }
        }

        mAdapter.notifyDataSetChanged(users);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Reads the user from the row view's tag rather than from the adapter position.
        ChooseUserList.User item = (ChooseUserList.User) view.getTag();

        if (!item.isLeaf()) {
            item.setExpand(item.isExpand() ? false : true);//取反
            // expaneList reads the new flag: it inserts the subtree when the node is now open and
            // removes it when the node is closed.
            mAdapter.expaneList(item);
        } else {
            item.setChecked(item.isChecked() ? false : true);
            // Only the tapped row is redrawn. The check lives on the User object, which getChecks
            // reads later.
            mAdapter.update(item, view);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String key = s.toString();
        // Filtering runs off the UI thread, and the adapter swaps its rows when the results are
        // published.
        mAdapter.getFilter().filter(key);
    }

    @Override
    public void onMenuLeftClick(View v) {
        Intent intent = new Intent();
        ArrayList<OptionItem> items = new ArrayList<>();
        if (selectItems != null) {
            // Earlier values come first, and newly checked users are appended after them.
            items.addAll(selectItems);
        }

        getChecks(items, users);
        // With no earlier values and nothing checked, the caller gets RESULT_CANCELED and no
        // extras.
        if (items.isEmpty()) {
            getActivity().setResult(Activity.RESULT_CANCELED, intent);
        } else {
            intent.putParcelableArrayListExtra("values", items);
            getActivity().setResult(Activity.RESULT_OK, intent);
        }

        getActivity().finish();
    }


    public void getChecks(ArrayList<OptionItem> items, ArrayList<ChooseUserList.User> users) {

        if (users != null && !users.isEmpty()) {
            for (ChooseUserList.User user : users) {
                // Only leaves become values. A branch is never returned itself, only searched, and
                // each checked leaf supplies its check id and text.
                if (user.isLeaf()) {
                    if (user.isChecked()) {
                        OptionItem item = new OptionItem();
                        item.setValue(user.getCheckid());
                        item.setNote(user.getText());
                        items.add(item);
                    }
                } else {
                    getChecks(items, user.getChildren());
                }
            }
        }
    }

    public void removeChecks(Set<String> ids, ArrayList<ChooseUserList.User> users) {

        if (users == null || users.isEmpty() || ids == null || ids.isEmpty()) {
            return;
        }

        Iterator<ChooseUserList.User> iterator = users.iterator();
        while (iterator.hasNext()) {
            ChooseUserList.User user = iterator.next();
            if (user.isLeaf()) {
                if (ids.contains(user.getCheckid())) {
                    // Removing through the iterator keeps the loop valid; a branch stays even if
                    // all its children are removed.
                    iterator.remove();
                }
            } else {
                removeChecks(ids, user.getChildren());
            }
        }
    }
}
