/*
 * Shows the checked asset details of one inventory task as a card stack. afterView connects an
 * adapter to the card view. updateAsset then loads the details for taskId from AssetDetailDao and
 * hands them to the adapter after a short delay. Loading runs when the fragment becomes visible
 * while isRefresh is set, and on a REFRESHASSETDETAIL event.
 */
package com.evvirio.bpm.inventory.fragment;

import android.os.Handler;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.fragment.BaseFragment;
import com.evvirio.bpm.custom.rxtools.view.cardstack.RxCardStackView;
import com.evvirio.bpm.im.widget.LBCardView;
import com.evvirio.bpm.inventory.adapter.AssetCardAdapter;
import com.evvirio.bpm.inventory.db.dao.AssetDetailDao;
import com.evvirio.bpm.inventory.db.model.AssetDetail;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.bpm_asset_card)
public class AssetChekFragment extends BaseFragment implements RxCardStackView.ItemExpendListener {

    @ViewById(R.id.assetCards)
    public LBCardView assetCard;

    @FragmentArg("TaskId")
    public String taskId;

    private AssetCardAdapter mAssetCardAdapter;

    /**
     * Set in afterView and cleared only after a non-empty load reaches the adapter, so visibility
     * changes keep retrying until data first arrives.
     */
    private boolean isRefresh = false;

    private AssetDetailDao mDetailDao;
    private List<AssetDetail> mDetailCheck;

    @AfterViews
    public void afterView() {
        mDetailDao = new AssetDetailDao();
        assetCard.setItemExpendListener(this);
        isRefresh = true;
        mAssetCardAdapter = new AssetCardAdapter(getActivity());
        assetCard.setAdapter(mAssetCardAdapter);
        assetCard.setNumBottomShow(1);
    }

    private void updateAsset() {
        mDetailCheck = new ArrayList<>();
        mDetailCheck = mDetailDao.getChecked("3", taskId);
        // On a null or empty result the adapter keeps what it showed before, and isRefresh is left
        // unchanged.
        if (mDetailCheck == null || mDetailCheck.size() <= 0) {
            return;
        }
        // The runnable reads mDetailCheck when it fires 200 ms later, so a second call within that
        // window makes both runs show the newer list.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mAssetCardAdapter.updateData(mDetailCheck, true);
                isRefresh = false;
            }
        }, 200);
    }


    @Override
    public void onItemExpend(boolean expend) {

    }

    @Override
    protected void doVisibleChange() {
        super.doVisibleChange();
        if (isRefresh)
            updateAsset();
    }

    @Override
    public void onEventMainThread(EventData event) {
        super.onEventMainThread(event);
        // Events with other ops are only handled by the base class.
        if (event.getOp().equals("REFRESHASSETDETAIL"))
            updateAsset();
    }

}
