package tv.branerex.playlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import tv.branerex.BranerexApp;
import tv.branerex.R;
import tv.branerex.TestHost;
import tv.branerex.main.MainActivity;
import tv.branerex.playlist_page.data.PlaylistState;
import tv.stubs.StubServer;

/**
 * Job 2: the playlist load fills the list, restores the saved channel and group, drops ended EPG
 * entries each minute and reloads after the server's interval, also after a stop and start.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistLoadTest {

    @After
    public void restoreServer() {
        TestHost.server.setOverride("interval", null);
        TestHost.server.setOverride("now", null);
        TestHost.server.setOverride("channels", null);
    }

    @Test
    public void loadRestoresSavedChoiceDropsEndedEpgAndReloadsAfterInterval() throws Exception {
        StubServer server = TestHost.server();
        server.setOverride("interval", 120);
        long loadsBefore = playlistRequests(server);
        BranerexApp.instance.getUserPreferences().setCurrentChannelId(103);
        BranerexApp.instance.getUserPreferences().setGroupId(2);
        TestHost.service();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView list = controller.get().findViewById(R.id.recyclerView);
        PlaylistState state = BranerexApp.instance.getPlaylistStore();
        assertTrue(TestHost.waitFor(() -> list.getChildCount() == 2));

        // Group 2 holds channels 3 and 4; the saved channel 103 is the selected one.
        assertEquals("3. Film Hall", text(list.getChildAt(0), 0));
        assertEquals("4. Cartoon Box", text(list.getChildAt(1), 0));
        assertEquals(103, state.getSelectedChannelId());
        assertEquals(2, state.getCurrentGroupId());
        // All channels, the server's two groups and Favourites.
        assertEquals(4, state.getGroups().size());

        // The programme that ended 20 minutes ago drops out with the minute's EPG update.
        assertEquals("Old Western", text(list.getChildAt(0), 1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("Harbour Lights", text(list.getChildAt(0), 1));

        // The next load comes after the server's 120 s interval.
        long first = state.getLastUpdate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(TestHost.waitFor(() -> state.getLastUpdate() != first));
        assertEquals(loadsBefore + 2, playlistRequests(server));

        // After the activity was stopped and started, the reload still arrives and is applied.
        controller.pause().stop();
        controller.restart().resume();
        long second = state.getLastUpdate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        assertTrue(TestHost.waitFor(() -> state.getLastUpdate() != second));
        assertEquals(loadsBefore + 3, playlistRequests(server));
    }

    @Test
    public void missingSavedChannelFallsBackToFirstAndEpgFollowsServerClock() throws Exception {
        // The server's clock runs 40 minutes ahead of the device's.
        TestHost.server().setOverride("now", System.currentTimeMillis() / 1000 + 40 * 60);
        BranerexApp.instance.getUserPreferences().setCurrentChannelId(999);
        TestHost.service();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        assertTrue(TestHost.waitFor(() -> list.getChildCount() == 4));

        // Channel 999 is not in the playlist, so the first channel is selected.
        assertEquals(101, BranerexApp.instance.getPlaylistStore().getSelectedChannelId());
        assertTrue(list.getChildAt(0).hasFocus());

        // By the server's clock "Morning Report" (until 30 minutes from the device's now) has
        // ended too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("Weather", text(list.getChildAt(0), 1));
    }

    @Test
    public void aChannelWithoutStreamsProgrammesOrGroupsIsListed() throws Exception {
        TestHost.server().setOverride("channels", new JSONArray().put(new JSONObject().put("id", 7).put("number", 7).put("name", "Bare")));
        TestHost.service();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        assertTrue(TestHost.waitFor(() -> list.getChildCount() == 1));
        assertEquals("7. Bare", text(list.getChildAt(0), 0));
    }

    /**
     * The playlist requests the server has seen in this test run.
     */
    private static long playlistRequests(StubServer server) {
        return server.requests().stream().filter(r -> r.contains("/playlist.json")).count();
    }

    /**
     * The index-th text of a channel row: 0 is "N. name", 1 the current programme.
     */
    static String text(View row, int index) {
        int seen = 0;
        for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) {
            View child = ((ViewGroup) row).getChildAt(i);
            if (child instanceof TextView && seen++ == index) {
                return ((TextView) child).getText().toString();
            }
        }
        return null;
    }
}
