/*
 * Checks the playing channel's quality buttons and what choosing each one does. The test opens the
 * left menu's quality row and reads each button's label, with a star on the checked one. It then
 * picks the stream already playing, which only stores its bitrate, and then a lower stream, which
 * reloads the data thread.
 */
package tv.branerex.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.branerex.player.PlaybackTest.findText;
import static tv.branerex.player.PlaybackTest.loadedUrl;
import static tv.branerex.player.PlaybackTest.service;

import android.view.ViewGroup;
import android.widget.ToggleButton;


import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tv.branerex.BranerexApp;
import tv.branerex.R;
import tv.branerex.TestHost;
import tv.branerex.main.MainActivity;
import tv.branerex.player.core.Player;
import tv.branerex.services.BranerexMediaService;

/**
 * Job 11: the quality popup lists Max and each stream of the playing channel; choosing one plays
 * that stream and stores its bitrate.
 */
@RunWith(RobolectricTestRunner.class)
public class QualityPopupTest {

    /**
     * Reads the row's buttons in order and adds "*" to the checked one, so a Max button that is
     * checked reads "Max*". Each child is cast to ToggleButton, so any other kind of child makes
     * this throw.
     */
    private static List<String> labels(ViewGroup row) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) {
            ToggleButton button = (ToggleButton) row.getChildAt(i);
            labels.add(button.getText() + (button.isChecked() ? "*" : ""));
        }
        return labels;
    }

    @Test
    public void choosingAStreamPlaysItAndStoresItsBitrate() throws Exception {
        BranerexMediaService service = service(Player.STANDART_PLAYER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(TestHost.waitFor(() -> service.getState() == BranerexMediaService.STATE_PLAYING));
        ViewGroup menu = (ViewGroup) activity.getSupportFragmentManager().findFragmentByTag("left_menu").getView();
        // Clicking toggleThree brings up the row of quality buttons that the later lookups search.
        menu.findViewById(R.id.toggleThree).performClick();

        // The text "480p" is found anywhere in the menu, and its parent is taken as the row
        // holding every quality button.
        ViewGroup row = (ViewGroup) findText(menu, "480p").getParent();
        assertEquals(List.of("Max*", "720p", "480p", "360p"), labels(row));

        // 720p is the file Max plays: its bitrate is stored and the stream keeps running.
        int sent = shadowOf(activity.getApplication()).getBroadcastIntents().size();
        findText(row, "720p").performClick();
        TestHost.waitFor(() -> true);
        // 2500 is the bitrate stored for 720p.
        assertEquals(2500, BranerexApp.instance.getUserPreferences().getBitrate());
        assertEquals(sent, shadowOf(activity.getApplication()).getBroadcastIntents().size());
        // The check moves from Max to 720p even though the played url stays the same.
        assertEquals(List.of("Max", "720p*", "480p", "360p"), labels(row));

        findText(row, "480p").performClick();

        // The 480p choice must reach the service: the data thread loads the 480 file and the
        // service is playing again.
        assertTrue(TestHost.waitFor(() -> loadedUrl(service).endsWith("/files/ch101-480.ts")
                && service.getState() == BranerexMediaService.STATE_PLAYING));
        // 1200 replaces the 2500 stored by the 720p click.
        assertEquals(1200, BranerexApp.instance.getUserPreferences().getBitrate());
        assertEquals(List.of("Max", "720p", "480p*", "360p"), labels(row));
    }
}
