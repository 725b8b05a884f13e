/*
 * Checks, in a Robolectric run with native graphics, that starting the app leads to the login
 * screen. The intent that startApp returns must carry the login action and resolve to
 * BPMLoginActitvity, and that activity's username field must be on screen. The test then builds
 * the activity from the same intent and saves a PNG of its window, so the layout can be looked at
 * after the run.
 */
package com.evvirio.bpm.login;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.os.Looper;
import android.widget.EditText;

import com.evvirio.bpm.app.LiveBosApplication;
import com.evvirio.bpm.app.R;
import com.evvirio.bpm.support.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartActivityTest extends AppTest {

    /**
     * Writes nothing into the data directory, so this test runs with none of the served data files
     * the main-screen tests set up.
     */
    @Override
    protected void writeData(File dir) {
    }


    @Test
    public void startReachesTheLoginScreen() throws IOException {
        assertTrue(app instanceof LiveBosApplication);
        Intent next = startApp();
        assertEquals("com.evvirio.bpm.app.action.BPMlogin", next.getAction());
        // Resolving through the package manager proves the manifest maps the action to this
        // activity class, not only that the action string matches.
        assertEquals(BPMLoginActitvity.class.getName(),
                app.getPackageManager().resolveActivity(next, 0).activityInfo.name);

        BPMLoginActitvity login = Robolectric.buildActivity(BPMLoginActitvity.class, next).setup().get();
        EditText user = (EditText) login.findViewById(R.id.login_username);
        assertNotNull(user);
        assertTrue(user.isShown());
        saveScreen(login.getWindow().getDecorView(), "target/login-screen.png");
    }

    /**
     * Draws what the screen shows into a PNG file, so that a person can look at it.
     */
    static void saveScreen(View root, String path) throws IOException {
        // The bitmap takes the view's laid-out size, so the view must already be measured, as
        // setup() above does for the decor view; a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            // The quality argument has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
