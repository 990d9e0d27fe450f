/*
 * Keeps the shared PlaylistState current by reloading the playlist on a timer and refreshing
 * programme data every minute. Each successful load is first checked against the app's version
 * code. Then its alert, clock offset, channels and groups are applied, and on the first load the
 * starting channel and group come from preferences. The next reload is scheduled from the interval
 * the server returned. start and stop go in pairs: stop drops all timers and loader listeners, and
 * start restores them.
 */
package tv.branerex.playlist_page.data;

import android.os.Handler;

import tv.branerex.DeviceInfo;
import tv.branerex.BranerexApp;
import tv.branerex.UserPreferences;
import tv.branerex.playlist_page.model.Channel;

public class PlaylistUpdater {
    private PlaylistState state;
    private PlaylistLoader loader;
    /**
     * Two hours until a load supplies the server's interval.
     */
    private long intervalMs = 2*60*60*1000;
    private UpdaterListener listener;
    private PlaylistLoader.LoaderListener loaderListener;

    private UserPreferences settings = BranerexApp.instance.getUserPreferences();
    private Handler pollHandler = new Handler();
    private Handler refreshHandler = new Handler();

    private Runnable pollTask;
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            loader.load();
        }
    };

    public PlaylistUpdater() {
        loader = new PlaylistLoader();
        state = BranerexApp.instance.getPlaylistStore();

        loader.addListener(loaderListener = new PlaylistLoader.LoaderListener() {
            @Override
            public void onError(String message) {
                if (listener != null)
                    listener.onError(message);
            }

            @Override
            public void onLoaded() {
                if (DeviceInfo.getVersionCode() < loader.getVersion()) {
                    if (listener != null)
                        listener.onOutdated();
                    // Returning here also skips scheduling the next reload, so no further playlist
                    // load is posted.
                    return;
                }

                if (!loader.getAlert().isEmpty())
                    if (listener != null)
                        listener.onAlert(loader.getAlert());

                settings.setShift(loader.getServerTimeOffset());

                state.update(loader.getChannels(), loader.getGroups());

                // Nothing is selected until the first load, so -1 marks it.
                boolean firstUpdate = state.getSelectedChannelId() == -1;
                if (firstUpdate) {
                    int initChannelId = BranerexApp.instance.getUserPreferences().getCurrentChannelId();
                    boolean containsChannel = false;
                    for (Channel channel : loader.getChannels()) {
                        if (channel.getId() == initChannelId) {
                            containsChannel = true;
                            break;
                        }
                    }

                    // The saved channel is kept if it is present; otherwise the first channel is
                    // used, and with no channels at all the saved id stays.
                    if (!containsChannel && !loader.getChannels().isEmpty())
                        initChannelId = loader.getChannels().get(0).getId();

                    state.selectChannel(initChannelId);
                    // The group is restored from preferences after the selection is made.
                    state.setGroup(BranerexApp.instance.getUserPreferences().getGroupId());

                    if (listener != null)
                        listener.onUpdated();
                }

                intervalMs = loader.getIntervalMs();
                // Each successful load posts the next one.
                refreshHandler.postDelayed(refreshTask, intervalMs);
            }
        });

        pollTask = new Runnable() {
            @Override
            public void run() {
                state.updateEpg(loader.getServerTimeOffset());
                pollHandler.postDelayed(pollTask, 60*1000);
            }
        };
    }

    public void refreshNow(){
        loader.load();
    }

    public void setListener(UpdaterListener listener) {
        this.listener = listener;
    }

    public void start() {
        // stop() clears the loader's listeners, so this updater registers its own again.
        loader.clearListeners();
        loader.addListener(loaderListener);
        // Time left until a reload is due: a load 30 minutes ago with a 2-hour interval gives 90
        // minutes. With no load yet, lastUpdate is 0, the result is negative and loading starts at
        // once.
        long interval = state.getLastUpdate() + intervalMs - System.currentTimeMillis();
        if (interval <= 0)
            loader.load();
        else
            refreshHandler.postDelayed(refreshTask, interval);
        // Programme data refreshes every 60 seconds, and the task posts itself again each time.
        pollHandler.postDelayed(pollTask, 60*1000);
    }

    public void stop() {
        pollHandler.removeCallbacks(pollTask);
        refreshHandler.removeCallbacks(refreshTask);
        loader.clearListeners();
        // Listeners are cleared first, so the failure Retrofit reports for a cancelled call
        // reaches no one.
        loader.cancel();
    }

    public static interface UpdaterListener {
        void onOutdated();
        void onAlert(String message);
        void onError(String message);
        void onUpdated();
    }
}
