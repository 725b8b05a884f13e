/*
 * Shows one day's sign records on an AMap 2D map, together with a ViewPager of record cards and a
 * strip of position dots. onCreate reads the records, the date and an optional URL list from the
 * intent, sets up the title bar and centres the map. When records exist, it builds one pager
 * fragment and one marker per record and joins the markers with a polyline. Paging drives the
 * rest: onPageSelected moves the camera and swaps marker icons, and when scrolling settles the dot
 * strip is refreshed, with currentPage tracking the page last settled on.
 */
package com.evvirio.bpm.sign;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.PolylineOptions;
import com.evvirio.bpm.app.LiveBosApplication;
import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.ImageConfig;
import com.evvirio.bpm.common.SystemShare_;
import com.evvirio.bpm.common.activity.BaseFragmentActivity;
import com.evvirio.bpm.common.widget.LBNavigatorTitle;
import com.evvirio.bpm.helper.AppSession;
import com.evvirio.bpm.sign.adapter.SigningAdapter;
import com.evvirio.bpm.sign.fragment.SigningChildFragment;
import com.evvirio.bpm.sign.model.SigningDatil;
import com.evvirio.bpm.sign.widgets.CustomMapView;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 日历地图展示
 */
public class SigningDateMapActivity extends BaseFragmentActivity implements LocationSource{

	private ArrayList<SigningDatil> signingDate = new ArrayList<SigningDatil>();
	public ViewPager vp_content;
	private List<Fragment> fragList;
	/**
	 * Markers are kept in the same order as signingDate and fragList, so one index names a record,
	 * its page and its marker.
	 */
	private ArrayList<Marker> MarkList = new ArrayList<Marker>();
	public SimpleDraweeView ivHeader;

	public CustomMapView custom_mv;

	private double lat = 26.125192227183685;
	private double lon = 119.29580883988113;
	private String addressTitle = null;
	private float zoomlevel = 18;//初始缩放等级
	private LocationSource.OnLocationChangedListener mListener = null;
	private AMap aMap;

	//当前页数
	private int currentPage = 0;
	private boolean misScrolled = true;
	private ArrayList<String> list;
	private String nowDate;
	private String year;
	private String month;
	private String day;
	//私有化的SharedPreferences存取方式
	private SystemShare_ systemShare;

	public RecyclerView rollRecycle;
	/**
	 * Dot states for the strip. onPageSelected fills this list, and it is handed to the adapter
	 * when scrolling goes idle.
	 */
	private ArrayList<SigningDatil>circleList;
	public SigningAdapter rollAdapter;
	public RelativeLayout tvnodata;

	public void initView()
	{
		this.custom_mv = ( CustomMapView ) this.findViewById( R.id.custom_mv ) ;
		this.ivHeader = ( SimpleDraweeView ) this.findViewById( R.id.ivHeader ) ;

		this.vp_content = ( ViewPager ) this.findViewById( R.id.vp_content ) ;
		this.rollRecycle = ( RecyclerView ) this.findViewById( R.id.rollRecycle ) ;

		systemShare = new SystemShare_(LiveBosApplication.getApplication());
		circleList = new ArrayList<SigningDatil>();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bpm_signing_date_map);

		initView();

		Intent intent = getIntent();
		if(intent.hasExtra("SIGN_URL")){
			list = getIntent().getStringArrayListExtra("SIGN_URL");
		}

		if(intent.hasExtra("SIGN_TITL")){
			signingDate = getIntent().getParcelableArrayListExtra("SIGN_TITL");
		}
		// SIGN_ID is both the title text and the source of year, month and day below.
		nowDate = getIntent().getStringExtra("SIGN_ID");

