package com.evvirio.bpm.feed;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.widget.LBListView;
import com.evvirio.bpm.lore.fragment.LrCloudFragment;
import com.evvirio.bpm.lore.model.LrCloud;
import com.evvirio.bpm.main.ViewActivity_;
import com.evvirio.bpm.support.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class LoreTest extends AppTest {

    @Override
    protected void writeData(File dir) throws IOException {
        FeedTest.writeUsers(dir, "knowledge");
        StringBuilder files = new StringBuilder("{libraries:[{id:5, name:'Manuals'}], files:["
                + "{id:10, fid:0, library:5, grade:1, type:1, name:'Guides', modifyDate:'2026-11-01 10:00'},"
                + "{id:11, fid:0, library:5, grade:1, type:2, name:'readme.txt', modifyDate:'2026-11-02 10:00'}");
        for (int i = 0; i < 25; i++) {
            files.append(String.format(",{id:%d, fid:10, library:5, grade:2, type:2, name:'guide%02d.doc',"
                    + " modifyDate:'2026-11-03 10:00'}", 100 + i, i));
        }
        write(dir, "lore-files.json", files.append("]}").toString());
    }

    private static LrCloud row(ListView list, int i) {
        return (LrCloud) list.getAdapter().getItem(list.getHeaderViewsCount() + i);
    }

    private static void tap(ListView list, int i) {
        int position = list.getHeaderViewsCount() + i;
        View view = list.getAdapter().getView(position, null, list);
        list.performItemClick(view, position, 0);
    }

    private static ListView rows(LBListView lv, final String firstName, final int count) {
        final ListView list = lv.getRefreshableView();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                int n = list.getAdapter() == null ? 0
                        : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
                return n == count && firstName.equals(row(list, 0).getName());
            }
        });
        return list;
    }

    private LrCloudFragment library(ViewActivity_ screen) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof LrCloudFragment && "loreLiberary".equals(f.getArguments().getString("operator"))) {
                return (LrCloudFragment) f;
            }
        }
        return null;
    }

    private static EditText findEdit(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = findEdit(((ViewGroup) v).getChildAt(i));
                if (e != null) {
                    return e;
                }
            }
        }
        return null;
    }

    @Test
    public void browseLibraryToFolderCreateAFolderAndPageOn() {
        loggedIn();
        ViewActivity_ screen = FeedTest.openModule(app, "knowledge").get();
        LrCloudFragment tab = library(screen);
        assertNotNull(tab);
        LBListView lv = (LBListView) tab.getView().findViewById(R.id.pull_refresh_list);
        ListView list = rows(lv, "Manuals", 1);

        tap(list, 0);
        list = rows(lv, "Guides", 2);
        assertEquals("5", server.getRequests("UIProcessor").get(1).get("Library"));

        tab.getView().findViewById(R.id.tv_dir).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        findEdit(dialog.getWindow().getDecorView()).setText("Archive");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        list = rows(lv, "Archive", 3);
        assertEquals("Archive", server.getRequests("OperateProcessor").get(0).get("Name"));

        // A folder of 25 files comes in pages of 20; reaching the end asks for the next page.
        tap(list, 1);
        list = rows(lv, "guide00.doc", 20);
        // A screen tall enough to show the whole page, so its end is in sight.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 40000);
        assertEquals(list.getCount() - 1, list.getLastVisiblePosition());
        shadowScrollIdle(list);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<Map<String, String>> all = server.getRequests("UIProcessor");
                return "2".equals(all.get(all.size() - 1).get("PageNo"));
            }
        });
        List<Map<String, String>> all = server.getRequests("UIProcessor");
        assertEquals("10", all.get(all.size() - 1).get("ID"));
    }

    /** The list stops after a fling at its end, as when the person scrolls to the bottom. */
    private static void shadowScrollIdle(ListView list) {
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(list, "reportScrollStateChange",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, 2));
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(list, "reportScrollStateChange",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, 0));
    }
}
