/*
 * Drives MainActivity through its settings popup and checks what each dialog changes in views,
 * shared preferences and the stub server. Each test begins with start(), which readies the stub
 * server and the playback service before building the activity. The helpers then click through the
 * menu and read back the latest dialog Robolectric recorded. The settings test traps process exit
 * with a security manager so it can see the restart intent. The feedback test stops the stub
 * server and restarts it on the same port to make a send fail.
 */
package tv.branerex.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.net.URI;
import java.security.Permission;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tv.branerex.BranerexApp;
import tv.branerex.R;
import tv.branerex.SplashActivity;
import tv.branerex.TestHost;
import tv.branerex.main.MainActivity;
import tv.stubs.StubServer;

/**
 * Jobs 14-17: the dialogs of the menu's settings popup (settings, send message, about), picture in
 * picture on leaving the app, and the one-time version notice.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class MenuDialogsTest {

    /**
     * Set by start() and read by the helpers that look up views and started intents.
     */
    private MainActivity activity;

    /**
     * Leaves the activity set up and resumed, and returns the controller for tests that need
     * lifecycle steps such as userLeaving.
     */
    private ActivityController<MainActivity> start() throws Exception {
        TestHost.server();
        TestHost.service();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        return controller;
    }

    private static void click(View view) {
        view.performClick();
        // Idles the main looper so that work the click posts, such as showing a dialog or popup,
        // runs before the test checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the menu's settings popup and clicks one of its items; returns the dialog it shows. */
    private Dialog openFromSettingsPopup(int item) {
        click(activity.findViewById(R.id.toggleTwo));
        click(activity.findViewById(item));
        // getLatestDialog returns the last dialog shown anywhere in the sandbox, so the isShowing
        // check makes sure it is the one just opened and not an older, closed one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * Reads the app's own preference files, so each setting a dialog saves can be checked by its
     * key.
     */
    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Test
    public void settingsApplySizesSaveChoicesAndRestartIntoLauncher() throws Exception {
        start();
        TextView menuLabel = activity.findViewById(R.id.menuSettings);
        // The label size and panel width taken before any change are the 100 % baseline that the
        // later percent checks scale from.
        float textSize = menuLabel.getTextSize();
        View menuPanel = activity.findViewById(R.id.menuPanel);
        int menuWidth = menuPanel.getLayoutParams().width;

        Dialog dialog = openFromSettingsPopup(R.id.menuSettings);
        assertTrue(dialog instanceof SettingsDialog);

        // One step up goes from 100 % to 110 %, so a 20 px label should become 22 px, within half
        // a pixel.
        click(dialog.findViewById(R.id.textSizeAdd));
        assertEquals("110 %", ((EditText) dialog.findViewById(R.id.textSizeText)).getText().toString());
        assertEquals(textSize * 1.1f, menuLabel.getTextSize(), 0.5f);
        assertEquals(110, prefs("interface_size").getInt("text_size", 0));

        // Menu size is kept apart from text size. One step down from 100 % gives 90 %, and the
        // panel width must equal the menu size the app stores.
        click(dialog.findViewById(R.id.menuSizeMinus));
        assertEquals("90 %", ((EditText) dialog.findViewById(R.id.menuSizeText)).getText().toString());
        assertEquals(90, prefs("interface_size").getInt("menu_size", 0));
        assertEquals(BranerexApp.instance.getInterfaceSize().menuSize.get(), menuPanel.getLayoutParams().width);
        // For a 300 px panel, 90 % is 270 px; the one-pixel tolerance covers rounding to an
        // integer width.
        assertEquals(menuWidth * 0.9f, menuPanel.getLayoutParams().width, 1f);

        // The audio-only choice is stored as 2 under PlayingTypeAfterHideApp.
        click(dialog.findViewById(R.id.play_audio));
        assertEquals(2, prefs("UserInfo").getInt("PlayingTypeAfterHideApp", -1));

        // Choosing this player both saves type 3 and raises a confirmation alert, which is read
        // back as the latest AlertDialog.
        click(dialog.findViewById(R.id.setting_exoPlayer));
        assertEquals(3, prefs("UserInfo").getInt("branerex_player_type_2", -1));
        AlertDialog restart = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(restart.isShowing());

        // "Yes" starts the launcher and then ends the process, which this guard turns into an
        // exception.
        SecurityManager previous = System.getSecurityManager();
        // checkPermission is left empty so that installing and later removing this manager, and
        // every other check, pass; only checkExit throws.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // Throwing here keeps System.exit from ending the test JVM.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            click(restart.getButton(AlertDialog.BUTTON_POSITIVE));
            // Reached only if the click never tried to exit.
            fail("the app did not end its process");
        } catch (SecurityException expected) {
        } finally {
            // Puts the earlier manager back even when the click or the assertion fails, so later
            // tests run without this guard.
            System.setSecurityManager(previous);
        }
        // The launcher intent is started before the exit attempt, so it is recorded even though
        // the process never ended.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void leavingTheAppEntersPictureInPictureOnlyWhenChosen() throws Exception {
        // Declares picture-in-picture support before start, so the first userLeaving shows that
        // the default setting alone keeps the activity in full screen.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true);
        ActivityController<MainActivity> controller = start();
        // userLeaving runs the activity's onUserLeaveHint, as leaving by the Home key would.
        controller.userLeaving();
        assertFalse(activity.isInPictureInPictureMode());

        Dialog dialog = openFromSettingsPopup(R.id.menuSettings);
        click(dialog.findViewById(R.id.play_picture_in_picture));
        // Closing the dialog leaves the menu showing, so the later GONE check shows that entering
        // picture in picture hides it.
        dialog.dismiss();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.menuPanel).getVisibility());

        controller.userLeaving();
        // Idles so work posted while leaving runs before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isInPictureInPictureMode());
        assertEquals(View.GONE, activity.findViewById(R.id.menuPanel).getVisibility());
    }

    @Test
    public void sendMessageRefusesBadInputPostsFeedbackAndReportsFailure() throws Exception {
        start();
        // start() has already made the server; this call returns that same instance, whose
        // feedback log the test reads.
        StubServer server = TestHost.server();
        Dialog dialog = openFromSettingsPopup(R.id.menuSendMessage);
        EditText email = dialog.findViewById(R.id.email);
        EditText text = dialog.findViewById(R.id.text);
        ((EditText) dialog.findViewById(R.id.name)).setText("Viewer");

        // Each bad case keeps the other field valid, so each error message is tied to a single
        // rule.
        email.setText("not-an-email");
        text.setText("Channel 3 stutters");
        click(dialog.findViewById(R.id.send_message_button));
        // getError returns a CharSequence; String.valueOf compares its text and gives "null" when
        // no error is set.
        assertEquals("Не правильный email адрес", String.valueOf(email.getError()));
        email.setText("viewer@example.com");
        text.setText("");
        click(dialog.findViewById(R.id.send_message_button));
        // Once the email is valid, the next send must clear its error.
        assertNull(email.getError());
        assertEquals("Вы забыли ввести текст", String.valueOf(text.getError()));
        // Neither refused send may reach the server.
        assertTrue(server.feedback().isEmpty());

        text.setText("Channel 3 stutters");
        click(dialog.findViewById(R.id.send_message_button));
        // The send completes asynchronously, so waitFor keeps idling the looper until the dialog
        // closes, for at most 10 s.
        assertTrue(TestHost.waitFor(() -> !dialog.isShowing()));
        assertEquals("Спасибо! Ваше сообщение успешно отправлено.", ShadowToast.getTextOfLatestToast());
        // The first recorded post, since neither earlier attempt got through.
        Map<String, String> sent = server.feedback().get(0);
        assertEquals("Viewer", sent.get("name"));
        assertEquals("viewer@example.com", sent.get("email"));
        assertEquals("Channel 3 stutters", sent.get("text"));
        // Besides the user's fields, the post carries the app's version code and brand.
        assertEquals("93", sent.get("app-version_code"));
        assertEquals("branerex", sent.get("brand"));

        // A fresh dialog where only the text is set; the checks below look only at failure
        // handling.
        Dialog again = openFromSettingsPopup(R.id.menuSendMessage);
        ((EditText) again.findViewById(R.id.text)).setText("Hello");
        // An HTTP error status is a failure too: the dialog stays and the toast tells of it.
        server.failNext(500);
        // failNext(500) makes the stub answer this one post with status 500.
        click(again.findViewById(R.id.send_message_button));
        assertTrue(TestHost.waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("Ошибка: HTTP 500")));
        assertTrue(again.isShowing());
        // The port is kept so that a new server can take the same address after stop, because the
        // app's server address was fixed when ApiClient loaded.
        int port = URI.create(server.baseUrl()).getPort();
        server.stop();
        try {
            // With nothing listening, the post fails at the connection, and the toast must still
            // start with the error prefix while the dialog stays open.
            click(again.findViewById(R.id.send_message_button));
            assertTrue(TestHost.waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("Ошибка: ")));
            assertTrue(again.isShowing());
        } finally {
            // Replaces the shared server even if an assertion fails, so later tests in this
            // sandbox still reach a live one.
            TestHost.server = StubServer.start(port);
        }
    }

    @Test
    public void versionNoticeShowsOnceAndAboutShowsNameAndVersion() throws Exception {
        // On the first start, the version notice is the latest dialog shown.
        start();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice instanceof VersionDialog);
        assertTrue(notice.isShowing());
        assertEquals("Version 5.1.1", ((TextView) notice.findViewById(R.id.ver)).getText().toString());
        click(notice.findViewById(R.id.config_close_button));
        assertFalse(notice.isShowing());

        // A second start must not show the notice again, so the latest dialog is still the closed
        // notice.
        start();
        assertEquals(notice, ShadowDialog.getLatestDialog());

        Dialog about = openFromSettingsPopup(R.id.menuAbout);
        assertTrue(about instanceof AboutDialog);
        // The about dialog is cast to AlertDialog so its title and message can be read through its
        // shadow.
        assertEquals("Branerex TV", shadowOf((AlertDialog) about).getTitle().toString());
        assertEquals("5.1.1", shadowOf((AlertDialog) about).getMessage().toString());
    }
}
