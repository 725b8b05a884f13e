/*
 * Tests the portal with two tabs and three news built by news(): r1 and r2 in tab t1, r3 in t2.
 * All three take comments, including anonymous ones. The single test checks the tabs and the first
 * tab's list, then opens r2's detail. There it likes the news and posts an anonymous comment, and
 * checks each request through sent().
 */
package com.evvirio.bpm.news;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.widget.LBListView;
import com.evvirio.bpm.main.ViewActivity_;
import com.evvirio.bpm.news.fragment.BpmNewsDetailFragment;
import com.evvirio.bpm.news.fragment.NewsBPMFragment;
import com.evvirio.bpm.news.fragment.NewsChildFragment;
import com.evvirio.bpm.support.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewsPortalTest extends AppTest {

    @Override
    protected void writeData(File dir) throws IOException {
        write(dir, "config.json", "{appName:'Workflow', needValCode:false, pwdSalt:'s4lt', encryptLevel:'1', encryptType:0, hmacKey:''}");
        write(dir, "users.json", "[{uid:'1001', userId:'alice', userName:'Alice', password:'secret', photoCode:'7'}]");
        write(dir, "nav.json", "{nav:[{id:'1', type:'news', describe:'News', properties:{}, url:'', icon:'news'}],"
                + " selectedScheme:'1'}");
        // Two news in t1 give the first tab its 2 rows; r3 fills the second tab.
        write(dir, "news-portal.json", "{tabs:[{id:'t1', name:'Company', url:''}, {id:'t2', name:'Team', url:''}],"
                + " news:[" + news("r1", "t1", "n1", "Quarter results", 1) + "," + news("r2", "t1", "n2", "Office move", 1)
                + "," + news("r3", "t2", "n3", "Team lunch", 1) + "]}");
    }

    /**
     * Every record starts with comm 1 and like 2, the counts the test raises to 2 and 3. type goes
     * in as a bare number, while the other fields are quoted strings.
     */
    private static String news(String id, String tab, String newsid, String title, int type) {
        return "{id:'" + id + "', tab:'" + tab + "', model:1, title:'" + title + "', newsid:'" + newsid + "', type:" + type
                + ", comm:1, click:5, like:2, tag:'[{name:\"hr\"}]', publishDate:'2026-12-01', publishUser:'Bob',"
                + " digest:'d', previewImage:'', imageRecords:[], atta:[], isComment:true, isAnonymousComment:true,"
                + " body:'<p>text</p>'}";
    }

    /** The last UIProcessor request whose param has the value. */
    private Map<String, String> sent(String param, String value) {
        // The last matching request wins, and null comes back when none matches.
        Map<String, String> found = null;
        for (Map<String, String> each : server.getRequests("UIProcessor")) {
            if (value.equals(each.get(param))) {
                found = each;
            }
        }
        return found;
    }

    /**
     * The page's view must exist already, so callers check getView() before using this.
     */
    private static LBListView list(Fragment page) {
        return (LBListView) page.getView().findViewById(R.id.pull_refresh_list);
    }

    @Test
    public void portalTabsListDetailLikeAndAnonymousComment() throws IOException {
        loggedIn();
        final ViewActivity_ view = NewsBoardTest.openModule(app, "news", null);
        final NewsBPMFragment portal = (NewsBPMFragment) view.getSupportFragmentManager().findFragmentById(R.id.flBody);
        final TabLayout tabs = portal.tabLayout;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tabs.getTabCount() == 2;
            }
        });
        assertEquals("Team", tabs.getTabAt(1).getText().toString());
        // The first child fragment is the first tab's page.
        final NewsChildFragment first = (NewsChildFragment) portal.getChildFragmentManager().getFragments().get(0);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return first.getView() != null && NewsBoardTest.rowCount(list(first)) == 2;
            }
        });
        // The tab pages take the free height.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(portal.getView().findViewById(R.id.vp).getHeight() > portal.getView().getHeight() / 2);
        // Both tabs' pages load at once, in either order.
        Map<String, String> sent = sent("ID", "t1");
        assertEquals("portal-token", sent.get("token"));
        ListView rows = list(first).getRefreshableView();
        // One past the header views is r2, the second news of the first tab.
        int at = rows.getHeaderViewsCount() + 1;
        View row = rows.getAdapter().getView(at, null, rows);
        rows.performItemClick(row, at, 0);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view.getSupportFragmentManager().findFragmentById(R.id.flBody) instanceof BpmNewsDetailFragment;
            }
        });
        final BpmNewsDetailFragment detail = (BpmNewsDetailFragment) view.getSupportFragmentManager()
                .findFragmentById(R.id.flBody);
        // The detail page loads by newsid n2.
        assertEquals(server.getUrl() + "UIProcessor?Table=BPM_News&EVENT_SOURCE=LOAD_DETAIL&ID=n2",
                shadowOf(detail.newsWebView).getLastLoadedUrl());
        // The like count starts at 2 and should become 3 after the like.
        assertEquals("2", detail.btnPraise.getText().toString());
        detail.btnPraise.performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "3".equals(detail.btnPraise.getText().toString());
            }
        });
        assertEquals("r2", sent("operate", "News.Like").get("ID"));
        // An anonymous comment is counted on the page and kept by the server without a name.
        // The page has a height (a WebView here keeps no frame, so its measure); the comment input
        // waits for the comment button.
        assertTrue(detail.newsWebView.getMeasuredHeight() > 0);
        assertFalse(detail.sendBtn.isShown());
        detail.btnComment.performClick();
        assertEquals(View.VISIBLE, detail.commonLinear.getVisibility());
        // All these news allow anonymous comments, so the checkbox shows next to the send button.
        assertTrue(detail.sendBtn.isShown() && detail.common_checkBox.isShown());
        detail.tvEdit.setText("Well done");
        detail.common_checkBox.setChecked(true);
        detail.sendBtn.performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The comment count goes from 1 to 2.
                return "2".equals(detail.btnCommentNumber.getText().toString());
            }
        });
        Map<String, String> comment = sent("action", "submit");
        assertEquals("Well done", comment.get("comment"));
        // The checkbox state is posted as the string "true".
        assertEquals("true", comment.get("isAnonymousComment"));
    }
}
