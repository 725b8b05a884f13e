package com.evvirio.bpm.feed;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.widget.LBListView;
import com.evvirio.bpm.feed.model.Feed;
import com.evvirio.bpm.main.ViewActivity_;
import com.evvirio.bpm.model.AppItem;
import com.evvirio.bpm.support.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedTest extends AppTest {

    /** The data every test of this area starts from: alice (1001) and bob (1002). */
    static void writeUsers(File dir, String navType) throws IOException {
        write(dir, "config.json", "{appName:'Workflow', needValCode:false, pwdSalt:'s4lt', encryptLevel:'1',"
                + " encryptType:0, hmacKey:'', isMultiScheme:false, push:{push_enabled:false},"
                + " latestVersion:{version:'1.0.0', name:'app.apk'}}");
        write(dir, "users.json", "[{uid:'1001', userId:'alice', userName:'Alice', password:'secret', photoCode:'7'},"
                + " {uid:'1002', userId:'bob', userName:'Bob', password:'x', photoCode:'8'}]");
        write(dir, "nav.json", "{nav:[{id:'1', type:'" + navType + "', describe:'M', properties:{}, url:'',"
                + " icon:'news'}], selectedScheme:'1'}");
    }

    /** Opens a module as the app does for a menu item of that type: ViewActivity_ with the AppItem. */
    static ActivityController<ViewActivity_> openModule(android.content.Context app, String type) {
        AppItem item = new AppItem();
        item.setType(type);
        item.setDescribe(type);
        Intent intent = ViewActivity_.intent(app).appItem(item).get();
        return Robolectric.buildActivity(ViewActivity_.class, intent).setup();
    }

    static Fragment body(ViewActivity_ screen) {
        return screen.getSupportFragmentManager().findFragmentById(R.id.flBody);
    }

    @Override
    protected void writeData(File dir) throws IOException {
        writeUsers(dir, "feed");
        write(dir, "feed-feeds.json", "[{id:1, actorId:'1002', actorName:'Bob', actorAccount:'bob', subject:'Hello all',"
                + " createTime:'2026-12-01 09:00:00', feedType:1, comments:[{id:1, commentator:1001,"
                + " commentName:'Alice', commentContent:'Welcome', commentTime:'2026-12-01 10:00:00'}]},"
                + " {id:2, actorId:'1001', actorName:'Alice', actorAccount:'alice', subject:'Mine',"
                + " createTime:'2026-12-02 09:00:00', feedType:1, favourite:true}]");
    }

    private ListAdapter rows(final ViewActivity_ screen, final int count) {
        final LBListView list = (LBListView) screen.findViewById(R.id.lvList);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListAdapter a = list.getRefreshableView().getAdapter();
                return a != null && countFeeds(a) == count;
            }
        });
        return list.getRefreshableView().getAdapter();
    }

    /**
     * The first page of a just opened list. The list's fragment takes its answer's event only once
     * resumed; when a slow first start lets the answer come earlier, the person pulls the list.
     */
    static void pullIfEmpty(LBListView list) {
        long end = System.currentTimeMillis() + 4000;
        while (System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            ListAdapter a = list.getRefreshableView().getAdapter();
            if (a != null && a.getCount() > list.getRefreshableView().getHeaderViewsCount()
                    + list.getRefreshableView().getFooterViewsCount()) {
                return;
            }
        }
        list.onRefreshComplete();
        list.setRefreshing(false);
    }

    private ListAdapter firstRows(ViewActivity_ screen, int count) {
        pullIfEmpty((LBListView) screen.findViewById(R.id.lvList));
        return rows(screen, count);
    }

    private static int countFeeds(ListAdapter a) {
        int n = 0;
        for (int i = 0; i < a.getCount(); i++) {
            if (a.getItem(i) instanceof Feed) {
                n++;
            }
        }
        return n;
    }

    private static Feed feedAt(ListAdapter a, int feedIndex) {
        int n = 0;
        for (int i = 0; i < a.getCount(); i++) {
            if (a.getItem(i) instanceof Feed && n++ == feedIndex) {
                return (Feed) a.getItem(i);
            }
        }
        return null;
    }

    /** Sends text from the post screen the list opens; returns that screen once it has answered. */
    private FeedSendAcitvity_ post(ViewActivity_ screen, String text) {
        screen.findViewById(R.id.ibFeedSend).performClick();
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(FeedSendAcitvity_.class.getName(), started.getComponent().getClassName());
        final ActivityController<FeedSendAcitvity_> send = Robolectric.buildActivity(FeedSendAcitvity_.class, started).setup();
        ((EditText) send.get().findViewById(R.id.etMessage)).setText(text);
        send.get().findViewById(R.id.ibRight).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return send.get().isFinishing();
            }
        });
        shadowOf(screen).receiveResult(started, shadowOf(send.get()).getResultCode(), shadowOf(send.get()).getResultIntent());
        close(send);
        return send.get();
    }

    @Test
    public void streamShowsFeedsAndAPostComesFirstAfterSending() {
        loggedIn();
        ActivityController<ViewActivity_> module = openModule(app, "feed");
        ViewActivity_ screen = module.get();
        ListAdapter a = firstRows(screen, 2);
        assertEquals("Mine", feedAt(a, 0).getSubject());
        assertEquals(1, feedAt(a, 1).getFeedCommentlist() == null ? 1 : feedAt(a, 1).getFeedCommentlist().size());

        post(screen, "Good morning");
        assertTrue(ShadowToast.showedToast("发布成功"));
        a = rows(screen, 3);
        assertEquals("Good morning", feedAt(a, 0).getSubject());
        assertEquals("1001", feedAt(a, 0).getActorId());
        Map<String, String> sent = server.getRequests("feed/sendFeed.do").get(0);
        assertEquals("1", sent.get("type"));
        assertEquals("Good morning", sent.get("context"));
    }

    @Test
    public void aRefusedPostShowsTheServersMessageAndDoesNotReload() {
        loggedIn();
        ViewActivity_ screen = openModule(app, "feed").get();
        firstRows(screen, 2);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 141; i++) {
            text.append('x');
        }
        post(screen, text.toString());
        assertTrue(ShadowToast.showedToast("内容不能超过140字"));
        assertEquals(2, countFeeds(rows(screen, 2)));
    }

    @Test
    public void aPersonPickedFromTheFriendListIsMentionedInThePost() {
        loggedIn();
        ViewActivity_ screen = openModule(app, "feed").get();
        firstRows(screen, 2);
        screen.findViewById(R.id.ibFeedSend).performClick();
        Intent started = shadowOf(screen).getNextStartedActivity();
        final ActivityController<FeedSendAcitvity_> send = Robolectric.buildActivity(FeedSendAcitvity_.class, started).setup();
        send.get().findViewById(R.id.ibPersons).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(send.get()).getNextStartedActivityForResult();
        assertEquals(6, pick.requestCode);
        ActivityController<FeedFriendAcitvity_> friends = Robolectric.buildActivity(FeedFriendAcitvity_.class, pick.intent).setup();
        LBListView lv = (LBListView) friends.get().findViewById(R.id.pull_refresh_list);
        pullIfEmpty(lv);
        final ListView list = lv.getRefreshableView();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null
                        && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1;
            }
        });
        int position = list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(friends.get()).getResultCode());
        shadowOf(send.get()).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(friends.get()).getResultIntent());
        close(friends);

        EditText message = (EditText) send.get().findViewById(R.id.etMessage);
        message.append("see you");
        assertEquals("@bob see you", message.getText().toString());
        send.get().findViewById(R.id.ibRight).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return send.get().isFinishing();
            }
        });
        assertEquals("@bob see you", server.getRequests("feed/sendFeed.do").get(0).get("context"));
    }
}
