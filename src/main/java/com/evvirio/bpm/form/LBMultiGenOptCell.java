/*
 * Shows a column's chosen items as tappable chips in a flow layout and lets the user replace,
 * delete or inspect them. update rebuilds every chip from the column's values, labelling each with
 * its own description joined to the description of its entry in an object lookup built once from
 * the column's object list. Selecting an enabled cell opens a multi-choice picker with request
 * code 1001, passing the current values and objects. onActivityResult swaps in the returned
 * values, redraws and reports the change. Tapping a chip opens a popup above it with delete for
 * enabled cells and detail for items whose object entry links to "object".
 */
package com.evvirio.bpm.form;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcelable;
import android.support.v4.util.ArrayMap;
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
import com.evvirio.bpm.form.model.GenObjColumn;
import com.evvirio.bpm.form.model.GenObjItem;
import com.evvirio.bpm.main.ViewActivity_;

import java.util.ArrayList;
import java.util.List;

import org.apmem.tools.layouts.FlowLayout;

public class LBMultiGenOptCell extends BaseColumnCell implements OnClickListener {

	private TextView tvTitle;
	private ImageView ivArrow;
	private FlowLayout flowLayout;

	private DataServer mDataServer;

	/**
	 * Object key to its entry from column.getObjects(); filled lazily on the first update and
	 * reused afterwards, so later changes to the object list are not picked up.
	 */
	private ArrayMap<String, GenObjItem> mObjectMap;

	public LBMultiGenOptCell(Context context, ColumnRowDescriptor rowDescriptor) {
		super(context, rowDescriptor);
	}

	@Override
	protected int getResource() {
		return R.layout.cell_multi_gen_opt;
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
		GenObjColumn column = (GenObjColumn) getColumn();
		tvTitle.setText(getTitle(column));
		// Must run before the chip loop, because every label looks up the item's object key in
		// mObjectMap.
		buildObjectList(column);
		List<GenObjItem> items = column.getValues();
		flowLayout.removeAllViews();
		if (items != null) {
			LayoutInflater mInflater = LayoutInflater.from(getContext());
			for (GenObjItem item : items) {
				TextView tv = (TextView) mInflater.inflate(R.layout.cell_obj_item, flowLayout, false);
				// Label is the item description, a dash, then the matching object's description;
				// an item "A" whose object entry has description "B" shows "A-B".
				tv.setText(item.getDescribe() + "-" + mObjectMap.get(item.getObject()).getDescribe());
				tv.setOnClickListener(this);
				// The tag carries the item so onClick, and later deleteOption, know which value
				// this chip stands for.
				tv.setTag(item);
				flowLayout.addView(tv);
			}
		}
		ivArrow.setVisibility(column.isEnabled() ? View.VISIBLE : View.GONE);
	}

	private void buildObjectList(GenObjColumn column) {
		// Only the first call builds the map; if two entries share an object key, put keeps the
		// later one.
		if (mObjectMap == null) {
			List<GenObjItem> list = column.getObjects();
			mObjectMap = new ArrayMap<>();
			int size = list.size();
			for (int i = 0; i < size; i++) {
				GenObjItem item = list.get(i);
				mObjectMap.put(item.getObject(), item);
			}
		}
	}

	@Override
	public void onCellSelected(FormContext formContext) {
		super.onCellSelected(formContext);
		GenObjColumn column = (GenObjColumn) getColumn();
		if (column.isEnabled()) {
			String url = formContext.getFormObject().getActionUrl();
			// Extends the form's action URL with the encoded column key, the column's event name
			// and a fixed page size of 20.
			url += "&Column=" + F.encode(column.getKey()) + "&Control=0" + "&EVENT_SOURCE=" + column.getEventName()
					+ "&includeValues=&pageSize=20";
			Intent intent = new Intent(formContext.getActivity(), ViewActivity_.class);
			intent.putExtra("url", url);
			// The casts need getValues() and getObjects() to return ArrayLists of Parcelable
			// items, otherwise a ClassCastException is thrown here.
			intent.putParcelableArrayListExtra("values", (ArrayList<? extends Parcelable>) column.getValues());
			intent.putExtra("title", column.getTitle());
			intent.putParcelableArrayListExtra("objects", (ArrayList<? extends Parcelable>) column.getObjects());
			intent.putExtra("single", false);
			intent.putExtra("type", 1);
			intent.putExtra("className", "com.evvirio.bpm.form.event.SelectGenObjFragment_");
			// Request code 1001 is the value onActivityResult checks for.
			formContext.startActivityForResult(intent, 1001);
		}
	}

