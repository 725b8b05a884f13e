/*
 * Fixture data gives a single to-do task whose form has a Letter cell and three operators.
 * openTask opens the Tasks list, taps that task and builds WorkflowActivity from the Intent it
 * started. operate picks an operator from the title-bar popup, builds the FormActivity it asks for
 * and stores that request in asked, which send later uses to return the form's result to the task.
 * Pickers are hosted in ViewActivity_, and back delivers their results by hand. Each test then
 * checks the last ShowWorkflow request recorded by server.
 */
package com.evvirio.bpm.form;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.form.event.CommuInviteeFragment_;
import com.evvirio.bpm.form.event.CommuInviteeListFragment_;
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A communication letter in a to-do task's form: its reply is typed in the letter's opinion box
 * and its submit button runs the task's communication submit operator with it. The task's
 * communication start operator asks for invitees and a subject and sends them.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunicationTest extends AppTest {

    @Override
    protected void writeData(File dir) throws IOException {
        write(dir, "config.json", ObjectListTest.CONFIG);
        // Bob is both the letter's inviter and the only invitee that either picker can end with.
        write(dir, "users.json", "[{uid:'1001', userId:'alice', userName:'Alice', password:'secret', photoCode:'7'},"
                + " {uid:'1002', userId:'bob', userName:'Bob', password:'x', photoCode:'8'}]");
        // A single nav entry of type Workflow, which openTask matches by type and describe.
        write(dir, "nav.json", "{nav:[{id:'1', type:'Workflow', describe:'Tasks', properties:{}, url:'', icon:'wf'}],"
                + " selectedScheme:'1'}");
        // The Letter element holds one open invitation from Bob, which is why the cell shows
        // "Bob:". The operators are labelled Reply, Invite and Ask, and only Ask carries
        // availableUsers: a tree with the Sales department D1 above the leaf Bob, whose checkid is
        // bob.
        write(dir, "workflow-tasks.json", "{tasks:[{id:'5', Subject:'Budget talk', Initiator:'Bob', Workflow:'Letter',"
                + " StepName:'Reply', TaskDate:'2026-12-01', Status:'1', Photo:'8', taskType:'todo',"
                + " elements:[{type:'LBCommunicationElement', key:'Letter', title:'Letter', enabled:true,"
                + " commentCfg:" + FormCellsTest.CFG + ", communications:[{invition:{substatus:'open', date:'2026-12-02',"
                + " photo:'8', inviter:'Bob', subject:'Budget'}}]}],"
                + " operators:[{name:'wf.type.InCommSubmit', text:'Reply'}, {name:'wf.type.InCommStart', text:'Invite',"
                + " title:'Invitees'}, {name:'wf.type.ToCommStart', text:'Ask', title:'Invitees', availableUsers:[{id:'D1',"
                + " text:'Sales', leaf:false, children:[{id:'u2', checkid:'bob', text:'Bob', leaf:true}]}]}]}]}");
    }

    /** Opens the to-do task from the Workflow item's list and waits for its form. */
    private WorkflowActivity openTask() {
        loggedIn();
        // The AppItem matches the nav entry and travels as the "appitem" extra, so ViewActivity_
        // puts WorkFlowFragment in flBody.
        AppItem item = new AppItem();
        item.setType("Workflow");
        item.setDescribe("Tasks");
        ViewActivity_ screen = Robolectric.buildActivity(ViewActivity_.class,
                new Intent(app, ViewActivity_.class).putExtra("appitem", item)).setup().get();
        final WorkFlowFragment tasks = (WorkFlowFragment) screen.getSupportFragmentManager().findFragmentById(R.id.flBody);
        final ListView list = tasks.lvList.getRefreshableView();
        // Counts only WorkFlow rows, so any other rows the list holds do not end the wait early.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tasks(list) == 1;
            }
        });
        FormCellsTest.tap(list, 0);
        ShadowActivity.IntentForResult asked = FormTest.startedFor(screen, WorkflowActivity.class);
        final WorkflowActivity task = Robolectric.buildActivity(WorkflowActivity.class, asked.intent).setup().get();
        // The form container is filled after loading, so this waits until it exists and has
        // children.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ViewGroup form = (ViewGroup) task.findViewById(R.id.form);
                return form != null && form.getChildCount() > 0;
            }
        });
        return task;
    }

    @Test
    public void letterSubmitRunsTheCommunicationOperatorWithTheReply() {
        final WorkflowActivity task = openTask();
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
        // The reply travels under the element key "Letter", and the operator name under
        // "Operator".
        Map<String, String> sent = last("ShowWorkflow");
        assertEquals("wf.type.InCommSubmit", sent.get("Operator"));
        assertEquals("Agreed, see you Monday", sent.get("Letter"));
        assertEquals(Activity.RESULT_OK, shadowOf(task).getResultCode());
    }

    /**
     * Set by operate and read by send, so send must follow operate in the same test.
     */
    private ShadowActivity.IntentForResult asked;

    /** Runs the task's operator and opens the form it asks for. */
    private FormActivity operate(WorkflowActivity task, String text) {
        ((ViewGroup) task.findViewById(R.id.winhead)).getChildAt(1).performClick();
        FormTest.find(shadowOf(app).getLatestPopupWindow().getContentView(), text).performClick();
        asked = FormTest.startedFor(task, FormActivity.class);
        return Robolectric.buildActivity(FormActivity.class, asked.intent).setup().get();
    }

    /** Hands a picker's result to the form, as the system does when the picker finishes. */
    private static void back(FormActivity form, ShadowActivity.IntentForResult pick, android.support.v4.app.Fragment picker) {
        // Uses the picker's own activity result, so the picker must still be attached to its
        // activity.
        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker.getActivity()).getResultIntent());
    }

    /** Types the subject, sends the form and returns what the stand-in received. */
    private Map<String, String> send(WorkflowActivity task, FormActivity form, String invited) {
        // The subject cell's ivOpen opens a textarea picker hosted in ViewActivity_, and its left
        // menu button confirms the text.
        FormTest.cell(form, "subject").findViewById(R.id.ivOpen).performClick();
        ShadowActivity.IntentForResult pick = FormTest.startedFor(form, ViewActivity_.class);
        TextareaFragment_ subject = (TextareaFragment_) FormCellsTest.hosted(pick, TextareaFragment_.class);
        subject.tvValue.setText("Budget");
        subject.onMenuLeftClick(null);
        back(form, pick, subject);
        // Submitting the form sets its result, which reaches the task under asked.intent, the
        // request that operate recorded.
        form.onMenuRightClick(null);
        shadowOf(task).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        waitForToast("Invited " + invited);
        // Unlike a letter submit, an invitation keeps the task open and only shows a toast naming
        // the invitee's id.
        assertFalse(task.isFinishing());
        Map<String, String> sent = last("ShowWorkflow");
        assertEquals("chooseOwner", sent.get("verifyCode"));
        assertEquals("Budget", sent.get("subject"));
        return sent;
    }

    @Test
    public void invitationSendsTheInviteesPickedFromThePagedList() {
        WorkflowActivity task = openTask();
        FormActivity form = operate(task, "Invite");
        // The picker shows the first page the choice came with; a search asks the stand-in.
        FormTest.cell(form, "invitee").performClick();
        ShadowActivity.IntentForResult pick = FormTest.startedFor(form, ViewActivity_.class);
        CommuInviteeListFragment_ users = (CommuInviteeListFragment_) FormCellsTest.hosted(pick,
                CommuInviteeListFragment_.class);
        // The first page comes with two rows. Typing "Bo" sends a search under Key and narrows the
        // list to one row, Bob.
        ListView list = FormCellsTest.rows(users.lvList.getRefreshableView(), 2);
        users.lbsearch.setText("Bo");
        FormCellsTest.rows(list, 1);
        assertEquals("Bo", last("ShowWorkflow").get("Key"));
        FormCellsTest.tap(list, 0);
        users.onMenuLeftClick(null);
        back(form, pick, users);
        assertTrue(FormTest.shows(FormTest.cell(form, "invitee"), "Bob"));

        Map<String, String> sent = send(task, form, "bob");
        assertEquals("wf.type.InCommStart", sent.get("Operator"));
        // The invitee goes out as the user id followed by a semicolon.
        assertEquals("bob;", sent.get("invitee"));
    }

    @Test
    public void invitationSendsTheInviteesPickedFromTheTree() {
        WorkflowActivity task = openTask();
        FormActivity form = operate(task, "Ask");
        FormTest.cell(form, "invitee").performClick();
        ShadowActivity.IntentForResult pick = FormTest.startedFor(form, ViewActivity_.class);
        CommuInviteeFragment_ tree = (CommuInviteeFragment_) FormCellsTest.hosted(pick, CommuInviteeFragment_.class);
        // The department opens with the user under it.
        ListView list = FormCellsTest.rows(tree.lvList.getRefreshableView(), 2);
        FormCellsTest.tap(list, 1);
        tree.onMenuLeftClick(null);
        back(form, pick, tree);
        assertTrue(FormTest.shows(FormTest.cell(form, "invitee"), "Bob"));

        Map<String, String> sent = send(task, form, "bob");
        assertEquals("wf.type.ToCommStart", sent.get("Operator"));
        assertEquals("bob;", sent.get("invitee"));
    }

    static int tasks(ListView list) {
        int n = 0;
        // Adapter entries that are not WorkFlow are skipped.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof WorkFlow) {
                n++;
            }
        }
        return n;
    }

    Map<String, String> last(String call) {
        // Newest request for call; List.get throws if none has been recorded yet.
        List<Map<String, String>> all = server.getRequests(call);
        return all.get(all.size() - 1);
    }
}
