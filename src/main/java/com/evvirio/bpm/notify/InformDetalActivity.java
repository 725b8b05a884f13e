/*
 * Shows one notification item passed in as the "appitem" extra: its tpl as the title, its version
 * as the time, and its description as HTML in a WebView. The item's operators JSON becomes a list
 * of Operator buttons in a popup window, and the right menu button appears only when there is at
 * least one. Clicking an operator saves its ID and table in fields, then asks NavServer for that
 * table's list. When the "getList" event arrives, openDetail keeps only the operator with the
 * clicked name and opens the object detail screen. appItem must be set before initView runs, and
 * initView before the operators list is checked.
 */
package com.evvirio.bpm.notify;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.Component;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.activity.BaseFragmentActivity;
import com.evvirio.bpm.common.widget.LBNavigatorTitle;
import com.evvirio.bpm.common.widget.OperatorPopWindow;
import com.evvirio.bpm.helper.AppSession;
import com.evvirio.bpm.im.utils.ImUtils;
import com.evvirio.bpm.main.server.NavServer;
import com.evvirio.bpm.model.AppItem;
import com.evvirio.bpm.model.RetModel;
import com.evvirio.bpm.model.form.ObjectUILayout;
import com.evvirio.bpm.model.form.Operator;
import com.evvirio.bpm.object.server.ObjectServer;

import java.util.ArrayList;

public class InformDetalActivity extends BaseFragmentActivity {

