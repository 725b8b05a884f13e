/*
 * Checks how web content is loaded. Every page must be loaded with four X- headers and have a
 * JSESSIONID cookie for its URL, read from the WebView shadow's record of the last load. Pages are
 * reached in three ways: ObjectViewManager on an AppItem, the nav of the main screen, and a
 * ViewActivity_ built straight from extras. The last test calls BpmWebView's bridge methods
 * directly and follows the toast, the file-view intent and the new fragment they produce.
 */
package com.evvirio.bpm.more;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.main.LiveBosMainActivity_;
import com.evvirio.bpm.main.ViewActivity_;
import com.evvirio.bpm.model.AppItem;
import com.evvirio.bpm.qr.fragment.BpmWebView;
import com.evvirio.bpm.react.ReactViewFragment;
import com.evvirio.bpm.webview.ObjectViewManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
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

    /**
     * Bytes of the served report; the file the view intent points at must hold exactly these.
     */
    private static final byte[] REPORT = "%PDF-1.4 report".getBytes();

    @Override
    protected void writeData(File dir) throws IOException {
        writeLoginData(dir);
        new File(dir, "more-files").mkdir();
        Files.write(new File(dir, "more-files/report.pdf").toPath(), REPORT);
    }

    /**
     * Builds ViewActivity_ from the intent and returns only once waitFor sees the newsWebView.
     */
    private ViewActivity_ open(Intent intent) {
        ViewActivity_ view = Robolectric.buildActivity(ViewActivity_.class, intent).setup().get();
        waitFor(() -> view.findViewById(R.id.newsWebView) != null);
        return view;
    }

    /**
     * Compares the shadow's last loaded URL and additional headers with the expected ones,
     * including version 1.0.0. The cookie store must also hold a JSESSIONID for that URL.
     */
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
        // A bare Activity hosts the call, so the next activity on its shadow is the one showObject
        // started.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ObjectViewManager.getInstance().showObject(host, item);
        ViewActivity_ view = open(shadowOf(host).getNextStartedActivity());
        // The expected address joins the server URL with the item's path minus its leading slash,
        // for example server URL plus pages/rules.html.
        assertLoadedWithSession((WebView) view.findViewById(R.id.newsWebView), server.getUrl() + "pages/rules.html");
    }

    /** A web tab of the nav reads its properties; a React cell of a grid opens its screen. */
    @Test
    public void webTabAndReactCellReadTheirProperties() throws IOException {
        // Tab 7 is a bpmWebView whose page, per main-nav.json, is /pages/site.html. Tab 8 is a
        // Launcher whose grid holds one React cell labelled Board.
        write(data, "nav.json", "{nav:[{id:'7', type:'bpmWebView', describe:'Site', properties:{hideHead:false,"
                + " hideUserInfo:true}, url:'', icon:'news'}, {id:'8', type:'Launcher', describe:'Apps', properties:{},"
                + " url:'', icon:'news'}], selectedScheme:'1'}");
        write(data, "main-nav.json", "{'7':[{url:'/pages/site.html'}], '8':[{id:'r', describe:'Board', icon:'news',"
                + " module:'React', object:'assets://board.bundle'}]}");
        // The value of loggedIn() is the intent the main activity is built with.
        LiveBosMainActivity_ main = Robolectric.buildActivity(LiveBosMainActivity_.class, loggedIn()).setup().get();
        BpmWebView site = (BpmWebView) main.getSupportFragmentManager().findFragmentById(R.id.flBody);
        WebView web = (WebView) site.getView().findViewById(R.id.newsWebView);
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertLoadedWithSession(web, server.getUrl() + "pages/site.html");
        assertEquals(View.GONE, site.getView().findViewById(R.id.winhead).getVisibility());

        // Clicking the second child of rgMain switches flBody to the Launcher tab. The wait needs
        // both the new fragment's view and the Board label inside it.
        main.rgMain.getChildAt(1).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.flBody).getView() != null
                && withText(main.getSupportFragmentManager().findFragmentById(R.id.flBody).getView(), "Board") != null);
        View cell = withText(main.getSupportFragmentManager().findFragmentById(R.id.flBody).getView(), "Board");
        // Climbs from the label up to the RecyclerView's direct child, so the click goes to the
        // whole grid item rather than its label.
        while (!(cell.getParent() instanceof RecyclerView)) {
            cell = (View) cell.getParent();
        }
        cell.performClick();
        // The cell's intent is taken from the application's shadow, not the main activity's.
        Intent open = shadowOf(app).getNextStartedActivity();
        ActivityController<ViewActivity_> board = Robolectric.buildActivity(ViewActivity_.class, open);
        // A device gives every app a native library folder; Robolectric leaves it null, which SoLoader reads.
        app.getApplicationInfo().nativeLibraryDir = new File(data, "lib").getPath();
        // setup may fail when React's native bridge loads; the catch accepts only that error, and
        // the fragment is checked either way.
        try {
            board.setup();
        } catch (UnsatisfiedLinkError e) {
            // React Native's .so files are Android-only: the screen got as far as loading React's native bridge.
            assertTrue(e.getMessage(), e.getMessage().contains("reactnativejni"));
        }
        // Even when setup stopped partway, flBody of the board screen must already hold a
        // ReactViewFragment whose visible header shows Board.
        ReactViewFragment react = (ReactViewFragment) board.get().getSupportFragmentManager().findFragmentById(R.id.flBody);
        assertEquals(View.VISIBLE, react.getView().findViewById(R.id.winhead).getVisibility());
        assertTrue(withText(react.getView().findViewById(R.id.winhead), "Board") != null);
    }

    /**
     * Depth-first search in child order that tests root first and returns the first TextView whose
     * text equals text exactly, or null. The loop condition also guards the ViewGroup cast, so a
     * plain View ends the search.
     */
    private static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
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
        // The view screen is built straight from extras here rather than through
        // ObjectViewManager, with the item's props holding hideHead.
        ViewActivity_ view = open(new Intent(app, ViewActivity_.class).putExtra("type", 0)
                .putExtra("appitem", item).putExtra("isAlone", true));
        assertLoadedWithSession((WebView) view.findViewById(R.id.newsWebView), server.getUrl() + "pages/tasks.html");
        BpmWebView page = (BpmWebView) view.getSupportFragmentManager().findFragmentById(R.id.flBody);

        // Bridge methods are called directly in Java, as the page's JavaScript would call them,
        // and a toast must start no activity.
        page.showToast("Saved");
        waitFor(() -> ShadowToast.showedToast("Saved"));
        assertNull(shadowOf(view).getNextStartedActivity());

        page.showLocalFile("/download?file=report.pdf&FileName=report.pdf");
        // The file-view intent may be started from the activity or from the application, so both
        // queues are checked, the activity's first.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null || shadowOf(view).peekNextStartedActivity() != null);
        Intent shown = shadowOf(view).getNextStartedActivity();
        if (shown == null) {
            shown = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_VIEW, shown.getAction());
        assertEquals("application/pdf", shown.getType());
        // The intent's data path is a local file, which must hold the served report bytes.
        assertArrayEquals(REPORT, Files.readAllBytes(new File(shown.getData().getPath()).toPath()));

        // openWindow must put a second BpmWebView into flBody. The wait ends when there is more
        // than one fragment and flBody no longer holds the first page.
        page.openWindow("/pages/task-7.html", "{title:'Task 7'}");
        waitFor(() -> view.getSupportFragmentManager().getFragments().size() > 1
                && view.getSupportFragmentManager().findFragmentById(R.id.flBody) != page);
        BpmWebView opened = (BpmWebView) view.getSupportFragmentManager().findFragmentById(R.id.flBody);
        waitFor(() -> opened.getView() != null);
        assertLoadedWithSession((WebView) opened.getView().findViewById(R.id.newsWebView),
                server.getUrl() + "pages/task-7.html");
    }
}
