/*
 * Builds a horizontally scrolling row of ToolButtons, one per JSCode entry, and sends each
 * button's code to the ZSSRichText editor on click. The entry list is built once in init, turned
 * into views, then dropped, so after that the toolbar's children are the only record of the tools.
 * Outside code keeps the buttons in step with the editor through setStateToolbar and can switch
 * them off with setToolbarEnable. setRichText must be called before any button is clicked, because
 * the click handler calls runjs on it directly.
 */
package com.fennono.zssrichtexteditor;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class HtmlToolbar extends HorizontalScrollView {
	/**
	 * Non-null only from initJSCodeArray to the end of setupTools.
	 */
	private ArrayList<JSCode> mJSCodeArray;
	private ZSSRichText mRichText;
	private WebView mHtml;
	private LinearLayout mToolbar;
	/**
	 * Starts true, so a first call to setToolbarEnable(true) changes nothing.
	 */
	private boolean mToolbarEnable = true;

	public HtmlToolbar(Context context) {
		super(context);
		init(context, null, 0);
	}

	public HtmlToolbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	public HtmlToolbar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	/**
	 * Order matters here. The entry list must exist before setupTools walks it, and setupBody must
	 * create mToolbar before tools are added to it.
	 */
	private void init(Context context, AttributeSet attrs, int defStyle) {
		setBackgroundColor(0xFFFFFFFF);
		initJSCodeArray();
		setupBody();
		setupTools(attrs, defStyle);
	}

	private void setupBody() {
		// This LinearLayout is the scroll view's single direct child, and it holds every button.
		mToolbar = new LinearLayout(getContext());
		// Converts 5 dp to pixels, for example 10 px at density 2.0, truncated by the cast.
		int padding = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 5, getResources()
						.getDisplayMetrics());
		mToolbar.setPadding(padding, padding, padding, padding);
		mToolbar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		addView(mToolbar);
	}

	private ToolButton createTool(AttributeSet attrs, int defStyle) {
		ToolButton btn = new ToolButton(getContext(), attrs, defStyle);
		btn.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		return btn;
	}

	private void setupTools(AttributeSet attrs, int defStyle) {
		ToolButton tool;
		for (int ix = 0, length = mJSCodeArray.size(); ix < length; ix++) {
			tool = createTool(attrs, defStyle);
			tool.setJSCode(mJSCodeArray.get(ix));
			tool.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					ToolButton temp = (ToolButton) v;
					String code = temp.getCode();
					// Buttons that carry one of the four prepare_ templates are not toggled. Every
					// other button flips its checked state before its code runs.
					if ( !(code.equals(JSCode.prepare_setBackgroundColor) || code.equals(JSCode.prepare_setTextColor) || 
							code.equals(JSCode.prepare_image) || code.equals(JSCode.prepare_link)) ) {
						temp.toggle();
					}
					// The code string is passed as is, including templates that still hold their
					// %s placeholders.
					mRichText.runjs(code);
				}
			});
			mToolbar.addView(tool);
		}
		// The list is dropped after use, so setupTools cannot run a second time without rebuilding
		// it.
		mJSCodeArray = null;
	}

	public void setWebView(WebView html) {
		mHtml = html;
	}

	private int getAllToolsCount() {
		return mToolbar.getChildCount();
	}

	private ToolButton getToolbarAt(int ix) {
		return (ToolButton) mToolbar.getChildAt(ix);
	}
	
	public void setRichText(ZSSRichText richText) {
		mRichText = richText;
	}

	/**
	 * Checks each tool whose tag is in the list and unchecks the rest. With ["bold", "h1"], only
	 * the tools tagged "bold" and "h1" end up checked. An empty list unchecks them all.
	 */
	public void setStateToolbar(ArrayList<String> label) {
		int count = getAllToolsCount();
		ToolButton tool;
		String lbl;

		for (int ix = 0; ix < count; ix++) {
			tool = getToolbarAt(ix);
			lbl = (String) tool.getTag();
			tool.setChecked(label.contains(lbl));
		}
	}

	/**
	 * Does nothing when the state is unchanged. Otherwise every tool except the one tagged
	 * "source" takes the new state, so that tool stays usable while the others are off.
	 */
	public void setToolbarEnable(boolean enable) {
		if (enable != mToolbarEnable) {
			int count = getAllToolsCount();
			ToolButton tool;
			String lbl;
			for (int ix = 0; ix < count; ix++) {
				tool = getToolbarAt(ix);
				lbl = (String) tool.getTag();
				if (!lbl.equals("source"))
				{
					tool.setEnabled(enable);
				}
			}
			mToolbarEnable = enable;
		}
	}

	public boolean isToolbarEnable() {
		return mToolbarEnable;
	}
	
	/**
	 * The order of entries here is the order of buttons in the toolbar, from left to right.
	 */
	private void initJSCodeArray() {
		ArrayList<JSCode> temp = new ArrayList<JSCode>();
		temp.add(new JSCode(R.drawable.zss_bold, JSCode.setBold, "bold"));
		temp.add(new JSCode(R.drawable.zss_italic, JSCode.setItalic, "italic"));
		temp.add(new JSCode(R.drawable.zss_subscript, JSCode.setSubscript,
				"subscript"));
		temp.add(new JSCode(R.drawable.zss_superscript, JSCode.setSuperscript,
				"superscript"));
		temp.add(new JSCode(R.drawable.zss_strikethrough,
				JSCode.setStrikeThrough, "strikeThrough"));
		temp.add(new JSCode(R.drawable.zss_underline, JSCode.setUnderline,
				"underline"));
		temp.add(new JSCode(R.drawable.zss_clearstyle, JSCode.removeFormating,
				"removeFormat"));
		temp.add(new JSCode(R.drawable.zss_undo, JSCode.undo, "undo"));
		temp.add(new JSCode(R.drawable.zss_redo, JSCode.redo, "redo"));
		temp.add(new JSCode(R.drawable.zss_leftjustify, JSCode.setJustifyLeft,
				"justifyLeft"));
		temp.add(new JSCode(R.drawable.zss_centerjustify,
				JSCode.setJustifyCenter, "justifyCenter"));
		temp.add(new JSCode(R.drawable.zss_rightjustify,
				JSCode.setJustifyRight, "justifyRight"));
		temp.add(new JSCode(R.drawable.zss_centerjustify,
				JSCode.setJustifyCenter, "justifyCenter"));
		temp.add(new JSCode(R.drawable.zss_forcejustify,
				JSCode.setJustifyFull, "justifyFull"));
		temp.add(new JSCode(R.drawable.zss_paragraph, JSCode.setParagraph, "p"));
		temp.add(new JSCode(R.drawable.zss_h1, JSCode.h1, "h1"));
		temp.add(new JSCode(R.drawable.zss_h2, JSCode.h2, "h2"));
		temp.add(new JSCode(R.drawable.zss_h3, JSCode.h3, "h3"));
		temp.add(new JSCode(R.drawable.zss_h4, JSCode.h4, "h4"));
		temp.add(new JSCode(R.drawable.zss_h5, JSCode.h5, "h5"));
		temp.add(new JSCode(R.drawable.zss_h6, JSCode.h6, "h6"));
		temp.add(new JSCode(R.drawable.zss_textcolor, JSCode.prepare_setTextColor, "textColor"));
		temp.add(new JSCode(R.drawable.zss_bgcolor, JSCode.prepare_setBackgroundColor,
				"backgroundColor"));
		temp.add(new JSCode(R.drawable.zss_unorderedlist,
				JSCode.setUnorderedList, "unorderedList"));
		temp.add(new JSCode(R.drawable.zss_orderedlist, JSCode.setOrderedList,
				"orderedList"));
		temp.add(new JSCode(R.drawable.zss_horizontalrule,
				JSCode.setHorizontalRule, "horizontalRule"));
		temp.add(new JSCode(R.drawable.zss_indent, JSCode.setIndent, "indent"));
		temp.add(new JSCode(R.drawable.zss_outdent, JSCode.setOutdent, "outdent"));
		temp.add(new JSCode(R.drawable.zss_image, JSCode.prepare_image, "image"));
		temp.add(new JSCode(R.drawable.zss_link, JSCode.prepare_link, "link"));
		temp.add(new JSCode(R.drawable.zss_unlink, JSCode.unlink, "removeLink"));
		temp.add(new JSCode(R.drawable.zss_quicklink, JSCode.quickLink,
				"quickLink"));
		temp.add(new JSCode(R.drawable.zss_viewsource, JSCode.viewsource,
				"source"));
		mJSCodeArray = temp;
	}
}
