/*
 * Draws a section header: a non-clickable title row with a one-pixel divider that is always shown
 * above it. The title is taken from the item descriptor and rendered as HTML.
 */
package com.evvirio.bpm.form;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.form.descriptor.SectionDescriptor;
import com.evvirio.bpm.form.view.Cell;

import org.apache.commons.lang.StringUtils;

public class LBSectionCell extends Cell {
	
	private TextView tvTitle;
	private SectionDescriptor mSectionDescriptor;

	public LBSectionCell(Context context, SectionDescriptor sectionDescriptor) {
		super(context, sectionDescriptor);
	}

	@Override
	protected void init() {
		super.init();		
		// A one-pixel full-width line in the divider colour is used as this cell's divider.
		View view2 = new View(getContext());		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);		
		view2.setLayoutParams(lp);
		view2.setBackgroundColor(getResources().getColor(R.color.divider_color));
		setDividerView(view2);
		// Section headers do not react to taps.
		setClickable(false);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
	}
	
	@Override
	protected int getResource() {
		return R.layout.cell_section;
	}

	@Override
	protected void update() {
		String title = getFormItemDescriptor().getTitle();
		// A null title becomes an empty string before HTML parsing, so the header shows blank
		// instead of failing.
		tvTitle.setText(Html.fromHtml(StringUtils.defaultString(title)));
	}
	
	/**
	 * 重写该方法，是Section Cell 之上一律显示分隔线
	 */
	@Override
	public boolean shouldAddDivider() {
		// Returns true whatever the neighbouring cells are, so every section header gets the
		// divider built in init.
		return true;
	}

	public SectionDescriptor getSectionDescriptor(){
		// The cast requires that the cell was built with a SectionDescriptor.
		return (SectionDescriptor) getFormItemDescriptor();
	}
}
