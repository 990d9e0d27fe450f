/*
 * Hosts the full-screen player and its side menus. It joins four fragments, several view models
 * and the volume swipe handler into one screen. onCreate binds the layout, finds or adds the
 * fragments and sets up touch handling. onStart and onStop attach and detach the network monitor,
 * the event bus, the playlist updater and all listener callbacks, so these are live only while the
 * screen is visible. The menu's open state is kept in MenuViewModel's flag and applied to the
 * panels by showMenu and onMenuTimeout. Remote keys are routed in dispatchKeyEvent.
 */
package tv.branerex.main;

import android.app.PictureInPictureParams;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import tv.branerex.BaseViewModelActivity;
import tv.branerex.DeviceInfo;
import tv.branerex.InterfaceSize;
import tv.branerex.BranerexApp;
import tv.branerex.R;
import tv.branerex.UserPreferences;
import tv.branerex.binding.ActivityMainBinding;
import tv.branerex.dialog.TwoButtonDialog;
import tv.branerex.dialog.VersionDialog;
import tv.branerex.events.ChangeEvent;
import tv.branerex.events.GlobalMessageEvent;
import tv.branerex.events.HideMenuEvent;
import tv.branerex.events.MenuTimerEvent;
import tv.branerex.info.InfoFragment;
import tv.branerex.menu.MenuFragment;
import tv.branerex.player.PlayerFragment;
import tv.branerex.playlist_page.PlaylistFragment;
import tv.branerex.playlist_page.data.PlaylistUpdater;
import tv.branerex.playlist_page.viewmodel.InfoOverlayViewModel;
import tv.branerex.utils.DimensionUtils;
import tv.branerex.utils.NetworkMonitor;
import tv.branerex.utils.bus.StopHideMenuTimer;
import tv.updater.ApkUpdateActivity;

public class MainActivity extends BaseViewModelActivity implements MenuTimeoutListener {

    /**
     * Read in onCreate; onUserLeaveHint uses it to decide on picture-in-picture, and bindViews
     * passes it on to MenuViewModel.
     */
    private UserPreferences playerSettings;

    private MenuViewModel menuViewModel;
    private VolumeController volumeController;
    private ChannelNumberViewModel channelNumberMenu;
    private InfoOverlayViewModel infoOverlayViewModel;


    ActivityMainBinding binding;

    /**
     * Started in onStart and stopped in onStop; its listener raises the error and update dialogs
     * and posts alerts into the search text.
     */
    private PlaylistUpdater playlistController = new PlaylistUpdater();
    /**
     * Time of the last back press that showed the exit hint; 0 means none yet.
     */
    private long lastBackPressTime = 0;

    /**
     * Looked up by tag in setupFragments, so after the activity is recreated the existing
     * instances are reused and not added a second time.
     */
    MenuFragment leftMenuFragment;
    InfoFragment infoMenuFragment;
    PlaylistFragment playlistFragment;
    PlayerFragment playerFragment;

    /**
     * Bound to the layout in bindViews; started in onStart and stopped in onStop.
     */
    private NetworkMonitor connectivityReceiver = new NetworkMonitor();

    private InterfaceSize interfaceSize;

    private Bus eventBus;

