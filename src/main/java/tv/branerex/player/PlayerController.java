/*
 * Drives playback of the selected playlist channel. It picks the stream whose bitrate is nearest
 * the saved setting, announces it on the event bus and asks the fragment, through PlayerCallback,
 * to start it. At the same time it asks ChannelInfoLoader for fresh channel data. onStarted and
 * onStopped attach and detach the playlist and loader listeners, while startPlayback and
 * stopPlayback own the core player built on the service's video thread. Selection changes, dialog
 * restarts, quality changes and loader answers all lead into playCurrentStream, and the stopped
 * and connecting flags follow the core player's events.
 */
package tv.branerex.player;

import com.squareup.otto.Bus;
import android.util.Log;
import android.view.SurfaceView;

import androidx.databinding.ObservableBoolean;

import java.util.List;

import timber.log.Timber;

import tv.elvelio.VideoDataThread;
import tv.branerex.BaseViewModel;
import tv.branerex.BranerexApp;
import tv.branerex.UserPreferences;
import tv.branerex.events.GlobalMessageEvent;
import tv.branerex.events.StreamSelectedEvent;
import tv.branerex.dialog.SourceLostDialog;
import tv.branerex.menu.ChoiceItem;
import tv.branerex.player.core.Player;
import tv.branerex.playlist_page.data.PlaylistState;
import tv.branerex.playlist_page.model.Channel;
import tv.branerex.playlist_page.model.Stream;

public class PlayerController extends BaseViewModel implements SourceLostDialog.SourceLostListener {
    /**
     * The core player's callbacks and the fragment's status receiver both set these.
     * onPlayRequested sets both to true, and onFirstFrame and onReleased clear connecting.
     */
    public final ObservableBoolean stopped = new ObservableBoolean(false);
    public final ObservableBoolean connecting = new ObservableBoolean(false);
    private ChannelInfoLoader loader;
    private Bus eventBus;
    private PlayerCallback callback;
    private UserPreferences settings;
    private PlaylistState playlistManager;
    /**
     * startPlayback creates it, and stopPlayback and onStopped drop it. It is null while no video
     * thread is attached, and every use checks for that.
     */
    private tv.branerex.player.core.PlayerController player;
    /**
     * replayingStreams is set while the streams of a nostream answer are played, and
     * fetchedForNewStreams tells that the last fetch was made for such streams.
     */
    private boolean replayingStreams = false;
    private boolean fetchedForNewStreams = false;
    /**
     * Only a selection change is acted on; it restarts playback for the newly selected channel.
     */
    private PlaylistState.StateListener playlistListener = new PlaylistState.StateListener() {
        @Override
        public void onSelectionChanged(int channelId) {
            Timber.tag("player").d("currentChannelIsChanged");
            playCurrentStream();
        }

        @Override
        public void onChannelsChanged() {
        }

        @Override
        public void onGroupChanged() {
        }

        @Override
        public void onEpgUpdated() {
        }

        @Override
        public void onListUpdated() {
        }

        @Override
        public void onPlayingChanged() {
        }
    };

    public PlayerController() {
        loader = new ChannelInfoLoader();
        eventBus = BranerexApp.instance.getEventBus();
        settings = BranerexApp.instance.getUserPreferences();
        playlistManager = BranerexApp.instance.getPlaylistStore();
    }

    /**
     * Announces the stream the settings would choose, without fetching or starting anything. The
     * fragment uses this when the service is already playing.
     */
    public void postCurrentStream() {
        Channel channel = playlistManager.findSelectedChannel();
        if (channel == null) {
            return;
        }
        Stream stream = channel.getStreamNearBitrate(settings.getBitrate());
        if (stream == null) {
            return;
        }
        eventBus.post(new StreamSelectedEvent(channel.getStreams().getStreams(), stream));
    }

    /**
     * A restart from SourceLostDialog plays the same selection again, which also fetches the
     * channel data again.
     */
    @Override
    public void onRestart() {
        playCurrentStream();
    }

    @Override
    public void onLowRestart() {
        Channel channel = playlistManager.findSelectedChannel();
        if (channel == null) {
            return;
        }
        int bitrate = settings.getBitrate();
        List<Stream> streams = channel.getStreams().getStreams();
        // switch to the first stream with a lower bitrate than the current one
        for (int i = 0; i < streams.size(); i++) {
            // When the setting is BITRATE_MAX, the entry at index 1 is skipped; otherwise the
            // first entry in list order with a lower bitrate is taken. If none is lower, the
            // setting stays and the same stream is played again.
            if (bitrate != Stream.BITRATE_MAX || i != 1) {
                if (streams.get(i).getBitrate() < bitrate) {
                    settings.setBitrate(streams.get(i).getBitrate());
                    break;
                }
            }
        }
        playCurrentStream();
    }

    @Override
    public void onStarted() {
        // The playlist and loader listeners are active only between onStarted and onStopped, which
        // removes both.
        playlistManager.addListener(playlistListener);
        loader.setListener(new ChannelInfoLoader.ChannelInfoListener() {
            @Override
            public void onMessage(String text, boolean critical) {
                if (critical) {
                    // A maintenance answer stops the core player before the message is passed on.
                    pausePlayer();
                }
                if (callback != null) {
                    callback.onMessage(text);
                }
            }

            @Override
            public void onStreamsUpdated() {
                // The flag is true only while this synchronous call runs, so only the
                // playCurrentStream made from here sees it.
                replayingStreams = true;
                playCurrentStream();
                replayingStreams = false;
            }
        });
    }

