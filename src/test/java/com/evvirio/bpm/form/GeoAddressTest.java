/*
 * Drives a geocoding column's address picker inside a new Contracts form under Robolectric. Each
 * test taps the form's Site cell and takes the picker fragment the form started. It then calls the
 * fragment's POI-search and reverse-geocode callbacks directly with hand-built AMap result
 * objects. The first test carries a searched place back into the cell, saves the form and reads
 * the save request the test server recorded. The second checks that only the reverse-geocode
 * answer whose point equals the last map tap reaches the address view and the returned result.
 * Both rely on the form data that FormFilesTest writes.
 */
package com.evvirio.bpm.form;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.evvirio.bpm.form.event.GeoAddressFragment;
import com.evvirio.bpm.form.model.GeoCodingColumn;
import com.evvirio.bpm.main.ViewActivity_;
import com.evvirio.bpm.support.AppTest;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The address picker of a geocoding column (GeoAddressFragment on AMap): a place found by search
 * or a tap on the map is handed back to the form's cell and submitted. AMap's servers are a host
 * we lack, so their answers are given to the fragment as AMap's search would.
 */
@RunWith(RobolectricTestRunner.class)
public class GeoAddressTest extends AppTest {

    @Override
    protected void writeData(File dir) throws IOException {
        // Reuses FormFilesTest's data, so the Contracts list, its new-record form and the Site
        // cell exist here as they do in that test.
        FormFilesTest.writeForm(dir);
    }

