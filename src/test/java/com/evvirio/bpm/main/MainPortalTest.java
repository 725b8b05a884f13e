/*
 * Drives the portal tab of the main activity against served nav and portlet data. The first test
 * checks that an image carousel at the top hides the title bar, that pull to refresh reloads
 * changed nav data and shows the bar once the carousel is gone, and that tapping a button opens
 * ViewActivity_ with its item. The second test serves a to-do, a news and a list portlet together
 * and follows each row's tap to the activity it starts, loading the news page with the session's
 * cookie. started and tapRow are shared helpers for finding a started activity and clicking a list
 * row.
 */
package com.evvirio.bpm.main;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.main.fragment.PortalFragment_;
import com.evvirio.bpm.model.AppItem;
import com.evvirio.bpm.support.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Callable;

import static com.evvirio.bpm.main.MainWorkTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 2: the portal tab's portlets, pull to refresh, and a tap that opens the item.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class MainPortalTest extends AppTest {

    @Override
    protected void writeData(File dir) throws IOException {
        write(dir, "config.json", "{appName:'Workflow', needValCode:false, pwdSalt:'s4lt', encryptLevel:'1',"
                + " encryptType:0, hmacKey:''}");
        write(dir, "users.json", "[{uid:'1001', userId:'alice', userName:'Alice', password:'secret', photoCode:'7'}]");
        write(dir, "nav.json", "{nav:[{id:'1', type:'portal', describe:'Home', properties:{}, url:'', icon:'news'}],"
                + " selectedScheme:'1'}");
        // Portal 1 serves a carousel with one picture and a two-column button grid with a single
        // web-view item.
        write(dir, "main-nav.json", "{'1':[{xtype:'ImageViewPortlet', id:'i', describe:'Pictures', items:['a.png']},"
                + " {xtype:'ButtonViewPortlet', id:'b', describe:'Apps', cols:2, items:["
                + "{id:'w', describe:'Handbook', module:'webView', object:'handbook.html', icon:'news'}]}]}");
    }

    @Test
    public void portletsShowRefreshAndOpenTheItem() throws IOException {
        LiveBosMainActivity_ main = Robolectric.buildActivity(LiveBosMainActivity_.class, loggedIn()).setup().get();
        final Fragment portal = main.getSupportFragmentManager().findFragmentById(R.id.flBody);
        assertTrue(portal instanceof PortalFragment_);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return withText(portal.getView(), "Handbook") != null;
            }
        });
        // The first loadNav request carries navID 1, the only nav entry.
        assertEquals("1", server.getRequests("plugin/app.do?action=loadNav").get(0).get("navID"));
        // The image carousel leads, with no title bar over it.
        assertFalse(portal.getView().findViewById(R.id.winhead).isShown());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(portal.getView().findViewById(R.id.roll_view_pager).getHeight() > 0);

        // Pull to refresh loads the portal again with what the server has now.
        write(data, "main-nav.json", "{'1':[{xtype:'ButtonViewPortlet', id:'b', describe:'Apps', cols:2, items:["
                + "{id:'w', describe:'Handbook', module:'webView', object:'handbook.html', icon:'news'},"
                + "{id:'x', describe:'Canteen', module:'webView', object:'canteen.html', icon:'news'}]}]}");
        ((PortalFragment_) portal).onRefresh();
        // Advancing the main looper's clock by 1600 ms runs any work the refresh posted with a
        // delay up to that long, before the test polls for the new button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return withText(portal.getView(), "Canteen") != null;
            }
        });
        // The refreshed nav has no carousel, so the title bar now shows.
        assertTrue(portal.getView().findViewById(R.id.winhead).isShown());

        View item = withText(portal.getView(), "Canteen");
        while (!(item.getParent() instanceof RecyclerView)) {
            item = (View) item.getParent();
        }
        item.performClick();
        // Started activities are read from the application, and those for other components are
        // skipped until ViewActivity_ turns up.
        Intent open = shadowOf(main.getApplication()).getNextStartedActivity();
        while (open != null && (open.getComponent() == null
                || !ViewActivity_.class.getName().equals(open.getComponent().getClassName()))) {
            open = shadowOf(main.getApplication()).getNextStartedActivity();
        }
        AppItem opened = open.getParcelableExtra("appitem");
        assertEquals("webView", opened.getType());
        assertEquals("canteen.html", opened.getUrl());
        assertEquals("Canteen", opened.getDescribe());
    }

    /** The first started activity of the given class, taken from what the app started so far. */
    static Intent started(final android.app.Application app, final Class<?> type) {
        // A one-element array lets the anonymous callable keep a match between polls. Each poll
        // drains the queue and discards intents of other classes, so calls must come in the order
        // the activities were started.
        final Intent[] found = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent next;
                while (found[0] == null && (next = shadowOf(app).getNextStartedActivity()) != null) {
                    if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                        found[0] = next;
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    /**
     * Same row climb as tap in MainContactsTest: the click goes to the RecyclerView's direct
     * child.
     */
    static void tapRow(View text) {
        View row = text;
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
    }

    /** The to-do, news and list portlets show the server's rows; a tap opens the row's record or news page. */
    @Test
    @Config(qualifiers = "w360dp-h1000dp")
    public void todoNewsAndListPortletsOpenTheirRows() throws IOException {
        // All three portlets share portal 1; this test sets a taller screen so each portlet's rows
        // are laid out.
        write(data, "main-nav.json", "{'1':[{xtype:'TodoWorkPortlet', id:'t', describe:'To do', object:'WORKFLOW_TOTASKS',"
                + " pageSize:'2', module:'Workflow'}, {xtype:'NewsListPortlet', id:'n', describe:'Notices',"
                + " object:'NOTICES', pageSize:'5', module:'News'}, {xtype:'ListViewPortlet', id:'l',"
                + " describe:'Orders', object:'ORDERS', pageSize:'5', module:'Object'}]}");
        // With pageSize 2 the to-do portlet asks UIProcessor for two rows; of the four served
        // tasks, the participate one and the third to-do must not appear, which leaves ids 1 and
        // 2.
        write(data, "workflow-tasks.json", "{tasks:["
                + "{id:'0', Subject:'Done before', StepName:'Manager', Initiator:'Bob', TaskDate:'11-30', taskType:'participate'},"
                + "{id:'1', Subject:'Approve leave', StepName:'Manager', Initiator:'Bob', TaskDate:'12-01', taskType:'todo'},"
                + "{id:'2', Subject:'Pay invoice', StepName:'Finance', Initiator:'Eve', TaskDate:'12-02', taskType:'todo'},"
                + "{id:'3', Subject:'Third task', StepName:'Finance', Initiator:'Eve', TaskDate:'12-03', taskType:'todo'}]}");
        write(data, "news-board.json", "{NOTICES:[{ID:'n1', Title:'Canteen opens', UID:'Bob', PubTime:'2026-12-01',"
                + " Comments:'0', Body:'Open from Monday'}]}");
        // The news and list portlets are answered by object name; the list row's id holds an ID=7
        // pair, and displayCol picks Name as the shown text.
        write(data, "main-portlets.json", "{"
                + " NOTICES:{rows:[{id:'n1', title:'Canteen opens', time:'2026-12-01', pictures:[]}]},"
                + " ORDERS:{title:'Orders', displayCol:'Name', rows:[{id:'ID=7', Name:'Order seven', UserID:'bob'}]}}");
        LiveBosMainActivity_ main = Robolectric.buildActivity(LiveBosMainActivity_.class, loggedIn()).setup().get();
        final Fragment portal = main.getSupportFragmentManager().findFragmentById(R.id.flBody);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return withText(portal.getView(), "Pay invoice") != null
                        && withText(portal.getView(), "Canteen opens") != null
                        && withText(portal.getView(), "Order seven") != null;
            }
        });
        // The to-do portlet shows as many of the user's to-dos as its page size.
        assertEquals(null, withText(portal.getView(), "Third task"));
        assertEquals(null, withText(portal.getView(), "Done before"));
        assertTrue(withText(portal.getView(), "Approve leave").getHeight() > 0);
        assertEquals("2", server.getRequests("UIProcessor").get(0).get("pageRow"));

        tapRow(withText(portal.getView(), "Pay invoice"));
        Intent task = started(app, com.evvirio.bpm.workflow.WorkflowActivity.class);
        // The task url is built from the portlet's object and the row id, here WORKFLOW_TOTASKS
        // and 2, and the row's step name travels as taskDescribe.
        assertEquals("/ShowWorkflow?Table=WORKFLOW_TOTASKS&ID=2", task.getStringExtra("url"));
        assertEquals("Finance", task.getStringExtra("taskDescribe"));

        tapRow(withText(portal.getView(), "Canteen opens"));
        Intent news = started(app, ViewActivity_.class);
        assertEquals("com.evvirio.bpm.news.fragment.NewsDetailFragment_", news.getStringExtra("className"));
        // Only the start of the news url and its ID parameter are checked, leaving the other query
        // parameters free.
        assertTrue(news.getStringExtra("url").startsWith("/UIProcessor?Table=NOTICES&"));
        assertTrue(news.getStringExtra("url").contains("&ID=n1&"));
        // The news page the web view loads in the session.
        android.webkit.WebView web = ((com.evvirio.bpm.news.fragment.NewsDetailFragment) Robolectric.buildActivity(
                ViewActivity_.class, news).setup().get().getSupportFragmentManager().findFragmentById(R.id.flBody)).newsWebView;
        String page = shadowOf(web).getLastLoadedUrl();
        // The last URL the web view loaded is fetched over a real connection with the cookies
        // CookieManager holds for it, so the body checked comes through the same session the web
        // view uses.
        java.net.URLConnection get = new java.net.URL(page).openConnection();
        get.setRequestProperty("Cookie", android.webkit.CookieManager.getInstance().getCookie(page));
        // The \A delimiter makes the Scanner return the whole stream as one token.
        assertTrue(new java.util.Scanner(get.getInputStream(), "UTF-8").useDelimiter("\\A").next().contains("Open from Monday"));

        tapRow(withText(portal.getView(), "Order seven"));
        Intent record = started(app, ViewActivity_.class);
        // A list row opens ViewObjectFragment_ with a FormObject whose title is the row's
        // displayCol value.
        assertEquals("com.evvirio.bpm.object.fragment.ViewObjectFragment_", record.getStringExtra("className"));
        assertEquals("Order seven", ((com.evvirio.bpm.form.model.FormObject) record.getParcelableExtra("formObject")
                ).getTitle());
    }
}
