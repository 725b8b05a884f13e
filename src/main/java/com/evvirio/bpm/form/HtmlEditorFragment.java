/*
 * Shows a rich-text editor in a fragment with a title, initial HTML and an enabled state. When
 * editing is allowed, leaving the page reads the HTML back and returns it to the calling activity.
 */
package com.evvirio.bpm.form;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.fragment.BaseFragment;
import com.fennono.zssrichtexteditor.ZSSRichText;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.form_htmleditor)
public class HtmlEditorFragment extends BaseFragment implements ZSSRichText.GetHtmlText, ZSSRichText.PageFinish {

    @FragmentArg("title")
    public String title;
    @FragmentArg("value")
    public String value;
    @FragmentArg("enable")
    public boolean enable;

    @ViewById(R.id.rich)
    public ZSSRichText tvValue;

    @AfterViews
    public void afterViews() {
        // mNavigatorTitle is inherited from BaseFragment.
        mNavigatorTitle.setTitle(title);
        // The initial HTML is loaded in onLoadingFinished, once the editor page reports it has
        // finished loading.
        tvValue.setOnPageFinished(this);
        tvValue.setEnabled(enable);
    }

    @Override
    public void onMenuLeftClick(View v) {
        // Reading the HTML is asynchronous: the activity closes only in the getHtml callback. When
        // editing is disabled, it closes with no result set.
        if (enable) {
            tvValue.getHtml(this);
        } else {
            getActivity().finish();
        }
    }

    @Override
    public void getHtml(String html) {
        Intent intent = new Intent();
        // The result goes back as the "value" extra with RESULT_OK.
        intent.putExtra("value", html);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    @Override
    public void onLoadingFinished() {
        tvValue.setHtml(value);
    }
}
