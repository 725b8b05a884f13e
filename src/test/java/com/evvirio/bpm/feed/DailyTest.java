package com.evvirio.bpm.feed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.daily.fragment.DailyDetailFragment;
import com.evvirio.bpm.daily.fragment.DailyListFragment;
import com.evvirio.bpm.daily.fragment.SubordinateFragment;
import com.evvirio.bpm.daily.model.ReportModel;
import com.evvirio.bpm.main.ViewActivity_;
import com.evvirio.bpm.support.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DailyTest extends AppTest {

    private final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    private final String before = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 3 * 86400000L));

    @Override
    protected void writeData(File dir) throws IOException {
        FeedTest.writeUsers(dir, "workReport");
        write(dir, "daily-reports.json", "[{id:'1', uid:'1001', reportTime:'" + before + "', content:'Wrote the plan',"
                + " praiseNum:2, fileNum:0}, {id:'2', uid:'1002', reportTime:'" + before + "', content:'Bob work',"
                + " praiseNum:0, fileNum:0}]");
        write(dir, "daily-people.json", "[{id:'1002', name:'Bob', type:'direct'}]");
    }

    static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        if (fm.getFragments() == null) {
            return null;
        }
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            if (f != null && f.isAdded()) {
                T inner = find(f.getChildFragmentManager(), type);
                if (inner != null) {
                    return inner;
                }
            }
        }
        return null;
    }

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
        ListAdapter a = reports(list, 1);
        assertEquals("Wrote the plan", ((ReportModel) a.getItem(0)).getContent());
        assertEquals("1001", server.getRequests("UIProcessor").get(0).get("selectUser"));

        ((EditText) own.getView().findViewById(R.id.edit_publish)).setText("Fixed the build");
        own.getView().findViewById(R.id.tvPublish).performClick();
        waitForToast(app.getString(R.string.submit_successfully));
        a = reports(list, 2);
        assertEquals(today, ((ReportModel) a.getItem(0)).getReportTime());
        assertEquals("Fixed the build", ((ReportModel) a.getItem(0)).getContent());
    }

    @Test
    public void aSubordinatesReportOpensFromTheirList() {
        loggedIn();
        final ViewActivity_ screen = FeedTest.openModule(app, "workReport").get();
        final SubordinateFragment[] tab = new SubordinateFragment[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                tab[0] = find(screen.getSupportFragmentManager(), SubordinateFragment.class);
                return tab[0] != null && tab[0].getView() != null;
            }
        });
        final RecyclerView people = (RecyclerView) tab[0].getView().findViewById(R.id.mRecyclerView);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return people.getAdapter() != null && people.getAdapter().getItemCount() == 1;
            }
        });
        people.measure(0, 0);
        people.layout(0, 0, 480, 800);
        people.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rlItem).performClick();

        // The person's own list is shown over the tabs, and their report opens from it.
        final DailyListFragment[] theirs = new DailyListFragment[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment top = screen.getSupportFragmentManager().findFragmentById(R.id.flBody);
                theirs[0] = top instanceof DailyListFragment ? (DailyListFragment) top : null;
                return theirs[0] != null && theirs[0].getView() != null;
            }
        });
        ListView list = (ListView) theirs[0].getView().findViewById(R.id.mListView);
        reports(list, 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.getSupportFragmentManager().findFragmentById(R.id.flBody) instanceof DailyDetailFragment;
            }
        });
        Map<String, String> asked = null;
        for (Map<String, String> r : server.getRequests("UIProcessor")) {
            if ("loadSelectReport".equals(r.get("EVENT_SOURCE"))) {
                asked = r;
            }
        }
        assertEquals("1002", asked.get("selectUser"));
        assertEquals(before, asked.get("selectDate"));
        ReportModel shown = ((DailyDetailFragment) screen.getSupportFragmentManager().findFragmentById(R.id.flBody))
                .getArguments().getParcelable("model");
        assertEquals("2", shown.getId());
        assertEquals("Bob work", shown.getContent());
    }
}