    @Override
    public void onStopped() {
        playlistManager.removeListener(playlistListener);
        loader.setListener(null);
        loader.cancelRequest();
        // The core player is detached here, but unlike stopPlayback its callback is left set.
        if (player != null) {
            player.detach();
            player = null;
        }
    }

    /**
     * Builds a core player on the given video thread and surface with the saved player type. It
     * relays the player's events: size changes and errors go to the PlayerCallback, and play state
     * goes to stopped and connecting.
     */
    public void startPlayback(VideoDataThread dataThread, SurfaceView view) {
        player = new tv.branerex.player.core.PlayerController();
        player.attach(dataThread, settings.getPlayerType(), view);
        player.setCallback(new tv.branerex.player.core.PlayerCallback() {
            @Override
            public void onVideoSizeChanged(int width, int height) {
                if (callback != null) {
                    callback.onVideoSizeChanged(width, height);
                }
                Timber.tag("player").d("videoSizeChange " + width);
            }

            @Override
            public void onReleased() {
                stopped.set(true);
                connecting.set(false);
                Timber.tag("player").d("stopPlaying");
            }

            @Override
            public void onFirstFrame() {
                stopped.set(false);
                connecting.set(false);
                Timber.tag("player").d("startPlaying");
            }

            @Override
            public void onPlayRequested() {
                // Connecting counts as stopped, so both flags stay true until the first frame.
                stopped.set(true);
                connecting.set(true);
                Timber.tag("player").d("startConnecting");
            }

            @Override
            public void onError(Player player, String message) {
                if (callback != null) {
                    callback.onChannelUnavailable(message);
                }
            }
        });
    }

    /**
     * Works with a null player, so it can follow onStopped.
     */
    public void stopPlayback() {
        if (player != null) {
            player.detach();
            player.setCallback(null);
        }
        player = null;
    }

    public void playCurrentStream() {
        Log.e("player", "playCurrentStream");
        Channel channel = playlistManager.findSelectedChannel();
        // An empty GlobalMessageEvent is posted on every call, even when nothing is selected.
        eventBus.post(new GlobalMessageEvent(""));
        if (channel != null) {
            Stream stream = channel.getStreamNearBitrate(settings.getBitrate());
            if (stream != null) {
                // The fetch is asynchronous. If its response replaces the streams,
                // onStreamsUpdated calls back in here and the stream is chosen again. The new
                // stream is asked for once; when that answer too says nostream, its streams are
                // played without asking again, which could go on without end.
                if (!replayingStreams || !fetchedForNewStreams)
                    loader.fetchChannel(channel.getId(), stream.getId());
                // Example: a selection change fetches and leaves this flag false. Its nostream
                // answer calls in with replayingStreams true, so the fetch runs and the flag
                // becomes true. A second nostream answer then skips the fetch, and the next
                // ordinary call fetches again and resets the flag to false.
                fetchedForNewStreams = replayingStreams;
                eventBus.post(new StreamSelectedEvent(channel.getStreams().getStreams(), stream));
                // With no callback only the event is posted, and nothing is started. The program
                // title passed is the one at index 0.
                if (callback != null) {
                    callback.onStartStream(stream.getUrl(), channel.getName(), channel.getProgramTitle(0), channel.getLogoUrl());
                }
            }
        }
    }

    public void setCallback(PlayerCallback callback) {
        this.callback = callback;
    }

    /**
     * If the old and new bitrates resolve to the same URL, only the selection event is posted and
     * playback goes on. Otherwise, or when nothing is selected, playCurrentStream starts playback
     * again.
     */
    public void switchQuality(ChoiceItem item) {
        int prevBitrate = settings.getBitrate();
        // item.bitrate is stored before the comparison, so the setting changes
        // even when playback is not restarted.
        settings.setBitrate(item.bitrate);
        Channel channel = BranerexApp.instance.getPlaylistStore().findSelectedChannel();
        if (channel != null) {
            Stream prevStream = channel.getStreamNearBitrate(prevBitrate);
            Stream stream = channel.getStreamNearBitrate(item.bitrate);
            if (prevStream != null && stream != null) {
                if (prevStream.getUrl().equals(stream.getUrl())) {
                    eventBus.post(new StreamSelectedEvent(channel.getStreams().getStreams(), stream));
                    return;
                }
            }
            playCurrentStream();
            return;
        }
        playCurrentStream();
    }

    /**
     * Ignored until startPlayback has created the core player.
     */
    public void startPlayer(String url) {
        if (player != null) {
            player.play(url);
        }
        Log.e("player", "startPlayer " + player);
    }

    /**
     * Called for critical loader messages and for the service's pause commands.
     */
    public void pausePlayer() {
        if (player != null) {
            player.stop();
        }
    }

    /**
     * PlayerFragment implements this; it forwards onStartStream to the media service and onMessage
     * to the event bus.
     */
    public interface PlayerCallback {
        void onMessage(String text);

        void onChannelUnavailable(String error);

        void onVideoSizeChanged(int width, int height);

        void onStartStream(String url, String channel, String epg, String logo);
    }
}
