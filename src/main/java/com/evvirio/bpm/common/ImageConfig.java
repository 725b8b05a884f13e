/*
 * Configures Fresco's image pipeline and offers helpers that load images into SimpleDraweeView.
 * The first call to getInitalize builds the single instance, and its constructor ends by calling
 * configureCaches, which hands Fresco.initialize an OkHttp-backed config with a heap-sized bitmap
 * memory cache and two disk caches under the external cache directory. The loader helpers call
 * Fresco's static builders, so they need that initialization to have run first. The progress
 * listener is a volatile field that a network interceptor reads on every response, so it can be
 * set or cleared at any time after the client is built. The static getIcon maps a type name to a
 * drawable resource id.
 */
package com.evvirio.bpm.common;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.evvirio.bpm.app.LiveBosApplication;
import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.http.PersistentCookieStore;
import com.evvirio.bpm.common.http.ProgressResponseBody;
import com.evvirio.bpm.common.http.ProgressResponseListener;
import com.evvirio.bpm.helper.AppSession;
import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.internal.Supplier;
import com.facebook.common.util.ByteConstants;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpNetworkFetcher;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.react.modules.network.ReactCookieJarContainer;

import java.io.File;
import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.Interceptor;
import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ImageConfig {
	/**
	 * The instance handed out by getInitalize; null until its first call.
	 */
	private static ImageConfig one = null;

	/**
	 * maxMemory returns a long, cast here to int bytes; with a 256 MB heap the bitmap memory cache
	 * limit below works out to 64 MB.
	 */
	private static final int MAX_HEAP_SIZE = (int) Runtime.getRuntime()
			.maxMemory();
	public static final int MAX_MEMORY_CACHE_SIZE = MAX_HEAP_SIZE / 4;

	/**
	 * Main disk cache limits in bytes: 50 MB normally, dropping to 30 MB when disk space is low
	 * and 10 MB when very low.
	 */
	public static final int MAX_DISK_CACHE_SIZE = 50 * ByteConstants.MB;
	public static final int MAX_DISK_CACHE_LOW_SIZE = 30 * ByteConstants.MB;
	public static final int MAX_DISK_CACHE_VERYLOW_SIZE = 10 * ByteConstants.MB;

	/**
	 * Small-image disk cache limits; configureCaches uses the low and very-low values for the
	 * small cache.
	 */
	public static final int MAX_SMALL_DISK_CACHE_SIZE = 20 * ByteConstants.MB;
	public static final int MAX_SMALL_DISK_LOW_CACHE_SIZE = 10 * ByteConstants.MB;
	public static final int MAX_SMALL_DISK_VERYLOW_CACHE_SIZE = 5 * ByteConstants.MB;

	/**
	 * Directory names created under the external cache directory, one per disk cache.
	 */
	private static final String IMAGE_PIPELINE_CACHE_DIR = "bigimage";
	private static final String IMAGE_PIPELINE_SMALL_CACHE_DIR = "smallimage";
	/**
	 * Field initializers run before the constructor body, so context is already set when the
	 * constructor calls configureCaches.
	 */
	private Context context = LiveBosApplication.getApplication();

	/**
	 * Taken from the session when the instance is created, so AppSession's HTTP server must exist
	 * before the first getInitalize call.
	 */
	private final OkHttpClient mClient = AppSession.getInstance()
			.getHttpServer().getHttpClient();

	/** Told of image download progress, or null. */
	private volatile ProgressResponseListener mProgressListener;

	/**
	 * Returns the single instance, creating it and initializing Fresco on the first call only.
	 */
	public static ImageConfig getInitalize() {
		if (one == null) {
			one = new ImageConfig();
		}
		return one;
	}

	private ImageConfig() {

		// Cookie jar backed by the persistent store, accepting cookies from any server.
		final ReactCookieJarContainer jarContainer = new ReactCookieJarContainer();
		jarContainer.setCookieJar(new JavaNetCookieJar(new CookieManager(
				new PersistentCookieStore(context), CookiePolicy.ACCEPT_ALL)));
		mClient.newBuilder()
				.connectTimeout(5000, TimeUnit.MILLISECONDS)
				.readTimeout(0, TimeUnit.MILLISECONDS)
				.writeTimeout(0, TimeUnit.MILLISECONDS)
				.cookieJar(jarContainer)
				.build();
		// Runs last, once the fields above are set, because it initializes Fresco.
		configureCaches();
	}

	public void configureCaches() {
		Supplier<MemoryCacheParams> mSupplierMemoryCacheParams=new Supplier<MemoryCacheParams>() {
			@Override
			public MemoryCacheParams get() {
				// Arguments are bytes, entry count, eviction-queue bytes, eviction-queue entries
				// and largest entry size; the counts and the entry size are Integer.MAX_VALUE, so
				// the two byte limits are what bounds the cache.
				return new MemoryCacheParams(MAX_MEMORY_CACHE_SIZE,
                        Integer.MAX_VALUE, MAX_MEMORY_CACHE_SIZE, Integer.MAX_VALUE,
                        Integer.MAX_VALUE
				);
			}
		};
		//小尺寸图片
		DiskCacheConfig diskSmallCacheConfig = DiskCacheConfig.newBuilder(context)
				.setBaseDirectoryPath(context.getExternalCacheDir())
				.setBaseDirectoryName(IMAGE_PIPELINE_SMALL_CACHE_DIR)
				.setMaxCacheSize(MAX_DISK_CACHE_SIZE)
				.setMaxCacheSizeOnLowDiskSpace(MAX_SMALL_DISK_LOW_CACHE_SIZE)
				.setMaxCacheSizeOnVeryLowDiskSpace(MAX_SMALL_DISK_VERYLOW_CACHE_SIZE).build();

		// Cache for regular images, separate from the small-image cache above.
		DiskCacheConfig diskCacheConfig = DiskCacheConfig.newBuilder(context)
				.setBaseDirectoryPath(context.getExternalCacheDir())
				.setBaseDirectoryName(IMAGE_PIPELINE_CACHE_DIR)
				.setMaxCacheSize(MAX_DISK_CACHE_SIZE)
				.setMaxCacheSizeOnLowDiskSpace(MAX_DISK_CACHE_LOW_SIZE)
				.setMaxCacheSizeOnVeryLowDiskSpace(MAX_DISK_CACHE_VERYLOW_SIZE).build();

		// Network fetches go through a copy of the shared session client (its cookies and
		// interceptors) that reports download progress to the listener set by
		// setProgressResponseListener; a built client's interceptor lists cannot be changed.
		OkHttpClient imageClient = mClient.newBuilder().addNetworkInterceptor(new Interceptor() {
			@Override
			public Response intercept(Chain chain) throws IOException {
				// The response must exist before its body can be wrapped for progress reporting.
				Response originalResponse = chain.proceed(chain.request());
				// Read once into a local so the null check and the wrap use the same listener,
				// even if another thread clears the field in between.
				ProgressResponseListener listener = mProgressListener;
				return listener == null ? originalResponse : originalResponse.newBuilder()
						.body(new ProgressResponseBody(originalResponse.body(), listener))
						.build();
			}
		}).build();
		ImagePipelineConfig configBuilder = OkHttpImagePipelineConfigFactory
				.newBuilder(context, imageClient)
				.setNetworkFetcher(new OkHttpNetworkFetcher(imageClient))//使用okhttp的请求网络
				.setBitmapMemoryCacheParamsSupplier(mSupplierMemoryCacheParams)//内存设置
				.setMainDiskCacheConfig(diskCacheConfig)
				.setSmallImageDiskCacheConfig(diskSmallCacheConfig)
				.build();
		// Called after the whole config is built, since Fresco takes it at initialization.
		Fresco.initialize(context, configBuilder);
	}


	/**
	 * 清除缓存
	 * 
	 * @param imgurl
	 */
	public void clearCache(String imgurl) {
		// Evicts only entries keyed by this exact URI; clearing both memory and disk makes the
		// next load fetch it again.
		Uri imguri = Uri.parse(imgurl);
		ImagePipeline imagePipeline = Fresco.getImagePipeline();
		imagePipeline.evictFromMemoryCache(imguri);
		imagePipeline.evictFromDiskCache(imguri);
	}

	/**
	 * 下载失败时显示错误图片
	 * 
	 * @param url
	 * @param errorimg
	 */
	public void setImageWithErrorImage(final SimpleDraweeView view, String url,
			final int errorimg) {

		// On a failed load the view switches to the given resource, which starts a new request
		// through the same pipeline.
		ControllerListener controllerListener = new BaseControllerListener<ImageInfo>() {
			@Override
			public void onFailure(String id, Throwable throwable) {
				view.setImageURI(Uri.parse(String.format("res://%s/%s",
						LiveBosApplication.getApplication().getPackageName(), errorimg)));
			}
		};
		DraweeController controller = Fresco.newDraweeControllerBuilder()
				.setControllerListener(controllerListener)
				.setUri(Uri.parse(url)).build();
		view.setController(controller);
	}

	/**
	 * 加载xml中的gif图片
	 *
	 * @param simpleDraweeView
	 * @param resId
	 */
	public void loadGifPicInApp(@NonNull SimpleDraweeView simpleDraweeView, @NonNull int resId) {
		if (simpleDraweeView != null) {
			// A res-scheme URI whose path is the resource id, which Fresco resolves from the app's
			// own resources.
			Uri uri = new Uri.Builder()
					.scheme(UriUtil.LOCAL_RESOURCE_SCHEME) // "res"
					.path(String.valueOf(resId))
					.build();

			DraweeController draweeController = Fresco.newDraweeControllerBuilder()
					.setUri(uri)
					.setAutoPlayAnimations(true)
					.build();
			simpleDraweeView.setController(draweeController);
		}
	}

	/**
	 * 加载Bitmap
	 *
	 * @param simpleDraweeView
	 * @param bitmap
	 * @param context
	 */
	public void loadPicBitmp(@NonNull SimpleDraweeView simpleDraweeView, String bitmap, Context context) {
		// Replaces the view's hierarchy: the image is clipped to a circle and fades in over 1000
		// ms.
		GenericDraweeHierarchy hierarchy = GenericDraweeHierarchyBuilder.newInstance(context.getResources())
				.setRoundingParams(RoundingParams.asCircle())
				.setFadeDuration(1000)
				.build();
		Uri uri = Uri.fromFile(new File(bitmap));
		simpleDraweeView.setHierarchy(hierarchy);
		DraweeController draweeController = Fresco.newDraweeControllerBuilder()
				.setUri(uri)
				.setAutoPlayAnimations(true)
				.build();
		simpleDraweeView.setController(draweeController);
	}

	/**
	 * 加载网络gif图片
	 *
	 * @param simpleDraweeView
	 * @param url
	 */
	public void loadGifUrl(@NonNull SimpleDraweeView simpleDraweeView, @NonNull String url) {
		if (simpleDraweeView != null) {
			// The url is parsed as given; a malformed one fails inside the request rather than
			// here.
			Uri uri = Uri.parse(url);

			DraweeController draweeController = Fresco.newDraweeControllerBuilder()
					.setUri(uri)
					.setAutoPlayAnimations(true)
					.build();
			simpleDraweeView.setController(draweeController);
		}
	}

	/**
	 * The listener told of image download progress from now on, replacing any earlier one.
	 */
	public void setProgressResponseListener(final ProgressResponseListener progressResponseListener) {
		// Volatile write, so responses intercepted after it report to this listener.
		mProgressListener = progressResponseListener;
	}

	public void clearProgressResponseListener() {
		mProgressListener = null;
	}

	/**
	 * Zero as the default means fall back to the app logo.
	 */
	public static int getIcon(String type) {
		return getIcon(type,0);
	}

	public static int getIcon(String type,int default_logo) {
		// Resource names are lowercase, so "PDF" looks up the drawable "pdf"; a null type throws
		// here.
		String s = type.toLowerCase();
		Resources res = LiveBosApplication.getApplication().getResources();
		int mID;
		// getIdentifier returns 0 when no drawable has that name.
		mID = res.getIdentifier(s, "drawable", LiveBosApplication.getApplication().getPackageName());
		// Three cases: a match returns its id, no match with default 0 returns livebpm_logo, and
		// no match otherwise returns the caller's default.
		if (mID == 0) {
			if (default_logo==0) {
				default_logo = R.drawable.livebpm_logo;
			}
		} else {
			default_logo = mID;
		}
		return default_logo;
	}

	class ReceivedCookiesInterceptor implements Interceptor {
		@Override
		public Response intercept(Chain chain) throws IOException {
			// Passes the request on untouched and returns the response unchanged.
			Response originalResponse = chain.proceed(chain.request());
			if (!originalResponse.headers("Set-Cookie").isEmpty()) {
				HashSet<String> cookies = new HashSet<>();
				for (String header : originalResponse.headers("Set-Cookie")) {
					cookies.add(header);
				}
			}
			return originalResponse;
		}
	}

	class AddCookiesInterceptor implements Interceptor {
		@Override
		public Response intercept(Chain chain) throws IOException {
			// Each session cookie becomes its own Cookie header on a rebuilt request; with an
			// empty list the request goes out with no headers added.
			Request.Builder builder = chain.request().newBuilder();
			List<Cookie> preferences = AppSession.getInstance().getHttpServer().getCookies();
			for (Cookie cookie : preferences) {
				builder.addHeader("Cookie", cookie.toString());
			}
			return chain.proceed(builder.build());
		}
	}
}
