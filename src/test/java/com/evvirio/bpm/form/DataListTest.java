/*
 * Opens DataListActivity_ from the Lines cell of a new Contract form and checks it against LISTS:
 * two rows, a Line form with Item and Amount, and a sum extension. openLines pauses the form
 * screen, builds the list screen from a copy of the form's Intent and waits for two rows.
 * fillAndSave does the same for HypotObjEditActivity_, pausing the list screen while the edit
 * screen is in front and delivering its result by hand. rows and indexOf read the DataListAdapter
 * behind the header wrapper, and the tests poll them as server replies arrive. openLines sets
 * linesScreen, lines and linesIntent, so it must run before any other helper.
 */
package com.evvirio.bpm.form;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.form.event.DataListActivity_;
import com.evvirio.bpm.form.event.DataListAdapter;
import com.evvirio.bpm.form.event.HypotObjEditActivity_;
import com.evvirio.bpm.form.event.HypotObjFragment;
import com.evvirio.bpm.object.fragment.ObjectFragment;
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sub-records of a form's data-list column: listed, added, edited and removed in
 * DataListActivity_, an extension button that sets a column of the form, and the count and columns
 * handed back to the form.
 */
@RunWith(RobolectricTestRunner.class)
public class DataListTest extends AppTest {

    /**
     * Keyed by form and then column. Row ids such as 'ID=2' are what HYPOT_ID carries, and the sum
     * extension adds Amount into the form's Total. After Desk and Lamp are removed, only Chair
     * (edited to 60) remains, giving a Total of 60.0.
     */
    static final String LISTS = "{Contract:{Lines:{model:{idCol:'ID', codeCol:'Item', displayCol:'Item',"
            + " fields:[{name:'Amount', title:'Amount'}]},"
            + " form:{title:'Line', sections:[{title:'Line', elements:["
            + " {type:'LBEditElement', key:'Item', title:'Item', enabled:true},"
            + " {type:'LBEditElement', key:'Amount', title:'Amount', enabled:true}]}]},"
            + " rows:[{id:'ID=1', Item:'Desk', Amount:'100'}, {id:'ID=2', Item:'Chair', Amount:'40'}],"
            + " sum:{event:'extend.sum', target:'Total', field:'Amount'}}}}";

    @Override
    protected void writeData(File dir) throws IOException {
        FormFilesTest.writeForm(dir);
        write(dir, "form-datalists.json", LISTS);
    }

    private ActivityController<DataListActivity_> linesScreen;
    private DataListActivity_ lines;

    private DataListAdapter rows() {
        ListView view = lines.lvList.getRefreshableView();
        // The ListView wraps its adapter in a HeaderViewListAdapter, so the DataListAdapter is
        // unwrapped; its count excludes header and footer rows.
        return (DataListAdapter) ((HeaderViewListAdapter) view.getAdapter()).getWrappedAdapter();
    }

    private int indexOf(String item) {
        // Linear scan on the Item column; the first match wins, and -1 means absent.
        for (int i = 0; i < rows().getCount(); i++) {
            if (item.equals(rows().getItem(i).get("Item"))) {
                return i;
            }
        }
        return -1;
    }

