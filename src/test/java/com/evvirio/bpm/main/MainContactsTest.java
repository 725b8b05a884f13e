/*
 * Drives the contacts tab of the main activity against data files served by the test server: a
 * root unit with one sub-unit, and one person in that sub-unit with three contact values. The test
 * opens the sub-unit, checks the breadcrumb and layout, and builds the details screen from the
 * intent the fragment started. It then searches and climbs back to the root through the
 * breadcrumb. Each step waits on shown text or on recorded server requests, because the views fill
 * in only after the server answers.
 */
package com.evvirio.bpm.main;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.widget.LBSearch;
import com.evvirio.bpm.model.mould.ContactInfo;
import com.evvirio.bpm.main.fragment.ContactsFragment_;
import com.evvirio.bpm.support.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import static com.evvirio.bpm.main.MainWorkTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 4: the contacts tab walks the organisation tree, searches it and opens a person's details.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class MainContactsTest extends AppTest {

    @Override
    protected void writeData(File dir) throws IOException {
        // Same config and single user as the other main-screen tests; only nav.json differs,
        // making contacts the sole tab, so its fragment is the one in flBody on start.
        write(dir, "config.json", "{appName:'Workflow', needValCode:false, pwdSalt:'s4lt', encryptLevel:'1',"
                + " encryptType:0, hmacKey:''}");
        write(dir, "users.json", "[{uid:'1001', userId:'alice', userName:'Alice', password:'secret', photoCode:'7'}]");
        write(dir, "nav.json", "{nav:[{id:'4', type:'contacts', describe:'People', properties:{}, url:'', icon:'news'}],"
                + " selectedScheme:'1'}");
        // The person carries a dialable mobile value, an IM id and a mail value; later the mobile
        // and mail rows must show and the IM row must stay hidden.
        write(dir, "main-org.json", "{orgs:[{id:'o1', name:'Head Office'}, {id:'o2', name:'Sales', parent:'o1'}],"
                + " people:[{id:'p1', userid:'bob', name:'Bob Stone', org:'o2', picture:'',"
                + " info:[{name:'Mobile', value:'5550101', vcardKey:'TEL', isRender:true, isRenderDesc:false,"
                + " desc:'', isDial:true}, {name:'IMUID', value:'im-bob', vcardKey:'', isRender:true, isRenderDesc:false,"
                + " desc:''}, {name:'Mail', value:'bob@example.invalid', vcardKey:'EMAIL', isRender:true,"
                + " isRenderDesc:false, desc:'', isEMail:true}]}]}");
    }

    /**
     * Climbs from a text view to the direct child of its RecyclerView and clicks that, since the
     * list's click handling sits on the row. The text must sit inside a RecyclerView, or the climb
     * runs past the root of the view tree.
     */
    private static void tap(View text) {
        View row = text;
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
    }

    /**
     * Polls until some view under the fragment shows the given text, using withText, which returns
     * null while no such view exists.
     */
    private static void waitForText(final Fragment f, final String text) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return withText(f.getView(), text) != null;
            }
        });
    }

    @Test
    public void treeSearchAndPersonDetails() {
        LiveBosMainActivity_ main = Robolectric.buildActivity(LiveBosMainActivity_.class, loggedIn()).setup().get();
        final Fragment contacts = main.getSupportFragmentManager().findFragmentById(R.id.flBody);
        assertTrue(contacts instanceof ContactsFragment_);
        waitForText(contacts, "Sales");
        tap(withText(contacts.getView(), "Sales"));
        waitForText(contacts, "Bob Stone");
        // The first loadOrg request, sent on start, loads the root, so the one at index 1 is the
        // tap on the sub-unit and must carry its id o2.
        assertEquals("o2", server.getRequests("plugin/app.do?action=loadOrg").get(1).get("orgID"));
        RecyclerView crumbs = (RecyclerView) contacts.getView().findViewById(R.id.titleRecycle);
        // Two breadcrumb entries: the root and the opened sub-unit.
        assertEquals(2, crumbs.getAdapter().getItemCount());
        // With no chat server there is no switch to groups or friends, and the tree takes the free height.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(contacts.getView().findViewById(R.id.orgLayoutBtn).isShown());
        assertTrue(contacts.getView().findViewById(R.id.contactsRecycle).getHeight() > contacts.getView().getHeight() / 2);

        tap(withText(contacts.getView(), "Bob Stone"));
        final ShadowActivity screen = shadowOf(main);
        final ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ShadowActivity.IntentForResult next;
                // Drains the started-for-result queue until the details activity turns up; other
                // intents taken on the way are discarded, and found keeps the match across polls,
                // since a later poll may see more of the queue.
                while (found[0] == null && (next = screen.getNextStartedActivityForResult()) != null) {
                    if (next.intent.getComponent() != null
                            && ViewActivity_.class.getName().equals(next.intent.getComponent().getClassName())) {
                        found[0] = next;
                    }
                }
                return found[0] != null;
            }
        });
        ShadowActivity.IntentForResult details = found[0];
        // The fragment's request code, in the low 16 bits the activity passes on.
        assertEquals(1001, details.requestCode & 0xffff);
        Intent intent = details.intent;
        assertEquals(ViewActivity_.class.getName(), intent.getComponent().getClassName());
        assertEquals("com.evvirio.bpm.im.ui.ContactsDetailFragment_", intent.getStringExtra("className"));
        // The details travel as parcelled ContactInfo, and entry 0 must be the mobile value, so
        // the served order of the info list is kept.
        ArrayList<ContactInfo> info = intent.getParcelableArrayListExtra("userInfoList");
        assertEquals("5550101", info.get(0).getValue());
        // By the time the intent is found, loadUserInfo has been called once with the person's id
        // p1.
        assertEquals("p1", server.getRequests("plugin/app.do?action=loadUserInfo").get(0).get("ID"));
        // The details screen shows the person's name and values.
        ViewActivity_ card = Robolectric.buildActivity(ViewActivity_.class, intent).setup().get();
        View shown = card.getSupportFragmentManager().findFragmentById(R.id.flBody).getView();
        assertEquals("Bob Stone", ((android.widget.TextView) shown.findViewById(R.id.tvUser)).getText().toString());
        assertTrue(withText(shown, "5550101").isShown());
        // Each value is a row of its own height, so the next one shows too; the IM id row is hidden.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(withText(shown, "bob@example.invalid").getHeight() > 0);
        assertFalse(withText(shown, "im-bob").isShown());

        // A search lists the people found; the breadcrumb leads back up the tree.
        ((LBSearch) contacts.getView().findViewById(R.id.lbsearch)).setText("Stone");
        // The typed text triggers a searchOrg request; the test waits on the recorded request, and
        // the next line checks it was sent with the typed key.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.getRequests("plugin/app.do?action=searchOrg").size() > 0;
            }
        });
        assertEquals("Stone", server.getRequests("plugin/app.do?action=searchOrg").get(0).get("key"));
        ((LBSearch) contacts.getView().findViewById(R.id.lbsearch)).setText("");
        tap(withText(crumbs, "Head Office"));
        // A third loadOrg request, at index 2, is the climb back to the root through the
        // breadcrumb, after which the sub-unit must be listed again.
        waitFor(() -> server.getRequests("plugin/app.do?action=loadOrg").size() > 2);
        assertEquals("o1", server.getRequests("plugin/app.do?action=loadOrg").get(2).get("orgID"));
        waitForText(contacts, "Sales");
    }
}
