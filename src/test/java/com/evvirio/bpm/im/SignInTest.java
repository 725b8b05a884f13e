/*
 * Drives the sign-in module end to end under Robolectric against the test server, using data that
 * writeData seeds: a config, two users, a nav with one signingIn item, and records for today and
 * one other day of this month. Each test reaches the day's screen through openSignIn. signHere
 * walks the place screen until a simulated GPS fix reaches its map and hands the answer back to
 * the sign-in screen. takePhoto answers the camera and crop requests with generated JPEG files,
 * and lastOf reads back what the app posted to the signingIn action. The tests cover today's list,
 * photo sign-in inside and outside the allowed area, and the month calendar with its map mode.
 */
package com.evvirio.bpm.im;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.widget.LBNavigatorTitle;
import com.evvirio.bpm.main.LiveBosMainActivity_;
import com.evvirio.bpm.main.ViewActivity_;
import com.evvirio.bpm.sign.SigningDateMapActivity;
import com.evvirio.bpm.sign.SigningFrag;
import com.evvirio.bpm.sign.SigningMapActivity;
import com.evvirio.bpm.sign.fragment.SigningCameraFragment;
import com.evvirio.bpm.sign.fragment.SigningDateCountFragment;
import com.evvirio.bpm.support.AppTest;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sign-in: the day's records, the place from the device's GPS fix, the photo sign-in the stand-in
 * receives, the month's calendar and the day's map.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AppTest {

    /**
     * Taken once per test instance; writeData's record days and the assertions both format this
     * same value, so they agree on what today is.
     */
    private final Date today = new Date();
    /** Another day of this month, with a record of its own. */
    private final Date otherDay = dayOfMonth(Calendar.getInstance().get(Calendar.DAY_OF_MONTH) == 1 ? 2 : 1);

    /**
     * Keeps the current year, month and time of day and replaces only the day. otherDay uses it
     * with 2 on the 1st and 1 on any other day, so it is always in this month and never today.
     */
    private static Date dayOfMonth(int day) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, day);
        return c.getTime();
    }

    /**
     * Builds a fresh formatter on each call, in the default locale and time zone, so the day keys
     * written into the data and those asserted later follow the same rules.
     */
    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * Records for uid 1001 are one today and two on otherDay under work units 11 and 12. The uid
     * 1002 record today must stay out of 1001's list, which is why openSignIn waits for exactly
     * one row.
     */
    @Override
    protected void writeData(File dir) throws IOException {
        write(dir, "config.json", "{appName:'Workflow', needValCode:false, pwdSalt:'s4lt', encryptLevel:'1',"
                + " encryptType:0, hmacKey:''}");
        write(dir, "users.json", "[{uid:'1001', userId:'alice', userName:'Alice', password:'secret', photoCode:'7'},"
                + " {uid:'1002', userId:'bob', userName:'Bob', password:'secret', photoCode:'8'}]");
        write(dir, "nav.json", "{nav:[{id:'1', type:'signingIn', describe:'Sign in', properties:{}, url:'', icon:'news'}],"
                + " selectedScheme:'1'}");
        // Day keys use yyyyMMdd. The single range is centred at 30.0/120.0 with a 3000 radius, and
        // the two workInfo entries are the units offered on the camera page.
        write(dir, "im-sign.json", "{ranges:[{lat:'30.0', lon:'120.0', range:'3000'}],"
                + " workInfo:[{id:'11', name:'Head office'}, {id:'12', name:'Site B'}], records:["
                + "{uid:'1001', day:'" + format("yyyyMMdd", today) + "', signingTime:'08:58', addrName:'Gate 1',"
                + " lat:30.0, lon:120.0, workInfo:'11'},"
                + " {uid:'1001', day:'" + format("yyyyMMdd", otherDay) + "', signingTime:'09:01', addrName:'Gate 2',"
                + " lat:30.01, lon:120.01, workInfo:'11'},"
                + " {uid:'1001', day:'" + format("yyyyMMdd", otherDay) + "', signingTime:'18:05', addrName:'Site B',"
                + " lat:30.02, lon:120.02, workInfo:'12'},"
                + " {uid:'1002', day:'" + format("yyyyMMdd", today) + "', signingTime:'07:00', addrName:'Bob gate',"
                + " lat:30.0, lon:120.0, workInfo:'11'}]}");
    }

    /** Opens sign-in as its nav item does; returns the screen once today's records show. */
    private ViewActivity_ openSignIn() throws Exception {
        // Logs in before building the screen. The screen's intent comes from ImData.module with
        // the nav item's type and label.
        loggedIn();
        ViewActivity_ sign = Robolectric.buildActivity(ViewActivity_.class, ImData.module("signingIn", "Sign in"))
                .setup().get();
        // Exactly one row means only today's record for the logged-in uid is listed, without the
        // other user's record or otherDay's two.
        waitForRows(sign, 1);
        return sign;
    }

    private static void waitForRows(final Activity screen, final int rows) {
        waitFor(() -> hasRows(screen, rows));
    }

    /**
     * Returns false until both the list and its adapter exist, so it can be polled before the
     * screen inflates. The count must match exactly, so a list with more rows keeps the caller
     * waiting.
     */
    private static boolean hasRows(Activity screen, int rows) {
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerview);
        return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == rows;
    }

    /**
     * The row comes from ImData.row; the TextView with the given id is read inside that row.
     */
    private static String rowText(RecyclerView list, int position, int id) {
        return ((TextView) ImData.row(list, position).findViewById(id)).getText().toString();
    }

    /** Taps the title bar button showing text. */
    private static void tapTitle(Activity screen, String text) {
        // Looks only at the direct children of the title bar and clicks the first visible TextView
        // whose text matches exactly. If none matches, the test fails with the missing text in the
        // message.
        ViewGroup bar = (ViewGroup) screen.findViewById(R.id.winhead);
        for (int i = 0; i < bar.getChildCount(); i++) {
            View v = bar.getChildAt(i);
            if (v.isShown() && v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no title button " + text);
    }

    /** A fix as a device's GPS gives it (with satellites and altitude). */
    private void gpsFix(double lat, double lon) {
        // The fix carries accuracy, altitude, a satellite count in its extras, and both wall-clock
        // and elapsed-realtime times set to now, so it reads as a fresh GPS fix. simulateLocation
        // delivers it to the listeners registered on the shadowed LocationManager.
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(5);
        l.setAltitude(12);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        Bundle extras = new Bundle();
        extras.putInt("satellites", 8);
        l.setExtras(extras);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
    }

    /**
     * Taps sign, lets the place screen get the device at lat/lon and confirms a photo sign-in
     * there; returns the place screen's answer after handing it to the sign-in screen.
     */
    private Bundle signHere(ViewActivity_ sign, double lat, double lon) throws Exception {
        sign.findViewById(R.id.sign_img_btn).performClick();
        // The sign button must start SigningMapActivity for a result. The same request intent is
        // used both to build that screen and later to route its answer back.
        ShadowActivity.IntentForResult started = shadowOf(sign).getNextStartedActivityForResult();
        assertEquals(SigningMapActivity.class.getName(), started.intent.getComponent().getClassName());
        SigningMapActivity map = Robolectric.buildActivity(SigningMapActivity.class, started.intent).setup().get();
        // Waits until the place screen holds a positive allowed range (3000 with this data) before
        // any fix is sent.
        waitFor(() -> allowedRange(map) > 0);
        // The map centres on each new fix; AMap turns GPS positions into its own datum, a few
        // hundred metres off.
        int i = 0;
        // Sends a fix every simulated second until the camera target's latitude is within 0.01
        // degrees of the requested one. After 60 rounds the assertion fails the test. The real 50
        // ms sleep gives work off the main looper time to run between rounds.
        while (Math.abs(map.mMapView.getMap().getCameraPosition().target.latitude - lat) > 0.01) {
            assertTrue("no fix reached the map", i++ < 60);
            gpsFix(lat, lon);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(50);
        }
        // Tapping tx_camera must finish the place screen with RESULT_OK. Its result intent carries
        // the place bundle under "key".
        map.findViewById(R.id.tx_camera).performClick();
        assertTrue(map.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
        Intent answer = shadowOf(map).getResultIntent();
        // Passes the answer back through the original request intent, then idles the main looper
        // so the sign-in screen has handled it before the bundle is returned.
        shadowOf(sign).receiveResult(started.intent, Activity.RESULT_OK, answer);
        shadowOf(Looper.getMainLooper()).idle();
        return answer.getBundleExtra("key");
    }

    /** The radius of the allowed area the place screen has (not shown in a view). */
    private static double allowedRange(SigningMapActivity map) {
        // range is private and not shown in any view, so it is read by reflection. If the field is
        // renamed, getDeclaredField throws and the test fails with an AssertionError.
        try {
            java.lang.reflect.Field range = SigningMapActivity.class.getDeclaredField("range");
            range.setAccessible(true);
            return range.getDouble(map);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The camera answers with a photo, then the crop screen with its square. */
    private void takePhoto(ViewActivity_ sign, RecyclerView slots, int slot) throws Exception {
        // The platform asks the media store about the camera's output file.
        Robolectric.setupContentProvider(com.evvirio.bpm.main.MainDrawerTest.MediaStand.class, MediaStore.AUTHORITY);
        // Tapping a slot must ask for ACTION_IMAGE_CAPTURE. No camera runs, so a 64x48 JPEG is
        // written at the requested output Uri and RESULT_OK is returned with no data. The app must
        // then ask for a crop of that same Uri, which is answered the same way with a 48x48 square
        // at the crop's own output.
        ImData.row(slots, slot).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(sign).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        jpeg((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), 64, 48);
        shadowOf(sign).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = shadowOf(sign).getNextStartedActivityForResult();
        assertEquals(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.intent.getData());
        jpeg((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), 48, 48);
        shadowOf(sign).receiveResult(crop.intent, Activity.RESULT_OK, null);
    }

    /**
     * Writes a solid-colour JPEG at quality 90 and creates missing parent directories first. It
     * treats uri.getPath() as a local file path, so it suits only file Uris.
     */
    private static void jpeg(Uri uri, int w, int h) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff336699);
        File file = new File(uri.getPath());
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /**
     * Tests tell which page is showing by the type of the fragment in flBody.
     */
    private Fragment body(ViewActivity_ screen) {
        return screen.getSupportFragmentManager().findFragmentById(R.id.flBody);
    }

    /**
     * Scans every recorded signingIn request and keeps the last one whose type matches. It returns
     * null when none matches, which the out-of-range test relies on before any submit.
     */
    private Map<String, String> lastOf(String type) {
        Map<String, String> found = null;
        for (Map<String, String> r : server.getRequests("plugin/app.do?action=signingIn")) {
            found = type.equals(r.get("type")) ? r : found;
        }
        return found;
    }

    private Map<String, String> lastSubmit() {
        return lastOf("submit");
    }

    @Test
    public void signInTabOfTheMainScreenShowsTodaysRecordWithNoSecondAsk() {
        // The main screen's sign-in tab should load today's single record with one signingIn
        // request only, and its first row must be laid out with a positive height.
        LiveBosMainActivity_ main = Robolectric.buildActivity(LiveBosMainActivity_.class, loggedIn()).setup().get();
        waitForRows(main, 1);
        assertEquals(1, server.getRequests("plugin/app.do?action=signingIn").size());
        assertTrue(((RecyclerView) main.findViewById(R.id.recyclerview)).getChildAt(0).getHeight() > 0);
    }

    @Test
    public void signsInAtTheDevicesPlaceWithAPhoto() throws Exception {
        final ViewActivity_ sign = openSignIn();
        assertEquals("Alice", ((TextView) sign.findViewById(R.id.tx_user)).getText().toString());
        RecyclerView records = (RecyclerView) sign.findViewById(R.id.recyclerview);
        assertEquals("Gate 1", rowText(records, 0, R.id.tv_num));
        assertEquals("08:58", rowText(records, 0, R.id.tv_time));

        // The device is about 1 km from the allowed centre, inside its 3 km.
        Bundle place = signHere(sign, 30.005, 120.005);
        // The returned latitude is checked only to within 0.05 of the range centre, because the
        // map's position can differ from the raw fix.
        assertEquals(30.0, place.getDouble("lat"), 0.05);
        assertTrue(place.getBoolean("isRange"));
        assertFalse(place.getBoolean("isGps"));
        // Once the place answer is handled, the body switches to the camera page.
        assertTrue(body(sign) instanceof SigningCameraFragment);

        // The unit list is filled from workInfo. Clicking row 1 (Site B) selects id 12, which must
        // come back as workInfo in the submission.
        final RecyclerView units = (RecyclerView) sign.findViewById(R.id.taskRecyclerView);
        waitFor(() -> units.getAdapter() != null);
        assertEquals(2, units.getAdapter().getItemCount());
        assertEquals("Site B", rowText(units, 1, R.id.radio_task));
        ImData.row(units, 1).performClick();

        RecyclerView slots = (RecyclerView) sign.findViewById(R.id.cameraRecyclerView);
        takePhoto(sign, slots, 0);
        ((EditText) sign.findViewById(R.id.edit_rmarks)).setText("Visiting site B");
        // The title button labelled 确定 submits the photo sign-in.
        tapTitle(sign, "确定");
        waitForToast(sign.getString(R.string.submit_successfully));

        // In the last submit, isRange and isGps are sent as strings, the remark travels as
        // BpmComments, photos holds the photo count, and addrName is a fixed label rather than the
        // place name.
        Map<String, String> sent = lastSubmit();
        assertEquals("true", sent.get("isRange"));
        assertEquals("false", sent.get("isGps"));
        assertEquals("拍照签到", sent.get("addrName"));
        assertEquals("12", sent.get("workInfo"));
        assertEquals("Visiting site B", sent.get("BpmComments"));
        assertEquals("1", sent.get("photos"));

        // Back on the day's screen, with the new record, and nothing left behind it.
        assertTrue(body(sign) instanceof SigningFrag);
        // After a successful submit the day's list shows two rows, with the new photo sign-in
        // second, and no fragment is left on the back stack.
        waitForRows(sign, 2);
        assertEquals("拍照签到", rowText((RecyclerView) sign.findViewById(R.id.recyclerview), 1, R.id.tv_num));
        assertEquals(0, sign.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void signInAwayFromTheAreaNeedsAPhotoAndIsSentOutOfRange() throws Exception {
        final ViewActivity_ sign = openSignIn();
        // About 14 km from the allowed centre.
        assertFalse(signHere(sign, 30.1, 120.1).getBoolean("isRange"));

        // Confirming without a photo shows the uploadPhoto toast, leaves no dialog showing and
        // sends no submit.
        tapTitle(sign, "确定");
        assertTrue(ShadowToast.showedToast(sign.getString(R.string.uploadPhoto)));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, lastSubmit());
        // A second try without a photo is refused the same way.
        tapTitle(sign, "确定");

        // With a photo the out-of-range sign-in goes through. It is sent with isRange false, and
        // workInfo "0" because no unit was picked.
        takePhoto(sign, (RecyclerView) sign.findViewById(R.id.cameraRecyclerView), 0);
        tapTitle(sign, "确定");
        waitForToast(sign.getString(R.string.submit_successfully));
        assertEquals("false", lastSubmit().get("isRange"));
        assertEquals("0", lastSubmit().get("workInfo"));
        // Counts every submit-type request; exactly one shows that the two refused taps sent
        // nothing.
        int submits = 0;
        for (Map<String, String> r : server.getRequests("plugin/app.do?action=signingIn")) {
            submits += "submit".equals(r.get("type")) ? 1 : 0;
        }
        assertEquals(1, submits);
    }

    @Test
    public void monthCalendarFlagsSignedDaysAndTheMapShowsThePickedDay() throws Exception {
        ViewActivity_ sign = openSignIn();
        // tx_count opens another ViewActivity_ whose className extra names the generated calendar
        // fragment, and the test builds that screen from the same intent.
        sign.findViewById(R.id.tx_count).performClick();
        Intent open = shadowOf(sign).getNextStartedActivity();
        assertEquals("com.evvirio.bpm.sign.fragment.SigningDateCountFragment_", open.getStringExtra("className"));
        final ViewActivity_ count = Robolectric.buildActivity(ViewActivity_.class, open).setup().get();
        final SigningDateCountFragment calendar = (SigningDateCountFragment) body(count);
        MaterialCalendarView view = (MaterialCalendarView) count.findViewById(R.id.signCalenderView);
        // Waits both for today's single row and for two dotted days, since the list and the
        // calendar marks can arrive at different times.
        waitFor(() -> hasRows(count, 1) && dotted(view).size() == 2);
        // Day numbers are compared as a sorted set of "d" strings, so order and dots repeated on
        // shared calendar pages do not matter.
        assertEquals(new java.util.TreeSet<>(java.util.Arrays.asList(format("d", otherDay), format("d", today))),
                dotted(view));
        // The month query must carry the current month as yyyyMM.
        waitFor(() -> lastOf("month") != null);
        assertEquals(format("yyyyMM", today), lastOf("month").get("month"));

        // The user picks the other day with records.
        calendar.onDateSelected(view, CalendarDay.from(otherDay), true);
        waitForRows(count, 2);
        assertEquals("Gate 2", rowText((RecyclerView) count.findViewById(R.id.recyclerview), 0, R.id.tv_num));

        // The map-mode title button starts SigningDateMapActivity for a result, and the test
        // builds that screen from the request intent.
        tapTitle(count, "地图模式");
        ShadowActivity.IntentForResult started = shadowOf(count).getNextStartedActivityForResult();

        SigningDateMapActivity map = Robolectric.buildActivity(SigningDateMapActivity.class, started.intent).setup().get();
        // The map's title is the picked day as yyyy-MM-dd. Both the card pager and the roll list
        // hold one item per record of that day, two here.
        assertEquals(format("yyyy-MM-dd", otherDay), titleOf(map));
        ViewPager cards = (ViewPager) map.findViewById(R.id.vp_content);
        assertEquals(2, cards.getAdapter().getCount());
        assertEquals(2, ((RecyclerView) map.findViewById(R.id.rollRecycle)).getAdapter().getItemCount());
        // The calendar-mode button closes the map with RESULT_OK.
        tapTitle(map, "日历模式");
        assertTrue(map.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
    }

    /** The day numbers the calendar marks with a dot (its pages share some days). */
    private static java.util.Set<String> dotted(View view) {
        // Walks the view tree recursively. A TextView counts when its text is Spanned and carries
        // at least one DotSpan, and then its whole text is added, so the cell's text is expected
        // to be the bare day number.
        java.util.Set<String> days = new java.util.TreeSet<>();
        if (view instanceof TextView && ((TextView) view).getText() instanceof android.text.Spanned) {
            android.text.Spanned text = (android.text.Spanned) ((TextView) view).getText();
            if (text.getSpans(0, text.length(), com.prolificinteractive.materialcalendarview.spans.DotSpan.class).length > 0) {
                days.add(text.toString());
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                days.addAll(dotted(((ViewGroup) view).getChildAt(i)));
            }
        }
        return days;
    }

    private static String titleOf(Activity screen) {
        // Takes the title bar's last child as the title text. The cast fails with
        // ClassCastException if winhead is not an LBNavigatorTitle.
        ViewGroup bar = (LBNavigatorTitle) screen.findViewById(R.id.winhead);
        return ((TextView) bar.getChildAt(bar.getChildCount() - 1)).getText().toString();
    }
}
