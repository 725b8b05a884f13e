/*
 * Tests the portal module, opened with type "news" and no objectName. Its one tab holds r1, a
 * plain news with two attachments, and r2, an image news with two images and two comments. Every
 * test starts from openPortal, which fills view and portal, then reaches each further screen by
 * replaying the intent the screen before it started. sent() reads back the requests the server
 * field recorded, to check what each action posted.
 */
package com.evvirio.bpm.news;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.widget.LBListView;
import com.evvirio.bpm.common.widget.LBSearch;
import com.evvirio.bpm.form.event.MultiFileFragment;
import com.evvirio.bpm.main.ViewActivity_;
import com.evvirio.bpm.news.fragment.BpmNewsDetailFragment;
import com.evvirio.bpm.news.fragment.NewsBPMFragment;
import com.evvirio.bpm.news.fragment.NewsChildFragment;
import com.evvirio.bpm.support.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The BPM_News portal's image gallery, comment list, search and a news item's attachments.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsPortalPagesTest extends AppTest {

    @Override
    protected void writeData(File dir) throws IOException {
        write(dir, "config.json", "{appName:'Workflow', needValCode:false, pwdSalt:'s4lt', encryptLevel:'1', encryptType:0, hmacKey:''}");
        write(dir, "users.json", "[{uid:'1001', userId:'alice', userName:'Alice', password:'secret', photoCode:'7'},"
                + " {uid:'1002', userId:'bob', userName:'Bob', password:'x', photoCode:'8'}]");
        write(dir, "nav.json", "{nav:[{id:'1', type:'news', describe:'News', properties:{}, url:'', icon:'news'}],"
                + " selectedScheme:'1'}");
        // r2 starts with like 4 and two comments; the gallery test raises these to 5 and 3.
        // Comment c2 has uid 1001, the same uid as the first user, and it is the one the delete
        // test removes. r1's file with fileid 12 is the one whose download address is checked.
        write(dir, "news-portal.json", "{tabs:[{id:'t1', name:'Company', url:''}], news:["
                + "{id:'r1', tab:'t1', model:1, type:1, title:'Quarter results', newsid:'n1', comm:0, click:5, like:0,"
                + " tag:'[]', publishDate:'2026-12-01', publishUser:'Bob', digest:'d', previewImage:'', imageRecords:[],"
                + " atta:[{fileid:11, name:'report.pdf', id:'f11'}, {fileid:12, name:'figures.xlsx', id:'f12'}],"
                + " isComment:true, isAnonymousComment:false, body:'<p>Up</p>'},"
                + "{id:'r2', tab:'t1', model:2, type:2, title:'Summer party', newsid:'n2', comm:0, click:9, like:4,"
                + " tag:'[{name:\"fun\"}]', publishDate:'2026-12-02', publishUser:'Bob', digest:'', previewImage:'',"
                + " imageRecords:[{image:'501', content:'Stage'}, {image:'502', content:'Band'}], atta:[],"
                + " isComment:true, isAnonymousComment:false, body:'',"
                + " comments:[{id:'c1', uid:'1002', userName:'Bob', photo:'8', date:'2026-12-02 10:00', comment:'Great photos'},"
                + " {id:'c2', uid:'1001', userName:'Alice', photo:'7', date:'2026-12-02 11:00', comment:'I was there'}]}]}");
    }

    /** The last UIProcessor request whose param has the value. */
    private Map<String, String> sent(String param, String value) {
        // Every request is scanned and a later match replaces an earlier one, so the last match
        // wins. Null comes back when none matches, and the caller's get() then fails with a
        // NullPointerException, not an assertion.
        Map<String, String> found = null;
        for (Map<String, String> each : server.getRequests("UIProcessor")) {
            if (value.equals(each.get(param))) {
                found = each;
            }
        }
        return found;
    }

    /**
     * Throws ClassCastException if the id is not a TextView.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(android.app.Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /**
     * Builds a fresh row view from the adapter at the header-offset index. This is not the view on
     * screen, so clicking it only runs the listeners the adapter set on it.
     */
    private static View row(LBListView list, int index) {
        ListView rows = list.getRefreshableView();
        return rows.getAdapter().getView(rows.getHeaderViewsCount() + index, null, rows);
    }

    /**
     * Goes through the list's item click, with the same header-offset position the row was built
     * for.
     */
    private static void tapRow(LBListView list, int index) {
        ListView rows = list.getRefreshableView();
        rows.performItemClick(row(list, index), rows.getHeaderViewsCount() + index, 0);
    }

    /**
     * Both are set only by openPortal, so the other helpers and tests need it to have run first.
     */
    private ViewActivity_ view;
    private NewsBPMFragment portal;

    /** Logs in, opens the portal module and waits for the first tab's two news. */
    private LBListView openPortal() throws IOException {
        loggedIn();
        view = NewsBoardTest.openModule(app, "news", null);
        portal = (NewsBPMFragment) view.getSupportFragmentManager().findFragmentById(R.id.flBody);
        // Waiting for the tab first makes sure the tab page fragment exists before get(0) reads
        // it.
        waitFor(() -> portal.tabLayout.getTabCount() == 1);
        final NewsChildFragment first = (NewsChildFragment) portal.getChildFragmentManager().getFragments().get(0);
        waitFor(() -> first.getView() != null && NewsBoardTest.rowCount(
                (LBListView) first.getView().findViewById(R.id.pull_refresh_list)) == 2);
        return (LBListView) first.getView().findViewById(R.id.pull_refresh_list);
    }

    /** Taps the image news row, which opens the gallery. */
    private ImageViewActivity openGallery() throws IOException {
        // Row 1 is r2, the image news. The row view is clicked directly, so the adapter's own
        // click listener opens the gallery.
        row(openPortal(), 1).performClick();
        waitFor(() -> shadowOf(view).peekNextStartedActivity() != null);
        Intent started = shadowOf(view).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(ImageViewActivity.class, started).setup().get();
    }

    @Test
    public void galleryShowsImagesAndTakesLikeAndComment() throws IOException {
        final ImageViewActivity gallery = openGallery();
        // The current position is shown from 1 and the total with a leading slash: 2 images give
        // "1" and "/2". The comment count, 2, comes from r2's comments list.
        assertEquals("1", text(gallery, R.id.imageView_current_tv));
        assertEquals("/2", text(gallery, R.id.imageView_total_tv));
        assertEquals("2", text(gallery, R.id.btnCommentNumber));
        // The like goes to the news record shown.
        gallery.findViewById(R.id.btnPraise).performClick();
        // The like count goes from 4 to 5 once the server answers.
        waitFor(() -> "5".equals(text(gallery, R.id.btnPraise)));
        assertEquals("r2", sent("operate", "News.Like").get("ID"));
        assertTrue(gallery.findViewById(R.id.images_vp).getHeight() > 0);
        assertFalse(gallery.findViewById(R.id.sendBtn).isShown());
        gallery.findViewById(R.id.btnComment).performClick();
        // Anonymous comments are not allowed on this news.
        assertTrue(gallery.findViewById(R.id.sendBtn).isShown());
        assertFalse(gallery.findViewById(R.id.common_checkBox).isShown());
        ((TextView) gallery.findViewById(R.id.tvEdit)).setText("Lovely band");
        gallery.findViewById(R.id.sendBtn).performClick();
        // The comment count goes from 2 to 3 after the submit.
        waitFor(() -> "3".equals(text(gallery, R.id.btnCommentNumber)));
        Map<String, String> comment = sent("action", "submit");
        assertEquals("r2", comment.get("ID"));
        assertEquals("Lovely band", comment.get("comment"));
    }

    @Test
    public void commentListDeletesOnlyOwnComment() throws IOException {
        final ImageViewActivity gallery = openGallery();
        gallery.findViewById(R.id.btnCommentNumber).performClick();
        ShadowActivity.IntentForResult started = shadowOf(gallery).getNextStartedActivityForResult();
        // The comment list is started for a result with request code 911, which the gallery uses
        // to take the deleted count back.
        assertEquals(911, started.requestCode);
        ActivityController<CommentsActivity> screen = Robolectric.buildActivity(CommentsActivity.class, started.intent).setup();
        final LBListView list = (LBListView) screen.get().findViewById(R.id.pull_refresh_list);
        waitFor(() -> NewsBoardTest.rowCount(list) == 2);
        View bob = row(list, 0);
        View mine = row(list, 1);
        assertEquals("Great photos", text(bob, R.id.tvMore));
        // Only the logged-in user's own comment gets a delete button.
        assertEquals(View.GONE, bob.findViewById(R.id.tvDelete).getVisibility());
        mine.findViewById(R.id.tvDelete).performClick();
        // Deleting asks for confirmation in a popup, whose own button sends the delete.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btnDelete).performClick();
        waitFor(() -> NewsBoardTest.rowCount(list) == 1);
        assertEquals("Bob", text(row(list, 0), R.id.tvUser));
        assertEquals("c2", sent("action", "delete").get("cid"));
        // Back hands the number deleted to the gallery, which lowers its count.
        screen.get().onBackPressed();
        // Robolectric does not deliver results by itself, so the list's result code and intent are
        // handed to the gallery. Its count then drops from 2 to 1.
        shadowOf(gallery).receiveResult(started.intent, shadowOf(screen.get()).getResultCode(),
                shadowOf(screen.get()).getResultIntent());
        close(screen);
        assertEquals("1", text(gallery, R.id.btnCommentNumber));
    }

    @Test
    public void searchFindsNewsAndOpensItsDetailReadyForComments() throws IOException {
        openPortal();
        // The title bar's search button.
        ((ViewGroup) portal.getView().findViewById(R.id.winhead)).getChildAt(1).performClick();
        Intent started = shadowOf(view).getNextStartedActivity();
        final NewsSearchActivity search = Robolectric.buildActivity(NewsSearchActivity.class, started).setup().get();
        ((LBSearch) search.findViewById(R.id.lbsearch)).setText("Quarter");
        final LBListView found = (LBListView) search.findViewById(R.id.pull_refresh_list);
        waitFor(() -> found.getRefreshableView().getAdapter() != null && NewsBoardTest.rowCount(found) == 1);
        assertEquals("portal-token", sent("EVENT_SOURCE", "SEARCH").get("Token"));
        tapRow(found, 0);
        waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
        Intent open = shadowOf(search).getNextStartedActivity();
        final BpmNewsDetailFragment detail = (BpmNewsDetailFragment) Robolectric.buildActivity(ViewActivity_.class, open)
                .setup().get().getSupportFragmentManager().findFragmentById(R.id.flBody);
        // The detail page loads by newsid n1, while the like and comment actions use the record id
        // r1.
        assertEquals(server.getUrl() + "UIProcessor?Table=BPM_News&EVENT_SOURCE=LOAD_DETAIL&ID=n1",
                shadowOf(detail.newsWebView).getLastLoadedUrl());
        // The news takes comments, so the detail offers the comment button.
        assertEquals(View.VISIBLE, detail.btnComment.getVisibility());
        detail.btnComment.performClick();
        detail.tvEdit.setText("Good quarter");
        detail.sendBtn.performClick();
        // r1 starts with comm 0, so one comment shows "1".
        waitFor(() -> "1".equals(detail.btnCommentNumber.getText().toString()));
        assertEquals("r1", sent("action", "submit").get("ID"));
        // The comment reloads the search, which shows the news with its comment.
        waitFor(() -> NewsBoardTest.rowCount(found) == 1 && ((com.evvirio.bpm.model.mould.BpmNews) found.getRefreshableView()
                .getAdapter().getItem(found.getRefreshableView().getHeaderViewsCount())).getComm() == 1);

        // A search with no match empties the list.
        ((LBSearch) search.findViewById(R.id.lbsearch)).setText("Nothing");
        waitFor(() -> NewsBoardTest.rowCount(found) == 0);
    }

    @Test
    public void detailListsAttachmentsWithTheirDownloadAddress() throws IOException {
        // Row 0 is r1, the news with the attachments.
        tapRow(openPortal(), 0);
        waitFor(() -> view.getSupportFragmentManager().findFragmentById(R.id.flBody) instanceof BpmNewsDetailFragment);
        BpmNewsDetailFragment detail = (BpmNewsDetailFragment) view.getSupportFragmentManager().findFragmentById(R.id.flBody);
        // The button shows r1's attachment count, 2.
        assertEquals("2", detail.btnFollow.getText().toString());
        detail.btnFollow.performClick();
        Intent files = shadowOf(view).getNextStartedActivity();
        ViewActivity_ list = Robolectric.buildActivity(ViewActivity_.class, files).setup().get();
        MultiFileFragment multi = (MultiFileFragment) list.getSupportFragmentManager().findFragmentById(R.id.flBody);
        // The file list has no header views, so adapter positions index the files directly.
        assertEquals(2, multi.lvList.getAdapter().getCount());
        View second = multi.lvList.getAdapter().getView(1, null, multi.lvList);
        assertEquals("figures.xlsx", text(second, R.id.tvFilename));
        multi.lvList.performItemClick(second, 1, 0);
        Intent file = shadowOf(list).getNextStartedActivity();
        assertTrue(file.getStringExtra("className").endsWith("FileViewFragment_"));
        // The address uses the file's fileid 12, not its id string f12.
        assertEquals(server.getUrl() + "OperateProcessor?Table=BPM_News&operate=News.Download&Token=portal-token&fileid=12",
                file.getStringExtra("actionUrl"));
    }

    @Test
    public void pageCommentsThroughItsScriptBridge() throws Exception {
        tapRow(openPortal(), 0);
        waitFor(() -> view.getSupportFragmentManager().findFragmentById(R.id.flBody) instanceof BpmNewsDetailFragment);
        BpmNewsDetailFragment detail = (BpmNewsDetailFragment) view.getSupportFragmentManager().findFragmentById(R.id.flBody);
        Object bridge = shadowOf(detail.newsWebView).getJavascriptInterface("LbBridgeProxy");
        java.lang.reflect.Method call = bridge.getClass().getDeclaredMethod("callHandler", String.class, String.class, String.class);
        call.setAccessible(true);
        // Here the handler opens the comment screen with a plain start, not for a result. The
        // quote and actionUrl arrive unchanged as the "BpmComments" and "url" extras.
        call.invoke(bridge, "enableComment", "{\"enabled\":true,\"actionUrl\":\"/comment.do\"}", "");
        call.invoke(bridge, "doQuote", "\"Well said\"", "");
        waitFor(() -> shadowOf(view).peekNextStartedActivity() != null);
        Intent comment = shadowOf(view).getNextStartedActivity();
        assertEquals("Well said", comment.getStringExtra("BpmComments"));
        assertEquals("/comment.do", comment.getStringExtra("url"));
    }
}
