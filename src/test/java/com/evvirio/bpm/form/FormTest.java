/*
 * Opens the Customer form of the list test's tables through the list's New operator and checks the
 * form's required-field refusal, its save, the list reload, field change events, reload and dialog
 * events, and an option picked from a server list. openAddForm logs in, opens the list, taps New,
 * and keeps the list and the form's start request in fields, so a test can later hand the form's
 * result back to the list. The static helpers shows, find, cell, edit and startedFor find views
 * and started activities, and FormFilesTest reuses them. Each check reads the requests the server
 * recorded.
 */
package com.evvirio.bpm.form;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.form.event.EventFormActivity;
import com.evvirio.bpm.form.event.OptSearchActivity_;
import com.evvirio.bpm.form.model.FormObject;
import com.evvirio.bpm.object.fragment.ObjectFragment;
import com.evvirio.bpm.support.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A form opened by the Add operator of an object list: its own check of required fields, submit,
 * and a field change event that patches another column.
 */
@RunWith(RobolectricTestRunner.class)
public class FormTest extends AppTest {

    @Override
    protected void writeData(File dir) throws IOException {
        // The list test's files serve unchanged, so the form opened is the one its tables declare
        // for the Add operator.
        write(dir, "config.json", ObjectListTest.CONFIG);
        write(dir, "users.json", ObjectListTest.USERS);
        write(dir, "nav.json", ObjectListTest.NAV);
        write(dir, "form-tables.json", ObjectListTest.TABLES);
    }

