package tv.branerex.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ServiceConnection;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.exoplayer2.SimpleExoPlayer;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import tv.branerex.BranerexApp;
import tv.branerex.TestHost;
import tv.branerex.main.MainActivity;
import tv.branerex.player.core.MediaPlayerAdapter;
import tv.branerex.player.core.OpenMaxPlayerAdapter;
import tv.branerex.player.core.Player;
import tv.branerex.player.core.PlayerListener;
import tv.branerex.playlist_page.model.Channel;
import tv.branerex.services.BranerexMediaService;
import tv.branerex.services.NotificationHelper;
import tv.elvelio.video.OpenMaxPlayer;
import tv.elvelio.video.PlayerCallbacks;
import tv.stubs.ShadowOpenMaxPlayer;
import tv.stubs.ShadowVideoDataThread;

/**
 * Job 9: a selected channel is asked for at channeldata.json, handed to the playback service, whose
 * data thread reports first data, and the player of the settings plays the url it broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    /** Starts the stub server and the playback service for this player type of the settings. */
    static BranerexMediaService service(int playerType) throws Exception {
        TestHost.server();
        BranerexApp.instance.getUserPreferences().setPlayerType(playerType);
        BranerexMediaService service = TestHost.service();
        // The standard player's decoder is Robolectric's: it plays what the test registers.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(localUrl(service)), new ShadowMediaPlayer.MediaInfo(1000, 0));
        return service;
    }

    static String localUrl(BranerexMediaService service) {
        return "http://127.0.0.1:" + service.getVideoThread().getHttpPort() + "/";
    }

    static View findText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text))
            return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /** Clicks the channel list's row that shows this text, once the list shows it. */
    static void clickChannel(MainActivity activity, String name) throws Exception {
        row(activity, name).performClick();
    }

    /** The channel list's row that shows this text, once the list shows it. */
    static View row(MainActivity activity, String name) throws Exception {
        ViewGroup list = (ViewGroup) activity.getSupportFragmentManager().findFragmentByTag("playlist_menu").getView();
        assertTrue(TestHost.waitFor(() -> findText(list, name) != null));
        View row = findText(list, name);
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView))
            row = (View) row.getParent();
        return row;
    }

    /** The loaded url of the service's data thread. */
    static String loadedUrl(BranerexMediaService service) {
        ShadowVideoDataThread thread = Shadow.extract(service.getVideoThread());
        return String.valueOf(thread.getLoadedUrl());
    }

    /** The engine inside the Player the video fragment plays through, or null before it has one. */
    static Object engine(MainActivity activity, String field) {
        Object controller = ReflectionHelpers.getField(activity.getSupportFragmentManager().findFragmentByTag("video_fr"), "playerController");
        Object core = ReflectionHelpers.getField(controller, "player");
        return core == null ? null : ReflectionHelpers.getField(ReflectionHelpers.getField(core, "player"), field);
    }

    static Intent lastStatus() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    @Test
    public void selectedChannelGetsItsNewStreamsPlayedAndNotified() throws Exception {
        BranerexMediaService service = service(Player.STANDART_PLAYER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        clickChannel(activity, "Cartoon Box");

        // channeldata.json says nostream and gives new streams: the top one of them is played.
        assertTrue(TestHost.waitFor(() -> loadedUrl(service).endsWith("/files/ch104-new-720.ts")
                && service.getState() == BranerexMediaService.STATE_PLAYING
                && findText(activity.getWindow().getDecorView(), "The channel moved to new streams.") != null));

        Intent play = lastStatus();
        assertEquals(0, play.getIntExtra("branerex_service_status", -1));
        assertEquals(localUrl(service), play.getStringExtra("branerex_service_data"));
        MediaPlayer player = (MediaPlayer) engine(activity, "mediaPlayer");
        ShadowMediaPlayer shadow = shadowOf(player);
        assertEquals(DataSource.toDataSource(localUrl(service)), shadow.getDataSource());
        assertTrue(TestHost.waitFor(() -> shadow.getState() == ShadowMediaPlayer.State.STARTED));

        Notification shown = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(BranerexMediaService.NOTIFICATION_ID);
        assertEquals("Cartoon Box", shown.extras.getString(Notification.EXTRA_TITLE));

        // A server that keeps answering nostream is asked once more for the new stream, no more.
        TestHost.server.keepNoStream(true);
        try {
            int seen = TestHost.server.requests().size();
            clickChannel(activity, "Morning News");
            assertTrue(TestHost.waitFor(() -> loadedUrl(service).endsWith("/files/ch101-720.ts")));
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            List<String> requests = TestHost.server.requests();
            assertEquals(2, requests.subList(seen, requests.size()).stream().filter(r -> r.contains("/101/channeldata.json")).count());
        } finally {
            TestHost.server.keepNoStream(false);
        }
    }

    /** A quick switch on: the answer for the channel left cannot give its streams to the next one. */
    @Test
    public void anEarlierChannelsAnswerDoesNotReachTheNextChannel() throws Exception {
        service(Player.STANDART_PLAYER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View cartoons = row(activity, "Cartoon Box");
        View films = row(activity, "Film Hall");
        int seen = TestHost.server.requests().size();
        cartoons.performClick();
        films.performClick();
        assertTrue(TestHost.waitFor(() -> TestHost.server.requests().subList(seen, TestHost.server.requests().size())
                .stream().anyMatch(r -> r.contains("/103/channeldata.json"))));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        Channel selected = BranerexApp.instance.getPlaylistStore().findSelectedChannel();
        assertEquals(103, selected.getId());
        assertTrue(selected.getStreams().getStreams().get(1).getUrl().endsWith("/files/ch103-720.ts"));
    }

    /**
     * The engines' own faults: a source that cannot be opened is an error, a frame size gives its
     * real ratio, a stopped OpenMax engine is not played again, and a simple notification keeps
     * its intent.
     */
    @Test
    public void enginesReportBadSourcesAndLeaveWhatTheyDestroyed() throws Exception {
        BranerexMediaService service = service(Player.OPEN_MAX_PLAYER);
        List<String> errors = new ArrayList<>();
        PlayerListener listener = new PlayerListener() {
            public void onError(Player player, String message) { errors.add(message); }
            public void onVideoSizeChanged(int width, int height) {}
            public void onStarted() {}
            public void onReleased() {}
        };
        String missing = localUrl(service) + "missing";
        ShadowMediaPlayer.addException(DataSource.toDataSource(missing), new IOException("unreachable"));
        // As on a device, a MediaPlayer throws when prepared without a source.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
        MediaPlayerAdapter media = new MediaPlayerAdapter();
        media.setListener(listener);
        media.play(missing);
        assertEquals(List.of("Ошибка воспроизведения"), errors);

        float[] ratio = {0};
        OpenMaxPlayer frames = new OpenMaxPlayer();
        frames.setListeners(new PlayerCallbacks() {
            public void onVideoSizeChanged(int width, int height, int sarNum, float aspectRatio) { ratio[0] = aspectRatio; }
            public void onPlaying() {}
        }, null);
        frames.updateTextureSize(1920, 1080);
        assertEquals(1920f / 1080, ratio[0], 0.001f);

        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        OpenMaxPlayerAdapter openMax = new OpenMaxPlayerAdapter(service.getVideoThread());
        ShadowOpenMaxPlayer engine = Shadow.extract(ReflectionHelpers.getField(openMax, "player"));
        openMax.play(missing);
        assertTrue(engine.isPlaying());
        openMax.stop();
        openMax.play(missing);
        assertFalse(engine.isPlaying());

        PendingIntent open = PendingIntent.getService(service, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
        assertEquals(open, NotificationHelper.INSTANCE.buildSimpleNotification(service, "Branerex", open).contentIntent);
    }

    /**
     * Each player type of the settings goes through its own adapter: OpenMax reads the service's
     * data thread by its handle, MediaPlayer and ExoPlayer get the broadcast url.
     */
    @Test
    public void eachPlayerTypeReachesItsEngine() throws Exception {
        for (int type : new int[] {Player.OPEN_MAX_PLAYER, Player.STANDART_PLAYER, Player.EXO_PLAYER}) {
            BranerexMediaService service = service(type);
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            MainActivity activity = controller.get();
            assertTrue(TestHost.waitFor(() -> service.getState() == BranerexMediaService.STATE_PLAYING));
            String url = lastStatus().getStringExtra("branerex_service_data");
            assertEquals(service.getStreamUrl(), url);
            if (type == Player.OPEN_MAX_PLAYER) {
                ShadowOpenMaxPlayer openMax = Shadow.extract((OpenMaxPlayer) engine(activity, "player"));
                assertTrue(TestHost.waitFor(openMax::isPlaying));
                assertEquals(service.getVideoThread().getNativeHandle(), openMax.getDataHandle());
            } else if (type == Player.STANDART_PLAYER) {
                ShadowMediaPlayer shadow = shadowOf((MediaPlayer) engine(activity, "mediaPlayer"));
                assertEquals(DataSource.toDataSource(url), shadow.getDataSource());
            } else {
                SimpleExoPlayer exo = (SimpleExoPlayer) engine(activity, "player");
                assertEquals(url, exo.getCurrentMediaItem().playbackProperties.uri.toString());
            }
            controller.pause().stop().destroy();
            service.onDestroy();
        }
    }

    /**
     * Besides the picture: a maintenance channel's message shows in the menu's text line until a
     * channel without one is chosen, and a decoder error shows as a toast.
     */
    @Test
    public void channelMessagesAndPlaybackErrorsReachTheScreen() throws Exception {
        BranerexMediaService service = service(Player.STANDART_PLAYER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View screen = activity.getWindow().getDecorView();
        assertTrue(TestHost.waitFor(() -> service.getState() == BranerexMediaService.STATE_PLAYING));
        clickChannel(activity, "Film Hall");
        assertTrue(TestHost.waitFor(() -> findText(screen, "Maintenance work on this channel.") != null));

        ShadowMediaPlayer.MediaInfo broken = new ShadowMediaPlayer.MediaInfo(1000, 0);
        broken.scheduleErrorAtOffset(1, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(localUrl(service)), broken);
        clickChannel(activity, "Morning News");
        assertTrue(TestHost.waitFor(() -> findText(screen, "Maintenance work") == null && engine(activity, "mediaPlayer") != null
                && shadowOf((MediaPlayer) engine(activity, "mediaPlayer")).getState() == ShadowMediaPlayer.State.STARTED));
        // The decoder's clock runs on the main looper's.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Канал в данный момент недоступен."));
    }

    /**
     * The service keeps playing while the app is away; back in the app, the player is handed the
     * service's url at once, with no new request for the channel and no restart of its stream.
     */
    @Test
    public void backInTheAppThePlayerTakesTheRunningStream() throws Exception {
        BranerexMediaService service = service(Player.STANDART_PLAYER);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(TestHost.waitFor(() -> service.getState() == BranerexMediaService.STATE_PLAYING));
        // The service may disconnect before the stop; the binding ends all the same.
        ServiceConnection connection = ((PlayerFragment) controller.get().getSupportFragmentManager().findFragmentByTag("video_fr")).serviceConnection;
        connection.onServiceDisconnected(null);
        controller.pause().stop();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().contains(connection));
        int requests = TestHost.server.requests().size();
        int sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();

        controller.restart().resume();
        assertTrue(TestHost.waitFor(() -> engine(controller.get(), "mediaPlayer") != null
                && shadowOf((MediaPlayer) engine(controller.get(), "mediaPlayer")).getState() == ShadowMediaPlayer.State.STARTED));
        MediaPlayer player = (MediaPlayer) engine(controller.get(), "mediaPlayer");
        assertEquals(DataSource.toDataSource(service.getStreamUrl()), shadowOf(player).getDataSource());
        assertEquals(sent, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
        assertTrue(TestHost.server.requests().subList(requests, TestHost.server.requests().size()).stream()
                .noneMatch(r -> r.contains("channeldata") || r.contains("/files/")));
    }
}
