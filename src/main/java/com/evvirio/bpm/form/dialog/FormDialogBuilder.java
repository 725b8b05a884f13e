/*
 * Collects dialog settings into a Bundle under fixed string keys and hands that Bundle to a dialog
 * fragment chosen in build. The keys, including the spelling postive, are the ones
 * FormDialogFragment.onCreate reads, so renaming one on either side silently drops that setting.
 * Listeners are stored as Parcelable so they travel with the fragment's arguments. Setters return
 * the builder for chaining, and build does not show the dialog.
 */
package com.evvirio.bpm.form.dialog;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.evvirio.bpm.common.widget.dialog.OnDialogClickListener;
import com.evvirio.bpm.form.FormContext;

public class FormDialogBuilder {

    /**
     * Shared with the built FormDialogFragment rather than copied, so setters called after build
     * still change its arguments until it reads them in onCreate.
     */
    private Bundle mData = new Bundle();

    public FormDialogBuilder setType(int type) {
        // Selects the dialog kind via FormDialogFragment's LOADING, CONFIRM, WHEELVIEW or
        // BUTTONLIST. Left unset, it reads as 0, which falls through to a button-list dialog.
        mData.putInt("type", type);
        return this;
    }

    /**
     * 设置对话框消息
     *
     * @param message
     * @return
     */
    public FormDialogBuilder setMessage(CharSequence message) {
        // The text is stored as a plain String; any styling of a Spanned is not kept.
        mData.putString("message", message == null ? null : message.toString());
        return this;
    }

    /**
     * 设置对话框标题
     *
     * @param title
     * @return
     */
    public FormDialogBuilder setDialogTitle(CharSequence title) {
        mData.putString("title", title == null ? null : title.toString());
        return this;
    }

    /**
     * 设置对话框正确按钮
     *
     * @param text
     * @param listener
     * @return
     */
    public FormDialogBuilder setPositiveButton(CharSequence text, OnDialogClickListener listener) {
        mData.putString("postive", text == null ? null : text.toString());
        // FormDialogFragment reads this back into a DialogInterface.OnClickListener field, so the
        // listener must be of that type as well.
        mData.putParcelable("postive_click", listener);
        return this;
    }

    /**
     * 设置对话框错误按钮
     *
     * @param text
     * @param listener
     * @return
     */
    public FormDialogBuilder setNegativeButton(CharSequence text, OnDialogClickListener listener) {
        mData.putString("negative", text == null ? null : text.toString());
        mData.putParcelable("negative_click", listener);
        return this;
    }

    /**
     * 设置对话框是否能取消
     *
     * @param cancelable
     * @return
     */
    public FormDialogBuilder setDialogCancelable(boolean cancelable) {
        // If this is never set, FormDialogFragment treats the dialog as cancelable.
        mData.putBoolean("cancelable", cancelable);
        return this;
    }

    /**
     * 设置对话框按钮项
     *
     * @param items
     * @param onClickListener
     * @return
     */
    public FormDialogBuilder setItems(String[] items, OnDialogClickListener onClickListener) {
        mData.putStringArray("items", items);
        mData.putParcelable("items_click", onClickListener);
        return this;
    }

    /**
     * 设置对话框中间按钮
     *
     * @param text
     * @param onClickListener
     * @return
     */
    public FormDialogBuilder setNeutralButton(String text, OnDialogClickListener onClickListener) {
        mData.putString("neutral", text);
        mData.putParcelable("neutral_click", onClickListener);
        return this;
    }

    /**
     * 设置滚轮对话框按钮项
     *
     * @param items
     * @return
     */
    public FormDialogBuilder setWheelItem(Object[] items) {
        // A null array becomes an empty one, and FormDialogFragment ignores an empty wheel list.
        if (items == null) {
            items = new Object[0];
        }

        String[] temp = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            // Each item is shown by its toString text, so {1, 2.5} becomes {"1", "2.5"}.
            temp[i] = items[i].toString();
        }

        mData.putStringArray("wheelitems", temp);
        return this;
    }

    /**
     * 设置按钮对话框按钮项
     *
     * @param items
     * @param onClickListener
     * @return
     */
    public FormDialogBuilder setButtons(String items[], OnDialogClickListener[] onClickListener) {
        // FormDialogFragment uses a non-null buttons array as given, even if empty. With none
        // given and type BUTTONLIST, a single default button with no listener appears.
        mData.putStringArray("buttons", items);
        mData.putParcelableArray("buttons_click", onClickListener);
        return this;
    }


    public IDialogFragment build(FormContext formContext) {
        IDialogFragment fragment;
        // A null activity fails this test and gets the platform DialogFragment.
        if (formContext.getActivity() instanceof FragmentActivity) {
            FormSupportDialogFragment supportFragment = new FormSupportDialogFragment();
            fragment = supportFragment;
            supportFragment.setData(mData);
            supportFragment.setResources(formContext.getFormLayout().getResources());
        } else {

            FormDialogFragment dialogFragment = new FormDialogFragment();
            fragment = dialogFragment;
            dialogFragment.setData(mData);

        }

        return fragment;
    }


}
