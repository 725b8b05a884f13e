/*
 * Lets the user pick recipients and send a notification message, keeping the conversation for the
 * chosen recipients on screen. Recipients are added in two ways: by typing in the search box,
 * which pages through person results in a second list, or through the chooser screen, whose "uids"
 * result is bound back on return. A sent message is first written to the local store and shown,
 * then handed to the message server. Server results arrive as events on the main thread, which end
 * any pending refresh and redraw the matching list.
 */
package com.evvirio.bpm.notify;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.activity.BaseFragmentActivity;
import com.evvirio.bpm.common.widget.LBListView;
import com.evvirio.bpm.helper.AppSession;
import com.evvirio.bpm.model.ListRetModel;
import com.evvirio.bpm.model.PageInfo;
import com.evvirio.bpm.model.Person;
import com.evvirio.bpm.model.UserInfo;
import com.evvirio.bpm.notify.adapter.MessageDetailAdapter;
import com.evvirio.bpm.notify.adapter.PersonChoiceAdapter;
import com.evvirio.bpm.notify.adapter.PersonChoiceItem;
import com.evvirio.bpm.notify.db.dao.MessageDao;
import com.evvirio.bpm.notify.db.model.MessageModel;
import com.evvirio.bpm.notify.server.MessageServer;
import com.evvirio.bpm.notify.server.PersonServer;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.lang.StringUtils;
import org.apmem.tools.layouts.FlowLayout;
import org.joda.time.DateTime;

