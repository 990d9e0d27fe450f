/*
 * Exercises the main screen end to end: keys, clicks, touches and bus events go into MainActivity,
 * and the test reads back views, the playlist state and shared preferences. start() readies the
 * stub server and the playback service, then waits until a channel is selected and the list has
 * rows. Most helpers find views by id, but some reach children of the root layout or the left bar
 * by position, so they depend on layout order. Time moves by idling the main looper for set spans
 * of fake time, which is how the hide timers, overlays and number entry are checked. One test
 * checks MenuViewModel directly, with no activity.
 */
package tv.branerex.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import tv.branerex.BranerexApp;
import tv.branerex.R;
import tv.branerex.TestHost;
import tv.branerex.events.ChangeEvent;
import tv.branerex.events.MenuTimerEvent;
import tv.branerex.main.MainActivity;
import tv.branerex.playlist_page.data.PlaylistState;
import tv.branerex.utils.bus.StopHideMenuTimer;

/**
 * Jobs 1 (menu auto-hide), 5, 6, 7, 8, 12, 13, 18 and 19 through MainActivity against the stub
 * server: what the user does with keys, clicks and touches, and what the screen then shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class MainScreenTest {

    /**
     * Set by start(), or by the volume test's own controller; the view helpers read through it.
     */
    private MainActivity activity;


    private MainActivity start() throws Exception {
        TestHost.server();
        TestHost.service();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // -1 means no channel is selected yet; both the selection and the first rows appear only
        // after the playlist loads from the stub server.
        assertTrue(TestHost.waitFor(() -> state().getSelectedChannelId() != -1 && rows().getChildCount() > 0));
        return activity;
    }

    /**
     * Read from the application rather than the activity, so it reflects selections made from any
     * screen.
     */
    private static PlaylistState state() {
        return BranerexApp.instance.getPlaylistStore();
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
    }

    private static void idle(long ms) {
        // idleFor advances the looper's fake clock, so a 15 s timer fires without 15 s of real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private RecyclerView rows() {
        return view(R.id.recyclerView);
    }

    /** The children of activity_main's root, in layout order. */
    private View mainChild(int index) {
        // The menu panel's parent is the root, and the indexes 4 to 7 used below follow its child
        // order.
        return ((ViewGroup) view(R.id.menuPanel).getParent()).getChildAt(index);
    }

    private View channelOverlay() {
        return mainChild(4);
    }

    private TextView channelNumber() {
        return (TextView) mainChild(5);
    }

    private View volumeOverlay() {
        return mainChild(6);
    }

    private View noConnection() {
        return mainChild(7);
    }

    private void press(int keyCode) {
        // Both down and up are sent, since some handling happens on release; the hide-timer test
        // relies on the release restarting the countdown.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        idle(0);
    }

    private boolean menuShown() {
        return view(R.id.menuPanel).getVisibility() == View.VISIBLE;
    }

    private static String texts(View v) {
        // Each text ends with a bar, and the texts of nested groups are joined depth first in
        // child order.
        if (v instanceof TextView)
            return ((TextView) v).getText() + "|";
        StringBuilder s = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                s.append(texts(((ViewGroup) v).getChildAt(i)));
        return s.toString();
    }

    private String rowTexts() {
        idle(0);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < rows().getChildCount(); i++)
            s.append(texts(rows().getChildAt(i)).split("\\|", 2)[0]).append(";");
        return s.toString();
    }

    /** The popup of a left-menu toggle, one of the five included in its container. */
    private View popup(int index) {
        // The left bar's first child is the menu root, whose first child holds the five popups in
        // toggle order.
        ViewGroup menuRoot = (ViewGroup) ((ViewGroup) view(R.id.leftBar)).getChildAt(0);
        return ((ViewGroup) menuRoot.getChildAt(0)).getChildAt(index);
    }

    private void click(View v) {
        v.performClick();
        // One second of fake time lets work the click posts or delays run before the checks.
        idle(1000);
    }

    @Test
    public void job1_menuHidesItselfAfter15s() throws Exception {
        start();
        assertTrue(menuShown());
        // At 14 s the menu is still up; by 15.5 s in total, the 15 s countdown has passed.
        idle(14000);
        assertTrue(menuShown());
        idle(1500);
        assertFalse(menuShown());
        // Hiding the menu hides the bottom and side panels too.
        assertEquals(View.GONE, view(R.id.bottomPanel).getVisibility());
        assertEquals(View.GONE, view(R.id.sidePanel).getVisibility());
    }

    @Test
    public void hideTimerRestartsOnKeysAndEventsAndStops() throws Exception {
        start();
        // Each restart comes 10 s in and is followed by another 10 s; without the restart, the 20
        // s total would pass the 15 s delay and hide the menu.
        idle(10000);
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        idle(10000);
        assertTrue("a key release restarts the countdown", menuShown());
        BranerexApp.instance.getEventBus().post(new ChangeEvent());
        idle(10000);
        assertTrue("ChangeEvent restarts the countdown", menuShown());
        BranerexApp.instance.getEventBus().post(new MenuTimerEvent());
        idle(10000);
        assertTrue("MenuTimerEvent restarts the countdown", menuShown());
        BranerexApp.instance.getEventBus().post(new StopHideMenuTimer());
        // 30 s is twice the delay, so a timer still running would have hidden the menu.
        idle(30000);
        assertTrue("StopHideMenuTimer cancels it", menuShown());
        press(KeyEvent.KEYCODE_MENU);
        assertFalse(menuShown());
        BranerexApp.instance.getEventBus().post(new MenuTimerEvent());
        idle(0);
        // MenuTimerEvent both shows a hidden menu and starts the countdown, which ends within the
        // next 15.5 s.
        assertTrue("MenuTimerEvent shows a hidden menu", menuShown());
        idle(15500);
        assertFalse(menuShown());
    }

    @Test
    public void job5_remoteKeysWithMenuHidden() throws Exception {
        start();
        // The menu is hidden first, so the keys below act on channels.
        press(KeyEvent.KEYCODE_MENU);
        assertFalse(menuShown());
        assertEquals(101, state().getSelectedChannelId());

        press(KeyEvent.KEYCODE_DPAD_DOWN);
        // From 101, the first of four channels, Down wraps to the last one, 104.
        assertEquals("Down goes to the previous channel, wrapping", 104, state().getSelectedChannelId());
        assertEquals(View.VISIBLE, channelOverlay().getVisibility());
        assertTrue(texts(channelOverlay()), texts(channelOverlay()).contains("4. Cartoon Box"));
        press(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("Up goes to the next channel", 101, state().getSelectedChannelId());
        assertTrue(texts(channelOverlay()).contains("1. Morning News"));
        // The channel overlay is gone after 5.1 s.
        idle(5100);
        assertEquals(View.GONE, channelOverlay().getVisibility());

        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue("OK opens the menu", menuShown());
        press(KeyEvent.KEYCODE_MENU);
        assertFalse(menuShown());
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue("Left opens the menu", menuShown());
        press(KeyEvent.KEYCODE_MENU);

        press(KeyEvent.KEYCODE_3);
        assertEquals(View.VISIBLE, channelNumber().getVisibility());
        assertEquals("3", channelNumber().getText().toString());
        // A single digit stays on screen until the 3 s commit; "3" then selects 103, the third
        // channel.
        idle(3100);
        assertEquals(View.GONE, channelNumber().getVisibility());
        assertEquals("the number is committed after 3 s", 103, state().getSelectedChannelId());
        assertTrue(texts(channelOverlay()).contains("3. Film Hall"));

        // The leading zero is dropped from the shown number, and Enter commits at once instead of
        // waiting for the delay.
        press(KeyEvent.KEYCODE_0);
        press(KeyEvent.KEYCODE_2);
        assertEquals("2", channelNumber().getText().toString());
        press(KeyEvent.KEYCODE_ENTER);
        assertEquals("OK commits the number", 102, state().getSelectedChannelId());
        assertEquals(View.GONE, channelNumber().getVisibility());
    }

    @Test
    public void job6_backClosesThenHidesThenExitsOnSecondPress() throws Exception {
        start();
        // Opening the groups popup keeps the first group, id 0, as the current one.
        click(view(R.id.toggleOne));
        assertTrue(state().getCurrentGroupId() == 0 && popup(0).getVisibility() == View.VISIBLE);
        // Back works in steps: it closes the popup, then hides the menu, and exits only on a
        // second press.
        press(KeyEvent.KEYCODE_BACK);
        assertFalse("Back closes the popup", ((CompoundButton) view(R.id.toggleOne)).isChecked());
        // The toggle unchecks at once, but the popup turns INVISIBLE only after idling.
        idle(1000);
        assertEquals(View.INVISIBLE, popup(0).getVisibility());
        assertTrue(menuShown());

        press(KeyEvent.KEYCODE_BACK);
        assertFalse("then Back hides the menu", menuShown());
        assertFalse(activity.isFinishing());

        press(KeyEvent.KEYCODE_BACK);
        assertNotNull("a toast asks for a second Back", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // Two seconds falls inside the 5 s window that the second press must land in.
        idle(2000);
        press(KeyEvent.KEYCODE_BACK);
        assertTrue("a second Back within 5 s exits", activity.isFinishing());
    }

    @Test
    public void leftMenuTogglesOpenOnePopupAndTapsCloseThem() throws Exception {
        start();
        int[] toggles = {R.id.toggleOne, R.id.toggleTwo, R.id.toggleThree, R.id.toggleFour, R.id.toggleFive};
        // For each toggle: open its popup, move focus to the next toggle (wrapping from the fifth
        // to the first), then check that the popup closed.
        for (int i = 0; i < toggles.length; i++) {
            click(view(toggles[i]));
            assertEquals("popup " + i, View.VISIBLE, popup(i).getVisibility());
            view(toggles[(i + 1) % 5]).requestFocus();
            idle(1000);
            assertEquals("focusing another toggle closes popup " + i, View.INVISIBLE, popup(i).getVisibility());
            view(toggles[i]).clearFocus();
        }
        click(view(R.id.toggleTwo));
        // tap dispatches through the decor view, so the touch is routed as the window would route
        // it rather than sent straight to the panel.
        tap(view(R.id.menuPanel));
        assertEquals("a tap on the panel closes it", View.INVISIBLE, popup(1).getVisibility());

        click(view(R.id.toggleFour));
        tap(view(R.id.touchArea));
        assertEquals("a tap on the video closes it", View.INVISIBLE, popup(3).getVisibility());
        assertTrue("and does not hide the menu", menuShown());
    }

    @Test
    public void closeMenusExceptKeepsOnlyTheNamedMenuOpen() {
        // No activity is needed; the view model's open flags are set and read directly.
        MenuViewModel menu = new MenuViewModel();
        menu.videoMenuOpen.set(true);
        menu.settingsMenuOpen.set(true);
        // Each closeMenusExcept call leaves only its named flag set, whatever was open before.
        menu.closeMenusExceptVideo();
        assertTrue(menu.videoMenuOpen.get());
        assertFalse(menu.settingsMenuOpen.get());

        menu.volumeMenuOpen.set(true);
        menu.closeMenusExceptVolume();
        assertTrue(menu.volumeMenuOpen.get());
        assertFalse(menu.videoMenuOpen.get());

        menu.settingsMenuOpen.set(true);
        menu.closeMenusExceptSettings();
        assertTrue(menu.settingsMenuOpen.get());
        assertFalse(menu.volumeMenuOpen.get());
    }

    /** A tap on the screen at the centre of the view's right half, as the window delivers it. */
    private void tap(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // For a 400 px wide view at x 100, the tap lands at x 400, the middle of its right half.
        float x = at[0] + v.getWidth() * 0.75f;
        float y = at[1] + v.getHeight() / 2f;
        // Down and up share one timestamp, so the pair reads as a tap and not a long press.
        long now = SystemClock.uptimeMillis();
        View decor = activity.getWindow().getDecorView();
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        idle(1000);
    }

    @Test
    public void job7_groupsPopupFiltersTheListAndIsSaved() throws Exception {
        start();
        click(view(R.id.toggleOne));
        RecyclerView groups = view(R.id.groupList);
        // Views with empty text leave double bars, which are collapsed so each group name appears
        // once.
        assertEquals("Все каналы|News|Films|Избранные|", texts(groups).replaceAll("\\|\\|", "|"));
        assertEquals("1. Morning News;2. City Talk;3. Film Hall;4. Cartoon Box;", rowTexts());

        // Index 2 is the Films group; it keeps channels 3 and 4 and is saved as group id 2.
        click(groups.getChildAt(2));
        assertEquals("3. Film Hall;4. Cartoon Box;", rowTexts());
        assertEquals(2, prefs().getInt("group_id", -1));
        assertEquals("choosing closes the popup", View.INVISIBLE, popup(0).getVisibility());

        click(view(R.id.toggleOne));
        click(((RecyclerView) view(R.id.groupList)).getChildAt(0));
        assertEquals("1. Morning News;2. City Talk;3. Film Hall;4. Cartoon Box;", rowTexts());
        assertEquals(0, prefs().getInt("group_id", -1));
    }

    @Test
    public void job8_favouritesAddRowOpensDialogAndClicksToggleStars() throws Exception {
        start();
        click(view(R.id.toggleOne));
        // Index 3 is the favourites group, which has no channels in this data, so the list shows
        // one row that opens the add dialog.
        click(((RecyclerView) view(R.id.groupList)).getChildAt(3));
        assertEquals(1, rows().getChildCount());

        click(rows().getChildAt(0));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        RecyclerView list = dialog.findViewById(R.id.channelList);
        // Idles so the dialog's list lays out its four channel rows before they are counted.
        idle(0);
        assertEquals(4, list.getChildCount());
        View cityTalk = list.getChildAt(1);
        click(cityTalk);
        assertEquals(R.drawable.ic_star_active, starOf(cityTalk));
        assertEquals("[102]", prefs().getString("favorite_id_list", ""));
        // The favourites list now shows City Talk plus a second row with no text, hence the
        // trailing ";;".
        assertEquals("2. City Talk;;", rowTexts());

        click(cityTalk);
        assertEquals(R.drawable.ic_star_border, starOf(cityTalk));
        assertEquals("[]", prefs().getString("favorite_id_list", ""));
    }

    private static int starOf(View row) {
        ImageView star = null;
        // Takes the last ImageView child of the row as its star.
        for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++)
            if (((ViewGroup) row).getChildAt(i) instanceof ImageView)
                star = (ImageView) ((ViewGroup) row).getChildAt(i);
        // getCreatedFromResId tells which drawable resource was set, since the two star states
        // differ only by image.
        return shadowOf(star.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void job12_videoSizeModesAreExclusiveShownAndSaved() throws Exception {
        // Channel 104 is 4:3, so on this 16:9 screen each mode lays the picture out differently.
        BranerexApp.instance.getUserPreferences().setCurrentChannelId(104);
        start();
        View picture = view(R.id.surfaceView);
        // Waits until the picture is laid out for the video's size; a left margin shows the
        // pillarbox of the starting mode.
        assertTrue(TestHost.waitFor(() -> ((ViewGroup.MarginLayoutParams) picture.getLayoutParams()).leftMargin > 0));
        click(view(R.id.toggleFour));
        assertEquals(View.VISIBLE, popup(3).getVisibility());
        // The size icon is the toggle's next sibling in its parent.
        ImageView sizeIcon = (ImageView) ((ViewGroup) view(R.id.toggleFour).getParent()).getChildAt(1);
        int[] toggles = {R.id.sizeFit, R.id.sizeStretch, R.id.sizeCrop};
        int[] icons = {R.drawable.icon_normal, R.drawable.icon_full, R.drawable.icon_crop};
        // The order 1, 2, 0 makes each click a change from the mode before it.
        for (int mode : new int[] {1, 2, 0}) {
            click(view(toggles[mode]));
            assertEquals(mode, prefs().getInt("video_size", -1));
            assertEquals(icons[mode], shadowOf(sizeIcon.getDrawable()).getCreatedFromResId());
            for (int other = 0; other < 3; other++)
                assertEquals(other == mode, ((CompoundButton) view(toggles[other])).isChecked());
            ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) picture.getLayoutParams();
            // Margins map to a mode: a left margin means fit, a negative top margin means crop,
            // and neither means stretch. A 4:3 picture on a 16:9 screen gets side bars when fitted
            // and loses its top and bottom when cropped.
            assertEquals("fit pillarboxes, stretch fills, crop overflows", mode,
                    margins.leftMargin > 0 ? 0 : margins.topMargin < 0 ? 2 : 1);
        }
    }

    @Test
    public void job13_volumePopupAndSwipeSetTheMusicStream() throws Exception {
        start();
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        click(view(R.id.toggleFive));
        SeekBar bar = view(R.id.volumeLevel);
        // A progress set from code must still reach the music stream, not only a user's drag.
        bar.setProgress(10);
        idle(0);
        assertEquals(10, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The icon toggles mute and remembers the level, so the second click brings back 10.
        click(view(R.id.volumeIcon));
        assertEquals("the icon mutes", 0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        click(view(R.id.volumeIcon));
        assertEquals("and restores", 10, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        press(KeyEvent.KEYCODE_MENU);
        assertFalse(menuShown());
        View touch = view(R.id.touchArea);
        // The swipe runs up the middle of the screen from 80 % of its height, in three moves of 40
        // px, and ends 120 px higher.
        float x = activity.getResources().getDisplayMetrics().widthPixels / 2f;
        float y = activity.getResources().getDisplayMetrics().heightPixels * 0.8f;
        long now = SystemClock.uptimeMillis();
        touch.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 3; i++)
            touch.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y - 40 * i, 0));
        touch.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y - 120, 0));
        idle(0);
        assertTrue("a swipe up raises the volume", audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 10);
        assertEquals(View.VISIBLE, volumeOverlay().getVisibility());
        // Moves come between the down and the up, so the gesture counts as a swipe and does not
        // open the menu.
        assertFalse("the swipe is no tap", menuShown());
        // The volume overlay hides again after about a second.
        idle(1100);
        assertEquals(View.GONE, volumeOverlay().getVisibility());
    }

    @Test
    public void volumeAboveTheBarsFirstMaximumIsShownAndKept() throws Exception {
        TestHost.server();
        TestHost.service();
        // Only create runs first, so the larger maximum of 150 and the volume of 120 are in place
        // before the activity starts and reads them.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        AudioManager audio = (AudioManager) controller.get().getSystemService(Context.AUDIO_SERVICE);
        shadowOf(audio).setStreamMaxVolume(150);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 120, 0);
        activity = controller.start().postCreate(null).resume().visible().get();
        click(view(R.id.toggleFive));
        // The bar shows 120, above the first maximum it was given, and opening the popup does not
        // lower the stream.
        assertEquals(120, ((SeekBar) view(R.id.volumeLevel)).getProgress());
        assertEquals(120, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void job18_infoPanelShowsPlayingChannelAndItsProgrammes() throws Exception {
        start();
        ViewGroup info = view(R.id.channel_info);
        // The panel is read after 61 s of fake time, so any update due within the first minute has
        // run.
        idle(61000);
        String shown = texts(info);
        assertTrue(shown, shown.startsWith("1. Morning News|"));
        // The pattern fixes the order: the current title, then the next two programmes, each on
        // its own line with a two-space indent and an HH:MM time.
        assertTrue(shown, shown.matches("(?s).*\\|Morning Report\n  \\d\\d:\\d\\d Weather\n  \\d\\d:\\d\\d Midday News\n.*"));

        press(KeyEvent.KEYCODE_MENU);
        // With the menu hidden, 4 and then Enter switch to channel 104.
        press(KeyEvent.KEYCODE_4);
        press(KeyEvent.KEYCODE_ENTER);
        idle(0);
        shown = texts(info);
        assertTrue(shown, shown.startsWith("4. Cartoon Box|"));
        assertTrue(shown, shown.contains("Robot Friends"));
    }

    @Test
    public void job19_networkStateShowsInTheMainScreen() throws Exception {
        start();
        assertEquals(View.GONE, noConnection().getVisibility());
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A disconnected Wi-Fi network followed by the connectivity broadcast must show the
        // no-connection view; a connected one hides it again.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // Setting the shadow's network state sends no broadcast by itself, so the test sends it.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(0);
        assertEquals(View.VISIBLE, noConnection().getVisibility());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(0);
        assertEquals(View.GONE, noConnection().getVisibility());
    }
}
