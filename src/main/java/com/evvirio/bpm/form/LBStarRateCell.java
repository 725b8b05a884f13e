/*
 * Shows a column as a titled star rating. The integer in the column's value is loaded into the
 * bar, and user changes are written back as whole stars.
 */
package com.evvirio.bpm.form;

import android.content.Context;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.utils.F;
import com.evvirio.bpm.form.model.Column;

/**
 * Apex 评分控件
 * */
public class LBStarRateCell extends BaseColumnCell implements RatingBar.OnRatingBarChangeListener {

	private RatingBar ratingBar;
	
	private TextView tvTitle;

	public LBStarRateCell(Context context, ColumnRowDescriptor rowDescriptor) {
		super(context, rowDescriptor);
	}

	@Override
	protected int getResource() {
		return R.layout.cell_star_rate;
	}

	@Override
	protected void init() {
		super.init();		
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		ratingBar = (RatingBar) findViewById(R.id.ratingbar);
		// Only enabled columns get the change listener. Disabled ones become read-only indicators.
		if(getColumn().isEnabled()){
			ratingBar.setOnRatingBarChangeListener(this);
		}else{
			ratingBar.setEnabled(false);
			ratingBar.setIsIndicator(true);
		}
	}
	
	@Override
	public void update() {
		Column column = (Column) getColumn();
		tvTitle.setText(getTitle(column));
		int num = F.toInt(column.getValue());
		ratingBar.setRating(num);
	}
	
	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
		modify =true;
		// The rating is truncated to an int, so 3.5 is stored as "3".
		getColumn().setValue(String.valueOf(Float.valueOf(rating).intValue()));
		onValueChange();
	}
	
	/**
	 * Set by the first rating change. From then on, selecting the cell may clear a one-star
	 * rating.
	 */
	private boolean modify;
	
	@Override
	public void onCellSelected(FormContext formContext) {
		super.onCellSelected(formContext);
		if(getColumn().isEnabled()){
			// After any change, selecting a cell that shows exactly one star resets it to zero.
			// RatingBar then calls onRatingChanged again, which stores "0".
			if(modify && Float.valueOf(ratingBar.getRating()).intValue() ==1){
				ratingBar.setRating(0);
			}
		}
	}

}
