/*
 * Holds a volume level and its maximum as observable ints and derives one of four icon types from
 * the level. Every change to volumeLevel fires a callback that recomputes iconType, and the static
 * setVolumeIcon maps that type to a drawable on an ImageView. setVolumeLevel clamps values into
 * zero through the maximum, and restoreVolume switches between mute and the remembered level.
 */
package tv.branerex.menu;

import android.content.res.Resources;
import android.widget.ImageView;

import androidx.databinding.Observable;
import androidx.databinding.ObservableInt;
import androidx.lifecycle.ViewModel;

import tv.branerex.R;

public class VolumeIconViewModel extends ViewModel
{
    public final static int VOLUME_ICON_TYPE__FULL = 0;
    public final static int VOLUME_ICON_TYPE__AVERAGE = 1;
    public final static int VOLUME_ICON_TYPE__MUTE = 2;
    public final static int VOLUME_ICON_TYPE__MIN = 3;

    public final ObservableInt iconType = new ObservableInt(VOLUME_ICON_TYPE__MUTE);
    public final ObservableInt volumeLevel = new ObservableInt(0);
    /**
     * Stays 15 until setMaxVolume replaces it.
     */
    public final ObservableInt maxVolume = new ObservableInt(15);

    /**
     * Level saved when restoreVolume mutes, and reused when it unmutes.
     */
    private int lastVolume = 0;


    public VolumeIconViewModel()
    {
        // ObservableInt notifies only when the value changes, so setting the same level again does
        // not recompute the icon.
        this.volumeLevel.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                updateIconType(volumeLevel.get());
            }
        });
    }

    private void    updateIconType(int level)
    {
        // Uses integer thirds of the maximum. With max 15, third is 5 and twoThird is 10, so 10 to
        // 15 is full, 6 to 9 average, 1 to 5 min and 0 mute. With a max below 3 both are 0, and
        // every level, 0 included, is full.
        int third = maxVolume.get() / 3;
        int twoThird = third * 2;

        if (level >= twoThird) {
            iconType.set(VOLUME_ICON_TYPE__FULL);
        } else if (level < twoThird && level > third) {
            iconType.set(VOLUME_ICON_TYPE__AVERAGE);
        } else if (level <= third && level > 0){
            iconType.set(VOLUME_ICON_TYPE__MIN);
        } else if (level == 0){
            iconType.set(VOLUME_ICON_TYPE__MUTE);
        }
    }

    /**
     * A type other than the four leaves the image unchanged.
     */
    public static void    setVolumeIcon(ImageView view, int iconType)
    {
        Resources resources = view.getResources();
        switch (iconType) {
            case VOLUME_ICON_TYPE__FULL:
                view.setImageDrawable(resources.getDrawable(R.drawable.icon_volume));
                break;
            case VOLUME_ICON_TYPE__AVERAGE:
                view.setImageDrawable(resources.getDrawable(R.drawable.icon_volume_evarage));
                break;
            case VOLUME_ICON_TYPE__MIN:
                view.setImageDrawable(resources.getDrawable(R.drawable.icon_volume_min));
                break;
            case VOLUME_ICON_TYPE__MUTE:
                view.setImageDrawable(resources.getDrawable(R.drawable.icon_volume_mute));
                break;
        }
    }

    /**
     * A level above zero is saved and replaced by 0. At zero, the saved level comes back, raised
     * to at least a fifth of the maximum; with max 15 the floor is 3, so a saved 0 or 2 restores
     * 3.
     */
    public void restoreVolume()
    {
        int minLevel = maxVolume.get() / 5;
        if (volumeLevel.get() > 0) {
            lastVolume = volumeLevel.get();
            setVolumeLevel(0);
        } else {
            if (lastVolume < minLevel) {
                lastVolume = minLevel;
            }
            setVolumeLevel(lastVolume);
        }
    }

    /**
     * Neither re-clamps the current level nor recomputes the icon; both wait for the next level
     * change.
     */
    public void setMaxVolume(int volume)
    {
        maxVolume.set(volume);
    }

    /**
     * Clamps the top first, then the bottom; with max 15, 20 becomes 15 and -3 becomes 0.
     */
    public void setVolumeLevel(int level)
    {
        if (level > maxVolume.get()) {
            level = maxVolume.get();
        }
        if (level < 0) {
            level = 0;
        }
        volumeLevel.set(level);
    }
}
