/*
 * Binds a volume icon and seek bar to a VolumeIconViewModel in both directions. iconType selects
 * the icon, maxVolume and volumeLevel set the bar's range and position, a click on the icon calls
 * restoreVolume, and dragging the bar writes its progress back into volumeLevel. The three
 * ObservableInt fields are observed in slots 0 to 2. Their changes and a replaced model set bits
 * in dirtyFlags, and executeBindings later clears the bits and refreshes only the views they
 * touch. Listeners are attached only on a full rebind.
 */
package tv.branerex.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.SeekBarBindingAdapter;

import tv.branerex.click.PositionClickListener;
import tv.branerex.menu.VolumeIconViewModel;

public class SeekBarBindingImpl extends SeekBarBinding implements PositionClickListener.Callback {

    private static final ViewDataBinding.IncludedLayouts INCLUDES = null;

    private static final SparseIntArray VIEWS_WITH_IDS = null;

    /**
     * Held here so its tag can be cleared; the base class does not keep the root layout.
     */
    private final RelativeLayout rootLayout;

    /**
     * Slot 0 of bindings is the root layout, 1 the icon and 2 the seek bar, and 3 is the number of
     * observed slots. PlositionClickListener receives this object as its Callback, so onItemClick
     * below handles the icon click.
     */
    private SeekBarBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 3
                , (ImageView) bindings[1], (SeekBar) bindings[2]
        );
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.iconImage.setTag(null);
        this.progressBar.setTag(null);
        setRootTag(root);
        this.clickListener = new PositionClickListener(this, 1);

        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x10 is the full-rebind bit and lies in every mask, so the next pass reads all three
            // values and attaches the listeners.
            dirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Variable id 11 is the view model; any other id returns false.
        if (11 == variableId) {
            setViewModel((VolumeIconViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(VolumeIconViewModel viewModel) {
        // The model's fields are not registered here; bit 0x8 falls in all three masks, so
        // executeBindings reads and registers them on the next pass.
        this.viewModel = viewModel;
        synchronized (this) {
            dirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(11);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeViewModelIconType((ObservableInt) object, fieldId);
            case 1:
                return onChangeViewModelVolumeLevel((ObservableInt) object, fieldId);
            case 2:
                return onChangeViewModelMaxVolume((ObservableInt) object, fieldId);
        }
        return false;
    }

    private boolean onChangeViewModelIconType(ObservableInt ViewModelIconType, int fieldId) {
        // Field id 0 is the whole-value change an ObservableInt reports when it is set.
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModelVolumeLevel(ObservableInt ViewModelVolumeLevel, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModelMaxVolume(ObservableInt ViewModelMaxVolume, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        VolumeIconViewModel viewModel = this.viewModel;
        int viewModelMaxVolumeGet = 0;
        int viewModelVolumeLevelGet = 0;
        int viewModelIconTypeGet = 0;
        // Example: a volumeLevel change alone leaves 0x2, which hits 0x1a but not 0x19 or 0x1c, so
        // only the level is re-read and only setProgress runs; the icon and maximum keep their
        // last values.
        if ((dirtyFlags & 0x1fL) != 0) {
            if ((dirtyFlags & 0x19L) != 0) {
                ObservableInt viewModelIconType = null;
                if (viewModel != null) {
                    viewModelIconType = viewModel.iconType;
                }
                // Registering on each pass moves the observer onto the current model's field; a
                // null model registers null and the value stays 0.
                updateRegistration(0, viewModelIconType);

                if (viewModelIconType != null) {
                    viewModelIconTypeGet = viewModelIconType.get();
                }
            }
            if ((dirtyFlags & 0x1aL) != 0) {
                ObservableInt viewModelVolumeLevel = null;
                if (viewModel != null) {
                    viewModelVolumeLevel = viewModel.volumeLevel;
                }
                updateRegistration(1, viewModelVolumeLevel);

                if (viewModelVolumeLevel != null) {
                    viewModelVolumeLevelGet = viewModelVolumeLevel.get();
                }
            }
            if ((dirtyFlags & 0x1cL) != 0) {
                ObservableInt viewModelMaxVolume = null;
                if (viewModel != null) {
                    viewModelMaxVolume = viewModel.maxVolume;
                }
                updateRegistration(2, viewModelMaxVolume);

                if (viewModelMaxVolume != null) {
                    viewModelMaxVolumeGet = viewModelMaxVolume.get();
                }
            }
        }

        if ((dirtyFlags & 0x10L) != 0) {
            this.iconImage.setOnClickListener(this.clickListener);
            // Only the attribute-changed listener is passed, so a change on the bar reaches
            // progressListener and no start, stop or progress callbacks are set.
            SeekBarBindingAdapter.setOnSeekBarChangeListener(this.progressBar, null, null, null, this.progressListener);
        }
        if ((dirtyFlags & 0x19L) != 0) {
            VolumeIconViewModel.setVolumeIcon(this.iconImage, viewModelIconTypeGet);
        }
        // The maximum comes first, so that a level above the old maximum is not clamped to it and
        // written back.
        if ((dirtyFlags & 0x1cL) != 0) {
            this.progressBar.setMax(viewModelMaxVolumeGet);
        }
        if ((dirtyFlags & 0x1aL) != 0) {
            SeekBarBindingAdapter.setProgress(this.progressBar, viewModelVolumeLevelGet);
        }
    }

    @Override
    public final void onItemClick(int position, View callbackArg_0) {
        // Neither the position nor the view is read, and a null model makes the click do nothing.
        VolumeIconViewModel viewModel = this.viewModel;
        boolean viewModelJavaLangObjectNull = false;
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {
            viewModel.restoreVolume();
        }
    }

    // Two-way binding: writes the seek bar progress back into the view model
    private InverseBindingListener progressListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            int progressProgressAndroid = 0;
            // Writing the progress into volumeLevel fires slot 1, which marks 0x2 and leads to
            // setProgress with the same value. The adapter skips an unchanged progress, so the
            // round trip stops there.
            progressProgressAndroid = SeekBarBindingImpl.this.progressBar.getProgress();
            VolumeIconViewModel viewModel = SeekBarBindingImpl.this.viewModel;

            if (viewModel != null) {
                ObservableInt viewModelVolumeLevel = viewModel.volumeLevel;
                if (viewModelVolumeLevel != null) {
                    viewModelVolumeLevel.set(progressProgressAndroid);
                }
            }
        }
    };
    // dirty flag
    private long dirtyFlags = -1L;

    /**
     * mapBindings collects three views: the root and its two tagged children.
     */
    public SeekBarBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, INCLUDES, VIEWS_WITH_IDS));
    }

    private final View.OnClickListener clickListener;

}