    /**
     * The stores and the bus are read in the constructor, so BranerexApp.instance must exist before
     * this activity is created.
     */
    public MainActivity() {
        interfaceSize = BranerexApp.instance.getInterfaceSize();
        eventBus = BranerexApp.instance.getEventBus();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be read before bindViews, which hands it to MenuViewModel.
        playerSettings = BranerexApp.instance.getUserPreferences();

        // Created before bindViews, because the binding receives it and setupListeners attaches it
        // as the touch listener.
        volumeController = new VolumeController(this);

        // bindViews sets binding and the view models that setupListeners and subscribeCallbacks
        // use. setupFragments fills the fragment fields that the listeners call later.
        bindViews();
        setupFragments(savedInstanceState);
        setupListeners();

        // Applies pending binding values now rather than on the next frame.
        binding.executePendingBindings();

        // The menu counts as open at start, because MenuViewModel's flag begins true, so the 15
        // second hide countdown starts here.
        menuViewModel.restartHideTimer();


        new VersionDialog(this).show();

        Intent intent = getIntent();
        // When launched from a notification, the close-system-dialogs broadcast dismisses any open
        // system dialogs.
        if (intent != null && getIntent().getBooleanExtra("notification", false)) {
            sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Same handling when a running activity is brought forward with a new intent.
        if (intent.getBooleanExtra("notification", false)) {
            sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        connectivityReceiver.start(this);
        // The screen stays on only while the activity is visible; onStop clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Callbacks are attached here and cleared in onStop, so the view models, updater and
        // fragment call back only while the screen is visible.
        subscribeCallbacks();

        // Brings the playlist back to the current channel each time the screen returns.
        playlistFragment.scrollToCurrent();

        playlistController.start();

        // The @Subscribe methods below receive events only between this call and the unregister in
        // onStop.
        eventBus.register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        connectivityReceiver.stop();
        eventBus.unregister(this);

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        unsubscribeCallbacks();

        playlistController.stop();

        // Drops any visible volume overlay, so it is not still showing when the user returns.
        volumeController.hideOverlay();
    }

    @Override
    public void onUserLeaveHint() {
        // Enters picture-in-picture only when the user setting asks for it, the system is Android
        // 8.0 or newer and the device declares the feature; in every other case nothing happens.
        if (playerSettings.getPlayingTypeAfterHideApp() == UserPreferences.AFTER_HIDE_APP_PICTURE_IN_PICTURE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    && getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)) {
                PictureInPictureParams params = new PictureInPictureParams.Builder().build();

                enterPictureInPictureMode(params);

                // Also hides the menu panels and cancels the hide timer, the same way the timer
                // itself would.
                onMenuTimeout();
            }
        }


    }

    @Subscribe
    public void needHideMenu(HideMenuEvent event) {
        onMenuTimeout();
    }


    @Subscribe
    public void showGlobalMessage(GlobalMessageEvent event) {
        // A non-empty message is shown in the search text and marked as global. An empty one
        // clears the text only if the text came from a global message, so alerts set by onAlert
        // and the user's own search stay.
        if (!event.message.isEmpty()) {
            menuViewModel.hasGlobalMessage = true;
            menuViewModel.searchText.set(event.message);
        }
        else if (menuViewModel.hasGlobalMessage) {
            menuViewModel.clearSearch();
        }
    }

    @Subscribe
    public void showOrRestartMenuTimer(MenuTimerEvent event) {
        // An open menu only gets its countdown restarted; a hidden one is opened, and showMenu
        // starts the countdown.
        if (menuViewModel.isMenuVisible())
            menuViewModel.restartHideTimer();
        else
            showMenu();
    }

    @Subscribe
    public void stopMenuTimer(StopHideMenuTimer event) {
        menuViewModel.cancelHideTimer();
    }

    @Subscribe
    public void userInteraction(ChangeEvent event) {
        menuViewModel.restartHideTimer();
    }

    private void adjustLayoutSize() {
        Rect size = DeviceInfo.getScreenSize();

        // The player keeps the screen's aspect ratio in the width left beside the menus, and the
        // bottom panel takes the rest of the height. Example: a 1920x1080 screen with 480 px of
        // menus gives a player width of 1440, an aspect of about 1.78, a player height of 810 and
        // a bottom panel 270 px high.
        int menuTotalSize = DimensionUtils.getPixelSize(getResources(), R.dimen.left_bar_width) +  interfaceSize.menuSize.get();
        int playerWidth = size.width() - menuTotalSize;
        float aspect = ((float) size.width()) / size.height();
        int playerHeight = (int) (size.height() - (playerWidth / aspect));
        ((RelativeLayout.LayoutParams)binding.bottomPanel.getLayoutParams()).height = playerHeight;

        ((RelativeLayout.LayoutParams)binding.menuPanel.getLayoutParams()).width = interfaceSize.menuSize.get();
        // The layout params were changed in place, which does not relayout by itself; this request
        // makes the new sizes take effect.
        binding.menuPanel.getParent().requestLayout();
    }

