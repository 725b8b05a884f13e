/*
 * Robolectric tests that run LBReactPackage's native modules and view managers in the JVM.
 * startReact logs in and resumes a ReactApplicationContext on a plain activity with blue_theme. It
 * then indexes every native module by getName() into modules, and each test calls module methods
 * directly and checks the dialogs, stored settings or views they produce. Results that the modules
 * deliver later are polled with waitFor.
 */
package com.evvirio.bpm.more;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.DataConfig;
import com.evvirio.bpm.common.widget.LBNavigatorTitleConfig;
import com.evvirio.bpm.helper.AppSession;
import com.evvirio.bpm.react.LBReactPackage;
import com.evvirio.bpm.react.module.AlertModule;
import com.evvirio.bpm.react.module.LBProgressHUD;
import com.evvirio.bpm.react.module.LBReactThemeModule;
import com.evvirio.bpm.setting.ConfigAcitivity_;
import com.evvirio.soft.react.coordinatorswipe.RNSwipeUpManager;
import com.evvirio.soft.react.coordinatorswipe.SwipeUp;
import com.facebook.react.bridge.BaseJavaModule;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * React Native's JavaScript engine cannot load here, so the test does the host's part: it builds
 * the context, takes the modules and view managers from LBReactPackage and calls their
 * @ReactMethod methods as the JavaScript would.
 */
@RunWith(RobolectricTestRunner.class)
public class ReactModulesTest extends MoreTest {

    /**
     * Set by startReact, so each test calls startReact before using it.
     */
    private ReactApplicationContext context;
    /**
     * Keyed by getName(); a second module with the same name would replace the first.
     */
    private final Map<String, NativeModule> modules = new HashMap<>();

    private void startReact() {
        // The session is logged in before any module is created.
        loggedIn();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        host.setTheme(R.style.blue_theme);
        context = new ReactApplicationContext(app);
        // onHostResume makes host the context's current activity, which the SwipeUp test reads
        // back through getCurrentActivity().
        context.onHostResume(host);
        for (NativeModule module : new LBReactPackage().createNativeModules(context)) {
            modules.put(module.getName(), module);
        }
    }

    @Test
    public void packageHandsOverItsModulesAndViews() {
        startReact();
        // The module names are compared as sets, so their order does not matter. The view manager
        // names below are compared as a list, in the order createViewManagers returns them.
        assertEquals(new TreeSet<>(Arrays.asList("AlertAndroid", "LBConstants", "LBRCTDialog", "LBRCTProgressHUD",
                "LBRCTTheme", "Networking")), new TreeSet<>(modules.keySet()));
        List<String> views = new ArrayList<>();
        for (ViewManager manager : new LBReactPackage().createViewManagers(context)) {
            views.add(manager.getName());
        }
        assertEquals(Arrays.asList("SegmentedControlAndroid", "RNCalendarViewPage", "SwipeUp", "RCTWebView"), views);

        // The constants report the server URL and the logged-in user's uid, user id and name.
        Map<String, Object> constants = ((BaseJavaModule) modules.get("LBConstants")).getConstants();
        assertEquals(AppSession.getInstance().getServerUrl(), constants.get("SERVER_URL"));
        assertEquals("1001", constants.get("UID"));
        assertEquals("alice", constants.get("USERID"));
        assertEquals("Alice", constants.get("USERNAME"));
    }

    @Test
    public void themeCallsStoreTheThemeAndTitleColours() {
        startReact();
        LBReactThemeModule theme = (LBReactThemeModule) modules.get("LBRCTTheme");
        LBNavigatorTitleConfig config = new LBNavigatorTitleConfig(app);
        // "1E90FF" carries no '#' and is stored as the opaque colour 0xff1e90ff. The unparsable
        // font colour is stored as 0.
        theme.updateThemeWithStyles(JavaOnlyMap.of("navBarBarTintColor", "1E90FF", "navBarFontColor", "nonsense"));
        assertTrue(config.customNavBar().get());
        assertEquals(0xff1e90ff, (int) config.navBarColor().get());
        assertEquals(0, (int) config.navBarFontColor().get());
        // The next screen's title bar shows the colour.
        assertEquals(0xff1e90ff, ((ColorDrawable) nextTitleBar().getBackground()).getColor());
        // Picking a named theme clears the custom title-bar flag. "blue" stores theme 1, and the
        // next title bar shows 0xff1e88e5.
        theme.changeTheme("blue");
        assertFalse(config.customNavBar().get());
        assertEquals(1, (int) new DataConfig(app).theme().get());
        assertEquals(0xff1e88e5, ((ColorDrawable) nextTitleBar().getBackground()).getColor());
        // An unknown name such as "purple" leaves the stored theme at 1.
        theme.changeTheme("purple");
        assertEquals(1, (int) new DataConfig(app).theme().get());
    }

