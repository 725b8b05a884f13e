package com.evvirio.bpm.main;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.main.fragment.PortalFragment_;
import com.evvirio.bpm.model.AppItem;
import com.evvirio.bpm.support.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Callable;

import static com.evvirio.bpm.main.MainWorkTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 2: the portal tab's portlets, pull to refresh, and a tap that opens the item.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class MainPortalTest extends AppTest {

    @Override
    protected void writeData(File dir) throws IOException {
        write(dir, "config.json", "{appName:'Workflow', needValCode:false, pwdSalt:'s4lt', encryptLevel:'1',"
                + " encryptType:0, hmacKey:''}");
        write(dir, "users.json", "[{uid:'1001', userId:'alice', userName:'Alice', password:'secret', photoCode:'7'}]");
        write(dir, "nav.json", "{nav:[{id:'1', type:'portal', describe:'Home', properties:{}, url:'', icon:'news'}],"
                + " selectedScheme:'1'}");
        write(dir, "main-nav.json", "{'1':[{xtype:'ButtonViewPortlet', id:'b', describe:'Apps', cols:2, items:["
                + "{id:'w', describe:'Handbook', module:'webView', object:'handbook.html', icon:'news'}]}]}");
    }

    @Test
    public void portletsShowRefreshAndOpenTheItem() throws IOException {
        LiveBosMainActivity_ main = Robolectric.buildActivity(LiveBosMainActivity_.class, loggedIn()).setup().get();
        final Fragment portal = main.getSupportFragmentManager().findFragmentById(R.id.flBody);
        assertTrue(portal instanceof PortalFragment_);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return withText(portal.getView(), "Handbook") != null;
            }
        });
        assertEquals("1", server.getRequests("plugin/app.do?action=loadNav").get(0).get("navID"));

        // Pull to refresh loads the portal again with what the server has now.
        write(data, "main-nav.json", "{'1':[{xtype:'ButtonViewPortlet', id:'b', describe:'Apps', cols:2, items:["
                + "{id:'w', describe:'Handbook', module:'webView', object:'handbook.html', icon:'news'},"
                + "{id:'x', describe:'Canteen', module:'webView', object:'canteen.html', icon:'news'}]}]}");
        ((PortalFragment_) portal).onRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return withText(portal.getView(), "Canteen") != null;
            }
        });

        View item = withText(portal.getView(), "Canteen");
        while (!(item.getParent() instanceof RecyclerView)) {
            item = (View) item.getParent();
        }
        item.performClick();
        Intent open = shadowOf(main.getApplication()).getNextStartedActivity();
        while (open != null && (open.getComponent() == null
                || !ViewActivity_.class.getName().equals(open.getComponent().getClassName()))) {
            open = shadowOf(main.getApplication()).getNextStartedActivity();
        }
        AppItem opened = open.getParcelableExtra("appitem");
        assertEquals("webView", opened.getType());
        assertEquals("canteen.html", opened.getUrl());
        assertEquals("Canteen", opened.getDescribe());
    }
}
