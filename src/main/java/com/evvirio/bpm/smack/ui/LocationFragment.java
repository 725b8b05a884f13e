/*
 * Lets the user pick a location on an AMap 2D map and hands it back as a MAP_LOCATION event. On
 * view creation it restores the last stored coordinates, wires up the map and search box, and
 * starts a location client that reports every 2000 ms. The first fix, or a later change in
 * latitude, places a marker at the device address. A keyword search lists nearby points of
 * interest, and tapping one moves the marker there and makes it the pick. The confirm button stays
 * hidden until a marker has been placed, and it sends either the chosen point or the current fix.
 */
package com.evvirio.bpm.smack.ui;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.evvirio.bpm.app.LiveBosApplication;
import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.EventHelper;
import com.evvirio.bpm.common.SystemShare_;
import com.evvirio.bpm.common.fragment.BaseFragment;
import com.evvirio.bpm.common.widget.LBNavigatorTitle;
import com.evvirio.bpm.custom.Interface.OnRecyclerViewItemClickListener;
import com.evvirio.bpm.im.utils.ImUtils;
import com.evvirio.bpm.sign.adapter.SigningAdapter;
import com.evvirio.bpm.sign.model.SigningDatil;
import com.evvirio.bpm.sign.widgets.CustomMapView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.bpm_signing_map)
public class LocationFragment extends BaseFragment implements LocationSource, AMapLocationListener {
	@ViewById(R.id.map)
	public CustomMapView mMapView;

	@ViewById(R.id.edit_map_search)
	public EditText edit_map_search;

	@ViewById(R.id.recyclerview)
	public RecyclerView mRecyclerView;

	@ViewById(R.id.tvLocation)
	public Button tvLocation;

	@ViewById(R.id.tx_camera)
	public TextView tx_camera;

	/**
	 * Coordinates of the tapped search result, read on confirm only when isPoiSelected is true.
	 */
	private double targetLat;
	private double targetLon;
	private SigningAdapter recycleAdapter;

	private SystemShare_ systemShare;

	/**
	 * Replaced in afterViews by the stored coordinates and then by location fixes; also used as
	 * the centre of the search radius.
	 */
	private double lat = 39.9088691069;
	private double lon = 116.3973823161;

	/**
	 * Filled from each successful fix and passed to the search query as its city.
	 */
	private String cityCode = "";

	/**
	 * Serves as both the title bar text and the geoaddress sent on confirm; it is null until the
	 * first fix or the first tap on a result.
	 */
	private String poisTitle = null;

	private AMap aMap;

	/**
	 * When true, the next successful fix re-places the marker at the device address; it is set
	 * back to false after that.
	 */
	private boolean isFirstLoc = true;
	/**
	 * Nothing here sets it back to false, so once a result is tapped, later fixes stop moving the
	 * marker and confirm sends targetLat/targetLon.
	 */
	private boolean isPoiSelected = false;
	public AMapLocationClient mLocationClient = null;
	public AMapLocationClientOption mLocationOption = null;
	private float zoomlevel = 18;
	/**
	 * Set by the map through activate and cleared by deactivate; used to draw the device position
	 * dot.
	 */
	private OnLocationChangedListener mListener = null;

	@AfterViews
	public void afterViews() {
		Bundle mBundle = getArguments();

		// The map view must receive onCreate before initEvent calls getMap on it.
		mMapView.onCreate(mBundle);

		mNavigatorTitle.setLeftBtnDrawable(R.drawable.bpm_back, new LBNavigatorTitle.MenuLeftClick() {
			@Override
			public void onMenuLeftClick(View v) {
				getFragmentManager().popBackStack();
			}
		});

		systemShare = new SystemShare_(LiveBosApplication.getApplication());
		// Double.parseDouble throws if the stored value is null or not numeric, which stops the
		// rest of the setup.
		lat = Double.parseDouble(systemShare.lat().get());
		lon = Double.parseDouble(systemShare.lon().get());

		tx_camera.setVisibility(View.GONE);
		/**
		 * 初始化地图加载和地图相关监听
		 */
		initEvent();
		/**
		 * 定位获取当前位置和地址信息
		 */
		location();
	}

