/*
 * Runs the schedule module under Robolectric against fixture JSON from writeData. The fixture
 * holds four entries dated today for users 1001 to 1003, a follow map in which 1001 follows 1002,
 * and an org with Bob and Carol. Each test logs in, opens the module with FeedTest.openModule and
 * polls the RecyclerViews and the requests recorded by server through waitFor, because loading
 * finishes asynchronously. The follow screen is built from the Intent the schedule screen started,
 * and its result is handed back with receiveResult. lastDayQuery, lastFollowLoad and followAt read
 * the state the tests check after each step.
 */
package com.evvirio.bpm.feed;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.Component;
import com.evvirio.bpm.common.ComponentAdapter;
import com.evvirio.bpm.form.model.FormObject;
import com.evvirio.bpm.main.ViewActivity_;
import com.evvirio.bpm.schedule.ScheduleFollowActivity;
import com.evvirio.bpm.schedule.fragment.ScheListFragment;
import com.evvirio.bpm.support.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest extends AppTest {

    /**
     * Formatted from the clock when the test object is built, so every entry falls on the day the
     * schedule shows first; the month check later reduces this to yyyyMM.
     */
    private final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    @Override
    protected void writeData(File dir) throws IOException {
        // Shared user fixture from FeedTest, written for the module named "schedule".
        FeedTest.writeUsers(dir, "schedule");
        // User 1001 owns one timed entry (Standup) and one all-day entry (Training), so each list
        // starts with one row. 1002 owns one timed entry and no all-day entry, which gives the
        // counts 1 and 0 after switching to Bob. Carol talks belongs to 1003 and is what the last
        // test looks for.
        write(dir, "schedule-entries.json", "[{id:'1', uid:'1001', title:'Standup', startDate:'" + today + " 09:00',"
                + " endDate:'" + today + " 09:15', allDay:false, cate:'meeting', color:'#ff0000'},"
                + " {id:'2', uid:'1001', title:'Training', startDate:'" + today + " 00:00', endDate:'" + today + " 23:59',"
                + " allDay:true, cate:'work', color:'#00ff00'},"
                + " {id:'3', uid:'1002', title:'Bob visits', startDate:'" + today + " 14:00', endDate:'" + today + " 15:00',"
                + " allDay:false, cate:'trip', color:'#0000ff'},"
                + " {id:'4', uid:'1003', title:'Carol talks', startDate:'" + today + " 10:00', endDate:'" + today + " 11:00',"
                + " allDay:false, cate:'meeting', color:'#0000ff'}]");
        // 1001 follows only 1002, so the follow screen opens with a single row.
        write(dir, "schedule-follows.json", "{'1001':['1002']}");
        // Bob and Carol, in that order, make up the contacts list, which puts Carol at position 1
        // in the contacts picker.
        write(dir, "main-org.json", "{orgs:[{id:'10', name:'Office'}], people:[{id:'1002', userid:'bob', name:'Bob',"
                + " org:'10', picture:'8'}, {id:'1003', userid:'carol', name:'Carol', org:'10', picture:'9'}]}");
    }

    /**
     * Waits until the list has an adapter holding exactly count items; a null adapter counts as
     * not ready instead of throwing. Because the match is exact, this also waits for a list to
     * shrink, such as the all-day list going from 1 to 0.
     */
    private static void items(final RecyclerView list, final int count) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() == count;
            }
        });
    }

    /**
     * Keeps overwriting found, so the result is the most recent loadDay request, or null while
     * none has been sent.
     */
    private Map<String, String> lastDayQuery() {
        Map<String, String> found = null;
        for (Map<String, String> r : server.getRequests("UIProcessor")) {
            if ("loadDay".equals(r.get("EVENT_SOURCE"))) {
                found = r;
            }
        }
        return found;
    }

    @Test
    public void todaysEntriesShowAndAFollowedPersonsScheduleCanBeChosen() {
        loggedIn();
        ViewActivity_ screen = FeedTest.openModule(app, "schedule").get();
        ScheListFragment sche = (ScheListFragment) FeedTest.body(screen);
        RecyclerView timed = (RecyclerView) sche.getView().findViewById(R.id.recyclerview);
        RecyclerView allDay = (RecyclerView) sche.getView().findViewById(R.id.totalRecycle);
        items(timed, 1);
        items(allDay, 1);
        // Runs the main looper's queued work so the rows are laid out; without it the first child
        // may be missing or have zero height.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(timed.getChildAt(0).getHeight() > 0 && allDay.getChildAt(0).getHeight() > 0);
        String month = null;
        // Keeps the month of the last loadMonth request. The module sends it as yyyyMM, so today
        // with its dashes removed and cut to six characters must match.
        for (Map<String, String> r : server.getRequests("UIProcessor")) {
            if ("loadMonth".equals(r.get("EVENT_SOURCE"))) {
                month = r.get("month");
            }
        }
        assertEquals(today.replace("-", "").substring(0, 6), month);

        // The title opens the choice of whose schedule is shown.
        sche.onTitleClick(sche.getView().findViewById(R.id.winhead));
        // The title click starts ScheduleFollowActivity. Its Intent is taken from the shadow's
        // queue and reused to build that activity, so it carries whatever extras the schedule
        // screen set.
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(ScheduleFollowActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<ScheduleFollowActivity> follow = Robolectric.buildActivity(ScheduleFollowActivity.class, started).setup();
        final RecyclerView people = (RecyclerView) follow.get().findViewById(R.id.groupRecycle);
        items(people, 1);
        // The list needs a size before findViewHolderForAdapterPosition can return a holder
        // instead of null.
        people.measure(0, 0);
        people.layout(0, 0, 480, 800);
        // Tapping the only follow (Bob) sets RESULT_OK with an Intent naming him.
        people.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rlItem).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(follow.get()).getResultCode());
        // Robolectric does not pass results between activities built separately, so the follow
        // screen's result is delivered to the schedule screen by hand before it closes.
        shadowOf(screen).receiveResult(started, Activity.RESULT_OK, shadowOf(follow.get()).getResultIntent());
        close(follow);
        // The switch is complete once the newest day query names 1002.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return lastDayQuery() != null && "1002".equals(lastDayQuery().get("userId"));
            }
        });
        // Bob has one timed entry and no all-day entry.
        items(timed, 1);
        items(allDay, 0);
    }

    /** The row at position, once the list is laid out. */
    private static View rowAt(RecyclerView list, int position) {
        // An exact 480 by 4000 size leaves room for every fixture row to be bound. A position that
        // is not bound makes findViewHolderForAdapterPosition return null, and this line would
        // then throw.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static long followAt(RecyclerView people, int position) {
        // Reads the base id of the Component the ComponentAdapter holds at position; 1003 is Carol
        // and 1002 is Bob.
        return ((Component) ((ComponentAdapter) people.getAdapter()).getGeneralParcelables().get(position)).getBaseId();
    }

    @Test
    public void anEntryOfTheDayOpensItsForm() {
        loggedIn();
        ViewActivity_ screen = FeedTest.openModule(app, "schedule").get();
        ScheListFragment sche = (ScheListFragment) FeedTest.body(screen);
        RecyclerView timed = (RecyclerView) sche.getView().findViewById(R.id.recyclerview);
        items(timed, 1);
        View entry = rowAt(timed, 0);
        // Standup is 1001's only timed entry, and its time shows as start-end in HH:mm.
        assertEquals("Standup", ((TextView) entry.findViewById(R.id.tvContent)).getText().toString());
        assertEquals("09:00-09:15", ((TextView) entry.findViewById(R.id.tvTime)).getText().toString());
        entry.performClick();
        // The form opens only after a request completes, so the Intent is polled for before it is
        // read.
        waitForStart(screen);
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(ViewActivity_.class.getName(), started.getComponent().getClassName());
        assertEquals("com.evvirio.bpm.object.fragment.ViewObjectFragment_", started.getStringExtra("className"));
        FormObject form = started.getParcelableExtra("formObject");
        assertEquals("Standup", form.getTitle());
        // get(0) is the Schedule.Update request for entry 1; no other operate request comes before
        // it in this test.
        Map<String, String> sent = server.getRequests("OperateProcessor").get(0);
        assertEquals("Schedule.Update", sent.get("operate"));
        assertEquals("1", sent.get("ID"));
        assertEquals("1", sent.get("Power"));
    }

    /** How many times the follows were loaded. */
    private int lastFollowLoad() {
        // Returns a count rather than the last request, so callers can wait for one more reload
        // after a change.
        int n = 0;
        for (Map<String, String> r : server.getRequests("UIProcessor")) {
            if ("loadFollow".equals(r.get("EVENT_SOURCE"))) {
                n++;
            }
        }
        return n;
    }

    private static void waitForStart(final Activity activity) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Peeking leaves the Intent queued, so the caller's getNextStartedActivity still
                // receives it.
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
    }

    @Test
    public void aPersonFollowedFromContactsIsShownAndAFollowIsRemoved() {
        loggedIn();
        ViewActivity_ screen = FeedTest.openModule(app, "schedule").get();
        ScheListFragment sche = (ScheListFragment) FeedTest.body(screen);
        final RecyclerView timed = (RecyclerView) sche.getView().findViewById(R.id.recyclerview);
        items(timed, 1);
        sche.onTitleClick(sche.getView().findViewById(R.id.winhead));
        Intent started = shadowOf(screen).getNextStartedActivity();
        ActivityController<ScheduleFollowActivity> controller = Robolectric.buildActivity(ScheduleFollowActivity.class, started).setup();
        ScheduleFollowActivity follow = controller.get();
        final RecyclerView people = (RecyclerView) follow.findViewById(R.id.groupRecycle);
        items(people, 1);

        // The title's add button shows the contacts; picking Carol and setting adds her.
        ((ViewGroup) follow.findViewById(R.id.winhead)).getChildAt(1).performClick();
        assertEquals(View.GONE, follow.findViewById(R.id.winhead).getVisibility());
        RecyclerView contacts = (RecyclerView) follow.findViewById(R.id.contactsRecycle);
        items(contacts, 2);
        View carol = rowAt(contacts, 1);
        assertEquals("Carol", ((TextView) carol.findViewById(R.id.tvUser)).getText().toString());
        carol.performClick();
        // Confirming the pick appends Carol after Bob and sends her id as "1003,", with a trailing
        // comma.
        follow.findViewById(R.id.btnColledSet).performClick();
        items(people, 2);
        assertEquals(View.VISIBLE, follow.findViewById(R.id.winhead).getVisibility());
        assertEquals(1003L, followAt(people, 1));
        assertEquals("1003,", server.getRequests("OperateProcessor").get(0).get("uids"));

        // A row's delete action ends that follow.
        rowAt(people, 0).findViewById(R.id.view_list_repo_action_delete).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.getRequests("OperateProcessor").size() == 2 && lastFollowLoad() > 2;
            }
        });
        items(people, 1);
        assertEquals(1003L, followAt(people, 0));
        assertEquals("1002", server.getRequests("OperateProcessor").get(1).get("uid"));
        // Setting again does not follow Bob again.
        final Object shown = ((ComponentAdapter) people.getAdapter()).getGeneralParcelables().get(0);
        follow.findViewById(R.id.btnColledSet).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ComponentAdapter) people.getAdapter()).getGeneralParcelables().get(0) != shown;
            }
        });
        assertEquals(1, people.getAdapter().getItemCount());
        assertEquals(1003L, followAt(people, 0));

        // Choosing Carol shows her schedule.
        rowAt(people, 0).findViewById(R.id.rlItem).performClick();
        shadowOf(screen).receiveResult(started, Activity.RESULT_OK, shadowOf(follow).getResultIntent());
        close(controller);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return lastDayQuery() != null && "1003".equals(lastDayQuery().get("userId"));
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Calling rowAt inside the poll lays the list out again each time, so the title is
                // read from a freshly bound row.
                return timed.getAdapter().getItemCount() == 1
                        && "Carol talks".equals(((TextView) rowAt(timed, 0).findViewById(R.id.tvContent)).getText().toString());
            }
        });
    }
}
