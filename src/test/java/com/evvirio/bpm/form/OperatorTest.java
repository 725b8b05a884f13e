/*
 * Drives a logged-in app through Robolectric against a Customer table and an Order table, checking
 * both what the screens show and which OperateProcessor requests reach the test server. The
 * config, users and nav fixtures come from ObjectListTest, and only the table file belongs to this
 * test. Each test opens the Customer list, acts on it, and reads the newest request through
 * last(). The first test follows record operators to a second list screen and to a toast. The
 * second saves a new record through a confirmation, and its result is handed back to the list.
 */
package com.evvirio.bpm.form;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.main.ViewActivity_;
import com.evvirio.bpm.object.fragment.ObjectFragment;
import com.evvirio.bpm.object.fragment.ObjectFragment_;
import com.evvirio.bpm.support.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Operators on a record and on a form and the kinds of reply: an object list, a plain message, an
 * extension button's patch, and a save that asks first, whose answer closes the form and reloads
 * the list.
 */
@RunWith(RobolectricTestRunner.class)
public class OperatorTest extends AppTest {

    /**
     * Customer has three operators: Add with recType 0, Related naming the Order list, and Notify
     * naming a notice text. confirmSave makes saving ask first, and the FillBtn event's map holds
     * the text the Notes edit is expected to show. Customer's only row is ID=1, while Order has
     * two rows, the count the related screen waits for.
     */
    static final String TABLES = "{Customer:{title:'Customers', pageSize:5, confirmSave:true,"
            + " model:{idCol:'ID', codeCol:'Code', displayCol:'Name', fields:[]},"
            + " operators:[{name:'Add', text:'New', recType:0}, {name:'Related', text:'Orders', recType:1, list:'Order'},"
            + " {name:'Notify', text:'Notify', recType:1, notice:'Reminder sent'}],"
            + " form:{title:'Customer', extendButtons:[{name:'fill', text:'Fill in', eventName:'FillBtn'}],"
            + " sections:[{title:'Main', elements:["
            + " {type:'LBEditElement', key:'Name', title:'Name', enabled:true},"
            + " {type:'LBEditElement', key:'Notes', title:'Notes', enabled:true}]}]},"
            + " events:{FillBtn:{type:1, target:'Notes', map:{'*':'Filled by server'}}},"
            + " rows:[{id:'ID=1', Code:'C1', Name:'Acme'}]},"
            + " Order:{title:'Orders', pageSize:5, model:{idCol:'ID', codeCol:'Code', displayCol:'Name', fields:[]},"
            + " operators:[], rows:[{id:'ID=1', Code:'O1', Name:'Order one'}, {id:'ID=2', Code:'O2', Name:'Order two'}]}}";

    @Override
    protected void writeData(File dir) throws IOException {
        write(dir, "config.json", ObjectListTest.CONFIG);
        write(dir, "users.json", ObjectListTest.USERS);
        write(dir, "nav.json", ObjectListTest.NAV);
        write(dir, "form-tables.json", TABLES);
    }

    @Test
    public void recordOperatorsOpenAnObjectListOrShowAMessage() {
        loggedIn();
        final ObjectFragment list = ObjectListTest.openList(app);
        // The first record-bar button carries the Related operator's text, Orders, and the second,
        // used later, carries Notify.
        TextView orders = (TextView) ObjectListTest.row(list, 0).findViewById(R.id.tvRecordBarFirst);
        assertEquals("Orders", orders.getText().toString());
        orders.performClick();
        // A one-slot array lets the anonymous Callable hand back the intent, since it can only
        // read final locals.
        final Intent[] opened = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getNextStartedActivity removes each intent it returns, so each poll sees a newer
                // start; only an intent whose className extra names ObjectFragment_ is kept.
                Intent next = shadowOf(list.getActivity()).getNextStartedActivity();
                if (next != null && ObjectFragment_.class.getName().equals(next.getStringExtra("className"))) {
                    opened[0] = next;
                }
                return opened[0] != null;
            }
        });
        assertEquals("Related", last().get("Operator"));
        // The fixture row id is ID=1, while the request's ID field is expected to hold just 1.
        assertEquals("1", last().get("ID"));
        // Robolectric records the start but doesn't launch the screen, so the captured intent is
        // built by hand; its list fragment sits in flBody.
        ViewActivity_ screen = Robolectric.buildActivity(ViewActivity_.class, opened[0]).setup().get();
        final ObjectFragment other = (ObjectFragment) screen.getSupportFragmentManager().findFragmentById(R.id.flBody);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ObjectListTest.rows(other).getCount() == 2;
            }
        });
        assertEquals("Order two", ObjectListTest.rows(other).getItem(1).get("Name"));

        TextView notify = (TextView) ObjectListTest.row(list, 0).findViewById(R.id.tvRecordBarSecond);
        notify.performClick();
        waitForToast("Reminder sent");
        assertEquals("Notify", last().get("Operator"));
    }

    @Test
    public void formButtonPatchesAndAnsweredSaveClosesTheForm() {
        loggedIn();
        final ObjectFragment list = ObjectListTest.openList(app);
        // The right menu button opens a popup whose New entry belongs to the Add operator and
        // starts FormActivity for a result.
        list.onMenuRightClick(null);
        FormTest.find(shadowOf(app).getLatestPopupWindow().getContentView(), "New").performClick();
        ShadowActivity.IntentForResult started = FormTest.startedFor(list.getActivity(), FormActivity.class);
        // The controller is kept so that close can tear the form down once its result has been
        // read.
        ActivityController<FormActivity> controller = Robolectric.buildActivity(FormActivity.class, started.intent).setup();
        final FormActivity form = controller.get();

        // The extension bar's button sends the form with its event; the reply patches a column.
        FormTest.find(form.lyBar, "Fill in").performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Filled by server".equals(FormTest.edit(form, "Notes").getText().toString());
            }
        });
        assertEquals("FillBtn", last().get("EVENT_SOURCE"));
        assertEquals("true", last().get("extResponse"));

        // Save asks first; the Yes button's operator saves and closes the form with the record.
        FormTest.edit(form, "Name").setText("Echo");
        // With confirmSave set, the save button shows a question instead of saving at once.
        form.onMenuRightClick(null);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                        && FormTest.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Save Customers?");
            }
        });
        // The question can't be sent away with Back; it waits for an answer.
        ShadowDialog.getLatestDialog().onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        FormTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Yes").performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return form.isFinishing();
            }
        });
        assertEquals("Yes", last().get("Answer"));
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        Intent result = shadowOf(form).getResultIntent();
        // The fixture already holds ID=1, so the new record is expected back as ID=2 in the
        // currentId extra.
        assertEquals("ID=2", result.getStringExtra("currentId"));
        close(controller);

        // The list never launched the form itself, so the form's result is delivered to the list
        // activity by hand, and that delivery makes the list reload.
        shadowOf(list.getActivity()).receiveResult(started.intent, Activity.RESULT_OK, result);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ObjectListTest.rows(list).getCount() == 2;
            }
        });
        assertTrue(FormTest.shows(ObjectListTest.row(list, 1), "Echo"));
    }

    /**
     * Returns the newest OperateProcessor request as a parameter map; with no such request,
     * all.get(-1) throws.
     */
    Map<String, String> last() {
        List<Map<String, String>> all = server.getRequests("OperateProcessor");
        return all.get(all.size() - 1);
    }
}
