/*
 * Keeps the three video size flags in step with each other, with modeIndex and with the stored
 * user preference. The constructor reads the stored size and sets the matching flag before any
 * callback exists, so loading never writes back. After that, a flag's callback takes over when its
 * flag turns on, and turns its flag back on when it is turned off while no other flag is on, so
 * the last flag that is on cannot simply be cleared.
 */
package tv.branerex.menu;

import androidx.databinding.Observable;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableInt;
import androidx.lifecycle.ViewModel;

import tv.branerex.BranerexApp;
import tv.branerex.UserPreferences;

/**
 * Three mutually exclusive flags mirrored by modeIndex and stored video size: 0 normal, 1 fit,
 * 2 crop.
 */
public class VolumeModeViewModel extends ViewModel
{
    public final ObservableBoolean  fitMode = new ObservableBoolean(false);
    public final ObservableBoolean  cropMode = new ObservableBoolean(false);
    public final ObservableBoolean  normalMode = new ObservableBoolean(false);
    public final ObservableInt   modeIndex = new ObservableInt(0);
    private UserPreferences settings;

    public  VolumeModeViewModel()
    {
        // The app-wide preference object; every mode change is written through it at once.
        settings = BranerexApp.instance.getUserPreferences();

        // A stored value other than 0, 1 or 2 sets no flag, yet modeIndex still takes that value.
        int size = settings.getVideoSize();
        switch (size) {
            case 0:
                normalMode.set(true);
                break;
            case 1:
                fitMode.set(true);
                break;
            case 2:
                cropMode.set(true);
                break;
        }
        modeIndex.set(size);

        // Turning fit on clears the others while fit is already true, so their callbacks see fit
        // set and do not switch themselves back on. Turning fit off while crop and normal are both
        // off sets it back to true, which re-enters this callback on the true branch and writes 1
        // again.
        this.fitMode.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                if (fitMode.get()) {
                    cropMode.set(false);
                    normalMode.set(false);
                    modeIndex.set(1);

                    settings.setVideoSize(1);
                } else {
                    if (!cropMode.get() && !normalMode.get()) {
                        fitMode.set(true);
                    }
                }
            }
        });
        // The same pattern for crop, with index and stored size 2.
        this.cropMode.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                if (cropMode.get()) {
                    fitMode.set(false);
                    normalMode.set(false);
                    modeIndex.set(2);

                    settings.setVideoSize(2);
                } else {
                    if (!fitMode.get() && !normalMode.get()) {
                        cropMode.set(true);
                    }
                }
            }
        });
        // The same pattern for normal, with index and stored size 0.
        this.normalMode.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                if (normalMode.get()) {
                    cropMode.set(false);
                    fitMode.set(false);
                    modeIndex.set(0);

                    settings.setVideoSize(0);
                } else {
                    if (!cropMode.get() && !fitMode.get()) {
                        normalMode.set(true);
                    }
                }
            }
        });

    }
}
