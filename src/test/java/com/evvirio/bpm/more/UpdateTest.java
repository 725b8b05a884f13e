/*
 * Robolectric tests of the app update. writeData seeds login data, a config whose latestVersion is
 * 2.0.0, and the APK bytes under more-files. startedUpgrade drains the services the app has
 * started and returns the last UpgradeService intent with a given flag, which the test then runs
 * by hand with Robolectric.buildService. The results are checked in the "upgrade"
 * SharedPreferences, the update popup, the DownloadManager request, and the install intent sent
 * after the completion broadcast. pointDownloadAtServer has to run before the check reads
 * config.json.
 */
package com.evvirio.bpm.more;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.PopupWindow;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.service.UpgradeService;
import com.evvirio.bpm.setting.ConfigAcitivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The update: the check at start and from settings (changeVersion), the popup and the download.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest extends MoreTest {

    /**
     * The download test reads the file back through its download URL and compares it with these
     * bytes.
     */
    private static final byte[] APK = "new app".getBytes();

    @Override
    protected void writeData(File dir) throws IOException {
        writeLoginData(dir);
        // The download URL is written with the literal text URL in front, and
        // pointDownloadAtServer later replaces it with server.getUrl().
        write(dir, "config.json", "{appName:'Workflow', needValCode:false, pwdSalt:'s4lt', encryptLevel:'1',"
                + " encryptType:0, hmacKey:'', latestVersion:{code:2, version:'2.0.0', name:'app-2.0.0.apk',"
                + " message:'Faster forms', downloadUrl:'" + "URL" + "download?file=app-2.0.0.apk'}}");
        new File(dir, "more-files").mkdir();
        // The server answers download?file=app-2.0.0.apk from this file.
        Files.write(new File(dir, "more-files/app-2.0.0.apk").toPath(), APK);
    }

    /** The download address names the stand-in, known only once it runs. */
    private void pointDownloadAtServer() throws IOException {
        File config = new File(data, "config.json");
        String text = new String(Files.readAllBytes(config.toPath()), "UTF-8");
        // Rewrites every occurrence of the text URL in the config file already on disk.
        write(data, "config.json", text.replace("URL", server.getUrl()));
    }

    /** The device is on a mobile network, so the popup warns of the download's cost. */
    private void onMobileNetwork() {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        // The shadow sets no type name, so this field is set by reflection to what getTypeName
        // should return.
        ReflectionHelpers.setField(info, "mTypeName", "MOBILE");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    /** The last UpgradeService start with the given flag. */
    private Intent startedUpgrade(String flag) {
        Intent found = null;
        Intent next;
        // Reading empties the queue of started services. A later call therefore sees only newer
        // starts, and the last matching intent wins.
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            if (UpgradeService.class.getName().equals(next.getComponent().getClassName())
                    && next.getBooleanExtra(flag, false)) {
                found = next;
            }
        }
        // Fails the test when no UpgradeService start carried the flag.
        assertNotNull(found);
        return found;
    }

    private SharedPreferences upgrade() {
        return app.getSharedPreferences("upgrade", Context.MODE_PRIVATE);
    }

    @Test
    public void startCheckStoresTheNewerVersion() throws IOException {
        pointDownloadAtServer();
        // The check intent is the one the app started when the test began, taken before loggedIn.
        Intent check = startedUpgrade("upgrade");
        loggedIn();
        // The service is created and sent the start command by hand, with start id 1.
        Robolectric.buildService(UpgradeService.class, check).create().startCommand(0, 1);
        waitFor(() -> upgrade().getBoolean("upgrade", false));
        assertEquals("2.0.0", upgrade().getString("version", null));
        // The key name "descriptoin" is the one the preferences hold.
        assertEquals("Faster forms", upgrade().getString("descriptoin", null));
        // The check sends version 1.0.0; the config offers 2.0.0, so there is something newer.
        assertEquals("1.0.0", server.getRequests("BPMServlet/AppService?action=changeVersion").get(0).get("version"));
    }

    @Test
    public void settingsCheckShowsThePopupAndTheServiceDownloadsAndInstalls() throws Exception {
        pointDownloadAtServer();
        // Set before settings open, so the popup shows its cost warning in tvTip.
        onMobileNetwork();
        ConfigAcitivity_ config = openSettings();
        config.mCVUpdateAppNow.performClick();
        // The click runs the check again, and it finishes when the preferences hold the "upgrade"
        // key.
        waitFor(() -> upgrade().contains("upgrade"));
        // The check has no form fields and still goes out as a POST.
        List<String> methods = server.getMethods("BPMServlet/AppService?action=changeVersion");
        // Only the last recorded method is checked, because the check that ran at start may also
        // have been recorded.
        assertEquals("POST", methods.get(methods.size() - 1));
        waitFor(() -> shadowOf(app).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals(View.VISIBLE, popup.getContentView().findViewById(R.id.tvTip).getVisibility());
        assertTrue(((android.widget.TextView) popup.getContentView().findViewById(R.id.tvContent)).getText()
                .toString().contains("Faster forms"));
        // The popup's two choices have their words.
        assertEquals(app.getString(R.string.update_now),
                ((android.widget.TextView) popup.getContentView().findViewById(R.id.tvUpdate)).getText().toString());
        assertTrue(((android.widget.TextView) popup.getContentView().findViewById(R.id.tvNextTime)).length() > 0);

        // Tapping update closes the popup and starts UpgradeService with the downloadUpgrade flag.
        popup.getContentView().findViewById(R.id.tvUpdate).performClick();
        assertFalse(popup.isShowing());
        Intent download = startedUpgrade("downloadUpgrade");
        ServiceController<UpgradeService> service = Robolectric.buildService(UpgradeService.class, download)
                .create().startCommand(0, 1);

        // The device's download manager fetches the file.
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadow = shadowOf(manager);
        assertEquals(1, shadow.getRequestCount());
        // The service keeps the id the DownloadManager gave it in its downloadId field. The
        // request is looked up by that id.
        long id = ReflectionHelpers.getField(service.get(), "downloadId");
        DownloadManager.Request request = shadow.getRequest(id);
        // The request goes to the config's downloadUrl, after pointDownloadAtServer's rewrite.
        assertEquals(server.getUrl() + "download?file=app-2.0.0.apk", shadowOf(request).getUri().toString());
        File target = new File(shadowOf(request).getDestination().getPath());
        assertEquals("app-2.0.0.apk", target.getName());
        // The download manager here fetches nothing, so the test fetches the URL itself and writes
        // the result to the request's destination.
        target.getParentFile().mkdirs();
        try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        assertArrayEquals(APK, Files.readAllBytes(target.toPath()));
        // The completion broadcast carries the request id. That is what makes the service start
        // the install screen.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The install intent opens the downloaded file with the APK MIME type.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(target.getName(), install.getData().getLastPathSegment());
        // Destroying the service ends its lifecycle after the install has been checked.
        service.destroy();
    }

    @Test
    public void settingsCheckWithNothingNewerSaysSo() throws IOException {
        // Here the config offers 1.0.0, the same version the check sends, so nothing is newer.
        write(data, "config.json", "{appName:'Workflow', needValCode:false, pwdSalt:'s4lt', encryptLevel:'1',"
                + " encryptType:0, hmacKey:'', latestVersion:{version:'1.0.0'}}");
        ConfigAcitivity_ config = openSettings();
        config.mCVUpdateAppNow.performClick();
        // Waits for whichever comes first, a toast or any stored preference, before waiting for
        // the key itself.
        waitFor(() -> ShadowToast.getLatestToast() != null || !upgrade().getAll().isEmpty());
        waitFor(() -> upgrade().contains("upgrade"));
        // The stored flag is false and no popup was shown.
        assertFalse(upgrade().getBoolean("upgrade", true));
        assertEquals(null, shadowOf(app).getLatestPopupWindow());
    }
}
