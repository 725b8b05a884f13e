/*
 * Shows one message conversation, chosen by the "sessionid" extra, from the local MessageDao store
 * rather than straight from the network. A pull from the bottom or a received broadcast asks
 * MessageServer to fetch messages, and message and reply events then reload the list from the
 * store. Each full reload marks the session as read, rebinds the adapter and scrolls to the newest
 * entry. A sent message is written locally and shown at once, then handed to MessageServer.
 */
package com.evvirio.bpm.notify;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.activity.BaseFragmentActivity;
import com.evvirio.bpm.common.widget.LBListView;
import com.evvirio.bpm.helper.AppSession;
import com.evvirio.bpm.model.UserInfo;
import com.evvirio.bpm.notify.adapter.MessageDetailAdapter;
import com.evvirio.bpm.notify.db.dao.MessageDao;
import com.evvirio.bpm.notify.db.model.MessageModel;
import com.evvirio.bpm.notify.server.MessageServer;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.lang.StringUtils;
import org.joda.time.DateTime;

/**
 * Message Detail
 */
@EActivity(R.layout.activity_messagedetail)
public class MessageDetailActivity extends BaseFragmentActivity implements PullToRefreshBase.OnRefreshListener<ListView> {

  @ViewById(R.id.pull_refresh_list)
  public LBListView pullList;// MessageList The Pull list
  @ViewById(R.id.etMessage)
  public EditText mEtMessage;// Content
  private MessageDetailAdapter mMessageDetailAdapter;
  private MessageServer mMessageServer;
  private MessageDao mMessageDao;
  /**
   * Keys every DAO read, read-state update and adapter in this screen.
   */
  private String mSessionid;


  /**
   * init data
   *
   */
  @AfterViews
  public void afterViews() {
    mNavigatorTitle.setLeftBtnDrawable(R.drawable.back);
    mNavigatorTitle.setTitle(R.string.callback);
    mMessageServer = new MessageServer();
    mMessageDao = new MessageDao();
    // Refresh is triggered by pulling at the bottom, where showData scrolls the newest messages.
    pullList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
    pullList.setOnRefreshListener(this);
    // Must be set before the adapter is built and before showData queries by it.
    mSessionid = getIntent().getStringExtra("sessionid");
    mMessageDetailAdapter = new MessageDetailAdapter(MessageDetailActivity.this, mSessionid);
    pullList.setAdapter(mMessageDetailAdapter);
    showData();
  }


  /**
   * UpdateReader
   *
   */
  private void updateReader() {
    mMessageDao.updateReadState(mSessionid);
  }

  /**
   * GetData
   *
   */
  public void getData() {

    // Only stops the refresh indicator; it fetches nothing.
    pullList.setRefreshing(false);
  }

  @Override
  public void onEventMainThread(EventData e) {
    super.onEventMainThread(e);
    // Ends the pull indicator on every event, even ones this screen ignores.
    pullList.onRefreshComplete();
    String op = e.getOp();

    if (op.equals("message_ok")) {
      showData();
    } else if (op.equals("message_fail")) {
      // On failure the stored messages are still shown before the error.
      showData();
      showError("消息获取失败");
    } else if (op.equals("replymessage_ok")) {
      showData();
    } else if (op.equals("replymessage_fail")) {
      showData();
      showError("回复失败");
    } else if (op.equals("refreshmessage")) {
      // Rebinds without marking messages read or scrolling.
      bindData();
    }

  }


  /**
   * ShowData
   *
   */
  private void showData() {
    // Marks the session read before rebinding, so the list shows the updated read state.
    updateReader();
    bindData();
    pullList.scrollBottom();
  }

  /**
   * bind data
   *
   */
  private void bindData() {
    List<MessageModel> list = mMessageDao.getAllMessageBySeesionid(mSessionid);
    mMessageDetailAdapter.notifyDataSetChanged(list);
  }

  @Override
  public void onRefresh(PullToRefreshBase<ListView> refreshView) {
    mMessageServer.getMessageList();
  }


  /**
   * ClickBack
   *
   */
  @Click(R.id.common_separate_iv_back)
  public void clickBack() {
    MessageDetailActivity.this.finish();
  }

  /**
   * ClickSendMessage
   *
   */
  @Click(R.id.tv_send_message)
  public void clickSendMessage() {
    String content = mEtMessage.getText().toString();
    // isBlank treats null, empty and whitespace-only text alike, so none of them is sent.
    if (!StringUtils.isBlank(content)) {
      mEtMessage.setText("");
      // Copies the participant fields from a stored message of this session.
      MessageModel msg = mMessageDao.getPersonlist(mSessionid);
      UserInfo userInfo = AppSession.getInstance().getUser();
      MessageModel messageModel = new MessageModel();
      messageModel.SendID = userInfo.getUid();
      messageModel.SendName = userInfo.getUserName();
      messageModel.SendPicture = "/Picture?" + userInfo.getPhotoCode();
      // Marked as read because the user sent it.
      messageModel.Read = 1;
      messageModel.Content = content;
      messageModel.SessionID = mSessionid;
      messageModel.Participants = msg.Participants;
      messageModel.ParticipantsName = msg.ParticipantsName;
      messageModel.ParticipantsUid = msg.ParticipantsUid;
      messageModel.SendStatus = 1;
      // Local time formatted like 2024-01-31 09:05:00.
      messageModel.Time = DateTime.now().toString("yyyy-MM-dd HH:mm:ss");
      mMessageDao.insert(messageModel);
      // Insert comes before showData, so the new message appears before the server answers.
      showData();
      // The replymessage_ok and replymessage_fail events handled above reload the list.
      mMessageServer.replyMessage(messageModel);
    }
  }

  @Override
  public void onMessageReceive(Context context, Intent intent) {
    mMessageServer.getMessageList();
  }
}
