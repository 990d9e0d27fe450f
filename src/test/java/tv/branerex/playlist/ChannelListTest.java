package tv.branerex.playlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tv.branerex.BranerexApp;
import tv.branerex.R;
import tv.branerex.TestHost;
import tv.branerex.main.MainActivity;
import tv.stubs.StubServer;

/**
 * Job 4: the channel rows show "N. name", logo and programme, the list moves to the current
 * channel, and clicking a row selects and plays it.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelListTest {

    @Test
    public void rowsShowChannelsListGoesToCurrentAndClickSelectsAndPlays() throws Exception {
        StubServer server = TestHost.server();
        BranerexApp.instance.getUserPreferences().setCurrentChannelId(104);
        TestHost.service();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        assertTrue(TestHost.waitFor(() -> list.getChildCount() == 4));

        View first = list.getChildAt(0);
        assertEquals("1. Morning News", PlaylistLoadTest.text(first, 0));
        // Until the first minute's EPG update the row shows the playlist's first programme.
        assertEquals("Night Bulletin", PlaylistLoadTest.text(first, 1));
        // The logo is requested through Picasso.
        assertSame(Picasso.get(), ((ImageView) ((ViewGroup) first).getChildAt(1)).getTag());

        // The list went to the saved channel 104, the fourth row, and marks it.
        assertTrue(list.getChildAt(3).hasFocus());
        assertEquals(View.VISIBLE, marker(list.getChildAt(3)));

        // A click on row 2 selects channel 102, moves the mark and asks the server for its
        // streams.
        int requestsBefore = server.requests().size();
        list.getChildAt(1).performClick();
        assertTrue(TestHost.waitFor(() -> server.requests().stream().skip(requestsBefore)
                .anyMatch(r -> r.contains("/102/channeldata.json"))));
        assertEquals(102, BranerexApp.instance.getPlaylistStore().getSelectedChannelId());
        assertEquals(View.VISIBLE, marker(list.getChildAt(1)));
        assertEquals(View.GONE, marker(list.getChildAt(3)));

        // The list's view is made anew when its fragment is detached and attached again.
        Fragment playlist = activity.getSupportFragmentManager().findFragmentByTag("playlist_menu");
        activity.getSupportFragmentManager().beginTransaction().detach(playlist).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(playlist).commitNow();
        RecyclerView again = activity.findViewById(R.id.recyclerView);
        assertTrue(TestHost.waitFor(() -> again.getChildCount() == 4));
    }

    private static int marker(View row) {
        return ((ViewGroup) row).getChildAt(0).getVisibility();
    }
}
