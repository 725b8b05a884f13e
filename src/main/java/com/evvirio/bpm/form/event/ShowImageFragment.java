/*
 * Full-screen image viewer. It builds the full URL from the bigImageUrl argument, registers itself
 * as the global download-progress listener that drives the circular progress bar, and loads the
 * image into a zoomable view through a Fresco controller. When the final image is set or loading
 * fails, the progress bar is hidden on the UI thread and the listener is cleared. onDestroyView
 * clears the listener as well.
 */
package com.evvirio.bpm.form.event;

import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.view.View;

import com.evvirio.bpm.common.ImageConfig;
import com.evvirio.bpm.common.fragment.BaseFragment;
import com.evvirio.bpm.common.http.ProgressResponseListener;
import com.evvirio.bpm.helper.AppSession;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.image.ImageInfo;
import com.github.lzyzsd.circleprogress.CircleProgress;

import javax.annotation.Nullable;

import me.relex.photodraweeview.PhotoDraweeView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(resName = "showsrcimage")
public class ShowImageFragment extends BaseFragment implements ProgressResponseListener {

	@FragmentArg("bigImageUrl")
	public String bigImage;

	@ViewById(resName = "ivSrc")
	public PhotoDraweeView ivSrc;

	@ViewById(resName = "cpProgress")
	public CircleProgress cpProgress;

	private String mSrcUrl;

	@AfterViews
	public void afterViews() {
		mNavigatorTitle.setBackgroundColor(Color.TRANSPARENT);
		// The timestamp makes each opening a distinct URL, so no earlier cached copy is reused;
		// the '&' join expects bigImageUrl to already have a query string.
		bigImage += "&_id=" + System.currentTimeMillis();
		mSrcUrl = AppSession.getInstance().getHttpServer().getFullUrl(bigImage);
		// The progress listener is global and is removed again in loadingFinish on both success
		// and failure, or when the image result is dropped or the view is destroyed.
		ImageConfig.getInitalize().setProgressResponseListener(this);
		ivSrc.setImageURI(Uri.parse(mSrcUrl));
		// Passing the old controller lets Fresco reuse the existing controller for the same view.
		final PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder().setUri(mSrcUrl).setOldController(ivSrc.getController());
		final DraweeController controller = controllerBuilder.setControllerListener(new BaseControllerListener<ImageInfo>() {
			@Override
			public void onFailure(String id, Throwable throwable) {
				super.onFailure(id, throwable);
				// Controller callbacks are not guaranteed to run on the UI thread, and hiding the
				// progress view needs the UI thread.
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loadingFinish();
					}
				});

			}

			@Override
			public void onFinalImageSet(String id, @Nullable final ImageInfo imageInfo, @Nullable final Animatable animatable) {
				super.onFinalImageSet(id, imageInfo, animatable);
				// With no image info or no view, only the listener is cleared and the progress bar
				// stays visible.
				if (imageInfo == null || ivSrc == null) {
					ImageConfig.getInitalize().clearProgressResponseListener();
					return;
				}
				// The image's pixel size lets the zoomable view set its scale to fit.
				ivSrc.update(imageInfo.getWidth(), imageInfo.getHeight());
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loadingFinish();
					}
				});
			}
		}).build();
		ivSrc.setController(controller);
	}

	private void loadingFinish() {
		ImageConfig.getInitalize().clearProgressResponseListener();
		cpProgress.setVisibility(View.GONE);
	}

	@Override
	public void onDestroyView() {
		ImageConfig.getInitalize().clearProgressResponseListener();
		super.onDestroyView();
	}

	@Override
	public void onMenuLeftClick(View v) {
		getActivity().finish();
	}

	@Override
	public void onResponseProgress(long bytesWritten, long contentLength, boolean done) {
		// Percentage of bytes received; for example, 512000 of 1024000 gives 50. With
		// contentLength 0 the double division gives infinity or NaN, which the int cast turns into
		// Integer.MAX_VALUE or 0.
		cpProgress.setProgress((int) (bytesWritten * 100.00 / contentLength));
	}
}
