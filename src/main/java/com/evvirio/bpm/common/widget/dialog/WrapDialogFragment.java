/*
 * DialogFragment that holds a dialog's description in an arguments Bundle and builds the matching
 * DialogCommon implementation when the framework asks for the dialog. The chained setters write
 * texts, flags and Parcelable listeners into mData, which the constructor already registered as
 * the fragment's arguments, so the description is kept when the fragment is re-created. onCreate
 * reads the Bundle back into fields. onCreateDialog picks the dialog class from the type code,
 * applies each field that is set and returns the resulting Dialog. The int overloads of the text
 * setters read from mResources, so setResources must be called first.
 */
package com.evvirio.bpm.common.widget.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import java.util.Arrays;

public class WrapDialogFragment extends DialogFragment {

    /**
     * Type codes stored under "type". buildDialog maps 1, 2 and 3 to the loading, confirm and
     * wheel dialogs; any other value, including the 0 read when no type was set, gets the button
     * list.
     */
    public static final int LOADING = 1;
    public static final int CONFIRM = 2;
    public static final int WHEELVIEW = 3;
    public static final int BUTTONLIST = 4;
    private CharSequence mMessage, mTitle;
    private String[] mWheelItems;
    private CharSequence mPostiveButton, mNegativeButton;
    private String mNeutralButton;
    private String[] mButtons;
    private int mType;
    private boolean mCancelable;
    private String[] mItems;
    private DialogInterface.OnClickListener mOnItemClickLinstener;
    private DialogInterface.OnClickListener mNegativeButtonLinstener;
    private DialogInterface.OnClickListener mPostiveButtonLinstener;
    private DialogInterface.OnClickListener mNeutralButtonLinstener;
    private DialogInterface.OnClickListener[] mButtonsLinsters;
    /**
     * Built by the field initializer, so it exists before the constructor registers it as the
     * arguments.
     */
    private Bundle mData = new Bundle();
    private Resources mResources;


    /**
     * Replaces the whole description: values set earlier through other setters are lost unless the
     * new Bundle holds them, and later setters write into the new Bundle.
     */
    public void setData(Bundle bundle) {
        mData = bundle;
        setArguments(mData);
    }

    public WrapDialogFragment() {
        setArguments(mData);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        // getInt returns 0 when no type was stored, which buildDialog treats as a button list.
        mType = data.getInt("type");
        mMessage = data.getString("message");
        mTitle = data.getString("title");

        mPostiveButton = data.getString("postive");
        // The cast succeeds for values stored by the setters, which accept only
        // OnDialogClickListener.
        mPostiveButtonLinstener = (DialogInterface.OnClickListener) data.getParcelable("postive_click");

        mNegativeButton = data.getString("negative");
        mNegativeButtonLinstener = (DialogInterface.OnClickListener) data.getParcelable("negative_click");


        // Defaults to true, so the dialog can be cancelled unless setDialogCancelable(false) was
        // called.
        mCancelable = data.getBoolean("cancelable",true);
        mItems = data.getStringArray("items");
        mOnItemClickLinstener = (DialogInterface.OnClickListener) data.getParcelable("items_click");

        mNeutralButton = data.getString("neutral");
        mNeutralButtonLinstener = (DialogInterface.OnClickListener) data.getParcelable("neutral_click");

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
        dialog.setMessage(mMessage);
        dialog.setDialogTitle(mTitle);
        dialog.setDialogCancelable(mCancelable);
        // DialogFragment applies its own flag to the dialog once it is shown, so it gets the same.
        setCancelable(mCancelable);

        // A missing or empty label adds no button, and its listener is not used.
        if (!TextUtils.isEmpty(mPostiveButton))
            dialog.setPositiveButton(mPostiveButton, mPostiveButtonLinstener);
        if (!TextUtils.isEmpty(mNegativeButton))
            dialog.setNegativeButton(mNegativeButton, mNegativeButtonLinstener);

        if (!TextUtils.isEmpty(mNeutralButton))
            dialog.setNeutralButton(mNeutralButton, mNeutralButtonLinstener);

        if (mItems != null && mItems.length != 0) {
            dialog.setItems(mItems, mOnItemClickLinstener);
        }
        if (mWheelItems != null && mWheelItems.length != 0) {
            dialog.setWheelItems(mWheelItems);
        }
        // Example: BUTTONLIST with no buttons set gets a single fixed-label button with no
        // listener, which only closes the dialog. When buttons are set, the listener array may be
        // null or must be at least as long as the labels.
        if (mButtons != null) {
            dialog.setButtons(mButtons, mButtonsLinsters);
        } else if (mType == BUTTONLIST) {
            dialog.setButtons(new String[]{"关闭"}, null);
        }
        // For ConfirmDialog and WheelViewDialog the AlertDialog is built here, after every setter
        // above has run.
        return dialog.getDialog();
    }

