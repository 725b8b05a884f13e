/*
 * Drives the board module, a list of tBlog records, end to end under Robolectric. The fixture
 * files give one user, one nav entry and two records. The test opens the module, checks the list
 * and opens the second record's page. It then turns commenting on through the page's script bridge
 * and sends a comment from the comment screen. Each step waits for the screen the step before it
 * opened, so the order matters. openModule and rowCount are also used by the portal tests in this
 * package.
 */
package com.evvirio.bpm.news;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.widget.LBListView;
import com.evvirio.bpm.main.ViewActivity_;
import com.evvirio.bpm.model.AppItem;
import com.evvirio.bpm.news.fragment.NewsDetailFragment;
import com.evvirio.bpm.news.fragment.NewsListFragment;
import com.evvirio.bpm.support.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewsBoardTest extends AppTest {

    @Override
    protected void writeData(File dir) throws IOException {
        write(dir, "config.json", "{appName:'Workflow', needValCode:false, pwdSalt:'s4lt', encryptLevel:'1', encryptType:0, hmacKey:''}");
        write(dir, "users.json", "[{uid:'1001', userId:'alice', userName:'Alice', password:'secret', photoCode:'7'}]");
        // The entry's type and objectName match what the test passes to openModule, and its
        // objectName is the key of the records file below.
        write(dir, "nav.json", "{nav:[{id:'1', type:'News', describe:'Board', objectName:'tBlog', properties:{}, url:'',"
                + " icon:'news'}], selectedScheme:'1'}");
        // Record ID 2 is the one the test opens, so its ID is what the page address and the
        // comment action carry.
        write(dir, "news-board.json", "{tBlog:[{ID:'1', Title:'Canteen opens', UID:'Alice', PubTime:'2026-12-01',"
                + " Comments:'0', Stick:'是', Body:'From Monday'}, {ID:'2', Title:'Fire drill', UID:'Bob',"
                + " PubTime:'2026-12-02', Comments:'3', Stick:'否', Body:'At noon'}]}");
    }

    /**
     * The screen reads the module from the "appitem" extra, with "type" set to 0. setup() runs the
     * whole start-up, so the body fragment exists when this returns. objectName may be null, as
     * the portal tests pass it.
     */
    static ViewActivity_ openModule(android.app.Application app, String type, String objectName) {
        AppItem item = new AppItem();
        item.setType(type);
        item.setDescribe("Module");
        item.setObjectName(objectName);
        Intent intent = new Intent(app, ViewActivity_.class);
        intent.putExtra("type", 0);
        intent.putExtra("appitem", item);
        return Robolectric.buildActivity(ViewActivity_.class, intent).setup().get();
    }

    /**
     * Counts only data rows, because the adapter also counts the list's header and footer views.
     * For example, 1 header, 2 records and 1 footer give 4 - 1 - 1 = 2. The adapter must already
     * be set.
     */
    static int rowCount(LBListView list) {
        ListView rows = list.getRefreshableView();
        return rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount();
    }

    @Test
    public void boardListsNewsOpensPageAndSendsComment() throws Exception {
        loggedIn();
        final ViewActivity_ view = openModule(app, "News", "tBlog");
        final NewsListFragment list = (NewsListFragment) view.getSupportFragmentManager().findFragmentById(R.id.flBody);
        final ListView rows = list.lvList.getRefreshableView();
        // The list loads from the server after start-up, so the rows appear only later.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.lvList.getRefreshableView().getAdapter() != null && rowCount(list.lvList) == 2;
            }
        });
        // The first list request names the table taken from the module's objectName.
        assertEquals("tBlog", server.getRequests("UIProcessor").get(0).get("Table"));
        // Adapter positions start after the header views, so first + 1 is the second record.
        int first = rows.getHeaderViewsCount();
        View row = rows.getAdapter().getView(first + 1, null, rows);
        assertEquals("Fire drill", ((TextView) row.findViewById(R.id.tvTitle)).getText().toString());
        // The click opens the detail inside the list fragment's own child manager, not the
        // activity's.
        rows.performItemClick(row, first + 1, 0);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildFragmentManager().findFragmentById(R.id.flBody) != null;
            }
        });
        NewsDetailFragment detail = (NewsDetailFragment) list.getChildFragmentManager().findFragmentById(R.id.flBody);
        WebView web = detail.newsWebView;
        // Only the prefix is checked, since the width parameter depends on the screen. The address
        // carries ID 2 of the clicked record.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(server.getUrl()
                + "/plugin/app.do?action=loadNewsBody&retType=page&ID=2&width="));
        // The page turns commenting on and quotes a text through the JavaScript bridge.
        Object bridge = shadowOf(web).getJavascriptInterface("LbBridgeProxy");
        // The bridge is only typed as Object here, so its handler entry is reached by reflection.
        Method call = bridge.getClass().getMethod("callHandler", String.class, String.class, String.class);
        call.setAccessible(true);
        // The actionUrl given here is where the comment screen later posts, as the addComment
        // request check below shows. The quote arrives as a JSON string literal, hence the escaped
        // quotes; the screen shows it without them.
        call.invoke(bridge, "enableComment", "{\"enabled\":true,\"actionUrl\":\"/plugin/app.do?action=addComment&ID=2\"}", null);
        call.invoke(bridge, "doQuote", "\"Bob wrote: at noon\"", null);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(view).peekNextStartedActivityForResult() != null;
            }
        });
        // The comment screen is started for a result from the module activity.
        ShadowActivity.IntentForResult started = shadowOf(view).getNextStartedActivityForResult();
        assertEquals(NewsCommentActivity_.class.getName(), started.intent.getComponent().getClassName());
        // Robolectric only records started intents, so the recorded intent is replayed in a new
        // controller.
        ActivityController<NewsCommentActivity_> screen = Robolectric.buildActivity(NewsCommentActivity_.class,
                started.intent).setup();
        final NewsCommentActivity_ comment = screen.get();
        EditText text = (EditText) comment.findViewById(R.id.etComment);
        assertEquals("Bob wrote: at noon", text.getText().toString());
        text.setText("Bob wrote: at noon. I will be there");
        // The title bar's right button sends the comment.
        comment.findViewById(R.id.title_right_btn).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return comment.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(comment).getResultCode());
        assertEquals("Bob wrote: at noon. I will be there",
                server.getRequests("plugin/app.do?action=addComment").get(0).get("CommentText"));
        close(screen);
        // The comment screen's result reaches the page, which loads again.
        detail.pbWaiting.setVisibility(View.GONE);
        shadowOf(view).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, detail.pbWaiting.getVisibility());
    }
}
