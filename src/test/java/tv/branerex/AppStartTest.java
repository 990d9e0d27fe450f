/*
 * Checks the cold start path. With the stub server and the playback service in place, the splash
 * activity starts MainActivity and finishes itself. The main screen built from that intent must
 * then hold its four tagged fragments, each visible.
 */
package tv.branerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.fragment.app.FragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import tv.branerex.main.MainActivity;

/**
 * Job 1: the launcher opens MainActivity with its four fragments.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensMainActivityWithItsFragments() throws Exception {
        // Both must be ready before any activity starts: the server address has to be set before
        // ApiClient loads, and bindService has to find the service.
        TestHost.server();
        TestHost.service();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Builds MainActivity from the very intent the splash started, so any extras it carries
        // reach the activity.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        FragmentManager fm = controller.get().getSupportFragmentManager();
        // A missing tag fails the first assertion with the tag as its message, before isVisible is
        // called on null.
        for (String tag : new String[] {"video_fr", "left_menu", "info_menu", "playlist_menu"}) {
            assertNotNull(tag, fm.findFragmentByTag(tag));
            assertTrue(tag, fm.findFragmentByTag(tag).isVisible());
        }
    }
}
