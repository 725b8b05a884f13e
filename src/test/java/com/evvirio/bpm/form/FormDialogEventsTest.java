/*
 * Tests change events whose server reply opens a dialog, on a Customer form with two event-source
 * columns. Editing Kind and leaving the field sends an event; the chosen button answer is posted
 * back, and its mapped text lands in Phone. Editing Team instead starts EventMultSelectActivity_
 * for a result. Its picked rows are submitted and, once the result is handed back, written into
 * Members as ids joined by semicolons. Form setup reuses FormCellsTest.addForm, and last() reads
 * the newest OperateProcessor request.
 */
package com.evvirio.bpm.form;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import com.evvirio.bpm.form.event.EventMultSelectActivity_;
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
 * Change events whose reply is a dialog: buttons (uiType 0), whose answer patches a column, and a
 * selection list in EventMultSelectActivity_ (uiType 7), whose picked rows come back to the form.
 */
@RunWith(RobolectricTestRunner.class)
public class FormDialogEventsTest extends AppTest {

    /**
     * Kind and Team are event sources. events gives each its reply: uiType 0 with a map from
     * button answer to Phone text, and uiType 7 listing the People rows for Members.
     */
    static final String TABLES = "{Customer:{title:'Customers', pageSize:5,"
            + " model:{idCol:'ID', codeCol:'Code', displayCol:'Name', fields:[]},"
            + " operators:[{name:'Add', text:'New', recType:0}],"
            + " form:{title:'Customer', sections:[{title:'Main', elements:["
            + " {type:'LBEditElement', key:'Name', title:'Name', enabled:true},"
            + " {type:'LBEditElement', key:'Kind', title:'Kind', enabled:true, isEventSource:true},"
            + " {type:'LBEditElement', key:'Phone', title:'Phone', enabled:true},"
            + " {type:'LBEditElement', key:'Team', title:'Team', enabled:true, isEventSource:true},"
            + " {type:'LBEditElement', key:'Members', title:'Members', enabled:true}]}]},"
            + " events:{Kind:{type:2, uiType:0, target:'Phone', map:{Home:'+1 home', Work:'+1 work'}},"
            + " Team:{type:2, uiType:7, target:'Members', options:'People'}},"
            + " options:{People:{model:{idCol:'ID', codeCol:'Code', displayCol:'Name', fields:[]},"
            + "  rows:[{id:'U1', Code:'a', Name:'Ann'}, {id:'U2', Code:'b', Name:'Ben'}, {id:'U3', Code:'c', Name:'Cid'}]}},"
            + " rows:[{id:'ID=1', Code:'C1', Name:'Acme'}]}}";

    @Override
    protected void writeData(File dir) throws IOException {
        write(dir, "config.json", ObjectListTest.CONFIG);
        write(dir, "users.json", ObjectListTest.USERS);
        write(dir, "nav.json", ObjectListTest.NAV);
        write(dir, "form-tables.json", TABLES);
    }

    /** Types value in the column's field and moves to the Name field, which ends the edit. */
    private static void change(FormActivity form, String key, String value) {
        // Focuses the field first, so moving focus to Name afterwards ends the edit and fires the
        // column's event.
        FormTest.edit(form, key).requestFocus();
        FormTest.edit(form, key).setText(value);
        FormTest.edit(form, "Name").requestFocus();
    }

    @Test
    public void buttonDialogAnswerPatchesTheForm() {
        loggedIn();
        final FormActivity form = FormCellsTest.addForm(app).get();
        change(form, "Kind", "Office");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for the dialog whose title names the changed column.
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing()
                        && FormTest.shows(dialog.getWindow().getDecorView(), "Choose Kind");
            }
        });
        // The event request names the changed column as Source.
        assertEquals("Kind", last().get("Source"));
        // Clicking Work answers the dialog, and the map turns Work into the Phone text.
        FormTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Work").performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "+1 work".equals(FormTest.edit(form, "Phone").getText().toString());
            }
        });
        // The answer request carries the button text and a PopupWin flag.
        assertEquals("Work", last().get("Answer"));
        assertEquals("true", last().get("PopupWin"));
    }

    @Test
    public void selectionDialogReturnsThePickedRows() {
        loggedIn();
        ActivityController<FormActivity> controller = FormCellsTest.addForm(app);
        final FormActivity form = controller.get();
        change(form, "Team", "Blue");
        ShadowActivity.IntentForResult started = FormTest.startedFor(form, EventMultSelectActivity_.class);
        // Started with the form's request code, so the result goes to the form's handler.
        assertEquals(FormContext.RQEUEST_FORM, started.requestCode);
        assertTrue(started.intent.getStringExtra("actionUrl").contains("Source=Team"));
        // The form is behind the list now, as on a device.
        controller.pause();

        ActivityController<EventMultSelectActivity_> pick = Robolectric.buildActivity(EventMultSelectActivity_.class,
                started.intent).setup();
        final EventMultSelectActivity_ select = pick.get();
        // The first page is the dialog's answer itself.
        ListView list = FormCellsTest.rows(select.lvList.getRefreshableView(), 3);
        // Picks Ann and Cid, data positions 0 and 2.
        FormCellsTest.tap(list, 0);
        FormCellsTest.tap(list, 2);
        // The right menu submits; the screen finishes once the submit request returns.
        select.onMenuRightClick(null);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return select.isFinishing();
            }
        });
        assertEquals("submit", last().get("action"));
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        // Closes the list screen before the form comes back to the front.
        close(pick);

        // Delivers the result while the form is paused, then resumes it, the order a device would
        // follow.
        shadowOf(form).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        controller.resume();
        EditText members = FormTest.edit(form, "Members");
        // Ids are joined by semicolons with no trailing one.
        assertEquals("U1;U3", members.getText().toString());
    }

    Map<String, String> last() {
        // Newest recorded call; earlier ones are the event and answer requests.
        List<Map<String, String>> all = server.getRequests("OperateProcessor");
        return all.get(all.size() - 1);
    }
}
