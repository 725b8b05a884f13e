/*
 * Checks the mine tab of the main activity: with two nav entries, the second tab shows a
 * PersonalFragment_ listing the served entry with the count the server returns for its object.
 * Tapping the entry's row must start ViewActivity_ with the entry as a parcelled AppItem whose url
 * is the entry's object.
 */
package com.evvirio.bpm.main;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.widget.NavigatorTab;
import com.evvirio.bpm.main.fragment.PersonalFragment_;
import com.evvirio.bpm.model.AppItem;
import com.evvirio.bpm.support.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

import static com.evvirio.bpm.main.MainWorkTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 3: the mine tab's list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class MainMineTest extends AppTest {

    @Override
    protected void writeData(File dir) throws IOException {
        write(dir, "config.json", "{appName:'Workflow', needValCode:false, pwdSalt:'s4lt', encryptLevel:'1',"
                + " encryptType:0, hmacKey:''}");
        write(dir, "users.json", "[{uid:'1001', userId:'alice', userName:'Alice', password:'secret', photoCode:'7'}]");
        write(dir, "nav.json", "{nav:[{id:'1', type:'portal', describe:'Home', properties:{}, url:'', icon:'news'},"
                + "{id:'3', type:'mine', describe:'Mine', properties:{}, url:'', icon:'news'}], selectedScheme:'1'}");
        // The mine entry has loadCount 1, and main-counts.json maps its object mail.html to 4,
        // which is the count the test waits to see.
        write(dir, "main-nav.json", "{'1':[], '3':[{id:'mail', describe:'Mail', icon:'news', module:'webView',"
                + " object:'mail.html', loadCount:1}]}");
        write(dir, "main-counts.json", "{'mail.html':4}");
    }

    /** The mine tab lists its entries with their counts; a tap opens the entry. */
    @Test
    public void mineTabListsEntriesWithCounts() {
        final LiveBosMainActivity_ main = Robolectric.buildActivity(LiveBosMainActivity_.class, loggedIn()).setup().get();
        ((NavigatorTab) main.findViewById(R.id.rgMain)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final Fragment mine = main.getSupportFragmentManager().findFragmentById(R.id.flBody);
        assertTrue(mine instanceof PersonalFragment_);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return withText(mine.getView(), "4") != null;
            }
        });
        View row = withText(mine.getView(), "Mail");
        // Climbs to the RecyclerView's direct child, so the click reaches the row's handler rather
        // than the inner text.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ViewActivity_.class.getName(), open.getComponent().getClassName());
        // The AppItem url is the entry's object field, mail.html.
        assertEquals("mail.html", ((AppItem) open.getParcelableExtra("appitem")).getUrl());
    }

}
