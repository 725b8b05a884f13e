/*
 * Drives the work-report module in Robolectric. writeData seeds three reports, one comment and two
 * people. Each test logs in, opens the module and works its screens by clicks, then checks both
 * what is shown and the requests the server recorded. Helpers find fragments nested in child
 * managers or placed in the flBody container, wait for list counts, text or started activities,
 * and pick dates in dialogs. The static last and count scan recorded requests by a key and value,
 * and LoreTest reuses them. Lists and RecyclerViews are measured and laid out by hand wherever a
 * test needs real child views or view holders.
 */
package com.evvirio.bpm.feed;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.widget.LBListView;
import com.evvirio.bpm.daily.StatisticsActivity_;
import com.evvirio.bpm.daily.fragment.CommentsFragment;
import com.evvirio.bpm.daily.fragment.DailyDetailFragment;
import com.evvirio.bpm.daily.fragment.DailyListFragment;
import com.evvirio.bpm.daily.fragment.SubordinateFragment;
import com.evvirio.bpm.daily.model.ReportModel;
import com.evvirio.bpm.form.model.MultiFileColumn;
import com.evvirio.bpm.main.ViewActivity_;
import com.evvirio.bpm.support.AppTest;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DailyTest extends AppTest {

    /**
     * Today's date in the yyyy-MM-dd form the reports use. The report published in the first test
     * must carry it.
     */
    private final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    /**
     * Three days back: 3 * 86400000 ms is three 24-hour days, given as a long literal. Reports 1
     * and 2 and the seeded comment are dated this day.
     */
    private final String before = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 3 * 86400000L));
    /** Older than the list's default three months. */
    private final Calendar old = Calendar.getInstance();

    {
        // The instance initializer runs as the test object is built, so every later use of old
        // sees the date 120 days back.
        old.add(Calendar.DATE, -120);
    }

    @Override
    protected void writeData(File dir) throws IOException {
        FeedTest.writeUsers(dir, "workReport");
        // Report 1 is user 1001's, with two likes and one attachment. Report 2 is user 1002's.
        // Report 3 is user 1001's but 120 days old, so the own list starts with report 1 alone.
        write(dir, "daily-reports.json", "[{id:'1', uid:'1001', reportTime:'" + before + "', content:'Wrote the plan',"
                + " praiseNum:2, fileNum:1, documents:[{item:'5', title:'plan.xlsx'}]}, {id:'2', uid:'1002',"
                + " reportTime:'" + before + "', content:'Bob work', praiseNum:0, fileNum:0}, {id:'3', uid:'1001',"
                + " reportTime:'" + new SimpleDateFormat("yyyy-MM-dd").format(old.getTime()) + "', content:'Old plan',"
                + " praiseNum:0, fileNum:0}]");
        // One comment by user 1002 on report 1, so the detail opens with a comment count of 1.
        write(dir, "daily-comments.json", "[{id:'1', reportId:'1', uid:'1002', user:'Bob', comment:'Nice plan',"
                + " commentTime:'" + before + " 18:00'}]");
        // Two people, 1002 direct and 1003 indirect. The subordinate tab lists both.
        write(dir, "daily-people.json", "[{id:'1002', name:'Bob', type:'direct'}, {id:'1003', name:'Carol', type:'indirect'}]");
    }

    /**
     * Depth-first search for the first fragment of the given type. It descends into the child
     * managers of added fragments and returns null when nothing matches or the manager's fragment
     * list is null.
     */
    static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        if (fm.getFragments() == null) {
            return null;
        }
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            // Null slots in the fragment list and fragments not added are passed over, so their
            // child managers are not searched.
            if (f != null && f.isAdded()) {
                T inner = find(f.getChildFragmentManager(), type);
                if (inner != null) {
                    return inner;
                }
            }
        }
        return null;
    }

    /**
     * Hands waitFor a condition that needs both an adapter and exactly count rows, then returns
     * that adapter.
     */
    private static ListAdapter reports(final ListView list, final int count) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == count;
            }
        });
        return list.getAdapter();
    }

    @Test
    public void ownReportsAreListedAndPublishingAddsTodaysReport() {
        loggedIn();
        ViewActivity_ screen = FeedTest.openModule(app, "workReport").get();
        DailyListFragment own = find(screen.getSupportFragmentManager(), DailyListFragment.class);
        assertNotNull(own);
        ListView list = (ListView) own.getView().findViewById(R.id.mListView);
        // One row: report 2 belongs to user 1002 and report 3 lies outside the default range,
        // which leaves report 1.
        ListAdapter a = reports(list, 1);
        assertEquals("Wrote the plan", ((ReportModel) a.getItem(0)).getContent());
        // Idling the main looper runs the pending layout, so the first row has a real height.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.getChildAt(0).getHeight() > 0);
        // The first request carrying selectUser asks for user 1001, the author of report 1.
        assertEquals("1001", server.getRequests("UIProcessor").stream().filter(r -> r.containsKey("selectUser"))
                .findFirst().get().get("selectUser"));

        ((EditText) own.getView().findViewById(R.id.edit_publish)).setText("Fixed the build");
        own.getView().findViewById(R.id.tvPublish).performClick();
        // Success is known from the toast before the list is checked.
        waitForToast(app.getString(R.string.submit_successfully));
        // The new report goes on top, so row 0 has today's date and the typed text.
        a = reports(list, 2);
        assertEquals(today, ((ReportModel) a.getItem(0)).getReportTime());
        assertEquals("Fixed the build", ((ReportModel) a.getItem(0)).getContent());
    }

    @Test
    public void aSubordinatesReportOpensFromTheirList() {
        loggedIn();
        final ViewActivity_ screen = FeedTest.openModule(app, "workReport").get();
        // One-slot array so the anonymous Callable can hand back the fragment it found.
        final SubordinateFragment[] tab = new SubordinateFragment[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                tab[0] = find(screen.getSupportFragmentManager(), SubordinateFragment.class);
                // The wait also requires the view, since the RecyclerView is read from it next.
                return tab[0] != null && tab[0].getView() != null;
            }
        });
        final RecyclerView people = (RecyclerView) tab[0].getView().findViewById(R.id.mRecyclerView);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Two people, as seeded in daily-people.json.
                return people.getAdapter() != null && people.getAdapter().getItemCount() == 2;
            }
        });
        // Measure and layout make the RecyclerView create its view holders. Without them
        // findViewHolderForAdapterPosition returns null.
        people.measure(0, 0);
        people.layout(0, 0, 480, 800);
        // Row 0 is user 1002. Clicking it opens that person's report list.
        people.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rlItem).performClick();

        // The person's own list is shown over the tabs, and their report opens from it.
        final DailyListFragment[] theirs = new DailyListFragment[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the fragment in flBody counts, so the own tab's DailyListFragment, still
                // held by the manager, is not taken.
                Fragment top = screen.getSupportFragmentManager().findFragmentById(R.id.flBody);
                theirs[0] = top instanceof DailyListFragment ? (DailyListFragment) top : null;
                return theirs[0] != null && theirs[0].getView() != null;
            }
        });
        ListView list = (ListView) theirs[0].getView().findViewById(R.id.mListView);
        // User 1002 has one report in range, report 2.
        reports(list, 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.getSupportFragmentManager().findFragmentById(R.id.flBody) instanceof DailyDetailFragment;
            }
        });
        // Keeps the last loadSelectReport request, so the latest load is the one checked.
        Map<String, String> asked = null;
        for (Map<String, String> r : server.getRequests("UIProcessor")) {
            if ("loadSelectReport".equals(r.get("EVENT_SOURCE"))) {
                asked = r;
            }
        }
        assertEquals("1002", asked.get("selectUser"));
        // The detail is loaded for the report's own date, three days back.
        assertEquals(before, asked.get("selectDate"));
        // The detail fragment's arguments carry the report under the key model.
        ReportModel shown = ((DailyDetailFragment) screen.getSupportFragmentManager().findFragmentById(R.id.flBody))
                .getArguments().getParcelable("model");
        assertEquals("2", shown.getId());
        assertEquals("Bob work", shown.getContent());
    }

    /** The shown view under root whose text is text, or null. */
    static View withText(View root, String text) {
        // isShown skips hidden views, so text on a hidden tab or panel never matches. The first
        // match in depth-first order wins.
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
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

    /**
     * Returns the last request recorded for call whose key equals value, or null if none does.
     * value must be non-null, since equals is called on it.
     */
    static Map<String, String> last(StandInServer server, String call, String key, String value) {
        Map<String, String> found = null;
        for (Map<String, String> r : server.getRequests(call)) {
            if (value.equals(r.get(key))) {
                found = r;
            }
        }
        return found;
    }

    /**
     * Counts the requests recorded for call whose key equals value, 0 when none match.
     */
    static int count(StandInServer server, String call, String key, String value) {
        int n = 0;
        for (Map<String, String> r : server.getRequests(call)) {
            if (value.equals(r.get(key))) {
                n++;
            }
        }
        return n;
    }

    /**
     * Waits for an exact text match.
     */
    private static void waitForText(final TextView view, final String text) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(view.getText().toString());
            }
        });
    }

    /**
     * Waits until the flBody fragment is of the given type and has a view, then looks it up again
     * and casts it.
     */
    private static <T extends Fragment> T top(final ViewActivity_ screen, final Class<T> type) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment f = screen.getSupportFragmentManager().findFragmentById(R.id.flBody);
                return type.isInstance(f) && f.getView() != null;
            }
        });
        return type.cast(screen.getSupportFragmentManager().findFragmentById(R.id.flBody));
    }

    /** Picks a date in the dialog the field opens, as a person does. */
    private static void pickDate(View field, Calendar day) {
        // The click opens the date dialog, which is then taken to be the latest dialog shown.
        field.performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is zero-based, as the dialog's month is, so it passes unchanged.
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the dialog's callback, so the field shows the picked date before the caller
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens one's own list and the detail of its first report. */
    private DailyDetailFragment ownReport(ViewActivity_ screen) {
        DailyListFragment own = find(screen.getSupportFragmentManager(), DailyListFragment.class);
        ListView list = (ListView) own.getView().findViewById(R.id.mListView);
        // Relies on the own list holding exactly one report, report 1.
        reports(list, 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        return top(screen, DailyDetailFragment.class);
    }

    @Test
    public void ownReportsAreSearchedByThePickedDates() {
        loggedIn();
        ViewActivity_ screen = FeedTest.openModule(app, "workReport").get();
        DailyListFragment own = find(screen.getSupportFragmentManager(), DailyListFragment.class);
        ListView list = (ListView) own.getView().findViewById(R.id.mListView);
        reports(list, 1);

        // A ten-day window centred on report 3's date, far outside the default range, so only that
        // report can match.
        Calendar from = (Calendar) old.clone();
        from.add(Calendar.DATE, -5);
        Calendar to = (Calendar) old.clone();
        to.add(Calendar.DATE, 5);
        pickDate(own.getView().findViewById(R.id.edit_last_time), from);
        pickDate(own.getView().findViewById(R.id.edit_next_time), to);
        // The field shows the date unpadded with a one-based month: the fifth day of the third
        // month reads as year-3-5.
        String shown = from.get(Calendar.YEAR) + "-" + (from.get(Calendar.MONTH) + 1) + "-" + from.get(Calendar.DAY_OF_MONTH);
        assertEquals(shown, ((TextView) own.getView().findViewById(R.id.edit_last_time)).getText().toString());
        own.getView().findViewById(R.id.search_button).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 1 && "Old plan".equals(((ReportModel) list.getAdapter().getItem(0)).getContent());
            }
        });
        // The last loadStore request sends the same unpadded text as beginDate.
        assertEquals(shown, last(server, "UIProcessor", "EVENT_SOURCE", "loadStore").get("beginDate"));
    }

    @Test
    public void ownReportIsLikedEditedOnceAndShowsItsAttachments() {
        loggedIn();
        ViewActivity_ screen = FeedTest.openModule(app, "workReport").get();
        DailyDetailFragment detail = ownReport(screen);
        View v = detail.getView();
        // The detail of one's own report shows this heading.
        assertEquals("我的日报", ((TextView) withText(v, "我的日报")).getText().toString());

        // A like, then taking it back.
        TextView praise = (TextView) v.findViewById(R.id.btnPraise);
        // Report 1 was seeded with praiseNum 2.
        assertEquals("2", praise.getText().toString());
        praise.performClick();
        waitForText(praise, "3");
        praise.performClick();
        waitForText(praise, "2");
        // Both clicks, the like and taking it back, send Report.Praise.
        assertEquals(2, count(server, "OperateProcessor", "operate", "Report.Praise"));

        // Editing is sent once, and the list shows the new text.
        EditText content = (EditText) v.findViewById(R.id.edit_content);
        // The content stays read-only until modify is tapped, and becomes read-only again after
        // confirming.
        assertTrue(!content.isEnabled());
        withText(v, app.getString(R.string.modify)).performClick();
        content.setText("Wrote the plan and the tests");
        withText(v, app.getString(R.string.allright)).performClick();
        waitForToast(app.getString(R.string.submit_successfully));
        assertTrue(!content.isEnabled());
        // Exactly one Report.Edit is sent, and it carries the new text.
        assertEquals(1, count(server, "OperateProcessor", "operate", "Report.Edit"));
        assertEquals("Wrote the plan and the tests", last(server, "OperateProcessor", "operate", "Report.Edit").get("content"));
        final ListView list = (ListView) find(screen.getSupportFragmentManager(), DailyListFragment.class).getView()
                .findViewById(R.id.mListView);
        // The list behind the detail picks up the edit in row 0.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Wrote the plan and the tests".equals(((ReportModel) list.getAdapter().getItem(0)).getContent());
            }
        });

        // The attachments open in the file list screen.
        TextView files = (TextView) v.findViewById(R.id.btnFollow);
        // Report 1 was seeded with fileNum 1 and one document.
        assertEquals("1", files.getText().toString());
        files.performClick();
        Intent started = shadowOf(screen).getNextStartedActivity();
        // The file screen is named in a className extra, not by the intent's component.
        assertEquals("com.evvirio.bpm.form.event.MultiFileFragment_", started.getStringExtra("className"));
        ArrayList<MultiFileColumn.FileItem> items = started.getParcelableArrayListExtra("values");
        assertEquals(1, items.size());
        assertEquals("plan.xlsx", items.get(0).getFilename());
        // The document's item '5' arrives as the numeric id 5.
        assertEquals(5, items.get(0).getId());
    }

    @Test
    public void aCommentIsAddedListedAndOnlyOnesOwnIsDeleted() {
        loggedIn();
        ViewActivity_ screen = FeedTest.openModule(app, "workReport").get();
        View v = ownReport(screen).getView();
        TextView number = (TextView) v.findViewById(R.id.btnCommentNumber);
        // One seeded comment on report 1.
        assertEquals("1", number.getText().toString());
        // The send button stays hidden until the comment button is tapped.
        assertFalse(v.findViewById(R.id.sendBtn).isShown());
        v.findViewById(R.id.btnComment).performClick();
        assertTrue(v.findViewById(R.id.sendBtn).isShown());
        ((EditText) v.findViewById(R.id.tvEdit)).setText("Looks good");
        v.findViewById(R.id.sendBtn).performClick();
        waitForText(number, "2");
        assertEquals("Looks good", last(server, "OperateProcessor", "operate", "Report.Comment").get("comment"));

        number.performClick();
        CommentsFragment comments = top(screen, CommentsFragment.class);
        // The comment rows live in the refreshable view inside the pull-to-refresh widget.
        final ListView list = ((LBListView) comments.getView().findViewById(R.id.pull_refresh_list)).getRefreshableView();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Header and footer rows are subtracted, so only comments are counted.
                return list.getAdapter() != null && list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2;
            }
        });
        // An exact 480 by 2000 measure leaves room for both comment rows, so getChildAt finds
        // them.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        // Children follow the header rows: first the seeded comment by 1002, then one's own.
        View bob = list.getChildAt(list.getHeaderViewsCount());
        View mine = list.getChildAt(list.getHeaderViewsCount() + 1);
        assertEquals("Nice plan", ((TextView) bob.findViewById(R.id.tvMore)).getText().toString());
        // Another person's comment offers no delete.
        assertEquals(View.GONE, bob.findViewById(R.id.tvDelete).getVisibility());
        assertEquals("Looks good", ((TextView) mine.findViewById(R.id.tvMore)).getText().toString());
        // The list's end asks for the next page; an empty one ends the spinner and adds nothing.
        final View spinner = ReflectionHelpers.getField(comments.getView().findViewById(R.id.pull_refresh_list), "waitingView");
        // An idle scroll state with the list's end in view asks for page 2.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Page 2 comes back empty: the spinner hides and the count stays at two.
        waitFor(() -> spinner.getVisibility() == View.GONE
                && "2".equals(last(server, "UIProcessor", "EVENT_SOURCE", "loadComments").get("PageNo")));
        assertEquals(2, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        mine.findViewById(R.id.tvDelete).performClick();
        // Deleting asks in a popup, and its btnDelete confirms.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btnDelete).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1;
            }
        });
        assertEquals("1", last(server, "OperateProcessor", "operate", "Report.Delete").get("reportId"));
    }

    /**
     * Waits for a SubordinateFragment whose type argument matches and which has a view. The loop
     * does not stop, so with several matches the last one is kept.
     */
    private SubordinateFragment tab(final ViewActivity_ screen, final String type) {
        final SubordinateFragment[] tab = new SubordinateFragment[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
                    if (f instanceof SubordinateFragment && type.equals(f.getArguments().getString("type")) && f.getView() != null) {
                        tab[0] = (SubordinateFragment) f;
                    }
                }
                return tab[0] != null;
            }
        });
        return tab[0];
    }

    /**
     * Waits for count people, then measures and lays out the list so the caller can read holders
     * by position.
     */
    private static RecyclerView people(SubordinateFragment tab, final int count) {
        final RecyclerView people = (RecyclerView) tab.getView().findViewById(R.id.mRecyclerView);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return people.getAdapter() != null && people.getAdapter().getItemCount() == count;
            }
        });
        people.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        people.layout(0, 0, 480, 800);
        return people;
    }

    @Test
    public void followingASubordinateListsThemAmongTheFollowedUntilUnfollowed() {
        loggedIn();
        ViewActivity_ screen = FeedTest.openModule(app, "workReport").get();
        SubordinateFragment subordinates = tab(screen, "initSubordinate");
        SubordinateFragment followed = tab(screen, "initAttention");
        // Nobody is followed at first.
        people(followed, 0);
        View bob = people(subordinates, 2).findViewHolderForAdapterPosition(0).itemView;
        // Before following, the unfollow action on user 1002's row is hidden.
        assertEquals(View.GONE, bob.findViewById(R.id.view_list_repo_action_delete).getVisibility());
        bob.findViewById(R.id.view_list_repo_action_update).performClick();

        // Only Bob is followed: the followed tab lists him alone, and his row offers to unfollow.
        View row = people(followed, 1).findViewHolderForAdapterPosition(0).itemView;
        // Following sends user 1002's id.
        assertEquals("1002", last(server, "OperateProcessor", "operate", "Report.Follow").get("uid"));
        assertEquals("Bob", ((TextView) row.findViewById(R.id.tvContent)).getText().toString());
        final RecyclerView mine = (RecyclerView) subordinates.getView().findViewById(R.id.mRecyclerView);
        // Measuring again inside the wait lets the subordinates list rebind row 0 until its
        // unfollow action shows.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                mine.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
                mine.layout(0, 0, 480, 800);
                return mine.findViewHolderForAdapterPosition(0).itemView
                        .findViewById(R.id.view_list_repo_action_delete).getVisibility() == View.VISIBLE;
            }
        });

        // Unfollowing from the followed tab empties that tab again.
        row.findViewById(R.id.view_list_repo_action_delete).performClick();
        people(followed, 0);
        assertEquals("1002", last(server, "OperateProcessor", "operate", "Report.UnFollow").get("uid"));
    }

    @Test
    public void aSubordinatesCalendarCountsTheirReportsAndOpensADaysReport() throws Exception {
        loggedIn();
        ViewActivity_ screen = FeedTest.openModule(app, "workReport").get();
        View bob = people(tab(screen, "initSubordinate"), 2).findViewHolderForAdapterPosition(0).itemView;
        bob.findViewById(R.id.rlItem).performClick();
        DailyListFragment theirs = top(screen, DailyListFragment.class);
        withText(theirs.getView(), app.getString(R.string.statistics)).performClick();
        // The statistics screen is started as an activity. It is checked by class and then built
        // from the same intent.
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(StatisticsActivity_.class.getName(), started.getComponent().getClassName());
        final StatisticsActivity_ stats = Robolectric.buildActivity(StatisticsActivity_.class, started).setup().get();

        // Bob filed one report three days ago; the month shown is this one.
        final Calendar day = Calendar.getInstance();
        day.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(before));
        // Is 1 only when the report day falls in the current month on a weekday. For instance,
        // when today is the 2nd, three days back lies in the previous month and the count shown is
        // 0.
        final int filed = day.get(Calendar.MONTH) == Calendar.getInstance().get(Calendar.MONTH)
                && day.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY && day.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY ? 1 : 0;
        final TextView green = (TextView) stats.findViewById(R.id.tx_green);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The green legend reads the committed label followed by the count in parentheses,
                // such as the label then (1).
                return green.getText().toString().equals(stats.getString(R.string.committed) + " (" + filed + ")");
            }
        });
        Map<String, String> month = last(server, "UIProcessor", "EVENT_SOURCE", "loadMonth");
        assertEquals("1002", month.get("selectUser"));
        // loadMonth asks from the first of the current month, formatted as yyyy-MM-01.
        assertEquals(new SimpleDateFormat("yyyy-MM-01").format(new Date()), month.get("firstDate"));

        MaterialCalendarView calendar = (MaterialCalendarView) stats.findViewById(R.id.calendarView);
        // Moves the calendar to the report's month so that day's cell is laid out.
        calendar.setCurrentDate(CalendarDay.from(day));
        dayView(calendar, CalendarDay.from(day)).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(stats).peekNextStartedActivity() != null;
            }
        });
        started = shadowOf(stats).getNextStartedActivity();
        // The detail is named by the className extra. A ViewActivity_ is built from that intent to
        // check which report it shows.
        assertEquals("com.evvirio.bpm.daily.fragment.DailyDetailFragment_", started.getStringExtra("className"));
        ViewActivity_ report = Robolectric.buildActivity(ViewActivity_.class, started).setup().get();
        View v = find(report.getSupportFragmentManager(), DailyDetailFragment.class).getView();
        assertEquals("Bob work", ((EditText) v.findViewById(R.id.edit_content)).getText().toString());
        assertNotNull(withText(v, "Bob的日报"));
    }

    /** The calendar's shown cell for day. */
    private static View dayView(View root, CalendarDay day) throws Exception {
        // The DayView type is not referenced here, so it is matched by simple class name and its
        // date is read through reflection. Only shown, enabled cells count.
        if (root.getClass().getSimpleName().equals("DayView") && root.isShown()) {
            java.lang.reflect.Method getDate = root.getClass().getMethod("getDate");
            getDate.setAccessible(true);
            if (day.equals(getDate.invoke(root)) && root.isEnabled()) {
                return root;
            }
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = dayView(((ViewGroup) root).getChildAt(i), day);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
