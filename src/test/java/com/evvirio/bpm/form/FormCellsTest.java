/*
 * Drives a Customer form opened from the list's New operator through every kind of cell, then
 * saves it and checks the OperateProcessor request the server recorded. TABLES defines one element
 * per cell type, the option rows each picker pages through, and a shared comment config, CFG, for
 * the two opinion cells. Helpers open the form, build the screen a cell started, wait for dialogs
 * and list rows, tap rows, and save. Each picker's result intent is handed back with
 * receiveResult, because Robolectric only records started activities and does not deliver their
 * results.
 */
package com.evvirio.bpm.form;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.ToggleButton;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.form.event.ApproveListFragment_;
import com.evvirio.bpm.form.event.DatasetSelectActivity_;
import com.evvirio.bpm.form.event.SelectColorFragment_;
import com.evvirio.bpm.form.event.SelectGenObjFragment_;
import com.evvirio.bpm.form.event.SelectMultiOptFragment_;
import com.evvirio.bpm.form.event.WebElementFragment_;
import com.evvirio.bpm.form.model.Comment;
import com.evvirio.bpm.main.ViewActivity_;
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The cells of a form opened by a list's New operator, each value reaching the save request:
 * local editors (date, boolean, colour, phone, HTML and web content), the server's pickers
 * (dataset, several options, generic object) and the opinion cells (approval, communication).
 */
@RunWith(RobolectricTestRunner.class)
public class FormCellsTest extends AppTest {

    /**
     * Comment settings shared by the Opinion and Letter cells. Adding and deleting are allowed,
     * the event names AddCmt and DelCmt later appear in requests, and there are two common
     * opinions, c1 (Agreed) and c2 (Refused).
     */
    static final String CFG = "{allowUserAddComment:true, allowUserDeleteComment:true, addEventName:'AddCmt',"
            + " deleteEventName:'DelCmt', comments:[{id:'c1', cnt:'Agreed', type:1}, {id:'c2', cnt:'Refused', type:2}]}";
    /**
     * Each element's key is the column the tests look up in the save request. Meet and Active
     * start with values, Tint with a colour, and Intro is disabled. options lists the rows each
     * picker pages through: two for Plan, three for Tags, and three for Owner split between User
     * and Dept. Tags already holds T1, which is why Red starts checked.
     */
    static final String TABLES = "{Customer:{title:'Customers', pageSize:5,"
            + " model:{idCol:'ID', codeCol:'Code', displayCol:'Name', fields:[]},"
            + " operators:[{name:'Add', text:'New', recType:0}],"
            + " form:{title:'Customer', sections:[{title:'Main', elements:["
            + " {type:'LBEditElement', key:'Name', title:'Name', enabled:true},"
            + " {type:'LBDateTimeElement', key:'Due', title:'Due', enabled:true, format:'Y-m-d'},"
            + " {type:'LBDateTimeElement', key:'Meet', title:'Meet', enabled:true, format:'Y-m-d H:i', value:'2026-12-28 08:00'},"
            + " {type:'LBBooleanElement', key:'Active', title:'Active', enabled:true, value:'false'},"
            + " {type:'LBColorElement', key:'Tint', title:'Tint', enabled:true, color:'#112233'},"
            + " {type:'LBPhoneElement', key:'Mobile', title:'Mobile', enabled:true},"
            + " {type:'LBTextElement', key:'Intro', title:'Intro', enabled:false, value:'<p>Hello <img src=\"logo.png\"></p>'},"
            + " {type:'LBWebElement', key:'Site', title:'Site', enabled:true, html:'<b>Site page</b>'},"
            + " {type:'LBHtmlEditorElement', key:'Notes', title:'Notes', enabled:true, value:'<p>Draft</p>'},"
            + " {type:'LBDatasetOptElement', key:'Plan', title:'Plan', enabled:true, eventName:'PlanEv'},"
            + " {type:'LBMultiOptElement', key:'Tags', title:'Tags', enabled:true, values:[{value:'T1', describe:'Red'}]},"
            + " {type:'LBSingleGenOptElement', key:'Owner', title:'Owner', enabled:true,"
            + "  objects:[{object:'User', describe:'Users'}, {object:'Dept', describe:'Departments'}]},"
            + " {type:'LBApproveElement', key:'Opinion', title:'Opinion', enabled:true,"
            + "  approveInfos:[{caller:'Bob', actDesc:'Agree', time:'2026-12-01', summary:'Fine by me', stepDesc:'Review'}],"
            + "  commentCfg:" + CFG + "},"
            + " {type:'LBCommunicationElement', key:'Letter', title:'Letter', enabled:true, commentCfg:" + CFG + ","
            + "  communications:[{invition:{substatus:'open', date:'2026-12-02', photo:'7', inviter:'Alice', subject:'Budget',"
            + "  invitees:[{response:{status:'Replied', answerer:'Bob', date:'2026-12-03', summary:'OK'}}]}}]}"
            + " ]}]},"
            + " options:{Plan:{model:{idCol:'ID', codeCol:'Code', displayCol:'Name', fields:[]},"
            + "  rows:[{id:'P1', Code:'B', Name:'Basic'}, {id:'P2', Code:'G', Name:'Gold'}]},"
            + " Tags:{model:{idCol:'ID', codeCol:'Code', displayCol:'Name', fields:[]},"
            + "  rows:[{id:'T1', Code:'R', Name:'Red'}, {id:'T2', Code:'G', Name:'Green'}, {id:'T3', Code:'B', Name:'Blue'}]},"
            + " Owner:{model:{idCol:'ID', codeCol:'Code', displayCol:'Name', fields:[]},"
            + "  rows:[{id:'U1', Code:'a', Name:'Alice', object:'User'}, {id:'D1', Code:'s', Name:'Sales', object:'Dept'},"
            + "  {id:'D2', Code:'h', Name:'HR', object:'Dept'}]}},"
            + " rows:[{id:'ID=1', Code:'C1', Name:'Acme'}]}}";