		//获取外勤定位点
        if (!signingDate.isEmpty()) {
			if (!StringUtils.isEmpty(signingDate.get(0).getAddrName())) {
				addressTitle = signingDate.get(0).getAddrName();
			} else {
				addressTitle = signingDate.get(0).getSigningTypeName();
			}
			// When the first record's label differs from this fixed title, the map centre comes
			// from the stored lat and lon strings; parseDouble throws if either is missing or not
			// a number.
			if (!addressTitle.equals("拍照签到")) {
				lat = Double.parseDouble(systemShare.lat().get());
				lon = Double.parseDouble(systemShare.lon().get());
			}
		}
		ImageConfig.getInitalize().setImageWithErrorImage(this.ivHeader, AppSession.getInstance().getPhotoUrl(), R.drawable.unknown);

		this.mNavigatorTitle.setTitle(nowDate);
		this.mNavigatorTitle.hiddenRightBtn();
		this.mNavigatorTitle.showRightBtn3();
		this.mNavigatorTitle.setRightBtnText3("日历模式", new LBNavigatorTitle.MenuRightClick3() {
			@Override
			public void onMenuRightClick3(View v) {
				Intent intent = new Intent();

				setResult(RESULT_OK, intent);
				finish();
			}
		});
		this.mNavigatorTitle.setLeftBtnDrawable(R.drawable.bpm_back, new LBNavigatorTitle.MenuLeftClick() {
			@Override
			public void onMenuLeftClick(View v) {
				finish();
			}
		});

		// SIGN_ID must hold at least three parts separated by '-': a value Y-M-D gives year Y,
		// month M and day D, and fewer parts throw.
		year = nowDate.split("-")[0];
		month = nowDate.split("-")[1];
		day = nowDate.split("-")[2];

		// The map view must receive the activity's lifecycle calls, here and in onResume, onPause
		// and onDestroy, to create and release its map.
		custom_mv.onCreate(getIntent().getExtras());
		if (aMap == null) {
			aMap = custom_mv.getMap();
			UiSettings setting = aMap.getUiSettings();
			// Registering this activity as the location source lets the map call activate and
			// deactivate, which only store or drop the listener.
			aMap.setLocationSource(this);// 设置定位监听
			setting.setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
			setting.setZoomControlsEnabled(true); // 是否显示缩放按钮
			setting.setScaleControlsEnabled(true);//设置比例尺
			aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		}
		startLocation();

		// Both builders index record 0 and marker 0, so they run only when at least one record
		// exists.
		if (!signingDate.isEmpty()) {
			initViewPaper();
			mark();

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		custom_mv.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		custom_mv.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		custom_mv.onPause();
	}

	@Override
	public void activate(LocationSource.OnLocationChangedListener arg0) {
		mListener = arg0;
	}

	@Override
	public void deactivate() {
		mListener = null;
	}

