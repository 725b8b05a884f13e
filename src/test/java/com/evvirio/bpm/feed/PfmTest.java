/*
 * Tests the performance module's task list and its detail pages against the test server. writeData
 * seeds tasks of several types and, for each PerfID, the pages a task's detail can show. Each test
 * opens the module, waits on the pull-to-refresh list, acts through the title popup, the search
 * box or a row tap, and checks both the rows and the UIProcessor requests the server logged. A
 * test can overwrite a seed file with write before loggedIn, as two of them do here.
 */
package com.evvirio.bpm.feed;

import android.view.View;
import android.widget.AbsListView;
import android.webkit.WebView;
import android.widget.ListView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.widget.LBListView;
import com.evvirio.bpm.common.widget.TitlePopWindow;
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
import java.util.List;
import java.util.Map;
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
        // P1 has a single page, whose relative url is expected to load under server.getUrl().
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
        // Opening the task fetches its pages by PerfID P1.
        assertEquals("P1", server.getRequests("UIProcessor").get(server.getRequests("UIProcessor").size() - 1).get("PerfID"));
        WebView web = (WebView) pfm.getChildFragmentManager().findFragmentById(R.id.flBody).getView().findViewById(R.id.newsWebView);
        // The page's url is joined onto the server address.
        assertEquals(server.getUrl() + "perf/score.jsp?id=P1", shadowOf(web).getLastLoadedUrl());
    }

    private static ListView list(PfmFragment pfm) {
        return ((LBListView) pfm.getView().findViewById(R.id.pull_refresh_list)).getRefreshableView();
    }

    /**
     * Waits for exactly count task rows, headers and footers excluded.
     */
    private static void tasks(final ListView list, final int count) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == count;
            }
        });
    }

    /** Waits for a list of one task with that subject. */
    private static void only(final ListView list, final String subject) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1
                        && subject.equals(task(list, 0).getSubject());
            }
        });
    }

    private static PfmModel task(ListView list, int i) {
        return (PfmModel) list.getAdapter().getItem(list.getHeaderViewsCount() + i);
    }

    /**
     * Returns the latest UIProcessor request; it throws if none was made.
     */
    private Map<String, String> lastQuery() {
        List<Map<String, String>> all = server.getRequests("UIProcessor");
        return all.get(all.size() - 1);
    }

    /** Waits until the list of that type has had both its loads (a switch refreshes and loads). */
    private void loaded(final PfmFragment pfm, final String type) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Counts every request ever made for the type, so n >= 2 also holds at once on a
                // later switch back to the same type.
                int n = 0;
                for (Map<String, String> r : server.getRequests("UIProcessor")) {
                    n += type.equals(r.get("TASK_TYPE")) ? 1 : 0;
                }
                return n >= 2 && !pfm.lvList.isRefreshing();
            }
        });
        // Then keeps idling the main looper for 600 ms of wall time, so work posted after the
        // loads has run before rows are checked.
        long end = System.currentTimeMillis() + 600;
        while (System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
    }

    private static void choose(PfmFragment pfm, int item) {
        // Opens the title popup and taps the given item; here items 1, 2 and 3 pick participate,
        // my and view.
        pfm.onTitleClick(null);
        ((TitlePopWindow) shadowOf(pfm.getActivity().getApplication()).getLatestPopupWindow()).getViewGroup().getChildAt(item).performClick();
    }

    @Test
    public void theTitleSwitchesListsAndASearchPagesOnWithItsKey() throws IOException {
        // Seeds 13 participate tasks (Review 1 to Review 12 plus Audit) and one each of my and
        // view. The file is written before loggedIn so the module reads this data.
        StringBuilder tasks = new StringBuilder("[");
        for (int i = 1; i <= 12; i++) {
            tasks.append("{taskType:'participate', Subject:'Review ").append(i).append("', PerfID:'R").append(i)
                    .append("', StepID:'S', ID:'").append(i).append("', Status:'1'},");
        }
        tasks.append("{taskType:'participate', Subject:'Audit', PerfID:'A', StepID:'S', ID:'20', Status:'2'},"
                + " {taskType:'my', Subject:'My year', PerfID:'M', StepID:'S', ID:'21', Status:'3'},"
                + " {taskType:'view', Subject:'Team view', PerfID:'V', StepID:'S', ID:'22', Status:'1'}]");
        write(data, "pfm-tasks.json", tasks.toString());
        loggedIn();
        ViewActivity_ screen = FeedTest.openModule(app, "performance").get();
        final PfmFragment pfm = (PfmFragment) FeedTest.body(screen);
        ListView list = list(pfm);
        loaded(pfm, "todo");
        tasks(list, 0);

        choose(pfm, 1);
        loaded(pfm, "participate");
        // Only the first 10 of the 13 participate tasks arrive on page 1.
        tasks(list, 10);
        assertEquals("participate", lastQuery().get("TASK_TYPE"));

        // A search key refreshes page 1; the end of the list asks for page 2 with the same key.
        pfm.etSearch.setText("Review");
        // The search key travels as fliter, and the wait also requires the refresh to finish.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Review".equals(lastQuery().get("fliter")) && !pfm.lvList.isRefreshing();
            }
        });
        tasks(list, 10);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 40000);
        // The end of the 40000-tall list is in view, so telling its scroll listener the list is
        // idle requests the next page.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Audit doesn't match Review, so page 2 adds two rows: 10 + 2 = 12.
        tasks(list, 12);
        assertEquals("2", lastQuery().get("pageNo"));
        assertEquals("Review", lastQuery().get("fliter"));
        assertEquals("Review 12", task(list, 11).getSubject());

        choose(pfm, 2);
        loaded(pfm, "my");
        only(list, "My year");
        // Switching lists clears the search box.
        assertEquals("", pfm.etSearch.getText().toString());
        choose(pfm, 3);
        loaded(pfm, "view");
        only(list, "Team view");
        assertEquals("view", lastQuery().get("TASK_TYPE"));
    }

    @Test
    public void theDetailsTitleSwitchesItsPagesAndBackReturnsToTheList() throws IOException {
        // P1 now has two pages, and item 1 of the details title popup picks the second one,
        // Comments.
        write(data, "pfm-pages.json", "{P1:[{describe:'Scores', url:'perf/score.jsp?id=P1', uiMode:'1', action:true},"
                + " {describe:'Comments', url:'perf/comments.jsp?id=P1', uiMode:'1', action:false}]}");
        loggedIn();
        ViewActivity_ screen = FeedTest.openModule(app, "performance").get();
        final PfmFragment pfm = (PfmFragment) FeedTest.body(screen);
        ListView list = list(pfm);
        tasks(list, 1);
        int position = list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pfm.getChildFragmentManager().findFragmentById(R.id.flBody) instanceof PfmDetailFragment;
            }
        });
        PfmDetailFragment detail = (PfmDetailFragment) pfm.getChildFragmentManager().findFragmentById(R.id.flBody);
        // Runs the pending child transaction so the detail fragment is attached, with its view,
        // before its title is clicked.
        pfm.getChildFragmentManager().executePendingTransactions();
        detail.onTitleClick(null);
        ((TitlePopWindow) shadowOf(app).getLatestPopupWindow()).getViewGroup().getChildAt(1).performClick();
        WebView web = (WebView) detail.getView().findViewById(R.id.newsWebView);
        assertEquals(server.getUrl() + "perf/comments.jsp?id=P1", shadowOf(web).getLastLoadedUrl());
        assertEquals("html", shadowOf(web).getLastAdditionalHttpHeaders().get("X-PT"));

        // The left title button closes the detail; once the transaction runs, flBody holds no
        // fragment.
        detail.getView().findViewById(R.id.left).performClick();
        pfm.getChildFragmentManager().executePendingTransactions();
        assertEquals(null, pfm.getChildFragmentManager().findFragmentById(R.id.flBody));
    }
}
