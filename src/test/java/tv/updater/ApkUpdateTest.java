/*
 * Exercises ApkUpdateActivity and its fragment's data-binding views under Robolectric. open builds
 * a plain caller activity, launches the update screen through launchWithExtras and builds a real
 * activity from the started intent. Each test first sets the storage permission with grant, then
 * polls the binding's buttons, status text and progress bar through TestHost.waitFor, and
 * awaitInstaller waits for and checks the ACTION_INSTALL_PACKAGE intent that ends a good download.
 * Files come from the stub server or, in the retry test, from a port that has no listener until a
 * late StubServer takes it over.
 */
package tv.updater;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProviders;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Map;

import kotlinx.coroutines.Job;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import tv.branerex.TestHost;
import tv.stubs.StubServer;
import tv.updater.apkupdate.ApkUpdateFragmentBinding;
import tv.updater.apkupdate2.ApkUpdateFragment;
import tv.updater.apkupdate2.UpdateViewModel;

/**
 * Job 20: the update screen downloads the APK with progress and hands it to the installer, shows
 * errors with a retry button, and asks for the storage permission.
 */
@RunWith(RobolectricTestRunner.class)
public class ApkUpdateTest {

    /** Each test has new storage folders, which FileProvider must not take from its cache. */
    @After
    public void clearFileProviderCache() {
        // sCache is FileProvider's private static map of path strategies keyed by authority; left
        // filled, it would keep the roots of the previous test's folders, and URIs for files in
        // the new folders could not be built.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /**
     * Opens the update screen for the url as MainActivity's update dialog does; public folders lie
     * in external storage, as on a device.
     */
    private static ActivityController<ApkUpdateActivity> open(String url) {
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ApkUpdateActivity.launchWithExtras(caller, url, "HomeActivity");
        // The update screen is built from the exact intent launchWithExtras started, so it gets
        // the url and caller name as extras, and setup drives it through create, start and resume.
        return Robolectric.buildActivity(ApkUpdateActivity.class, shadowOf(caller).getNextStartedActivity()).setup();
    }

    private static ApkUpdateFragmentBinding binding(ApkUpdateActivity activity) {
        // getBinding returns the binding attached to the fragment's root view, or null if that
        // view was not inflated through data binding.
        return DataBindingUtil.getBinding(activity.getUpdateFragment().getView());
    }

    private static Intent awaitInstaller(ApkUpdateActivity activity) throws Exception {
        // The intent is peeked while waiting so the wait does not use it up, and only then taken
        // off the queue. The authority check shows the APK is handed over as a content URI from
        // the app's FileProvider.
        assertTrue(TestHost.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        assertEquals("tv.branerex.provider", install.getData().getAuthority());
        return install;
    }

    private static void grant(boolean granted) {
        // Robolectric's application shadow answers permission checks from these grant and deny
        // sets, so each test picks which case the screen sees.
        if (granted)
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        else
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void downloadEndsInInstallerIntent() throws Exception {
        String url = TestHost.server().baseUrl() + "/files/app.apk";
        grant(true);
        ApkUpdateActivity activity = open(url).get();
        ApkUpdateFragmentBinding b = binding(activity);
        // A visible progress bar straight after setup shows that the download starts while the
        // screen opens.
        assertEquals(View.VISIBLE, b.progressBar.getVisibility());
        // The update button's resetAndStop stops the running download before it asks for a new one.
        UpdateViewModel vm = ViewModelProviders.of(activity.getUpdateFragment()).get(UpdateViewModel.class);
        // downloadJob is a private field read by reflection; the job is captured before
        // resetAndStop so the check applies to that very job and not to one started afterwards.
        Job running = ReflectionHelpers.getField(vm, "downloadJob");
        vm.resetAndStop();
        assertTrue(running.isCancelled());

        // The installer intent still arrives after that cancellation, with progress at 100 and
        // read access granted on the URI.
        Intent install = awaitInstaller(activity);
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals(100, b.progressBar.getProgress());
        // The saved file's path comes from the fragment's arguments under the ArgFilePath key, and
        // its bytes must equal the stub data file byte for byte.
        File saved = new File(activity.getUpdateFragment().getArguments().getString(ApkUpdateFragment.Companion.getArgFilePath()));
        assertArrayEquals(Files.readAllBytes(new File("stubs/data/files/app.apk").toPath()), Files.readAllBytes(saved.toPath()));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void errorsShowRetryAndRetryDownloadsAgain() throws Exception {
        StubServer server = TestHost.server();
        grant(true);
        ApkUpdateFragmentBinding missing = binding(open(server.baseUrl() + "/files/none.apk").get());
        // A missing file ends with the retry button shown, the status naming 404 and the progress
        // bar gone.
        assertTrue(TestHost.waitFor(() -> missing.thirdButton.getVisibility() == View.VISIBLE));
        assertTrue(missing.statusText.getText().toString().contains("404"));
        assertEquals(View.GONE, missing.progressBar.getVisibility());

        // Binding port 0 and closing the socket at once yields a port with no listener, so this
        // download fails to connect; the same port is given to StubServer.start later so that the
        // retry can succeed.
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        ApkUpdateActivity activity = open("http://127.0.0.1:" + port + "/files/app.apk").get();
        ApkUpdateFragmentBinding b = binding(activity);
        assertTrue(TestHost.waitFor(() -> b.thirdButton.getVisibility() == View.VISIBLE));
        assertTrue(b.statusText.getText().toString().startsWith("Error connect to server."));

        StubServer late = StubServer.start(port);
        try {
            // thirdButton is the retry button: after the click it hides again, progress shows, and
            // the download reaches the installer.
            b.thirdButton.performClick();
            assertTrue(TestHost.waitFor(() -> b.thirdButton.getVisibility() == View.GONE));
            assertEquals(View.VISIBLE, b.progressBar.getVisibility());
            awaitInstaller(activity);
        } finally {
            // The late server is stopped even when an assertion fails, freeing its port.
            late.stop();
        }
    }

    @Test
    public void withoutPermissionPromptErrorSettingsThenDownloadOnReturn() throws Exception {
        String url = TestHost.server().baseUrl() + "/files/app.apk";
        grant(false);
        ActivityController<ApkUpdateActivity> controller = open(url);
        ApkUpdateActivity activity = controller.get();
        ApkUpdateFragmentBinding b = binding(activity);
        // Without the permission the screen does not download; it shows an explanation and
        // firstButton.
        assertTrue(TestHost.waitFor(() -> b.firstButton.getVisibility() == View.VISIBLE));
        assertEquals(activity.getString(R.string.update_information_before_start_download_update), b.statusText.getText().toString());

        b.firstButton.performClick();
        // Robolectric records the permission request instead of showing a system prompt, so the
        // test delivers the denial itself through onRequestPermissionsResult.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        // Takes one started intent, if any, off the queue so that the next one read after the
        // click is the settings intent.
        shadowOf(activity).getNextStartedActivity();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(TestHost.waitFor(() -> b.fourthButton.getVisibility() == View.VISIBLE));
        assertEquals(activity.getString(R.string.update_error_write_permition_disable), b.statusText.getText().toString());

        // fourthButton opens the app's details page in settings, addressed by a package: URI.
        b.fourthButton.performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getData().toString());

        // Pausing, stopping and restarting the activity stands for a return from settings; with
        // the permission now granted, the download begins on return and ends in the installer
        // intent.
        controller.pause().stop();
        grant(true);
        controller.restart().start().resume();
        awaitInstaller(activity);
    }
}