@EActivity(R.layout.activity_messagesend)
public class MessageSendActivity extends BaseFragmentActivity implements
        PullToRefreshBase.OnRefreshListener<ListView>,AdapterView.OnItemClickListener, TextWatcher, View.OnKeyListener,LBListView.OnScrollWaitingListener {

    @ViewById(R.id.pull_refresh_list)
    public LBListView pulllist;
    @ViewById(R.id.lvSearch)
    public LBListView lvSearch;
    @ViewById(R.id.etMessage)
    public EditText etMessage;
    @ViewById(R.id.flSender)
    public FlowLayout flSender;
    @ViewById(R.id.etSearch)
    public EditText etSearch;
    private MessageDetailAdapter mMessageDetailAdapter;
    private MessageServer mMessageServer;
    private MessageDao mMessageDao;
    private PersonServer mPersonServer;
    private PersonChoiceItem mPersonChoiceItem;
    private PersonChoiceAdapter mPersonChoiceAdapter;
    /**
     * Last search text, kept so that later page requests from onScrollWaiting use the same key.
     */
    private String mKey;
    /**
     * True while a next-page request is pending; personChoiceOK uses it to raise the page counter
     * only for those results, so the page stays at 1 after a fresh search.
     */
    private boolean mLoadMore;
    /**
     * 初始化组件、设置监听器、初始化数据
     */
    @AfterViews
    public void afterViews() {
        mNavigatorTitle.setLeftBtnDrawable(R.drawable.back);
        mNavigatorTitle.setTitle(R.string.notify);

        //初始化服务
        mPersonServer = new PersonServer();
        mMessageServer = new MessageServer();
        mMessageDao=new MessageDao();

        // Chosen recipients are drawn into flSender. This object also supplies the participant
        // string used as the session key and the recipient count checked before sending.
        mPersonChoiceItem=new PersonChoiceItem(this,flSender);
        mPersonChoiceAdapter=new PersonChoiceAdapter(this);
        lvSearch.setAdapter(mPersonChoiceAdapter);

        // Messages load only by pulling from the end, which matches the bottom-anchored
        // conversation that showData scrolls to.
        pulllist.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        pulllist.setOnRefreshListener(this);
        lvSearch.setOnScrollWaitingListener(this);
        lvSearch.setOnRefreshListener(this);
        lvSearch.setOnItemClickListener(this);
        etSearch.addTextChangedListener(this);
        etSearch.setOnKeyListener(this);
    }


    /**
     * 处理人员搜索结果和消息刷新事件
     */
    @Override
    public void onEventMainThread(EventData event) {
        // Each event first ends the refresh spinner on both lists and resets lvSearch's waiting
        // state, so a result for one list never leaves the other stuck loading.
        super.onEventMainThread(event);
        pulllist.onRefreshComplete();
        lvSearch.onRefreshComplete();
        lvSearch.reset();
        String op = event.getOp();
        switch (op) {
            case "personchoice_ok":
                personChoiceOK(event);
                break;
            case "replymessage_ok":
            case "sendmessage_ok":
            case "message_ok":
            	this.showData();
                break;
            // This op only rebinds from the local store, without the scroll to the bottom that the
            // other message ops get through showData.
            case "refreshmessage":
                this.bindData();
                break;
        }
    }

    private void personChoiceOK(EventData event) {
        ListRetModel<Person> result = (ListRetModel<Person>) event.get("result");
        // The page is raised only for next-page results; a fresh search has already reset it to 1
        // in onRefresh.
        if (mLoadMore) {
            lvSearch.pageIncrease();
        }
        showPerson(result);
        // Re-arms end-of-list loading so onScrollWaiting can fire again for the following page.
        lvSearch.setReadyMore(true);
    }

    private void showPerson(ListRetModel<Person> result) {
        PageInfo pageInfo = result.getPageInfo();
        ArrayList<Person> data = result.getData();
        lvSearch.setHasMore(pageInfo.isHasMore());
        // The flag is true only on page 1. For example, a fresh search leaves the page at 1 and
        // passes true, while the first load-more raises it to 2 and passes false, so the new rows
        // join the existing ones.
        mPersonChoiceAdapter.notifyDataSetChanged(data, lvSearch.getPage() == 1);
    }

    /**
     * 刷新
     */
    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        int viewid = refreshView.getId();
        // One listener serves both lists, told apart by view id.
        if(viewid==R.id.pull_refresh_list){
            mMessageServer.getMessageList();
        }else if(viewid==R.id.lvSearch){
            // A refresh of the search list always starts again from the first page with the
            // current key.
            lvSearch.resetPage();
            mLoadMore = false;
            mPersonServer.getPerson(lvSearch.getPage(), mKey);
        }
    }

    /**
     * 点击人名，隐藏搜索列表
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The Person is taken from the row view's tag, not from the position.
        Person model = (Person) view.getTag(R.id.personmodel);
        mPersonChoiceItem.addPerson(model);
        // The participant set has changed, so the conversation is re-read for the new set.
        this.showData();
        // Clearing the text also fires onTextChanged, whose blank key hides the list just as the
        // last line does.
        etSearch.setText("");
        etSearch.setHint("");
        lvSearch.setVisibility(View.GONE);
    }

    @Click(R.id.navigatorbtn_left)
    public void clickBack() {
        finish();
    }

    @Click(R.id.ivFlparticipants)
    public void clickGotoPersonchoice(){
        Intent it=new Intent(this,PersonChoiceActivity_.class);
        Bundle bundle=new Bundle();
        // Current choices go to the chooser under the same "uids" key it reads and later returns.
        bundle.putSparseParcelableArray("uids", mPersonChoiceItem.getCheckPersons());
        it.putExtras(bundle);
        // Request code 0 is not checked in onActivityResult.
        this.startActivityForResult(it, 0);
    }
    /**
     * 发送消息至服务器
     */
    @Click(R.id.btnSend)
    public void clickSendMessage(){
        String content = etMessage.getText().toString();
        // Blank content or no recipients stops here with an error, and the typed text is left in
        // place.
        if (StringUtils.isBlank(content)) {
            this.showError("请填写发送内容!");
            return;
        }
        if(mPersonChoiceItem.size()==0){
            this.showError("请选择发送人!");
            return;
        }
        etMessage.setText("");
        String uids=mPersonChoiceItem.getListStringWithMy("");
        // An earlier stored message for the same participant string decides whether this is a
        // reply: hasmsg is true only when such a message exists and its SessionID differs from its
        // ParticipantsUid. For example, an old message with SessionID "S" and ParticipantsUid "P"
        // gives a reply in session "S" with the old participants. If both fields are equal, a new
        // session keyed by the current participant string is used instead.
        MessageModel oldmsg=mMessageDao.exsistNotification(uids);
        boolean hasmsg=oldmsg!=null&&!StringUtils.equals(oldmsg.SessionID,oldmsg.ParticipantsUid)?true:false;
        UserInfo userInfo = AppSession.getInstance().getUser();
        MessageModel model=new MessageModel();
        model.Content=content;
        model.ParticipantsUid=hasmsg?oldmsg.ParticipantsUid:uids;
        model.ParticipantsName=hasmsg?oldmsg.ParticipantsName:mPersonChoiceItem.getListStringWithMy("name");
        model.PersonNum=hasmsg?oldmsg.PersonNum:mPersonChoiceItem.size();
        // The local copy is stored as read, with send status 1.
        model.Read=1;
        model.SendStatus=1;
        // Time uses year-month-day hour:minute:second with a 24-hour clock.
        model.Time=DateTime.now().toString("yyyy-MM-dd HH:mm:ss");
        model.SendID=userInfo.getUid();
        model.SendName=userInfo.getUserName();
        model.SendPicture="/Picture?"+userInfo.getPhotoCode();
        model.SessionID=hasmsg?oldmsg.SessionID:model.ParticipantsUid;
        // Inserting before the server call lets showData show the message at once from the local
        // store.
        mMessageDao.insert(model);
        showData();
        // A reply to an existing session and a new send go through different server calls.
        if(hasmsg){
    		mMessageServer.replyMessage(model);
    	} else {
    		mMessageServer.sendMessage(model);
    	}
    }

    private void showData() {
        bindData();
        // Scrolling after binding keeps the newest message in view.
        pulllist.scrollBottom();
    }

    private void bindData(){
        String partucipantUid=mPersonChoiceItem.getListStringWithMy("");
        // The adapter is built once, with the participant string. Later calls only pass it the
        // rows read for the current participants.
        if(mMessageDetailAdapter==null){
            mMessageDetailAdapter=new MessageDetailAdapter(this,mMessageDao.getAllMessageBySeesionid(partucipantUid),partucipantUid);
            pulllist.setAdapter(mMessageDetailAdapter);
        }else{
            mMessageDetailAdapter.notifyDataSetChanged(mMessageDao.getAllMessageBySeesionid(partucipantUid));
        }

    }
    /**
     * 监听搜索框输入文本的变化
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    /**
     * 监听搜索框输入文本的变化
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Every change in the search box reruns the search.
        searchPerson();
    }

    /**
     * 输入搜索关键字，搜索人员
     */
    private void searchPerson() {
        mKey = etSearch.getText().toString();
        if (StringUtils.isNotBlank(mKey)) {
            lvSearch.setVisibility(View.VISIBLE);
            // Both the pull-to-refresh wrapper and its inner list view are made visible before the
            // refresh starts.
            lvSearch.getRefreshableView().setVisibility(View.VISIBLE);
            // Entering the refreshing state without scrolling makes the pull-to-refresh library
            // call onRefresh, which resets the page and requests persons for mKey.
            lvSearch.setRefreshing(false);
        } else {
            // A blank key hides the results without making any request.
            lvSearch.setVisibility(View.GONE);
        }
    }


    /**
     * 监听搜索框输入文本的变化
     */
    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * 监听删除按钮 当输入框没有字符时删除人名
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean re = false;
        // Only a delete key-down on an empty search box is handled here; other keys and key-up
        // events fall through with false.
        if (keyCode == KeyEvent.KEYCODE_DEL) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    String key = etSearch.getText().toString();
                    if (!StringUtils.isNotBlank(key)) {
                        // When hasChoice is false, delete only calls setLastChoice. Otherwise
                        // removeChoicePerson runs, and the add-recipient hint comes back once no
                        // recipients remain.
                        if(!mPersonChoiceItem.hasChoice()){
                            mPersonChoiceItem.setLastChoice();
                        }else{
                            mPersonChoiceItem.removeChoicePerson();
                            if(mPersonChoiceItem.size()==0){
                                etSearch.setHint(R.string.addrecver);
                            }else{
                                etSearch.setHint("");
                            }
                        }
                        // Returning true consumes the key, so the empty box gets no further delete
                        // handling.
                        return true;
                    }
                }
        }
        return re;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The chooser sets RESULT_CANCELED even when it returns choices, so the data is read
        // whatever the result code, and its "uids" array is passed to bindPerson.
        SparseArray<Person> uids=data.getExtras().getSparseParcelableArray("uids");
        mPersonChoiceItem.bindPerson(uids);
        // Text and hint are cleared only when some recipients came back.
        if(uids.size()!=0){
            etSearch.setText("");
            etSearch.setHint("");
        }
    }

    @Override
    public void onMessageReceive(Context context,Intent intent) {
        // An incoming message triggers a fresh fetch of the message list.
        mMessageServer.getMessageList();
    }

    @Override
    public void onScrollWaiting(AbsListView view, int scrollState) {
        // Reaching the list end loads the next page with the same key; the page is raised once the
        // result comes back, so it is no longer 1 and the result is appended.
        lvSearch.showWaiting();
        mLoadMore = true;
        mPersonServer.getPerson(lvSearch.getPage() + 1, mKey);
    }
}
