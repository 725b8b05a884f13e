/*
 * Shows an image column and lets the user replace the picture from the camera or the gallery, then
 * uploads it. Selecting an enabled cell opens a pop-up with the two choices. The camera path goes
 * through request 4 and then a crop under request 5, while the gallery path goes straight to
 * request 5, and request 5 shows the picture and uploads it through DataServer. The upload result
 * arrives as an event matched by column key, received only while the cell is attached to a window.
 * Tapping an uploaded image opens a full-size viewer.
 */
package com.evvirio.bpm.form;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.DataShare_;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.EventHelper;
import com.evvirio.bpm.common.ImageConfig;
import com.evvirio.bpm.common.utils.AndroidUtil;
import com.evvirio.bpm.common.widget.OperatorPopWindow;
import com.evvirio.bpm.custom.rxtools.view.RxToast;
import com.evvirio.bpm.form.event.DataServer;
import com.evvirio.bpm.form.model.FileColumn;
import com.evvirio.bpm.form.model.ImageColumn;
import com.evvirio.bpm.helper.AppSession;
import com.evvirio.bpm.main.ViewActivity_;
import com.evvirio.bpm.model.RetModel;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;

public class LBImageCell extends BaseColumnCell implements View.OnClickListener {

    private TextView tvTitle;
    private SimpleDraweeView ivImage;
    /**
     * Pop-up holding the replace-picture choices, built once in initPopWindow.
     */
    private OperatorPopWindow mPopWindow;
    /**
     * Output URI of the latest camera, gallery or crop intent; the request-5 result reads the file
     * from it, so it is set before each of those activities starts.
     */
    private Uri mPhotoUri;
    private DataServer mDataServer;
    /**
     * Used only to set the stopShowLock flag before an external activity starts.
     */
    private DataShare_ mDataShare;

    public LBImageCell(Context context, ColumnRowDescriptor rowDescriptor) {
        super(context, rowDescriptor);
    }

    @Override
    protected int getResource() {
        return R.layout.cell_image;
    }

    @Override
    protected void init() {
        super.init();
        mDataServer = new DataServer();
        mDataShare = new DataShare_(getContext());
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        ivImage = (SimpleDraweeView) findViewById(R.id.ivImage);
        mPopWindow = new OperatorPopWindow(getContext());

        ivImage.setOnClickListener(this);
        initPopWindow();
    }

