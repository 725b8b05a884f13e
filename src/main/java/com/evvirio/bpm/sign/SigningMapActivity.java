/*
 * Lets the user pick a check-in place on a map and reports whether the current position lies
 * inside the allowed circle. onCreate reads the last saved coordinates, wires the title and map
 * controls, and starts continuous location updates. It also asks SigningServer for the target
 * spot, which comes back as an "…sign.singingDone" event and is drawn as a circle. Each fix that
 * changes the latitude recentres the map and, through mHandler, runs a nearby POI search whose
 * results fill a selectable list. Confirming computes the distance to the target and returns a
 * bundle with RESULT_OK to the caller.
 */
package com.evvirio.bpm.sign;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.CircleOptions;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.evvirio.bpm.app.LiveBosApplication;
import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.SystemShare_;
import com.evvirio.bpm.common.activity.BaseFragmentActivity;
import com.evvirio.bpm.common.widget.LBNavigatorTitle;
import com.evvirio.bpm.custom.Interface.OnRecyclerViewItemClickListener;
import com.evvirio.bpm.sign.adapter.SigningAdapter;
import com.evvirio.bpm.sign.model.SigningDatil;
import com.evvirio.bpm.sign.server.SigningServer;
import com.evvirio.bpm.sign.widgets.CustomMapView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.lang.StringUtils;