    private DialogCommon buildDialog() {

        DialogCommon dialog;
        if (mType == LOADING) {
            dialog = new LoadingDialog(getContext());
        } else if (mType == CONFIRM) {
            dialog = new ConfirmDialog(getContext());
        } else if (mType == WHEELVIEW) {
            dialog = new WheelViewDialog(getContext());
        } else {
            dialog = new ButtonListDialog(getContext());
        }
        return dialog;
    }

    public WrapDialogFragment setType(int type) {
        mData.putInt("type", type);
        return this;
    }

    /**
     * Resolves the string id with the Resources given to setResources, then stores the text as
     * setMessage(CharSequence) does.
     */
    public WrapDialogFragment setMessage(int message) {
        return setMessage(mResources.getString(message));

    }

    public WrapDialogFragment setDialogTitle(int title) {
        return setDialogTitle(mResources.getString(title));

    }

    public WrapDialogFragment setMessage(CharSequence message) {
        // The text is stored as a plain String; any styling of a Spanned is not kept.
        mData.putString("message", message == null ? null : message.toString());
        return this;
    }

    public WrapDialogFragment setDialogTitle(CharSequence title) {
        mData.putString("title", title == null ? null : title.toString());
        return this;
    }

    /**
     * The listener is stored in the Bundle as a Parcelable. A null text stores null, which
     * onCreateDialog treats as no button.
     */
    public WrapDialogFragment setPositiveButton(CharSequence text, OnDialogClickListener listener) {
        mData.putString("postive", text == null ? null : text.toString());
        mData.putParcelable("postive_click", listener);

        return this;
    }

    public WrapDialogFragment setNegativeButton(CharSequence text, OnDialogClickListener listener) {
        mData.putString("negative", text == null ? null : text.toString());
        mData.putParcelable("negative_click", listener);
        return this;
    }

    public WrapDialogFragment setPositiveButton(int text, OnDialogClickListener listener) {
        return setPositiveButton(mResources.getString(text), listener);
    }

    public WrapDialogFragment setNegativeButton(int text, OnDialogClickListener listener) {
        return setNegativeButton(mResources.getString(text), listener);
    }

    public WrapDialogFragment setResources(Resources resources) {
        mResources = resources;
        return this;
    }

    public WrapDialogFragment setDialogCancelable(boolean cancelable) {
        mData.putBoolean("cancelable", cancelable);
        return this;
    }

    /**
     * For the confirm and wheel types the listener gets the tapped entry's position, as
     * AlertDialog.Builder.setItems reports it.
     */
    public WrapDialogFragment setItems(String[] items, OnDialogClickListener listener) {
        mData.putStringArray("items", items);
        mData.putParcelable("items_click", listener);
        return this;
    }

    public WrapDialogFragment setNeutralButton(String text, OnDialogClickListener listener) {
        mData.putString("neutral", text);
        mData.putParcelable("neutral_click", listener);
        return this;
    }

    public WrapDialogFragment setNeutralButton(int text, OnDialogClickListener listener) {
        return setNeutralButton(mResources.getString(text), listener);
    }

    /**
     * Null becomes an empty array, which onCreateDialog skips. Each element must be non-null
     * because its toString becomes the wheel text, so {3, "a"} is stored as {"3", "a"}.
     */
    public WrapDialogFragment setWheelItem(Object[] items) {
        if (items == null)
            items = new Object[]{};

        String[] temp = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            temp[i] = items[i].toString(); //不建议重写Item.toString 会在wheelview中显示
        }

        mData.putStringArray("wheelitems", temp);
        return this;
    }

    /**
     * Labels and listeners pair up by index: in a button list, listeners[i] handles button i and
     * is called with which equal to i.
     */
    public WrapDialogFragment setButtons(String[] items, OnDialogClickListener[] listeners) {

        mData.putStringArray("buttons", items);
        mData.putParcelableArray("buttons_click", listeners);
        return this;
    }

    /**
     * Commits with state loss allowed, so showing after the host has saved its state does not
     * throw. The commit is not run at once, so the dialog appears when the manager runs the
     * transaction.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }


}
