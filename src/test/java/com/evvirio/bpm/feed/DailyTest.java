package com.evvirio.bpm.feed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.daily.fragment.DailyListFragment;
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
}
