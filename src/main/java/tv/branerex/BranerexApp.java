/*
 * Application object that starts crash reporting before anything else. In onCreate it publishes
 * itself as a static instance, installs a Timber tree that discards logs and sets a Picasso
 * singleton backed by a disk HTTP cache. It also hands out shared services: event bus, interface
 * size, playlist state and user preferences. Each is created on first request and the same object
 * is returned afterwards.
 */
package tv.branerex;

import android.content.Context;

import androidx.multidex.MultiDexApplication;

import com.squareup.otto.Bus;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import org.acra.ACRA;
import org.acra.config.ConfigurationBuilder;

import tv.branerex.playlist_page.data.PlaylistState;

public class BranerexApp extends MultiDexApplication {
    /**
     * Assigned in onCreate, so it reads null before that runs.
     */
    public static BranerexApp instance;

    private UserPreferences userPreferences;
    private PlaylistState playlistStore;
    private InterfaceSize interfaceSize;
    private Bus eventBus;

    public BranerexApp() {
        this.userPreferences = null;
        this.playlistStore = null;
        this.interfaceSize = null;
        this.eventBus = null;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext so reporting is set up before onCreate; any exception from the
        // setup is swallowed so startup continues.
        try {
            ACRA.init(this,
                    new ConfigurationBuilder(this)
                            .setLogcatArguments("-t", "1000", "-v", "time")
                            .setFormUri("https://crash.example/crash?app=1")
                            .build());
        } catch (Exception e) {}
    }

    /**
     * Like the three getters below, this builds its object on the first call and returns that same
     * object on later calls.
     */
    public Bus getEventBus() {
        if (this.eventBus == null) {
            this.eventBus = new Bus();
        }
        return this.eventBus;
    }

    public InterfaceSize getInterfaceSize() {
        if (this.interfaceSize == null) {
            this.interfaceSize = new InterfaceSize(this.getApplicationContext());
        }
        return this.interfaceSize;
    }

    public PlaylistState getPlaylistStore() {
        if (this.playlistStore == null) {
            this.playlistStore = new PlaylistState();
        }
        return this.playlistStore;
    }

    public UserPreferences getUserPreferences() {
        if (this.userPreferences == null) {
            this.userPreferences = new UserPreferences(this.getApplicationContext());
        }
        return this.userPreferences;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        BranerexApp.instance = this;
        timber.log.Timber.plant(new NoOpLogTree());

        // Created eagerly here, so getInterfaceSize only takes its lazy branch if it is called
        // before onCreate.
        this.interfaceSize = new InterfaceSize(this.getApplicationContext());

        this.initDefaults();

        final Picasso.Builder builder = new Picasso.Builder(this);
        // The disk cache lives in the app cache directory and is capped at 10,000,000 bytes, about
        // 10 MB.
        builder.downloader(new OkHttp3Downloader(this.getCacheDir(), 10000000L));
        // Picasso throws if a singleton already exists, so this must run before any code asks
        // Picasso for its default instance.
        Picasso.setSingletonInstance(builder.build());
    }

    private void initDefaults() {
    }

    /**
     * log has an empty body, so whatever reaches this tree is dropped.
     */
    private static class NoOpLogTree extends timber.log.Timber.Tree {

        @Override
        protected void log(int priority, String tag, String message, Throwable t) {}
    }
}