	@Override
	public void onClick(View v) {

		// The tag was set in update, so it is always the GenObjItem behind this chip.
		showDeleteWindow(v, (GenObjItem) v.getTag());
	}

	private void showDeleteWindow(View view, final GenObjItem optionItem) {
		final GenObjColumn column = (GenObjColumn) getColumn();
		GenObjItem objItem = mObjectMap.get(optionItem.getObject());
		// True only when the chip's object entry is found and its link type is exactly "object".
		final boolean viewObject = objItem != null && objItem.getLinkType() != null
				&& objItem.getLinkType().equals("object");

		// A read-only chip with nothing to view gets no popup at all.
		if (!column.isEnabled() && !viewObject) {
			return;
		}

		View contentView = LayoutInflater.from(getContext()).inflate(R.layout.cell_obj_item_del, null);
		View.OnClickListener clickListener;
		View vDel = contentView.findViewById(R.id.btnDelete);
		View vDetail = contentView.findViewById(R.id.btnSearchDetail);

		final PopupWindow popupWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,false);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		// Touches outside the popup dismiss it and are consumed; all other touches are left to the
		// popup.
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
					// Passes the tapped chip view so deleteOption removes that exact view from the
					// flow layout.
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
					// Detail is requested by the item's object key and value; dialog id 1 is shown
					// first on the hosting activity.
					mDataServer.getObjectDetail(optionItem.getObject(), optionItem.getValue());
				}
			};
			vDetail.setVisibility(View.VISIBLE);
			vDetail.setOnClickListener(clickListener);
		} else {
			vDetail.setVisibility(View.GONE);
		}
		// UNSPECIFIED lets the content report its natural size before it is shown, which the x and
		// y offsets below depend on.
		popupWindow.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

		// 获取控件的位置信息
		int[] location = new int[2];
		view.getLocationInWindow(location);

		// Centres the popup over the chip; a chip at x=100 that is 200 wide with a popup 120 wide
		// gives 100+(200-120)/2 = 140.
		int x = location[0]
				+ (view.getMeasuredWidth() - popupWindow.getContentView().getMeasuredWidth()) / 2;
		// Places the popup's bottom edge on the chip's top edge; a chip at y=500 under an 80-high
		// popup gives 420.
		int y = location[1] - popupWindow.getContentView().getMeasuredHeight();
		popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, x, y);
	}

	private void deleteOption(View view, GenObjItem optionItem) {
		// Removes only this chip and this value rather than rebuilding the whole list, then
		// notifies listeners of the change.
		flowLayout.removeView(view);
		GenObjColumn column = (GenObjColumn) getColumn();
		column.getValues().remove(optionItem);
		onValueChange();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == 1001 && resultCode == Activity.RESULT_OK && intent != null) {
			ArrayList<GenObjItem> items = intent.getParcelableArrayListExtra("values");
			GenObjColumn column = (GenObjColumn) getColumn();
			// Cleared and refilled in place so the column keeps the same list object; a null
			// result list leaves the values empty.
			column.getValues().clear();
			if(items != null){
				column.getValues().addAll(items);
			}
			// Redraw before notifying so the chips already match the new values when onValueChange
			// runs.
			update();
			onValueChange();
		}
	}
}
