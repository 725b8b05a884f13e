/*
 * Drives the settings screen under Robolectric: each test opens it with the inherited
 * openSettings, taps its rows, and checks stored preferences, files on disk and the activities
 * started. An intent taken from a shadow's started-activity queue is passed to
 * Robolectric.buildActivity, so each next screen runs with the extras the app put in. The theme
 * test follows a chain of three screens: settings, the theme list, then settings again, and
 * finally back to main. The gesture-lock test also takes the settings controller through pause,
 * stop, restart and resume to see when the unlock screen is asked for.
 */
package com.evvirio.bpm.more;

import android.content.Intent;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.DataShare_;
import com.evvirio.bpm.main.LiveBosMainActivity_;
import com.evvirio.bpm.main.ViewActivity_;
import com.evvirio.bpm.setting.ConfigAcitivity_;
import com.evvirio.bpm.setting.SetLockAcitivity_;
import com.evvirio.bpm.setting.ThemeAcitivity_;
import com.evvirio.bpm.setting.UnLockAcitivity_;
import com.evvirio.bpm.setting.view.ConfigItemView;
import com.kyleduo.switchbutton.SwitchButton;

import me.zhanghai.android.patternlock.PatternUtils;
import me.zhanghai.android.patternlock.PatternView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings screen, opened from the main screen's drawer: each row does its job.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends MoreTest {

    /**
     * A row is a ConfigItemView wrapper, and the test clicks the SwitchButton found under
     * R.id.sbButton inside it.
     */
    static SwitchButton switchOf(ConfigItemView row) {
        return (SwitchButton) row.findViewById(R.id.sbButton);
    }

    @Test
    public void switchesCacheAndAboutDoTheirJobs() throws Exception {
        ConfigAcitivity_ config = openSettings();
        DataShare_ share = new DataShare_(app);
        // Each preference is read before its tap, so the check holds whatever the default is: a
        // stored false must read true after one click, and a stored true must read false.
        boolean voice = share.settingNotifyVoice().get();
        switchOf(config.mCVNoticeSound).performClick();
        assertEquals(!voice, share.settingNotifyVoice().get());
        boolean vibrate = share.settingNotifyVibrate().get();
        switchOf(config.mCVNoticeVibrate).performClick();
        assertEquals(!vibrate, share.settingNotifyVibrate().get());
        boolean auto = share.openAutoUpdate().get();
        switchOf(config.mCVUpdateApp).performClick();
        assertEquals(!auto, share.openAutoUpdate().get());

        // A 4096-byte file in the external cache gives the clean-cache row something to delete.
        // After the click the file must be gone and the row must report a size of zero.
        File cached = new File(config.getExternalCacheDir(), "page.html");
        Files.write(cached.toPath(), new byte[4096]);
        config.mCVCleanCache.performClick();
        assertFalse(cached.exists());
        // Size text differs by platform, so the replace chain first turns the non-breaking space
        // U+00A0 into a plain space. It then turns byte into B and Bs into B. For example, 0 bytes
        // becomes 0 Bs and then 0 B.
        assertEquals("0 B", ((TextView) config.mCVCleanCache.findViewById(R.id.tvDesc)).getText().toString()
                .replace("\u00a0", " ").replace("byte", "B").replace("Bs", "B"));

        config.mCvAbout.performClick();
        // getNextStartedActivity removes the intent from the shadow's queue, so it can be read
        // only once; the about screen is then built from it.
        Intent about = shadowOf(config).getNextStartedActivity();
        assertEquals(ViewActivity_.class.getName(), about.getComponent().getClassName());
        ViewActivity_ view = Robolectric.buildActivity(ViewActivity_.class, about).setup().get();
        // The version view is only read after waitFor sees it exists.
        waitFor(() -> view.findViewById(R.id.version) != null);
        // The label is the letter V followed by the package's versionName, for example V1.0.0 when
        // versionName is 1.0.0.
        assertEquals("V" + app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName,
                ((TextView) view.findViewById(R.id.version)).getText().toString());
        // The guide lies hidden until its line, which has its word, is tapped.
        assertFalse(view.findViewById(R.id.roll_view_pager).isShown());
        assertTrue(((TextView) view.findViewById(R.id.introduction)).length() > 0);
        view.findViewById(R.id.introduction).performClick();
        assertTrue(view.findViewById(R.id.roll_view_pager).isShown());
    }

    @Test
    public void themeChoiceRestartsSettingsAndMainInTheNewTheme() {
        ConfigAcitivity_ config = openSettings();
        config.mCVTheme.performClick();
        Intent next = shadowOf(config).getNextStartedActivity();
        assertEquals(ThemeAcitivity_.class.getName(), next.getComponent().getClassName());
        ThemeAcitivity_ themes = Robolectric.buildActivity(ThemeAcitivity_.class, next).setup().get();
        ListView list = themes.lvList;
        // Position 2 of the theme list is the entry that must store R.style.red_theme, as the
        // assertion after the click checks.
        int red = 2;
        // getView with a null convertView builds a fresh row for that position, and
        // performItemClick runs the list's item listener with it as a tap would.
        View row = list.getAdapter().getView(red, null, list);
        list.performItemClick(row, red, list.getAdapter().getItemId(red));
        assertTrue(themes.isFinishing());
        DataShare_ share = new DataShare_(app);
        assertEquals(R.style.red_theme, (int) share.theme().get());
        Intent again = shadowOf(themes).getNextStartedActivity();
        assertEquals(ConfigAcitivity_.class.getName(), again.getComponent().getClassName());
        // The flags are masked with a bitwise AND because other flags may be set alongside
        // CLEAR_TOP.
        assertTrue((again.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        ConfigAcitivity_ reopened = Robolectric.buildActivity(ConfigAcitivity_.class, again).setup().get();
        // Themes are compared by their resolved colorAccent rather than by style id. The reopened
        // screen's theme must resolve the same accent as a fresh theme built from red_theme.
        assertEquals(accent(R.style.red_theme), accent(reopened.getTheme()));
        // Back from the reopened settings must start the main screen, again with CLEAR_TOP, and by
        // then the themeChange flag must have been reset to false.
        reopened.onBackPressed();
        Intent mainAgain = shadowOf(reopened).getNextStartedActivity();
        assertEquals(LiveBosMainActivity_.class.getName(), mainAgain.getComponent().getClassName());
        assertFalse(share.themeChange().get());
        assertTrue((mainAgain.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    /**
     * Builds a new theme from the app's resources, applies the style with force set to true, and
     * reads its accent through the overload below.
     */
    private int accent(int style) {
        Resources.Theme theme = app.getResources().newTheme();
        theme.applyStyle(style, true);
        return accent(theme);
    }

    /**
     * resolveAttribute with resolveRefs set to true follows references down to the final value,
     * and value.data is the color integer. The assertion fails the test if the theme has no
     * colorAccent at all.
     */
    private static int accent(Resources.Theme theme) {
        TypedValue value = new TypedValue();
        assertTrue(theme.resolveAttribute(R.attr.colorAccent, value, true));
        return value.data;
    }

    /**
     * Maps indexes 0 to 8 onto the 3x3 pattern grid row by row: index / 3 is the row and index % 3
     * is the column. So 5 is row 1, column 2, and 4 is the centre cell.
     */
    private static List<PatternView.Cell> cells(int... indexes) {
        PatternView.Cell[] cells = new PatternView.Cell[indexes.length];
        for (int i = 0; i < indexes.length; i++) {
            cells[i] = PatternView.Cell.of(indexes[i] / 3, indexes[i] % 3);
        }
        return Arrays.asList(cells);
    }

    @Test
    public void gestureLockIsSetTwiceThenAsksOnReturn() {
        ConfigAcitivity_ config = openSettings();
        // The change-pattern row stays GONE until the lock switch is turned on.
        assertEquals(View.GONE, config.mCVUpdateShowLock.getVisibility());
        switchOf(config.mCVShowLock).performClick();
        assertEquals(View.VISIBLE, config.mCVUpdateShowLock.getVisibility());
        config.mCVUpdateShowLock.performClick();
        Intent next = shadowOf(config).getNextStartedActivity();
        assertEquals(SetLockAcitivity_.class.getName(), next.getComponent().getClassName());
        ActivityController<SetLockAcitivity_> setLock = Robolectric.buildActivity(SetLockAcitivity_.class, next).setup();
        SetLockAcitivity_ set = setLock.get();

        // Three cells are rejected with the too-simple message. Then 0,1,2,5 is the first draw and
        // 0,1,2,4 fails to match it. The next 0,1,2,5 brings the draw-again message, and one more
        // 0,1,2,5 finishes the screen.
        set.onPatternDetected(cells(0, 1, 2));
        assertEquals(app.getString(R.string.locksimple), set.tvMessage.getText().toString());
        set.onPatternDetected(cells(0, 1, 2, 5));
        set.onPatternDetected(cells(0, 1, 2, 4));
        assertEquals(app.getString(R.string.locknosame), set.tvMessage.getText().toString());
        set.onPatternDetected(cells(0, 1, 2, 5));
        assertEquals(app.getString(R.string.setlockagain), set.tvMessage.getText().toString());
        set.onPatternDetected(cells(0, 1, 2, 5));
        assertTrue(set.isFinishing());
        DataShare_ share = new DataShare_(app);
        // The preference holds the SHA-1 string PatternUtils derives from the cells, not the cell
        // list itself.
        assertEquals(PatternUtils.patternToSha1String(cells(0, 1, 2, 5)), share.lock().get());

        close(setLock);
        // Back from the background the app asks for the pattern.
        settings.pause().stop();
        // Stopping and restarting the settings controller stands for leaving the app and coming
        // back. The unlock screen must then be the next activity started from config.
        settings.restart().resume();
        Intent lock = shadowOf(config).getNextStartedActivity();
        assertNotNull(lock);
        assertEquals(UnLockAcitivity_.class.getName(), lock.getComponent().getClassName());
        ActivityController<UnLockAcitivity_> unlocking = Robolectric.buildActivity(UnLockAcitivity_.class, lock).setup();
        UnLockAcitivity_ unlock = unlocking.get();
        unlock.onPatternDetected(cells(0, 1, 2, 4));
        // A wrong pattern shows code_error_num formatted with 4, the text must contain that digit,
        // and the unlock screen stays open.
        assertEquals(app.getString(R.string.code_error_num, 4), unlock.tvMessage.getText().toString());
        assertTrue(unlock.tvMessage.getText().toString().contains("4"));
        assertFalse(unlock.isFinishing());
        unlock.onPatternDetected(cells(0, 1, 2, 5));
        assertTrue(unlock.isFinishing());
        close(unlocking);
        // Turning the screen afterwards, without leaving the app, does not ask again.
        settings.recreate();
        // recreate rebuilds the activity without a stop-and-restart cycle, and the new instance
        // must have queued no activity at all.
        assertNull(shadowOf(settings.get()).getNextStartedActivity());
    }
}
