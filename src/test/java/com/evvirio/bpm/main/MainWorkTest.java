/*
 * Checks the work tab's grid, the settings screen that edits it, and a Launcher-type tab, all on
 * the main activity with the screen pinned to 360 by 720 dp. withText finds views by their visible
 * text, so the tests tap and assert on labels rather than ids. openSettings combines withText with
 * waitFor to reach the settings fragment once its list has loaded. The settings screen replaces
 * the grid inside flBody and hides the tab bar while open, giving both back on back press or save.
 * The grid then lists whichever items were saved as selected.
 */
package com.evvirio.bpm.main;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.main.fragment.NavWorkFragment_;
import com.evvirio.bpm.main.fragment.WorkSettingFragment_;
import com.evvirio.bpm.support.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 3: the work tab's grid and its settings screen, which edits and saves the grid.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class MainWorkTest extends AppTest {

    /**
     * One work nav (id 2) with a group of two items. Leave is selected and shows on the grid,
     * while Travel is not and appears only in the settings list, which makes Travel the marker
     * both for the settings screen and for a successful save.
     */
    @Override
    protected void writeData(File dir) throws IOException {
        write(dir, "config.json", "{appName:'Workflow', needValCode:false, pwdSalt:'s4lt', encryptLevel:'1',"
                + " encryptType:0, hmacKey:''}");
        write(dir, "users.json", "[{uid:'1001', userId:'alice', userName:'Alice', password:'secret', photoCode:'7'}]");
        write(dir, "nav.json", "{nav:[{id:'2', type:'work', describe:'Work', properties:{}, url:'', icon:'news'}],"
                + " selectedScheme:'1'}");
        write(dir, "main-work.json", "{'2':[{id:'g1', describe:'Daily', cols:4, items:["
                + "{id:'a', icon:'news', module:'m', describe:'Leave', object:'Leave', selected:true},"
                + "{id:'b', icon:'news', module:'m', describe:'Travel', object:'Travel', selected:false}]}]}");
    }

    /** The first view under root showing text, or null. */
    static View withText(View root, String text) {
        // Checks the root before its children, so the search is depth-first in child order and
        // returns the first match in that order. A null root matches neither type and gives null.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the work tab's settings button and waits for the settings to list their entries. */
    private static Fragment openSettings(final LiveBosMainActivity_ main, Fragment work) {
        // Throws a NullPointerException if no view shows the settings label.
        withText(work.getView(), main.getString(R.string.setting)).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment top = main.getSupportFragmentManager().findFragmentById(R.id.flBody);
                // The list loads asynchronously, so a WorkSettingFragment_ on top is not enough;
                // seeing the unselected Travel item shows the entries are in.
                return top instanceof WorkSettingFragment_ && top.getView() != null
                        && withText(top.getView(), "Travel") != null;
            }
        });
        // Re-reads the top fragment because the polling callable can only answer true or false.
        return main.getSupportFragmentManager().findFragmentById(R.id.flBody);
    }

    @Test
    public void workGridIsEditedAndSaved() {
        final LiveBosMainActivity_ main = Robolectric.buildActivity(LiveBosMainActivity_.class, loggedIn()).setup().get();
        final Fragment work = main.getSupportFragmentManager().findFragmentById(R.id.flBody);
        // The only nav is the work nav, so the first screen is the work fragment.
        assertTrue(work instanceof NavWorkFragment_);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return withText(work.getView(), "Leave") != null;
            }
        });
        // Travel is unselected, so it stays off the grid.
        assertEquals(null, withText(work.getView(), "Travel"));

        Fragment settings = openSettings(main, work);
        // Opening settings hides the grid's view rather than removing the fragment.
        assertFalse(work.getView().isShown());
        // Back leaves the settings for the grid and its tabs, not the app.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // The work view shows again, the settings fragment is gone and the activity keeps running.
        assertTrue(work.getView().isShown() && !settings.isAdded() && !main.isFinishing());
        assertEquals(View.VISIBLE, main.findViewById(R.id.rgMain).getVisibility());

        settings = openSettings(main, work);
        // While settings are open, the tab bar is GONE.
        assertEquals(View.GONE, main.findViewById(R.id.rgMain).getVisibility());
        // The first loadWorkManage request, made by the first opening, names the work nav id 2.
        assertEquals("2", server.getRequests("plugin/app.do?action=loadWorkManage").get(0).get("navID"));
        // Tapping "Travel" selects it; save sends the grid and goes back to the work tab.
        View travel = withText(settings.getView(), "Travel");
        // Climbs from the label to the row that is the RecyclerView's direct child, and clicks
        // that row. The cast fails if the climb leaves the view tree without meeting a
        // RecyclerView.
        while (!(travel.getParent() instanceof RecyclerView)) {
            travel = (View) travel.getParent();
        }
        travel.performClick();
        View save = withText(settings.getView(), main.getString(R.string.save));
        assertNotNull(save);
        save.performClick();
        // Saving and the return to the work tab are asynchronous; Travel on the grid shows both
        // have happened.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return withText(work.getView(), "Travel") != null;
            }
        });
        // Exactly one saveWork request, so the grid was sent once.
        assertEquals(1, server.getRequests("plugin/app.do?action=saveWork").size());
        assertEquals(View.VISIBLE, main.findViewById(R.id.rgMain).getVisibility());
        // The settings fragment is either still being removed or already gone, depending on
        // whether the transaction has finished.
        assertTrue(settings.isRemoving() || !settings.isAdded());
    }

    /** A "Launcher" tab shows its nav's entries as a grid with their counts; a tap opens the entry. */
    @Test
    public void launcherTabShowsItsEntries() throws IOException {
        // Rewrites the fixtures in data before the activity starts, so this test sees only a
        // Launcher nav with id 7 instead of the work nav from writeData.
        write(data, "nav.json", "{nav:[{id:'7', type:'Launcher', describe:'Apps', properties:{}, url:'', icon:'news'}],"
                + " selectedScheme:'1'}");
        write(data, "main-nav.json", "{'7':[{id:'c', describe:'Canteen', icon:'news', module:'webView',"
                + " object:'canteen.html', loadCount:1}, {id:'d', describe:'Docs', icon:'news', module:'webView',"
                + " object:'docs.html'}]}");
        // Counts are keyed by the entry's object: canteen.html gets 3, while Docs has no loadCount
        // and so no count.
        write(data, "main-counts.json", "{'canteen.html':3}");
        final LiveBosMainActivity_ main = Robolectric.buildActivity(LiveBosMainActivity_.class, loggedIn()).setup().get();
        final Fragment launcher = main.getSupportFragmentManager().findFragmentById(R.id.flBody);
        assertTrue(launcher instanceof com.evvirio.bpm.main.fragment.LauncherFragment_);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for both the entries and the badge text "3" from Canteen's count.
                return withText(launcher.getView(), "Docs") != null && withText(launcher.getView(), "3") != null;
            }
        });
        assertEquals("7", server.getRequests("plugin/app.do?action=loadNav").get(0).get("navID"));
        assertEquals("Apps", ((TextView) withText(launcher.getView(), "Apps")).getText().toString());

        // Taps the Canteen row with MainPortalTest's helper, then reads the ViewActivity_ intent
        // through MainPortalTest.started. The item carries the object canteen.html as its url.
        MainPortalTest.tapRow(withText(launcher.getView(), "Canteen"));
        android.content.Intent open = MainPortalTest.started(app, com.evvirio.bpm.main.ViewActivity_.class);
        assertEquals("canteen.html", ((com.evvirio.bpm.model.AppItem) open.getParcelableExtra("appitem")).getUrl());
    }
}
