/*
 * Drives a left-side menu of five toggles, each opening an overlay panel for volume, video size,
 * group list, settings or quality, and ties it to the system music volume and the app event bus.
 * onCreate gathers the bus, the view model and the audio service, and onCreateView then binds the
 * layout before running initViews and setupFocusListeners, which both need the binding. Between
 * onStart and onStop the fragment is the view model's listener, a bus subscriber and a volume
 * broadcast receiver. The view model holds the open flags, and onMenuToggled turns each flag
 * change into a panel slide, focus rewiring and a visibility report to the VolumeListener.
 */
package tv.branerex.menu;

import com.squareup.otto.Subscribe;
import com.squareup.otto.Bus;
import android.animation.Animator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingUtil;

import tv.branerex.BaseFragment;
import tv.branerex.DeviceInfo;
import tv.branerex.BranerexApp;
import tv.branerex.R;
import tv.branerex.binding.ArticleBinding;
import tv.branerex.dialog.AboutDialog;
import tv.branerex.dialog.SendMessageDialog;
import tv.branerex.dialog.SettingsDialog;
import tv.branerex.events.AutoSpeedEvent;
import tv.branerex.events.ChangeEvent;
import tv.branerex.events.ClickEvent;
import tv.branerex.events.HideMenuEvent;
import tv.branerex.events.QualityChangeEvent;
import tv.branerex.events.ResizeModeEvent;
import tv.branerex.events.StreamSelectedEvent;
import tv.branerex.left_bar.view.CustomGridLayoutManager;
import tv.branerex.player.core.Player;

public class MenuFragment extends BaseFragment implements MenuViewModel.MenuListener {
    /**
     * Set in onCreateView; every method that touches views relies on it, so none of them may run
     * before the view exists.
     */
    private ArticleBinding binding;
    private MenuViewModel controller;

    private AudioManager audioManager;
    private Bus eventBus;

    /**
     * Created with the fragment but registered only between onStart and onStop; onCreate hands it
     * this fragment so its broadcasts reach syncVolume.
     */
    private VolumeReceiver volumeReceiver = new VolumeReceiver();
    /**
     * Builds the quality buttons inside the content panel; initViews gives it its container,
     * anchor and listener, and StreamSelectedEvents from the bus feed it items.
     */
    private ToggleGroup toggleGroup = new ToggleGroup();

    /**
     * Receives true only while no menu panel is open, and false as soon as any panel is open (see
     * notifyVolumeState).
     */
    public interface VolumeListener {
        void onVisibilityChanged(boolean visible);
    }

    private VolumeListener volumeListener;

