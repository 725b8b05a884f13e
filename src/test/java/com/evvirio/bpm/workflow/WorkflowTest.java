package com.evvirio.bpm.workflow;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.widget.TitlePopWindow;
import com.evvirio.bpm.form.model.FormObject;
import com.evvirio.bpm.model.WorkItem;
import com.evvirio.bpm.main.LiveBosMainActivity_;
import com.evvirio.bpm.main.ViewActivity_;
import com.evvirio.bpm.model.AppItem;
import com.evvirio.bpm.model.WorkFlow;
import com.evvirio.bpm.support.AppTest;
import com.evvirio.bpm.workflow.fragment.WorkFlowFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WorkflowTest extends AppTest {

    @Override
    protected void writeData(File dir) throws IOException {
        write(dir, "config.json", "{appName:'Workflow', needValCode:false, pwdSalt:'s4lt', encryptLevel:'1',"
                + " encryptType:0, hmacKey:''}");
        // The login helpers sign in with the first entry and the password secret. Its uid 1001 is
        // the number in the 'wf-1001' Token asserted later.
        write(dir, "users.json", "[{uid:'1001', userId:'alice', userName:'Alice', password:'secret', photoCode:'7'},"
                + " {uid:'1002', userId:'bob', userName:'Bob', password:'x', photoCode:'8'}]");
        write(dir, "nav.json", "{nav:[{id:'1', type:'Workflow', describe:'Tasks', properties:{}, url:'', icon:'wf'}],"
                + " selectedScheme:'1'}");
        // With pageSize 3 and four to-do tasks, page 1 holds Leave 1–3 and page 2 adds Leave 4.
        // Trip 9 is listed only after switching to the initiated type.
        StringBuilder tasks = new StringBuilder("{pageSize:3, tasks:[");
        for (int i = 1; i <= 4; i++) {
            tasks.append(task(String.valueOf(i), "Leave " + i, "todo")).append(',');
        }
        // The last task closes the array, so it has no trailing comma.
        tasks.append(task("9", "Trip 9", "initiated")).append("]}");
        write(dir, "workflow-tasks.json", tasks.toString());
        // The start menu tree has two branches. Branch W1 holds two leaves: W11 has no elements,
        // and W12 has one field and its own operator. Branch W2 has no children.
        write(dir, "workflow-menu.json", "{data:[{id:'W1', text:'HR', leaf:false, children:["
                + "{id:'W11', text:'Leave request', leaf:true, firstStep:'Fill'},"
                + "{id:'W12', text:'Business trip', leaf:true, firstStep:'Plan', operators:[{name:'send', text:'Send'}],"
                + " elements:[{type:'LBTextElement', key:'Where', title:'Where', value:''}]}]},"
                + " {id:'W2', text:'Purchase', leaf:false, children:[]}]}");
    }

    /**
     * Every task built here has one blank, optional Comment field, one finished step and two
     * operators, Approve and Return, where Return needs Comment. The operators array ends the
     * object, and writeChoosingTasks relies on that when it swaps the array out with a regex.
     */
    private static String task(String id, String subject, String type) {
        return "{id:'" + id + "', Subject:'" + subject + "', Initiator:'Bob', Workflow:'Leave', StepName:'Approve',"
                + " TaskDate:'2026-12-01', Status:'1', Photo:'8', taskType:'" + type + "',"
                + " elements:[{type:'LBTextElement', key:'Comment', title:'Comment', value:'', allowBlank:true}],"
                + " steps:[{StepName:'Fill', ActionName:'Submit', Caller:'Bob', StartTime:'2026-12-01'}],"
                + " operators:[{name:'approve', text:'Approve'}, {name:'back', text:'Return', needs:'Comment'}]}";
    }

    /**
     * The ViewActivity_ that hosts the list, kept so tests can reach its title bar and deliver
     * results to it.
     */
    private ActivityController<ViewActivity_> screen;

    /** Opens the Workflow app item the way the main screen does and waits for the first page. */
    private WorkFlowFragment openTasks() {
        // The returned intent is not used here; only the logged-in state matters.
        loggedIn();
        AppItem item = new AppItem();
        item.setType("Workflow");
        item.setDescribe("Tasks");
        // With type Workflow, the activity puts a WorkFlowFragment into flBody; the cast below
        // depends on that.
        Intent intent = new Intent(app, ViewActivity_.class);
        intent.putExtra("appitem", item);
        screen = Robolectric.buildActivity(ViewActivity_.class, intent).setup();
        final WorkFlowFragment fragment = (WorkFlowFragment) screen.get().getSupportFragmentManager()
                .findFragmentById(R.id.flBody);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until rows exist and the refresh has stopped, so later counts are never
                // taken in the middle of a load.
                return !rows(fragment).isEmpty() && !fragment.lvList.isRefreshing();
            }
        });
        return fragment;
    }

    private static List<WorkFlow> rows(WorkFlowFragment fragment) {
        // Reads the adapter, not the child views, so rows that are off screen are counted too.
        // Entries that are not WorkFlow are skipped.
        ListAdapter adapter = ((ListView) fragment.lvList.getRefreshableView()).getAdapter();
        List<WorkFlow> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof WorkFlow) {
                rows.add((WorkFlow) adapter.getItem(i));
            }
        }
        return rows;
    }

    /** As AppTest.waitFor, with more time for a loaded machine. */
    static void await(Callable<Boolean> condition) {
        // Four times AppTest's 15-second limit, for loaded machines. Apart from that, the loop
        // works like AppTest.waitFor.
        long end = System.currentTimeMillis() + 60000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("timed out waiting for the app");
    }

    private static View nav(Activity activity, int child) {
        // Returns a child of the winhead title bar by index. RIGHT and TITLE name the indexes that
        // the tests use.
        return ((ViewGroup) activity.findViewById(R.id.winhead)).getChildAt(child);
    }

    /**
     * In these tests, child 1 opens the start menu, the operator pop-up or a chooser's
     * confirmation. Child 4 opens the title's type or step menu.
     */
    private static final int RIGHT = 1;
    private static final int TITLE = 4;

    private static void waitForRows(final WorkFlowFragment fragment, final int count) {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The count must match exactly, so a reload that passes through other sizes keeps
                // the wait going.
                return rows(fragment).size() == count && !fragment.lvList.isRefreshing();
            }
        });
    }

    @Test
    public void tasksTabOfTheMainScreenShowsItsFirstPageWithNoPull() {
        LiveBosMainActivity_ main = Robolectric.buildActivity(LiveBosMainActivity_.class, loggedIn()).setup().get();
        WorkFlowFragment fragment = (WorkFlowFragment) main.getSupportFragmentManager().findFragmentById(R.id.flBody);
        // Three rows is one page of three tasks. The fourth to-do task is not loaded without
        // scrolling.
        waitForRows(fragment, 3);
        // Exactly one list request shows that the tab loaded its first page without a
        // pull-to-refresh.
        assertEquals(1, server.getRequests("UIProcessor").size());
        // A row with real height shows that the list was laid out, not merely filled.
        assertTrue(fragment.lvList.getRefreshableView().getChildAt(1).getHeight() > 0);
    }

    @Test
    public void taskListPagesSearchesAndSwitchesType() {
        WorkFlowFragment fragment = openTasks();
        assertEquals(3, rows(fragment).size());
        assertEquals("Leave 1", rows(fragment).get(0).getSubject());
        // The first load sends Refresh with the value "true". The search load below leaves it out.
        assertEquals("true", server.getRequests("UIProcessor").get(0).get("Refresh"));

        // Scrolling to the end asks for the next page, which is added below.
        ListView list = fragment.lvList.getRefreshableView();
        // Calls the list's scroll listener directly with the idle state, the way the end of a
        // scroll would, so the next page is requested.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Page 2 holds only Leave 4, so the list grows from 3 to 4 rows.
        waitForRows(fragment, 4);
        Map<String, String> page = last("UIProcessor");
        assertEquals("2", page.get("pageNo"));
        // Requests after login carry a Token that holds the logged-in uid from users.json.
        assertEquals("wf-1001", page.get("Token"));

        // A search key refreshes page 1 searching the subject, without Refresh.
        fragment.etSearch.setText("Leave 4");
        // Setting the text alone starts the search, and only Leave 4 matches, so one row remains.
        waitForRows(fragment, 1);
        Map<String, String> search = last("UIProcessor");
        assertEquals("subject", search.get("fliter"));
        assertEquals("1", search.get("pageNo"));
        // Null here means the Refresh parameter was not sent at all.
        assertNull(search.get("Refresh"));

        // The title menu switches to the workflows the user started; the search is cleared.
        nav(screen.get(), TITLE).performClick();
        // The type menu is the latest pop-up window. Its child 1 is the initiated type; child 2,
        // used in a later test, is participate.
        TitlePopWindow menu = (TitlePopWindow) shadowOf(app).getLatestPopupWindow();
        menu.getViewGroup().getChildAt(1).performClick();
        waitForRows(fragment, 1);
        assertEquals("Trip 9", rows(fragment).get(0).getSubject());
        assertEquals("initiated", last("UIProcessor").get("taskType"));
        // The type switch sends resetFliter as "true" and empties the search box, so the initiated
        // list is not filtered.
        assertEquals("true", last("UIProcessor").get("resetFliter"));
        assertEquals("", fragment.etSearch.getText());
    }

    /**
     * Returns the latest recorded request for a call name. If none was recorded, get(-1) throws,
     * which fails the test.
     */
    private Map<String, String> last(String call) {
        List<Map<String, String>> all = server.getRequests(call);
        return all.get(all.size() - 1);
    }

    @Test
    public void startedWorkflowOpensItsFirstForm() {
        WorkFlowFragment fragment = openTasks();
        // The list screen's right button opens WorkFlowStartActivity_ for a result. The intent is
        // kept so the result can be returned with it.
        nav(screen.get(), RIGHT).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(screen.get()).getNextStartedActivityForResult();
        assertEquals(WorkFlowStartActivity_.class.getName(), asked.intent.getComponent().getClassName());
        final WorkFlowStartActivity_ start = Robolectric.buildActivity(WorkFlowStartActivity_.class, asked.intent)
                .setup().get();
        final ListView tree = start.lvList.getRefreshableView();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until the menu tree has loaded entries into the adapter.
                return tree.getAdapter().getCount() > 1;
            }
        });
        // The filter keeps the matching leaf; clearing it brings back the tree, where a branch opens.
        start.etSearch.setText("Trip");
        // Typing a filter leaves only the matching leaves, without their branches.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(tree).equals(java.util.Arrays.asList("Business trip"));
            }
        });
        start.etSearch.setText("");
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(tree).equals(java.util.Arrays.asList("HR", "Purchase"));
            }
        });
        // Tapping a branch expands it in place, so the assertion that follows needs no wait.
        click(tree, 0);
        assertEquals(java.util.Arrays.asList("HR", "Leave request", "Business trip", "Purchase"), texts(tree));
        // The opened branch leaves the menu as it was: the filter finds the leaf once.
        start.etSearch.setText("Trip");
        // Waits until the filter has replaced the four-row expanded list. Expanding HR must not
        // make Business trip appear twice.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(tree).size() > 0 && texts(tree).size() != 4;
            }
        });
        assertEquals(java.util.Arrays.asList("Business trip"), texts(tree));
        // Cleared again, the opened branch shows open, and one tap closes it.
        start.etSearch.setText("");
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(tree).size() > 1;
            }
        });
        assertEquals(java.util.Arrays.asList("HR", "Leave request", "Business trip", "Purchase"), texts(tree));
        // A second tap on the open branch collapses it at once.
        click(tree, 0);
        assertEquals(java.util.Arrays.asList("HR", "Purchase"), texts(tree));
        // A workflow whose first step has no fields.
        start.etSearch.setText("Leave");
        // Leave request is the leaf whose first step has no fields.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(tree).equals(java.util.Arrays.asList("Leave request"));
            }
        });
        click(tree, 0);
        // A leaf without fields finishes the chooser at once. The result carries a StartWorkflow
        // url built from the leaf's id W11.
        assertTrue(start.isFinishing());
        Intent picked = shadowOf(start).getResultIntent();
        assertEquals("/StartWorkflow?Table=WORKFLOW_TOTASKS&Workflow=W11", picked.getStringExtra("url"));

        // Delivering the picked url makes the list screen request StartWorkflow and then start
        // WorkflowActivity.
        shadowOf(screen.get()).receiveResult(asked.intent, Activity.RESULT_OK, picked);
        Intent task = waitForStarted(screen.get(), WorkflowActivity.class);
        // The form takes its title from the leaf's text, and taskDescribe takes its first step,
        // Fill.
        FormObject form = task.getParcelableExtra("formObject");
        assertEquals("Leave request", form.getTitle());
        assertEquals("Fill", task.getStringExtra("taskDescribe"));
        assertEquals(1, server.getRequests("StartWorkflow").size());
        View body = Robolectric.buildActivity(WorkflowActivity.class, task).setup().get().findViewById(R.id.flBody);
        // The step name must be shown with real height in the opened form's body.
        assertTrue(withText(body, "Fill").getHeight() > 0);
    }

    private static List<String> texts(ListView list) {
        List<String> texts = new ArrayList<>();
        // Collects only WorkItem entries, so other adapter entries do not change the list of texts
        // that is compared.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof WorkItem) {
                texts.add(((WorkItem) item).getText());
            }
        }
        return texts;
    }

    /** Taps the row at the adapter position, with its view as the list makes it. */
    private static void click(ListView list, int position) {
        // Adapter positions count header views first, so the position is shifted past them. The
        // listener receives that same shifted position and id.
        int at = position + list.getHeaderViewsCount();
        // The row view is built through the adapter, so it exists even when the list has no child
        // for it.
        View row = list.getAdapter().getView(at, null, list);
        list.getOnItemClickListener().onItemClick(list, row, at, at);
    }

    private static Intent waitForStarted(final Activity activity, final Class<?> type) {
        // A one-element array lets the anonymous Callable hand the found intent back to the
        // method.
        final Intent[] found = new Intent[1];
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each call takes one intent off the queue. Intents for other classes are dropped
                // while the wait goes on.
                Intent next = shadowOf(activity).getNextStartedActivity();
                if (next != null && next.getComponent() != null
                        && type.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    /** The first view under root showing the text, or null. */
    static View withText(View root, String text) {
        if (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString())) {
            return root;
        }
        // Searches depth-first with children in layout order, so the first match in that order
        // wins.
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

    /** Taps the first task of the list and opens the task screen the list starts. */
    private WorkflowActivity openFirstTask(WorkFlowFragment fragment) {
        // Tapping a task row starts WorkflowActivity for a result.
        click(fragment.lvList.getRefreshableView(), 0);
        ShadowActivity.IntentForResult asked = await(screen.get(), WorkflowActivity.class);
        taskScreen = Robolectric.buildActivity(WorkflowActivity.class, asked.intent).setup();
        // Kept so a test can later return the result with the same intent and request code.
        taskAsked = asked;
        return taskScreen.get();
    }

    private ActivityController<WorkflowActivity> taskScreen;
    private ShadowActivity.IntentForResult taskAsked;

    /**
     * Overload of await that polls the for-result queue until it finds an intent for the given
     * class. Each poll takes one entry, so earlier entries for other classes are consumed.
     */
    private static ShadowActivity.IntentForResult await(final Activity activity, final Class<?> type) {
        final ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Stores every polled entry, so found holds the last one taken. Once the wait
                // succeeds, that is the matching one.
                found[0] = shadowOf(activity).getNextStartedActivityForResult();
                return found[0] != null && found[0].intent.getComponent() != null
                        && type.getName().equals(found[0].intent.getComponent().getClassName());
            }
        });
        return found[0];
    }

    /** Opens the operator pop-up from the title's right button and taps the operator. */
    private void operate(WorkflowActivity task, String text) {
        nav(task, RIGHT).performClick();
        // The operator button is found by its visible text. If the text is missing, withText
        // returns null and the click throws.
        withText(shadowOf(app).getLatestPopupWindow().getContentView(), text).performClick();
    }

    @Test
    public void workedTaskShowsRefusalThenLeavesTheToDoList() {
        WorkFlowFragment fragment = openTasks();
        WorkflowActivity task = openFirstTask(fragment);
        // Opening a task requests its Detail view by ID, and the starting intent carries the same
        // id as wfId.
        assertEquals("1", last("UIProcessor").get("ID"));
        assertEquals("Detail", last("UIProcessor").get("View"));
        assertEquals("1", taskAsked.intent.getStringExtra("wfId"));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return withText(taskScreen.get().findViewById(R.id.flBody), "Approve") != null;
            }
        });
        // Every field in the form must be laid out with real height.
        ViewGroup form = (ViewGroup) task.findViewById(R.id.form);
        for (int i = 0; i < form.getChildCount(); i++) {
            assertTrue(form.getChildAt(i).getHeight() > 0);
        }

        // Return needs a comment on the server; its refusal is shown and the task stays open.
        operate(task, "Return");
        // Return needs the blank Comment, so the server refuses. The refusal is shown as a toast,
        // and the task screen stays open.
        waitForToast("Comment is required for Return");
        assertFalse(task.isFinishing());
        // The info parameter is Base64 text; query decodes it and reads its Operator value, which
        // here is back.
        assertEquals("back", query(server.getRequests("plugin/app.do?action=getSignInfos").get(0).get("info")));

        operate(task, "Approve");
        final WorkflowActivity done = task;
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done.isFinishing();
            }
        });
        // Approve finishes the task screen with RESULT_OK after a ShowWorkflow request that has
        // extResponse set to true.
        assertEquals(Activity.RESULT_OK, shadowOf(task).getResultCode());
        assertEquals("true", last("ShowWorkflow").get("extResponse"));
        // The result broadcast drops the row; the reload the result asks for no longer lists it.
        shadowOf(screen.get()).receiveResult(taskAsked.intent, Activity.RESULT_OK, null);
        // The result is delivered with null data, because only the request code and result code
        // matter to the list screen.
        final WorkFlowFragment list = fragment;
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // First waits for Leave 1 to leave the top of the list, then for the reload to
                // settle at a full page.
                return !rows(list).isEmpty() && !"Leave 1".equals(rows(list).get(0).getSubject());
            }
        });
        waitForRows(fragment, 3);
        // The remaining to-dos, Leave 2–4, now fill page 1.
        assertEquals("Leave 2", rows(fragment).get(0).getSubject());
        assertEquals("Leave 4", rows(fragment).get(2).getSubject());

        // Under "participate" its steps show the finished step's start, finish and status.
        nav(screen.get(), TITLE).performClick();
        ((TitlePopWindow) shadowOf(app).getLatestPopupWindow()).getViewGroup().getChildAt(2).performClick();
        // Child 2 of the type menu is participate, which lists one task here. Its steps view has
        // two rows.
        waitForRows(fragment, 1);
        ListView steps = steps(openFirstTask(fragment), 2);
        String time = ((android.widget.TextView) steps.getAdapter().getView(1, null, steps).findViewById(R.id.tvTime)).getText().toString();
        // The second row shows the finished step's start from the task data, then its finish time
        // and status. The finish year is matched only by pattern, since the server supplies it.
        assertTrue(time, time.matches("2026-12-01～2\\d{3}-.* Finished"));
    }

    /** Opens the task's steps from the title menu and waits for count rows. */
    private ListView steps(final WorkflowActivity task, final int count) {
        // Child 1 of the task's title menu opens the steps list. The graph test uses child 2.
        nav(task, TITLE).performClick();
        ((TitlePopWindow) shadowOf(app).getLatestPopupWindow()).getViewGroup().getChildAt(1).performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView steps = (ListView) task.findViewById(R.id.list);
                // The steps list may not exist yet when the menu click returns, so each part is
                // checked for null before counting.
                return steps != null && steps.getAdapter() != null && steps.getAdapter().getCount() == count;
            }
        });
        return (ListView) task.findViewById(R.id.list);
    }

    private static String query(String base64) {
        // Decodes with the platform's default Base64 flags. It returns the text after the first
        // Operator=, where 9 is the length of that key. If the key is absent, indexOf gives -1 and
        // the text starts at index 8.
        String url = new String(android.util.Base64.decode(base64, android.util.Base64.DEFAULT));
        return url.substring(url.indexOf("Operator=") + 9);
    }

    @Test
    public void monitorShowsStepHistoryAndLiveGraph() {
        WorkflowActivity task = openFirstTask(openTasks());
        ListView steps = steps(task, 1);
        View row = steps.getAdapter().getView(0, null, steps);
        assertTrue(withText(row, "Submit") != null);
        // The steps list is loaded from ShowWorkflow in step mode.
        assertEquals("UI.WF.StepMode", last("ShowWorkflow").get("UIMode"));

        nav(task, TITLE).performClick();
        ((TitlePopWindow) shadowOf(app).getLatestPopupWindow()).getViewGroup().getChildAt(2).performClick();
        // One idle pass lets the graph's page load reach the WebView shadow.
        shadowOf(Looper.getMainLooper()).idle();
        android.webkit.WebView graph = (android.webkit.WebView) task.findViewById(R.id.wbLiveGraph);
        String loaded = shadowOf(graph).getLastLoadedUrl();
        // The loaded url may contain a doubled slash before ShowWorkflow. replace collapses it
        // before the comparison.
        assertEquals(server.getUrl() + "ShowWorkflow?Table=WORKFLOW_TOTASKS&ID=1&UIMode=UI.WF.LIVEGRAPH",
                loaded.replace("//ShowWorkflow", "/ShowWorkflow"));
        // The graph replaces the steps list, which is no longer shown.
        assertFalse(steps.isShown());
    }

    /**
     * Operators that replace a task's defaults. Pass picks executors, with two approve modes, All
     * selected by default, from a tree that has one branch with a leaf and one top-level leaf.
     * Route picks the next activity from two results.
     */
    private static final String CHOOSING = "operators:[{name:'pass', text:'Pass', kind:'chooseUser', title:'Next executors',"
            + " approveModes:[{text:'Any one', value:'1'}, {text:'All', value:'2'}], selectedApproveMode:'2',"
            + " availableUsers:[{id:'D1', text:'Sales', leaf:false, children:[{id:'u2', checkid:'bob', text:'Bob', leaf:true}]},"
            + " {id:'n7', checkid:'erik', text:'Erik', leaf:true}]},"
            + " {name:'route', text:'Route', kind:'chooseResult', title:'Next activity',"
            + " results:[{text:'Manager', value:'m'}, {text:'Finance', value:'f'}]}]";

    private void writeChoosingTasks() throws IOException {
        // The greedy regex, anchored by $, matches from operators:[ to the final ]} of the task.
        // It replaces the whole operators array with CHOOSING. This file has no pageSize.
        write(data, "workflow-tasks.json", "{tasks:[" + task("1", "Leave 1", "todo").replaceFirst("operators:\\[.*\\]}$",
                CHOOSING + "}") + "," + task("2", "Leave 2", "todo").replaceFirst("operators:\\[.*\\]}$", CHOOSING + "}") + "]}");
    }

    @Test
    public void chosenExecutorsAndNextActivityAreSent() throws IOException {
        writeChoosingTasks();
        WorkFlowFragment fragment = openTasks();
        WorkflowActivity task = openFirstTask(fragment);
        operate(task, "Pass");
        ShadowActivity.IntentForResult asked = await(task, ChooseUserActivity_.class);
        ChooseUserActivity_ choose = Robolectric.buildActivity(ChooseUserActivity_.class, asked.intent).setup().get();
        // The default mode shown comes from selectedApproveMode 2.
        assertEquals("All", choose.tvApproveMode.getText().toString());
        // The approve mode picker: "Any one" is picked and shown when going back.
        choose.lyApproveMode.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView modes = (ListView) choose.findViewById(R.id.listView);
        // Row 0 of the mode picker is Any one. Going back shows the picked mode.
        click(modes, 0);
        choose.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Any one", choose.tvApproveMode.getText().toString());
        // Mode "Any one" needs exactly one executor: with nobody chosen the screen refuses to go on.
        nav(choose, RIGHT).performClick();
        // In mode Any one, confirming with no executor chosen is refused with this toast, and the
        // chooser stays open.
        waitForToast("提交失败,必须选择一个执行人");
        // A search over the org tree finds Bob, who is chosen by his checkid.
        ((android.widget.EditText) ((ViewGroup) choose.lbsearch).getChildAt(0)).setText("Bo");
        // lbsearch's first child is the search field. Typing there shows lvSearchGroupUser with
        // the matching leaves.
        ListView found = choose.lvSearchGroupUser;
        assertEquals(View.VISIBLE, found.getVisibility());
        click(found, 0);
        // Tapping the search hit adds exactly one user to the chooser's adapter.
        assertEquals(1, choose.adapter.getUsers().size());
        // The chosen executor shows as a row under the org tree.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(choose.lvUser.getChildAt(0).getHeight() > 0 && choose.lvGroupUser.getChildAt(0).getHeight() > 0);
        nav(choose, RIGHT).performClick();
        Intent chosen = shadowOf(choose).getResultIntent();
        // The approve mode is returned as its value, 1.
        assertEquals("1", chosen.getStringExtra("approve"));
        shadowOf(task).receiveResult(asked.intent, Activity.RESULT_OK, chosen);
        final WorkflowActivity first = task;
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return first.isFinishing();
            }
        });
        // The chosen executor is sent by checkid in CheckData, together with selectUser set to
        // true.
        assertEquals("bob", last("ShowWorkflow").get("CheckData"));
        assertEquals("true", last("ShowWorkflow").get("selectUser"));
        close(taskScreen);

        // The next activity of the second task.
        final WorkFlowFragment list = fragment;
        // With the first task done, one row remains, which is the second task.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(list).size() == 1;
            }
        });
        task = openFirstTask(fragment);
        operate(task, "Route");
        asked = await(task, ChooseResultActivity_.class);
        ChooseResultActivity_ result = Robolectric.buildActivity(ChooseResultActivity_.class, asked.intent).setup().get();
        nav(result, RIGHT).performClick();
        // Confirming before a result has been picked is refused with this toast.
        waitForToast("你需要选择下一活动");
        ListView results = result.lvChooseResult;
        // Row 1 is Finance, so its value f comes back and is sent as result.
        click(results, 1);
        nav(result, RIGHT).performClick();
        Intent next = shadowOf(result).getResultIntent();
        assertEquals("f", next.getStringExtra("value"));
        shadowOf(task).receiveResult(asked.intent, Activity.RESULT_OK, next);
        final WorkflowActivity second = task;
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return second.isFinishing();
            }
        });
        assertEquals("f", last("ShowWorkflow").get("result"));
    }

    @Test
    public void executorTappedInTheTreeIsSentByItsCheckid() throws IOException {
        writeChoosingTasks();
        ChooseUserActivity_ choose = choosePass();
        // Row 1 of the org tree is the top-level leaf that follows the branch.
        assertTrue(withText(choose.lvGroupUser.getAdapter().getView(1, null, choose.lvGroupUser), "Erik") != null);
        click(choose.lvGroupUser, 1);
        assertEquals(1, choose.adapter.getUsers().size());
        // Tapping the leaf in the tree chooses it, and it is sent by its checkid.
        assertEquals("erik", sendChosen(choose).get("CheckData"));
    }

    @Test
    public void freeChoicePicksFromThePagedUsers() throws IOException {
        // A Pass operator with no approve modes or users leaves the chooser to a free pick from
        // the paged user list.
        write(data, "workflow-tasks.json", "{tasks:[" + task("1", "Leave 1", "todo").replaceFirst("operators:\\[.*\\]}$",
                "operators:[{name:'pass', text:'Pass', kind:'chooseUser', title:'Next executors'}]}") + "]}");
        ChooseUserActivity_ choose = choosePass();
        choose.lyChooseUser.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView users = ((com.evvirio.bpm.workflow.fragment.UserListFragment) choose.getSupportFragmentManager()
                .findFragmentById(R.id.flBody)).lvList.getRefreshableView();
        // The adapter position skips the header views. The second user row must show the expected
        // name.
        assertTrue(withText(users.getAdapter().getView(users.getHeaderViewsCount() + 1, null, users), "Bob") != null);
        click(users, 1);
        // Going back closes the user list and keeps the pick in the chooser.
        choose.onBackPressed();
        assertEquals("bob", sendChosen(choose).get("CheckData"));
    }

    /**
     * Set by choosePass and read by sendChosen, so the two must be called in that order within one
     * test.
     */
    private WorkflowActivity passing;
    private ShadowActivity.IntentForResult choosing;

    /** Opens the first task, taps Pass and opens the executor chooser it asks for. */
    private ChooseUserActivity_ choosePass() {
        passing = openFirstTask(openTasks());
        operate(passing, "Pass");
        choosing = await(passing, ChooseUserActivity_.class);
        return Robolectric.buildActivity(ChooseUserActivity_.class, choosing.intent).setup().get();
    }

    /** Confirms the chosen executors and returns the request that sent them. */
    private Map<String, String> sendChosen(ChooseUserActivity_ choose) {
        nav(choose, RIGHT).performClick();
        // Delivers the chooser's result by hand to the task screen that asked for it.
        shadowOf(passing).receiveResult(choosing.intent, Activity.RESULT_OK, shadowOf(choose).getResultIntent());
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return passing.isFinishing();
            }
        });
        return last("ShowWorkflow");
    }

    @Test
    public void sealIsChosenVerifiedAndHandedBack() throws IOException {
        // An operator with sign true opens the seal screen instead of sending straight away.
        write(data, "workflow-tasks.json", "{tasks:[" + task("1", "Leave 1", "todo").replaceFirst("operators:\\[.*\\]}$",
                "operators:[{name:'seal', text:'Seal', sign:true}]}") + "]}");
        // The second seal has a password, the first has none.
        write(data, "workflow-seals.json", "{seals:[{id:'S1', url:'seals/a.png', text:'Alice seal'},"
                + " {id:'S2', url:'seals/b.png', text:'Alice secret seal', pass:'9876'}]}");
        WorkflowActivity task = openFirstTask(openTasks());
        operate(task, "Seal");
        ShadowActivity.IntentForResult asked = await(task, WfSignImageActivity.class);
        // The seal screen must be started with request code 102.
        assertEquals(102, asked.requestCode);
        WfSignImageActivity sign = Robolectric.buildActivity(WfSignImageActivity.class, asked.intent).setup().get();
        android.widget.TextView user = (android.widget.TextView) sign.findViewById(R.id.tv_user);
        assertEquals("Alice seal", user.getText().toString());
        View password = sign.findViewById(R.id.wf_pwd_edit);
        assertEquals(View.GONE, password.getVisibility());

        // The second seal needs its password; a wrong one is refused by the server.
        sign.findViewById(R.id.wf_right_btn).performClick();
        // The right arrow moves to the next seal, whose password box becomes visible.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Alice secret seal", user.getText().toString());
        assertEquals(View.VISIBLE, password.getVisibility());
        ((android.widget.EditText) password).setText("1234");
        // A wrong password is refused by the server with a toast, and the seal screen stays open.
        nav(sign, RIGHT).performClick();
        waitForToast("密码错误");
        assertFalse(sign.isFinishing());

        ((android.widget.EditText) password).setText("9876");
        // The correct password finishes the seal screen. Its result is then handed back to the
        // task.
        nav(sign, RIGHT).performClick();
        final WfSignImageActivity signed = sign;
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return signed.isFinishing();
            }
        });
        Intent back = shadowOf(sign).getResultIntent();
        shadowOf(task).receiveResult(asked.intent, Activity.RESULT_OK, back);
        final WorkflowActivity done = task;
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done.isFinishing();
            }
        });
        assertEquals("seal", last("ShowWorkflow").get("Operator"));
        // Both attempts, the wrong password and the right one, call verifySignInfo.
        assertEquals(2, server.getRequests("plugin/app.do?action=verifySignInfo").size());
    }
}
