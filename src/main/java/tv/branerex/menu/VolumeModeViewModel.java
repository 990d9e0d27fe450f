package tv.branerex.menu;

import androidx.databinding.Observable;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableInt;
import androidx.lifecycle.ViewModel;

import tv.branerex.BranerexApp;
import tv.branerex.UserPreferences;

/**
 * Three mutually exclusive flags mirrored by modeIndex and stored video size: 0 settings, 1 video,
 * 2 group.
 */
public class VolumeModeViewModel extends ViewModel
{
    public final ObservableBoolean  videoMode = new ObservableBoolean(false);
    public final ObservableBoolean  groupMode = new ObservableBoolean(false);
    public final ObservableBoolean  settingsMode = new ObservableBoolean(false);
    public final ObservableInt   modeIndex = new ObservableInt(0);
    private UserPreferences settings;

    public  VolumeModeViewModel()
    {
        settings = BranerexApp.instance.getUserPreferences();

        // A stored value outside 0 to 2 sets no flag, but modeIndex still takes the raw value.
        int size = settings.getVideoSize();
        switch (size) {
            case 0:
                settingsMode.set(true);
                break;
            case 1:
                videoMode.set(true);
                break;
            case 2:
                groupMode.set(true);
                break;
        }
        modeIndex.set(size);

        // Callbacks are added after the initial set, so construction does not write preferences
        // back.
        this.videoMode.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                // Setting one flag clears the other two and saves its index. Clearing the last
                // true flag sets it again, so one flag always stays true.
                if (videoMode.get()) {
                    groupMode.set(false);
                    settingsMode.set(false);
                    modeIndex.set(1);

                    settings.setVideoSize(1);
                } else {
                    if (!groupMode.get() && !settingsMode.get()) {
                        videoMode.set(true);
                    }
                }
            }
        });
        this.groupMode.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                if (groupMode.get()) {
                    videoMode.set(false);
                    settingsMode.set(false);
                    modeIndex.set(2);

                    settings.setVideoSize(2);
                } else {
                    if (!videoMode.get() && !settingsMode.get()) {
                        groupMode.set(true);
                    }
                }
            }
        });
        this.settingsMode.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                if (settingsMode.get()) {
                    groupMode.set(false);
                    videoMode.set(false);
                    modeIndex.set(0);

                    settings.setVideoSize(0);
                } else {
                    if (!groupMode.get() && !videoMode.get()) {
                        settingsMode.set(true);
                    }
                }
            }
        });

    }
}