    /** The title bar of the settings screen, opened as the main screen's drawer opens it. */
    private View nextTitleBar() {
        // A new settings activity is built on every call, so it shows the colours stored at that
        // moment.
        return Robolectric.buildActivity(ConfigAcitivity_.class, new Intent(app, ConfigAcitivity_.class)).setup().get()
                .findViewById(R.id.winhead);
    }

    @Test
    public void alertAnswersWithThePressedButton() {
        startReact();
        // Each button is a one-key map from its role to its label: "cancel" becomes the negative
        // button and "ok" the positive one.
        final List<Object> answer = new ArrayList<>();
        ((AlertModule) modules.get("AlertAndroid")).alertWithArgs(JavaOnlyMap.of("title", "Leave?", "message",
                "Unsaved changes", "buttons", JavaOnlyArray.of(JavaOnlyMap.of("cancel", "Stay"),
                        JavaOnlyMap.of("ok", "Leave"))), args -> answer.addAll(Arrays.asList(args)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Stay", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The callback may come later, so the test waits until it has fired.
        waitFor(() -> !answer.isEmpty());
        // The callback receives the pressed button's role key, then its label.
        assertEquals(Arrays.<Object>asList("ok", "Leave"), answer);

        // Without buttons the alert still shows.
        ((AlertModule) modules.get("AlertAndroid")).alertWithArgs(JavaOnlyMap.of("title", "Saved"),
                args -> answer.add("no button"));
        // An alert with only a title still shows a dialog with that title; its callback is not
        // checked.
        assertEquals("Saved", shadowTitle(ShadowAlertDialog.getLatestAlertDialog()));
    }

    @Test
    public void swipeUpTakesANewContentViewOnARerender() {
        startReact();
        RNSwipeUpManager manager = null;
        for (ViewManager view : new LBReactPackage().createViewManagers(context)) {
            // Keeps the last manager named SwipeUp; the list above holds exactly one.
            manager = "SwipeUp".equals(view.getName()) ? (RNSwipeUpManager) view : manager;
        }
        // The view the manager makes for the screen (its ThemedReactContext needs the JS engine).
        SwipeUp swipe = new SwipeUp(context.getCurrentActivity());
        View content = new View(app);
        View header = new View(app);
        View next = new View(app);
        manager.addView(swipe, content, 0);
        manager.addView(swipe, header, 1);
        // Both children go through the manager, which reports them on the SwipeUp view.
        assertEquals(2, manager.getChildCount(swipe));
        // A re-render that replaces the content takes out index 0 and adds the new view there.
        manager.removeViewAt(swipe, 0);
        manager.addView(swipe, next, 0);
        // After index 0 is removed, adding at 0 puts the new view first and leaves the header at
        // index 1.
        assertSame(next, manager.getChildAt(swipe, 0));
        assertSame(header, manager.getChildAt(swipe, 1));
    }

    private static String shadowTitle(AlertDialog dialog) {
        return org.robolectric.Shadows.shadowOf(dialog).getTitle().toString();
    }

    @Test
    public void progressHudShowsTheStatusAndIsDismissed() {
        startReact();
        LBProgressHUD hud = (LBProgressHUD) modules.get("LBRCTProgressHUD");
        hud.showWithStatus("Saving");
        // The HUD dialog appears later, so the test waits until the latest dialog is showing.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog shown = ShadowDialog.getLatestDialog();
        assertEquals("Saving", ((TextView) shown.findViewById(R.id.tvMsg)).getText().toString());
        hud.dismiss();
        // dismiss also takes effect later, so the test waits until the same dialog stops showing.
        waitFor(() -> !shown.isShowing());
    }
}
