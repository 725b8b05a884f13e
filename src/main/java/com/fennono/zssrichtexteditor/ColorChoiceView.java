/*
 * Shows a color picker made of two linked gradient views and OK/Cancel buttons, inflated from a
 * layout. Each color change from the bottom gradient repaints this view's background and is stored
 * as a "#rrggbb" string. Either button hides the view. OK passes the stored string to the
 * registered ChoiceColorEvent, and Cancel reports only the cancel.
 */
package com.fennono.zssrichtexteditor;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;

import com.selnovel.android.colorpicker.GradientView;

public class ColorChoiceView extends FrameLayout implements
		GradientView.OnColorChangedListener, View.OnClickListener {
	private GradientView mGradientTop;
	private GradientView mGradientBottom;
	private Button mBtnOK;
	private Button mBtnCancel;
	/**
	 * Last picked color as "#rrggbb". It stays null until the bottom gradient first reports a
	 * change.
	 */
	private String mColor;

	public static interface ChoiceColorEvent {
		void onChoiceColorOK(String color);

		void onChoiceColorCancel();
	}

	public static final int TYPE_TEXTCOLOR = 1;
	public static final int TYPE_BACKGROUNDCOLOR = 2;

	private ChoiceColorEvent mListener;

	public ColorChoiceView(Context context) {
		super(context);
		init(context, null, 0);
	}

	public ColorChoiceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	public ColorChoiceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	/**
	 * Every constructor funnels here. Views can only be found after inflate adds the layout to
	 * this frame. Only the bottom gradient is listened to, so mColor follows its output.
	 */
	private void init(Context context, AttributeSet attrs, int defStyle) {
		inflate(context, R.layout.zss_colorchoice, this);
		setBackgroundColor(0xffffffff);
		mGradientTop = (GradientView) findViewById(R.id.zss_top);
		mGradientBottom = (GradientView) findViewById(R.id.zss_bottom);
		mBtnOK = (Button) findViewById(R.id.zss_ok);
		mBtnCancel = (Button) findViewById(R.id.zss_cancel);
		mGradientTop.setBrightnessGradientView(mGradientBottom);
		mGradientBottom.setOnColorChangedListener(this);
		mBtnCancel.setOnClickListener(this);
		mBtnOK.setOnClickListener(this);
	}

	public void onColorChanged(GradientView view, int color) {
		setBackgroundColor(color);
		// drop the alpha byte to get an #rrggbb string
		String hex = Integer.toHexString(color).substring(2);		
		// For example, 0xFF3366CC gives "ff3366cc", then "3366cc", then "#3366cc".
		mColor = "#" + hex;
	}

	public void setColor(String color) {
		// Color.parseColor throws IllegalArgumentException for a string it cannot parse. Only the
		// top gradient is seeded, and mColor changes only when onColorChanged runs.
		int argb = Color.parseColor(color);
		mGradientTop.setColor(argb);
	}

	public void hide() {
		Animation zssOpeAnim = AnimationUtils.loadAnimation(getContext(),
				R.anim.operator_out);
		startAnimation(zssOpeAnim);
		this.setVisibility(View.GONE);
	}

	public void show() {
		Animation zssOpeAnim = AnimationUtils.loadAnimation(getContext(),
				R.anim.operator_in);
		startAnimation(zssOpeAnim);
		this.setVisibility(View.VISIBLE);
	}

	public void setOnChoiceColorListener(ChoiceColorEvent listener) {
		mListener = listener;
	}

	public void onClick(View v) {
		// The view is hidden before the listener is told, whichever button was pressed.
		hide();
		if (mListener != null && v == mBtnOK) {
			mListener.onChoiceColorOK(mColor);
		}
		if (mListener != null && v == mBtnCancel) {
			mListener.onChoiceColorCancel();
		}
	}
}
