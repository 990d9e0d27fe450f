package tv.branerex;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import tv.branerex.services.BranerexMediaService;
import tv.stubs.ShadowVideoDataThread;
import tv.stubs.StubServer;

/**
 * What a device gives the app and Robolectric leaves out: the stub server behind the server
 * address setting, and the playback service that bindService hands out.
 */
public final class TestHost {
    public static StubServer server;

    private TestHost() {
    }

    /**
     * Starts the stub server once per sandbox and points the app at it; call before ApiClient loads.
     */
    public static StubServer server() throws Exception {
        if (server == null) {
            server = StubServer.start(0);
            System.setProperty("branerex.server", server.baseUrl());
        }
        return server;
    }

    /**
     * Creates the playback service as startForegroundService would and lets bindService hand it out.
     * The data engines of earlier tests are stopped first and their last reports run off.
     */
    public static BranerexMediaService service() {
        ShadowVideoDataThread.reset();
        shadowOf(Looper.getMainLooper()).idle();
        BranerexMediaService service = Robolectric.buildService(BranerexMediaService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), BranerexMediaService.class), service.onBind(null));
        return service;
    }

    /**
     * Runs the main looper until the condition holds, for at most 10 s of real time.
     */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