    private void bindViews() {

        binding = DataBindingUtil.setContentView(this, R.layout.activity_main);
        // Lets the binding observe LiveData with this activity's lifecycle.
        binding.setLifecycleOwner(this);
        menuViewModel = getViewModel(MenuViewModel.class);
        menuViewModel.settings = playerSettings;

        channelNumberMenu = getViewModel(ChannelNumberViewModel.class);
        infoOverlayViewModel = getViewModel(InfoOverlayViewModel.class);


        binding.setMenuViewModel(menuViewModel);
        binding.setInfoOverlayViewModel(infoOverlayViewModel);
        binding.setChannelNumberViewModel(channelNumberMenu);
        binding.setVolumeController(volumeController);

        binding.setNetworkMonitor(connectivityReceiver);


    }

    private void setupFragments(Bundle savedInstanceState) {
        //find fragments or create new instances
        FragmentManager fm = getSupportFragmentManager();
        // The tags must stay unique and unchanged, because they are how an existing fragment is
        // found again after recreation; without a match, a fresh fragment is added.
        infoMenuFragment = (InfoFragment) fm.findFragmentByTag("info_menu");
        if (infoMenuFragment == null) {
            infoMenuFragment = new InfoFragment();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.channel_info, infoMenuFragment, "info_menu");
            ft.commit();
        }
        leftMenuFragment = (MenuFragment) fm.findFragmentByTag("left_menu");
        if (leftMenuFragment == null) {
            leftMenuFragment = new MenuFragment();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.leftBar, leftMenuFragment, "left_menu");
            ft.commit();
        }
        playerFragment = (PlayerFragment) fm.findFragmentByTag("video_fr");
        if (playerFragment == null) {
            playerFragment = new PlayerFragment();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.videoView, playerFragment, "video_fr");
            ft.commit();
        }
        playlistFragment = (PlaylistFragment) fm.findFragmentByTag("playlist_menu");
        if (playlistFragment == null) {
            playlistFragment = new PlaylistFragment();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.playlist, playlistFragment, "playlist_menu");
            ft.commit();
        }
    }

    private void setupListeners() {
        // Panel sizes are set once here and again whenever the interface size listener reports a
        // new menu size.
        adjustLayoutSize();

        // Touches on the video area reach VolumeController first. It returns false except for the
        // lift that ends a swipe, so plain taps still reach the click listener below, which
        // toggles the menu.
        binding.touchArea.setOnTouchListener(volumeController);

        binding.overlayArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on the overlay reset the left menu's state.
                leftMenuFragment.refreshState();
            }
        });
        // setOnClickListener makes the view clickable, so it is switched off again here. The
        // volume listener turns it on while a menu is open.
        binding.overlayArea.setClickable(false);

        binding.touchArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMenu();
            }
        });


        // While a left-menu item is checked, a touch on the menu panel only resets that state and
        // is consumed. Otherwise it passes through to the panel's children.
        binding.menuPanel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (leftMenuFragment.isAnyMenuChecked()) {
                    leftMenuFragment.refreshState();
                    return true;
                }
                return false;
            }
        });

    }

    /**
     * Not cancelable, so the user must pick a button: the right one asks the updater to refresh at
     * once, and the left one closes the activity.
     */
    private void showErrorDialog(String message) {
        TwoButtonDialog dialog = new TwoButtonDialog(this);
        dialog.setCallback(new TwoButtonDialog.TwoButtonCallback() {

            @Override
            public void onRightClick() {
                 playlistController.refreshNow();
            }

            @Override
            public void onLeftClick() {
                finish();
            }

        });
        dialog.setCancelable(false);
        dialog.setTitleAndText("\u041e\u0448\u0438\u0431\u043a\u0430", message);
        dialog.setButtonTexts("\u0412\u044b\u0445\u043e\u0434", "\u041f\u043e\u0432\u0442\u043e\u0440\u0438\u0442\u044c");
        dialog.show();
    }

    /**
     * Both buttons close the activity; the right one first launches the update screen with a
     * download address.
     */
    private void showUpdateDialog() {
        TwoButtonDialog dialog = new TwoButtonDialog(this);
        dialog.setCallback(new TwoButtonDialog.TwoButtonCallback() {

            @Override
            public void onRightClick() {
                ApkUpdateActivity.launchWithExtras(MainActivity.this, "https://app.example/download/android/app.apk", "HomeActivity");
                finish();
            }

            @Override
            public void onLeftClick() {
                finish();
            }

        });
        dialog.setCancelable(false);
        dialog.setTitleAndText("\u0414\u043e\u0441\u0442\u0443\u043f\u043d\u0430 \u043d\u043e\u0432\u0430\u044f \u0432\u0435\u0440\u0441\u0438\u044f.",
                "\u0414\u043b\u044f \u043f\u0440\u043e\u0434\u043e\u043b\u0436\u0435\u043d\u0438\u044f \u0440\u0430\u0431\u043e\u0442\u044b, \u043f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u043e\u0431\u043d\u043e\u0432\u0438\u0442\u0435 \u043f\u0440\u043e\u0433\u0440\u0430\u043c\u043c\u0443.");
        dialog.setButtonTexts("\u0412\u044b\u0445\u043e\u0434", "\u041e\u0431\u043d\u043e\u0432\u0438\u0442\u044c");
        dialog.show();
    }

    /**
     * Hiding goes through onMenuTimeout, the same path the timer uses, so both leave the panels,
     * flag and timer in one state.
     */
    private void toggleMenu() {

        if (menuViewModel.isMenuVisible()) {
            onMenuTimeout();
        }
        else
            showMenu();
    }

    private void subscribeCallbacks() {
        // This activity receives the hide-timer callback; unsubscribeCallbacks clears it again.
        menuViewModel.setTimeoutListener(this);

        leftMenuFragment.setVolumeListener(new MenuFragment.VolumeListener() {
            @Override
            public void onVisibilityChanged(boolean visible) {
                // Overlay taps are enabled only while a menu is open.
                binding.overlayArea.setClickable(!visible);
            }
        });

        playlistController.setListener(new PlaylistUpdater.UpdaterListener() {
            @Override
            public void onError(String messageText) {
                showErrorDialog(messageText);
            }

            @Override
            public void onOutdated() {
                showUpdateDialog();
            }

            // A successful update needs no action here.
            @Override
            public void onUpdated() {

            }

            @Override
            public void onAlert(String message) {
                // Alerts are marked as not global, so a later empty GlobalMessageEvent will not
                // clear them.
                menuViewModel.hasGlobalMessage = false;
                menuViewModel.searchText.set(message);
            }


        });

        channelNumberMenu.setListener(new ChannelNumberViewModel.NumberListener() {
            @Override
            public void onNumberSelected(int channelNumber) {
                // The overlay is shown only when the number selected another channel and the menu is
                // hidden.
                if (playlistFragment.selectChannelByNumber(channelNumber)
                        && !menuViewModel.isMenuVisible())
                    infoOverlayViewModel.showOverlay();
            }
        });

        interfaceSize.setListener(new InterfaceSize.OnMenuSizeChangeListener() {
            @Override
            public void onMenuSizeChanged(int size) {
                // Re-sizes the panels whenever the menu size changes.
                adjustLayoutSize();
            }
        });
    }

    /**
     * Clears each callback set in subscribeCallbacks; onStop calls it, and onStart sets them again
     * through subscribeCallbacks.
     */
    public void unsubscribeCallbacks() {
        leftMenuFragment.setVolumeListener(null);
        playlistController.setListener(null);
        channelNumberMenu.setListener(null);
        interfaceSize.setListener(null);
        menuViewModel.setTimeoutListener(null);
    }

    public void showMenu() {
        // The flag is set first, so key handling and bus events see the menu as open from this
        // point.
        menuViewModel.setMenuVisible(true);
        infoOverlayViewModel.hideOverlay();

        playlistFragment.scrollToCurrent();

        binding.menuPanel.setVisibility(View.VISIBLE);
        binding.sidePanel.setVisibility(View.VISIBLE);

        volumeController.hideOverlay();
        // Swipes are ignored while the menu is open, so touches on the video area only toggle the
        // menu.
        volumeController.setTouchDisabled(true);

        binding.bottomPanel.setVisibility(View.VISIBLE);

        // Each opening starts a fresh 15 second countdown.
        menuViewModel.restartHideTimer();

    }

    @Override
    public void onMenuTimeout() {
        // Runs from the hide timer, menu toggles, back presses, picture-in-picture and
        // HideMenuEvent alike, so it must leave the menu fully closed from any state.
        menuViewModel.setMenuVisible(false);
        leftMenuFragment.refreshState();

        binding.menuPanel.setVisibility(View.GONE);
        binding.sidePanel.setVisibility(View.GONE);

        // Volume swipes work again once the menu is hidden.
        volumeController.setTouchDisabled(false);

        binding.bottomPanel.setVisibility(View.GONE);

        // Cancels any pending countdown, so a timer started earlier cannot fire after a manual
        // close.
        menuViewModel.cancelHideTimer();
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Both key down and key up arrive here. Handled keys act only on ACTION_UP, but return
        // true for both, so neither event reaches the default handling.
        int action = event.getAction();

        // Any released key while the menu is open counts as activity and restarts the countdown,
        // even a key handled further down.
        if (action == KeyEvent.ACTION_UP && menuViewModel.isMenuVisible()) {
            menuViewModel.restartHideTimer();
        }

        //ok
        if ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_NUMPAD_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER)
                && channelNumberMenu.numberInputVisible.get()) {
            // While a number is being typed, OK commits it. This check comes before the menu
            // branch, so OK does not open the menu during number input.
            if (event.getAction() == KeyEvent.ACTION_UP)
                channelNumberMenu.commitNumber();

            return true;
        }

        // With the menu hidden, OK and left open it, and up and down switch channels and show the
        // info overlay. With the menu open, these keys fall through to the default handling, so
        // the focused views receive them.
        if (!menuViewModel.isMenuVisible()) {
            //ok - show menu
            if ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_NUMPAD_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER)
                    && !menuViewModel.isMenuVisible()) {
                if (event.getAction() == KeyEvent.ACTION_UP)
                    showMenu();

                return true;
            }
            //left - show menu
            else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                if (event.getAction() == KeyEvent.ACTION_UP)
                    showMenu();
                return true;
            }
            //down / up - show info overlay
            else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    // Down selects the previous channel and up selects the next one.
                    playlistFragment.selectPrevious();
                    infoOverlayViewModel.showOverlay();
                }
                return true;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    playlistFragment.selectNext();
                    infoOverlayViewModel.showOverlay();
                }
                return true;
            }
        }
        //menu key - show/hide menu
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU)
        {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                // The menu key toggles the menu whether it is open or not.
                toggleMenu();
            }
            return true;
        }
        //digit - show channel number
        else if (event.getKeyCode() >= KeyEvent.KEYCODE_0 && event.getKeyCode() <= KeyEvent.KEYCODE_9) {
            if (event.getAction() == KeyEvent.ACTION_UP)
                channelNumberMenu.appendDigit(event.getKeyCode() - KeyEvent.KEYCODE_0);
            return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_MUTE || event.getKeyCode() == KeyEvent.KEYCODE_MUTE) {
            // The left menu refreshes its volume, but the event is not consumed and still goes on
            // to the default handling.
            if (event.getAction() == KeyEvent.ACTION_UP)
                leftMenuFragment.refreshVolume();
        }


        return super.dispatchKeyEvent(event);
    }


    @Override
    public void onBackPressed() {
        // The first press clears a checked left menu and any search text together and does nothing
        // else.
        if (leftMenuFragment.isAnyMenuChecked() || menuViewModel.hasText.get()) {
            leftMenuFragment.refreshState();
            menuViewModel.clearSearch();
            return;
        }

        // If nothing was cleared, the next press hides an open menu.
        if (menuViewModel.isMenuVisible()) {
            onMenuTimeout();
        } else {
            // With nothing open, exiting takes two presses within 5000 ms. For example, presses at
            // 0 and 3000 ms exit, while presses at 0 and 6000 ms only show the hint again.
            if (System.currentTimeMillis() - lastBackPressTime < 5000) {
                super.onBackPressed();
                return;
            }
            Toast.makeText(this, "\u0414\u043b\u044f \u0432\u044b\u0445\u043e\u0434\u0430 \u0438\u0437 \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u044f \u043d\u0430\u0436\u043c\u0438\u0442\u0435 \u043a\u043d\u043e\u043f\u043a\u0443 " +
                    "\"\u041d\u0430\u0437\u0430\u0434\" \u0435\u0449\u0435 \u0440\u0430\u0437", Toast.LENGTH_SHORT).show();

            lastBackPressTime = System.currentTimeMillis();
        }
    }

}
