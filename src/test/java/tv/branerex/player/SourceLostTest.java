/*
 * Drives the source-lost dialog through its three ways of restarting a lost stream. The top stream
 * of City Talk fails, and a dialog opens. Repeat, pressed by hand, and the countdown, left alone,
 * each ask for the same stream and get a new dialog. The low-quality restart then moves to the 480
 * file and stores its bitrate.
 */
package tv.branerex.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static tv.branerex.player.PlaybackTest.clickChannel;
import static tv.branerex.player.PlaybackTest.loadedUrl;
import static tv.branerex.player.PlaybackTest.service;

import android.app.Dialog;
import android.view.View;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import tv.branerex.BranerexApp;
import tv.branerex.R;
import tv.branerex.TestHost;
import tv.branerex.dialog.SourceLostDialog;
import tv.branerex.main.MainActivity;
import tv.branerex.player.core.Player;
import tv.branerex.services.BranerexMediaService;

/**
 * Job 10: channel 102's top stream file is missing, so the service reports source lost and the
 * dialog opens; Repeat and its countdown restart that stream, the low-quality restart plays the
 * next lower bitrate.
 */
@RunWith(RobolectricTestRunner.class)
public class SourceLostTest {

    /**
     * Waits until the latest dialog is a showing SourceLostDialog that is not the same object as
     * before, so each restart must open a fresh dialog. Passing null accepts the first one shown.
     */
    private static SourceLostDialog shownDialog(Dialog before) throws Exception {
        assertTrue(TestHost.waitFor(() -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog() instanceof SourceLostDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        return (SourceLostDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void sourceLostDialogRestartsAndLowersTheBitrate() throws Exception {
        BranerexMediaService service = service(Player.STANDART_PLAYER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(TestHost.waitFor(() -> service.getState() == BranerexMediaService.STATE_PLAYING));
        clickChannel(activity, "City Talk");

        SourceLostDialog first = shownDialog(null);
        assertTrue(loadedUrl(service).endsWith("/files/ch102-1080.ts"));
        // The request count taken before Repeat lets the check below search only the requests made
        // after the click.
        int loads = TestHost.server.requests().size();
        first.findViewById(R.id.sourcelost_restart_button).performClick();
        assertFalse(first.isShowing());

        // Repeat asks for the same stream again, which is lost again.
        SourceLostDialog second = shownDialog(first);
        assertTrue(TestHost.server.requests().subList(loads, TestHost.server.requests().size()).stream()
                .anyMatch(r -> r.endsWith("/files/ch102-1080.ts")));

        // Untouched, the dialog repeats by itself after its 10 s countdown.
        assertTrue(TestHost.waitFor(() -> !second.isShowing()) || TestHost.waitFor(() -> !second.isShowing()));
        // The dialog that the countdown opens must again be a new instance, not the second dialog
        // shown once more.
        SourceLostDialog third = shownDialog(second);

        View low = third.findViewById(R.id.sourcelost_low_restart_button);
        // The low-quality restart button has to be visible on the third dialog before it can be
        // clicked.
        assertEquals(View.VISIBLE, low.getVisibility());
        low.performClick();
        assertTrue(TestHost.waitFor(() -> loadedUrl(service).endsWith("/files/ch102-480.ts")
                && service.getState() == BranerexMediaService.STATE_PLAYING));
        // 1200 is the same bitrate that QualityPopupTest stores for 480p.
        assertEquals(1200, BranerexApp.instance.getUserPreferences().getBitrate());
    }
}
