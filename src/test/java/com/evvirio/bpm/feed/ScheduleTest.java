package com.evvirio.bpm.feed;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.evvirio.bpm.app.R;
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
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest extends AppTest {

    private final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    @Override
    protected void writeData(File dir) throws IOException {
        FeedTest.writeUsers(dir, "schedule");
        write(dir, "schedule-entries.json", "[{id:'1', uid:'1001', title:'Standup', startDate:'" + today + " 09:00',"
                + " endDate:'" + today + " 09:15', allDay:false, cate:'meeting', color:'#ff0000'},"
                + " {id:'2', uid:'1001', title:'Training', startDate:'" + today + " 00:00', endDate:'" + today + " 23:59',"
                + " allDay:true, cate:'work', color:'#00ff00'},"
                + " {id:'3', uid:'1002', title:'Bob visits', startDate:'" + today + " 14:00', endDate:'" + today + " 15:00',"
                + " allDay:false, cate:'trip', color:'#0000ff'}]");
        write(dir, "schedule-follows.json", "{'1001':['1002']}");
    }

    private static void items(final RecyclerView list, final int count) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() == count;
            }
        });
    }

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
        String month = null;
        for (Map<String, String> r : server.getRequests("UIProcessor")) {
            if ("loadMonth".equals(r.get("EVENT_SOURCE"))) {
                month = r.get("month");
            }
        }
        assertEquals(today.replace("-", "").substring(0, 6), month);

        // The title opens the choice of whose schedule is shown.
        sche.onTitleClick(sche.getView().findViewById(R.id.winhead));
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(ScheduleFollowActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<ScheduleFollowActivity> follow = Robolectric.buildActivity(ScheduleFollowActivity.class, started).setup();
        final RecyclerView people = (RecyclerView) follow.get().findViewById(R.id.groupRecycle);
        items(people, 1);
        people.measure(0, 0);
        people.layout(0, 0, 480, 800);
        people.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rlItem).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(follow.get()).getResultCode());
        shadowOf(screen).receiveResult(started, Activity.RESULT_OK, shadowOf(follow.get()).getResultIntent());
        close(follow);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return lastDayQuery() != null && "1002".equals(lastDayQuery().get("userId"));
            }
        });
        items(timed, 1);
        items(allDay, 0);
    }
}
