/*
 * Shows a multi-option column's selected options as tappable chips labelled with each option's
 * note, and lets the user replace, delete or inspect them. update rebuilds the chips from the
 * column's values each time. Selecting an enabled cell opens a multi-choice picker with request
 * code 1001 and the current values; onActivityResult swaps in the returned values, redraws and
 * reports the change. Tapping a chip opens a popup above it offering delete when the column is
 * enabled and detail when the column's link type is "object".
 */
package com.evvirio.bpm.form;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.utils.F;
import com.evvirio.bpm.form.event.DataServer;
import com.evvirio.bpm.form.model.MultiOptColumn;
import com.evvirio.bpm.form.model.OptionItem;
import com.evvirio.bpm.main.ViewActivity_;

import java.util.ArrayList;
import java.util.List;

import org.apmem.tools.layouts.FlowLayout;

public class LBMultiOptCell extends BaseColumnCell implements OnClickListener {

	private TextView tvTitle;
	private ImageView ivArrow;
	private FlowLayout flowLayout;

	private DataServer mDataServer;

	public LBMultiOptCell(Context context, ColumnRowDescriptor rowDescriptor) {
		super(context, rowDescriptor);
	}

	@Override
	protected int getResource() {
		return R.layout.cell_multi_obj;
	}

	@Override
	protected void init() {
		super.init();
		mDataServer = new DataServer();
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		ivArrow = (ImageView) findViewById(R.id.ivArrow);
		flowLayout = (FlowLayout) findViewById(R.id.flValue);
		updateBackground(getColumn().isEnabled());
	}

	@Override
	public void update() {
		super.update();
		MultiOptColumn column = (MultiOptColumn) getColumn();
		tvTitle.setText(getTitle(column));
		// The arrow is shown only for enabled columns, hinting that tapping the cell opens the
		// picker.
		ivArrow.setVisibility(column.isEnabled() ? View.VISIBLE : View.GONE);
		List<OptionItem> items = column.getValues();
		flowLayout.removeAllViews();
		if (items != null) {
			LayoutInflater mInflater = LayoutInflater.from(getContext());
			for (OptionItem item : items) {
				TextView tv = (TextView) mInflater.inflate(R.layout.cell_obj_item, flowLayout, false);
				// Chips show only the option's note, not its value.
				tv.setText(item.getNote());
				tv.setOnClickListener(this);
				// The tag carries the option so onClick and deleteOption know which value this
				// chip represents.
				tv.setTag(item);
				flowLayout.addView(tv);
			}
		}
	}

	@Override
	public void onCellSelected(FormContext formContext) {
		MultiOptColumn column = (MultiOptColumn) getColumn();
		if (column.isEnabled()) {
			String url = formContext.getFormObject().getActionUrl();
			url += "&Column=" + F.encode(column.getKey()) + "&Control=0" + "&EVENT_SOURCE=" + column.getEventName()
					+ "&includeValues=&pageSize=20";
			Intent intent = new Intent(formContext.getActivity(), ViewActivity_.class);
			intent.putExtra("url", url);
			// The cast needs getValues() to be an ArrayList of Parcelable items, or a
			// ClassCastException is thrown.
			intent.putParcelableArrayListExtra("values", (ArrayList<? extends Parcelable>) column.getValues());
			intent.putExtra("title", column.getTitle());
			intent.putExtra("single", false);
			intent.putExtra("type", 1);
			intent.putExtra("className", "com.evvirio.bpm.form.event.SelectMultiOptFragment_");

			// Request code 1001 is what onActivityResult checks for.
			formContext.startActivityForResult(intent, 1001);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == 1001 && resultCode == Activity.RESULT_OK && intent != null) {
			ArrayList<OptionItem> items = intent.getParcelableArrayListExtra("values");
			MultiOptColumn column = (MultiOptColumn) getColumn();
			// Refills the existing list in place; a null result clears every selection.
			column.getValues().clear();
			if(items != null){
				column.getValues().addAll(items);
			}
			update();
			onValueChange();
		}
	}

	@Override
	public void onClick(View v) {
		// Reacts only to views tagged with an OptionItem, which update sets on every chip.
		if (v.getTag() instanceof OptionItem) {
			showDeleteWindow(v, (OptionItem) v.getTag());
		}
	}

	private void showDeleteWindow(View view, final OptionItem optionItem) {
		final MultiOptColumn column = (MultiOptColumn) getColumn();
		// The link type comes from the column, so either all chips offer detail or none do.
		boolean viewObject = column.getLinkType() != null
				&& column.getLinkType().equals("object");

		// Read-only and not linked: nothing to offer, so no popup is shown.
		if (!column.isEnabled() && !viewObject) {
			return;
		}

		View contentView = LayoutInflater.from(getContext()).inflate(R.layout.cell_obj_item_del, null);
		OnClickListener clickListener;
		View vDel = contentView.findViewById(R.id.btnDelete);
		View vDetail = contentView.findViewById(R.id.btnSearchDetail);

		final PopupWindow popupWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,false);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		// Touches outside the popup dismiss it and are consumed; others go to the popup as usual.
		popupWindow.setTouchInterceptor(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					popupWindow.dismiss();
					return true;
				}
				return false;
			}
		});
		if (column.isEnabled()) {
			clickListener = new OnClickListener() {

				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
					deleteOption(view, optionItem);
				}
			};
			vDel.setOnClickListener(clickListener);
		}else{
			vDel.setVisibility(View.GONE);
		}

		if (viewObject) {
			clickListener = new OnClickListener() {

				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
					getFormContext().getActivity().showDialog(1);
					// Detail is requested with the column's object name and this option's value,
					// after dialog id 1 is shown.
					showObjectDetail(column.getObjectName(), optionItem.getValue());
				}
			};
			vDetail.setVisibility(View.VISIBLE);
			vDetail.setOnClickListener(clickListener);
		} else {
			vDetail.setVisibility(View.GONE);
		}
		// Measures the content at its natural size so its width and height are known before it is
		// placed.
		popupWindow.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

		// 获取控件的位置信息
		int[] location = new int[2];
		view.getLocationInWindow(location);

		// Centres the popup horizontally over the chip; chip x=100, chip width 200, popup width
		// 120 gives 140.
		int x = location[0]
				+ (view.getMeasuredWidth() - popupWindow.getContentView().getMeasuredWidth()) / 2;
		// Puts the popup's bottom edge on the chip's top edge; chip y=500 and popup height 80
		// gives 420.
		int y = location[1] - popupWindow.getContentView().getMeasuredHeight();
		popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, x, y);
	}

	private void deleteOption(View view, OptionItem optionItem) {
		// Drops just this chip and its option, then reports the change without a full redraw.
		flowLayout.removeView(view);
		MultiOptColumn column = (MultiOptColumn) getColumn();
		column.getValues().remove(optionItem);
		onValueChange();
	}
}