    @Override
    protected void writeData(File dir) throws IOException {
        // Reuses the list test's config, users and navigation so ObjectListTest.openList reaches
        // the Customer list.
        write(dir, "config.json", ObjectListTest.CONFIG);
        write(dir, "users.json", ObjectListTest.USERS);
        write(dir, "nav.json", ObjectListTest.NAV);
        write(dir, "form-tables.json", TABLES);
    }

    /** Opens the Customer list and its New operator's form, as FormTest does. */
    static ActivityController<FormActivity> addForm(android.content.Context app) {
        // Opens the list, then its right menu, whose popup window holds the New operator.
        ObjectFragment list = ObjectListTest.openList(app);
        list.onMenuRightClick(null);
        PopupWindow menu = shadowOf((android.app.Application) app).getLatestPopupWindow();
        FormTest.find(menu.getContentView(), "New").performClick();
        // The list starts FormActivity for a result, and building from that intent gives the form
        // the extras the list passed.
        ShadowActivity.IntentForResult started = FormTest.startedFor(list.getActivity(), FormActivity.class);
        return Robolectric.buildActivity(FormActivity.class, started.intent).setup();
    }

    /** Saves the form and returns what the stand-in received. */
    Map<String, String> save(final FormActivity form) {
        // The right menu button saves. The form finishes only after the save, so waiting for
        // isFinishing makes sure the request has been recorded.
        form.onMenuRightClick(null);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return form.isFinishing();
            }
        });
        List<Map<String, String>> all = server.getRequests("OperateProcessor");
        // The newest request is the save; earlier ones come from pickers and events during the
        // test.
        Map<String, String> sent = all.get(all.size() - 1);
        assertEquals("Save", sent.get("Operator"));
        return sent;
    }

    /** Builds the ViewActivity_ a cell started for a result and returns its fragment. */
    static Fragment hosted(ShadowActivity.IntentForResult started, Class<?> fragment) {
        // Cells host their pickers in ViewActivity_ and name the fragment class in the className
        // extra. Checking that extra first fails early when the wrong picker opens.
        assertEquals(fragment.getName(), started.intent.getStringExtra("className"));
        ViewActivity_ screen = Robolectric.buildActivity(ViewActivity_.class, started.intent).setup().get();
        return screen.getSupportFragmentManager().findFragmentById(R.id.flBody);
    }

    static Dialog latestDialog() {
        // A dialog may appear only after a posted task runs, so the test waits until the latest
        // dialog is actually showing.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void localEditorsAndWebContentReachTheSave() {
        loggedIn();
        final FormActivity form = addForm(app).get();
        FormTest.edit(form, "Name").setText("Delta");

        // Date: the picker's date is shown in the column's format.
        FormTest.cell(form, "Due").performClick();
        DatePickerDialog date = (DatePickerDialog) latestDialog();
        // DatePicker months are zero-based, so 11 is the twelfth month and shows as 12 in the
        // Y-m-d format.
        date.updateDate(2026, 11, 24);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The cell updates after the dialog's callback runs, hence the wait.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return FormTest.shows(FormTest.cell(form, "Due"), "2026-12-24");
            }
        });

        // Date and time: the day comes from the calendar, the time from the hour and minute wheels.
        FormTest.cell(form, "Meet").performClick();
        // The day keeps the column's starting value; only hour 9 and minute 30 change. H:i pads
        // these to 09:30.
        Dialog time = latestDialog();
        ((NumberPicker) time.findViewById(R.id.hourPicker)).setValue(9);
        ((NumberPicker) time.findViewById(R.id.minutePicker)).setValue(30);
        ((AlertDialog) time).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return FormTest.shows(FormTest.cell(form, "Meet"), "2026-12-28 09:30");
            }
        });

        ((ToggleButton) FormTest.cell(form, "Active").findViewById(R.id.toggleButton)).performClick();

        // Colour: the picker starts at the column's colour and returns the one chosen.
        FormTest.cell(form, "Tint").performClick();
        // The colour cell starts a ViewActivity_ for a result and passes its current colour in the
        // values extra.
        ShadowActivity.IntentForResult pick = FormTest.startedFor(form, ViewActivity_.class);
        assertEquals("#112233", pick.intent.getStringExtra("values"));
        SelectColorFragment_ colour = (SelectColorFragment_) hosted(pick, SelectColorFragment_.class);
        // mTop holds the picked colour; the right menu confirms it and sets the result intent.
        colour.mTop.setColor(Color.parseColor("#33CC66"));
        colour.onMenuRightClick(null);
        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(colour.getActivity()).getResultIntent());
        // Shown lower-case, the same form the save sends.
        assertTrue(FormTest.shows(FormTest.cell(form, "Tint"), "#33cc66"));

        // Phone: the dial button hands the number to the dialer.
        View mobile = FormTest.cell(form, "Mobile");
        // The phone field starts with no hint.
        assertTrue(TextUtils.isEmpty(((EditText) mobile.findViewById(R.id.tvValue)).getHint()));
        ((EditText) mobile.findViewById(R.id.tvValue)).setText("5551234");
        mobile.findViewById(R.id.ivPhone).performClick();
        // Skips other started intents until the ACTION_DIAL one; the number travels as a tel: URI.
        Intent dial = next(form, Intent.ACTION_DIAL, null);
        assertEquals("tel:5551234", dial.getDataString());

        // HTML text is drawn against the server, web content opens in its own page.
        WebView html = (WebView) FormTest.cell(form, "Intro").findViewById(R.id.clj_html_web);
        // HTML cells load their value with the server as base URL, so relative sources such as
        // logo.png resolve against it.
        String base = shadowOf(html).getLastLoadDataWithBaseURL().baseUrl;
        assertTrue(base, base.startsWith("http://127.0.0.1:" + server.getPort()));
        assertTrue(shadowOf(html).getLastLoadDataWithBaseURL().data.contains("Hello"));
        FormTest.cell(form, "Site").performClick();
        // The web cell starts a ViewActivity_ hosting WebElementFragment_. It is found among
        // started intents by className, not by request code.
        Intent site = next(form, null, WebElementFragment_.class.getName());
        ViewActivity_ page = Robolectric.buildActivity(ViewActivity_.class, site).setup().get();
        WebElementFragment_ web = (WebElementFragment_) page.getSupportFragmentManager().findFragmentById(R.id.flBody);
        // The page receives the element's html unchanged.
        assertEquals("<b>Site page</b>", shadowOf(web.webView).getLastLoadDataWithBaseURL().data);

        // HTML editor: its page shows the column's HTML once loaded; an edit the page reports comes back.
        FormTest.cell(form, "Notes").findViewById(R.id.ivOpen).performClick();
        pick = FormTest.startedFor(form, ViewActivity_.class);
        HtmlEditorFragment_ editor = (HtmlEditorFragment_) hosted(pick, HtmlEditorFragment_.class);
        // No page loads under Robolectric, so onPageFinished is called by hand. The editor then
        // pushes the column's HTML through a setHTML script URL.
        shadowOf(editor.tvValue).getWebViewClient().onPageFinished(editor.tvValue, "file:///android_asset/");
        assertTrue(shadowOf(editor.tvValue).getLastLoadedUrl().contains("setHTML('<p>Draft</p>')"));
        // Plays the part of the page's script reporting the edited HTML.
        pageEdit(editor.tvValue, "<p>Draft <b>signed</b></p>");
        // The left button closes the editor and sets its result.
        editor.onMenuLeftClick(null);
        // Runs the tasks posted to the main looper before the result intent is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(editor.getActivity()).getResultIntent());
        // The cell shows the HTML's text with the tags removed.
        assertEquals("Draft signed", ((android.widget.TextView) FormTest.cell(form, "Notes").findViewById(R.id.tvValue))
                .getText().toString().trim());

        Map<String, String> sent = save(form);
        // Notes sends the HTML source, not its shown text. Active sends true after one toggle, and
        // the disabled Intro sends its HTML unchanged.
        assertEquals("<p>Draft <b>signed</b></p>", sent.get("Notes"));
        assertEquals("Delta", sent.get("Name"));
        assertEquals("2026-12-24", sent.get("Due"));
        assertEquals("2026-12-28 09:30", sent.get("Meet"));
        assertEquals("true", sent.get("Active"));
        assertEquals("4", sent.get("$C{Active}"));
        assertEquals("#33cc66", sent.get("Tint"));
        assertEquals("5551234", sent.get("Mobile"));
        assertEquals("<p>Hello <img src=\"logo.png\"></p>", sent.get("Intro"));
    }

    /** What the editor page does after the user's edit (no JavaScript runs here): reports its HTML. */
    static void pageEdit(WebView page, String html) {
        try {
            // The editor registers a JavaScript interface named ZSSBridge. Its changed method is
            // called by reflection, so the test needs no compile-time reference to the bridge's
            // class.
            Object bridge = shadowOf(page).getJavascriptInterface("ZSSBridge");
            java.lang.reflect.Method changed = bridge.getClass().getMethod("changed", String.class);
            // Lets the call through even if the bridge's class is not public.
            changed.setAccessible(true);
            changed.invoke(bridge, html);
        } catch (ReflectiveOperationException e) {
            // A missing method or a failed call turns into a test failure.
            throw new AssertionError(e);
        }
    }

    /** The next activity screen started with the action, or hosting the fragment class. */
    static Intent next(Activity screen, String action, String fragment) {
        Intent next;
        // Consumes started intents in order. Non-matching intents are dropped, so later calls will
        // not see them.
        while ((next = shadowOf(screen).getNextStartedActivity()) != null) {
            // A non-null action matches on the intent's action; otherwise fragment must be
            // non-null and is matched against className.
            if (action != null ? action.equals(next.getAction()) : fragment.equals(next.getStringExtra("className"))) {
                return next;
            }
        }
        // Reached once the queue is empty; the message joins both arguments, one of which is null.
        throw new AssertionError("not started: " + action + fragment);
    }

    /** Waits until list shows count rows and returns it. */
    static ListView rows(final ListView list, final int count) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Counts data rows only; see shown.
                return shown(list) == count;
            }
        });
        return list;
    }

    private static int shown(ListView list) {
        // Returns -1 while no adapter is set, so a wait for zero rows cannot pass before loading
        // starts. Headers and footers are subtracted: 3 adapter items with 1 header and no footer
        // give 2.
        return list.getAdapter() == null ? -1
                : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    static void tap(ListView list, int position) {
        // Callers pass data positions; adding the header count skips the header rows.
        int at = position + list.getHeaderViewsCount();
        View row = list.getAdapter().getView(at, null, list);
        // Calls the click listener directly with a freshly built row view, as a tap would.
        list.getOnItemClickListener().onItemClick(list, row, at, 0);
    }

    @Test
    public void serverPickersReachTheSave() {
        loggedIn();
        final FormActivity form = addForm(app).get();

        // Dataset: one row of the column's dataset.
        FormTest.cell(form, "Plan").performClick();
        // The dataset picker is its own activity, not a fragment hosted in ViewActivity_.
        ShadowActivity.IntentForResult pick = FormTest.startedFor(form, DatasetSelectActivity_.class);
        final DatasetSelectActivity_ dataset = Robolectric.buildActivity(DatasetSelectActivity_.class, pick.intent).setup().get();
        // Waits for both Plan rows and taps the second, Gold (P2). The checks after it read the
        // event name and column from the picker's request.
        tap(rows(dataset.lvList.getRefreshableView(), 2), 1);
        assertEquals("PlanEv", last("OperateProcessor").get("EVENT_SOURCE"));
        assertEquals("Plan", last("OperateProcessor").get("Column"));
        // Hands the picked row back; the cell shows its display column.
        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(dataset).getResultIntent());
        assertTrue(FormTest.shows(FormTest.cell(form, "Plan"), "Gold"));

        // Several options: the one given stays checked, a search finds another, back returns both.
        FormTest.cell(form, "Tags").performClick();
        pick = FormTest.startedFor(form, ViewActivity_.class);
        final SelectMultiOptFragment_ tags = (SelectMultiOptFragment_) hosted(pick, SelectMultiOptFragment_.class);
        // All three Tags rows load first, with T1 already checked from the element's values.
        ListView tagList = rows(tags.lvList.getRefreshableView(), 3);
        // The search reloads the list with Key set to the text, leaving only Blue.
        tags.lbsearch.setText("Blue");
        rows(tagList, 1);
        assertEquals("Blue", last("OperateProcessor").get("Key"));
        // Checking Blue and going back returns both T1 and T3.
        tap(tagList, 0);
        tags.onMenuLeftClick(null);
        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(tags.getActivity()).getResultIntent());
        assertTrue(FormTest.shows(FormTest.cell(form, "Tags"), "Red"));
        assertTrue(FormTest.shows(FormTest.cell(form, "Tags"), "Blue"));

        // Generic object: the list is of the first object type; a tap picks and returns at once.
        FormTest.cell(form, "Owner").performClick();
        pick = FormTest.startedFor(form, ViewActivity_.class);
        final SelectGenObjFragment_ owner = (SelectGenObjFragment_) hosted(pick, SelectGenObjFragment_.class);
        // The list holds only User rows, the first object, so Alice is the one row. A single tap
        // picks her and finishes the screen with no confirm step.
        tap(rows(owner.lvList.getRefreshableView(), 1), 0);
        assertEquals("User", last("OperateProcessor").get("GenObject"));
        assertTrue(owner.getActivity().isFinishing());
        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(owner.getActivity()).getResultIntent());
        assertTrue(FormTest.shows(FormTest.cell(form, "Owner"), "Alice"));
        // The cell shows the row's name together with its object's describe.
        assertTrue(FormTest.shows(FormTest.cell(form, "Owner"), "Users"));

        Map<String, String> sent = save(form);
        // Plan sends the row id, Tags each id followed by a semicolon, and Owner the object and id
        // joined by #.
        assertEquals("P2", sent.get("Plan"));
        assertEquals("0", sent.get("$C{Plan}"));
        assertEquals("T1;T3;", sent.get("Tags"));
        assertEquals("45", sent.get("$C{Tags}"));
        assertEquals("User#U1", sent.get("Owner"));
    }

    @Test
    public void opinionsShowTheirHistoryAndReachTheSave() {
        loggedIn();
        final FormActivity form = addForm(app).get();
        // The approval cell lists its approveInfos history.
        View approve = FormTest.cell(form, "Opinion");
        assertTrue(FormTest.shows(approve, "Bob"));
        assertTrue(FormTest.shows(approve, "Fine by me"));

        // The user's own common opinion is deleted from the list the delete button opens.
        approve.findViewById(R.id.btnApproveDelete).performClick();
        ShadowActivity.IntentForResult edit = FormTest.startedFor(form, ViewActivity_.class);
        final ApproveListFragment_ comments = (ApproveListFragment_) hosted(edit, ApproveListFragment_.class);
        // The swipe list wraps its adapter with headers. The wrapped adapter holds one row,
        // Refused (c2), while Agreed is what the result keeps below.
        ListView mine = comments.list.getSwipeListView();
        ListAdapter own = ((HeaderViewListAdapter) mine.getAdapter()).getWrappedAdapter();
        assertEquals(1, own.getCount());
        View row = own.getView(0, null, mine);
        assertTrue(FormTest.shows(row, "Refused"));
        // Delete sends DelCmt with the column, and the toast names the deleted id.
        row.findViewById(R.id.btnDelete).performClick();
        waitForToast("Deleted c2");
        assertEquals("DelCmt", last("OperateProcessor").get("EVENT_SOURCE"));
        assertEquals("Opinion", last("OperateProcessor").get("Column"));
        // Back returns the remaining comments under BpmComments, here only Agreed.
        comments.onMenuLeftClick(null);
        Intent left = shadowOf(comments.getActivity()).getResultIntent();
        List<Comment> kept = left.getParcelableArrayListExtra("BpmComments");
        assertEquals(1, kept.size());
        assertEquals("Agreed", kept.get(0).getCnt());
        shadowOf(form).receiveResult(edit.intent, Activity.RESULT_OK, left);

        // A common opinion is picked from the wheel into the edit box.
        approve.findViewById(R.id.btnApproveChoice).performClick();
        // Confirming the wheel dialog picks its current entry, Agreed, the only one left.
        FormTest.find(latestDialog().getWindow().getDecorView(), app.getString(R.string.confirm)).performClick();
        final EditText opinion = (EditText) approve.findViewById(R.id.tvValue);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Agreed".equals(opinion.getText().toString());
            }
        });

        // The communication letter shows who invited whom; its own opinion is added as a common one.
        View letter = FormTest.cell(form, "Letter");
        // Inviter and answerer names are shown followed by colons.
        assertTrue(FormTest.shows(letter, "Alice:"));
        assertTrue(FormTest.shows(letter, "Bob:"));
        // Its delete button opens the same opinion list.
        letter.findViewById(R.id.btnApproveDelete).performClick();
        ShadowActivity.IntentForResult letterList = FormTest.startedFor(form, ViewActivity_.class);
        // The opinion list is keyed by the cell's column.
        assertEquals("Letter", letterList.intent.getStringExtra("key"));
        assertTrue(hosted(letterList, ApproveListFragment_.class) instanceof ApproveListFragment_);
        EditText reply = (EditText) letter.findViewById(R.id.tvValue);
        reply.setText("See you Monday");
        // Add sends the edit box's text as comment with the AddCmt event. The wait ends once that
        // request is recorded.
        letter.findViewById(R.id.btnApproveAdd).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "See you Monday".equals(last("OperateProcessor").get("comment"));
            }
        });
        assertEquals("AddCmt", last("OperateProcessor").get("EVENT_SOURCE"));
        assertEquals("Letter", last("OperateProcessor").get("Column"));
        // The success toast quotes the added text.
        waitForToast("成功将\"See you Monday\"添加常用意见");

        Map<String, String> sent = save(form);
        // The save sends each opinion box's current text.
        assertEquals("Agreed", sent.get("Opinion"));
        assertEquals("See you Monday", sent.get("Letter"));
    }

    Map<String, String> last(String call) {
        // Newest recorded call of that name; at least one must have been made.
        List<Map<String, String>> all = server.getRequests(call);
        return all.get(all.size() - 1);
    }
}
