/*
 * Static helpers for the messaging screens, with no shared state between calls. The weather path
 * works like this: it gets one low-power AMap location fix, saves latitude and longitude into
 * SystemShare_, runs a live weather search for the city, and posts the city and weather text as an
 * EventData. The form path posts a URL, parses the returned "form" into a FormObject and opens it
 * in ViewActivity_. The other helpers route a Component to an app, a scan event or ViewActivity_;
 * position long-press popups and set up their two buttons; send a fire-and-forget notification
 * update; read the IM type; and hide the soft keyboard.
 */
package com.evvirio.bpm.im.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.weather.LocalWeatherForecastResult;
import com.amap.api.services.weather.LocalWeatherLive;
import com.amap.api.services.weather.LocalWeatherLiveResult;
import com.amap.api.services.weather.WeatherSearch;
import com.amap.api.services.weather.WeatherSearchQuery;
import com.evvirio.bpm.app.LiveBosApplication;
import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.Component;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.EventHelper;
import com.evvirio.bpm.common.SystemShare_;
import com.evvirio.bpm.common.activity.BaseFragmentActivity;
import com.evvirio.bpm.common.http.BaseResponseHandler;
import com.evvirio.bpm.common.http.RequestParams;
import com.evvirio.bpm.common.utils.AppUtil;
import com.evvirio.bpm.common.utils.LogUtils;
import com.evvirio.bpm.custom.rxtools.view.RxToast;
import com.evvirio.bpm.form.dao.FormDao;
import com.evvirio.bpm.form.model.FormObject;
import com.evvirio.bpm.helper.AppSession;
import com.evvirio.bpm.main.ViewActivity_;
import com.evvirio.bpm.model.AppItem;
import com.evvirio.bpm.model.form.Operator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.Response;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;

/**
 * Every member is static, so the class is used without creating an instance.
 */
public class ImUtils {

	/**
	 * 初始化定位
	 */
	public static  AMapLocationClient initLocation(Context context) {
		//初始化client
		AMapLocationClient mlocationClient = new AMapLocationClient(context);

		// The client is only configured here, not started; callers must call startLocation and
		// register a listener themselves.
		AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
		//设置定位间隔,单位毫秒
		 mLocationOption.setInterval(5000);
		//设置定位模式为低功耗模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        //获取一次定位结果
        mLocationOption.setOnceLocation(true);
		//给定位客户端对象设置定位参数
		mlocationClient.setLocationOption(mLocationOption);
		return mlocationClient;
	}