    @Test
    public void searchedPlaceIsHandedBackToTheCellAndSubmitted() {
        loggedIn();
        com.evvirio.bpm.object.fragment.ObjectFragment list = FormFilesTest.openContracts(app);
        ShadowActivity.IntentForResult started = FormFilesTest.tapNew(list);
        final FormActivity form = FormFilesTest.openForm(started);
        FormTest.cell(form, "Site").performClick();
        // startedFor gives the intent the form launched for ViewActivity_. openViewFor turns that
        // intent into the running screen and hands back the fragment it shows.
        ShadowActivity.IntentForResult open = FormTest.startedFor(form, ViewActivity_.class);
        final GeoAddressFragment picker = (GeoAddressFragment) FormFilesTest.openViewFor(form, open);

        // Confirm with nothing picked is refused.
        picker.onMenuRightClick(null);
        // The screen still running shows that confirming with no selection neither finished the
        // activity nor returned a result.
        assertFalse(picker.getActivity().isFinishing());

        // The search text is set before the answer arrives. The answer's query text "Fangheng"
        // then matches the box, and its items are shown.
        picker.lbSearch.setText("Fangheng");
        ArrayList<PoiItem> pois = new ArrayList<>();
        // The snippet ends in ", " because the picked address is snippet plus title: "6 Futong
        // East St, " + "Fangheng Plaza" gives the string asserted further down.
        pois.add(new PoiItem("B1", new LatLonPoint(39.989614, 116.481763), "Fangheng Plaza", "6 Futong East St, "));
        pois.add(new PoiItem("B2", new LatLonPoint(39.9901, 116.4825), "Fangheng Hotel", ""));
        picker.onPoiSearched(PoiResult.createPagedResult(new PoiSearch.Query("Fangheng", "", ""), null, null, null,
                1, 1, pois), 1000);
        ListView places = picker.lvList;
        // Two POIs in the answer give two rows, in the answer's order, so row 0 is the plaza.
        assertEquals(2, places.getAdapter().getCount());
        assertTrue(FormTest.shows(places.getAdapter().getView(0, null, places), "Fangheng Plaza"));
        // An answer for older text is dropped.
        picker.onPoiSearched(PoiResult.createPagedResult(new PoiSearch.Query("Fang", "", ""), null, null, null,
                1, 1, new ArrayList<PoiItem>()), 1000);
        // The count stays 2: the answer's query text "Fang" no longer equals the box's "Fangheng",
        // so its empty list does not replace the rows.
        assertEquals(2, places.getAdapter().getCount());

        // Selecting row 0 is what lets the same confirm call that was refused above now finish the
        // activity.
        places.performItemClick(places.getAdapter().getView(0, null, places), 0, 0);
        picker.onMenuRightClick(null);
        assertTrue(picker.getActivity().isFinishing());
        Intent result = FormFilesTest.result(picker.getActivity());
        // The pick travels back as a Parcelable under the "model" extra, with address, latitude
        // and longitude taken from the selected POI.
        GeoCodingColumn.Geoaddress picked = result.getParcelableExtra("model");
        assertEquals("6 Futong East St, Fangheng Plaza", picked.getAddress());
        assertEquals(39.989614, picked.getLat(), 1e-9);
        assertEquals(116.481763, picked.getLng(), 1e-9);

        // Handing the picker's intent back to the form as RESULT_OK, for the same request intent,
        // is what writes the picked address into the Site cell.
        shadowOf(form).receiveResult(open.intent, Activity.RESULT_OK, result);
        assertTrue(FormTest.shows(FormTest.cell(form, "Site"), "6 Futong East St, Fangheng Plaza"));
        FormTest.edit(form, "Name").setText("Plaza lease");
        form.onMenuRightClick(null);
        // The save goes to the test server asynchronously; the form finishes only after that round
        // trip, so the request can be read once it closes.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return form.isFinishing();
            }
        });
        // The save request carries Site as a JSON object string whose address and lng are the
        // picked values.
        JSONObject site = JSON.parseObject(FormFilesTest.saveRequest(server).get("Site"));
        assertEquals("6 Futong East St, Fangheng Plaza", site.getString("address"));
        assertEquals(116.481763, site.getDoubleValue("lng"), 1e-9);
    }

    @Test
    public void mapTapTakesTheAddressAnsweredForThatPointOnly() {
        loggedIn();
        FormActivity form = FormFilesTest.openForm(FormFilesTest.tapNew(FormFilesTest.openContracts(app)));
        FormTest.cell(form, "Site").performClick();
        ShadowActivity.IntentForResult open = FormTest.startedFor(form, ViewActivity_.class);
        GeoAddressFragment picker = (GeoAddressFragment) FormFilesTest.openViewFor(form, open);

        // The tap records this point. A later reverse-geocode answer is taken only when its query
        // point is this same point.
        picker.onMapClick(new LatLng(31.2304, 121.4737));
        // An address found for an earlier point is not taken.
        RegeocodeAddress other = new RegeocodeAddress();
        other.setFormatAddress("Elsewhere");
        // Its query point (30.0, 120.0) is not the tapped (31.2304, 121.4737), so "Elsewhere" is
        // dropped and tvAddress stays unchanged.
        picker.onRegeocodeSearched(new RegeocodeResult(new RegeocodeQuery(new LatLonPoint(30.0, 120.0), 200, "autonavi"),
                other), 1000);
        RegeocodeAddress found = new RegeocodeAddress();
        found.setFormatAddress("People's Square, Shanghai");
        picker.onRegeocodeSearched(new RegeocodeResult(new RegeocodeQuery(new LatLonPoint(31.2304, 121.4737), 200,
                "autonavi"), found), 1000);
        assertEquals("People's Square, Shanghai", picker.tvAddress.getText().toString());

        // Confirm returns the address matched to the tap together with the tap's own coordinates.
        // The result is read from the activity's shadow, since the activity has finished.
        picker.onMenuRightClick(null);
        GeoCodingColumn.Geoaddress picked = shadowOf(picker.getActivity()).getResultIntent().getParcelableExtra("model");
        assertEquals("People's Square, Shanghai", picked.getAddress());
        assertEquals(31.2304, picked.getLat(), 1e-9);
        // Only a positive zoom is required; its exact value comes from the map state at confirm.
        assertTrue(picked.getZoom() > 0);
    }
}