	private void startLocation() {
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), zoomlevel));
	}

	// 将打卡记录标记在地图上
	private void mark() {

		List<LatLng> latLngs = new ArrayList<LatLng>();
		SigningDatil circleSign;
		ArrayList<SigningDatil>cirlist = new ArrayList<SigningDatil>();
		int mark = 0;
		// Only the first record's dot starts marked, matching page 0, which the pager opens on.
		for(SigningDatil signingDetail:signingDate){
			circleSign = new SigningDatil();
			if(mark==0){
				circleSign.setMark(true);
			}else{
				circleSign.setMark(false);

			}

        	String name;
        	//地图上显示的标签内容
			if (!StringUtils.isEmpty(signingDetail.getAddrName())) {
				name = signingDetail.getAddrName();
			} else {
				name = signingDetail.getSigningTypeName();
			}
        	//新增的标识点
        	LatLng latLng = new LatLng(signingDetail.getLat(), signingDetail.getLon());

			Marker marker = aMap.addMarker(new MarkerOptions()
							.position(latLng)
							.title(name)
							.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.clj_date_location_small)))
			);
			//将标识点都放入集合中
			MarkList.add(marker);
			cirlist.add(circleSign);
        	latLngs.add(new LatLng(signingDetail.getLat(), signingDetail.getLon()));
			mark++;
        }
		initRollRecycle(cirlist);
		// Marker 0 gets the large icon so the map agrees with the first page and the first dot.
		MarkList.get(0).setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.clj_date_location_big)));

		// The line joins the points in list order, so the drawn route follows the order in which
		// the records arrive.
		aMap.addPolyline(new PolylineOptions().addAll(latLngs).width(8).color(Color.argb(255, 64, 127, 228)));
	}

	private void initViewPaper(){

        fragList = new ArrayList<Fragment>();
        for (SigningDatil signingDatil:signingDate) {
            fragList.add(SigningChildFragment.getInstance(null, R.layout.bpm_signing_item_main, 0, signingDatil));
        }

		// Keeps up to that many pages on each side of the current one, so every record's page
		// stays created while paging.
		this.vp_content.setOffscreenPageLimit(fragList.size());
        this.vp_content.setAdapter(new ImageViewFPAdapter(getSupportFragmentManager()));

        this.vp_content.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i1) {

			}

			@Override
			public void onPageSelected(final int position) {

				// currentPage still holds the page settled on before this swipe, because it is
				// only updated at scroll idle; that page is paused, and the new one is resumed if
				// it is already attached.
				fragList.get(currentPage).onPause();
				if(fragList.get(position).isAdded()) {
					fragList.get(position).onResume();
				}
				// For 3 records and position 2 this yields dots false, false, true, while marker 2
				// turns large and the camera centres on record 2.
				circleList = new ArrayList<SigningDatil>();
				for(int i = 0; i < MarkList.size(); i++) {
					SigningDatil circleSign = new SigningDatil();
					if(i==position){
						circleSign.setMark(true);
						aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
								new LatLng(signingDate.get(position).getLat(), signingDate.get(position).getLon()), zoomlevel));
						//改变小圆圈样式
						MarkList.get(i).setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.clj_date_location_big)));
					}else{
						circleSign.setMark(false);
						MarkList.get(i).setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.clj_date_location_small)));
					}
					// Each selection builds a fresh dot list; the idle handler below shows it.
					circleList.add(circleSign);
				}
			}

			@Override
			public void onPageScrollStateChanged(int i) {
				switch (i) {
					case ViewPager.SCROLL_STATE_IDLE:
						// Swiping from page 0 to page 2 leaves currentPage at 0 here, so the dots
						// built in onPageSelected go to the strip; a drag that settles back on the
						// same page skips the refresh.
						if(vp_content.getCurrentItem() != currentPage){
							refreshRollRecycle();
							// The reset comes after the refresh; swapping the two would hand the
							// strip an empty list.
							circleList = new ArrayList<SigningDatil>();

						}
						//报存当前页卡号
						currentPage = vp_content.getCurrentItem();
						break;
					case ViewPager.SCROLL_STATE_DRAGGING:
						break;
					case ViewPager.SCROLL_STATE_SETTLING:
						break;
				}
			}
		});
        // currentPage is 0 on the first build, so the pager opens on the first record, in line
        // with the marked dot and the large marker.
        this.vp_content.setCurrentItem(currentPage);

    }

	private void removeView(){
		if(fragList.size()>0) {
			for(Fragment fragment:fragList) {
				fragment.onDestroy();
			}
		}
	}

	/**
	 * Serves fragList by index; the page count is the number of records.
	 */
	class ImageViewFPAdapter extends FragmentPagerAdapter {

		protected FragmentManager fm;

		public ImageViewFPAdapter(FragmentManager fm) {
			super(fm);
			this.fm = fm;
		}

		@Override
		public Fragment getItem(int instantiatedItem) {
			return fragList.get(instantiatedItem);
		}

		@Override
		public int getCount() {
			return fragList.size();
		}

	}

	/**
	 * Shows the dot list as a single horizontal row; refreshRollRecycle later passes newer lists
	 * to this same adapter.
	 */
	private void initRollRecycle(ArrayList<SigningDatil> list){
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		rollAdapter = new SigningAdapter(this,list, R.layout.sining_roll_circle_item);
		rollRecycle.setLayoutManager(linearLayoutManager);
		rollRecycle.setAdapter(rollAdapter);
	}

	private void refreshRollRecycle(){
		rollAdapter.updateData(circleList);
	}
}
