/*
 * Holds the open or closed state of five menus as observable flags, plus child models for volume,
 * video size mode and the group list, and forwards every change to one MenuListener. The
 * constructor hooks each flag and child model, so a change made from the layout or by the methods
 * here reaches the listener as onMenuToggled, onVolumeChanged or onAction. The close methods shut
 * all menus or all but one, and the open methods report a dialog action and then close the
 * settings menu. onStarted and onStopped subscribe and unsubscribe the group list model.
 */
package tv.branerex.menu;

import android.content.res.Resources;
import android.widget.ImageView;

import androidx.databinding.Observable;
import androidx.databinding.ObservableBoolean;

import tv.branerex.BaseViewModel;
import tv.branerex.R;
import tv.branerex.groupmenu.GroupsViewModel;

public class MenuViewModel extends BaseViewModel {
    public final ObservableBoolean visible = new ObservableBoolean(true);
    public final ObservableBoolean volumeMenuOpen = new ObservableBoolean(false);
    public final ObservableBoolean videoMenuOpen = new ObservableBoolean(false);
    public final ObservableBoolean groupMenuOpen = new ObservableBoolean(false);
    public final ObservableBoolean settingsMenuOpen = new ObservableBoolean(false);
    public final ObservableBoolean videoQualityMenuOpen = new ObservableBoolean(false);

    public final VolumeIconViewModel volumeModel = new VolumeIconViewModel();
    public final VolumeModeViewModel videoSizeModel = new VolumeModeViewModel();
    public final GroupsViewModel groupListModel = new GroupsViewModel();

    /**
     * May be null; every callback checks it, so changes made before setListener are simply not
     * reported.
     */
    private MenuListener listener;

    /**
     * Names the flag whose change is reported through onMenuToggled.
     */
    public enum MenuItem {
        menuVolume,
        menuVideo,
        menuVideoQuality,
        menuGroup,
        menuSettings
    }

    public enum MenuAction {
        changeVideo,
        changeGroup,
        showDialogSettings,
        showDialogAbout,
        showDialogSendLetter
    }

    public interface MenuListener {
        void onVolumeChanged(int volume);
        void onMenuToggled(MenuItem menu, boolean open);
        void onAction(MenuAction action);
    }

    public MenuViewModel() {
        // Any change of modeIndex reports changeVideo; the new index itself is not passed on.
        videoSizeModel.modeIndex.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                if(listener != null) {
                    listener.onAction(MenuAction.changeVideo);
                }
            }
        });

        groupListModel.setListener(new GroupsViewModel.GroupSelectedListener() {
            @Override
            public void onGroupSelected(int groupId) {
                if(listener != null) {
                    listener.onAction(MenuAction.changeGroup);
                }

                groupMenuOpen.set(false);
            }
        });

        volumeModel.volumeLevel.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                if(listener != null) {
                    // Passes volumeLevel's current value on to onVolumeChanged.
                    listener.onVolumeChanged(volumeModel.volumeLevel.get());
                }
            }
        });


        // ObservableBoolean notifies only when its value actually changes, so setting an already
        // closed menu to false reports nothing.
        volumeMenuOpen.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                if(listener != null) {
                    listener.onMenuToggled(MenuItem.menuVolume, volumeMenuOpen.get());
                }
            }
        });
        videoMenuOpen.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                if(listener != null) {
                    listener.onMenuToggled(MenuItem.menuVideo, videoMenuOpen.get());
                }
            }
        });
        videoQualityMenuOpen.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                if(listener != null) {
                    listener.onMenuToggled(MenuItem.menuVideoQuality, videoQualityMenuOpen.get());
                }
            }
        });
        groupMenuOpen.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                if(listener != null) {
                    listener.onMenuToggled(MenuItem.menuGroup, groupMenuOpen.get());
                }
            }
        });
        settingsMenuOpen.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                if(listener != null) {
                    listener.onMenuToggled(MenuItem.menuSettings, settingsMenuOpen.get());
                }
            }
        });
    }

    /**
     * The action is reported before the settings menu closes, so the listener sees onAction before
     * onMenuToggled(menuSettings, false).
     */
    public void openSendLetter() {
        if(listener != null) {
            listener.onAction(MenuAction.showDialogSendLetter);
        }

        // Закрываем меню
        settingsMenuOpen.set(false);
    }

    public void openSettings() {
        if(listener != null) {
            listener.onAction(MenuAction.showDialogSettings);
        }

        // Закрываем меню
        settingsMenuOpen.set(false);
    }

    /**
     * Each menu that was open reports its own onMenuToggled(..., false), in the order settings,
     * group, volume, video, video quality.
     */
    public void closeAllMenus() {
        settingsMenuOpen.set(false);
        groupMenuOpen.set(false);
        volumeMenuOpen.set(false);
        videoMenuOpen.set(false);
        videoQualityMenuOpen.set(false);
    }

    /**
     * Maps mode 0, 1 and 2 to the normal, full and crop icons; any other mode leaves the image as
     * it was.
     */
    public static void bindScaleIcon(ImageView view, int mode) {
        Resources res = view.getResources();

        switch(mode) {
            case 0: {
                view.setImageDrawable(res.getDrawable(R.drawable.icon_normal));
            } break;
            case 1: {
                view.setImageDrawable(res.getDrawable(R.drawable.icon_full));
            } break;
            case 2: {
                view.setImageDrawable(res.getDrawable(R.drawable.icon_crop));
            } break;
        }
    }

    @Override
    public void onStarted() {
        // The group list subscription lasts only between onStarted and onStopped.
        groupListModel.subscribe();
    }

    @Override
    public void onStopped() {
        groupListModel.unsubscribe();
    }

    public void openAbout() {
        if(listener != null) {
            listener.onAction(MenuAction.showDialogAbout);
        }

        // Закрываем меню
        settingsMenuOpen.set(false);
    }

    /**
     * The close-except methods leave the named menu's flag as it is; they never open it.
     */
    public void closeMenusExceptGroup() {
        volumeMenuOpen.set(false);
        videoMenuOpen.set(false);
        settingsMenuOpen.set(false);
        videoQualityMenuOpen.set(false);
    }

    public void closeMenusExceptVideo() {
        groupMenuOpen.set(false);
        volumeMenuOpen.set(false);
        settingsMenuOpen.set(false);
        videoQualityMenuOpen.set(false);
    }

    public void closeMenusExceptVideoQuality() {
        settingsMenuOpen.set(false);
        groupMenuOpen.set(false);
        volumeMenuOpen.set(false);
        videoMenuOpen.set(false);
    }

    public void closeMenusExceptVolume() {
        videoMenuOpen.set(false);
        groupMenuOpen.set(false);
        settingsMenuOpen.set(false);
        videoQualityMenuOpen.set(false);
    }

    public void closeMenusExceptSettings() {
        videoMenuOpen.set(false);
        groupMenuOpen.set(false);
        volumeMenuOpen.set(false);
        videoQualityMenuOpen.set(false);
    }

    /**
     * Only one listener is held; a new one replaces the old, and null stops all reports.
     */
    public void setListener(MenuListener l) {
        this.listener = l;
    }
}
