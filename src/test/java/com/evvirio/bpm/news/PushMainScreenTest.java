/*
 * Tests that a push message arriving while the main screen is open makes the app fetch new notices
 * and update both the News row's badge and the notifications tab count. The server starts with one
 * notice; notices(data, 3) rewrites it to three before the push. The test broadcasts a message
 * intent to the app's push receiver, takes the AppService start that this causes, and runs that
 * service by hand, since Robolectric only records it. It then polls until the stored unread count,
 * the badge and the tab count all read 3.
 */
package com.evvirio.bpm.news;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evvirio.bpm.common.widget.NavButton;
import com.evvirio.bpm.main.LiveBosMainActivity_;
import com.evvirio.bpm.notify.db.dao.NotifyDao;
import com.evvirio.bpm.notify.fragment.NotifyFragment;
import com.evvirio.bpm.service.AppService;
import com.evvirio.bpm.support.AppTest;
import com.readystatesoftware.viewbadger.BadgeView;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushMainScreenTest extends AppTest {

    @Override
    protected void writeData(File dir) throws IOException {
        write(dir, "config.json", "{appName:'Workflow', needValCode:false, pwdSalt:'s4lt', encryptLevel:'1', encryptType:0, hmacKey:''}");
        write(dir, "users.json", "[{uid:'1001', userId:'alice', userName:'Alice', password:'secret', photoCode:'7'}]");
        write(dir, "nav.json", "{nav:[{id:'1', type:'notification', describe:'Notices', properties:{}, url:'', icon:'news'}],"
                + " selectedScheme:'1'}");
        notices(dir, 1);
    }

    private static void notices(File dir, int count) throws IOException {
        // Builds count News notices to uid 1001 with ids 1 to count; the day is the digit i placed
        // after "0", so count must stay below 10 to give valid times.
        StringBuilder list = new StringBuilder("[");
        for (int i = 1; i <= count; i++) {
            list.append(i > 1 ? "," : "").append("{notificationID:").append(i).append(", to:'1001', type:'News',"
                    + " describe:'Board news', title:'News ").append(i).append("', content:'c', sendUID:'1002',"
                    + " sendUser:'Bob', sendTime:'2026-12-0").append(i).append(" 09:00:00', objId:'o', operate:''}");
        }
        write(dir, "notify-list.json", list.append("]").toString());
    }

    private static BadgeView badge(View view) {
        // Depth-first search that returns the first BadgeView in the view tree, or null if there
        // is none.
        if (view instanceof BadgeView) {
            return (BadgeView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                BadgeView found = badge(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static NotifyFragment notifyScreen(LiveBosMainActivity_ main) {
        // Returns null until the main activity has added its NotifyFragment, so callers poll for
        // it.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof NotifyFragment) {
                return (NotifyFragment) f;
            }
        }
        return null;
    }

    /** The count the notifications tab shows. */
    private static int tabCount(LiveBosMainActivity_ main) {
        try {
            // mUnreadNotify is private to NavButton and is read by reflection from the first
            // button of rgMain; if the field is missing, the test fails with an AssertionError.
            java.lang.reflect.Field count = NavButton.class.getDeclaredField("mUnreadNotify");
            count.setAccessible(true);
            return count.getInt(main.rgMain.getChildAt(0));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void pushMessageFetchesNewNotificationsAndShowsTheCount() throws IOException {
        final LiveBosMainActivity_ main = Robolectric.buildActivity(LiveBosMainActivity_.class, loggedIn()).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The first fetch must finish and show a count of 1 before the data changes, or
                // the later count of 3 would prove nothing.
                return new NotifyDao().getUnReadNumber() == 1 && notifyScreen(main) != null && tabCount(main) == 1;
            }
        });
        // Rewrites the server data, so the next fetch returns three notices.
        notices(data, 3);
        // The push client hands the message to the app's receiver; the app is in front, so its
        // service tells the open screens.
        MiPushMessage message = new MiPushMessage();
        message.setTitle("News");
        message.setContent("Two new notices");
        message.setExtra(Collections.singletonMap("type", "News"));
        Intent push = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE);
        // The broadcast is limited to the app's package and carries the message as the extra the
        // receiver reads.
        push.setPackage(app.getPackageName());
        push.putExtra("mipush_message", message);
        app.sendBroadcast(push);
        final Intent[] started = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent next;
                // Drains every recorded service start and keeps the last AppService one, since
                // other services may be started as well.
                while ((next = shadowOf(app).getNextStartedService()) != null) {
                    if (AppService.class.getName().equals(next.getComponent().getClassName())) {
                        started[0] = next;
                    }
                }
                return started[0] != null;
            }
        });
        // Creates the service and delivers the captured intent with flags 0 and start id 1.
        Robolectric.buildService(AppService.class, started[0]).create().startCommand(0, 1);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return new NotifyDao().getUnReadNumber() == 3;
            }
        });
        final NotifyFragment notices = notifyScreen(main);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView rows = notices.pulllist.getRefreshableView();
                // Header count + 1 is the row after the message row, which is the News type.
                View row = rows.getAdapter().getView(rows.getHeaderViewsCount() + 1, null, rows);
                BadgeView count = badge(row);
                return count != null && "3".equals(count.getText().toString()) && tabCount(main) == 3;
            }
        });
    }
}
