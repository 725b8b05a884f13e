/*
 * Drives the logged-in main activity under Robolectric against fixture files and checks what it
 * shows and which requests reach the test server. Each test builds LiveBosMainActivity_ from
 * loggedIn() and then polls with waitFor until the expected requests or view state appear, because
 * loads finish off the main thread. shadowIdle then runs whatever those answers posted to the main
 * looper. The first test follows the nav list into tabs, count badges and the overflow list, the
 * second covers the version guide, and the third the push-message broadcast.
 */
package com.evvirio.bpm.main;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.utils.AppUtil;
import com.evvirio.bpm.common.widget.NavButton;
import com.evvirio.bpm.helper.AppSession;
import com.evvirio.bpm.common.widget.NavigatorTab;
import com.evvirio.bpm.main.fragment.MainMoreFragment_;
import com.evvirio.bpm.main.fragment.PortalFragment_;
import com.evvirio.bpm.model.AppItem;
import com.evvirio.bpm.support.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job 1: the server's nav list becomes the bottom tabs, with badges from loadNav/loadCount.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest extends AppTest {

    /**
     * The six nav entries are more than the tab bar shows: four tabs plus a more button make five
     * children, and entries 5 and 6 ("Me too" and "Board") are the two the more list holds.
     */
    @Override
    protected void writeData(File dir) throws IOException {
        write(dir, "config.json", "{appName:'Workflow', needValCode:false, pwdSalt:'s4lt', encryptLevel:'1',"
                + " encryptType:0, hmacKey:''}");
        write(dir, "users.json", "[{uid:'1001', userId:'alice', userName:'Alice', password:'secret', photoCode:'7'}]");
        write(dir, "nav.json", "{nav:[{id:'1', type:'portal', describe:'Home', properties:{}, url:'', icon:'news'},"
                + "{id:'2', type:'work', describe:'Work', properties:{}, url:'', icon:'news'},"
                + "{id:'3', type:'mine', describe:'Mine', properties:{}, url:'', icon:'news'},"
                + "{id:'4', type:'contacts', describe:'People', properties:{}, url:'', icon:'news'},"
                + "{id:'5', type:'mine', describe:'Me too', properties:{}, url:'', icon:'news'},"
                + "{id:'6', type:'portal', describe:'Board', properties:{}, url:'', icon:'news'}], selectedScheme:'1'}");
        // The portal has one item with work waiting and one without; mine has none waiting.
        write(dir, "main-nav.json", "{'1':[{xtype:'ButtonViewPortlet', id:'b', describe:'Buttons', cols:2, items:["
                + "{id:'t', describe:'Todo', object:'Todo', module:'m', icon:'news', loadCount:1},"
                + "{id:'d', describe:'Done', object:'Done', module:'m', icon:'news', loadCount:1}]}],"
                + "'3':[{id:'mail', describe:'Mail', object:'Mail', module:'m', loadCount:1}], '5':[], '6':[]}");
        write(dir, "main-counts.json", "{Todo:3, Done:0, Mail:0}");
    }

    /**
     * Reads NavButton's private mRefreshFlag by reflection, and the tests expect 1 on a tab whose
     * items have work waiting. If the field is renamed, getDeclaredField throws
     * NoSuchFieldException and every caller fails.
     */
    static int flag(NavButton button) throws Exception {
        Field f = NavButton.class.getDeclaredField("mRefreshFlag");
        f.setAccessible(true);
        return f.getInt(button);
    }

    @Test
    public void navListBecomesTabsWithBadges() throws Exception {
        // setup() runs create, start and resume, so the tabs and the first fragment exist as soon
        // as it returns.
        ActivityController<LiveBosMainActivity_> screen = Robolectric.buildActivity(LiveBosMainActivity_.class,
                loggedIn()).setup();
        LiveBosMainActivity_ main = screen.get();
        final NavigatorTab tabs = (NavigatorTab) main.findViewById(R.id.rgMain);
        // Four nav tabs plus the trailing more button, whose fixed label is checked two lines
        // below.
        assertEquals(5, tabs.getChildCount());
        assertEquals("Home", ((NavButton) tabs.getChildAt(0)).getText().toString());
        assertEquals("更多", ((NavButton) tabs.getChildAt(4)).getText().toString());
        assertTrue(((NavButton) tabs.getChildAt(0)).isChecked());
        // The first tab is checked at start, so flBody holds its portal fragment. The reference is
        // kept so the test can later check that switching tabs hides this fragment rather than
        // removing it.
        final Fragment first = main.getSupportFragmentManager().findFragmentById(R.id.flBody);
        assertTrue(first instanceof PortalFragment_);

        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.getRequests("plugin/app.do?action=loadCount").size() >= 3;
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return flag((NavButton) tabs.getChildAt(0)) == 1;
            }
        });
        // Let every count answer arrive: the zero of "Done" must not clear the portal's flag.
        Thread.sleep(500);
        // Runs the tasks the late answers posted, so the assertion below sees their effect.
        shadowIdle();
        assertEquals(1, flag((NavButton) tabs.getChildAt(0)));

        // The "more" tab lists the items without a tab; a tap opens the item on that tab.
        ((NavButton) tabs.getChildAt(4)).performClick();
        // Applies the tab switch queued by the click before the hidden state is checked.
        shadowIdle();
        assertTrue(first.isHidden());
        MainMoreFragment_ more = null;
        // Scans all attached fragments and keeps the last MainMoreFragment_ found. If there is
        // none, more stays null and the next line throws a NullPointerException.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MainMoreFragment_) {
                more = (MainMoreFragment_) f;
            }
        }
        assertEquals(2, more.mRecyclerView.getAdapter().getItemCount());
        // Calls the click handler directly with a null view and position 1, the second entry,
        // "Board".
        more.onItemClick(null, 1);
        shadowIdle();
        Fragment top = main.getSupportFragmentManager().findFragmentById(R.id.flBody);
        assertTrue(top instanceof PortalFragment_);
        // The opened fragment's appitem argument reports "6" from getVersion, the id of the sixth
        // nav entry, which ties the fragment to the tapped entry.
        assertEquals("6", ((AppItem) top.getArguments().getParcelable("appitem")).getVersion());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                int n = 0;
                // Counts only the loadNav requests whose navID is 6; the test waits for exactly
                // two of them.
                for (java.util.Map<String, String> r : server.getRequests("plugin/app.do?action=loadNav")) {
                    n += "6".equals(r.get("navID")) ? 1 : 0;
                }
                return n == 2;
            }
        });
    }

    /** Job 6: a new app version shows the guide once; "next" stores the version. */
    @Test
    public void newVersionShowsTheGuideUntilItIsDone() {
        // loggedIn() supplies an intent with the VERSION_UPDATE extra already set, and the next
        // line checks it so a failure points at the intent rather than the activity.
        Intent intent = loggedIn();
        assertTrue(intent.getBooleanExtra("VERSION_UPDATE ", false));
        ActivityController<LiveBosMainActivity_> screen = Robolectric.buildActivity(LiveBosMainActivity_.class,
                intent).setup();
        LiveBosMainActivity_ main = screen.get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.roll_layout).getVisibility());
        // The guide pager holds five pages.
        assertEquals(5, main.roll_view_pager.getViewPager().getAdapter().getCount());
        // Pressing next hides the guide and stores the current version name in the session's app
        // config, as the two following asserts check.
        main.findViewById(R.id.btn_next).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.roll_layout).getVisibility());
        assertEquals(AppUtil.getVersionName(app), AppSession.getInstance().getAppConfig().getVersion());
        // With the version stored, a pause and resume keeps the guide hidden.
        screen.pause().resume();
        assertEquals(View.GONE, main.findViewById(R.id.roll_layout).getVisibility());
    }

    /** Job 7: a push message broadcast makes the main screen fetch the notifications again. */
    @Test
    public void pushMessageFetchesNotifications() {
        ActivityController<LiveBosMainActivity_> screen = Robolectric.buildActivity(LiveBosMainActivity_.class,
                loggedIn()).setup();
        // Notification requests made during setup are counted first, so the wait below looks for
        // exactly one more, the one caused by the broadcast.
        final int before = server.getRequests("BPMServlet/Notification").size();
        Intent push = new Intent("com.evvirio.bpm.app.action.Message");
        push.putExtra("messageType", "Workflow");
        // Sent through the application context; the main screen reacts to the action string, and
        // messageType Workflow selects the workflow case.
        app.sendBroadcast(push);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.getRequests("BPMServlet/Notification").size() == before + 1;
            }
        });
        // After the workflow message, the shared flag allowWorkflowRefresh reads true.
        assertTrue(new com.evvirio.bpm.common.DataShare_(app).allowWorkflowRefresh().get());
    }

    static void shadowIdle() {
        // Runs every task queued on the main looper now, so posted UI updates take effect before
        // the next assertion.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