    private TextView tx_task;
    private TextView tvTime;
    private WebView tvContent;
    private LinearLayout popBar;
    /**
     * Built in initView from the item's operators JSON. openDetail uses its own local list of the
     * same name.
     */
    private ArrayList<Operator> operators;
    private AppItem appItem;
    private ObjectServer mObjectServer;
    private OperatorPopWindow mOperatorPopWindow;
    /**
     * Set when an operator is clicked and read by openDetail when the asynchronous getList event
     * comes back, so a later click overwrites it.
     */
    private String tokenId;
    private String toTable;
    /**
     * Created on first use and then reused.
     */
    private ProgressDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bpm_inform_detail);
        mNavigatorTitle.setLeftBtnDrawable(R.drawable.bpm_back, new LBNavigatorTitle.MenuLeftClick() {
            @Override
            public void onMenuLeftClick(View view) {
                InformDetalActivity.this.finish();
            }
        });
        // Must be read before initView, which reads every displayed value from it.
        appItem = (AppItem) getIntent().getParcelableExtra("appitem");
        initView();
        // Created after initView but before any operator can run, since only execOperator uses it.
        mObjectServer = new ObjectServer();
        // If the JSON had no operators, the popup was never built, so the menu button is skipped
        // as well.
        if (operators.size() > 0) {
            mNavigatorTitle.setRightBtnDrawable(R.drawable.menu_more, new LBNavigatorTitle.MenuRightClick() {
                @Override
                public void onMenuRightClick(View view) {
                    mOperatorPopWindow.show();
                }
            });
        }

    }

    private void initWebView() {
        WebSettings webSettings = tvContent.getSettings();
        // 禁用JavaScript脚本
        webSettings.setJavaScriptEnabled(false);
        // 设置支持缩放
        webSettings.setSupportZoom(true);
        // 启用内置的缩放控制
        webSettings.setBuiltInZoomControls(true);
        // 不显示缩放图标
        webSettings.setDisplayZoomControls(false);
        // No base URL is given, so relative links or images in the description are not resolved
        // against the server.
        tvContent.loadDataWithBaseURL(null, appItem.getDescribe(), "text/html", "utf-8", null);
    }

    private void initView() {
        tx_task = (TextView) findViewById(R.id.tx_task);
        tvTime = (TextView) findViewById(R.id.tvTime);
        tvContent = (WebView) findViewById(R.id.tvContent);
        popBar = (LinearLayout) findViewById(R.id.lyBar);
        tx_task.setText(appItem.getTpl());
        tvTime.setText(appItem.getVersion());
        initWebView();
        // Each element is expected to have desc, name, table and a params object holding ID.
        JSONArray operaArray = JSONArray.parseArray(appItem.getOperators());
        operators = new ArrayList<Operator>();
        for (Object object : operaArray) {
            Operator operator = new Operator();
            JSONObject json = (JSONObject) JSON.toJSON(object);
            String text = json.getString("desc");
            String name = json.getString("name");
            String table = json.getString("table");
            JSONObject jsonObject2 = json.getJSONObject("params");
            String id = jsonObject2.getString("ID");
            operator.setId(id);
            //关联包含ID的URL
            String url = AppSession.getInstance().getServerUrl() + "UIProcessor?View=Detail&ID=" + id + "&Table=" + table;
            operator.setName(name);
            operator.setUrl(url);
            // The table name is kept in the message field. The click handler later reads it back
            // as toTable.
            operator.setMessage(table);
            operator.setText(text);
            operators.add(operator);
            // Called once per element. Each call clears the popup and binds every operator added
            // so far, so after the loop it holds the full list.
            initOperator();
        }
    }

    public void execOperator(Operator operator) {
        if (dialog == null) {
            dialog = new ProgressDialog(this);
        }
        dialog.setMessage("正在执行...");
        // The dialog is shown here but not dismissed in this method.
        dialog.show();
        String url = operator.getUrl();
        mObjectServer.execOperator(url);
    }

    @SuppressWarnings("deprecation")
    public void initOperator() {
        if (mOperatorPopWindow == null) {
            mOperatorPopWindow = new OperatorPopWindow(InformDetalActivity.this);
        }
        // Clearing first keeps repeated calls from adding duplicate buttons.
        mOperatorPopWindow.removeChildren();

        for (int i = 0; i < operators.size(); i++) {
            // Declared final so the click listener below can use this loop's operator.
            final Operator operator = operators.get(i);
            Button item = (Button) View.inflate(this, R.layout.operator_list_info, null);
            item.setText(operator.getText());
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final Component parcelable = new Component();
                    // The operator name rides on the Component. openDetail reads it back from the
                    // event's "menu" entry to choose which operator to keep.
                    parcelable.setOperators(operator.getName());
                    tokenId = operator.getId();
                    toTable = operator.getMessage();
                    // The reply arrives later as an EventData with op "getList".
                    NavServer.getInstance().getList(operator.getMessage(), "", parcelable);
                    mOperatorPopWindow.dismiss();
                }
            });
            mOperatorPopWindow.bindButton(item);
        }
    }

    @Override
    public void onEventMainThread(EventData e) {
        super.onEventMainThread(e);
        String op = e.getOp();
        // Any "getList" event opens the detail for the most recently clicked operator.
        if (op.equals("getList")) {
            openDetail(e, tokenId);
        }
    }

    /**
     * For example, if the clicked name is "approve" and the screen offers approve and reject, only
     * approve is passed on. If the layout has no operators, the detail opens with an empty list.
     */
    void openDetail(EventData e, String pid) {
        ArrayList<Operator> operators = new ArrayList<Operator>();
        Component menuItem = (Component) e.get("menu");
        RetModel retModel = (RetModel) e.get("result");
        if (retModel.isSuccess()) {
            // A successful result is cast to ObjectUILayout, so the list response must be of that
            // type.
            ObjectUILayout pm = (ObjectUILayout) retModel;
            if (pm.getOperators() != null) {
                String param = menuItem.getOperators();
                ArrayList<Operator> screenOperators = pm.getOperators(1);
                for (Operator operator : screenOperators) {
                    if (operator.getName().equals(param)) {
                        operators.add(operator);
                    }
                }
                pm.setOperators(operators);
            }
            String objUrl = AppSession.getInstance().getServerUrl() + "UIProcessor?View=Detail&ID=" + pid + "&Table=" + toTable;
            ImUtils.showObjectDetailActivity(this, objUrl, operators);
        }
        // Runs on both success and failure.
        hideRXDialog();
    }
}