	/**
	 * 初始化地图和搜索框相关的点击事件监听
	 */
	private void initEvent() {
		// Only the first call configures the map, because aMap is kept across calls.
		if (aMap == null) {
			aMap = mMapView.getMap();
			UiSettings settings = aMap.getUiSettings();
			aMap.setLocationSource(this);// 设置定位监听
			settings.setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
			settings.setCompassEnabled(true);
			settings.setZoomControlsEnabled(true);
			settings.setScaleControlsEnabled(true);
		}

		tvLocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button and the keyboard search action both run the same search with the
				// trimmed keyword.
				poiSearch(edit_map_search.getText().toString().trim());
				ImUtils.hideKeyBoard(getActivity());
			}
		});

		edit_map_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					poiSearch(edit_map_search.getText().toString().trim());
					ImUtils.hideKeyBoard(getActivity());
				}
				// Returning false lets the editor still apply its default handling of the action.
				return false;
			}
		});

		// The button stays hidden until mark posts message 1, so the user cannot confirm before
		// any point is marked.
		mNavigatorTitle.hiddenRightBtn();
		mNavigatorTitle.setRightBtnText(getContext().getString(R.string.yes), new LBNavigatorTitle.MenuRightClick() {
			@Override
			public void onMenuRightClick(View v) {
				EventData event = new EventData("MAP_LOCATION");
				event.put("geoaddress", poisTitle);
				// Example: after tapping a result, targetLat/targetLon are sent; with no tap, the
				// latest fix in lat/lon is sent.
				event.put("latitude", isPoiSelected ? targetLat : lat);
				event.put("longitude", isPoiSelected ? targetLon : lon);
				EventHelper.post(event);
				// Closes this picker once the result has been posted.
				getFragmentManager().popBackStack();
			}
		});
	}

	/**
	 * 周边搜索
	 *
	 * @param searchPlcae
	 */
	private void poiSearch(String searchPlcae) {
		// Searches for the keyword within the listed categories, restricted by cityCode.
		final PoiSearch.Query query = new PoiSearch.Query(searchPlcae, "公司企业|地名地址信息|住宿服务|商务住宅|道路附属设施|公共设施", cityCode);
		query.setPageSize(20);           //设置每页的结果数量
		query.setPageNum(0);//设置查询页码
		PoiSearch poiSearch = new PoiSearch(getActivity(), query);
		LatLonPoint latLonPoint = new LatLonPoint(lat, lon);
		// Limits results to a 5000 m circle around the current lat/lon, so a search made before
		// any fix is centred on the stored coordinates.
		poiSearch.setBound(new PoiSearch.SearchBound(latLonPoint, 5000, true));//圆心位置和范围（单位：米） 搜索周边条目
		poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
			@Override
			public void onPoiItemSearched(PoiItem poiItem, int i) {

			}

			@Override
			public void onPoiSearched(PoiResult poiResult, int i) {
				// A null result or a null list leaves the previous list on screen.
				if (poiResult != null && poiResult.getPois() != null) {
					bindSelection(poiResult);
				}
			}

		});
		// The search runs asynchronously and its results arrive in onPoiSearched.
		poiSearch.searchPOIAsyn();
	}

	private void mark(String title, double mLat, double mLon) {
		// Clearing first keeps a single marker on the map.
		aMap.clear();
		LatLng latLng = new LatLng(mLat, mLon);
		aMap.addMarker(new MarkerOptions()
				.position(latLng)
				.title(title)
				.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.clj_date_location_small)))
				.draggable(true));
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoomlevel));
		Message message1 = Message.obtain();
		message1.what = 1;
		// Posts message 1 so the title shows poisTitle, which every caller sets before calling
		// mark.
		mHandler.sendMessage(message1);
	}

	private void bindSelection(final PoiResult poiResult) {
		// Copies each result's title, area name and coordinates into a list item; each search
		// replaces the adapter and with it the whole list.
		ArrayList<SigningDatil> datils = new ArrayList<>();
		SigningDatil signingDatil;
		LatLonPoint mPoint;
		for (final PoiItem poiItem : poiResult.getPois()) {
			signingDatil = new SigningDatil();
			signingDatil.setWorkInfoName(poiItem.getTitle());
			signingDatil.setAddrName(poiItem.getAdName());
			mPoint = poiItem.getLatLonPoint();
			signingDatil.setLat(mPoint.getLatitude());
			signingDatil.setLon(mPoint.getLongitude());
			datils.add(signingDatil);
		}
		mRecyclerView.setLayoutManager(new LinearLayoutManager(mRecyclerView.getContext()));
		mRecyclerView.setAdapter(this.recycleAdapter = new SigningAdapter(mRecyclerView.getContext(), datils, R.layout.sign_list_item));
		recycleAdapter.notifyDataSetChanged();
		recycleAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// On a tap, the item becomes the pick and is highlighted with SIGN_TITL, while
				// every other item's highlight is cleared so only one stays marked.
				ArrayList<SigningDatil> list = recycleAdapter.getmDatas();
				poisTitle = list.get(position).getWorkInfoName();
				SigningDatil datil = new SigningDatil();
				SigningDatil signingDatil = list.get(position);
				signingDatil.setSignContainBg("SIGN_TITL");
				targetLat = signingDatil.getLat();
				targetLon = signingDatil.getLon();
				isPoiSelected = true;
				mark(poisTitle, signingDatil.getLat(), signingDatil.getLon());
				recycleAdapter.notifyItemChanged(position, signingDatil);
				for (int i = 0; i < list.size(); i++) {
					if (i != position) {
						SigningDatil signingDatil1 = list.get(i);
						signingDatil1.setSignContainBg(null);
						recycleAdapter.notifyItemChanged(i, signingDatil1);
					}
				}
			}
		});
	}

	// 1：显示确认按钮并刷新标题
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The message is handled after the current callback returns, so the title reads
			// poisTitle as it stands at that moment.
			switch (msg.what) {
				case 1:
					mNavigatorTitle.showRightBtn();
					mNavigatorTitle.setTitle(poisTitle);
					break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// MapView needs the fragment's resume, pause, destroy and save-state calls forwarded to
		// it.
		mMapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// This method and deactivate both stop the client and set it to null, so whichever runs
		// second finds null and skips the teardown.
		if (mLocationClient != null) {
			mLocationClient.stopLocation();
			mLocationClient.onDestroy();
		}
		mLocationClient = null;
		mMapView.onDestroy();
	}

	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		if (aMapLocation != null) {
			if (aMapLocation.getErrorCode() == 0) { //定位成功回调信息，设置相关消息
				int locationType = aMapLocation.getLocationType();//获取当前定位结果来源
				double nowLat = aMapLocation.getLatitude();
				// Example: with no pick, a stored lat of 39.90 and a fix at 39.91, lat is updated
				// and isFirstLoc is set, so the marker and title move to the new address.
				// Repeating the same latitude only refreshes lon and cityCode. A stored lat of 0
				// also triggers the move.
				if (!isPoiSelected && (lat != nowLat || lat == 0)) {
					this.lat = nowLat;
					isFirstLoc = true;
				}
				this.cityCode = aMapLocation.getCityCode();
				// lon is updated on every successful fix, even after a result has been tapped.
				this.lon = aMapLocation.getLongitude();
				double accuracy = aMapLocation.getAccuracy();
				String country = aMapLocation.getCountry();
				String province = aMapLocation.getProvince();
				String district = aMapLocation.getDistrict();
				String street = aMapLocation.getStreet();
				String streetNum = aMapLocation.getStreetNum();
				String cityCode = aMapLocation.getCityCode();
				String adCode = aMapLocation.getAdCode();
				String aoiName = aMapLocation.getAoiName();
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//定位时间
				Date date = new Date(aMapLocation.getTime());
				df.format(date);
				// Only the first fix, or one flagged by the latitude change above, re-marks the
				// map, shows the device dot and updates the title.
				if (isFirstLoc) {
					poisTitle = aMapLocation.getAddress();
					lat = aMapLocation.getLatitude();
					lon = aMapLocation.getLongitude();
					mark(poisTitle, lat, lon);

					if (mListener != null) {
						mListener.onLocationChanged(aMapLocation);// 显示系统小蓝点
					}
					Message message1 = Message.obtain();
					message1.what = 1;
					mHandler.sendMessage(message1);

					StringBuffer buffer = new StringBuffer();
					buffer.append(aMapLocation.getCountry() + "" + aMapLocation.getProvince() + "" + aMapLocation.getCity() +
							"" + "" + aMapLocation.getProvince() + "" + aMapLocation.getDistrict() + "" + aMapLocation.getStreet() +
							"" + aMapLocation.getStreetNum());   //地址
					isFirstLoc = false;
				}
			} else {
				// Failed fixes are only logged, and the marker and coordinates stay as they were.
				Log.e("地图错误", "定位失败, 错误码:" + aMapLocation.getErrorCode() + ", 错误信息:" + aMapLocation.getErrorInfo());
			}
		}
	}

	/**
	 * 定位
	 */
	private void location() {
		//初始化定位
		mLocationClient = new AMapLocationClient(LiveBosApplication.getApplication().getApplicationContext());
		//设置定位回调监听
		mLocationClient.setLocationListener(this);
		//初始化AMapLocationClientOption对象
		mLocationOption = new AMapLocationClientOption();
		//设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
		mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		// Requests address details so that getAddress on each fix can supply the marker title.
		mLocationOption.setNeedAddress(true);
		mLocationOption.setOnceLocationLatest(true);
		//主动刷新WIFI扫描
		mLocationOption.setWifiActiveScan(true);
		//设置是否允许模拟位置
		mLocationOption.setMockEnable(true);
		//设置定位间隔,单位毫秒
		mLocationOption.setInterval(2000);
		//给定位客户端对象设置定位参数
		mLocationClient.setLocationOption(mLocationOption);
		//启动定位
		mLocationClient.startLocation();
	}

	//******************************************地图定位 LocationSource************************************//

	/**
	 * 该方法用于激活定位
	 *
	 * @param onLocationChangedListener
	 */
	@Override
	public void activate(OnLocationChangedListener onLocationChangedListener) {
		mListener = onLocationChangedListener;
	}

	@Override
	public void deactivate() {
		// Called by the map when it stops using this location source, and it also tears down the
		// location client.
		mListener = null;
		if (mLocationClient != null) {
			mLocationClient.stopLocation();
			mLocationClient.onDestroy();
		}
		mLocationClient = null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}
}
