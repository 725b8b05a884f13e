/*
 * Robolectric tests that drive the notifications module from its type list into the tabbed screen
 * for one notice type, using canned server data that writeData seeds. openType logs in and waits
 * for the type rows. It taps the row whose title matches, builds the started intent into a new
 * ViewActivity_ and stores it in screen, so later steps can read the activities that screen
 * starts. The tab, list and row helpers reach into the view pager's child fragments and bind
 * RecyclerView rows by hand, which gives the same views the list would show. The first test walks
 * through mark read, read all, delete and back, checking tab counts and server requests after each
 * step; the second opens a notice's detail and follows its operator to a record.
 */
package com.evvirio.bpm.news;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.fragment.ChildFragment;
import com.evvirio.bpm.common.widget.OperatorPopWindow;
import com.evvirio.bpm.common.widget.ViewPagerAdapter;
import com.evvirio.bpm.main.ViewActivity_;
import com.evvirio.bpm.model.form.Operator;
import com.evvirio.bpm.news.fragment.NewsDetailFragment_;
import com.evvirio.bpm.notify.InformDetalActivity;
import com.evvirio.bpm.notify.db.dao.NotifyDao;
import com.evvirio.bpm.notify.fragment.NotifyDetailFragment;
import com.evvirio.bpm.notify.fragment.NotifyDetailFragment_;
import com.evvirio.bpm.notify.fragment.NotifyFragment;
import com.evvirio.bpm.support.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Notification types with a message type: unread and read tabs, mark read, read all, delete, and
 * a notification's detail with its operators.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationTabsTest extends AppTest {

    /**
     * Seeds one recipient user and one sender user, a single Notification navigation entry, three
     * news notices with msgType "1", one contract notice with msgType "2", and the tContract table
     * that the contract notice's operator opens.
     */
    @Override
    protected void writeData(File dir) throws IOException {
        write(dir, "config.json", "{appName:'Workflow', needValCode:false, pwdSalt:'s4lt', encryptLevel:'1', encryptType:0, hmacKey:''}");
        write(dir, "users.json", "[{uid:'1001', userId:'alice', userName:'Alice', password:'secret', photoCode:'7'},"
                + " {uid:'1002', userId:'bob', userName:'Bob', password:'x', photoCode:'8'}]");
        write(dir, "nav.json", "{nav:[{id:'1', type:'Notification', describe:'Notices', properties:{}, url:'', icon:'news'}],"
                + " selectedScheme:'1'}");
        // The operate text sits inside a double-quoted JSON string inside a Java string, hence the
        // triple escapes; %d takes each notice's id, so news notice 3 opens tBlog record 3, which
        // the first test finds as "ID=3" in the news URL.
        String open = "[{\\\"name\\\":\\\"open\\\",\\\"params\\\":{\\\"Table\\\":\\\"tBlog\\\",\\\"ID\\\":\\\"%d\\\"}}]";
        write(dir, "notify-list.json", "["
                + notice(1, "News", "Board news", "1", "Canteen opens", "2026-12-01", String.format(open, 1)) + ","
                + notice(2, "News", "Board news", "1", "Fire drill", "2026-12-02", String.format(open, 2)) + ","
                + notice(3, "News", "Board news", "1", "Bike day", "2026-12-03", String.format(open, 3)) + ","
                + notice(4, "Contract", "Contracts", "2", "Lease renewal", "2026-12-04", "[{\\\"desc\\\":\\\"Open contract\\\","
                + "\\\"name\\\":\\\"open\\\",\\\"table\\\":\\\"tContract\\\",\\\"params\\\":{\\\"ID\\\":\\\"7\\\"}}]") + "]");
        // tContract declares two operators, but the contract notice's operate list names only
        // "open", so the detail menu is expected to offer one item and to pass on the table's
        // "open" operator.
        write(dir, "form-tables.json", "{tContract:{title:'Contracts', pageSize:10,"
                + " model:{idCol:'ID', codeCol:'Code', displayCol:'Name', fields:[]},"
                + " operators:[{name:'open', text:'Open', recType:1}, {name:'Delete', text:'Remove', recType:1}],"
                + " form:{title:'Contract', sections:[{title:'Main', elements:["
                + " {type:'LBEditElement', key:'Name', title:'Name', enabled:false}]}]},"
                + " rows:[{id:'ID=7', Code:'K7', Name:'Office lease'}]}}");
    }

    /**
     * Every notice goes to uid 1001 from 1002; content is the title plus " text", sendTime is the
     * day at a fixed hour, objId is "o" plus the id; operate is wrapped in double quotes here, so
     * callers must escape its inner quotes.
     */
    private static String notice(int id, String type, String describe, String msgType, String title, String day,
                                 String operate) {
        return "{notificationID:" + id + ", to:'1001', type:'" + type + "', describe:'" + describe + "', msgType:'"
                + msgType + "', title:'" + title + "', content:'" + title + " text', sendUID:'1002', sendUser:'Bob',"
                + " sendTime:'" + day + " 09:00:00', objId:'o" + id + "', operate:\"" + operate + "\"}";
    }

    /**
     * Set by openType and read by both tests; the tab host built from the intent the type row
     * started.
     */
    private ViewActivity_ screen;

    /** Logs in, opens the notifications module and the type with the description, in its tabs. */
    private NotifyDetailFragment openType(String describe) throws IOException {
        loggedIn();
        ViewActivity_ view = NewsBoardTest.openModule(app, "Notification", null);
        final NotifyFragment notices = (NotifyFragment) view.getSupportFragmentManager().findFragmentById(R.id.flBody);
        // Three rows means the message row plus one row for each of the two types, News and
        // Contract.
        waitFor(() -> NewsBoardTest.rowCount(notices.pulllist) == 3);
        ListView rows = notices.pulllist.getRefreshableView();
        // Adapter positions include the ListView's headers, so the loop starts at the header
        // count; each row is built fresh from the adapter and only the one with the matching title
        // is tapped.
        for (int i = rows.getHeaderViewsCount(); i < rows.getHeaderViewsCount() + 3; i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            if (describe.equals(((TextView) row.findViewById(R.id.tvTitle)).getText().toString())) {
                row.findViewById(R.id.recordContent).performClick();
            }
        }
        // Robolectric records the started activity instead of showing it, so its intent is taken
        // from the shadow; the className extra names the fragment the host will show, and the host
        // is built by hand.
        Intent open = shadowOf(view).getNextStartedActivity();
        assertEquals(NotifyDetailFragment_.class.getName(), open.getStringExtra("className"));
        screen = Robolectric.buildActivity(ViewActivity_.class, open).setup().get();
        return (NotifyDetailFragment) screen.getSupportFragmentManager().findFragmentById(R.id.flBody);
    }

    private static ChildFragment tab(NotifyDetailFragment detail, int index) {
        // Page 0 is the unread tab and page 1 the read tab, as waitForCounts checks.
        return (ChildFragment) ((ViewPagerAdapter) detail.mViewPager.getAdapter()).getItem(index);
    }

    private static RecyclerView list(ChildFragment tab) {
        return (RecyclerView) tab.getView().findViewById(R.id.recyclerview);
    }

    /** A row of the tab, bound as the list binds it. */
    private static View row(ChildFragment tab, int position) {
        RecyclerView.Adapter adapter = list(tab).getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list(tab), adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** Waits until the tabs read "Unread[ unread ]" and "Read[ read ]". */
    private void waitForCounts(final NotifyDetailFragment detail, int unread, int read) {
        // For example, with 2 unread the first label is the unread string followed by "[ 2 ]";
        // counts change asynchronously, so the labels are polled rather than read once.
        final String first = app.getString(R.string.unRead) + "[ " + unread + " ]";
        final String second = app.getString(R.string.read) + "[ " + read + " ]";
        waitFor(() -> first.equals(detail.tabLayout.getTabAt(0).getText().toString())
                && second.equals(detail.tabLayout.getTabAt(1).getText().toString()));
    }

    private void confirmPopup() {
        // Presses the delete button in the most recently shown popup, so it must follow the action
        // that opened it.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btnDelete).performClick();
    }

    @Test
    public void tabsMarkReadReadAllAndDelete() throws IOException {
        final NotifyDetailFragment detail = openType("Board news");
        // The pager creates its pages lazily, so both views are awaited before any list is read.
        waitFor(() -> tab(detail, 0).getView() != null && tab(detail, 1).getView() != null);
        assertEquals(3, list(tab(detail, 0)).getAdapter().getItemCount());
        // Tapping the latest notice opens its news and marks it read, here and on the server.
        View latest = row(tab(detail, 0), 0);
        // Row 0 holds the latest notice by send time, so it is notice 3.
        assertEquals("Bike day", ((TextView) latest.findViewById(R.id.tvTitle)).getText().toString());
        latest.findViewById(R.id.rlItem).performClick();
        // One tap moves one notice across: 3 unread and 0 read become 2 and 1.
        waitForCounts(detail, 2, 1);
        Intent news = shadowOf(screen).getNextStartedActivity();
        assertEquals(NewsDetailFragment_.class.getName(), news.getStringExtra("className"));
        assertTrue(news.getStringExtra("url").contains("ID=3"));
        assertEquals("3", server.getRequests("Notification.do?action=read").get(0).get("notificationID"));
        // Read all, from the title bar of the unread tab.
        TextView action = (TextView) ((ViewGroup) detail.getView().findViewById(R.id.winhead)).getChildAt(3);
        assertEquals(app.getString(R.string.read_all), action.getText().toString());
        action.performClick();
        waitForCounts(detail, 0, 3);
        // Read all adds a second read request and a second message-plugin request; unlike the
        // first read request, it carries the notice type.
        waitFor(() -> server.getRequests("Notification.do?action=read").size() == 2
                && server.getRequests("plugin/app.do?action=message").size() == 2);
        assertEquals("News", server.getRequests("Notification.do?action=read").get(1).get("type"));
        // One read notice is deleted from its row, then the rest with "delete all" on the read tab.
        assertEquals(3, list(tab(detail, 1)).getAdapter().getItemCount());
        // Deleting one read row through its confirm popup drops the read count from 3 to 2.
        row(tab(detail, 1), 0).findViewById(R.id.view_list_repo_action_delete).performClick();
        confirmPopup();
        waitForCounts(detail, 0, 2);
        detail.mViewPager.setCurrentItem(1);
        assertEquals(app.getString(R.string.delete_all), action.getText().toString());
        action.performClick();
        // The other button of the delete-all popup must read cancel.
        assertEquals(app.getString(R.string.cancel), ((TextView) shadowOf(app).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btnResend)).getText().toString());
        confirmPopup();
        waitForCounts(detail, 0, 0);
        // Delete all also removes the News notices from the local store, not only from the tabs.
        assertEquals(0, new NotifyDao().getInform("News").size());
        // The back arrow, tapped where it shows, leaves the tabs ("delete all" stays at the right).
        View back = ((ViewGroup) detail.getView().findViewById(R.id.winhead)).getChildAt(0);
        int[] at = new int[2];
        back.getLocationInWindow(at);
        long now = android.os.SystemClock.uptimeMillis();
        for (int act : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            screen.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, act, at[0] + 10, at[1] + 10, 0));
        }
        // Running the main looper lets the queued click take effect before the finishing check.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void detailShowsNoticeAndOpensTheRecordOfItsOperator() throws IOException {
        final NotifyDetailFragment detail = openType("Contracts");
        waitFor(() -> tab(detail, 0).getView() != null);
        row(tab(detail, 0), 0).findViewById(R.id.rlItem).performClick();
        // A contract row starts InformDetalActivity directly, where a news row starts a fragment
        // host.
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(InformDetalActivity.class.getName(), started.getComponent().getClassName());
        final InformDetalActivity inform = Robolectric.buildActivity(InformDetalActivity.class, started).setup().get();
        assertEquals("Lease renewal", ((TextView) inform.findViewById(R.id.tx_task)).getText().toString());
        // The time shows the full sendTime string as stored.
        assertEquals("2026-12-04 09:00:00", ((TextView) inform.findViewById(R.id.tvTime)).getText().toString());
        // The title bar's menu lists the operators; the one chosen opens its record.
        ((ViewGroup) inform.findViewById(R.id.winhead)).getChildAt(1).performClick();
        OperatorPopWindow menu = (OperatorPopWindow) shadowOf(app).getLatestPopupWindow();
        // The one menu item is labelled with the notice operator's desc, not with the table
        // operator's text.
        assertEquals(1, menu.getViewGroup().getChildCount());
        TextView item = (TextView) menu.getViewGroup().getChildAt(0);
        assertEquals("Open contract", item.getText().toString());
        item.performClick();
        // The record opens asynchronously, so the intent is peeked until present and only then
        // taken.
        waitFor(() -> shadowOf(inform).peekNextStartedActivity() != null);
        Intent record = shadowOf(inform).getNextStartedActivity();
        assertTrue(record.getStringExtra("className").endsWith("ViewObjectFragment_"));
        List<Operator> operators = record.getParcelableArrayListExtra("operators");
        assertEquals(1, operators.size());
        assertEquals("open", operators.get(0).getName());
        // The last UIProcessor request must ask for the record named by the notice's operator:
        // table tContract, ID 7.
        Map<String, String> asked = server.getRequests("UIProcessor").get(server.getRequests("UIProcessor").size() - 1);
        assertEquals("7", asked.get("ID"));
        assertEquals("tContract", asked.get("Table"));
        // The first message-plugin request carries the contract notice's id, 4, as notiID.
        assertEquals("4", server.getRequests("plugin/app.do?action=message").get(0).get("notiID"));
    }
}