    /** True when some text view under view shows text. */
    static boolean shows(View view, String text) {
        // Depth first: the view itself, then each child in order. Matching is on exact text, read
        // through toString since getText may return styled text.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The text view under view that shows text, or null. */
    static TextView find(View view, String text) {
        // Same walk as shows, but returns the first match found depth first, or null when no view
        // matches.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static View cell(Activity screen, String key) {
        // Only direct children of the form layout are searched, each matched by the column key
        // stored in its R.id.column tag.
        ViewGroup form = (ViewGroup) screen.findViewById(R.id.form);
        for (int i = 0; i < form.getChildCount(); i++) {
            if (key.equals(form.getChildAt(i).getTag(R.id.column))) {
                return form.getChildAt(i);
            }
        }
        // A missing cell fails the test with the key in the message, instead of a later
        // NullPointerException.
        throw new AssertionError("no cell " + key);
    }

    static EditText edit(Activity screen, String key) {
        // The value view of the cell is cast to EditText, so this only serves cells whose value is
        // an edit box.
        return (EditText) cell(screen, key).findViewById(R.id.tvValue);
    }

    /**
     * Set by openAddForm; the first test uses them to deliver the form's result to the list.
     */
    private ObjectFragment list;
    private ShadowActivity.IntentForResult started;

    /** Taps the list's menu and its New operator, and opens the form the server answers. */
    private ActivityController<FormActivity> openAddForm() {
        loggedIn();
        list = ObjectListTest.openList(app);
        list.onMenuRightClick(null);
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        assertNotNull(menu);
        View add = find(menu.getContentView(), "New");
        add.performClick();
        started = startedFor(list.getActivity(), FormActivity.class);
        // The intent carries the operator's name, Add, not the New text shown in the menu.
        assertEquals("Add", started.intent.getStringExtra("operator"));
        // The intent is passed as it is, with no parcel round trip.
        return Robolectric.buildActivity(FormActivity.class, started.intent).setup();
    }

    @Test
    public void requiredFieldIsRefusedThenSubmitSavesAndListReloads() {
        ActivityController<FormActivity> controller = openAddForm();
        final FormActivity form = controller.get();
        // The form title may be drawn in the form body or in the header, so either one passes.
        assertTrue(shows(form.findViewById(R.id.form), "Customer") || shows(form.findViewById(R.id.winhead), "Customer"));
        // Heights above zero show the fields were laid out, not only created.
        assertTrue(edit(form, "Name").getHeight() > 0 && edit(form, "Phone").getHeight() > 0);
        // The section "Main" shows its one-pixel divider line above its title.
        assertEquals(1, ((ViewGroup) ((ViewGroup) form.findViewById(R.id.form)).getChildAt(0)).getChildAt(0).getHeight());

        form.onMenuRightClick(null);
        // Name is empty here, so the form refuses the save itself with a toast.
        waitForToast("Name is required");
        // The request count stays at one, so the refused submit sent nothing and the form stays
        // open.
        assertTrue(server.getRequests("OperateProcessor").size() == 1);
        assertFalse(form.isFinishing());

        edit(form, "Name").setText("Delta");
        // The form cuts the value to two decimals: 12.345 goes out as 12.34.
        edit(form, "Credit").setText("12.345");
        form.onMenuRightClick(null);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return form.isFinishing();
            }
        });
        Map<String, String> sent = last("OperateProcessor");
        assertEquals("Save", sent.get("Operator"));
        assertEquals("Delta", sent.get("Name"));
        assertEquals("12.34", sent.get("Credit"));
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        Intent result = shadowOf(form).getResultIntent();
        // The id the server gave the new record comes back in the result for the list.
        assertEquals("ID=4", result.getStringExtra("currentId"));
        close(controller);

        // The list reloads after an Add; the new record is on the server's second page.
        final int before = server.getRequests("UIProcessor").size();
        shadowOf(list.getActivity()).receiveResult(started.intent, Activity.RESULT_OK, result);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.getRequests("UIProcessor").size() > before && !list.lvList.isRefreshing();
            }
        });
        // The new record lies past the first page, so the search narrows the reloaded list down to
        // it.
        list.lbSearch.setText("Delta");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ObjectListTest.rows(list).getCount() == 1
                        && "Delta".equals(ObjectListTest.rows(list).getItem(0).get("Name"));
            }
        });
    }

    @Test
    public void changedEventColumnPatchesAnotherColumn() {
        final FormActivity form = openAddForm().get();
        EditText country = edit(form, "Country");
        // Focus moves from Country to Phone, which ends the edit and fires the change event for
        // Country.
        country.requestFocus();
        country.setText("FR");
        edit(form, "Phone").requestFocus();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "+33".equals(edit(form, "Phone").getText().toString());
            }
        });
        // The event request names Country as its source and carries the typed value; the reply
        // sets Phone to +33.
        Map<String, String> sent = last("OperateProcessor");
        assertEquals("Country", sent.get("EVENT_SOURCE"));
        assertEquals("FR", sent.get("Country"));
    }

    @Test
    public void reloadEventReloadsOnceAndDialogEventOpensEventForm() {
        final FormActivity form = openAddForm().get();
        edit(form, "Name").requestFocus();
        edit(form, "Name").setText("Delta");
        // Name is typed first so the check after the reload can see it was kept.
        change(form, "Segment", "VIP");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return reloads() == 1;
            }
        });
        // The reload is asked for once, not once more by the form layout.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "VIP".equals(edit(form, "Segment").getText().toString());
            }
        });
        assertEquals(1, reloads());
        // The reloaded form keeps what was typed before, with the rule's target changed.
        assertEquals("Delta", edit(form, "Name").getText().toString());
        assertEquals("+1 vip", edit(form, "Phone").getText().toString());

        change(form, "Priority", "High");
        ShadowActivity.IntentForResult dialog = startedFor(form, EventFormActivity.class);
        assertEquals("Customer", ((FormObject) dialog.intent.getParcelableExtra("form")).getTitle());
        // Only the low 16 bits are compared, so a request code with higher bits set still matches
        // RQEUEST_FORM.
        assertEquals(FormContext.RQEUEST_FORM, dialog.requestCode & 0xffff);
        assertEquals("Dialog", last("OperateProcessor").get("Operator"));
        // Cancelling the dialog's form saves nothing.
        Robolectric.buildActivity(EventFormActivity.class, dialog.intent).setup().get().onMenuLeftClick(null);
        waitForToast("Cancelled");
    }

    @Test
    public void optionIsPickedFromTheServerListAndSubmitted() {
        final FormActivity form = openAddForm().get();
        cell(form, "Region").performClick();
        ShadowActivity.IntentForResult pick = startedFor(form, OptSearchActivity_.class);
        // The option screen loads its list from the server after setup.
        final OptSearchActivity_ search = Robolectric.buildActivity(OptSearchActivity_.class, pick.intent).setup().get();
        final ListView list = search.listView.getRefreshableView();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The list's adapter wraps the options with header views, so the wrapped adapter's
                // count of 2 counts only the options.
                return list.getAdapter() != null
                        && ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 2;
            }
        });
        assertEquals("Region", last("OperateProcessor").get("Column"));
        ListAdapter options = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // The second option, at position 1, shows South and is sent as R2 below.
        search.onItemClick(list, options.getView(1, null, list), 1, 0);
        assertTrue(search.isFinishing());
        // The search screen's result goes back to the form under the form's own request for it.
        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        assertTrue(shows(cell(form, "Region"), "South"));

        edit(form, "Name").setText("Echo");
        form.onMenuRightClick(null);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return form.isFinishing();
            }
        });
        Map<String, String> sent = last("OperateProcessor");
        assertEquals("R2", sent.get("Region"));
        assertEquals("0", sent.get("$C{Region}"));
    }

    /**
     * Waits for screen to start type for a result, passing over what else it starts (the main
     * screen's update notice).
     */
    static ShadowActivity.IntentForResult startedFor(final Activity screen, final Class<?> type) {
        // A one-slot array carries the match out of the anonymous Callable. Each poll drains
        // started activities until one's component class equals type; those without a component or
        // of another class are dropped.
        final ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ShadowActivity.IntentForResult next;
                while (found[0] == null && (next = shadowOf(screen).getNextStartedActivityForResult()) != null) {
                    if (next.intent.getComponent() != null
                            && type.getName().equals(next.intent.getComponent().getClassName())) {
                        found[0] = next;
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    /** Types value in the column's field and moves to the Phone field, which ends the edit. */
    private static void change(FormActivity form, String key, String value) {
        // Focus first, so the move to Phone afterward ends this edit and fires the column's event.
        edit(form, key).requestFocus();
        edit(form, key).setText(value);
        edit(form, "Phone").requestFocus();
    }

    private int reloads() {
        // Counts every OperateProcessor request that has a Reload key, whatever its value.
        int n = 0;
        for (Map<String, String> r : server.getRequests("OperateProcessor")) {
            if (r.containsKey("Reload")) {
                n++;
            }
        }
        return n;
    }

    Map<String, String> last(String call) {
        // The latest request of that call; throws IndexOutOfBoundsException when none was
        // recorded.
        List<Map<String, String>> all = server.getRequests(call);
        return all.get(all.size() - 1);
    }
}
