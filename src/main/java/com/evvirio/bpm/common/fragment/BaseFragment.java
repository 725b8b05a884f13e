/*
 * Base fragment that ties EventHelper registration, lazy visibility callbacks and nested result
 * routing to the fragment lifecycle. onCreate builds the shared helpers and registers early
 * through listen. regEvent then re-decides registration on resume, hide or show, and child
 * back-stack changes: it registers only when the fragment is shown and has no child entries
 * stacked, and shows or hides eventView to match, with hides delayed. setUserVisibleHint and
 * onViewCreated together fire onFragmentFirstVisible once and onFragmentVisibleChange on each
 * change, but only after a root view is cached. Result requests from child fragments are
 * renumbered through ChildFragmentEvent and routed back in onActivityResult.
 */
package com.evvirio.bpm.common.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.DataShare_;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.EventHelper;
import com.evvirio.bpm.common.activity.BaseFragmentActivity;
import com.evvirio.bpm.common.widget.LBNavigatorTitle;
import com.evvirio.bpm.common.widget.dialog.CreateDialogFragment;
import com.evvirio.bpm.common.widget.dialog.DialogFragmentHelper;
import com.evvirio.bpm.custom.rxtools.view.RxToast;
import com.evvirio.bpm.custom.rxtools.view.dialog.RxDialogLoading;

import java.util.ArrayList;
import java.util.List;

public class BaseFragment extends Fragment implements ChildFragmentEvent.IStartActivityBehavior, FragmentManager.OnBackStackChangedListener, LBNavigatorTitle.MenuLeftClick, CreateDialogFragment {

    protected DataShare_ dataShare;
    /**
     * Launch flags read from the arguments in onViewCreated; they choose the left title icon and
     * what onMenuLeftClick does.
     */
    protected boolean mIsalone;
    private boolean mChildFragment;
    private boolean backpress;
    protected LBNavigatorTitle mNavigatorTitle;
    /**
     * Views shown or hidden together by ViewRunner whenever regEvent or onPause changes
     * registration; the list starts empty and subclasses fill it.
     */
    protected ArrayList<View> eventView;
    /**
     * One reusable runnable plus a handler bound to the thread that ran onCreate, so a pending
     * delayed hide can be cancelled by the next controlView call.
     */
    private ViewRunner mViewRunner;
    private Handler mHandlerRunner;

    private DialogFragmentHelper dialogFragmentHelper;
    private ChildFragmentEvent childFragmentEvent;
    /**
     * Runtime class name, used only as the suffix of bug's log lines.
     */
    private String tag;

    // fragment当前是否可见
    private boolean isFragmentVisible;
    // 标志位，是否复用已创建的View
    private boolean isReuseView;
    // 标志位，是否第一次可见
    private boolean isFirstVisible;

