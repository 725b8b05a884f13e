/*
 * Shows a searchable, paged list of persons in which a tap toggles a check, starting from the set
 * passed in the "uids" extra. Typing sets the search key and restarts loading from page 1 through
 * the refresh listener, and reaching the list end requests the next page. Person results arrive as
 * events that fill or extend the adapter. Leaving by the back key or the navigator button returns
 * the checked persons under the same "uids" key.
 */
package com.evvirio.bpm.notify;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.activity.BaseFragmentActivity;
import com.evvirio.bpm.common.widget.LBListView;
import com.evvirio.bpm.common.widget.LBSearch;
import com.evvirio.bpm.model.ListRetModel;
import com.evvirio.bpm.model.PageInfo;
import com.evvirio.bpm.model.Person;
import com.evvirio.bpm.notify.adapter.PersonChoiceAdapter;
import com.evvirio.bpm.notify.server.PersonServer;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.lang.ObjectUtils;

@EActivity(R.layout.activity_personchoice)
public class PersonChoiceActivity extends BaseFragmentActivity implements PullToRefreshBase.OnRefreshListener<ListView>,AdapterView.OnItemClickListener ,LBSearch.SearchTextListener ,LBListView.OnScrollWaitingListener {

    @ViewById(R.id.pull_refresh_list)
    public LBListView pulllist;
    @ViewById(R.id.lbsearch)
    public LBSearch mEtSearch;

    private String mKey;
    private PersonChoiceAdapter mPersonChoiceAdapter;
    private PersonServer mPersonServer;
    /**
     * Persons already checked on entry, read from the caller's extras.
     */
    private SparseArray<Person> mCheckUid;
    private boolean mLoadMore;

    /**
     * 初始化组件、设置监听器、初始化数据
     */
    @AfterViews
    public void afterViews() {
        mNavigatorTitle.setLeftBtnDrawable(R.drawable.back);
        mNavigatorTitle.setTitle(R.string.choicerecver);
        mPersonServer = new PersonServer();
        // initCheck needs the "uids" extra and must run before the adapter below is built, since
        // the adapter receives the array it reads.
        this.initCheck();
        pulllist.setOnRefreshListener(this);
        pulllist.setOnItemClickListener(this);
        pulllist.setOnScrollWaitingListener(this);
        mPersonChoiceAdapter=new PersonChoiceAdapter(this,mCheckUid);
        pulllist.setAdapter(mPersonChoiceAdapter);
        mEtSearch.setOnSearchTextListener(this);
        getData();
    }

    private void initCheck(){
        mCheckUid=(SparseArray<Person>)getIntent().getExtras().<Person>getSparseParcelableArray("uids");
    }
    /**
     * 获取组织下所有人员
     */
    public void getData() {
        // Entering the refreshing state without scrolling makes the library call onRefresh, which
        // loads page 1 while mKey is still null.
        pulllist.setRefreshing(false);
    }

    /**
     * 处理人员搜索结果
     */
    @Override
    public void  onEventMainThread(EventData event) {
        // Any success or failure ends the spinner and the waiting state before the op is
        // dispatched.
        pulllist.onRefreshComplete();
        pulllist.reset();
        String op = event.getOp();
        switch (op){
            case "personchoice_ok":
                this.personChoiceOK(event);
                break;
            case "personchoice_fail":
                this.showError(ObjectUtils.toString(event.get("message")));
                break;
        }
    }

    private void personChoiceOK(EventData event){
        ListRetModel<Person> re = (ListRetModel<Person>) event.get("result");
        // Only next-page results raise the page counter, so a fresh load stays on page 1.
        if (mLoadMore) {
            pulllist.pageIncrease();
        }
        showData(re);
    }

    private void showData(ListRetModel<Person> re){
        PageInfo pageInfo = re.getPageInfo();
        // Re-arms end-of-list loading for the next page.
        pulllist.setReadyMore(true);
        ArrayList<Person> data  = re.getData();
        pulllist.setHasMore(pageInfo.isHasMore());
        // True only on page 1, so a new search is told apart from an added page.
        mPersonChoiceAdapter.notifyDataSetChanged(data,pulllist.getPage()==1);
    }
    /**
     * 重新获取网络数据
     */
    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Every refresh starts from page 1 with the current key, whether it was pulled, started by
        // getData or started by typing.
        pulllist.resetPage();
        mLoadMore = false;
        mPersonServer.getPerson(pulllist.getPage(), mKey);
    }

    /**
     * 点击人名，切换选中状态
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Person person=(Person)view.getTag(R.id.personmodel);
        // The tapped row's Person, taken from its tag, has its check toggled in the adapter.
        mPersonChoiceAdapter.setCheck(person);
    }


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Each change updates the key and restarts loading through onRefresh.
        mKey=mEtSearch.getText();
        pulllist.setRefreshing(false);
    }

    @Click(R.id.navigatorbtn_left)
    public void clickBack(){
        // Routing through onBackPressed makes the navigator button return the choices as well.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        Intent data=new Intent();
        SparseArray<Person> uids=mPersonChoiceAdapter.getCheckPersons();
        Bundle bundle=new Bundle();
        bundle.putSparseParcelableArray("uids", uids);
        data.putExtras(bundle);
        // RESULT_CANCELED is set, yet the checked persons are still attached, and the caller reads
        // them without checking the code.
        setResult(RESULT_CANCELED,data);
        finish();
    }
    @Override
    public void onScrollWaiting(AbsListView view, int scrollState) {
        pulllist.showWaiting();
        mLoadMore = true;
        // The next page is requested with the same key; mLoadMore makes the result handler raise
        // the page when the result arrives.
        mPersonServer.getPerson(pulllist.getPage() + 1, mKey);
    }


}