    private void initPopWindow() {
        // The pop-up holds a title view and two buttons: the first calls gotoPhoto (camera), the
        // second gotoGetphoto (gallery).
        TextView tvTitle = (TextView) View.inflate(getContext(), R.layout.operator_list_default, null);
        tvTitle.setText("更换图片");

        Button btnCrame = (Button) View.inflate(getContext(), R.layout.operator_list_info, null);
        btnCrame.setText("拍照");
        btnCrame.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gotoPhoto();
            }
        });

        Button btnPhoto = (Button) View.inflate(getContext(), R.layout.operator_list_info, null);
        btnPhoto.setText("从相册选择");
        btnPhoto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gotoGetphoto();
            }
        });
        mPopWindow.bindButton(tvTitle, btnCrame, btnPhoto);
    }

    private void gotoGetphoto() {
        stopLockActivity();
        Intent it = AndroidUtil.pictureFromPhotoLibrary(getContext());
        // If the intent built by AndroidUtil has no EXTRA_OUTPUT, mPhotoUri becomes null and the
        // request-5 result is then ignored.
        mPhotoUri = it.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ((Activity) getContext()).startActivityForResult(it, 5);
        mPopWindow.dismiss();
    }

    private void gotoPhoto() {
        stopLockActivity();
        // Camera results come back under request 4, which starts a crop instead of uploading
        // directly.
        Intent it = AndroidUtil.pictureFromCamera(getContext());
        mPhotoUri = it.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ((Activity) getContext()).startActivityForResult(it, 4);
        mPopWindow.dismiss();
    }

    private void stopLockActivity() {
        mDataShare.stopShowLock().put(true);
    }

    @Override
    public void update() {
        super.update();
        ImageColumn column = (ImageColumn) getColumn();
        tvTitle.setText(column.getTitle());

        // File state 0 loads the image from the server URL plus the column's image path; any other
        // state shows the bundled unknown drawable.
        if (column.getFileState() == 0) {
            ivImage.setImageURI(Uri.parse(AppSession.getInstance().getServerUrl() + column.getImageSrc()));
            ImageConfig.getInitalize().setImageWithErrorImage(ivImage, AppSession.getInstance().getServerUrl() + column.getImageSrc(), R.drawable.unknown);
        } else {
            ivImage.setImageURI(Uri.parse(String.format("res://%s/%s", getContext().getPackageName(), R.drawable.unknown)));
        }
    }

    @Override
    public void onCellSelected(FormContext formContext) {
        super.onCellSelected(formContext);
        // Disabled columns never open the pop-up.
        if (getColumn().isEnabled()) {
            mPopWindow.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The crop starts from the camera's output URI, and the lock flag is set again because
        // another activity starts.
        if (requestCode == 4 && resultCode == Activity.RESULT_OK) {
            stopLockActivity();
            Intent it = AndroidUtil.pictureCrop(getContext(), mPhotoUri);
            // The cropped picture is the one uploaded.
            mPhotoUri = it.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            ((Activity) getContext()).startActivityForResult(it, 5);
        } else if (requestCode == 5 && resultCode == Activity.RESULT_OK) {
            // Only a non-null output URI is shown and uploaded; its path is used as the local file
            // path.
            if (mPhotoUri != null) {
                String file = mPhotoUri.getPath();
                ivImage.setImageURI(mPhotoUri);
                uploadPic(file);
            }
        }
    }

    private void uploadPic(String file) {
        getFormContext().getActivity().showDialog(1);

        // Example: action URL "a?x=1" and column key "img" give
        // "a?x=1&Column=img&EVENT_SOURCE=SwfUpload"; the key also tags the result event.
        String url = String.format("%s&Column=%s&EVENT_SOURCE=%s", getFormContext().getFormObject().getActionUrl(), getColumn().getKey(), "SwfUpload");
        mDataServer.uploadFile(url, new File(file), getColumn().getKey());
    }

    public void onEventMainThread(EventData event) {
        // Dialog 1 is removed for every event received, including ones meant for other columns,
        // before the op is matched.
        getFormContext().getActivity().removeDialog(1);
        String op = event.getOp();

        // Upload results carry op "uploadfile" plus the column key, so each image cell on a form
        // picks up only its own result.
        if (op.equals("uploadfile" + getColumn().getKey())) {
            showResult((RetModel) event.get("result"));
        }
    }

    private void showResult(RetModel model) {
        // The server message is shown as a success or error toast; only success sets file state 0,
        // which makes the next update load from the server and lets a tap open the viewer.
        if (model.isSuccess()) {
            RxToast.success(model.getMessage());
        } else {
            RxToast.error(model.getMessage());
        }

        if (model.isSuccess()) {
            FileColumn column = (FileColumn) getColumn();
            column.setFileState(0);
        }
    }

    @Override
    public void onClick(View v) {
        ImageColumn column = (ImageColumn) getColumn();
        // Only state 0 opens the viewer, and it is started directly on the activity with request
        // 1002 rather than through the form context.
        if (column.getFileState() == 0) {
            Intent intent = new Intent(getContext(), ViewActivity_.class);
            intent.putExtra("bigImageUrl", column.getFileUrl());
            intent.putExtra("title", column.getTitle());
            intent.putExtra("type", 1);
            intent.putExtra("className", "com.evvirio.bpm.form.event.ShowImageFragment_");
            getFormContext().getActivity().startActivityForResult(intent, 1002);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering here and unregistering on detach limits event delivery to cells currently in
        // a window.
        EventHelper.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventHelper.unregister(this);
    }
}
