/*
 * Lets the user pick one of several signature images, passed in as the signList extra, and submit
 * it for verification before returning to the caller. onCreate reads the work, step and action IDs
 * plus the form and operator extras, then findView binds the widgets and init builds one
 * ImageViewFragment per signature inside a ViewPager. Paging updates currentPage, signID, the
 * shown admin name and the password box, and posts an AlterEvent on the default EventBus that
 * onEventMainThread turns into arrow backgrounds. The title bar's confirm button calls verifySign,
 * whose server reply either returns the form and operator with RESULT_OK or makes mHandler show an
 * error.
 */
package com.evvirio.bpm.workflow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.activity.BaseFragmentActivity;
import com.evvirio.bpm.common.http.BaseResponseHandler;
import com.evvirio.bpm.common.http.HttpServer;
import com.evvirio.bpm.common.http.RequestParams;
import com.evvirio.bpm.common.utils.AESUtil;
import com.evvirio.bpm.common.widget.ImageViewFragment;
import com.evvirio.bpm.common.widget.LBNavigatorTitle;
import com.evvirio.bpm.form.model.FormObject;
import com.evvirio.bpm.helper.AppSession;
import com.evvirio.bpm.model.form.Operator;
import com.evvirio.bpm.workflow.model.SignSelection;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Headers;

/**
 * 选择签章图片
 */
