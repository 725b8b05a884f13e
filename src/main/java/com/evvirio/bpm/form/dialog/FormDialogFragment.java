/*
 * A platform DialogFragment that rebuilds a custom dialog from its argument Bundle. onCreate
 * copies every argument into fields, onCreateDialog creates the DialogCommon subclass matching the
 * type and applies the fields to it, and getDialog supplies the Dialog that is shown. Because the
 * settings live in the arguments, which the framework saves and restores with the fragment, the
 * dialog can be rebuilt after recreation with the same text and listeners. show adds the fragment
 * with a commit that tolerates state loss.
 */
package com.evvirio.bpm.form.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.evvirio.bpm.common.widget.dialog.ButtonListDialog;
import com.evvirio.bpm.common.widget.dialog.ConfirmDialog;
import com.evvirio.bpm.common.widget.dialog.DialogCommon;
import com.evvirio.bpm.common.widget.dialog.LoadingDialog;
import com.evvirio.bpm.common.widget.dialog.WheelViewDialog;

import java.util.Arrays;

/**
 * 封装自定义对话框、进度框的对话框
 */
public class FormDialogFragment extends DialogFragment implements IDialogFragment {
    public static final int LOADING = 1; //进度框
    public static final int CONFIRM = 2;//确认框
    public static final int WHEELVIEW = 3;//滚轮框
    public static final int BUTTONLIST = 4;//按钮列表框
    private CharSequence mMessage;
    private CharSequence mTitle;
    private CharSequence mPostiveButton;
    private CharSequence mNegativeButton;
    private boolean mCancelable;
    private String[] mItems;
    private int mType;
    private DialogInterface.OnClickListener mPostiveButtonLinstener;
    private DialogInterface.OnClickListener mNegativeButtonLinstener;
    private DialogInterface.OnClickListener mOnItemClickLinstener;
    private String mNeutralButton;
    private DialogInterface.OnClickListener mNeutralButtonLinstener;
    private String[] mWheelItems;
    private Resources mResources;
    private String[] mButtons;
    private DialogInterface.OnClickListener[] mButtonsLinsters;
    /**
     * Becomes the fragment's arguments; it is replaced by setData.
     */
    private Bundle mData = new Bundle();


    public FormDialogFragment() {
        // Gives onCreate a non-null, empty arguments Bundle even when setData is never called.
        setArguments(mData);
    }

    public void setData(Bundle data) {
        // A null Bundle is replaced by an empty one, so every setting then takes its default.
        mData = data != null ? data : new Bundle();
        setArguments(mData);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        // Absent keys read as 0 or null, so an unset type becomes a button-list dialog.
        mType = data.getInt("type");
        mMessage = data.getString("message");
        mTitle = data.getString("title");
        mPostiveButton = data.getString("postive");
        mPostiveButtonLinstener = data.getParcelable("postive_click");
        mNegativeButton = data.getString("negative");
        mNegativeButtonLinstener = data.getParcelable("negative_click");
        mCancelable = data.getBoolean("cancelable", true);
        mItems = data.getStringArray("items");
        mOnItemClickLinstener = data.getParcelable("items_click");
        mNeutralButton = data.getString("neutral");
        mNeutralButtonLinstener = data.getParcelable("neutral_click");
        mWheelItems = data.getStringArray("wheelitems");
        mButtons = data.getStringArray("buttons");
        // The stored array is copied into a DialogInterface.OnClickListener[], since after parcelling
        // it comes back as a plain Parcelable[].
        Parcelable[] buttonsClick = data.getParcelableArray("buttons_click");
        mButtonsLinsters = buttonsClick == null ? null
                : Arrays.copyOf(buttonsClick, buttonsClick.length, DialogInterface.OnClickListener[].class);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DialogCommon dialog = buildDialog();
        // Message, title and cancelable are always applied, even when null.
        dialog.setMessage(mMessage);
        dialog.setDialogTitle(mTitle);
        dialog.setDialogCancelable(mCancelable);

        // TextUtils.isEmpty treats null and "" alike, so a button with no label is not added and
        // its listener is dropped.
        if (!TextUtils.isEmpty(mPostiveButton)) {
            dialog.setPositiveButton(mPostiveButton, mPostiveButtonLinstener);
        }
        if (!TextUtils.isEmpty(mNegativeButton)) {
            dialog.setNegativeButton(mNegativeButton, mNegativeButtonLinstener);
        }
        if (!TextUtils.isEmpty(mNeutralButton)) {
            dialog.setNeutralButton(mNeutralButton, mNeutralButtonLinstener);
        }
        if (mItems != null && mItems.length != 0) {
            dialog.setItems(mItems, mOnItemClickLinstener);
        }
        if (mWheelItems != null && mWheelItems.length != 0) {
            dialog.setWheelItems(mWheelItems);
        }
        // A non-null buttons array wins even when empty. The default single button appears only
        // for BUTTONLIST with no buttons given.
        if (mButtons != null) {
            dialog.setButtons(mButtons, mButtonsLinsters);
        } else if (mType == BUTTONLIST) {
            dialog.setButtons(new String[]{"关闭"}, null);

        }

        return dialog.getDialog();
    }


    private DialogCommon buildDialog() {
        DialogCommon common;
        // Any type other than 1, 2 or 3, including the unset 0, yields a ButtonListDialog.
        if (mType == LOADING) {
            common = new LoadingDialog(getActivity());
        } else if (mType == CONFIRM) {
            common = new ConfirmDialog(getActivity());
        } else if (mType == WHEELVIEW) {
            common = new WheelViewDialog(getActivity());
        } else {
            common = new ButtonListDialog(getActivity());
        }
        return common;
    }

    @Override
    public void show(FragmentManager manager, String tag) {

        // commitAllowingStateLoss avoids the IllegalStateException that commit throws after the
        // activity has saved its state, at the cost that this addition may be lost if the activity
        // is later restored.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

}
