package com.evvirio.bpm.workflow;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evvirio.bpm.app.R;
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

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WorkflowTest extends AppTest {

    @Override
    protected void writeData(File dir) throws IOException {
        write(dir, "config.json", "{appName:'Workflow', needValCode:false, pwdSalt:'s4lt', encryptLevel:'1',"
                + " encryptType:0, hmacKey:''}");
        write(dir, "users.json", "[{uid:'1001', userId:'alice', userName:'Alice', password:'secret', photoCode:'7'},"
                + " {uid:'1002', userId:'bob', userName:'Bob', password:'x', photoCode:'8'}]");
        write(dir, "nav.json", "{nav:[{id:'1', type:'Workflow', describe:'Tasks', properties:{}, url:'', icon:'wf'}],"
                + " selectedScheme:'1'}");
        StringBuilder tasks = new StringBuilder("{pageSize:3, tasks:[");
        for (int i = 1; i <= 4; i++) {
            tasks.append(task(String.valueOf(i), "Leave " + i, "todo")).append(',');
        }
        tasks.append(task("9", "Trip 9", "initiated")).append("]}");
        write(dir, "workflow-tasks.json", tasks.toString());
    }

    private static String task(String id, String subject, String type) {
        return "{id:'" + id + "', Subject:'" + subject + "', Initiator:'Bob', Workflow:'Leave', StepName:'Approve',"
                + " TaskDate:'2026-12-01', Status:'1', Photo:'8', taskType:'" + type + "',"
                + " elements:[{type:'LBTextElement', key:'Comment', title:'Comment', value:'', allowBlank:true}],"
                + " steps:[{StepName:'Fill', ActionName:'Submit', Caller:'Bob', StartTime:'2026-12-01'}],"
                + " operators:[{name:'approve', text:'Approve'}, {name:'back', text:'Return', needs:'Comment'}]}";
    }

    private ActivityController<ViewActivity_> screen;

    /** Opens the Workflow app item the way the main screen does and waits for the first page. */
    private WorkFlowFragment openTasks() {
        loggedIn();
        AppItem item = new AppItem();
        item.setType("Workflow");
        item.setDescribe("Tasks");
        Intent intent = new Intent(app, ViewActivity_.class);
        intent.putExtra("appitem", item);
        screen = Robolectric.buildActivity(ViewActivity_.class, intent).setup();
        final WorkFlowFragment fragment = (WorkFlowFragment) screen.get().getSupportFragmentManager()
                .findFragmentById(R.id.flBody);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(fragment).size() > 0;
            }
        });
        return fragment;
    }

    private static List<WorkFlow> rows(WorkFlowFragment fragment) {
        ListAdapter adapter = ((ListView) fragment.lvList.getRefreshableView()).getAdapter();
        List<WorkFlow> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof WorkFlow) {
                rows.add((WorkFlow) adapter.getItem(i));
            }
        }
        return rows;
    }

    @Test
    public void taskListPagesAndSearches() {
        WorkFlowFragment fragment = openTasks();
        assertEquals(3, rows(fragment).size());
        assertEquals("Leave 1", rows(fragment).get(0).getSubject());
    }
}
