/*
 * Robolectric tests that drive the main screen's drawer in LiveBosMainActivity_ against the test
 * server and JSON files that writeData seeds. Each test opens the activity with the loggedIn()
 * intent, acts on one drawer control and then checks three things: the views, AppSession and the
 * requests the server recorded. The photo tests feed the camera, crop and chooser results back by
 * hand through the shadow activity, writing the cropped file themselves before the final result.
 * The scheme test keeps the ActivityController and reads the tabs through it each time. The work
 * that follows a click may finish later, so several checks poll with waitFor or waitForToast.
 */
package com.evvirio.bpm.main;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.widget.NavButton;
import com.evvirio.bpm.common.widget.NavigatorTab;
import com.evvirio.bpm.helper.AppSession;
import com.evvirio.bpm.login.server.LoginTicketDao;
import com.evvirio.bpm.support.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 5: the drawer shows the user, changes the photo, switches the scheme and logs out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class MainDrawerTest extends AppTest {

    /**
     * Seeds one user whose photo code is '7' and two schemes: scheme '1' has one tab and scheme
     * '2' has two. The tests below count on these sizes and values.
     */
    @Override
    protected void writeData(File dir) throws IOException {
        write(dir, "config.json", "{appName:'Workflow', needValCode:false, pwdSalt:'s4lt', encryptLevel:'1',"
                + " encryptType:0, hmacKey:''}");
        // The photo tests assert that the session's photo code is no longer this '7' once an
        // upload succeeds.
        write(dir, "users.json", "[{uid:'1001', userId:'alice', userName:'Alice', password:'secret', photoCode:'7'}]");
        write(dir, "nav.json", "{nav:[{id:'1', type:'portal', describe:'Home', properties:{}, url:'', icon:'news'}],"
                + " selectedScheme:'1'}");
        write(dir, "main-nav.json", "{'1':[], '2':[], '3':[]}");
        // Scheme '2' lists Site before Tasks with two nav entries. choosingASchemeRebuildsTheTabs
        // expects exactly that count and order in both getMain() and the rebuilt tabs.
        write(dir, "main-schemes.json", "{selectedScheme:'1', schemes:[{id:'1', name:'Office', nav:[{id:'1',"
                + " type:'portal', describe:'Home', properties:{}, url:'', icon:'news'}]},"
                + " {id:'2', name:'Field', nav:[{id:'2', type:'portal', describe:'Site', properties:{}, url:'', icon:'news'},"
                + " {id:'3', type:'portal', describe:'Tasks', properties:{}, url:'', icon:'news'}]}]}");
    }

    /** Answers the platform's scan of a file with the file's own Uri. */
    public static class MediaStand extends android.content.ContentProvider {
        /**
         * Puts the same file Uri under both Intent.EXTRA_STREAM and the key "uri", so a caller
         * gets it under either key.
         */
        @Override
        public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            android.os.Bundle out = new android.os.Bundle();
            // arg is taken as a file path, so the answer is a file: Uri of that path whether or
            // not the file exists yet.
            Uri uri = Uri.fromFile(new File(arg));
            out.putParcelable(Intent.EXTRA_STREAM, uri);
            out.putParcelable("uri", uri);
            return out;
        }

        /**
         * Returning true lets Robolectric.setupContentProvider register the provider; call is the
         * only operation here that returns any data, and the rest answer null or 0.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, android.content.ContentValues values, String s, String[] a) {
            return 0;
        }
    }

    private LiveBosMainActivity_ openMain() {
        // setup() takes the activity through create, start and resume, so its views and drawer are
        // in place when this returns.
        return Robolectric.buildActivity(LiveBosMainActivity_.class, loggedIn()).setup().get();
    }

    @Test
    public void drawerShowsUserAndChangesPhotoFromCamera() throws Exception {
        // The device's media store, which the platform asks about a camera's output file.
        Robolectric.setupContentProvider(MediaStand.class, MediaStore.AUTHORITY);
        LiveBosMainActivity_ main = openMain();
        assertEquals("alice", ((TextView) main.findViewById(R.id.tvUid)).getText().toString());
        assertEquals("Alice", ((TextView) main.findViewById(R.id.tvUsername)).getText().toString());

        // The camera request has to be taken off the queue before its result is fed back. The
        // activity answers RESULT_OK with null data by starting the crop.
        main.getPictureFromCamera();
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LiveBosMainActivity.CAMERA, camera.requestCode);
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);

        ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LiveBosMainActivity.CROP, crop.requestCode);
        // The crop works on a file: Uri, and it names the output file in EXTRA_OUTPUT.
        assertEquals("file", crop.intent.getData().getScheme());
        Uri cropped = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // No crop app runs here, so the test writes bytes into the crop's output file itself
        // before reporting RESULT_OK. Without them the upload has nothing to send.
        Files.write(new File(cropped.getPath()).toPath(), "cropped-photo".getBytes("UTF-8"));
        shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, null);

        waitForToast("上传成功");
        // Exactly one upload request: the camera result alone sent nothing, and only the finished
        // crop did.
        assertEquals(1, server.getRequests("plugins/app/userPhoto").size());
        assertNotEquals("7", AppSession.getInstance().getUser().getPhotoCode());
    }

    @Test
    public void drawerChangesPhotoFromGallery() throws Exception {
        LiveBosMainActivity_ main = openMain();
        // A tap on the header photo opens the popup whose entries pick the photo source.
        main.findViewById(R.id.ivHeader).performClick();
        android.widget.PopupWindow choice = shadowOf(app).getLatestPopupWindow();
        MainWorkTest.withText(choice.getContentView(), "从相册选择").performClick();
        // Picking an entry closes the popup and starts an activity for a result, which is fed back
        // just below.
        assertTrue(!choice.isShowing());

        // A pick left without a picture uploads nothing.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED,
                null);
        // Nothing is uploaded after a cancelled pick.
        assertEquals(0, server.getRequests("plugins/app/userPhoto").size());

        // Calling getPictureFromPhotoLibrary directly starts a chooser under request code CROP,
        // not a separate pick code. The gallery intent itself sits inside it under EXTRA_INTENT.
        main.getPictureFromPhotoLibrary();
        ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LiveBosMainActivity.CROP, chooser.requestCode);
        Intent gallery = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // The gallery crops the picked picture into the file it was given.
        Uri cropped = gallery.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(cropped.getPath()).toPath(), "gallery-photo".getBytes("UTF-8"));
        // The result goes back on the chooser's intent with the CROP code. This is the step that
        // makes the activity upload the file written just above.
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, null);

        waitForToast("上传成功");
        // The new code is also the server's file name, so photos/<code>.png under the data folder
        // holds the uploaded bytes.
        String code = AppSession.getInstance().getUser().getPhotoCode();
        assertNotEquals("7", code);
        // The server keeps the upload as the user's new photo.
        assertEquals("gallery-photo", new String(Files.readAllBytes(new File(data, "photos/" + code + ".png").toPath()),
                "UTF-8"));
    }

    @Test
    public void choosingASchemeRebuildsTheTabs() {
        // The controller is kept so the tab checks below go through screen.get() each time, not
        // through the main reference taken here.
        final org.robolectric.android.controller.ActivityController<LiveBosMainActivity_> screen =
                Robolectric.buildActivity(LiveBosMainActivity_.class, loggedIn()).setup();
        final LiveBosMainActivity_ main = screen.get();
        final RecyclerView schemes = (RecyclerView) main.findViewById(R.id.llMenu);
        // The scheme list fills in after the loadSchemes answer arrives. Its two rows match the
        // two schemes in main-schemes.json.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return schemes.getAdapter() != null && schemes.getChildCount() == 2;
            }
        });
        // Row 1 is the second scheme in the file, the one with id '2'.
        assertEquals("Field", ((TextView) schemes.getChildAt(1).findViewById(R.id.tvName)).getText().toString());
        // The scheme list's call has no form fields and still goes out as a POST.
        assertEquals("POST", server.getMethods("plugin/app.do?action=loadSchemes").get(0));
        schemes.getChildAt(1).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The click sends loadScheme, and the session's main nav is replaced once the
                // answer comes back. Two entries means scheme '2' has been taken up.
                return AppSession.getInstance().getAppConfig().getMain().size() == 2;
            }
        });
        assertEquals("2", server.getRequests("plugin/app.do?action=loadScheme").get(0).get("schemeID"));
        assertEquals("Site", AppSession.getInstance().getAppConfig().getMain().get(0).getDescribe());
        // The screen is built again with the new scheme's tabs.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The tabs are looked up again on every poll, since the screen rebuilds its views
                // after the scheme changes.
                NavigatorTab tabs = (NavigatorTab) screen.get().findViewById(R.id.rgMain);
                return tabs.getChildCount() == 2 && "Site".equals(((NavButton) tabs.getChildAt(0)).getText().toString());
            }
        });
        NavigatorTab tabs = (NavigatorTab) screen.get().findViewById(R.id.rgMain);
        // The tabs keep the nav order of the scheme: Site first, Tasks second.
        assertEquals("Tasks", ((NavButton) tabs.getChildAt(1)).getText().toString());
    }

    /** The weather line shows what ImUtils.initWeather reports from the location and weather services. */
    @Test
    public void weatherLineShowsTheReportAndHidesWithoutOne() {
        LiveBosMainActivity_ main = openMain();
        com.evvirio.bpm.common.EventData report = new com.evvirio.bpm.common.EventData("initWeather ");
        // StepName carries the location line and TaskDate the weather line.
        report.put("StepName", "HangzhouXihu");
        report.put("TaskDate", "21℃  Sunny");
        com.evvirio.bpm.common.EventHelper.post(report);
        // The event is handled on the main looper, so the looper is idled before the views are
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("HangzhouXihu", ((TextView) main.findViewById(R.id.txLocation)).getText().toString());
        assertEquals("21℃  Sunny", ((TextView) main.findViewById(R.id.txWeather)).getText().toString());
        com.evvirio.bpm.common.EventData none = new com.evvirio.bpm.common.EventData("initWeather ");
        none.put("StepName", "HangzhouXihu");
        // The second report has no TaskDate. It hides the location line as well, even though a
        // StepName is still given.
        com.evvirio.bpm.common.EventHelper.post(none);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(android.view.View.GONE, main.findViewById(R.id.txWeather).getVisibility());
        assertEquals(android.view.View.GONE, main.findViewById(R.id.txLocation).getVisibility());
    }

    @Test
    public void logoutDropsTicketAndSessionAndOpensLogin() {
        LiveBosMainActivity_ main = openMain();
        // Logout starts here.
        main.findViewById(R.id.btnExit).performClick();
        // The ticket is already gone right after the click, without any waiting.
        assertNull(new LoginTicketDao().getLoginTicketInfo());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals("com.evvirio.bpm.app.action.BPMlogin", next.getAction());
        assertTrue(main.isFinishing());
        // The logout.do request goes out in the background, so it is polled for. Exactly one is
        // expected.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.getRequests("logout.do").size() == 1;
            }
        });
    }
}