    /**
     * Loading dialog created lazily on the first showRXDialog call and reused afterwards.
     */
    private RxDialogLoading fragDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resets the lazy-load flags first, so rootView is null and any visibility hint arriving
        // before the view exists is only stored.
        initVariable();
        dataShare = new DataShare_(getActivity());
        // Restores the child request-code table from saved state when there is one.
        childFragmentEvent = new ChildFragmentEvent(this, savedInstanceState);
        dialogFragmentHelper = new DialogFragmentHelper(this);
        getChildFragmentManager().addOnBackStackChangedListener(this);
        eventView = new ArrayList<View>(0);
        tag = getClass().getName();
        mViewRunner = new ViewRunner();
        mHandlerRunner = new Handler();
        listen();
    }

    /**
     * 初始化懒加载状态
     */
    private void initVariable() {
        isFirstVisible = true;
        isFragmentVisible = false;
        rootView = null;
        isReuseView = true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Until onViewCreated has cached a root view the hint is only stored; onViewCreated
        // replays it.
        if (rootView == null) {
            return;
        }
        // The first visible show runs onFragmentFirstVisible once, before the ordinary
        // visible-change callback.
        if (isFirstVisible && isVisibleToUser) {
            onFragmentFirstVisible();
            isFirstVisible = false;
        }
        if (isVisibleToUser) {
            onFragmentVisibleChange(true);
            isFragmentVisible = true;
            return;
        }
        // A hide is reported only when the fragment was last reported visible, so repeated false
        // hints do not fire twice.
        if (isFragmentVisible) {
            isFragmentVisible = false;
            onFragmentVisibleChange(false);
        }
    }

    /**
     * Applies one visibility to every view in eventView; INVISIBLE rather than GONE, so the views
     * keep their layout space.
     */
    private class ViewRunner implements Runnable {

        public boolean show;

        @Override
        public void run() {
            int visibility = show ? View.VISIBLE : View.INVISIBLE;
            for (int i = 0, count = eventView.size(); i < count; i++) {
                eventView.get(i).setVisibility(visibility);
            }
        }
    }

    private void controlView(boolean show) {
        // Cancels any pending run first so only the latest request applies; shows run at once
        // while hides wait 1000 ms, and a show within that second cancels the hide.
        mHandlerRunner.removeCallbacks(mViewRunner);
        mViewRunner.show = show;
        mHandlerRunner.postDelayed(mViewRunner, show ? 0 : 1000);
    }

    /**
     * 缓存的根View
     */
    private View rootView;

    /**
     * Writes the text followed by the class name to standard output, for example "regsEvent->" and
     * then the class name.
     */
    private void bug(String text) {
        System.out.println(String.format("%s->%s", text, tag));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Persists the child request-code table so results arriving after recreation can still
        // find their fragment.
        childFragmentEvent.onSaveInstanceState(outState);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Fragment t) {
        // Called by a child fragment: its request code is swapped for a parent code from register,
        // then the request is started through Fragment's own implementation.
        super.startActivityForResult(intent, this.childFragmentEvent.register(requestCode, t));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to dispatch, which forwards it with the child's original code to the
        // registered child; codes with no entry are dropped.
        this.childFragmentEvent.dispatch(requestCode, resultCode, data);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Repeats the early registration now that the view exists; see listen.
        listen();
        // Only the first view is cached; a later onViewCreated keeps the old rootView and skips
        // the visibility replay.
        if (rootView == null) {
            rootView = view;
//If we are ready now, make the visible call.
            if (getUserVisibleHint()) {
                if (isFirstVisible) {
                    onFragmentFirstVisible();
                    isFirstVisible = false;
                }
                onFragmentVisibleChange(true);
                isFragmentVisible = true;
            }
        }
        // With reuse on, which is the default, the cached first view is handed to super rather
        // than the new one.
        super.onViewCreated(isReuseView && rootView!=null ? rootView : view, savedInstanceState);
        // The title bar is optional; layouts without R.id.winhead get no left-button setup.
        mNavigatorTitle = (LBNavigatorTitle) view.findViewById(R.id.winhead);
        Bundle arg = getArguments();
        // isalone defaults to true, while ischildfregment and backpress default to false.
        mIsalone = arg.getBoolean("isalone", true);
        mChildFragment = arg.getBoolean("ischildfregment", false);
        backpress = arg.getBoolean("backpress", false);
        if (mNavigatorTitle != null) {
            boolean isMenuAlon = arg.getBoolean("isMenu", false);
            // For example, isMenu false, isalone false and backpress true gives R.drawable.back;
            // isMenu true always gives ic_close.
            mNavigatorTitle.setLeftBtnDrawable(isMenuAlon ? R.drawable.ic_close
                    : (mIsalone || backpress) ? R.drawable.back : R.drawable.ic_menu, this);
        }

        // Consumes every touch on the root view so it does not pass through to views behind it.
        getView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return true;
            }
        });
    }

    /**
     * This one-argument form assumes a parent fragment that implements IStartActivityBehavior and
     * always sends request code 0.
     */
    public void startActivityForResult(Intent intent) {
        ((ChildFragmentEvent.IStartActivityBehavior) getParentFragment()).startActivityForResult(intent, 0, this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Nested fragments let the parent renumber the request so the result can be routed back;
        // top-level fragments start it directly.
        if (getParentFragment() != null)
            ((ChildFragmentEvent.IStartActivityBehavior) getParentFragment()).startActivityForResult(intent, requestCode, this);
        else
            super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-decides registration and eventView visibility every time the fragment resumes.
        regEvent();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Registration ends with the view; onResume or a later onViewCreated registers again.
        EventHelper.unregister(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        regEvent();
    }

    protected void doVisibleChange() {
        // NOP
    }

    /**
     * Three cases. A hidden fragment unregisters itself and walks its child tree. A non-empty
     * child back stack also unregisters it; with one entry stacked, count is 1, so eventView is
     * hidden too. Otherwise it registers, shows eventView and calls doVisibleChange.
     */
    private void regEvent() {
        int count = getChildFragmentManager().getBackStackEntryCount();

        if (isHidden()) {
            EventHelper.unregister(this);
            List<Fragment> fragments = getChildFragmentManager().getFragments();
            unregEventFromChild(fragments);
            controlView(false);
        } else if (count != 0) {
            EventHelper.unregister(this);
            controlView(false);
        } else {
            bug("regsEvent");
            controlView(true);
            EventHelper.register(this);
            if (!isHidden()) {
                this.doVisibleChange();
            }
        }
    }

    /**
     * Registers under regEvent's rules before the screen sends its first requests (onCreateView,
     * afterViews, first-visible), whose answers are posted from the network thread and would be
     * dropped if they came before onResume registered it.
     */
    private void listen() {
        if (!isHidden() && getChildFragmentManager().getBackStackEntryCount() == 0)
            EventHelper.register(this);
    }

    /**
     * Shown children are registered and hidden ones unregistered, then each child's own children
     * are visited the same way; a null list counts as empty and null entries are skipped.
     */
    private void unregEventFromChild(List<Fragment> fragments) {
        int count = (fragments == null ? 0 : fragments.size());
        for (int i = 0; i < count; i++) {
            if (fragments.get(i) != null) {
                if (!fragments.get(i).isHidden()) {
                    EventHelper.register(fragments.get(i));
                } else {
                    EventHelper.unregister(fragments.get(i));
                }

                unregEventFromChild(fragments.get(i).getChildFragmentManager().getFragments());
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        // Unregisters before super.onPause and schedules the delayed hide of eventView.
        EventHelper.unregister(this);
        controlView(false);
        super.onPause();
    }

    /**
     * Default receiver for posted EventData; subclasses override it to react to specific ops.
     */
    public void onEventMainThread(EventData eventData) {
        // NOP
    }

    @Override
    public void onBackStackChanged() {
        // Pushing or popping a child changes whether this fragment should stay registered.
        regEvent();
    }

    public void showMessage(String message) {
        RxToast.info(message);
    }

    public void showWarning(String message) {
        RxToast.warning(message);
    }

    public void showError(String error) {
        RxToast.error(error);
    }

    /**
     * A child fragment pops its parent's back stack. Otherwise isalone finishes the activity,
     * backpress acts as a back press, and the remaining case posts an openmainemnu event.
     */
    @Override
    public void onMenuLeftClick(View view) {
        if (mChildFragment) {
            FragmentManager manager = getParentFragment().getChildFragmentManager();
            manager.popBackStack();
        } else {
            if (mIsalone) {
                getActivity().finish();
            } else if (backpress) {
                getActivity().onBackPressed();
            } else
                EventHelper.post(new EventData("openmainemnu"));

        }

    }

    public void showProgressBar(boolean isVisible) {
        // Asks the activity to show dialog 1 when isVisible is true, otherwise to remove it.
        if (isVisible) {
            getActivity().showDialog(1);
        } else {
            getActivity().removeDialog(1);
        }

    }


    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }


    /**
     * The message is set only when the dialog is first built; later calls reshow it with the first
     * text.
     */
    public void showRXDialog(String message) {
        if (fragDialog == null) {
            fragDialog = new RxDialogLoading(getContext(), R.style.dialog);
            fragDialog.show();
            fragDialog.setCancelable(false);
            fragDialog.setLoadingText(message);
            // The cancel button only dismisses, leaving the instance for reuse.
            fragDialog.setCancelClickListener(new RxDialogLoading.OnCancelClickListener() {
                @Override
                public void onItemClick() {
                    fragDialog.dismiss();
                }
            });
            fragDialog.show();
        } else {
            fragDialog.show();
        }
    }

    public void hideRXDialog() {
        if (fragDialog != null) {
            fragDialog.dismiss();
        }
    }

    /**
     * 依附的Activity能够让Fragment处理
     */
    public boolean onBackPressed() {

        return false;
    }

    @Override
    public DialogFragment onCreateDialogFramgent(int id, Bundle bundle) {
        // Dialog creation is delegated to the DialogFragmentHelper this fragment creates in
        // onCreate.
        return dialogFragmentHelper.onCreateDialogFramgent(id, bundle);
    }

    public void showDialogFragment(int id, Bundle bundle) {
        dialogFragmentHelper.showDialogFragment(id, bundle);
    }

    public void showDialogFragment(int id) {
        dialogFragmentHelper.showDialogFragment(id);
    }

    public void dismissDialogFragment(int id) {
        dialogFragmentHelper.dismissDialogFragment(id);
    }

    /**
     * The cast assumes the host activity is a BaseFragmentActivity.
     */
    public BaseFragmentActivity getBaseActivity() {
        return (BaseFragmentActivity) getActivity();
    }

    /**
     * 当界面可见时的操作
     *
     * @param isVisible 当前Fragment是否可见
     */
    protected void onFragmentVisibleChange(boolean isVisible) {

    }

    /**
     * (懒加载)
     * 第一次可见，一般配合ViewPager使用，只在Fragment第一次显示时调用一次
     */
    protected void onFragmentFirstVisible() {
    }

    /**
     * 是否使用缓存View
     */
    protected void reuseView(boolean isReuse) {
        isReuseView = isReuse;
    }

    /**
     * 获取当前Fragment可见状态
     *
     * @return true 可见 false 不可见
     */
    protected boolean isFragmentVisible() {
        return isFragmentVisible;
    }
}
