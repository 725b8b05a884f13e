/*
 * Robolectric test of the notification list: notices fetched from the canned server are stored and
 * shown as one row per type, and a type opens its own list over the module. A tapped notice is
 * marked read both locally and on the server, and a deleted notice stays gone after a refresh.
 * writeData seeds four notices, one addressed to another user, so only three count for the
 * logged-in user. The single test runs in order, and each step depends on the state the one before
 * left: unread counts, requests the server recorded, and the open InformFragment.
 */
package com.evvirio.bpm.news;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.main.ViewActivity_;
import com.evvirio.bpm.news.fragment.NewsDetailFragment_;
import com.evvirio.bpm.notify.db.dao.NotifyDao;
import com.evvirio.bpm.notify.fragment.InformFragment;
import com.evvirio.bpm.notify.fragment.NotifyFragment;
import com.evvirio.bpm.support.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest extends AppTest {

    @Override
    protected void writeData(File dir) throws IOException {
        // Notices 1 to 3 go to uid 1001 across two types; notice 4 goes to uid 1002 and must not
        // be counted or listed.
        write(dir, "config.json", "{appName:'Workflow', needValCode:false, pwdSalt:'s4lt', encryptLevel:'1', encryptType:0, hmacKey:''}");
        write(dir, "users.json", "[{uid:'1001', userId:'alice', userName:'Alice', password:'secret', photoCode:'7'},"
                + " {uid:'1002', userId:'bob', userName:'Bob', password:'x', photoCode:'8'}]");
        write(dir, "nav.json", "{nav:[{id:'1', type:'Notification', describe:'Notices', properties:{}, url:'', icon:'news'}],"
                + " selectedScheme:'1'}");
        write(dir, "notify-list.json", "[" + notice(1, "1001", "News", "Board news", "Canteen opens", "2026-12-01 09:00:00")
                + "," + notice(2, "1001", "News", "Board news", "Fire drill", "2026-12-02 09:00:00")
                + "," + notice(3, "1001", "Workflow", "Tasks", "Approve leave", "2026-12-03 09:00:00")
                + "," + notice(4, "1002", "News", "Board news", "For Bob only", "2026-12-04 09:00:00") + "]");
    }

    private static String notice(int id, String to, String type, String describe, String title, String time) {
        // operate is single-quoted in the JSON, so its inner double quotes need only Java
        // escaping; each notice opens the tBlog record with its own id.
        return "{notificationID:" + id + ", to:'" + to + "', type:'" + type + "', describe:'" + describe + "', title:'"
                + title + "', content:'" + title + " text', sendUID:'1002', sendUser:'Bob', sendTime:'" + time + "',"
                + " objId:'o" + id + "', operate:'[{\"name\":\"open\",\"params\":{\"Table\":\"tBlog\",\"ID\":\"" + id
                + "\"}}]'}";
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void notificationsAreStoredListedByTypeAndMarkedRead() throws IOException {
        loggedIn();
        final ViewActivity_ view = NewsBoardTest.openModule(app, "Notification", null);
        final NotifyFragment notices = (NotifyFragment) view.getSupportFragmentManager().findFragmentById(R.id.flBody);
        // The message row, then one row a type: the latest notice and the unread count.
        final ListView rows = notices.pulllist.getRefreshableView();
        // Three rows: the message row, then the Workflow and News types.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return NewsBoardTest.rowCount(notices.pulllist) == 3;
            }
        });
        // The count is 3, not 4, because notice 4 belongs to another user.
        assertEquals(3, new NotifyDao().getUnReadNumber());
        int first = rows.getHeaderViewsCount();
        // first + 2 skips the headers and the first two rows to reach the News type row.
        View news = rows.getAdapter().getView(first + 2, null, rows);
        assertEquals("Board news", text(news, R.id.tvTitle));
        news.findViewById(R.id.recordContent).performClick();
        // The tap replaces the module body with an InformFragment in the child fragment manager,
        // which happens asynchronously.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return notices.getChildFragmentManager().findFragmentById(R.id.flBody) instanceof InformFragment;
            }
        });
        InformFragment list = (InformFragment) notices.getChildFragmentManager().findFragmentById(R.id.flBody);
        // Only notices 1 and 2 are News notices for this user.
        assertEquals(2, list.pulllist.getAdapter().getCount());
        // The list opened over the notifications takes the whole screen, and its rows have a height.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(notices.getView().getHeight(), list.getView().getHeight());
        assertTrue(list.pulllist.getChildAt(0).getHeight() > 0);
        View latest = list.pulllist.getAdapter().getView(0, null, list.pulllist);
        // The latest notice comes first, so position 0 is notice 2.
        assertEquals("Fire drill", text(latest, R.id.tvTitle));
        // A tap opens the news and marks the notice read here and on the server.
        latest.findViewById(R.id.rlItem).performClick();
        Intent opened = shadowOf(view).getNextStartedActivity();
        assertEquals(NewsDetailFragment_.class.getName(), opened.getStringExtra("className"));
        assertTrue(opened.getStringExtra("url").contains("ID=2"));
        // The local unread count drops at once, while the server's read request is sent
        // asynchronously and is awaited below.
        assertEquals(2, new NotifyDao().getUnReadNumber());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.getRequests("Notification.do?action=read").size() == 1;
            }
        });
        assertEquals("2", server.getRequests("Notification.do?action=read").get(0).get("notificationID"));

        // Deleted once read, the notice does not come back with the next fetch.
        list.pulllist.getChildAt(0).findViewById(R.id.rlItem).performLongClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btnDelete).performClick();
        assertEquals(1, list.pulllist.getAdapter().getCount());
        list.getView().findViewById(R.id.ibLeft).performClick();
        // The fetch count is taken before the refresh, so the wait below can see a new fetch.
        final int fetched = server.getRequests("BPMServlet/Notification").size();
        // Back on the type list, the user pulls to fetch again.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Starts a refresh as a pull would, without the scroll.
        notices.pulllist.setRefreshing(false);
        waitFor(() -> server.getRequests("BPMServlet/Notification").size() > fetched && !notices.pulllist.isRefreshing());
        // The server still returns both News notices, yet only one is stored, and unread stays 2
        // (notices 1 and 3).
        assertEquals(1, new NotifyDao().getInform("News").size());
        assertEquals(2, new NotifyDao().getUnReadNumber());
    }
}