public class SigningMapActivity extends BaseFragmentActivity implements LocationSource,
        AMapLocationListener{

    public Button tvLocation;
    public TextView tx_camera;
    public MapView  map;
    public CustomMapView mMapView;
    public RecyclerView mRecyclerView;
    private ArrayList<SigningDatil> mDatas;
    /**
     * Set again whenever a fix brings a new latitude. While true, the next successful fix
     * recentres the map and starts a new POI search.
     */
    private boolean isFirstLoc = true;
    private AMap aMap;
    public AMapLocationClient mLocationClient = null;
    public AMapLocationClientOption mLocationOption = null;
    /**
     * Current position. onCreate overwrites both values from the saved preferences, and each
     * successful fix updates them. poiSearch, poisConfirm and startLocation all read them.
     */
    private double lat = 0;
    private double lon = 116.3973823161;
    private String  cityCode ="";
    private ArrayList<SigningDatil> signingDate;
    private SigningDatil signingDatil;
    private SigningAdapter recycleAdapter;
    private float zoomlevel =15;
    /**
     * Set by the map through activate and cleared through deactivate. It receives fixes so the map
     * can draw its own location marker.
     */
    private LocationSource.OnLocationChangedListener mListener = null;
    /**
     * Target centre and radius in metres from the first entry of the singingDone event. They stay
     * 0 until that event arrives or if its list is empty, in which case isRange is true only at a
     * distance of 0.
     */
    private double  targetLon,targetLat,range;

    private SystemShare_ systemShare;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bpm_signing_map);
        mMapView  = (CustomMapView) findViewById(R.id.map);
        tvLocation = (Button) findViewById(R.id.tvLocation);
        tx_camera = (TextView) findViewById(R.id.tx_camera);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        systemShare = new SystemShare_(LiveBosApplication.getApplication());
        // Saved strings are parsed as doubles, so the map starts from the last known place before
        // any new fix arrives.
        lat = Double.parseDouble(systemShare.lat().get());
        lon = Double.parseDouble(systemShare.lon().get());
        mNavigatorTitle.setTitle(R.string.locationSelection);
        mNavigatorTitle.setRightBtnText(R.string.yes, new LBNavigatorTitle.MenuRightClick() {
                    @Override
                    public void onMenuRightClick(View v) {
                        // The title button confirms only after a list item is picked, since
                        // poisTitle is set only by the item click.
                        if(!StringUtils.isEmpty(poisTitle)){
                            poisConfirm();
                        }else{
                            showError(getResources().getString(R.string.choose_location));
                        }
                    }
        });
        mNavigatorTitle.setLeftBtnDrawable(R.drawable.bpm_back, new LBNavigatorTitle.MenuLeftClick() {
            @Override
            public void onMenuLeftClick(View view) {
                // A cancelled result makes SigningFrag.onActivityResult skip the camera step.
                SigningMapActivity.this.setResult(RESULT_CANCELED);
                SigningMapActivity.this.finish();
            }
        });

        tvLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startLocation();
            }
        });

        tx_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This path confirms even with nothing picked. poisConfirm then reports isGps as
                // false.
                poisConfirm();
            }
        });
        // MapView must receive onCreate before getMap. The lifecycle overrides below forward the
        // remaining callbacks it needs.
        mMapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mMapView.getMap();
            UiSettings ui = aMap.getUiSettings();
            // Registering this activity as the location source means the map calls activate, which
            // supplies mListener, once my-location is enabled below.
            aMap.setLocationSource(this);
            ui.setMyLocationButtonEnabled(false);
            ui.setZoomControlsEnabled(true);
            ui.setScaleControlsEnabled(true);
            aMap.setMyLocationEnabled(true);
        }
        location();
        //指定和标准范围
        SigningServer.getInstance().singingDone();
    }

    @Override
    public void onEventMainThread(EventData event) {
        super.onEventMainThread(event);
        if (event.getOp().equals("com.evvirio.bpm.app.sign.singingDone")) {
            signingDate = (ArrayList<SigningDatil>) event.get("signDates");
            if(!signingDate.isEmpty()){
                // Only the first returned entry is used, and its rangeNumber becomes the circle
                // radius in metres.
                signingDatil      = signingDate.get(0);
                targetLon = signingDatil.getLon();
                targetLat = signingDatil.getLat();
                range     = signingDatil.getRangeNumber();
                LatLng targetLatLng = new LatLng(targetLat, targetLon);
                aMap.addCircle(new CircleOptions().
                        center(targetLatLng).
                        radius(range).
                        fillColor(Color.argb(57, 120, 197, 242)).
                        strokeColor(Color.argb(255, 37, 127, 206)).
                        strokeWidth(1));
            }
        }
    }

    /**
     * 定位结果回调方法
     *
     * @param aMapLocation 位置信息类
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            if (aMapLocation.getErrorCode() == 0) {
                //定位成功回调信息，设置相关消息
                int locationType = aMapLocation.getLocationType();
                double nowLat = aMapLocation.getLatitude();
                // A fix only counts as new when the latitude differs or is still 0. For example,
                // from 30.10 a fix at 30.10 is ignored, while 30.12 recentres and searches again.
                // A change in longitude alone does not trigger this.
                if(lat != nowLat || lat == 0){
                    lat = nowLat;
                    isFirstLoc = true;
                }
                // cityCode limits the next POI search to the city of the latest fix.
                cityCode = aMapLocation.getCityCode();
                lon = aMapLocation.getLongitude();
                float accuracy = aMapLocation.getAccuracy();
                String address = aMapLocation.getAddress();

                String Country = aMapLocation.getCountry();//国家信息
                String province = aMapLocation.getProvince();//省信息
                String city = aMapLocation.getCity();//城市信息
                String district = aMapLocation.getDistrict();//城区信息
                String street = aMapLocation.getStreet();//街道信息
                String streetNum = aMapLocation.getStreetNum();//街道门牌号信息

                String cityCode = aMapLocation.getCityCode();//城市编码
                String adCode = aMapLocation.getAdCode();//地区编码
                String aoiName = aMapLocation.getAoiName();//获取当前定位点的AOI信息
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = new Date(aMapLocation.getTime());
                df.format(date);//定位时间
                if (isFirstLoc) {
                    //将地图移动到定位点
                    aMap.moveCamera(CameraUpdateFactory.zoomTo(zoomlevel));

                    lat = aMapLocation.getLatitude();
                    lon = aMapLocation.getLongitude();
                    aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(lat,lon)));
                    // This forwarding happens only inside the isFirstLoc branch, so the map's own
                    // marker is updated only when the latitude changes.
                    mListener.onLocationChanged(aMapLocation);//点击定位按钮 能够将地图的中心移动到定位点

                    Message msg = Message.obtain();
                    msg.what = 1;
                    // The search is posted through mHandler rather than called directly, so it
                    // runs on a later pass of the main looper.
                    mHandler.sendMessage(msg);


                    StringBuffer buffer = new StringBuffer();
                    buffer.append(aMapLocation.getCountry() + ""
                            + aMapLocation.getProvince() + ""
                            + aMapLocation.getCity() + ""
                            + aMapLocation.getProvince() + ""
                            + aMapLocation.getDistrict() + ""
                            + aMapLocation.getStreet() + ""
                            + aMapLocation.getStreetNum());

                    isFirstLoc = false;
                }
            } else {
                //显示错误信息ErrCode是错误码，errInfo是错误信息，详见错误码表。
                Log.e("地图错误","定位失败, 错误码:" + aMapLocation.getErrorCode() + ", 错误信息:"
                        + aMapLocation.getErrorInfo());
            }
        }
    }

    /**
     * 激活定位
     * @param onLocationChangedListener
     */
    @Override
            public void activate(OnLocationChangedListener onLocationChangedListener) {
                mListener = onLocationChangedListener;
    }


    /**
     * 停止定位
     */

    @Override
    public void deactivate() {
            mListener = null;
    }

    /**
     * This Handler has no looper argument, so it is tied to the looper of the thread that builds
     * the activity. Only what == 1 has an action.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    poiSearch();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private String poisTitle = null;

    private void poiSearch() {

        // The keyword is empty, so the search runs by category list alone, within cityCode.
        PoiSearch.Query query = new PoiSearch.Query("", "公司企业|地名地址信息|住宿服务|商务住宅|道路附属设施|公共设施", cityCode);
        //keyWord表示搜索字符串，
//        第二个参数表示POI搜索类型，二者选填其一，
//        cityCode表示POI搜索区域
        query.setPageSize(16);// 设置每页最多返回多少条poiItem
        query.setPageNum(0);//设置查询页码
        PoiSearch poiSearch = new PoiSearch(this, query);
        // The bound is a 2000-metre circle around the current lat/lon. A new search after moving
        // replaces the whole list.
        poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(lat, lon), 2000, true));
//        设置搜索区域为以当前位置为圆心，其周围2000米范围
        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult poiResult, int i) {
                // A failed or empty search leaves the previous list and selection in place.
                if (poiResult == null || poiResult.getPois() == null) {
                    return;
                }
                bindSelection(poiResult);
            }

            @Override
            public void onPoiItemSearched(PoiItem poiItem, int i) {

            }
        });//设置数据返回的监听器
        poiSearch.searchPOIAsyn();//开始搜索
    }

    /**
     * Each POI becomes one row, using its title as workInfoName and its area name as addrName. The
     * adapter is rebuilt, so any earlier selection and poisTitle no longer match a highlighted
     * row.
     */
    private void bindSelection(PoiResult poiResult) {

        ArrayList<SigningDatil> poiItems = new ArrayList<SigningDatil>();

        for (PoiItem poiItem : poiResult.getPois()) {
            SigningDatil signingDatils = new SigningDatil();
            signingDatils.setWorkInfoName(poiItem.getTitle());
            signingDatils.setAddrName(poiItem.getAdName());
            poiItems.add(signingDatils);
        }
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mRecyclerView.getContext()));
        mRecyclerView.setAdapter(recycleAdapter = new SigningAdapter(mRecyclerView.getContext(), poiItems ,R.layout.sign_list_item));
        recycleAdapter.notifyDataSetChanged();
        recycleAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                //高亮选中项，其余项恢复原样
                ArrayList<SigningDatil> mDatas = recycleAdapter.getmDatas();
                // poisTitle is the one value that enables the title-bar confirm and that sets
                // isGps.
                poisTitle = mDatas.get(position).getWorkInfoName();
                SigningDatil selectedDatil = new SigningDatil();
                selectedDatil = mDatas.get(position);
                // The chosen row gets the "SIGN_TITL" background marker and every other row has it
                // cleared. Each change is sent as a payload to notifyItemChanged so rows redraw
                // one by one.
                selectedDatil.setSignContainBg("SIGN_TITL");
                recycleAdapter.notifyItemChanged(position, selectedDatil);
                for (int i = 0; i < mDatas.size(); i++) {
                    if(i!=position){
                        SigningDatil otherDatil = new SigningDatil();
                        otherDatil = mDatas.get(i);
                        otherDatil.setSignContainBg(null);
                        recycleAdapter.notifyItemChanged(i, otherDatil);
                    }
                }
            }
        });
    }


    private void poisConfirm() {
        LatLng startP = new LatLng(lat, lon);
        LatLng endP = new LatLng(targetLat, targetLon);
        // The straight-line distance from the current position to the target is in metres. For
        // example, with range 300, 250.4 gives isRange true and 300.1 gives false.
        float distance = AMapUtils.calculateLineDistance(startP, endP);
        Bundle bundle = new Bundle();
        bundle.putString("addrName",poisTitle);
        if(StringUtils.isEmpty(poisTitle)){
            bundle.putBoolean("isGps",false);
        }else{
            bundle.putBoolean("isGps",true);
        }
        bundle.putDouble("lat",lat);
        bundle.putDouble("lon",lon);
        if(distance<=range){
            bundle.putBoolean("isRange",true);
        }else{
            bundle.putBoolean("isRange",false);
        }
        Intent intent = new Intent();
        // The bundle goes under "key", which is the extra SigningFrag reads with getBundleExtra.
        intent.putExtra("key",bundle);
        setResult(RESULT_OK,intent);
        finish();

    }
    /**
     * 定位
     *
     */
    private void location() {
        //初始化定位
        mLocationClient = new AMapLocationClient(LiveBosApplication.getApplication().getApplicationContext());
        //设置定位回调监听
        mLocationClient.setLocationListener(this);

        // High accuracy, continuous mode with a 2000 ms interval and mock locations disabled.
        // Fixes keep arriving in onLocationChanged until onDestroy stops the client.
        AMapLocationClientOption option = new AMapLocationClientOption();
        mLocationOption = option;
        //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //获取地址名
        mLocationOption.setNeedAddress(true);

        //连续定位
        mLocationOption.setOnceLocation(false);

        // 开启wifi扫描
        mLocationOption.setWifiActiveScan(true);

        //不允许模拟位置
        mLocationOption.setMockEnable(false);
        mLocationOption.setInterval(2000);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();
    }

    //更改地图中心到定位点
    private void startLocation(){
        if(null != mLocationClient){
            // Nothing new is requested here. It only moves the camera to the last stored lat/lon
            // at the fixed zoom, and only once the client exists.
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat,lon),zoomlevel));
        }
    }




    @Override
    public void onDestroy() {
        super.onDestroy();

        // The map view is destroyed first, then location updates are stopped and the client is
        // released.
        mMapView.onDestroy();
        mLocationClient.stopLocation();//停止定位
        mLocationClient.onDestroy();//销毁定位客户端。
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }
}
