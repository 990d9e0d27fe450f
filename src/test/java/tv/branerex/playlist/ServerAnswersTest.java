/*
 * Drives MainActivity under Robolectric against the shared stub server from TestHost, changing one
 * server answer per test through setOverride or failNext, then checks what reaches the screen: the
 * TwoButtonDialog found by shownDialog, the channel rows of the RecyclerView, or the first child
 * of the menu panel. Each test starts TestHost.service() before building the activity. Timed
 * reloads are reached by advancing the main looper's clock instead of waiting.
 */
package tv.branerex.playlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import tv.branerex.BranerexApp;
import tv.branerex.R;
import tv.branerex.TestHost;
import tv.branerex.dialog.TwoButtonDialog;
import tv.branerex.main.MainActivity;
import tv.stubs.StubServer;
import tv.updater.ApkUpdateActivity;

/**
 * Job 3: what the server answers reaches the user: a failed load opens the Error dialog, a newer
 * version_code the update dialog, an alert the menu's text line.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerAnswersTest {

    @After
    public void restoreServer() {
        // Tests set these keys on the server held by TestHost, so after every test all three are
        // set back to null to keep one test's answers from carrying into the next.
        TestHost.server.setOverride("interval", null);
        TestHost.server.setOverride("version_code", null);
        TestHost.server.setOverride("alert", null);
    }

    @Test
    public void loadErrorDialogRetryLoadsAgainAndExitFinishes() throws Exception {
        StubServer server = TestHost.server();
        // The first playlist load fails. The 60-second interval sets when the later reload runs,
        // which idleFor below reaches.
        server.failNext(500);
        server.setOverride("interval", 60);
        TestHost.service();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);

        // The dialog is awaited, not checked at once; asserting waitFor's result turns a timeout
        // into a test failure.
        assertTrue(TestHost.waitFor(() -> shownDialog() != null));
        TwoButtonDialog error = shownDialog();
        // The title must match the escaped text exactly, and no channel row is shown while the
        // load has failed.
        assertEquals("\u041e\u0448\u0438\u0431\u043a\u0430", ((TextView) error.findViewById(R.id.dialog_title)).getText().toString());
        assertEquals(0, list.getChildCount());

        // Retry (right) loads again and the channels arrive.
        error.findViewById(R.id.right_button).performClick();
        // Retry must dismiss the dialog before the reload; 4 is the number of channel rows the
        // test expects from the stub data.
        assertFalse(error.isShowing());
        assertTrue(TestHost.waitFor(() -> list.getChildCount() == 4));

        // The reload after the interval fails too: its dialog's Exit (left) closes the activity.
        server.failNext(500);
        // idleFor moves Robolectric's main-looper clock on by the 60-second interval set above, so
        // the scheduled reload runs with no real waiting, and the failNext just before it makes
        // that reload fail.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(TestHost.waitFor(() -> shownDialog() != null));
        shownDialog().findViewById(R.id.left_button).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void newerVersionOpensUpdateDialogWhoseUpdateStartsUpdateScreen() throws Exception {
        StubServer server = TestHost.server();
        // The test treats version_code 94 as newer; the empty store checked below shows that the
        // playlist from this answer is not applied.
        server.setOverride("version_code", 94);
        TestHost.service();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(TestHost.waitFor(() -> shownDialog() != null));
        // The outdated playlist is not applied.
        assertEquals(0, BranerexApp.instance.getPlaylistStore().getGroups().size());

        shownDialog().findViewById(R.id.right_button).performClick();
        // getNextStartedActivity takes the intent the right button started, which must name the
        // update screen, while MainActivity finishes.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(ApkUpdateActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void alertShowsInMenuTextLine() throws Exception {
        TestHost.server().setOverride("alert", "Service work tonight");
        TestHost.service();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        assertTrue(TestHost.waitFor(() -> list.getChildCount() == 4));

        // The text line is found by position, as the first child of menuPanel, so a change to that
        // layout's child order changes what this reads.
        TextView textLine = (TextView) ((ViewGroup) activity.findViewById(R.id.menuPanel)).getChildAt(0);
        assertEquals("Service work tonight", textLine.getText().toString());
        assertEquals(View.VISIBLE, textLine.getVisibility());
    }

    /**
     * The TwoButtonDialog on screen, or null.
     */
    private static TwoButtonDialog shownDialog() {
        // getShownDialogs lists the dialogs shown so far, dismissed ones included, so isShowing
        // picks out the one still on screen; the first match in list order is returned.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof TwoButtonDialog && dialog.isShowing()) {
                return (TwoButtonDialog) dialog;
            }
        }
        return null;
    }
}