    private void    initViews()
    {
        // Seeds the model from the system music stream so the first frame shows the real level.
        // The maximum comes first, since the level is clamped to it.
        controller.volumeModel.setMaxVolume(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        controller.volumeModel.setVolumeLevel(getCurrentVolume());

        CustomGridLayoutManager manager = new CustomGridLayoutManager(getContext(), 3);
        manager.setPreferredFocus(binding.toggleOne);

        binding.headerBinding.recyclerView.setLayoutManager(manager);
        binding.titleText.setText("");

        toggleGroup.container = binding.contentBinding.container;
        toggleGroup.anchorView = binding.toggleThree;
        // The header title follows the quality choice both when the current item is listed and
        // when another is clicked, but only a click posts a QualityChangeEvent.
        toggleGroup.listener = new ToggleGroup.ItemListener() {
            @Override
            public void onItemShown(ChoiceItem item) {
                binding.titleText.setText(item.title);
            }
            @Override
            public void onItemClicked(ChoiceItem item) {
                binding.titleText.setText(item.title);
                eventBus.post(new QualityChangeEvent(item));
            }
        };

        // Applies each restored open flag without animation, so panels start in the right state;
        // each call also sets the panel's top margin from the toggle's on-screen position as it is
        // at this point.
        boolean volumeEnabled = controller.volumeMenuOpen.get();
        animateOverlay(volumeEnabled, binding.toggleFive, binding.sideBinding.getRoot(), false);

        boolean videoEnabled = controller.videoMenuOpen.get();
        animateOverlay(videoEnabled, binding.toggleFour, binding.bottomBinding.getRoot(), false);

        boolean groupEnabled = controller.groupMenuOpen.get();
        animateOverlay(groupEnabled, binding.toggleOne, binding.headerBinding.getRoot(), false);

        boolean settingsEnabled = controller.settingsMenuOpen.get();
        animateOverlay(settingsEnabled, binding.toggleTwo, binding.footerBinding.getRoot(), false);

        boolean qualityEnabled = controller.videoQualityMenuOpen.get();
        animateOverlay(qualityEnabled, binding.toggleThree, binding.contentBinding.getRoot(), false);

    }

    /**
     * Each toggle, on gaining focus, clears the open flags of the other four menus and leaves its
     * own, so only the panel belonging to the focused toggle can stay open.
     */
    private void    setupFocusListeners()
    {
        // Left from the volume panel icon returns to the volume toggle.
        binding.sideBinding.iconImage.setNextFocusLeftId(binding.toggleFive.getId());

        binding.toggleFive.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    controller.videoMenuOpen.set(false);
                    controller.groupMenuOpen.set(false);
                    controller.settingsMenuOpen.set(false);
                    controller.videoQualityMenuOpen.set(false);
                }
            }
        });


        // Both video panel toggles lead back to the video toggle, one leftwards and one
        // rightwards.
        binding.bottomBinding.secondToggle.setNextFocusLeftId(binding.toggleFour.getId());
        binding.bottomBinding.firstToggle.setNextFocusRightId(binding.toggleFour.getId());

        binding.toggleFour.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    controller.volumeMenuOpen.set(false);
                    controller.groupMenuOpen.set(false);
                    controller.settingsMenuOpen.set(false);
                    controller.videoQualityMenuOpen.set(false);
                }
            }
        });

        binding.toggleOne.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    controller.volumeMenuOpen.set(false);
                    controller.videoMenuOpen.set(false);
                    controller.settingsMenuOpen.set(false);
                    controller.videoQualityMenuOpen.set(false);
                }
            }
        });

        // Left from any of the three settings labels returns to the settings toggle.
        binding.footerBinding.labelOne.setNextFocusLeftId(binding.toggleTwo.getId());
        binding.footerBinding.labelTwo.setNextFocusLeftId(binding.toggleTwo.getId());
        binding.footerBinding.labelThree.setNextFocusLeftId(binding.toggleTwo.getId());

        binding.toggleTwo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    controller.volumeMenuOpen.set(false);
                    controller.videoMenuOpen.set(false);
                    controller.groupMenuOpen.set(false);
                    controller.videoQualityMenuOpen.set(false);
                }
            }
        });


        binding.toggleThree.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    controller.volumeMenuOpen.set(false);
                    controller.videoMenuOpen.set(false);
                    controller.settingsMenuOpen.set(false);
                    controller.groupMenuOpen.set(false);
                }
            }
        });
    }

    /**
     * Writes the music stream only when the level differs from the system's, so repeating the
     * current value causes no write; flags 0 asks the system to show no volume UI of its own.
     */
    private void setVolume(int value)
    {
        if (value != getCurrentVolume()) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, value, 0);
        }
    }

    /**
     * Shows or hides one panel beside its toggle. Showing first sets the panel's top margin: if
     * the space from the toggle top to the screen bottom exceeds the panel height, the panel top
     * lines up with the toggle top; otherwise the panel bottom lines up with the toggle bottom.
     * Example: screen 1080 tall, toggle at y 900 and 60 tall, panel 300 tall gives 180 available,
     * which is not more than 300, so the margin is 900 + 60 - 300 = 660. Animated shows slide the
     * panel to x = toggle width over 300 ms.
     */
    private void    animateOverlay(boolean enabled, final View anchor, final View overlay, boolean animated)
    {
        if (enabled) {
            int width = anchor.getWidth();
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);

            int available = DeviceInfo.getScreenSize().height() - location[1];

            if (available > overlay.getHeight()) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)overlay.getLayoutParams();
                params.setMargins(0,location[1],0,0);
                overlay.setLayoutParams(params);
            } else {

                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)overlay.getLayoutParams();
                params.setMargins(0,location[1] + anchor.getHeight() - overlay.getHeight() ,0,0);
                overlay.setLayoutParams(params);

            }

            // Visibility turns on at animation start so the slide can be seen; only this animated
            // path moves x when showing.
            if (animated) {
                overlay.animate()
                        .alpha(1)
                        .x(width)
                        .setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                overlay.setVisibility(View.VISIBLE);
                            }
                            @Override
                            public void onAnimationEnd(Animator animation) {}
                            @Override
                            public void onAnimationCancel(Animator animation) {}
                            @Override
                            public void onAnimationRepeat(Animator animation) {}
                        })
                        .setDuration(300)
                        .setInterpolator(new AccelerateDecelerateInterpolator())
                        .start();
            } else {
                overlay.setAlpha(1);
                overlay.setVisibility(View.VISIBLE);
            }
        } else {
            // Hiding marks the panel INVISIBLE only when the slide ends, so it stays visible while
            // moving out; the non-animated branch jumps straight to that same end state.
            if (animated) {
                overlay.animate()
                        .alpha(0.3f)
                        .x(-overlay.getWidth())
                        .setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {}

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                overlay.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {}
                            @Override
                            public void onAnimationRepeat(Animator animation) {}
                        })
                        .setDuration(300)
                        .setInterpolator(new AccelerateDecelerateInterpolator())
                        .start();
            } else {
                overlay.setAlpha(0.3f);
                overlay.setX(-overlay.getWidth());
                overlay.setVisibility(View.INVISIBLE);
            }
        }


    }

    /**
     * ORs all five open flags, so a single open panel is enough to report false to the listener.
     */
    private void    notifyVolumeState()
    {
        boolean show = false;

        show |= controller.volumeMenuOpen.get();
        show |= controller.videoMenuOpen.get();
        show |= controller.groupMenuOpen.get();
        show |= controller.settingsMenuOpen.get();
        show |= controller.videoQualityMenuOpen.get();

        if (volumeListener != null) {
            volumeListener.onVisibilityChanged(!show);
        }
    }

    /**
     * Closes every panel through the view model; a ClickEvent from the bus also leads here.
     */
    public void     refreshState()
    {
        controller.closeAllMenus();
    }

    /**
     * Reads the same five flags as notifyVolumeState but answers directly: true if any panel is
     * open.
     */
    public boolean isAnyMenuChecked()
    {
        return controller.volumeMenuOpen.get()
                || controller.videoMenuOpen.get()
                || controller.groupMenuOpen.get()
                || controller.videoQualityMenuOpen.get()
                || controller.settingsMenuOpen.get();
    }

    @Override
    public  void    onStart()
    {
        super.onStart();
        controller.setListener(this);

        IntentFilter volumeFilters = new IntentFilter();
        // The actions are given as literal strings; every matching broadcast, whatever its extras,
        // simply rereads the stream volume.
        volumeFilters.addAction("android.media.VOLUME_CHANGED_ACTION");
        volumeFilters.addAction("android.media.STREAM_MUTE_CHANGED_ACTION");
        getContext().registerReceiver(volumeReceiver, volumeFilters);
        eventBus.register(this);
    }

    /**
     * Must mirror onStart exactly, because unregisterReceiver throws IllegalArgumentException for
     * a receiver that is not registered.
     */
    @Override
    public void     onStop()
    {
        super.onStop();
        eventBus.unregister(this);
        controller.setListener(null);

        getContext().unregisterReceiver(volumeReceiver);
    }

    /**
     * Holds one listener: a later call replaces it, and null removes it. Whether a listener is set
     * also decides if onAction posts resize events.
     */
    public void     setVolumeListener(VolumeListener listener)
    {
        this.volumeListener = listener;
    }

    @Override
    public void     onViewCreated(View view, Bundle args)
    {
        super.onViewCreated(view, args);
        // Pushes the view model's values onto the views now rather than on the next frame, so they
        // are in place before the fragment is shown.
        binding.executePendingBindings();
    }

    /**
     * Same as syncVolume.
     */
    public void refreshVolume()
    {
        syncVolume();
    }

    /**
     * Inner class that reaches the fragment through its own menu field; onCreate sets that field
     * before onStart registers the receiver, so a broadcast never finds it null.
     */
    class VolumeReceiver extends BroadcastReceiver
    {
        MenuFragment menu;

        public void     setMenu(MenuFragment menu)
        {
            this.menu = menu;
        }
        @Override
        public void     onReceive(Context context, Intent intent)
        {
            menu.syncVolume();
        }
    }

    /**
     * The model clamps the read level between zero and its maximum, and its icon updates through
     * the level callback.
     */
    public void     syncVolume()
    {
        controller.volumeModel.setVolumeLevel(getCurrentVolume());
    }

    /**
     * Dialogs open on the fragment's context. Settings also closes every panel, while the letter
     * and about dialogs post HideMenuEvent instead.
     */
    @Override
    public void onAction(MenuViewModel.MenuAction action)
    {
        switch (action) {
            case showDialogSettings: {
                new SettingsDialog(getContext()).show();
                eventBus.post(new ChangeEvent());
                controller.closeAllMenus();
                break;
            }
            case showDialogSendLetter: {
                new SendMessageDialog(getContext()).show();
                eventBus.post(new HideMenuEvent());
                break;
            }
            case showDialogAbout: {
                new AboutDialog(getContext()).show();
                eventBus.post(new HideMenuEvent());
                break;
            }
            // Resize events are posted only while a volume listener is set. Fit is checked before
            // crop, so if both flags were on, fit would be sent; with neither on, normal is sent.
            case changeVideo: {
                if (volumeListener != null) {
                    if (controller.videoSizeModel.fitMode.get()) {
                        eventBus.post(new ResizeModeEvent(Player.FIT_VIDEO));
                    } else if (controller.videoSizeModel.cropMode.get()) {
                        eventBus.post(new ResizeModeEvent(Player.CROP_VIDEO));
                    } else {
                        eventBus.post(new ResizeModeEvent(Player.NORMAL_VIDEO));
                    }
                    eventBus.post(new ChangeEvent());
                }
                break;
            }
            // Only announces the change; the group list itself is not touched here.
            case changeGroup:
            {
                eventBus.post(new ChangeEvent());
                break;
            }
        }
    }

    /**
     * Any ClickEvent on the bus closes every panel.
     */
    @Subscribe
    public void     busEvent(ClickEvent event)
    {
        refreshState();
    }

    /**
     * The auto speed text and the quality choices both write the header title, and whichever
     * writes last is shown.
     */
    @Subscribe
    public void     busEventAutoSpeed(AutoSpeedEvent event)
    {
        binding.titleText.setText(event.text);
    }

    /**
     * A new stream list from the bus rebuilds the quality buttons and may set the title through
     * onItemShown.
     */
    @Subscribe
    public void     busEventVideo(StreamSelectedEvent event)
    {
        toggleGroup.setItems(event.streams, event.selected);
    }

    /**
     * Called for each change of a menu flag. Opening a panel points the toggle's left and right
     * focus into that panel and posts ChangeEvent; closing resets both to NO_ID so the system's
     * own focus search takes over. Each branch then slides the panel and reports volume visibility
     * again.
     */
    @Override
    public void onMenuToggled(MenuViewModel.MenuItem menu, boolean enabled) {
        switch (menu) {
            case menuVolume: {
                if (enabled) {
                    binding.toggleFive.setNextFocusLeftId(binding.sideBinding.progressBar.getId());
                    binding.toggleFive.setNextFocusRightId(binding.sideBinding.iconImage.getId());
                    eventBus.post(new ChangeEvent());
                } else {
                    binding.toggleFive.setNextFocusLeftId(View.NO_ID);
                    binding.toggleFive.setNextFocusRightId(View.NO_ID);
                }
                animateOverlay(enabled, binding.toggleFive, binding.sideBinding.getRoot(), true);
                notifyVolumeState();
                break;
            }
            case menuVideo: {
                if (enabled) {
                    binding.toggleFour.setNextFocusLeftId(binding.bottomBinding.firstToggle.getId());
                    binding.toggleFour.setNextFocusRightId(binding.bottomBinding.secondToggle.getId());
                    eventBus.post(new ChangeEvent());
                } else {
                    binding.toggleFour.setNextFocusLeftId(View.NO_ID);
                    binding.toggleFour.setNextFocusRightId(View.NO_ID);
                }
                animateOverlay(enabled, binding.toggleFour, binding.bottomBinding.getRoot(), true);
                notifyVolumeState();
                break;
            }
            // Left goes to the last quality button and right to the first. With no buttons yet,
            // the toggle's focus ids keep whatever they held before.
            case menuVideoQuality: {
                if (enabled) {
                    if (binding.contentBinding.container.getChildCount() > 0) {
                        binding.toggleThree.setNextFocusLeftId(
                            binding.contentBinding.container.getChildAt(binding.contentBinding.container.getChildCount() - 1).getId()
                        );
                        binding.toggleThree.setNextFocusRightId(
                            binding.contentBinding.container.getChildAt(0).getId()
                        );
                    }
                    eventBus.post(new ChangeEvent());
                } else {
                    binding.toggleThree.setNextFocusLeftId(View.NO_ID);
                    binding.toggleThree.setNextFocusRightId(View.NO_ID);
                }
                animateOverlay(enabled, binding.toggleThree, binding.contentBinding.getRoot(), true);
                notifyVolumeState();
                break;
            }
            // Both directions lead into the group list.
            case menuGroup: {
                if (enabled) {
                    binding.toggleOne.setNextFocusLeftId(binding.headerBinding.recyclerView.getId());
                    binding.toggleOne.setNextFocusRightId(binding.headerBinding.recyclerView.getId());
                    eventBus.post(new ChangeEvent());
                } else {
                    binding.toggleOne.setNextFocusLeftId(View.NO_ID);
                    binding.toggleOne.setNextFocusRightId(View.NO_ID);
                }
                animateOverlay(enabled, binding.toggleOne, binding.headerBinding.getRoot(), true);
                notifyVolumeState();
                break;
            }
            // Both directions lead to the third settings label.
            case menuSettings: {
                if (enabled) {
                    binding.toggleTwo.setNextFocusLeftId(binding.footerBinding.labelThree.getId());
                    binding.toggleTwo.setNextFocusRightId(binding.footerBinding.labelThree.getId());
                    eventBus.post(new ChangeEvent());
                } else {
                    binding.toggleTwo.setNextFocusLeftId(View.NO_ID);
                    binding.toggleTwo.setNextFocusRightId(View.NO_ID);
                }
                animateOverlay(enabled, binding.toggleTwo, binding.footerBinding.getRoot(), true);
                notifyVolumeState();
                break;
            }
        }
    }

    @Override
    public void     onVolumeChanged(int volume)
    {
        // The level is applied as the music stream volume.
        setVolume(volume);
        // ChangeEvent is posted after every level change, whether or not the stream was actually
        // written.
        eventBus.post(new ChangeEvent());
    }

    /**
     * Runs before onCreateView and onStart, so the bus, the view model and the audio service are
     * ready when initViews and the registrations need them.
     */
    @Override
    public void     onCreate(Bundle args)
    {
        super.onCreate(args);
        eventBus = BranerexApp.instance.getEventBus();
        controller = getViewModel(MenuViewModel.class);
        audioManager = (AudioManager)getContext().getSystemService(Context.AUDIO_SERVICE);
        volumeReceiver.setMenu(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned root itself.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_menu_left, container, false);
        binding.setViewModel(controller);
        // The initial non-animated panel layout runs before any focus listener is installed.
        initViews();
        setupFocusListeners();
        return binding.getRoot();
    }

    @Override
    public void     onDestroyView()
    {
        super.onDestroyView();
    }

    /**
     * Read fresh from the audio service on each call; nothing is cached.
     */
    public int getCurrentVolume()
    {
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }
}
