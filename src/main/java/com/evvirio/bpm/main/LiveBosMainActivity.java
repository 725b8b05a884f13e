/*
 * Runs the app's main screen: a bottom tab bar where each tab keeps its own stack of fragments, a
 * side drawer with the user's profile, a scheme menu, and scan, settings and exit buttons, and a
 * guide pager shown after a version update. afterView builds the screen once views are injected,
 * then starts network requests on a new thread whose results come back on the main thread: the
 * drawer menu, and the per-tab badge counts. Most later behaviour is driven by EventData ops
 * routed through onEventMainThread. Changing the avatar chains camera, crop and upload through
 * onActivityResult, and the pending image URIs are kept across instance state. A scanner broadcast
 * receiver is registered in onResume and unregistered in onPause.
 */
package com.evvirio.bpm.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evvirio.bpm.app.ActivityUtil;
import com.evvirio.bpm.app.AppFragmentFactory;
import com.evvirio.bpm.app.LiveBosApplication;
import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.EventHelper;
import com.evvirio.bpm.common.ImageConfig;
import com.evvirio.bpm.common.SystemShare_;
import com.evvirio.bpm.common.activity.BaseFragmentActivity;
import com.evvirio.bpm.common.activity.INotifyListener;
import com.evvirio.bpm.common.fragment.BaseFragment;
import com.evvirio.bpm.common.rxjava.BaseNetObserver;
import com.evvirio.bpm.common.utils.AndroidUtil;
import com.evvirio.bpm.common.utils.AppUtil;
import com.evvirio.bpm.common.utils.FileUtil;
import com.evvirio.bpm.common.widget.NavButton;
import com.evvirio.bpm.common.widget.NavigatorTab;
import com.evvirio.bpm.common.widget.OperatorPopWindow;
import com.evvirio.bpm.common.widget.drawlayout.LBDrawerLayout;
import com.evvirio.bpm.common.widget.inputface.ListenKeyBoardLayout;
import com.evvirio.bpm.custom.Interface.OnRecyclerViewItemClickListener;
import com.evvirio.bpm.custom.rxtools.RxActivityUtils;
import com.evvirio.bpm.custom.rxtools.view.ActivityScanerCode;
import com.evvirio.bpm.form.model.FormObject;
import com.evvirio.bpm.helper.AppSession;
import com.evvirio.bpm.im.utils.ImUtils;
import com.evvirio.bpm.inventory.ActivityAssetsDetail;
import com.evvirio.bpm.login.server.LoginServer;
import com.evvirio.bpm.main.adapter.SwipeMenuAdapter;
import com.evvirio.bpm.main.server.NavServer;
import com.evvirio.bpm.main.server.UserPhotoServer;
import com.evvirio.bpm.model.AppConfig;
import com.evvirio.bpm.model.AppItem;
import com.evvirio.bpm.model.AppItemType;
import com.evvirio.bpm.model.RetModel;
import com.evvirio.bpm.model.UserInfo;
import com.evvirio.bpm.model.mould.SwipeMenuItem;
import com.evvirio.bpm.notify.db.dao.MessageDao;
import com.evvirio.bpm.notify.db.dao.NotifyDao;
import com.evvirio.bpm.notify.server.NotifyServer;
import com.evvirio.bpm.form.FormActivity;
import com.evvirio.bpm.service.AppService;
import com.evvirio.bpm.service.AppServiceConnector;
import com.evvirio.bpm.setting.ConfigAcitivity_;
import com.evvirio.bpm.smack.db.ChatDao;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.adapter.StaticPagerAdapter;
import com.jude.rollviewpager.hintview.ColorPointHintView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.lang.StringUtils;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@EActivity(R.layout.activity_livebosmain)
public class LiveBosMainActivity extends BaseFragmentActivity implements INotifyListener, ListenKeyBoardLayout.onSizeChangedListener,
        NavButton.OnNavCheckedChangeListener {

    /**
     * Request code for the camera capture; a successful result is sent on to the crop step.
     */
    public static final int CAMERA = 101;
    /**
     * Request code for both the crop step and the photo-library chooser, so a library pick goes
     * straight to upload using the croppedUri taken from that intent.
     */
    public static final int CROP = 102;

    @ViewById(R.id.dlDrawer)
    public LBDrawerLayout dlDrawer;

    @ViewById(R.id.llMenu)
    public RecyclerView llMenu;
    @ViewById(R.id.llMenuLeft)
    public View llMenuLeft;
    @ViewById(R.id.rgMain)
    public NavigatorTab rgMain;
    @ViewById(R.id.lvKeyBoard)
    public ListenKeyBoardLayout lvKeyBoard;
    @ViewById(R.id.ivHeader)
    public SimpleDraweeView ivHeader;
    @ViewById(R.id.tvUid)
    public TextView tvUid;
    @ViewById(R.id.tvUsername)
    public TextView tvUsername;
    @ViewById(R.id.txWeather)
    public TextView txWeather;
    @ViewById(R.id.txLocation)
    public TextView txLocation;

    //----------引导页-----------
    @ViewById(R.id.text_top)
    public TextView text_top;
    @ViewById(R.id.roll_view_pager)
    public RollPagerView roll_view_pager;

    @ViewById(R.id.btn_next)
    public Button btn_next;

    @ViewById(R.id.roll_layout)
    public View roll_layout;
    @ViewById(R.id.commonTx)
    public TextView commonTx;

    private SystemShare_ systemShare;

    private UserPhotoServer mUserPhotoServer;
    private Uri imageUri;
    private Uri croppedUri;
    private OperatorPopWindow popWindow;
    private LayoutInflater mlayoutInflater;

    /**
     * One fragment stack per tab, keyed by the AppItem held in the tab button's tag; the top of a
     * stack is the fragment that tab shows.
     */
    private Map<AppItem, Stack<BaseFragment>> fMap = new HashMap<>();
    /**
     * Set when a tab is checked; while it is null, changeFragment and onBackPressed find no stack.
     */
    private AppItem currentMainItem;

    private NotifyDao mNotifyDao;
    /**
     * Taken from the application when the activity object is constructed, so the application
     * instance must already exist; it is what initWeather receives.
     */
    private Context context = LiveBosApplication.getApplication().getApplicationContext();

    private AppServiceConnector serviceConnector;
    private AppService appService;


    /**
     * Read once at construction, so clickExit and unreadNotify use the IM type in effect when this
     * activity was created.
     */
    private String imType = AppSession.getInstance().getCurrentIm().getIM_WITCH();

    private int portalMsg = 0;
    /**
     * Stop flag for the badge walk in obtainNotifyNum and refreshPortalFlag: each nav response
     * resets it to false, and a positive badge count sets it to true.
     */
    private boolean finish = false;
    /** Tab types that have an item with a positive count; the counts answer in any order. */
    private final java.util.Set<String> flagged = new java.util.HashSet<>();
    /**
     * Unsubscribed in onDestroy if it is set and still active.
     */
    private Subscription mSubscribtion;

    /**
     * Runs during creation, before the first onResume, so the scan receiver built at the end
     * exists by the time onResume registers it.
     */
    @AfterViews
    public void afterView() {
        mNotifyDao = new NotifyDao();
        mUserPhotoServer = new UserPhotoServer();

        lvKeyBoard.setOnSizeChangedListener(this);
        mlayoutInflater = LayoutInflater.from(this);

        showUserInfo();
        bindMainList();

        ivHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createUserPhotoOperator();
            }
        });
        systemShare = new SystemShare_(LiveBosApplication.getApplication());
        // When the service binds, a non-null service that reports an update causes an "upgrade"
        // event to be posted; a null service is skipped.
        serviceConnector = new AppServiceConnector() {
            @Override
            public void onServiceConnected() {
                appService = getAppService();
                if (appService != null) {
                    if (appService.hasUpdate()) {
                        EventHelper.post(new EventData("upgrade"));
                    }
                }
            }
        };
        // The binding is released in onDestroy through the same connector.
        serviceConnector.connect(this);
        //扫码广播接收器
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                String scanResult = intent.getStringExtra("SCAN_BARCODE1");
                String scanStatus = intent.getStringExtra("SCAN_STATE");
                if ("ok".equals(scanStatus)) {
                    boolean empty = StringUtils.isEmpty(scanResult);
                    if (empty || scanResult.indexOf("\n") == -1) {

                        showError("无效二维码");
                    } else {
                        String fno = scanResult.substring(0, scanResult.indexOf("\n"));
                        Bundle bundle = new Bundle();
                        bundle.putString("FNO", fno);
                        RxActivityUtils.skipActivity(LiveBosMainActivity.this, ActivityAssetsDetail.class, bundle);
                    }

                } else {
                    showError(getString(R.string.fail));
                }
            }
        };
    }

    private BroadcastReceiver mReceiver;

    /**
     * Reuses one popup but inflates a fresh title and two buttons on every call and binds them to
     * it; each button dismisses the popup after it starts its picker.
     */
    public void createUserPhotoOperator() {
        if (popWindow == null) {
            popWindow = new OperatorPopWindow(this);
        }
        TextView tvTitle = (TextView) View.inflate(this, R.layout.operator_list_default, null);
        tvTitle.setText("更换头像");

        Button btnCrame = (Button) View.inflate(this, R.layout.operator_list_info, null);
        btnCrame.setText("拍照");
        btnCrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPictureFromCamera();
                popWindow.dismiss();
            }
        });

        Button btnPhoto = (Button) View.inflate(this, R.layout.operator_list_info, null);
        btnPhoto.setText("从相册选择");
        btnPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPictureFromPhotoLibrary();
                popWindow.dismiss();
            }
        });

        popWindow.bindButton(tvTitle, btnCrame, btnPhoto);
        popWindow.show();
    }

    /**
     * The chooser result comes back under CROP. croppedUri is read from the EXTRA_OUTPUT that
     * AndroidUtil put on the intent, which is where the picked image is expected to be written.
     */
    public void getPictureFromPhotoLibrary() {
        stopShowLockActivity();
        Intent intent = AndroidUtil.pictureFromPhotoLibrary(this);
        croppedUri = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        startActivityForResult(Intent.createChooser(intent, "图片选择"), CROP);
    }

    /**
     * The photo is written to a temp file named "<current millis>.Pic.jpg". imageUri is kept so
     * the CAMERA result can hand that file to the crop step.
     */
    public void getPictureFromCamera() {
        stopShowLockActivity();
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        File photo = new File(FileUtil.getTempDirectoryPath(), System.currentTimeMillis() + ".Pic.jpg");
        imageUri = Uri.fromFile(photo);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, CAMERA);
    }

    /**
     * Both URIs are saved because this activity can be destroyed while the camera or crop app is
     * in front; without them, the crop or upload step after restore would get null.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("imageUri", imageUri);
        outState.putParcelable("croppedUri", croppedUri);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        imageUri = savedInstanceState.getParcelable("imageUri");
        croppedUri = savedInstanceState.getParcelable("croppedUri");
    }

    /**
     * For CAMERA with OK, a crop intent is built from imageUri, its output is stored in
     * croppedUri, and it is started under CROP. For CROP with OK, the file at croppedUri is
     * uploaded, and the outcome arrives later as the "UserPhotoServer#uploadPhoto" event.
     * Cancelled results do nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CAMERA) {
            if (resultCode == Activity.RESULT_OK) {
                Intent intent = AndroidUtil.pictureCrop(this, imageUri);
                croppedUri = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                startActivityForResult(intent, CROP);
            }
        } else if (requestCode == CROP) {
            if (resultCode == Activity.RESULT_OK) {
                mUserPhotoServer.uploadPhoto(FileUtil.getRealPath(croppedUri, this));
            }
        } else if (requestCode == 61696) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle bundle = data.getExtras();
                String s = bundle.getString("ScanResult");
                if (!StringUtils.isEmpty(s) && !s.contains("logoCode") && !s.contains("serverUrl")) {
                    showRXDialog("正在解析...");
                    LoginServer.getInstance().commonScan(s);
                }
            }
        }
    }

    /**
     * The avatar loads from the session photo URL and falls back to the unknown drawable on error.
     * The stored sender picture of this user's messages is then set to "Picture?" followed by the
     * user's photo code.
     */
    private void showUserInfo() {
        UserInfo userinfo = AppSession.getInstance().getUser();
        
        ImageConfig.getInitalize().setImageWithErrorImage(ivHeader, AppSession.getInstance().getPhotoUrl(), R.drawable.unknown);
        tvUid.setText(userinfo.getUserId());
        tvUsername.setText(userinfo.getUserName());
        
        MessageDao dao = new MessageDao();
        String picurl="Picture?" + userinfo.getPhotoCode();
        dao.updateMessageSenderPicture(picurl,userinfo.getUid());
    }


    /**
     * 初始化侧边菜单
     *
     * @param menuItems -
     */
    private void bindMenuList(final List<SwipeMenuItem> menuItems) {
        // The layout manager and adapter are attached only when the list has items, but the click
        // listener is attached to the adapter either way.
        final SwipeMenuAdapter swipeMenuAdapter = new SwipeMenuAdapter(llMenu.getContext(),menuItems);
        if (!menuItems.isEmpty()) {
            llMenu.setLayoutManager(new LinearLayoutManager(llMenu.getContext()));
            llMenu.setAdapter(swipeMenuAdapter);
            swipeMenuAdapter.notifyDataSetChanged();
        }
        swipeMenuAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // The menu id is the clicked item's view type turned into a string. The app config
                // is cleared and that id is saved before the portal update is requested.
                String id = "" + swipeMenuAdapter.getItemViewType(position);
                AppSession.getInstance().getAppConfig().clearAll();
                systemShare.menu().put(id);
                NavServer.getInstance().updatePortal();
                dlDrawer.closeDrawer(llMenuLeft);

            }
        });
    }

    /**
     * Sets the render flag before recreate, so the onResume of the rebuilt screen calls insertData
     * once and then clears the flag.
     */
    private void updatePortal() {
        AppSession.getInstance().getCurrentIm().setRender(true);
        recreate();

    }


    /**
     * The menu request is asynchronous, so the tabs are set up with the saved theme and badge
     * requests go out before the menu has arrived.
     */
    private void bindMainList() {
        updateLefetMenu();

        rgMain.setOnNavCheckedChangeListener(this);
        int theme = dataShare.theme().get();
        rgMain.initTabs(theme);
        rgMain.setVisibility(View.VISIBLE);

        refreshNotifyFlag();

    }

    /**
     * Sends one nav request per main item, passing the item's version as the id and its type as
     * the tab type that the badge is tied to.
     */
    private void refreshNotifyFlag() {
        AppConfig appConfig = AppSession.getInstance().getAppConfig();
        List<AppItem> itemlist = appConfig.getMain();

        for (AppItem item : itemlist) {
            obtainNotifyNum(item.getVersion(), item.getType());
        }
    }

    /**
     * 加载导航项数据并刷新对应的角标
     */
    private void obtainNotifyNum(String id, String type) {
        // Work is done on a new thread and delivered on the main thread, so the callbacks below
        // can update rgMain directly.
        NavServer.getInstance().initNav(id)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseNetObserver<RetModel>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);

            }

            @Override
            public void onNext(RetModel retModel) {

                // The data array is read before the success check; it is walked only when the call
                // succeeded and the array is non-empty. "mine" entries are checked directly, each
                // "work" entry's "items" are checked, "portal" entries go through
                // refreshPortalFlag, and other tab types are ignored.
                JSONArray dataArray = retModel.getResponse().getJSONArray("data");
                finish = false;
                if (retModel.isSuccess() && dataArray.size() > 0) {
                    for (Object object : dataArray) {
                        if (finish)break;
                        switch (type) {
                            case "mine":
                                refreshNomalFlag(object, type);
                                break;
                            case "work":
                                JSONObject workjs = (JSONObject) JSON.toJSON(object);
                                JSONArray workitemsArray = workjs.getJSONArray("items");
                                for (Object itemsObject : workitemsArray) {
                                    if (finish) break;
                                    refreshNomalFlag(itemsObject, type);
                                }

                                break;
                            case "portal":
                                refreshPortalFlag(object, type);
                                break;
                            default:
                                break;
                        }
                    }

                }
            }
        });
    }

    private void refreshPortalFlag(Object object, String menuType) {
        JSONObject js = (JSONObject) JSON.toJSON(object);
        String xtype = js.getString("xtype");
        switch (xtype) {
            case "ButtonViewPortlet":
                JSONArray portalItemsArray = js.getJSONArray("items");
                for (Object itemsObject : portalItemsArray) {
                    if (finish) break;
                    refreshNomalFlag(itemsObject, menuType);
                }
                break;
            case "TodoWorkPortlet":
                refreshNomalFlag(object, menuType);
                break;
            default:
                break;
        }
    }

    /**
     * Only entries that have a loadCount of 1 send a count request, built from their "object" and
     * "module" values; entries without the key, or with another value, are skipped.
     */
    private void refreshNomalFlag(Object object, final String menuType) {
        JSONObject js = (JSONObject) JSON.toJSON(object);
        if (js.containsKey("loadCount")) {
            int loadCount = js.getInteger("loadCount");
            final String obj = js.getString("object");
            final String module = js.getString("module");
            if (loadCount == 1) {
                NavServer.getInstance().loadBadgeCount(obj, module)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseNetObserver<RetModel>() {
                    @Override
                    public void onCompleted() {

                    }


                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);

                    }

                    @Override
                    public void onNext(RetModel retModel) {

                        // The count arrives as the message text; an empty message changes nothing.
                        // For example "3" sets the tab's flag to 1, while "0" sets it to 0 only if
                        // no earlier item of the same type was positive.
                        String num = retModel.getMessage();
                        if (!StringUtils.isEmpty(num)) {
                            int number = Integer.parseInt(num);
                            if (number > 0) {
                                // One positive count is enough to flag the tab, so further items
                                // can be skipped. A zero clears the flag only while no item of
                                // this menuType has a positive count.
                                finish = true;
                                flagged.add(menuType);
                                rgMain.refreshFlag(menuType, 1);
                               
                            }else if (!flagged.contains(menuType)) {
                                rgMain.refreshFlag(menuType, 0);
                            }
                        }

                    }
                });
            }
        }
    }




    /**
     * Opens the scanner screen; its result is handled in onActivityResult under this request code.
     */
    @Click(R.id.btnScan)
    public void clickScan() {
        RxActivityUtils.skipActivityForResult(LiveBosMainActivity.this, ActivityScanerCode.class,61696);

    }

    /**
     * Session data is cleared and the server logout is called first. Under a third-party XMPP IM,
     * the connection is then marked as down, closed and removed from the session. Last, the login
     * screen is opened and this activity is finished.
     */
    @Click(R.id.btnExit)
    public void clickExit() {
        LiveBosApplication.getApplication().clearData();
        LoginServer.getInstance().logout();
        boolean isThirdIm = AppSession.getInstance().getCurrentIm().isThirdTM();
        if (isThirdIm && "RONG".equals(imType)) {
        }
        if (isThirdIm && "XMPP".equals(imType)) {
            LiveBosApplication.getApplication().setSmackConnec(false);
            XMPPTCPConnection connection = AppSession.getInstance().getXmppConnect().getConnection();
            closeConnection(connection);
            AppSession.getInstance().getXmppConnect().setConnection(null);
        }
        logout();
    }

    /**
     * Disconnects only a live connection, but removes the ack predicates from any non-null
     * connection; a null connection is ignored.
     */
    public void closeConnection(XMPPTCPConnection connection) {
        if (connection != null) {
            if (connection.isConnected()) {
                connection.disconnect();
            }
            connection.removeAllRequestAckPredicates();
        }

    }

    /**
     * The drawer is closed first, so it is already shut when the user returns from settings.
     */
    @Click(R.id.btnSetting)
    public void clickSetting() {
        dlDrawer.closeDrawer(llMenuLeft);
        Intent intent = new Intent(LiveBosMainActivity.this, ConfigAcitivity_.class);
        startActivity(intent);
    }

    /**
     * Each op is matched by its exact text, so a new event needs its own branch here. Note that
     * "initWeather " includes a trailing space.
     */
    @Override
    public void onEventMainThread(EventData event) {
        super.onEventMainThread(event);
        String op = event.getOp();
        if (op.equals("changeframe")) {
            changeFrame(event);
        } else if (op.equals("openmainemnu")) {
            openMainMenu();
        } else if (op.equals("shownavtab")) {
            rgMain.setVisibility(View.VISIBLE);
        } else if (op.equals("hidenavtab")) {
            rgMain.setVisibility(View.GONE);
        } else if (op.equals("openinput")) {
            openInput();
        } else if (op.equals("closeinput")) {
            closeInput();
        } else if (op.equals("faceboard")) {
            faceboard(event);
        } else if (op.equals("UserPhotoServer#uploadPhoto")) {
            uploadPhoto(event);
        } else if (op.equals("changeworkflowicon")) {
            changeWorkflowIcon(event);
        } else if (op.equals("updateNotifyReader")) {
            // A NAV_PORTAL event is posted before the unread count is recalculated.
            EventHelper.post(new EventData("NAV_PORTAL"));
            unreadNotify();
        } else if (op.equals("logout")) {
            logout();
        } else if (op.equals("doaction")) {
            updatePortal();
        } else if (op.equals("initWeather ")) {//用于天气初始化
            weather(event);
        } else if (op.equals("IM_UpdateNotify") || op.equals("notify_ok")) {
            unreadNotify();
        } else if (op.equals("SCAN_PERFOREMANCE")) {
            RxActivityUtils.skipActivityForResult(LiveBosMainActivity.this, ActivityScanerCode.class,61696);

        } else if(op.equals("SCAN_RESULT")) {
            scanAction(event);
        } else if (event.getOp().equals("OperatorResponse")) {
            hideRXDialog();
            String type = (String) event.get("type");
            // Only responses whose type is "form" open a screen; the FormObject from the event is
            // passed to FormActivity as the "form" extra.
            if ("form".equals(type)) {
                FormObject formObject = (FormObject) event.get("result");
                Intent intent = new Intent();
                intent.setClass(this, FormActivity.class);
                intent.putExtra("form", formObject);
                startActivityForResult(intent, 1001);
            }
        }
    }

    /**
     * On success, the FNO carried by the event follows the same newline rule as the scanner
     * receiver in afterView. On failure, the server's message is shown instead.
     */
    private void scanAction(EventData event) {
        JSONObject json = (JSONObject) event.get("data");
       String mScan =(String) event.get("FNO");
        boolean success = json.getBoolean("success");
        hideRXDialog();
        if (success) {
            String type = json.getString("type");
            boolean empty = StringUtils.isEmpty(mScan);
            if (empty || mScan.indexOf("\n") == -1) {
                showError("无效二维码");
            } else {
                String fno = mScan.substring(0, mScan.indexOf("\n"));
                Bundle bundle = new Bundle();
                bundle.putString("FNO", fno);
                RxActivityUtils.skipActivity(LiveBosMainActivity.this, ActivityAssetsDetail.class, bundle);
            }

        } else {
            String message = json.getString("message");
            showError(message);
        }
    }

    /**
     * The login screen is started before this activity finishes, so the app is never left without
     * a screen.
     */
    private void logout() {
        ActivityUtil.showBPMLogin(this);
        finish();
    }

    /**
     * 更新工作流图标
     * @param event
     */
    private void changeWorkflowIcon(EventData event) {
        // The event carries a drawable resource id, which is applied to the Workflow tab button
        // using the current theme.
        int res = (int) event.get("workflowicon");
        rgMain.changeButtonIcon("Workflow", res, dataShare.theme().get());
    }

    /**
     * On success, the local cropped file is shown at once rather than fetched again, so croppedUri
     * must still point at the uploaded image. A NAV_PORTAL event is then posted.
     */
    private void uploadPhoto(EventData event) {
        RetModel ret = (RetModel) event.get("result");
        if (ret.isSuccess()) {
            showToast("上传成功");
            ImageConfig.getInitalize().loadPicBitmp(ivHeader,FileUtil.getRealPath(croppedUri,this),this);
            EventHelper.post(new EventData("NAV_PORTAL"));
        } else {
            showToast("上传失败,请重试");
        }
    }

    /**
     * While the face board is showing, the keyboard layout's change tracking is turned off. It
     * locks on lvKeyBoard, the same lock onChanged uses.
     */
    private void faceboard(EventData event) {
        boolean isFace = (boolean) event.get("isfaceboard");
        synchronized (lvKeyBoard) {
            lvKeyBoard.setChange(!isFace);
        }
    }

    /**
     * The tab bar comes back when input closes; openInput hides it.
     */
    private void closeInput() {
        rgMain.setVisibility(View.VISIBLE);

    }

    private void openInput() {
        rgMain.setVisibility(View.GONE);

    }

    private void openMainMenu() {
        dlDrawer.openDrawer(llMenuLeft);

    }

    private void changeFrame(EventData event) {
        AppItem obj = (AppItem) event.get("menu");
        changeFragment(obj, (BaseFragment) event.get("fragment"));
    }

    /**
     * Any view in this window can supply the token; tvUid is the one used here.
     */
    private void hideInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(tvUid.getWindowToken(), 0); //隐藏键盘
    }

    private void changeFragment(AppItem model, BaseFragment fragment) {
        // New fragments (the one given, else the item's) go onto the current tab's stack. If no tab
        // has been selected yet, there is no stack and nothing happens.
        Stack<BaseFragment> stack = fMap.get(currentMainItem);
        if (stack != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // Every fragment currently shown, on any tab, is hidden first, so the new fragment is
            // the only one visible in flBody.
            hideFragments(transaction);
            if (fragment == null) fragment = createFragment(model);
            if (fragment != null) {
                stack.push(fragment);
                transaction.add(R.id.flBody, fragment).addToBackStack(null);
            }
            transaction.commit();
        }
    }


    /**
     * Every fragment for this screen comes from the shared factory with the flag set to false; the
     * result may be null, and callers check for that.
     */
    private BaseFragment createFragment(AppItem model) {
        return AppFragmentFactory.getInstance().createFragment(model, false);
    }

    /**
     * Only the checked event is acted on, and a button without an AppItem tag is ignored. Each
     * tab's fragments stay added but hidden when another tab is chosen, so coming back shows the
     * top of that tab's stack as it was left. A fragment is created only the first time a tab
     * opens.
     */
    @Override
    public void onCheckedChanged(NavButton buttonView, boolean isChecked) {
        if (isChecked) {
            hideInput();
            AppItem model = (AppItem) buttonView.getTag();
            if (model != null) {
                currentMainItem = model;
                //加载子集fragment
                Stack<BaseFragment> stack = fMap.get(currentMainItem);
                if (stack == null) {
                    stack = new Stack<>();
                    if (model == currentMainItem) {
                        fMap.put(model, stack);
                    }
                }
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                hideFragments(transaction);
                BaseFragment fragment = null;
                if (!stack.isEmpty()) {
                    fragment = stack.peek();
                }
                if (fragment == null) {
                    fragment = createFragment(model);
                    if (fragment != null) {
                        stack.push(fragment);
                        transaction.add(R.id.flBody, fragment).addToBackStack(null);
                    }
                } else {
                    transaction.show(fragment);
                }
                transaction.commit();
            }
        }
    }

    /**
     * Hides every visible fragment the manager holds, across all tabs. Null entries in the
     * manager's list are skipped.
     */
    private void hideFragments(FragmentTransaction transaction) {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null && !fragments.isEmpty()) {
            for (Fragment fragment : fragments) {
                if (fragment != null && !fragment.isHidden()) {
                    transaction.hide(fragment);
                }
            }

        }
    }

    /**
     * Passes the count to the tab bar for the given module.
     */
    public void updateUnreadNotify(String module, int num) {

        rgMain.updateUnreadNotify(module, num);

    }

    public void insertData(){
        NotifyServer notifyServer=new NotifyServer();
        notifyServer.getNotification();
    }

    /**
     * The count starts with unread notifications. Under a third-party XMPP IM, unread chats are
     * added before updating. Under RONG, no update is made. Without a third-party IM, the
     * notification count alone is shown.
     */
    @Override
    public void unreadNotify(){
        int noReadNums=mNotifyDao.getUnReadNumber();
        if (AppSession.getInstance().getCurrentIm().isThirdTM()) {
            if ("RONG".equals(imType)) {
            } else if ("XMPP".equals(imType)) {
                ChatDao chatDao = new ChatDao();
                noReadNums = noReadNums + chatDao.getUnReadNumber();
               updateUnreadNotify("notification", noReadNums);
            }
        }else{
            updateUnreadNotify("notification",noReadNums);
        }
    }

    /**
     * With more than one fragment on the current tab, the top fragment first gets to handle back.
     * If it does not, it is popped and removed, and the new top is shown. For a stack of [A, B],
     * the first back removes B and shows A; the second back finds a stack of size 1 and calls
     * exit.
     */
    @Override
    public void onBackPressed() {
        Stack<BaseFragment> stack = fMap.get(currentMainItem);
        if (stack != null && stack.size() > 1) {
            BaseFragment currFragment = stack.peek();
            if (currFragment.onBackPressed()) {
                return;
            }
            stack.pop();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(currFragment);
            BaseFragment fragment = stack.peek();
            if (fragment != null) {
                transaction.show(fragment);
            }
            transaction.commit();
        } else {
            exit();
        }
    }

    /**
     * When the keyboard hides, the tab bar is shown and feedcloseinput is posted. When it shows,
     * only openinputchange is posted, and the tab bar is hidden by the openinput event instead.
     */
    @Override
    public void onChanged(boolean showKeyboard) {
        synchronized (lvKeyBoard) {
            if (!showKeyboard) {
                closeInput();
                EventHelper.post(new EventData("feedcloseinput"));

            } else {
                //键盘打开
                EventHelper.post(new EventData("openinputchange"));
            }
        }
    }

    /**
     * The service is unbound before the base class tears the activity down.
     */
    @Override
    public void onDestroy() {
        if (serviceConnector != null) {
            serviceConnector.disconnect(this);
        }
        if(mSubscribtion!=null && !mSubscribtion.isUnsubscribed()){
            mSubscribtion.unsubscribe();
        }
        super.onDestroy();
    }

    /**
     * The receiver is registered on every resume to pair with the unregister in onPause. The guide
     * is shown while the intent's "VERSION_UPDATE " extra (with its trailing space) is true, and
     * finishing the guide writes false back into the intent.
     */
    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver();
        //需要时显示引导页
        Intent intent=getIntent();
        if (intent!=null) {
            boolean update = intent.getBooleanExtra("VERSION_UPDATE ", false);
            if (update) {
                bindRollView();
            }
        }

        if(AppSession.getInstance().getCurrentIm().isRender()){
            insertData();
            AppSession.getInstance().getCurrentIm().setRender(false);
        }
        dlDrawer.closeDrawer(llMenuLeft);
    }

    @Override
    public void onMessageReceive(Context context, Intent intent) {

        // This only runs when this activity is the topmost one. On the Workflow tab, a
        // pushworkflow event refreshes the list now; otherwise a Workflow message sets a flag so
        // the list refreshes later. Notifications are fetched in both cases.
        if (LiveBosApplication.getApplication().getCurrentActivity() == this) {//判断处于顶层activity
            String type = intent.getStringExtra("messageType");
            if (currentMainItem != null && currentMainItem.getType().equals(AppItemType.Workflow.name())) {
                EventHelper.post(new EventData("pushworkflow"));
            } else if (type.equals(AppItemType.Workflow.name())) {
                dataShare.allowWorkflowRefresh().put(true);
            }
            NotifyServer notifyServer=new NotifyServer();
            notifyServer.getNotification();
        }
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // onResume reads getIntent, so without setIntent a new intent's guide extra would not be
        // seen.
        setIntent(intent);//must store the new intent unless getIntent() will return the old one
    }

    /**
     * The city comes from "StepName" and the weather from "TaskDate". Empty weather text hides
     * both views.
     */
    private void weather(EventData event) {
        String customCity = (String) event.get("StepName");
        String customWeather = (String) event.get("TaskDate");
        txLocation.setText(customCity);
        txWeather.setText(customWeather);
        if (StringUtils.isEmpty(customWeather)) {
            txLocation.setVisibility(View.GONE);
            txWeather.setVisibility(View.GONE);
        }
    }

    /**
     * Whatever animations are asked for, zero is passed for both, so transitions run without
     * animation.
     */
    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        super.overridePendingTransition(0, 0);
    }

    /**
     * Items are collected in onNext and bound in onCompleted, which then starts the weather
     * lookup. If the request fails, onCompleted does not run, so neither happens.
     */
    private void updateLefetMenu() {
        final List<SwipeMenuItem> swipeMenuItems = new ArrayList<>();

        NavServer.getInstance().updateLefetMenu()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseNetObserver<RetModel>() {
            @Override
            public void onCompleted() {
                bindMenuList(swipeMenuItems);
                ImUtils.initWeather(context);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }

            @Override
            public void onNext(RetModel retModel) {

                JSONObject dataJson = retModel.getResponse().getJSONObject("data");
                JSONArray jsonArray = dataJson.getJSONArray("schemes");
                String selectedScheme = dataJson.getString("selectedScheme");
                List<SwipeMenuItem> swipeMenuItemList = new ArrayList<>();
                for (Object obj : jsonArray) {
                    JSONObject js = (JSONObject) JSON.toJSON(obj);
                    String name = js.getString("name");
                    String id = js.getString("id");
                    // Every item is given the server's selected scheme, which lets the adapter
                    // compare it with the item's own id.
                    SwipeMenuItem swipeMenuItem = new SwipeMenuItem(name, id,selectedScheme);
                    swipeMenuItems.add(swipeMenuItem);
                }
            }
        });
    }

    /**
     * Page texts are set for positions 0 to 4, and the next button appears on position 4. The
     * scroll states are ViewPager's idle (0), dragging (1) and settling (2).
     */
    private void initRollPaper(RollPagerView rollPagerView) {
        ViewPager mViewPager = rollPagerView.getViewPager();
        //设置播放时间间隔
        rollPagerView.setPlayDelay(-1);
        rollPagerView.setAnimationDurtion(500);
        //设置适配器
        RollAdapter adapter = new RollAdapter();
        rollPagerView.setAdapter(adapter);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            boolean misScrolled = true;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    text_top.setText(R.string.zhuti1);
                    commonTx.setText(R.string.about1);
                }
                if (position == 1) {
                    text_top.setText(R.string.zhuti2);
                    commonTx.setText(R.string.about2);

                }
                if (position == 2) {
                    text_top.setText(R.string.zhuti3);
                    commonTx.setText(R.string.about3);

                }
                if (position == 3) {
                    text_top.setText(R.string.zhuti4);
                    commonTx.setText(R.string.about4);

                }
                if (position == 4) {
                    commonTx.setText(R.string.about5);
                    text_top.setText(R.string.zhuti5);
                    btn_next.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case 0:
                        //停止滑动
                        if (mViewPager.getCurrentItem() == mViewPager.getAdapter().getCount() - 1 && !misScrolled) {
                            // Storing the current version name marks the guide as seen for this
                            // version.
                            AppSession.getInstance().getAppConfig().setVersion(AppUtil.getVersionName(LiveBosApplication.getApplication()));
                            LiveBosMainActivity.this.getIntent().putExtra("VERSION_UPDATE ",false);//标记已经引导了
                            roll_layout.setVisibility(View.GONE);
                        }
                        misScrolled = true;
                        break;
                    case 1:
                        //正在滑动
                        misScrolled = false;
                        break;
                    case 2:
                        misScrolled = true;
                        break;
                }
            }
        });

        // The page dots are drawn 450 pixels up from the bottom, in blue for the current page and
        // gray for the rest.
        rollPagerView.setHintPadding(0, 0, 0, 450);
        rollPagerView.setHintView(new ColorPointHintView(this, Color.BLUE, Color.GRAY));
    }
    private void bindRollView() {
        roll_layout.setVisibility(View.VISIBLE);
        initRollPaper(roll_view_pager);
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppSession.getInstance().getAppConfig().setVersion(AppUtil.getVersionName(LiveBosApplication.getApplication()));
                LiveBosMainActivity.this.getIntent().putExtra("VERSION_UPDATE ",false);//标记已经引导了
                roll_layout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The page count follows the array length, so a new image adds a page, but onPageSelected only
     * sets texts for the first five positions.
     */
    private class RollAdapter extends StaticPagerAdapter {
        int[] picture = {R.drawable.bpm_welcome_01,
                R.drawable.bpm_welcome_02,
                R.drawable.bpm_welcome_03,
                R.drawable.bpm_welcome_04,
                R.drawable.bpm_welcome_05};

        @Override
        public View getView(ViewGroup container, int position) {
            ImageView view = new ImageView(container.getContext());
            view.setImageResource(picture[position]);
            view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            view.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return view;
        }

        @Override
        public int getCount() {
            return picture.length;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unRegisterReceiver();
    }

    /**
     * The receiver is registered for the scanner's result broadcast, which is the action the
     * receiver built in afterView handles.
     */
    private void registerReceiver() {
        //注册广播
        IntentFilter mFilter = new IntentFilter("nlscan.action.SCANNER_RESULT");
        registerReceiver(mReceiver, mFilter);
    }
    private void unRegisterReceiver(){
        // unregisterReceiver throws if the receiver is not registered; the exception is swallowed
        // so onPause never fails here.
        try
        {
            unregisterReceiver(mReceiver);
        }
        catch (Exception e)
        {
        }
    }
}
