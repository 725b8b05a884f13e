/*
 * Full-screen text editor for one value, given title, value and enable as fragment arguments. When
 * enabled, it focuses the field and opens the keyboard. Leaving through the left menu button hides
 * the keyboard. Only when enabled does it return the text to the calling activity under "value"
 * with RESULT_OK before finishing.
 */
package com.evvirio.bpm.form;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.fragment.BaseFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.form_textarea)
public class TextareaFragment extends BaseFragment {

    @ViewById(R.id.tvValue)
    public EditText tvValue;

    @FragmentArg
    public String title;
    @FragmentArg
    public String value;
    @FragmentArg
    public boolean enable;

    @AfterViews
    public void afterViews() {
        mNavigatorTitle.setTitle(title);

        tvValue.setText(value);
        if(!enable) {
            // Removing the key listener stops typing, so a disabled field is display-only.
            tvValue.setKeyListener(null);
        } else {
            tvValue.requestFocus();
            // The keyboard request is delayed 500 ms so that it runs after the focus request and
            // layout have taken effect.
            tvValue.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //调用系统输入法
                    InputMethodManager inputManager = (InputMethodManager) tvValue.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(tvValue, 0);
                }
            }, 500);
        }

    }

    @Override
    public void onMenuLeftClick(View v) {
        InputMethodManager inputManager = (InputMethodManager)tvValue.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(tvValue.getWindowToken(),0);

        // When read-only, no result is set, so the caller gets whatever result the activity
        // already held.
        if(enable) {
            Intent intent = new Intent();
            intent.putExtra("value", tvValue.getText().toString());
            getActivity().setResult(Activity.RESULT_OK, intent);
        }
        getActivity().finish();
    }

}