    private void waitForRows(final int count) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows().getCount() == count;
            }
        });
    }

    /** Taps a title-bar operator of the list, from its menu. */
    private void menu(String text) {
        // The right menu button opens a popup, and the operator is found by its exact label.
        lines.onMenuRightClick(null);
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        FormTest.find(menu.getContentView(), text).performClick();
    }

    /** Fills the record form the list opened and saves it; the list gets its answer. */
    private void fillAndSave(String item, String amount) {
        ShadowActivity.IntentForResult started = FormTest.startedFor(lines, HypotObjEditActivity_.class);
        // The list screen is paused while the edit screen is in front and resumed before the
        // result arrives, following the order of the normal activity lifecycle.
        linesScreen.pause();
        final HypotObjEditActivity_ edit = Robolectric.buildActivity(HypotObjEditActivity_.class, FormFilesTest.copy(started.intent))
                .setup().get();
        // A null item leaves Item as loaded, which edits use so that only Amount changes.
        if (item != null) {
            FormTest.edit(edit, "Item").setText(item);
        }
        FormTest.edit(edit, "Amount").setText(amount);
        edit.onMenuRightClick(null);
        // Saving finishes the edit screen only after the request returns, so the result is read
        // once it is finishing.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return edit.isFinishing();
            }
        });
        linesScreen.resume();
        shadowOf(lines).receiveResult(started.intent, Activity.RESULT_OK, FormFilesTest.result(edit));
    }

    /** Taps Confirm in the delete dialog. */
    private static void confirm() {
        // The dialog may appear after a delay, so this waits until it is showing and has a Confirm
        // button.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing()
                        && FormTest.find(dialog.getWindow().getDecorView(), "Confirm") != null;
            }
        });
        FormTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Confirm").performClick();
    }

    /** The row bar's first button (Delete), confirmed. */
    private void remove(String item) {
        int count = rows().getCount();
        ListView view = lines.lvList.getRefreshableView();
        // getView with a null convertView binds a fresh row view for the item, and its first bar
        // button is clicked.
        rows().getView(indexOf(item), null, view).findViewById(R.id.tvRecordBarFirst).performClick();
        confirm();
        // Exactly one row fewer than before the delete.
        waitForRows(count - 1);
        assertEquals(-1, indexOf(item));
    }

    private ShadowActivity.IntentForResult linesIntent;

    /** Logs in, opens the New form of the Contract list and its Lines, and waits for the records. */
    private FormActivity openLines() {
        loggedIn();
        ObjectFragment list = FormFilesTest.openContracts(app);
        final FormActivity form = FormFilesTest.openForm(FormFilesTest.tapNew(list));
        // The cell shows the record count, 2 for the fixture rows.
        assertTrue(FormTest.shows(FormTest.cell(form, "Lines"), "2"));
        FormTest.cell(form, "Lines").performClick();
        linesIntent = FormTest.startedFor(form, DataListActivity_.class);
        FormFilesTest.formScreen.pause();
        linesScreen = Robolectric.buildActivity(DataListActivity_.class, FormFilesTest.copy(linesIntent.intent)).setup();
        lines = linesScreen.get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows().getCount() == 2;
            }
        });
        return form;
    }

    @Test
    public void recordsAreAddedEditedRemovedAndTheCountAndColumnsGoBackToTheForm() {
        final FormActivity form = openLines();
        ShadowActivity.IntentForResult open = linesIntent;
        // Opening the list asks for column Lines with ListHypotData.
        assertEquals("ListHypotData", FormFilesTest.last(server, "OperateProcessor").get("EVENT_SOURCE"));
        assertEquals("Lines", FormFilesTest.last(server, "OperateProcessor").get("Column"));

        // Adds a record named Lamp through the menu, so the list grows from 2 to 3.
        menu("新增");
        fillAndSave("Lamp", "25");
        waitForRows(3);
        assertEquals("25", rows().getItem(indexOf("Lamp")).get("Amount"));

        // Edit is the row bar's second button; the saved record replaces the row.
        ListView view = lines.lvList.getRefreshableView();
        rows().getView(indexOf("Chair"), null, view).findViewById(R.id.tvRecordBarSecond).performClick();
        fillAndSave(null, "60");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "60".equals(rows().getItem(indexOf("Chair")).get("Amount"));
            }
        });
        // Keeps the last ModifyHypotObj request, which must carry the Chair row's id.
        Map<String, String> modify = null;
        for (Map<String, String> r : server.getRequests("OperateProcessor")) {
            if ("ModifyHypotObj".equals(r.get("EVENT_SOURCE"))) {
                modify = r;
            }
        }
        assertEquals("ID=2", modify.get("HYPOT_ID"));

        // Leaves Chair alone, at 60.
        remove("Desk");
        remove("Lamp");

        // The extension button sets the form's Total from the records the server keeps.
        menu("Sum");
        // Its type 1 answer patches the form's columns, and the list reloads.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<Map<String, String>> all = server.getRequests("OperateProcessor");
                return all.size() > 1 && "extend.sum".equals(all.get(all.size() - 2).get("EVENT_SOURCE"))
                        && "ListHypotData".equals(all.get(all.size() - 1).get("EVENT_SOURCE"))
                        && !lines.lvList.isRefreshing();
            }
        });
        List<Map<String, String>> all = server.getRequests("OperateProcessor");
        assertEquals("true", all.get(all.size() - 2).get("isHypot"));

        // Going back sets the result: a count of 1 record and updateColumns, since the sum changed
        // the form's columns.
        lines.onBackPressed();
        Intent result = FormFilesTest.result(lines);
        assertEquals(1, result.getIntExtra("count", -1));
        assertTrue(result.getBooleanExtra("updateColumns", false));
        // The form screen is resumed before its result arrives, in lifecycle order.
        FormFilesTest.formScreen.resume();
        shadowOf(form).receiveResult(open.intent, Activity.RESULT_OK, result);
        assertTrue(FormTest.shows(FormTest.cell(form, "Lines"), "1"));
        // The sum of the remaining Amount (60) shown as a decimal.
        assertEquals("60.0", FormTest.edit(form, "Total").getText().toString());

        // The form then submits what it shows.
        FormTest.edit(form, "Name").setText("Furniture");
        form.onMenuRightClick(null);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return form.isFinishing();
            }
        });
        // The form's save request carries the patched Total together with the typed Name.
        assertEquals("60.0", FormFilesTest.saveRequest(server).get("Total"));
        assertEquals("Furniture", FormFilesTest.saveRequest(server).get("Name"));
    }

    @Test
    public void recordDetailEditsAndDeletesItsRecord() {
        openLines();
        ListView view = lines.lvList.getRefreshableView();
        // Tapping a row's content replaces flBody with a HypotObjFragment and sends ViewHypotObj.
        rows().getView(indexOf("Chair"), null, view).findViewById(R.id.recordContent).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment detail = lines.getSupportFragmentManager().findFragmentById(R.id.flBody);
                return detail instanceof HypotObjFragment && detail.getView() != null;
            }
        });
        final HypotObjFragment detail = (HypotObjFragment) lines.getSupportFragmentManager().findFragmentById(R.id.flBody);
        assertEquals("ViewHypotObj", FormFilesTest.last(server, "OperateProcessor").get("EVENT_SOURCE"));
        assertEquals("Chair", FormTest.edit(lines, "Item").getText().toString());
        assertTrue(FormTest.edit(lines, "Item").getHeight() > 0);
        // The detail lies over the lines, taller than their list.
        assertTrue(detail.getView().getHeight() > lines.findViewById(R.id.lvList).getHeight());

        // Edit from the detail: the saved form is shown there and the row takes the record.
        detail.tvEdit.performClick();
        fillAndSave(null, "75");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "75".equals(rows().getItem(indexOf("Chair")).get("Amount"))
                        && "75".equals(FormTest.edit(lines, "Amount").getText().toString());
            }
        });
        // An edit started from the detail asks for the saved form back with responseForm.
        assertEquals("true", FormFilesTest.last(server, "OperateProcessor").get("responseForm"));

        // Back from the edit screen, an edit still opens one edit screen, the detail's own.
        detail.tvEdit.performClick();
        ShadowActivity.IntentForResult again = FormTest.startedFor(lines, HypotObjEditActivity_.class);
        assertEquals(2, again.intent.getIntExtra("type", 0));
        assertTrue(again.intent.getBooleanExtra("responseForm", false));
        assertNull(shadowOf(lines).getNextStartedActivityForResult());

        // Delete from the detail, confirmed: the row goes and the detail closes.
        detail.ivDelete.performClick();
        confirm();
        waitForRows(1);
        assertEquals(-1, indexOf("Chair"));
        // The detail closes asynchronously after the row is removed.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !detail.isAdded();
            }
        });
    }
}
