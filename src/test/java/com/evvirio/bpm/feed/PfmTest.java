package com.evvirio.bpm.feed;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.widget.LBListView;
import com.evvirio.bpm.main.ViewActivity_;
import com.evvirio.bpm.pfm.fragment.PfmDetailFragment;
import com.evvirio.bpm.pfm.fragment.PfmFragment;
import com.evvirio.bpm.pfm.model.PfmModel;
import com.evvirio.bpm.support.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PfmTest extends AppTest {

    @Override
    protected void writeData(File dir) throws IOException {
        FeedTest.writeUsers(dir, "performance");
        write(dir, "pfm-tasks.json", "[{taskType:'todo', Subject:'Q4 review', TaskDate:'2026-12-01', AssessObject:'Alice',"
                + " BeginDate:'2026-10-01', EndDate:'2026-12-31', PerfID:'P1', StepID:'S1', StepName:'Self', Photo:'7',"
                + " ID:'1', Status:'1'}, {taskType:'view', Subject:'Team review', TaskDate:'2026-12-01',"
                + " AssessObject:'Bob', PerfID:'P2', StepID:'S2', StepName:'Lead', Photo:'8', ID:'2', Status:'2'}]");
        write(dir, "pfm-pages.json", "{P1:[{describe:'Scores', url:'perf/score.jsp?id=P1', uiMode:'1', action:true}]}");
    }

    @Test
    public void todoTasksAreListedAndATaskOpensItsAssessmentPage() {
        loggedIn();
        ViewActivity_ screen = FeedTest.openModule(app, "performance").get();
        final PfmFragment pfm = (PfmFragment) FeedTest.body(screen);
        final ListView list = ((LBListView) pfm.getView().findViewById(R.id.pull_refresh_list)).getRefreshableView();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                int n = list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
                return n == 1;
            }
        });
        PfmModel task = (PfmModel) list.getAdapter().getItem(list.getHeaderViewsCount());
        assertEquals("Q4 review", task.getSubject());
        assertEquals("todo", server.getRequests("UIProcessor").get(0).get("TASK_TYPE"));

        int position = list.getHeaderViewsCount();
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, 0);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pfm.getChildFragmentManager().findFragmentById(R.id.flBody) instanceof PfmDetailFragment;
            }
        });
        assertEquals("P1", server.getRequests("UIProcessor").get(server.getRequests("UIProcessor").size() - 1).get("PerfID"));
        WebView web = (WebView) pfm.getChildFragmentManager().findFragmentById(R.id.flBody).getView().findViewById(R.id.newsWebView);
        assertEquals(server.getUrl() + "perf/score.jsp?id=P1", shadowOf(web).getLastLoadedUrl());
    }
}
