/*
 * Shows a contact's avatar, name and a QR code, and saves a screenshot of the screen to the
 * gallery on long-press. The contact Component and its ContactInfo list come in through the
 * "items" bundle. They are turned into vCard text, which is rendered as a 650×650 QR image in a
 * temporary file, decoded into the ImageView, and the file is then deleted. A long-press captures
 * the window, wraps the bitmap in an Observable, and subscribes the Subscriber that afterViews
 * prepared. That Subscriber saves the image while a progress dialog is shown.
 */
package com.evvirio.bpm.im.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.Component;
import com.evvirio.bpm.common.ImageConfig;
import com.evvirio.bpm.common.fragment.BaseFragment;
import com.evvirio.bpm.common.utils.BitmapCut;
import com.evvirio.bpm.common.utils.FileUtil;
import com.evvirio.bpm.common.utils.ImageUtils;
import com.evvirio.bpm.common.utils.QRCodeUtil;
import com.evvirio.bpm.custom.rxtools.handler.HandlerToolKit;
import com.evvirio.bpm.custom.rxtools.remote.RemoteUtil;
import com.evvirio.bpm.model.mould.ContactInfo;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.lang.StringUtils;

import rx.Observable;
import rx.Subscriber;

@EFragment(R.layout.bpm_qr_code)
/**显示用户二维码**/
public class QRCodeShareFragment extends BaseFragment {
    @FragmentArg("items")
    public Bundle bundle;
    /**
     * Temporary file name for the QR image, built in afterViews from the contact name plus the
     * current time.
     */
    private String pngName="";

    @ViewById(R.id.ivHeader)
    public SimpleDraweeView ivHeader;
    @ViewById(R.id.tvUser)
    public TextView tvUser;
    @ViewById(R.id.imgCode)
    public ImageView imgCode;
    public Component userInfo;

    private ArrayList<ContactInfo> userInfoList;
    private File imgFile;

    private Observable<Bitmap> observable;
    private Subscriber<Bitmap> subscriber;
    @AfterViews
    public void afterViews() {
        mNavigatorTitle.setTitle(getString(R.string.title_activity_user_info));
        // The bundle must hold a Component under "key" and a ContactInfo list under "params"; both
        // are read before initView uses them.
        userInfo = (Component) bundle.getParcelable("key");
        userInfoList=bundle.getParcelableArrayList("params");
        // Appending System.currentTimeMillis() makes the name differ between openings of the same
        // contact before RemoteUtil derives the final file name.
        pngName = RemoteUtil.getRandomFileName(userInfo.getGeneralName()+System.currentTimeMillis()+".jpg");
        initView();
        createSubscriber();
    }
    @Override
    public void onPause() {
        super.onPause();
    }
    private void initView() {
        String name=userInfo.getGeneralName();
        String headUrl=ImageUtils.getPictureUrl(userInfo.getGeneralUrl());
        final StringBuilder stringBuilder = new StringBuilder();
        // vCard text encoded in the QR code: BEGIN, FN name, PHOTO url, then one "key:value" line
        // per contact with a non-empty vcardKey, e.g. "TEL:123", then END.
        stringBuilder.append("BEGIN:VCARD" + "\n");
        stringBuilder.append("FN:" + name + "\n");
        stringBuilder.append("PHOTO:" + headUrl + "\n");
        for (ContactInfo contactInfo : userInfoList) {
            String vcardKey = contactInfo.getVcardKey();
            if(StringUtils.isNotEmpty(vcardKey))
            {
                stringBuilder.append(vcardKey + ":" + contactInfo.getValue() + "\n");
            }
        }
        stringBuilder.append("END:VCARD");
        final String message = stringBuilder.toString();
        // The QR image is written to this file first and then decoded back into a Bitmap, so its
        // absolute path is captured for the runnable.
        imgFile= FileUtil.getPNGFile(getContext(),pngName);
        tvUser.setText(userInfo.getGeneralName());
        final String imgPath=imgFile.getAbsolutePath();
        ImageConfig.getInitalize().setImageWithErrorImage(ivHeader,headUrl,R.drawable.unknown);
        HandlerToolKit.runOnMainThreadAsync(new Runnable() {
            @Override
            public void run() {
                // Encodes the vCard text at 650×650 with null passed as the logo argument. The
                // image is shown only when createQRImage reports success; on failure imgCode keeps
                // its previous content.
                boolean success = QRCodeUtil.createQRImage(message, 650, 650, null, imgPath);
                if (success) {
                    Bitmap bm = BitmapFactory.decodeFile(imgPath);
                    imgCode.setImageBitmap(bm);
                    if(imgFile.exists()) imgFile.delete();//显示后删除临时生成的二维码图片
                }
            }
        });
        // A long-press on the QR image returns true, so no normal click follows, and triggers the
        // screenshot-and-save flow.
        imgCode.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                screenshot();
                return true;
            }
        });
    }

    /**
     * 截屏
     */
    private void screenshot(){
        View dView = getActivity().getWindow().getDecorView();
        // The drawing cache must be enabled and built before getDrawingCache returns a bitmap of
        // the whole decor view.
        dView.setDrawingCacheEnabled(true);
        dView.buildDrawingCache();
        Bitmap bmp =BitmapCut.ImageCrop(dView.getDrawingCache(),true);//去顶部状态栏
        createObservable(bmp);
    }

    /**
     * 创建观察者
     */
    private void createSubscriber() {
        // Created once in afterViews and reused by every Observable that createObservable builds.
        subscriber = new Subscriber<Bitmap>() {
            @Override
            public void onCompleted() {
                hideRXDialog();
                Toast.makeText(getContext(), getString(R.string.save), Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onError(Throwable e) {
                hideRXDialog();
                showError(e.toString());
                e.printStackTrace();
            }

            @Override
            public void onNext(Bitmap bitmap) {
                // The progress dialog is shown just before saveImageToGallery and hidden in
                // onCompleted or onError.
                showRXDialog(null);
                ImageUtils.saveImageToGallery(getContext(), bitmap);
            }
        };
    }

    /** 绑定订阅者*/
    private void bindSubscriber() {
        observable.subscribe(subscriber);
    }

    private void createObservable(final Bitmap bitmap) {
        // Emits the given bitmap once, then completes, synchronously on the calling thread. The
        // save therefore runs on whatever thread handled the long-press.
        observable = Observable.create(new Observable.OnSubscribe<Bitmap>() {
            @Override
            public void call(Subscriber<? super Bitmap> subscriber) {
                subscriber.onNext(bitmap);
                subscriber.onCompleted();
            }
        });
        bindSubscriber();
    }

    private void syncAlbum(String imageUrl) {
        // On SDK 19 and above, the media scanner is asked to scan only the named PNG file. On
        // older versions, a media-mounted broadcast for the whole external storage root is sent
        // instead.
        if (Build.VERSION.SDK_INT >= 19) {//Android 4.4及以上
            Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(FileUtil.getPNGFile(getContext(),imageUrl).getAbsoluteFile());
            scanIntent.setData(contentUri);
            getContext().sendBroadcast(scanIntent);
        } else {//兼容android 4.4以下
            Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory()));
            getContext().sendBroadcast(intent);
        }
    }
}
