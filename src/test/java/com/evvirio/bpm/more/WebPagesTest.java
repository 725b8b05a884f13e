package com.evvirio.bpm.more;

import android.app.Activity;
import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.main.ViewActivity_;
import com.evvirio.bpm.model.AppItem;
import com.evvirio.bpm.qr.fragment.BpmWebView;
import com.evvirio.bpm.webview.ObjectViewManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Web pages: WebFragment and BpmWebView load their address with the app's headers and session
 * cookie; BpmWebView's JavaScript bridge does what the page asks.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest extends MoreTest {

    private static final byte[] REPORT = "%PDF-1.4 report".getBytes();

    @Override
    protected void writeData(File dir) throws IOException {
        writeLoginData(dir);
        new File(dir, "more-files").mkdir();
        Files.write(new File(dir, "more-files/report.pdf").toPath(), REPORT);
    }

    private ViewActivity_ open(Intent intent) {
        ViewActivity_ view = Robolectric.buildActivity(ViewActivity_.class, intent).setup().get();
        waitFor(() -> view.findViewById(R.id.newsWebView) != null);
        return view;
    }

    private void assertLoadedWithSession(WebView web, String url) {
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        Map<String, String> headers = shadowOf(web).getLastAdditionalHttpHeaders();
        assertEquals("android-app", headers.get("X-Client-Name"));
        assertEquals("1.0.0", headers.get("X-Client-Version"));
        assertEquals("app", headers.get("X-Request-Type"));
        assertEquals("html", headers.get("X-PT"));
        assertTrue(CookieManager.getInstance().getCookie(url).contains("JSESSIONID="));
    }

    @Test
    public void webItemLoadsItsPageInTheSession() {
        loggedIn();
        AppItem item = new AppItem();
        item.setType("WebView");
        item.setDescribe("Rules");
        item.setUrl("/pages/rules.html");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ObjectViewManager.getInstance().showObject(host, item);
        ViewActivity_ view = open(shadowOf(host).getNextStartedActivity());
        assertLoadedWithSession((WebView) view.findViewById(R.id.newsWebView), server.getUrl() + "pages/rules.html");
    }

    @Test
    public void pageBridgeShowsToastsOpensWindowsAndFiles() throws IOException {
        loggedIn();
        AppItem item = new AppItem();
        item.setType("bpmWebView");
        item.setDescribe("Tasks");
        item.setUrl("/pages/tasks.html");
        HashMap<String, String> props = new HashMap<>();
        props.put("hideHead", "false");
        item.setProps(props);
        ViewActivity_ view = open(new Intent(app, ViewActivity_.class).putExtra("type", 0)
                .putExtra("appitem", item).putExtra("isAlone", true));
        assertLoadedWithSession((WebView) view.findViewById(R.id.newsWebView), server.getUrl() + "pages/tasks.html");
        BpmWebView page = (BpmWebView) view.getSupportFragmentManager().findFragmentById(R.id.flBody);

        page.showToast("Saved");
        waitFor(() -> ShadowToast.showedToast("Saved"));
        assertNull(shadowOf(view).getNextStartedActivity());

        page.showLocalFile("/download?file=report.pdf&FileName=report.pdf");
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null || shadowOf(view).peekNextStartedActivity() != null);
        Intent shown = shadowOf(view).getNextStartedActivity();
        if (shown == null) {
            shown = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_VIEW, shown.getAction());
        assertEquals("application/pdf", shown.getType());
        assertArrayEquals(REPORT, Files.readAllBytes(new File(shown.getData().getPath()).toPath()));

        page.openWindow("/pages/task-7.html", "{title:'Task 7'}");
        waitFor(() -> view.getSupportFragmentManager().getFragments().size() > 1
                && view.getSupportFragmentManager().findFragmentById(R.id.flBody) != page);
        BpmWebView opened = (BpmWebView) view.getSupportFragmentManager().findFragmentById(R.id.flBody);
        waitFor(() -> opened.getView() != null);
        assertLoadedWithSession((WebView) opened.getView().findViewById(R.id.newsWebView),
                server.getUrl() + "pages/task-7.html");
    }
}
