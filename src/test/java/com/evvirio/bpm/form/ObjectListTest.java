/*
 * Tests the object list for the Customer model against the local test server. writeData supplies
 * the config, user, nav and form-table files the server answers from. openList opens the list as
 * an Object nav item would and waits for the first page. rows and row unwrap the records adapter
 * behind the pull-to-refresh list. The tests drive paging, search, refresh, record detail and row
 * operators with their confirm dialogs. They check both the adapter's rows and the last request
 * the server recorded under a call name. OperatorTest and ReportTest reuse USERS, CONFIG, NAV,
 * openList, rows and row.
 */
package com.evvirio.bpm.form;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.main.ViewActivity_;
import com.evvirio.bpm.model.AppItem;
import com.evvirio.bpm.object.adapter.ObjectRecordsAdapter;
import com.evvirio.bpm.object.fragment.ObjectFragment;
import com.evvirio.bpm.object.fragment.ViewObjectFragment;
import com.evvirio.bpm.support.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Object list of a menu item of type Object: paging, search, pull to refresh, record detail and
 * a row operator.
 */
@RunWith(RobolectricTestRunner.class)
public class ObjectListTest extends AppTest {

    /**
     * A single user record, shared with the other list, operator and report tests.
     */
    static final String USERS = "[{uid:'1001', userId:'alice', userName:'Alice', password:'secret', photoCode:'7'}]";
    static final String CONFIG = "{appName:'Workflow', needValCode:false, pwdSalt:'s4lt', encryptLevel:'1',"
            + " encryptType:0, hmacKey:''}";
    /**
     * One nav item of type Object; its modelName "Customer" selects the Customer entry in TABLES.
     */
    static final String NAV = "{nav:[{id:'1', type:'Object', describe:'Customers', properties:{},"
            + " url:'', icon:'news', modelName:'Customer'}], selectedScheme:'1'}";
    /**
     * pageSize 2 over three rows gives a first page of two and a second of one, which is why the
     * list shows 2 rows and then 3 after scrolling. Only the recType 1 operators appear on a row's
     * bar, in order: Remove first, Approve second. Delete's message is the question its confirm
     * dialog shows.
     */
    static final String TABLES = "{Customer:{title:'Customers', searchBar:true, pageSize:2,"
            + " model:{idCol:'ID', codeCol:'Code', displayCol:'Name', fields:[{name:'City', title:'City'}, {name:'Status', title:'Status'}]},"
            + " operators:[{name:'Add', text:'New', recType:0}, {name:'Delete', text:'Remove', recType:1, message:'Remove it?'},"
            + " {name:'Approve', text:'Approve', recType:1}],"
            + " form:{title:'Customer', sections:[{title:'Main', elements:["
            + " {type:'LBEditElement', key:'Name', title:'Name', enabled:true, allowBlank:false, blankText:'Name is required'},"
            + " {type:'LBEditElement', key:'Country', title:'Country', enabled:true, isEventSource:true},"
            + " {type:'LBEditElement', key:'Phone', title:'Phone', enabled:true},"
            + " {type:'LBEditElement', key:'Segment', title:'Segment', enabled:true, isEventSource:true},"
            + " {type:'LBEditElement', key:'Priority', title:'Priority', enabled:true, isEventSource:true},"
            + " {type:'LBOptElement', key:'Region', title:'Region', enabled:true},"
            + " {type:'LBDecimalElement', key:'Credit', title:'Credit', enabled:true, fractionDigits:2}]}]},"
            + " options:{Region:{model:{idCol:'ID', codeCol:'Code', displayCol:'Name', fields:[]},"
            + " rows:[{id:'R1', Code:'N', Name:'North'}, {id:'R2', Code:'S', Name:'South'}]}},"
            + " events:{Country:{type:1, target:'Phone', map:{FR:'+33', DE:'+49'}}, Segment:{type:0, target:'Phone', map:{VIP:'+1 vip'}},"
            + " Priority:{type:2, uiType:1}},"
            + " rows:[{id:'ID=1', Code:'C1', Name:'Acme', City:'Paris'}, {id:'ID=2', Code:'C2', Name:'Bolt', City:'Oslo'},"
            + " {id:'ID=3', Code:'C3', Name:'Crane', City:'Rome'}]}}";

