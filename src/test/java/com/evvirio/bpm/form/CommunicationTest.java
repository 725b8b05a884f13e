package com.evvirio.bpm.form;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.main.ViewActivity_;
import com.evvirio.bpm.model.AppItem;
import com.evvirio.bpm.model.WorkFlow;
import com.evvirio.bpm.support.AppTest;
import com.evvirio.bpm.workflow.fragment.WorkFlowFragment;
import com.evvirio.bpm.workflow.WorkflowActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A communication letter in a to-do task's form: its reply is typed in the letter's opinion box
 * and its submit button runs the task's communication submit operator with it.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunicationTest extends AppTest {

    @Override
    protected void writeData(File dir) throws IOException {
        write(dir, "config.json", ObjectListTest.CONFIG);
        write(dir, "users.json", ObjectListTest.USERS);
        write(dir, "nav.json", "{nav:[{id:'1', type:'Workflow', describe:'Tasks', properties:{}, url:'', icon:'wf'}],"
                + " selectedScheme:'1'}");
        write(dir, "workflow-tasks.json", "{tasks:[{id:'5', Subject:'Budget talk', Initiator:'Bob', Workflow:'Letter',"
                + " StepName:'Reply', TaskDate:'2026-12-01', Status:'1', Photo:'8', taskType:'todo',"
                + " elements:[{type:'LBCommunicationElement', key:'Letter', title:'Letter', enabled:true,"
                + " commentCfg:" + FormCellsTest.CFG + ", communications:[{invition:{substatus:'open', date:'2026-12-02',"
                + " photo:'8', inviter:'Bob', subject:'Budget'}}]}],"
                + " operators:[{name:'wf.type.InCommSubmit', text:'Reply'}]}]}");
    }

    @Test
    public void letterSubmitRunsTheCommunicationOperatorWithTheReply() {
        loggedIn();
        AppItem item = new AppItem();
        item.setType("Workflow");
        item.setDescribe("Tasks");
        ViewActivity_ screen = Robolectric.buildActivity(ViewActivity_.class,
                new Intent(app, ViewActivity_.class).putExtra("appitem", item)).setup().get();
        final WorkFlowFragment tasks = (WorkFlowFragment) screen.getSupportFragmentManager().findFragmentById(R.id.flBody);
        final ListView list = tasks.lvList.getRefreshableView();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.getRequests("UIProcessor").size() > 0 && !tasks.lvList.isRefreshing();
            }
        });
        if (tasks(list) == 0) {
            // The first answer can come before the list listens; the user pulls to refresh.
            tasks.onRefresh(tasks.lvList);
        }
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tasks(list) == 1;
            }
        });
        FormCellsTest.tap(list, 0);
        ShadowActivity.IntentForResult asked = FormTest.startedFor(screen, WorkflowActivity.class);
        final WorkflowActivity task = Robolectric.buildActivity(WorkflowActivity.class, asked.intent).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ViewGroup form = (ViewGroup) task.findViewById(R.id.form);
                return form != null && form.getChildCount() > 0;
            }
        });
        View letter = FormTest.cell(task, "Letter");
        assertTrue(FormTest.shows(letter, "Bob:"));

        ((EditText) letter.findViewById(R.id.tvValue)).setText("Agreed, see you Monday");
        letter.findViewById(R.id.btnCommSubmit).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return task.isFinishing();
            }
        });
        Map<String, String> sent = last("ShowWorkflow");
        assertEquals("wf.type.InCommSubmit", sent.get("Operator"));
        assertEquals("Agreed, see you Monday", sent.get("Letter"));
        assertEquals(Activity.RESULT_OK, shadowOf(task).getResultCode());
    }

    static int tasks(ListView list) {
        int n = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof WorkFlow) {
                n++;
            }
        }
        return n;
    }

    Map<String, String> last(String call) {
        List<Map<String, String>> all = server.getRequests(call);
        return all.get(all.size() - 1);
    }
}