	/**
	 * 打开天气模块
	 */
	public static void initWeather(Context context) {
		final AMapLocationClient mapLocationClient=ImUtils.initLocation(context);
		// Starting the client and registering the listener both run on a new background thread, in
		// that order.
		new Thread(new Runnable() {
			@Override
			public void run() {
				mapLocationClient.startLocation();
				mapLocationClient.setLocationListener(new AMapLocationListener() {

					@Override
					public void onLocationChanged(AMapLocation aMapLocation) {
						// A null result or a nonzero error code produces no event; a failed fix is
						// only logged.
						if (aMapLocation != null) {
							if (aMapLocation.getErrorCode() == 0) {
								// City and district are joined with no separator, so city "A" and
								// district "B" give "AB" for StepName; the weather query itself
								// uses only the city.
								String customCity = aMapLocation.getCity() + aMapLocation.getDistrict();
								WeatherSearchQuery mquery = new WeatherSearchQuery(aMapLocation.getCity(),
										WeatherSearchQuery.WEATHER_TYPE_LIVE);
								SystemShare_  systemShare  =new SystemShare_(LiveBosApplication.getApplication());
								//回存经纬度信息到SystemShare中，特此注意
								systemShare.lat().put(String.valueOf(aMapLocation.getLatitude()));
								systemShare.lon().put(String.valueOf(aMapLocation.getLongitude()));
								// The search uses the context passed to initWeather, which the
								// anonymous classes capture.
								WeatherSearch mweathersearch = new WeatherSearch(context);
								mweathersearch.setOnWeatherSearchListener(new WeatherSearch.OnWeatherSearchListener() {
									@Override
									public void onWeatherForecastSearched(LocalWeatherForecastResult localWeatherForecastResult, int i) {
									}

									@Override
									public void onWeatherLiveSearched(LocalWeatherLiveResult localWeatherLiveResult, int rCode) {
										// Only rCode 1000 counts as success; any other code is
										// shown as a raw number in an error toast.
										if (rCode == 1000) {
											if (localWeatherLiveResult != null && localWeatherLiveResult.getLiveResult() != null) {
												LocalWeatherLive weatherlive = localWeatherLiveResult.getLiveResult();
												String weather = weatherlive.getWeather();
												String lowTemp = weatherlive.getTemperature();
												// For example, temperature "25" and weather "Sunny"
												// give "25℃  Sunny"; an empty temperature sends null
												// instead.
												String customWeather = lowTemp + "℃" + "  " + weather;
												if (StringUtils.isEmpty(lowTemp)) {
													customWeather = null;
												}
												//emit一个初始化weather的EventData
												EventData data = new EventData("initWeather ");
												// Subscribers read the location text under
												// "StepName" and the weather text under "TaskDate".
												data.put("StepName",customCity);
												data.put("TaskDate", customWeather);
												EventHelper.post(data);
											}
										} else {
											RxToast.error(rCode + "");
										}
									}
								});
								mweathersearch.setQuery(mquery);
								mweathersearch.searchWeatherAsyn();
							} else {
								//定位失败
								LogUtils.w("=============AmapErrorlocation Error, ErrCode:"
										+ aMapLocation.getErrorCode() + ", errInfo:" + aMapLocation.getErrorInfo());
							}
						}
					}
				});
			}
		}).start();

	}
	/**
	 * 显示单据(待办详情)
	 * @param context
	 * @param url
	 */
	public  static  void showObjectDetailActivity(final Context context, String url,final  ArrayList<Operator> operators) {
		// Nothing is requested when the URL is empty or the context is null.
		if (!StringUtils.isEmpty(url) && context != null) {
			AppSession.getInstance().getHttpServer().post(url, new BaseResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Headers headers, String responseString) {
					try {
						JSONObject json = JSON.parseObject(responseString);
						boolean success = json.getBooleanValue("success");
						String message = json.getString("message");
						// Success needs both success=true and a "form" key; otherwise the server
						// message is shown, or R.string.error when the message is empty.
						if (success && json.containsKey("form")) {
							FormObject formObject = FormDao.parserForm(json.getJSONObject("form"));
							showObject(context, formObject,operators);
							// trans casts the context, so this path requires the context to be a
							// BaseFragmentActivity.
							ImUtils.trans(context).hideRXDialog();
						} else {
							ImUtils.trans(context).showError(StringUtils.defaultIfEmpty(message,context.getString(R.string.error)));
						}
					} catch (Exception e) {
						ImUtils.trans(context).showError(StringUtils.defaultIfEmpty(e.toString(),context.getString(R.string.error)));

					}
				}
				@Override
				public void onFailure(Call call, IOException e) {
					// The base handler's failure handling runs first, and then the activity's
					// dialog is hidden.
					super.onFailure(call, e);
					ImUtils.trans(context).hideRXDialog();
				}
			});
		}
	}

	/**
	 * 显示单据2(待办详情)
	 * @param context
	 * @param formObject
	 */
	public  static  void showObject(Context context, FormObject formObject,ArrayList<Operator> operators) {
		Intent intent=new Intent();
		// ViewActivity_ gets the fragment class name through the "className" extra and hosts that
		// fragment with the form and its operators.
		intent.setClass(context, ViewActivity_.class);
		intent.putExtra("type", 1);
		intent.putParcelableArrayListExtra("operators", operators);
		intent.putExtra("className","com.evvirio.bpm.object.fragment.ViewObjectFragment_");
		intent.putExtra("formObject",formObject);
		// FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static  BaseFragmentActivity trans(Context context)
	{
		// This is a plain cast, so any other Context type throws ClassCastException.
		BaseFragmentActivity baseActivity= (BaseFragmentActivity)context;
		return  baseActivity;
	}

	/************************
	 * @Method: showAppItemActivity
	 * @Description:   进入对应模块界面
	 * @Param: component
	 * @Param: mContext
	 ***********************/
	public static void showAppItemActivity(Component component,Context mContext) {


		// The module type picks the branch: "app" launches an external app, "scan" only posts an
		// event, and every other type opens ViewActivity_ with an AppItem.
		String type=component.getMoudle();
		String title=component.getDescribe();
		String objectName=component.getObject();
		AppItem appItem=new AppItem();
		appItem.setType(type);
		appItem.setDescribe(title);
		if ("app".equals(type)) {
			// An object such as "x~y" launches app "y", using generalBg as the app URL; without
			// "~" nothing happens.
			if (objectName.contains("~")) {
				String appName = objectName.split("~")[1];
				String appUrl =  component.getGeneralBg();
				AppUtil.openApp(mContext, appName, appUrl);
			}
		}
		else if ("scan".equals(type)) {
			EventData eventData=new EventData("SCAN_PERFOREMANCE");
			EventHelper.post(eventData);
		}

		  else {
			// Operators are set only for "Object" or "object" types, and an empty string stands in
			// for a missing value.
			if ("Object".equals(type) || "object".equals(type)) {
				//operators 可操作，目录此处可能为空
				String operators= StringUtils.defaultIfEmpty(component.getOperators(),"");
				appItem.setOperators(operators);
			}

			// The URL falls back in order: first the object id, then a non-empty generalUrl
			// overrides it, and for bpmWebView it is set back to objectName.
			if (null != component.getObject()) {
				//object 为 标识id
				appItem.setObjectName(objectName);
				appItem.setUrl(objectName);
			}
			if (StringUtils.isNotEmpty(component.getGeneralUrl())) {
				//超链接
				String url=component.getGeneralUrl();
				appItem.setUrl(url);
			}

			// For bpmWebView, generalBg holds JSON flags. For example, {"hideHead":"true"} gives
			// hideHead "true" and hideRefresh "false".
			if ("bpmWebView".equals(type)) {
				String hideHead = component.getGeneralBg();
				String hideProps=null;
				String hideRefresh=null;
				if (StringUtils.isNotEmpty(hideHead))
				{
					try {
						org.json.JSONObject js = new org.json.JSONObject(hideHead);
						if(js.has("hideHead"))
						{
							hideProps=js.getString("hideHead");
						}
						if(js.has("hideRefresh"))
						{
							hideRefresh=js.getString("hideRefresh");
						}

					} catch (JSONException e) {
						// Invalid JSON is only printed, and both flags then keep their "false"
						// defaults.
						e.printStackTrace();
					}
				}
				// Both keys are always present in the props map, so the receiver never finds them
				// missing.
				HashMap<String,String> hm=new HashMap<String, String>();
				hm.put("hideHead", StringUtils.defaultIfEmpty(hideProps, "false"));
				hm.put("hideRefresh", StringUtils.defaultIfEmpty(hideRefresh, "false"));
				appItem.setProps(hm);
				//超链接
				appItem.setUrl(objectName);
			}
			//进入对应的模块应用或单据
			Intent intent=new Intent();
			intent.setClass(mContext, ViewActivity_.class);
			intent.putExtra("appitem",appItem);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		}

	}
	/**
	 * @Method: windowShow
	 * @Description:消息长按弹框
	 * @Param: clickView 点击控件
	 * @Param: contentView 弹框内容
	 * @Param: delgY 纵坐标，为0时显示在点击控件上方
	 * @Param: delgX 横坐标，为0时相对点击控件居中
	 ***********************/
	public  static PopupWindow windowShow(final  View clickView,final View  contentView,final float delgY, final  float  delgX) {
		// location receives the clicked view's x and y in window coordinates.
		int[] location  = new int[2] ;
		clickView.getLocationInWindow(location);

		final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, false);
		//设置可以容纳外部触摸内容
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		// Only ACTION_OUTSIDE dismisses the popup and is consumed; every other event passes
		// through.
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean consume = false;
				if(event.getAction() == MotionEvent.ACTION_OUTSIDE){
					//外部点击关闭
					popupWindow.dismiss();
					consume= true;
				}
				return consume;
			}
		});
		// Measuring first makes the content's measured width and height available before the popup
		// is shown, for the position math.
		contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		//坐标为0时按点击控件位置和弹框实际尺寸计算
		int xpos=(int)delgX;
		int ypos=(int)delgY;
		// A y of 0 places the popup just above the view; for example, a view at y=400 with a
		// 120-pixel popup gives y=280. A nonzero value is used directly, with the float truncated
		// to an int.
		ypos=ypos==0?location[1]-popupWindow.getContentView().getMeasuredHeight():ypos;
		// An x of 0 centres the popup on the clicked view's width, for example (300 - 200) / 2 =
		// 50; this offset is added to the view's own x position.
		xpos=xpos==0?location[0]+(clickView.getMeasuredWidth()-popupWindow.getContentView().getMeasuredWidth())/2:xpos;
		// With NO_GRAVITY, xpos and ypos are offsets from the window's top-left corner.
		popupWindow.showAtLocation(clickView, Gravity.NO_GRAVITY, xpos, ypos);
		return  popupWindow;
	}

	/**
	 * 待发送消息删除或重新发送弹框
	 * @param contentView
	 * @param deleteListener
	 * @param cancelListener
	 */
	public static  void  showDeleteWindow(View contentView,View.OnClickListener deleteListener,View.OnClickListener cancelListener)
	{
		// The content view must contain btnDelete and btnResend; the resend button is relabelled
		// with R.string.cancel and given cancelListener.
		View delete=contentView.findViewById(R.id.btnDelete);
		delete.setOnClickListener(deleteListener);
		Button resend=(Button)contentView.findViewById(R.id.btnResend);
		resend.setText(R.string.cancel);
		resend.setOnClickListener(cancelListener);
	}
	/**
	 * 消息复制
	 * @param contentView
	 * @param deleteListener
	 * @param cancelListener
	 */
	public static  void  copyWindow(View contentView,View.OnClickListener deleteListener,View.OnClickListener cancelListener)
	{
		View delete=contentView.findViewById(R.id.btnDelete);
		delete.setOnClickListener(deleteListener);
		// The delete button still gets its listener but is hidden, so only the relabelled second
		// button is visible.
		delete.setVisibility(View.GONE);
		Button resend=(Button)contentView.findViewById(R.id.btnResend);
		resend.setText("复制");
		resend.setOnClickListener(cancelListener);
	}

	/**
	 *  更新
	 * @param type
	 * @param msgType
	 * @param notiID
	 * @param opType
	 */
	public  static  void  changeInfoState(String type,String msgType,int  notiID,String opType)
	{
		RequestParams params=new RequestParams();
		params.add("actionType","notifyUpdate");
		params.add("type", type);
		params.add("msgType", msgType);
		// -1 means "no notification id", and notiID is then left out of the request.
		if(notiID!=-1)
		{
			params.add("notiID", notiID);
		}
		//操作类型
		params.add("opType",opType);
		String url=  "/plugin/app.do?action=message";
		// Both callbacks are empty, so the server's response and any failure are ignored.
		AppSession.getInstance().getHttpServer().post(url,params, new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
			}
			@Override
			public void onResponse(Call call, Response response) throws IOException {
			}
		});
	}

	/**
	 * 获取即时通讯类型
	 * @return
	 */
	public  static  String  imType()
	{

		// This relies on AppSession already holding a current IM object.
		return AppSession.getInstance().getCurrentIm().getIM_WITCH();
	}

	/**
	 * 关闭软键盘
	 * @param activity
	 */
	public   static  void  hideKeyBoard(Activity activity)
	{
		// peekDecorView returns null if the window's decor has not been created yet, and the
		// method then does nothing.
		View mv=activity.getWindow().peekDecorView();
		if(mv!=null)
		{
			InputMethodManager inputmanger = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(mv.getWindowToken(), 0);

		}

	}


}
