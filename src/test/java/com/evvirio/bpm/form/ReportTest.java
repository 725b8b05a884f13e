/*
 * Opens a Report nav item in ViewActivity_ and waits until the report fragment has downloaded its
 * file and hidden its progress bar. writeData puts a small PDF where form-reports.json names it,
 * so the test server can serve it. The test compares the saved file with those bytes. It also
 * checks the two UIProcessor requests the server recorded: first the layout, then the file
 * download. Finally it checks that the title is shown and that no failure toast appeared.
 */
package com.evvirio.bpm.form;

import android.view.View;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.main.ViewActivity_;
import com.evvirio.bpm.model.AppItem;
import com.evvirio.bpm.object.fragment.ReportFragment;
import com.evvirio.bpm.support.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The report screen of a menu item of type Report: its layout, then the report file it downloads
 * with the session's cookie.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportTest extends AppTest {

    /**
     * Minimal PDF bytes; the downloaded copy must equal them byte for byte.
     */
    private static final byte[] PDF = "%PDF-1.4\n%%EOF\n".getBytes(StandardCharsets.US_ASCII);

    @Override
    protected void writeData(File dir) throws IOException {
        write(dir, "config.json", ObjectListTest.CONFIG);
        write(dir, "users.json", ObjectListTest.USERS);
        write(dir, "nav.json", ObjectListTest.NAV);
        // The Sales entry's file path is relative to the data folder, and the test writes the
        // bytes to that same path.
        write(dir, "form-reports.json", "{Sales:{title:'Sales by month', file:'reports/sales-2026.pdf'}}");
        new File(dir, "reports").mkdirs();
        Files.write(new File(dir, "reports/sales-2026.pdf").toPath(), PDF);
    }

    @Test
    public void reportItemLoadsItsLayoutAndDownloadsTheFile() throws IOException {
        loggedIn();
        AppItem item = new AppItem();
        item.setType("Report");
        item.setDescribe("Sales");
        item.setObjectName("Sales");
        ViewActivity_ screen = Robolectric.buildActivity(ViewActivity_.class,
                ViewActivity_.intent(app).appItem(item).get()).setup().get();
        final ReportFragment report = (ReportFragment) screen.getSupportFragmentManager().findFragmentById(R.id.flBody);
        // With no external storage the file goes to the app's own Download folder.
        final File file = new File(screen.getFilesDir(), "Download/sales-2026.pdf");
        // Waiting for the progress bar to be gone as well as the file keeps the read from racing
        // the end of the download.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return file.isFile() && report.pbWaiting.getVisibility() == View.GONE;
            }
        });
        assertTrue(Arrays.equals(PDF, Files.readAllBytes(file.toPath())));
        // Request 0 asks for the layout with loadModel and the report UIMode. Request 1 is the
        // file download, marked with requestType "app".
        Map<String, String> layout = server.getRequests("UIProcessor").get(0);
        assertEquals("true", layout.get("loadModel"));
        assertEquals("UIMODE.REPORT", layout.get("UIMode"));
        assertEquals("app", server.getRequests("UIProcessor").get(1).get("requestType"));
        assertTrue(FormTest.shows(report.getView(), "Sales by month"));
        // The message checked here is the app's failure toast, which must not have been shown.
        assertFalse(ShadowToast.showedToast("获取报表文件失败!"));
    }
}