public class WfSignImageActivity extends BaseFragmentActivity {
    private Operator operator;
    private FormObject formObject;
    private String stepID;
    /**
     * Index into signList and fragList of the page on screen; it starts at 0, so the first
     * signature is selected until the user pages.
     */
    private int currentPage = 0;
    private TextView tv_user;
    private ViewPager imageVp;
    private TextView currentTv;
    private TextView totalTv;
    private ArrayList<SignSelection> signList;
    private List<Fragment> fragList;
    private EditText wf_pwd_edit;
    private ImageButton wf_left_btn;
    private ImageButton wf_right_btn;
    private ImageView wf_img;
    private boolean success;
    private String isPwd = null;
    /**
     * Copied from the password box on every edit and sent as the pass value; until the user types
     * it is null, which string concatenation writes as the text null.
     */
    private String passWord = null;
    /**
     * ID of the signature on the current page, set in init and on each page change; this is the ID
     * verifySign submits.
     */
    private String signID;
    private String actionID;
    private String workID;
    private ArrayList<String> imageList;
    /**
     * Only onTextChanged does work, keeping passWord equal to the whole current text of the box
     * after each edit.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
            Log.d("TAG", "beforeTextChanged--------------->");
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            passWord = s.toString();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Position of the selected page: LEFTFOREPART for the first, RIGHTSIDE for the last and NORMAL
     * for any page in between.
     */
    public enum AlterEvent {
        NORMAL, LEFTFOREPART, RIGHTSIDE
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bpm_wf_sign_image);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        init_CLJBar();
        // Each ID is read only when its key is present; a missing key leaves the field null.
        if (bundle.containsKey("stepID")) {
            stepID = bundle.getString("stepID");
        }
        if (bundle.containsKey("actionID")) {
            actionID = bundle.getString("actionID");
        }
        if (bundle.containsKey("workID")) {
            workID = bundle.getString("workID");
        }
        if (bundle.containsKey("form"))
            formObject = getIntent().getParcelableExtra("form");
        if (bundle.containsKey("operator"))
            operator = getIntent().getParcelableExtra("operator");
        // 签章集合
        signList = intent.getParcelableArrayListExtra("signList");
        // findView must run before init, because init writes to the text views, buttons and pager
        // that findView binds.
        findView();
        init();
    }

    /**
     * Binds every widget used later and attaches textWatcher so passWord follows the password box.
     */
    protected void findView() {
        tv_user = (TextView) findViewById(R.id.tv_user);
        imageVp = (ViewPager) findViewById(R.id.images_vp);
        currentTv = (TextView) findViewById(R.id.imageView_current_tv);
        totalTv = (TextView) findViewById(R.id.imageView_total_tv);
        wf_pwd_edit = (EditText) findViewById(R.id.wf_pwd_edit);
        wf_pwd_edit.addTextChangedListener(textWatcher);
        wf_img = (ImageView) findViewById(R.id.wf_img);
        wf_left_btn = (ImageButton) findViewById(R.id.wf_left_btn);
        wf_right_btn = (ImageButton) findViewById(R.id.wf_right_btn);
    }

    protected void init_CLJBar() {
        mNavigatorTitle.setTitle("选择签章");
        mNavigatorTitle.setLeftBtnText("取消",
                new LBNavigatorTitle.MenuLeftClick() {
                    @Override
                    public void onMenuLeftClick(View v) {
                        finish();
                    }
                });
        // Shows a progress dialog with an empty message before the request; it is hidden again in
        // onSuccess or by the SHOW_ERROR handler.
        mNavigatorTitle.setRightBtnText("确定", new LBNavigatorTitle.MenuRightClick() {
            @Override
            public void onMenuRightClick(View v) {
                showRXDialog("");
                verifySign();
            }
        });
    }

    /**
     * Needs at least one entry in signList, since it reads index currentPage (0) at once. It fills
     * in the total, the first admin name and signID, shows both arrows only with more than one
     * signature, and shows the password box when the first entry's isPwd is the string true.
     * Fragments are created in list order, so pager position n shows signList entry n.
     */
    private void init() {
        totalTv.setText("/" + signList.size());
        tv_user.setText(signList.get(currentPage).getSignAdmin());
        signID = signList.get(currentPage).getSignId();
        fragList = new ArrayList<Fragment>();
        if (signList.size() > 1) {
            wf_left_btn.setVisibility(View.VISIBLE);
            wf_right_btn.setVisibility(View.VISIBLE);
        }
        // 判断是否开启使用密码 
        if ("true".equals(signList.get(currentPage).getIsPwd())) {
            wf_pwd_edit.setVisibility(View.VISIBLE);
            wf_img.setVisibility(View.VISIBLE);
        }
        // 将地址填充值imageFragment
        for (SignSelection bean : signList) {
            ImageViewFragment imageVF = new ImageViewFragment();
            imageVF.setImageUrl(bean.getSignImg());
            fragList.add(imageVF);
        }
        // The offscreen limit equals the count, so with 4 signatures all 4 fragments stay attached
        // while paging.
        imageVp.setOffscreenPageLimit(signList.size());
        imageVp.setAdapter(new ImageViewFPAdapter(getSupportFragmentManager()));
        // Everything shown for the first page in init is redone here for the newly selected
        // position, including hiding the password box when that entry has no password.
        imageVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                currentPage = arg0;
                currentTv.setText("" + (arg0 + 1));
                tv_user.setText(signList.get(currentPage).getSignAdmin());
                signID = signList.get(currentPage).getSignId();
                fragList.get(currentPage).onPause();
                // 判断是否开启使用密码 
                if ("true".equals(signList.get(currentPage).getIsPwd())) {
                    wf_img.setVisibility(View.VISIBLE);
                    wf_pwd_edit.setVisibility(View.VISIBLE);
                } else {
                    wf_img.setVisibility(View.GONE);
                    wf_pwd_edit.setVisibility(View.GONE);
                }
                // 判断是否添加fragment
                if (fragList.get(arg0).isAdded()) {
                    fragList.get(arg0).onResume();
                }
                // Arrow state is posted only with two or more pages. With three, position 0 posts
                // LEFTFOREPART, 2 posts RIGHTSIDE and 1 posts NORMAL; with two, position 0 posts
                // only LEFTFOREPART and position 1 only RIGHTSIDE.
                if (signList.size() != 1) {
                    if (arg0 == signList.size() - 1) {
                        EventBus.getDefault().post(AlterEvent.RIGHTSIDE);
                    }
                    if (arg0 == 0) {
                        EventBus.getDefault().post(AlterEvent.LEFTFOREPART);
                    } else if (arg0 != 0 && arg0 != (signList.size() - 1)) {
                        EventBus.getDefault().post(AlterEvent.NORMAL);
                    }
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        imageVp.setCurrentItem(currentPage);
        // The counter for the first page is set here by hand, like the name, signID and password
        // box above.
        currentTv.setText("" + (currentPage + 1));
    }

    /**
     * Serves the fragments already built in fragList by position; the count follows fragList, so
     * the list must be filled before setAdapter.
     */
    class ImageViewFPAdapter extends FragmentPagerAdapter {

        protected FragmentManager fm;

        public ImageViewFPAdapter(FragmentManager fm) {
            super(fm);
            this.fm = fm;
        }

        @Override
        public Fragment getItem(int arg0) {
            return fragList.get(arg0);
        }

        @Override
        public int getCount() {
            return fragList.size();
        }

    }

    /**
     * Moves the pager one page left or right of currentPage; at either end the requested index
     * falls outside the pages and ViewPager clamps it to the nearest valid one.
     */
    public void chageGestView(View v) {
        switch (v.getId()) {
            case R.id.wf_left_btn:
                imageVp.setCurrentItem(currentPage - 1);
                break;
            case R.id.wf_right_btn:
                imageVp.setCurrentItem(currentPage + 1);
                break;
        }
    }

    @Override
    protected void onPause() {
        // Drops any pending cljRun before the activity pauses.
        mHandler.removeCallbacks(cljRun);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Each image fragment gets onDestroy before the activity's own teardown.
        if (fragList.size() > 0) {
            for (Fragment f : fragList) {
                f.onDestroy();
            }
        }
        mHandler.removeCallbacks(cljRun);
        super.onDestroy();
    }

    public void verifySign() {
        HttpServer httpServer = AppSession.getInstance().getHttpServer();
        try {
            // Query-style text such as workID=W&stepID=S&actionID=A&signID=G&pass=P, AES-encrypted
            // with AESUtil and sent as the info parameter of a verifySignInfo GET to the plugin
            // endpoint under the session server URL.
            String info = "workID=" + workID + "&stepID=" + stepID
                    + "&actionID=" + actionID + "&signID=" + signID + "&pass="
                    + passWord;
            AESUtil.encrypt(info);

            String clj_sign_url = AppSession.getInstance().getServerUrl()
                    + "plugin/app.do";
            RequestParams params = new RequestParams();
            params.add("action", "verifySignInfo");
            params.add("info", AESUtil.encrypt(info));

            httpServer.get(clj_sign_url, params, new BaseResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Headers headers,
                        String content) {
                    // The body must be JSON with a boolean success: true hides the dialog and
                    // returns the form and operator with RESULT_OK, false sends SHOW_ERROR so the
                    // handler reports a wrong password.
                    JSONObject json = JSONObject.parseObject(content);
                    success = json.getBoolean("success");
                    if (success) {
                        hideRXDialog();
                        Intent intent = new Intent();
                        intent.putExtra("form", formObject);
                        intent.putExtra("operator", operator);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } else
                        mHandler.sendEmptyMessage(SHOW_ERROR);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sleeps 100 ms on the thread that runs it, then sends SHOW_ERROR to mHandler.
     */
    private Runnable cljRun = new Runnable() {
        @Override
        public void run() {
            try {
                Thread.sleep(100);
                mHandler.sendEmptyMessage(SHOW_ERROR);// 提交失败
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Message codes for mHandler: SHOW_ERROR hides the dialog and shows the password error,
     * SHOW_SUCCESS only hides the dialog.
     */
    private static final int SHOW_ERROR = 0x110;
    private static final int SHOW_SUCCESS = 0x111;
    /**
     * Created while the activity is built, so it handles messages on that thread, where the
     * dialogs and error display may be touched.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_ERROR:
                    hideRXDialog();
                    showError("密码错误");
                    break;
                case SHOW_SUCCESS:
                    hideRXDialog();
                    break;
                default:
                    break;
            }
        };
    };

    // 监听事件
    public void onEventMainThread(AlterEvent event) {
        // RIGHTSIDE and LEFTFOREPART give the two buttons opposite drawables, and NORMAL gives
        // both clj_arrow2.
        if (event.equals(AlterEvent.RIGHTSIDE)) {
            wf_right_btn.setBackgroundResource(R.drawable.clj_arrow);
            wf_left_btn.setBackgroundResource(R.drawable.clj_arrow2);
        }
        if (event.equals(AlterEvent.LEFTFOREPART)) {
            wf_right_btn.setBackgroundResource(R.drawable.clj_arrow2);
            wf_left_btn.setBackgroundResource(R.drawable.clj_arrow);
        }
        if (event.equals(AlterEvent.NORMAL)) {
            wf_right_btn.setBackgroundResource(R.drawable.clj_arrow2);
            wf_left_btn.setBackgroundResource(R.drawable.clj_arrow2);
        }
    }
}
