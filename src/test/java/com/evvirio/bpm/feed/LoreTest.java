/*
 * Drives the knowledge module's file screens in Robolectric. writeData seeds two libraries, one
 * share, one comment and a folder tree, and each test logs in, opens the module and works its
 * lists, row menus, dialogs and tabs, then checks the rows and the requests the server recorded.
 * List helpers count only the rows between headers and footers, and they wait for a given first
 * name and row count because each load replaces the rows asynchronously. Tabs are told apart by
 * each LrCloudFragment's operator argument and brought forward by setting the ViewPager page.
 * Request checks reuse DailyTest.last and DailyTest.count.
 */
package com.evvirio.bpm.feed;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.widget.LBListView;
import com.evvirio.bpm.common.widget.LBSearch;
import com.evvirio.bpm.custom.rxtools.view.dialog.RxDialogSureCancel;
import com.evvirio.bpm.form.FormActivity;
import com.evvirio.bpm.form.model.MultiFileColumn;
import com.evvirio.bpm.lore.fragment.LibraryCommentFragment;
import com.evvirio.bpm.lore.fragment.LibraryDetailFragment;
import com.evvirio.bpm.lore.fragment.LrCloudFragment;
import com.evvirio.bpm.lore.model.LrCloud;
import com.evvirio.bpm.main.ViewActivity_;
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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoreTest extends AppTest {

    @Override
    protected void writeData(File dir) throws IOException {
        FeedTest.writeUsers(dir, "knowledge");
        // fid names each row's parent, 0 meaning a library's root. Library 5 holds folder 10 and
        // readme.txt. Library 6 holds folder 20 and file 26. Folder 20 holds folder 21 and file
        // 25, which has content, an attachment and the seeded comment. Folder 21 holds three files
        // with distinct modify dates.
        StringBuilder files = new StringBuilder("{libraries:[{id:5, name:'Manuals'}, {id:6, name:'Policies'}],"
                + " shares:[{id:1, fileId:26, sharer:'1002', participator:'1001', permission:'read', shareTime:'2026-12-01 09:00'}],"
                + " comments:[{id:'1', fileId:25, commentator:'1002', comment:'Read this', commentTime:'2026-12-01 09:00'}],"
                + " files:[{id:10, fid:0, library:5, grade:1, type:1, name:'Guides', modifyDate:'2026-11-01 10:00'},"
                + "{id:11, fid:0, library:5, grade:1, type:2, name:'readme.txt', modifyDate:'2026-11-02 10:00'},"
                + "{id:20, fid:0, library:6, grade:1, type:1, name:'HR', modifyDate:'2026-08-01 10:00'},"
                + "{id:26, fid:0, library:6, grade:1, type:2, name:'travel.doc', modifyDate:'2026-08-02 10:00'},"
                + "{id:21, fid:20, library:6, grade:2, type:1, name:'Leave', modifyDate:'2026-08-03 10:00'},"
                + "{id:25, fid:20, library:6, grade:2, type:2, name:'handbook.doc', modifyDate:'2026-08-04 10:00',"
                + " content:'<p>Rules</p>', attachments:[{id:'A1', name:'rules.pdf'}]},"
                + "{id:22, fid:21, library:6, grade:3, type:2, name:'annual.doc', modifyDate:'2026-10-01 10:00'},"
                + "{id:23, fid:21, library:6, grade:3, type:2, name:'sick.doc', modifyDate:'2026-11-05 10:00'},"
                + "{id:24, fid:21, library:6, grade:3, type:2, name:'parental.doc', modifyDate:'2026-09-01 10:00'}");
        // Adds 25 files to folder 10, ids 100 to 124, named guide00.doc to guide24.doc by %02d.
        // That is enough to need a second page of 20.
        for (int i = 0; i < 25; i++) {
            files.append(String.format(",{id:%d, fid:10, library:5, grade:2, type:2, name:'guide%02d.doc',"
                    + " modifyDate:'2026-11-03 10:00'}", 100 + i, i));
        }
        write(dir, "lore-files.json", files.append("]}").toString());
    }

    /**
     * Adapter positions include the header rows, so row i is offset by their count.
     */
    private static LrCloud row(ListView list, int i) {
        return (LrCloud) list.getAdapter().getItem(list.getHeaderViewsCount() + i);
    }

    private static void tap(ListView list, int i) {
        // The click goes to a freshly built row at the header-offset position.
        int position = list.getHeaderViewsCount() + i;
        View view = list.getAdapter().getView(position, null, list);
        list.performItemClick(view, position, 0);
    }

    private static ListView rows(LBListView lv, final String firstName, final int count) {
        final ListView list = lv.getRefreshableView();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A missing adapter counts as no rows.
                int n = list.getAdapter() == null ? 0
                        : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
                // Row 0 may carry its label in name or in fileName, so either one may match.
                return n == count && (firstName.equals(row(list, 0).getName()) || firstName.equals(row(list, 0).getFileName()));
            }
        });
        return list;
    }

    private LrCloudFragment library(ViewActivity_ screen) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            // The library tab is the LrCloudFragment whose operator argument is loreLiberary. The
            // method returns null if there is none.
            if (f instanceof LrCloudFragment && "loreLiberary".equals(f.getArguments().getString("operator"))) {
                return (LrCloudFragment) f;
            }
        }
        return null;
    }

    private static EditText findEdit(View v) {
        // Returns the first EditText in depth-first order, or null.
        if (v instanceof EditText) {
            return (EditText) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = findEdit(((ViewGroup) v).getChildAt(i));
                if (e != null) {
                    return e;
                }
            }
        }
        return null;
    }

    @Test
    public void browseLibraryToFolderCreateAFolderAndPageOn() {
        loggedIn();
        ViewActivity_ screen = FeedTest.openModule(app, "knowledge").get();
        LrCloudFragment tab = library(screen);
        assertNotNull(tab);
        LBListView lv = (LBListView) tab.getView().findViewById(R.id.pull_refresh_list);
        // The library list opens with the two libraries.
        ListView list = rows(lv, "Manuals", 2);
        shadowOf(Looper.getMainLooper()).idle();
        // After idling, the first real row has been laid out with a height.
        assertTrue(list.getChildAt(list.getHeaderViewsCount()).getHeight() > 0);

        tap(list, 0);
        list = rows(lv, "Guides", 2);
        // The second UIProcessor request opens library 5.
        assertEquals("5", server.getRequests("UIProcessor").get(1).get("Library"));

        // tv_dir opens the new-folder dialog.
        tab.getView().findViewById(R.id.tv_dir).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        findEdit(dialog.getWindow().getDecorView()).setText("Archive");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The new folder heads the list, making three rows.
        list = rows(lv, "Archive", 3);
        assertEquals("Archive", server.getRequests("OperateProcessor").get(0).get("Name"));

        // A folder of 25 files comes in pages of 20; reaching the end asks for the next page.
        tap(list, 1);
        // Row 1 is now Guides, pushed down by Archive.
        list = rows(lv, "guide00.doc", 20);
        // A screen tall enough to show the whole page, so its end is in sight.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 40000);
        // Every row fits, so the last visible position is the last adapter position, headers and
        // footers included.
        assertEquals(list.getCount() - 1, list.getLastVisiblePosition());
        shadowScrollIdle(list);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<Map<String, String>> all = server.getRequests("UIProcessor");
                // The newest request asks for page 2.
                return "2".equals(all.get(all.size() - 1).get("PageNo"));
            }
        });
        List<Map<String, String>> all = server.getRequests("UIProcessor");
        // Page 2 is asked for folder 10, Guides.
        assertEquals("10", all.get(all.size() - 1).get("ID"));
        // Pulling to refresh starts again at the first page.
        tab.onRefresh(lv);
        waitFor(() -> "1".equals(last(server.getRequests("UIProcessor")).get("PageNo")));
    }

    /**
     * Returns the last request. The list must not be empty.
     */
    private static Map<String, String> last(List<Map<String, String>> requests) {
        return requests.get(requests.size() - 1);
    }

    /** The list stops after a fling at its end, as when the person scrolls to the bottom. */
    private static void shadowScrollIdle(ListView list) {
        // Reports scroll state 2 (fling) and then 0 (idle), the AbsListView scroll states, so the
        // scroll listeners see the list come to rest.
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(list, "reportScrollStateChange",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, 2));
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(list, "reportScrollStateChange",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, 0));
    }

    private LrCloudFragment tab(ViewActivity_ screen, String operator) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            // Unlike DailyTest's tab, this returns the first match at once without waiting, or
            // null if no tab has that operator.
            if (f instanceof LrCloudFragment && operator.equals(f.getArguments().getString("operator"))) {
                return (LrCloudFragment) f;
            }
        }
        return null;
    }

    /** Shows the tab as a swipe to it does, and waits for its first rows. */
    private static ListView show(ViewActivity_ screen, int page, LrCloudFragment tab, String firstName, int count) {
        ((ViewPager) screen.findViewById(R.id.mViewpager)).setCurrentItem(page);
        return rows((LBListView) tab.getView().findViewById(R.id.pull_refresh_list), firstName, count);
    }

    /** The view under root (shown or not) whose text is text. */
    private static View labelled(View root, String text) {
        // Visibility is not checked, unlike DailyTest.withText, so popup items are found even
        // before they are shown.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = labelled(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens row i's menu and taps its button (0 rename/modify/restore/cancel share, 1 delete, 2 share). */
    private static void menu(ListView list, int i, int button) {
        // Builds a fresh row at the header-offset position. ibArrow reveals llMenuBottom, and the
        // child index picks the action.
        View row = list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
        row.findViewById(R.id.ibArrow).performClick();
        ((ViewGroup) row.findViewById(R.id.llMenuBottom)).getChildAt(button).performClick();
    }

    private static void typeInDialog(String text) {
        // Types into the latest dialog's first EditText and confirms.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        findEdit(dialog.getWindow().getDecorView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Confirms the latest dialog, which must be an RxDialogSureCancel.
     */
    private static void sure() {
        ((RxDialogSureCancel) ShadowDialog.getLatestDialog()).getTvSure().performClick();
    }

    /** The library's Policies root, after the list of libraries. */
    private ListView policies(LBListView lv) {
        // Row 1 of the library list is Policies, whose root holds HR and travel.doc.
        ListView list = rows(lv, "Manuals", 2);
        tap(list, 1);
        return rows(lv, "HR", 2);
    }

    private static List<String> crumbs(LrCloudFragment tab) {
        RecyclerView bar = (RecyclerView) tab.getView().findViewById(R.id.titleRecycle);
        // A 4000-pixel-wide layout gives every crumb a view holder, so reading them by position
        // never meets a null.
        bar.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 4000, 100);
        List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < bar.getAdapter().getItemCount(); i++) {
            names.add(((TextView) bar.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tvOrg)).getText().toString());
        }
        return names;
    }

    private static void tapCrumb(LrCloudFragment tab, int i) {
        // Called for its layout side effect, so the crumb's holder exists before the click.
        crumbs(tab);
        ((RecyclerView) tab.getView().findViewById(R.id.titleRecycle)).findViewHolderForAdapterPosition(i).itemView.performClick();
    }

    @Test
    public void aFolderIsSortedSearchedAndLeftByItsBreadcrumbs() {
        loggedIn();
        ViewActivity_ screen = FeedTest.openModule(app, "knowledge").get();
        LrCloudFragment tab = library(screen);
        LBListView lv = (LBListView) tab.getView().findViewById(R.id.pull_refresh_list);
        // Into HR, then into Leave.
        tap(policies(lv), 0);
        tap(rows(lv, "Leave", 2), 0);
        rows(lv, "annual.doc", 3);
        // The breadcrumb trail names the library and each folder entered.
        assertEquals(java.util.Arrays.asList("Policies", "HR", "Leave"), crumbs(tab));

        tab.getView().findViewById(R.id.tv_order).performClick();
        // Chooses newest-modified-first in the sort popup. In Leave, sick.doc is the newest and
        // parental.doc the oldest.
        labelled(shadowOf(app).getLatestPopupWindow().getContentView(), app.getString(R.string.modify_date_desc)).performClick();
        ListView list = rows(lv, "sick.doc", 3);
        assertEquals("parental.doc", row(list, 2).getName());

        tab.getView().findViewById(R.id.tv_search).performClick();
        LBSearch search = (LBSearch) tab.getView().findViewById(R.id.lbsearch);
        assertEquals(View.VISIBLE, search.getVisibility());
        // al matches annual.doc and parental.doc but not sick.doc, and the chosen sort still
        // applies.
        search.setText("al");
        list = rows(lv, "annual.doc", 2);
        assertEquals("parental.doc", row(list, 1).getName());
        Map<String, String> asked = DailyTest.last(server, "UIProcessor", "EVENT_SOURCE", "LOAD_FILE");
        assertEquals("al", asked.get("SearchText"));
        // The search request carries the code 4 for the chosen sort along with the text.
        assertEquals("4", asked.get("Order"));
        search.setText("");
        // Clearing the text brings back all three files.
        rows(lv, "sick.doc", 3);

        // Back up the trail; the chosen order stays.
        tapCrumb(tab, 1);
        // Crumb 1 is HR. Newest first puts handbook.doc ahead of Leave.
        rows(lv, "handbook.doc", 2);
        assertEquals("20", DailyTest.last(server, "UIProcessor", "EVENT_SOURCE", "LOAD_FILE").get("ID"));
        tapCrumb(tab, 0);
        // Crumb 0 is the library root, where travel.doc is newer than HR.
        rows(lv, "travel.doc", 2);
        assertEquals("6", DailyTest.last(server, "UIProcessor", "EVENT_SOURCE", "LOAD_FILE").get("Library"));
    }

    @Test
    public void aRenamedFolderAndASharedFileShowInTheListsAndTheShareIsCancelled() {
        loggedIn();
        ViewActivity_ screen = FeedTest.openModule(app, "knowledge").get();
        LrCloudFragment tab = library(screen);
        LBListView lv = (LBListView) tab.getView().findViewById(R.id.pull_refresh_list);
        ListView list = policies(lv);

        // A row view built for travel.doc and reused for HR, as the list does when it scrolls.
        View row = list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list);
        // Passing the travel.doc row as convertView checks that rebinding it for HR replaces the
        // data and menu it carried.
        row = list.getAdapter().getView(list.getHeaderViewsCount(), row, list);
        row.findViewById(R.id.ibArrow).performClick();
        ((ViewGroup) row.findViewById(R.id.llMenuBottom)).getChildAt(0).performClick();
        typeInDialog("People");
        list = rows(lv, "People", 2);
        // The rename sends folder id 20, the id of HR.
        assertEquals("20", DailyTest.last(server, "OperateProcessor", "operate", "OnlineDisk.Rename").get("ID"));

        // Sharing asks whom to share with in a form (the activities started so far are passed over).
        while (shadowOf(screen).getNextStartedActivityForResult() != null) {
        }
        // Button 2 on row 1, travel.doc, shares it.
        menu(list, 1, 2);
        ShadowActivity.IntentForResult asked = waitForStarted(screen);
        assertEquals(FormActivity.class.getName(), asked.intent.getComponent().getClassName());
        ActivityController<FormActivity> controller = Robolectric.buildActivity(FormActivity.class, asked.intent).setup();
        final FormActivity form = controller.get();
        findEdit(form.findViewById(R.id.form)).setText("bob");
        // onMenuRightClick sends the form, and the form finishing ends the wait.
        form.onMenuRightClick(null);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return form.isFinishing();
            }
        });
        assertEquals("bob", DailyTest.last(server, "OperateProcessor", "operate", "OnlineDisk.Share").get("Participator"));
        // Hands the form's result back to the module screen, as returning from the form would.
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        close(controller);

        LrCloudFragment mine = tab(screen, "LOAD_MYSHARE");
        // The my-shares tab on page 1 lists the share just made.
        list = show(screen, 1, mine, "travel.doc", 1);
        // Sorting a share tab reloads its shares, not a library folder.
        int loads = DailyTest.count(server, "UIProcessor", "EVENT_SOURCE", "LOAD_MYSHARE");
        // The loads are counted before sorting, so the wait below can see a new one.
        mine.getView().findViewById(R.id.tv_order).performClick();
        labelled(shadowOf(app).getLatestPopupWindow().getContentView(), app.getString(R.string.file_name_desc)).performClick();
        waitFor(() -> DailyTest.count(server, "UIProcessor", "EVENT_SOURCE", "LOAD_MYSHARE") > loads);
        list = rows((LBListView) mine.getView().findViewById(R.id.pull_refresh_list), "travel.doc", 1);
        assertEquals("LOAD_MYSHARE", last(server.getRequests("UIProcessor")).get("EVENT_SOURCE"));
        LrCloudFragment toMe = tab(screen, "LOAD_SHARETOME");
        // The shared-to-me tab lists travel.doc because of the seeded share from 1002 to 1001.
        show(screen, 2, toMe, "travel.doc", 1);

        ((ViewPager) screen.findViewById(R.id.mViewpager)).setCurrentItem(1);
        // Back on my shares, button 0 of the single row cancels the share once the confirm dialog
        // is accepted.
        menu(list, 0, 0);
        sure();
        final ListView shares = list;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shares.getAdapter().getCount() - shares.getHeaderViewsCount() - shares.getFooterViewsCount() == 0;
            }
        });
        // IDS holds 2. The seeded share has id 1.
        assertEquals("2", DailyTest.last(server, "OperateProcessor", "operate", "OnlineDisk.CancelShare").get("IDS"));
    }

    private ShadowActivity.IntentForResult waitForStarted(final ViewActivity_ screen) {
        final ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each call takes the next started-for-result intent off the queue.
                found[0] = shadowOf(screen).getNextStartedActivityForResult();
                return found[0] != null;
            }
        });
        return found[0];
    }

    @Test
    public void deletedFilesGoToTheRecycleBinToBeRestoredOrDeletedForGood() {
        loggedIn();
        ViewActivity_ screen = FeedTest.openModule(app, "knowledge").get();
        LrCloudFragment tab = library(screen);
        LBListView lv = (LBListView) tab.getView().findViewById(R.id.pull_refresh_list);
        ListView list = policies(lv);
        // Deletes travel.doc first, then HR.
        menu(list, 1, 1);
        waitForToast("已移到回收站");
        menu(list, 0, 1);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both deletions send OnlineDisk.Delete.
                return DailyTest.count(server, "OperateProcessor", "operate", "OnlineDisk.Delete") == 2;
            }
        });
        // Reloading the Policies root shows it empty.
        tab.onRefresh(lv);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView l = lv.getRefreshableView();
                return l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount() == 0;
            }
        });

        LrCloudFragment bin = tab(screen, "LOAD_RECYCLE");
        // The bin tab on page 3 lists HR, then travel.doc.
        list = show(screen, 3, bin, "HR", 2);
        assertEquals("travel.doc", row(list, 1).getName());
        // Button 0 restores travel.doc once confirmed. HR is then deleted for good.
        menu(list, 1, 0);
        sure();
        list = rows((LBListView) bin.getView().findViewById(R.id.pull_refresh_list), "HR", 1);
        menu(list, 0, 1);
        waitForToast("已彻底删除");
        assertEquals("2", DailyTest.last(server, "OperateProcessor", "operate", "OnlineDisk.Delete").get("Way"));

        ((ViewPager) screen.findViewById(R.id.mViewpager)).setCurrentItem(0);
        tab.onRefresh(lv);
        // Back on the library tab, the Policies root again holds only the restored travel.doc.
        rows(lv, "travel.doc", 1);
    }

    @Test
    public void aDocumentShowsItsContentAttachmentsAndCommentsAndOnesOwnCommentIsDeleted() {
        loggedIn();
        ViewActivity_ screen = FeedTest.openModule(app, "knowledge").get();
        LrCloudFragment tab = library(screen);
        LBListView lv = (LBListView) tab.getView().findViewById(R.id.pull_refresh_list);
        // Opens HR, then row 1 of Leave's level, handbook.doc (file 25), whose detail opens.
        tap(policies(lv), 0);
        tap(rows(lv, "Leave", 2), 1);
        final ViewActivity_ s = screen;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return FeedTest.body(s) instanceof LibraryDetailFragment && FeedTest.body(s).getView() != null;
            }
        });
        View v = FeedTest.body(screen).getView();
        String page = shadowOf((WebView) v.findViewById(R.id.newsWebView)).getLastLoadedUrl();
        // The content is loaded as a page whose URL names the view operation, the content type and
        // file 25.
        assertTrue(page, page.contains("operate=OnlineDisk.View") && page.contains("Type=Content") && page.contains("ID=25"));

        TextView files = (TextView) v.findViewById(R.id.btnFollow);
        // One attachment, rules.pdf.
        assertEquals("1", files.getText().toString());
        files.performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(s).peekNextStartedActivity() != null;
            }
        });
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.evvirio.bpm.form.event.MultiFileFragment_", started.getStringExtra("className"));
        List<MultiFileColumn.FileItem> items = started.getParcelableArrayListExtra("values");
        assertEquals("rules.pdf", items.get(0).getFilename());
        // The greedy .* strips everything up to the last Token=, so a downloadUrl ending in
        // &Token=xyz gives xyz.
        String token = started.getStringExtra("downloadUrl").replaceFirst(".*Token=", "");

        final TextView number = (TextView) v.findViewById(R.id.btnCommentNumber);
        // One seeded comment on file 25.
        assertEquals("1", number.getText().toString());
        v.findViewById(R.id.btnComment).performClick();
        ((EditText) v.findViewById(R.id.tvEdit)).setText("Agreed");
        v.findViewById(R.id.sendBtn).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "2".equals(number.getText().toString());
            }
        });
        // The comment goes with the token the attachments' answer gave.
        assertEquals(token, DailyTest.last(server, "OperateProcessor", "operate", "OnlineDisk.Comment").get("Token"));

        number.performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return FeedTest.body(s) instanceof LibraryCommentFragment && FeedTest.body(s).getView() != null;
            }
        });
        final ListView list = ((LBListView) FeedTest.body(screen).getView().findViewById(R.id.pull_refresh_list)).getRefreshableView();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2;
            }
        });
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        View bob = list.getChildAt(list.getHeaderViewsCount());
        View mine = list.getChildAt(list.getHeaderViewsCount() + 1);
        // The seeded comment by 1002 offers no delete.
        assertEquals(View.GONE, bob.findViewById(R.id.tvDelete).getVisibility());
        assertEquals("Agreed", ((TextView) mine.findViewById(R.id.tvMore)).getText().toString());
        mine.findViewById(R.id.tvDelete).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btnDelete).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both the list and the detail's comment count drop back to one.
                return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1
                        && "1".equals(number.getText().toString());
            }
        });
        Map<String, String> deleted = DailyTest.last(server, "OperateProcessor", "operate", "OnlineDisk.Comment");
        // Deleting reuses the OnlineDisk.Comment operation, with DeleteCmt true and the file id
        // 25.
        assertEquals("true", deleted.get("DeleteCmt"));
        assertEquals("25", deleted.get("FileID"));
    }
}
