/*
 * Shows a two-part color picker, hue on top and brightness below, seeded from the values argument,
 * and returns the chosen color to the host activity. Changes reported by the bottom view repaint
 * the root background and are kept in value as hex text. The right button returns that text with
 * RESULT_OK, and the left button finishes without setting a result.
 */
package com.evvirio.bpm.form.event;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.fragment.BaseFragment;
import com.evvirio.bpm.common.widget.LBNavigatorTitle;
import com.selnovel.android.colorpicker.GradientView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(resName = "event_color")
public class SelectColorFragment extends BaseFragment implements LBNavigatorTitle.MenuRightClick, GradientView.OnColorChangedListener {
    @ViewById(resName = "top")
    public GradientView mTop;

    @ViewById(resName = "root")
    public View root;

    @ViewById(resName = "bottom")
    public GradientView mBottom;

    @FragmentArg(value = "values")
    public String value;

    @FragmentArg(value = "title")
    public String title;

    @AfterViews
    public void afterViews() {
        mNavigatorTitle.setTitle(title);
        mNavigatorTitle.setRightBtnText(R.string.ok, this);
        // Only the bottom view gets the change listener; the top view is linked to it as its
        // brightness view.
        mTop.setBrightnessGradientView(mBottom);
        mBottom.setOnColorChangedListener(this);
        // values must be text that Color.parseColor accepts, or this throws
        // IllegalArgumentException.
        mTop.setColor(Color.parseColor(value));
    }

    private void changeRootBackgroundColor(int color) {
        root.setBackgroundColor(color);
    }

    @Override
    public void onMenuLeftClick(View v) {
        getActivity().finish();
    }

    @Override
    public void onMenuRightClick(View v) {
        Intent i = new Intent();
        // value holds hex without "#" after any change; if no change happens, the original
        // argument already carries its "#" and is returned as it is.
        i.putExtra("values", value.startsWith("#") ? value : "#" + value);
        getActivity().setResult(Activity.RESULT_OK, i);
        getActivity().finish();
    }

    @Override
    public void onColorChanged(GradientView view, int color) {
        changeRootBackgroundColor(color);
        // For an opaque color the hex text has eight digits starting with ff, so dropping two
        // leaves RRGGBB; 0xff3366cc gives ff3366cc and then 3366cc.
        value = Integer.toHexString(color);
        if (value.length() > 6) {
            value = value.substring(2);
        }
    }
}
