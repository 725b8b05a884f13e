/*
 * Compound view that lets the user take a photo with the camera or pick one from the gallery, then
 * shows each image as a thumbnail with a delete button in a flow layout. Tapping the add button
 * first calls an optional outside listener and then opens a two-button popup. Each choice in the
 * popup starts an activity for result on the hosting Activity and stores the output Uri that the
 * intent carries. Nothing here adds an image by itself: a caller passes file paths to
 * addImageView, which keeps the path list and the flow layout's children at matching indexes.
 */
package com.evvirio.bpm.common.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.DataShare_;
import com.evvirio.bpm.common.utils.AndroidUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import org.apmem.tools.layouts.FlowLayout;

public class AddImageBox extends FrameLayout implements View.OnClickListener {

	private ImageButton mIbAddImage;
	private FlowLayout mFlImages;
	/**
	 * Upper bound on the number of images. A value of 0 or below means no limit; see addImageView.
	 */
	private int mMaxSize;
	private ArrayList<String> mImageFiles;
	private LayoutInflater mInflater;
	private OperatorPopWindow mOperatorPopWindow;
	/**
	 * Output Uri from the last camera or gallery intent, kept so a caller can find the file after
	 * the started activity returns.
	 */
	private Uri mPhotoUri;
	private View.OnClickListener mAddClick;
	private DataShare_ dataShare;

	public AddImageBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public AddImageBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AddImageBox(Context context) {
		super(context);
		init();
	}

	private void init() {
		inflate(getContext(), R.layout.addimagebox, this);
        dataShare = new DataShare_(getContext());

		mFlImages = (FlowLayout) findViewById(R.id.flImages);
		mIbAddImage = (ImageButton) findViewById(R.id.ibAddImage);

		mImageFiles = new ArrayList<String>();
		mOperatorPopWindow = new OperatorPopWindow(getContext());
		mInflater = LayoutInflater.from(getContext());

		mIbAddImage.setOnClickListener(this);
		bindPopButton();
	}

	private void bindPopButton() {
		Button btnPhoto = (Button) inflate(getContext(), R.layout.operator_list_info, null);
		btnPhoto.setText(R.string.photo);
		btnPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoPhoto();
			}
		});

		Button btnGetPhoto = (Button) inflate(getContext(), R.layout.operator_list_info, null);
		btnGetPhoto.setText(R.string.getphoto);
		btnGetPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoGetphoto();
			}
		});
		mOperatorPopWindow.bindButton(btnPhoto, btnGetPhoto);
	}

	private void gotoGetphoto() {
		// Stores true in the shared stopShowLock value before handing off to another activity.
		stopLockActivity();
		Intent it = AndroidUtil.pictureFromPhotoLibrary(getContext());
		mPhotoUri = it.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		((Activity) getContext()).startActivityForResult(it, 5);
		mOperatorPopWindow.dismiss();
	}

	private void gotoPhoto() {

		stopLockActivity();


		Intent it = AndroidUtil.pictureFromCamera(getContext());
		mPhotoUri = it.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		((Activity) getContext()).startActivityForResult(it, 4);
		mOperatorPopWindow.dismiss();
	}
    private void stopLockActivity() {
        dataShare.stopShowLock().put(true);
    }
	@Override
	public void onClick(View v) {
		if (mAddClick != null) mAddClick.onClick(v);
		mOperatorPopWindow.show();
	}

	public void setOnAddClick(OnClickListener listener) {
		mAddClick = listener;
	}

	public Uri getPhotoUri() {
		return mPhotoUri;
	}

	public void setImageSize(int size) {
		mMaxSize = size;
	}

	private void deleteImaegBox(int ix) {
		mImageFiles.remove(ix);
		mFlImages.removeViewAt(ix);
	}

	public void addImageView(final String file) {
		int lastix;
		// When the box is full, the last image is replaced rather than the add refused. With a
		// limit of 3 and three images, index 2 is deleted and the new view is inserted at index 2.
		if (mMaxSize > 0 && mImageFiles.size() >= mMaxSize) {
			lastix = mImageFiles.size() - 1;
			deleteImaegBox(lastix);
		} else {
			lastix = mImageFiles.size();
		}

		mImageFiles.add(file);
		View v = mInflater.inflate(R.layout.addimagebox_item, AddImageBox.this, false);
		final SimpleDraweeView img = (SimpleDraweeView) v.findViewById(R.id.ibAddImage);
		final ImageButton del = (ImageButton) v.findViewById(R.id.ibDel);
		del.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The index is looked up at click time because earlier deletions shift positions.
				// indexOf finds the first equal path, so when two paths are the same, the first
				// copy is removed.
				int ix = mImageFiles.indexOf(file);
				deleteImaegBox(ix);
			}
		});

		img.setImageURI(Uri.parse("file:///" + file));
		mFlImages.addView(v, lastix);
	}

	public ArrayList<String> getFileList() {
		// Returns the live list, so changes made by the caller alter this box's state.
		return mImageFiles;
	}
}
