/*
 * Exercises the asset inventory screens in Robolectric with native graphics, against two check
 * tasks and one ledger entry written to the data directory. Tests reach the task list through a
 * web page's openObject call, pick tasks with check boxes through the title menu's popup lists,
 * and assert both the AssetsCheck requests the test server records and the counts in the local
 * AssetDetailDao store. Popups and dialogs are found through the window list read by reflection in
 * windows. waitTicking moves the main looper's clock forward so that delayed card loading happens.
 */
package com.evvirio.bpm.im;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.widget.LBListView;
import com.evvirio.bpm.custom.rxtools.view.ActivityScanerCode;
import com.evvirio.bpm.custom.rxtools.view.dialog.RxDialogSureCancel;
import com.evvirio.bpm.inventory.ActivityAssetsDetail;
import com.evvirio.bpm.inventory.adapter.AssetsListAdapter;
import com.evvirio.bpm.inventory.db.dao.AssetDetailDao;
import com.evvirio.bpm.inventory.fragment.AssetTableFragment;
import com.evvirio.bpm.main.LiveBosMainActivity_;
import com.evvirio.bpm.main.ViewActivity_;
import com.evvirio.bpm.model.AppItem;
import com.evvirio.bpm.qr.fragment.BpmWebView;
import com.evvirio.bpm.support.AppTest;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Asset inventory: the check tasks downloaded into the local store, their assets checked by hand
 * and by scanning, the upload of the results, and an asset's ledger opened by a scanned code.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InventoryTest extends AppTest {

    @Override
    protected void writeData(File dir) throws IOException {
        // Office check (T1) has Desk and Chair with FResult 3 and Laptop with 2, so its first tab
        // badge starts at 2 and its second at 1. Store check (T2) has a single detail. The ledger
        // entry for A-001 has sixteen keys.
        write(dir, "config.json", "{appName:'Workflow', needValCode:false, pwdSalt:'s4lt', encryptLevel:'1',"
                + " encryptType:0, hmacKey:''}");
        write(dir, "users.json", "[{uid:'1001', userId:'alice', userName:'Alice', password:'secret', photoCode:'7'}]");
        write(dir, "nav.json", "{nav:[{id:'1', type:'portal', describe:'Home', properties:{}, url:'', icon:'news'}],"
                + " selectedScheme:'1'}");
        write(dir, "main-nav.json", "{'1':[]}");
        write(dir, "im-assets.json", "{tasks:["
                + "{TaskId:'T1', FNo:'PD-01', FTitle:'Office check', FUser:'Alice', FDate:'2026-12-01 09:00:00',"
                + " FInvState:'1', FInvdept:'IT', FInvunit:'HQ', FInvuser:'Alice', FWareHouse:'Main', FInvdate:'2026-12-10',"
                + " details:[" + asset("D1", "A-001", "Desk", "3") + ", " + asset("D2", "A-002", "Chair", "3") + ", "
                + asset("D3", "A-003", "Laptop", "2") + "]},"
                + " {TaskId:'T2', FNo:'PD-02', FTitle:'Store check', FUser:'Alice', FDate:'2026-12-02 09:00:00',"
                + " FInvState:'3', FInvdept:'IT', FInvunit:'HQ', FInvuser:'Alice', FWareHouse:'Store', FInvdate:'2026-12-11',"
                + " details:[" + asset("D9", "B-001", "Shelf", "3") + "]}],"
                + " ledger:{'A-001':{FNO:'A-001', FMateria:'Desk', FAssetClass:'Furniture', FSpecModel:'120x60',"
                + " FUnit:'pc', FUnitPrcieTax:'800', FTaxAmount:'800', FWareHouse:'Main', FState:'In use', FUser:'Bob',"
                + " FDept:'IT', FPlace:'Room 1', FSupplier:'Acme', FBuyer:'Carol', FRemark:'-', Secret:'x'}}}");
    }

    /**
     * Builds one detail with the given id, asset number, name and FResult. All other fields are
     * the same for every asset.
     */
    private static String asset(String id, String fno, String name, String result) {
        return "{DetailId:'" + id + "', Fno:'" + fno + "', FUser:'Bob', FMateria:'" + name + "', FSpecModel:'S',"
                + " FUnitPrcieTax:'10', FUnit:'pc', FTaxAmount:'10', FWareHouse:'Main', FState:'In use', FDept:'IT',"
                + " FPlace:'Room 1', FResult:'" + result + "'}";
    }

    /** Opens the check tasks as a page's openObject({module:'assetsCheck'}) does. */
    private ViewActivity_ openTasks() {
        // Logs in first, then opens a bpmWebView page as a standalone module, with hideHead set to
        // false.
        loggedIn();
        AppItem item = new AppItem();
        item.setType("bpmWebView");
        item.setDescribe("Tasks");
        item.setUrl("/pages/assets.html");
        HashMap<String, String> props = new HashMap<>();
        props.put("hideHead", "false");
        item.setProps(props);
        ViewActivity_ web = Robolectric.buildActivity(ViewActivity_.class, new Intent(app, ViewActivity_.class)
                .putExtra("type", 0).putExtra("appitem", item).putExtra("isAlone", true)).setup().get();
        // The web fragment is attached asynchronously, and openObject needs it in place.
        waitFor(() -> web.getSupportFragmentManager().findFragmentById(R.id.flBody) instanceof BpmWebView);
        ((BpmWebView) web.getSupportFragmentManager().findFragmentById(R.id.flBody))
                .openObject("{module:'assetsCheck', describe:'Stock check'}", false);
        // peek waits without consuming; getNextStartedActivity then takes the intent.
        waitFor(() -> shadowOf(web).peekNextStartedActivity() != null);
        Intent open = shadowOf(web).getNextStartedActivity();
        // The className extra must name the task list fragment that the second ViewActivity_
        // shows.
        assertEquals("com.evvirio.bpm.inventory.fragment.AssetListFragment_", open.getStringExtra("className"));
        ViewActivity_ tasks = Robolectric.buildActivity(ViewActivity_.class, open).setup().get();
        // Both tasks must be loaded before the helpers read rows by position.
        waitFor(() -> tasks(tasks).getCount() == 2);
        return tasks;
    }

    /**
     * The pull-to-refresh list may wrap its adapter in a HeaderViewListAdapter, so the wrapped one
     * is unwrapped before the cast.
     */
    private static AssetsListAdapter tasks(ViewActivity_ screen) {
        ListView list = ((LBListView) screen.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        Adapter a = list.getAdapter();
        return (AssetsListAdapter) (a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a);
    }

    private static View taskRow(ViewActivity_ screen, int position) {
        // A null convertView makes the adapter build a new row each time, never attached to the
        // list.
        return tasks(screen).getView(position, null, (ViewGroup) screen.findViewById(R.id.pull_refresh_list));
    }

    /** As waitFor, with the app's clock running (the cards load after short delays). */
    private static void waitTicking(java.util.concurrent.Callable<Boolean> condition) {
        // Each poll advances the main looper by 100 ms before checking, so work posted with a
        // delay can run.
        waitFor(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return condition.call();
        });
    }

    /** Root views of the windows shown now (activities, dialogs, popups), newest last. */
    @SuppressWarnings("unchecked")
    private static List<View> windows() {
        // The window list is read by reflection from a framework class, and copied so that windows
        // opened later do not change it.
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            return new ArrayList<>((List<View>) views.get(instance));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the entry showing text in the newest popup list (popup menus and action lists). */
    private static void tapListEntry(String text) {
        List<View> roots = windows();
        // Scanning from the end means the newest window with a ListView is searched first.
        for (int w = roots.size() - 1; w >= 0; w--) {
            ListView list = find(roots.get(w), ListView.class);
            if (list != null && list.getAdapter() != null) {
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    View entry = list.getAdapter().getView(i, null, list);
                    // An entry may itself be the TextView, or may hold its label deeper down.
                    TextView label = entry instanceof TextView ? (TextView) entry : find(entry, TextView.class);
                    if (label != null && text.equals(label.getText().toString())) {
                        // The click uses the adapter's own item id for the entry.
                        list.performItemClick(entry, i, list.getAdapter().getItemId(i));
                        return;
                    }
                }
            }
        }
        throw new AssertionError("no entry " + text);
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View v, Class<T> type) {
        // Depth-first, it returns the first view of the type, or null.
        if (type.isInstance(v)) {
            return (T) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The menu button of the title bar in view. */
    private static void tapMenu(View view) {
        ((ViewGroup) view.findViewById(R.id.winhead)).getChildAt(1).performClick();
    }

    /** Picks the task rows (the list shows check boxes) and confirms the menu action. */
    private static void pickTasks(ViewActivity_ screen, String action, String... titles) {
        // The list fragment's view is taken before any tap, because confirming may change what the
        // body shows.
        View listScreen = screen.getSupportFragmentManager().findFragmentById(R.id.flBody).getView();
        tapMenu(listScreen);
        // The chosen action turns on the rows' check boxes.
        tapListEntry(action);
        for (int i = 0; i < tasks(screen).getCount(); i++) {
            View row = taskRow(screen, i);
            // Every row here is a new, unattached view, so a pick only counts if checking the box
            // records it for the item rather than for the view.
            if (Arrays.asList(titles).contains(((TextView) row.findViewById(R.id.tv_column)).getText().toString())) {
                ((android.widget.CheckBox) row.findViewById(R.id.checkBox)).setChecked(true);
            }
        }
        tapMenu(listScreen);
        // The second menu tap offers the confirm entry, which runs the chosen action on the picked
        // tasks.
        tapListEntry("确定");
    }

    private static String badge(AssetTableFragment table, int tab) {
        View tabView = ((android.support.design.widget.TabLayout) table.getView().findViewById(R.id.assetTab))
                .getTabAt(tab).getCustomView();
        // The count is the second child of the tab's custom view.
        return ((TextView) ((ViewGroup) tabView).getChildAt(1)).getText().toString();
    }

    /** A picture of the QR code for text, as the camera would take it. */
    private Uri picture(String text) throws Exception {
        // Encodes text as a 300 by 300 QR matrix and paints set modules black and the rest white,
        // one pixel each.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xffffff);
            }
        }
        File file = folder.newFile("code.png");
        ImageIO.write(image, "png", file);
        // The file's URI goes in as the scanner intent's data, standing for the camera's photo.
        return Uri.fromFile(file);
    }

    @Test
    public void tasksAreDownloadedCheckedByHandAndScanAndUploaded() throws Exception {
        final ViewActivity_ screen = openTasks();
        // The list shows T2 first and T1 second, the reverse of the order in the data.
        assertEquals("Store check", ((TextView) taskRow(screen, 0).findViewById(R.id.tv_column)).getText().toString());
        assertEquals("Office check", ((TextView) taskRow(screen, 1).findViewById(R.id.tv_column)).getText().toString());

        pickTasks(screen, "下载", "Office check");
        // Office check sits at position 1, and its FDownloadStatus becomes "1" once the download
        // is stored.
        waitFor(() -> "1".equals(tasks(screen).getItem(1).FDownloadStatus));
        assertEquals("T1", server.getRequests("BPMServlet/AssetsCheck?action=3").get(0).get("taskIds"));
        // All three of T1's details are stored, checked or not.
        assertEquals(3, new AssetDetailDao().getUnCheckedNumber("T1") + new AssetDetailDao().getCheckedNumber("T1"));

        // The downloaded task opens its table: header, counts, the unchecked assets as cards.
        taskRow(screen, 1).performClick();
        // Kept from before the switch so the test can check it is hidden now and shown again after
        // back.
        final View listScreen = screen.getSupportFragmentManager().findFragmentById(R.id.flBody).getView();
        waitFor(() -> screen.getSupportFragmentManager().findFragmentById(R.id.flBody) instanceof AssetTableFragment);
        final AssetTableFragment table = (AssetTableFragment) screen.getSupportFragmentManager().findFragmentById(R.id.flBody);
        assertFalse(listScreen.isShown());
        assertEquals("盘点表：Office check", ((TextView) table.getView().findViewById(R.id.tv_column)).getText().toString());
        // The header reads the task title and the total of three assets.
        assertEquals("盘点总数：3", ((TextView) table.getView().findViewById(R.id.tvCreater)).getText().toString());
        assertEquals("2", badge(table, 0));
        assertEquals("1", badge(table, 1));
        final ViewGroup cards = (ViewGroup) table.getChildFragmentManager().getFragments().get(0).getView()
                .findViewById(R.id.assetCards);
        // The cards appear after delays, so waitTicking is needed here; a plain waitFor would not
        // advance the clock.
        waitTicking(() -> cards.getChildCount() == 2);
        assertEquals("1-物料名称：Desk", ((TextView) cards.getChildAt(0).findViewById(R.id.text_list_card_title))
                .getText().toString());

        // By hand: the desk's card opens, and it is there.
        cards.getChildAt(0).performClick();
        assertTrue(cards.getChildAt(0).findViewById(R.id.tvFResult).isShown());
        cards.getChildAt(0).findViewById(R.id.tvFResult).performClick();
        // Picking the entry raises a confirm dialog, and the change is applied only when it is
        // accepted.
        tapListEntry("是");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof RxDialogSureCancel);
        ((RxDialogSureCancel) ShadowDialog.getLatestDialog()).getTvSure().performClick();
        // Desk moves to the second tab: the unchecked badge drops from 2 to 1, the checked badge
        // rises to 2, and one card remains.
        waitTicking(() -> "1".equals(badge(table, 0)) && cards.getChildCount() == 1);
        assertEquals("2", badge(table, 1));

        // By scan: the chair's code.
        tapMenu(table.getView());
        View scan = null;
        // Each window's first Button is kept only if its label matches, and later windows
        // overwrite earlier ones.
        for (View root : windows()) {
            View b = find(root, android.widget.Button.class);
            scan = b != null && "盘点".equals(((TextView) b).getText().toString()) ? b : scan;
        }
        assertNotNull(scan);
        scan.performClick();
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ActivityScanerCode.class.getName(), started.intent.getComponent().getClassName());
        // The scanner activity is built from the requested intent plus a picture of the code A-002
        // with Chair, and it sets its own result.
        ActivityScanerCode scanner = Robolectric.buildActivity(ActivityScanerCode.class,
                new Intent(started.intent).setData(picture("A-002\nChair"))).setup().get();
        // The scanner's result is handed back to the screen, so the table handles it as a finished
        // scan.
        shadowOf(screen).receiveResult(started.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        // Chair was the last unchecked asset, so the first badge reaches 0 and the second 3.
        waitTicking(() -> "0".equals(badge(table, 0)) && cards.getChildCount() == 0);
        assertEquals("3", badge(table, 1));

        // Back to the tasks: upload the results, which leaves the task to be downloaded again.
        screen.onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Back closes only the table and leaves the activity running, with the task list visible
        // again.
        assertTrue(listScreen.isShown() && !screen.isFinishing());
        pickTasks(screen, "上传", "Office check");
        waitFor(() -> !server.getRequests("BPMServlet/AssetsCheck?action=4").isEmpty()
                && "0".equals(tasks(screen).getItem(1).FDownloadStatus));
        JSONObject sent = JSON.parseObject(server.getRequests("BPMServlet/AssetsCheck?action=4").get(0).get("data"))
                .getJSONArray("tasks").getJSONObject(0);
        assertEquals("T1", sent.getString("taskId"));
        // Desk and Chair, the assets checked by hand and by scan, go as existids; Laptop goes as
        // unexistids.
        assertEquals(Arrays.asList("D1", "D2"), sent.getJSONArray("existids"));
        assertEquals(Arrays.asList("D3"), sent.getJSONArray("unexistids"));
        // After upload the task is no longer marked downloaded, and T1 has no checked details
        // left.
        assertEquals(0, new AssetDetailDao().getCheckedNumber("T1"));
    }

    /**
     * Checks Store check's row, then rebinds that same view to position 1 as scrolling would. The
     * download must still send only T2, so the pick belongs to the item, not to the view.
     */
    @Test
    public void aPickedTaskStaysPickedWhenItsRowIsReused() {
        final ViewActivity_ screen = openTasks();
        View listScreen = screen.getSupportFragmentManager().findFragmentById(R.id.flBody).getView();
        tapMenu(listScreen);
        tapListEntry("下载");
        View row = taskRow(screen, 0);
        ((android.widget.CheckBox) row.findViewById(R.id.checkBox)).setChecked(true);
        // The list scrolls: the row's view now shows the other task.
        tasks(screen).getView(1, row, (ViewGroup) screen.findViewById(R.id.pull_refresh_list));
        tapMenu(listScreen);
        tapListEntry("确定");
        waitFor(() -> "1".equals(tasks(screen).getItem(0).FDownloadStatus));
        assertEquals("T2", server.getRequests("BPMServlet/AssetsCheck?action=3").get(0).get("taskIds"));
    }

    @Test
    public void aTaskNotDownloadedIsDownloadedWhenOpened() {
        final ViewActivity_ screen = openTasks();
        taskRow(screen, 0).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof RxDialogSureCancel);
        ((RxDialogSureCancel) ShadowDialog.getLatestDialog()).getTvSure().performClick();
        waitFor(() -> screen.getSupportFragmentManager().findFragmentById(R.id.flBody) instanceof AssetTableFragment);
        assertEquals("T2", server.getRequests("BPMServlet/AssetsCheck?action=3").get(0).get("taskIds"));
        assertEquals(1, new AssetDetailDao().getUnCheckedNumber("T2"));
    }

    @Test
    public void scannedAssetCodeOpensItsLedger() {
        LiveBosMainActivity_ main = Robolectric.buildActivity(LiveBosMainActivity_.class, loggedIn()).setup().get();
        // The device's scanner reports a code: the asset number, then its name.
        app.sendBroadcast(new Intent("nlscan.action.SCANNER_RESULT").putExtra("SCAN_STATE", "ok")
                .putExtra("SCAN_BARCODE1", "A-001\nDesk"));
        // Idling lets the registered receiver handle the broadcast before the started activity is
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityAssetsDetail.class.getName(), open.getComponent().getClassName());
        final ActivityAssetsDetail detail = Robolectric.buildActivity(ActivityAssetsDetail.class, open).setup().get();
        final RecyclerView lines = (RecyclerView) detail.findViewById(R.id.rel_assets);
        waitFor(() -> lines.getAdapter() != null);
        assertEquals("A-001", server.getRequests("BPMServlet/AssetsCheck?action=1").get(0).get("fno"));
        // The ledger opens with ten rows, though its entry has sixteen keys.
        assertEquals(10, lines.getAdapter().getItemCount());
        // Idling lays out the list, so rows get a height and more than one is attached.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Rows have a height, and several fit on the screen.
        assertTrue(lines.getChildAt(0).getHeight() > 0 && lines.getChildCount() > 1);
        assertEquals(app.getString(R.string.more), ((TextView) detail.findViewById(R.id.tvArrow)).getText().toString());
        detail.findViewById(R.id.content_layout).performClick();
        // Tapping the content layout expands the list to fifteen rows.
        assertEquals(15, lines.getAdapter().getItemCount());
    }
}
