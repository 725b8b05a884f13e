/*
 * Shows one asset's ledger lines. The code comes from the FNO extra, AssetServer.checkAccount runs
 * on a new thread, and the main thread turns the JSON reply into labelled lines for a
 * RecyclerView. Up to ten lines are shown first. Tapping the content layout swaps in the full list
 * once, and isUpdate records that the list is expanded.
 */
package com.evvirio.bpm.inventory;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.rxjava.BaseNetObserver;
import com.evvirio.bpm.common.widget.LBNavigatorTitle;
import com.evvirio.bpm.inventory.adapter.AssetAccountAdapter;
import com.evvirio.bpm.inventory.db.model.AssetAccount;
import com.evvirio.bpm.inventory.server.AssetServer;
import com.evvirio.bpm.model.RetModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ActivityAssetsDetail extends AppCompatActivity implements View.OnClickListener {

    private RecyclerView rel_assets;
    private AssetAccountAdapter accountAdapter;
    private LBNavigatorTitle mNavigator;
    /**
     * Stays empty when the intent has no FNO extra. An FNO extra that is null or empty falls back
     * to the fixed default code in onCreate.
     */
    private String mCode = "";

    private TextView tvArrow;
    private ImageView iv_slide;
    private View mlayout;
    private boolean isUpdate = false;
    /**
     * assetItems holds every matched line, minItems becomes a subList view of its first ten, and
     * maxItems is a separate list with the same lines.
     */
    private List<String> assetItems;//账目明细
    private List<String> minItems;//账目明细
    private List<String> maxItems;//账目明细

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.bpm_assets_detail);
        // Must run before the navigator calls below, which would otherwise hit a null mNavigator.
        initView();
        mNavigator.setTitle("台账明细");
        mNavigator.setLeftBtnDrawable(R.drawable.back, new LBNavigatorTitle.MenuLeftClick() {
            @Override
            public void onMenuLeftClick(View v) {
                finish();
            }
        });

        final Bundle bundle=this.getIntent().getExtras();
        if (bundle != null && bundle.containsKey("FNO")) {
            mCode = StringUtils.defaultIfEmpty(bundle.getString("FNO"), "100101-DZ0101-0002");
        }
        // Runs after mCode is settled, so the request uses either the extra or the fallback.
        initTable();
    }

    private void initView() {
        rel_assets = (RecyclerView) findViewById(R.id.rel_assets);
        mNavigator = ((LBNavigatorTitle) findViewById(R.id.winhead));

        mlayout = findViewById(R.id.content_layout);
        tvArrow = (TextView) findViewById(R.id.tvArrow);
        iv_slide = (ImageView) findViewById(R.id.iv_slide);
        mlayout.setOnClickListener(this);
    }

    private void initTable() {
        AssetServer
                .getInstance()
                .checkAccount(mCode)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseNetObserver<RetModel>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }

                    @Override
                    public void onNext(RetModel retModel) {
                        assetItems = new ArrayList<>();
                        minItems = new ArrayList<>();
                        maxItems = new ArrayList<>();
                        // The reply message is parsed as a flat JSON object of string values. The
                        // loop below, not this map's key order, decides the output order.
                        LinkedHashMap<String, String> jsonMap = JSON
                                .parseObject(retModel.getMessage(),
                                        new TypeReference<LinkedHashMap<String, String>>() {
                                        });
                        LinkedHashMap<String, String> accountItems = AssetAccount.assetItemInfo;
                        // Output follows the order of AssetAccount.assetItemInfo. Each of its keys
                        // found in the reply yields one line of the form label：value, and keys
                        // missing from the reply are dropped.
                        for (Map.Entry<String, String> item : accountItems.entrySet()) {
                            for (Map.Entry<String, String> entry : jsonMap.entrySet()) {
                                String key = item.getKey();
                                String value = item.getValue();
                                if (entry.getKey().equals(key)) {
                                    assetItems.add(value + "：" + entry.getValue());
                                    maxItems.add(value + "：" + entry.getValue());
                                }
                            }
                        }
                        // min caps the preview, so 25 lines give 10, 4 lines give all 4, and no
                        // lines give an empty list.
                        minItems = assetItems.subList(0, Math.min(10, assetItems.size()));

                        // The adapter exists only after the first reply, which is why maxAccount
                        // checks it for null.
                        accountAdapter = new AssetAccountAdapter(ActivityAssetsDetail.this, minItems);
                        rel_assets.setLayoutManager(new LinearLayoutManager(ActivityAssetsDetail.this));
                        rel_assets.setAdapter(accountAdapter);
                    }
                });
    }

    private void minAccount() {
        isUpdate = false;
        accountAdapter.updateData(minItems, true);
        iv_slide.setRotation(0);
        tvArrow.setText(getString(R.string.more));
    }

    private void maxAccount() {
        // A tap before the reply arrives finds these null and does nothing.
        if (accountAdapter == null || maxItems == null) {
            return;
        }
        isUpdate = true;
        accountAdapter.updateData(maxItems, true);
        // Turns the arrow 180 degrees and clears the more label to show the list is fully open.
        iv_slide.setRotation(180);
        tvArrow.setText(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.content_layout:
                // Only the collapsed state reacts, so once the list is expanded, further taps do
                // nothing.
                if (!isUpdate) {
                    maxAccount();
                }
                break;
            default:
                break;
        }
    }
}
