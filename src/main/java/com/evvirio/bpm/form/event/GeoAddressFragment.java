/*
 * Keeps the picked address and the map marker in step: mark moves the single marker and the
 * camera, and pick builds the new Geoaddress and shows its text. A map tap sets address before its
 * reverse-geocode request returns, and each text change starts a place search. Both answers arrive
 * through the AMap listeners and are checked against the current state, so stale ones are dropped.
 * The MapView follows the fragment's lifecycle calls.
 */
package com.evvirio.bpm.form.event;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.fragment.BaseFragment;
import com.evvirio.bpm.common.widget.LBNavigatorTitle;
import com.evvirio.bpm.common.widget.LBSearch;
import com.evvirio.bpm.form.model.GeoCodingColumn;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

/**
 * Picks the address of a geocoding column on an AMap map: a tap on the map marks the point and
 * looks up its address, a search lists matching places, and a listed place marks its point.
 * Confirm hands the picked address back as extra "model".
 */
@EFragment(resName = "fragment_geo_address")
public class GeoAddressFragment extends BaseFragment implements LBNavigatorTitle.MenuRightClick,
        AMap.OnMapClickListener, GeocodeSearch.OnGeocodeSearchListener, PoiSearch.OnPoiSearchListener,
        LBSearch.SearchTextListener, AdapterView.OnItemClickListener {

    /** Zoom of a column that has no address yet. */
    private static final int DEFAULT_ZOOM = 15;

    @FragmentArg("column")
    public GeoCodingColumn column;

    @ViewById(resName = "mapView")
    public MapView mapView;

    @ViewById(resName = "lbsearch")
    public LBSearch lbSearch;

    @ViewById(resName = "tvAddress")
    public TextView tvAddress;

    @ViewById(resName = "lvList")
    public ListView lvList;

    private AMap aMap;
    private Marker marker;
    private GeocodeSearch geocodeSearch;
    private GeoAddressAdapter adapter;

    /** The address picked so far; starts as the column's own. */
    private GeoCodingColumn.Geoaddress address;

    @AfterViews
    public void afterViews() {
        mNavigatorTitle.setTitle(column.getTitle());
        // The MapView gets onCreate with no saved state; onResume, onPause and onDestroyView below
        // forward the remaining lifecycle calls to it.
        mapView.onCreate(null);
        aMap = mapView.getMap();
        geocodeSearch = new GeocodeSearch(getContext());
        geocodeSearch.setOnGeocodeSearchListener(this);
        adapter = new GeoAddressAdapter(getContext());
        lvList.setAdapter(adapter);
        // A disabled column only shows its address.
        if (column.isEnabled()) {
            mNavigatorTitle.setRightBtnText(R.string.ok, this);
            aMap.setOnMapClickListener(this);
            lbSearch.setOnSearchTextListener(this);
            lvList.setOnItemClickListener(this);
        } else {
            lbSearch.setVisibility(View.GONE);
        }
        GeoCodingColumn.Geoaddress given = column.getGeoaddress();
        if (given != null) {
            address = given;
            // A stored zoom of 0 or less falls back to DEFAULT_ZOOM, e.g. a saved zoom of 0 opens
            // at 15.
            mark(new LatLng(given.getLat(), given.getLng()), given.getZoom() > 0 ? given.getZoom() : DEFAULT_ZOOM);
            tvAddress.setText(given.getAddress());
        }
    }

    /** Moves the marker and the map to point. */
    private void mark(LatLng point, float zoom) {
        // Only one marker is ever created; every later pick moves it.
        if (marker == null) {
            marker = aMap.addMarker(new MarkerOptions().position(point));
        } else {
            marker.setPosition(point);
        }
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(point, zoom));
    }

    /** A new address at point, keeping the markers and creator of the column's address. */
    private GeoCodingColumn.Geoaddress pick(double lat, double lng, String text) {
        GeoCodingColumn.Geoaddress picked = new GeoCodingColumn.Geoaddress();
        if (address != null) {
            // Markers and creator carry over from the previous address, so repeated picks keep the
            // column's original values.
            picked.setMarkers(address.getMarkers());
            picked.setCreator(address.getCreator());
        }
        picked.setLat(lat);
        picked.setLng(lng);
        // Camera zoom is a float and is stored rounded, e.g. 15.6 becomes 16.
        picked.setZoom(Math.round(aMap.getCameraPosition().zoom));
        picked.setAddress(text);
        tvAddress.setText(text);
        return picked;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        mark(latLng, aMap.getCameraPosition().zoom);
        // The address text stays null until the reverse geocode answers, so onMenuRightClick
        // refuses a confirm made in between.
        address = pick(latLng.latitude, latLng.longitude, null);
        // 200 is the search radius around the point, and GeocodeSearch.AMAP is the coordinate type
        // the point is given in.
        geocodeSearch.getFromLocationAsyn(new RegeocodeQuery(
                new LatLonPoint(latLng.latitude, latLng.longitude), 200, GeocodeSearch.AMAP));
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int code) {
        if (code != AMapException.CODE_AMAP_SUCCESS || result == null || result.getRegeocodeAddress() == null) {
            showError("获取地址失败");
            return;
        }
        // Exact double comparison works below because the query point and address were both built
        // from the same latLng values.
        LatLonPoint point = result.getRegeocodeQuery().getPoint();
        // An answer for an earlier tap is dropped.
        if (address != null && point.getLatitude() == address.getLat() && point.getLongitude() == address.getLng()) {
            address.setAddress(result.getRegeocodeAddress().getFormatAddress());
            tvAddress.setText(address.getAddress());
            // Nearby places from the answer fill the list, so the user can pick a named place
            // close to the tap.
            adapter.setItems(result.getRegeocodeAddress().getPois());
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int code) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Blank or whitespace-only text starts no search and leaves the current list as it is.
        if (s.toString().trim().length() == 0) {
            return;
        }
        // The trimmed text is the keyword, with category and city left empty. Each change starts
        // its own search, so answers can arrive out of order.
        PoiSearch search = new PoiSearch(getContext(), new PoiSearch.Query(s.toString().trim(), "", ""));
        search.setOnPoiSearchListener(this);
        search.searchPOIAsyn();
    }

    @Override
    public void onPoiSearched(PoiResult result, int code) {
        if (code != AMapException.CODE_AMAP_SUCCESS || result == null) {
            showError("搜索地址失败");
            return;
        }
        // An answer for text the user has since changed is dropped.
        if (result.getQuery() == null || result.getQuery().getQueryString().equals(lbSearch.getText().trim())) {
            // A result that carries no query is accepted as it is.
            adapter.setItems(result.getPois());
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem item, int code) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PoiItem poi = adapter.getItem(position);
        LatLonPoint point = poi.getLatLonPoint();
        mark(new LatLng(point.getLatitude(), point.getLongitude()), aMap.getCameraPosition().zoom);
        String snippet = poi.getSnippet();
        // Text is the snippet followed directly by the title, e.g. "12 Main St" and "Library" give
        // "12 Main StLibrary". A missing or empty snippet uses the title alone.
        address = pick(point.getLatitude(), point.getLongitude(),
                snippet == null || snippet.isEmpty() ? poi.getTitle() : snippet + poi.getTitle());
    }

    @Override
    public void onMenuRightClick(View v) {
        // Also refuses right after a map tap whose geocode answer has not arrived or failed, since
        // the address text is still null then.
        if (address == null || address.getAddress() == null) {
            showWarning("请选择地址");
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("model", address);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        // The map pauses before the fragment and resumes after it, and it is destroyed with the
        // fragment's view.
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        mapView.onDestroy();
        super.onDestroyView();
    }
}