    @Override
    protected void writeData(File dir) throws IOException {
        // Each constant goes to the file name the app and the test server read it from; the form
        // files of other tests are not written here.
        write(dir, "config.json", CONFIG);
        write(dir, "users.json", USERS);
        write(dir, "nav.json", NAV);
        write(dir, "form-tables.json", TABLES);
    }

    /** Opens the Customer list as the main screen does for a nav item of type Object. */
    static ObjectFragment openList(android.content.Context context) {
        AppItem item = new AppItem();
        item.setType("Object");
        item.setDescribe("Customers");
        item.setObjectName("Customer");
        // The AppItem reaches the screen through the generated intent builder. setup takes the
        // activity to resumed, after which the list fragment sits in R.id.flBody.
        ViewActivity_ screen = Robolectric.buildActivity(ViewActivity_.class,
                ViewActivity_.intent(context).appItem(item).get()).setup().get();
        final ObjectFragment list = (ObjectFragment) screen.getSupportFragmentManager().findFragmentById(R.id.flBody);
        // Loading is asynchronous. Waiting for a non-empty adapter means every caller starts with
        // the first page already shown.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(list).getCount() > 0;
            }
        });
        return list;
    }

    static ObjectRecordsAdapter rows(ObjectFragment list) {
        // The ListView sits inside the pull-to-refresh widget, and its adapter is wrapped by a
        // HeaderViewListAdapter. The records adapter is unwrapped from it, and either cast fails
        // if the list is built differently.
        ListView view = list.lvList.getRefreshableView();
        return (ObjectRecordsAdapter) ((HeaderViewListAdapter) view.getAdapter()).getWrappedAdapter();
    }

    static View row(ObjectFragment list, int position) {
        // Builds a fresh view for the position with no view to reuse, so it reflects the adapter's
        // current data rather than what is on screen.
        return rows(list).getView(position, null, list.lvList.getRefreshableView());
    }

    /**
     * Polls for an exact count. Every action that reloads or changes the list is followed by this
     * before its rows are read.
     */
    private void waitForRows(final ObjectFragment list, final int count) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(list).getCount() == count;
            }
        });
    }

    @Test
    public void listPagesSearchesAndRefreshes() {
        loggedIn();
        ObjectFragment list = openList(app);
        // The first page holds pageSize = 2 of the three rows.
        assertEquals(2, rows(list).getCount());
        TextView code = (TextView) row(list, 0).findViewById(R.id.tvCodeCol);
        assertEquals("C1", code.getText().toString());
        assertEquals("Acme", ((TextView) row(list, 0).findViewById(R.id.tvDisplayCol)).getText().toString());

        // The end of the list asks for the next page, which is added to the rows.
        list.onScrollWaiting(list.lvList.getRefreshableView(), 0);
        waitForRows(list, 3);
        assertEquals("Crane", rows(list).getItem(2).get("Name"));
        assertEquals("2", last("UIProcessor").get("pageNo"));

        // Search text reloads the first page filtered by the key.
        assertEquals(View.VISIBLE, list.lbSearch.getVisibility());
        // Typing alone starts the reload, with no submit. Only "Bolt" matches, so one row remains,
        // and the request goes back to page 1 with the key.
        list.lbSearch.setText("Bolt");
        waitForRows(list, 1);
        assertEquals("Bolt", last("UIProcessor").get("key"));
        assertEquals("1", last("UIProcessor").get("pageNo"));

        // Pull to refresh with the search cleared gives the first page again.
        list.lbSearch.setText("");
        waitForRows(list, 2);
        // The refresh request is told apart from the search reload by its Refresh "true"
        // parameter. The list then shows the same first page of two.
        list.lvList.setRefreshing(false);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "true".equals(last("UIProcessor").get("Refresh"));
            }
        });
        waitForRows(list, 2);
    }

    @Test
    public void recordOpensItsDetailAndRowOperatorDeletesIt() {
        loggedIn();
        final ObjectFragment list = openList(app);
        // Row 1 is Bolt, whose id is 'ID=2'. The detail request sends only the value "2" as ID,
        // with View "Detail".
        row(list, 1).findViewById(R.id.recordContent).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildFragmentManager().findFragmentById(R.id.flBody) instanceof ViewObjectFragment;
            }
        });
        assertEquals("Detail", last("UIProcessor").get("View"));
        assertEquals("2", last("UIProcessor").get("ID"));
        // The detail fragment lives in the list's child fragment manager, under its own flBody,
        // not in the activity's.
        final Fragment detail = list.getChildFragmentManager().findFragmentById(R.id.flBody);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return detail.getView() != null;
            }
        });
        // A positive height shows that the record's name was laid out, not merely present in the
        // view tree.
        assertTrue(FormTest.find(detail.getView(), "Bolt").getHeight() > 0);
        // The detail lies over the list at its full height.
        assertEquals(list.getView().getHeight(), detail.getView().getHeight());
        // The detail is popped at once so the list's rows are in front again before the bar
        // buttons are used.
        list.getChildFragmentManager().popBackStackImmediate();

        // The first bar button of a row runs its operator on that record.
        TextView remove = (TextView) row(list, 0).findViewById(R.id.tvRecordBarFirst);
        assertEquals("Remove", remove.getText().toString());
        remove.performClick();
        // It asks first, with a Cancel beside the confirm button.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing()
                        && FormTest.shows(dialog.getWindow().getDecorView(), "Remove it?");
            }
        });
        View confirm = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(FormTest.find(confirm, "Cancel").getHeight() > 0);
        FormTest.find(confirm, "Confirm").performClick();
        // After the confirm the list drops from 2 to 1, and the remaining row is Bolt.
        waitForRows(list, 1);
        assertEquals("Bolt", rows(list).getItem(0).get("Name"));
        Map<String, String> sent = last("OperateProcessor");
        assertEquals("Delete", sent.get("Operator"));
        // Acme's id 'ID=1' is sent as the value "1" under ID, with the operator's name rather than
        // its text.
        assertEquals("1", sent.get("ID"));
        // The server no longer lists it.
        list.lvList.setRefreshing(false);
        // A refresh gives 2 rows again, with Crane second: the server dropped Acme, so its third
        // row moved onto page one.
        waitForRows(list, 2);
        assertEquals("Crane", rows(list).getItem(1).get("Name"));
    }

    @Test
    public void operatorDialogAnswerReloadsTheRecord() {
        loggedIn();
        final ObjectFragment list = openList(app);
        // The second bar button is Approve, the next recType 1 operator after Delete.
        TextView approve = (TextView) row(list, 0).findViewById(R.id.tvRecordBarSecond);
        assertEquals("Approve", approve.getText().toString());
        approve.performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                // The server's question names the record by its full id, "ID=1", not by the "1"
                // sent as ID.
                return dialog != null && dialog.isShowing()
                        && FormTest.shows(dialog.getWindow().getDecorView(), "Approve ID=1?");
            }
        });
        // Pressing Yes sends the answer back through a second OperateProcessor call.
        FormTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Yes").performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Approved".equals(rows(list).getItem(0).get("Status"));
            }
        });
        // Request 0 of OperateProcessor asked the question; request 1 carries the user's answer
        // "Yes".
        assertEquals("Yes", server.getRequests("OperateProcessor").get(1).get("Answer"));
        // After the answer only the touched record is reloaded, by its full id. The count stays 2,
        // so the row is replaced in place.
        assertEquals("ID=1", last("UIProcessor").get("loadIds"));
        assertEquals(2, rows(list).getCount());
    }

    /**
     * Returns the newest request the server recorded for the call name. It throws
     * IndexOutOfBoundsException when none was made.
     */
    Map<String, String> last(String call) {
        List<Map<String, String>> all = server.getRequests(call);
        return all.get(all.size() - 1);
    }
}
