/*
 * Binds three toggle buttons and three icons to the cropMode, fitMode and normalMode flags of a
 * VolumeModeViewModel in both directions. Each flag sets one toggle's checked state and tints one
 * icon, and each toggle's listener writes its checked state back into the same flag. Flag changes
 * arrive through onFieldChange by observation slot and set a dirty bit. executeBindings takes and
 * clears the bits, re-reads only the flags whose masks are hit, registers the current model's
 * fields and updates the matching views.
 */
package tv.branerex.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;

import tv.branerex.menu.VolumeModeViewModel;
import tv.branerex.utils.ImageUtils;

/**
 * Dirty bits: 0x1 cropMode, 0x2 fitMode, 0x4 normalMode, 0x8 view model replaced, 0x10 full
 * rebind. Each view update checks its own bit ORed with 0x8 and 0x10. For example, 0x19 =
 * 0x10|0x8|0x1.
 */
public class ToggleSettingsBindingImpl extends ToggleSettingsBinding {

    private static final ViewDataBinding.IncludedLayouts INCLUDES = null;

    private static final SparseIntArray VIEWS_WITH_IDS = null;

    /**
     * The root layout and the icons are held here, since the base class keeps only the toggles.
     */
    private final RelativeLayout rootLayout;
    private final ImageView thirdIcon;
    private final ImageView secondIcon;
    private final ImageView firstIcon;

    /**
     * Slot order is 0 root, 1 thirdToggle, 2 thirdIcon, 3 firstToggle, 4 secondIcon, 5
     * secondToggle and 6 firstIcon; 3 is the number of observed slots. The toggle fields are
     * already assigned by the base constructor, so their tags can be cleared before the icons are
     * stored.
     */
    private ToggleSettingsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 3
                , (ToggleButton) bindings[3], (ToggleButton) bindings[5], (ToggleButton) bindings[1]
        );
        this.firstToggle.setTag(null);
        this.secondToggle.setTag(null);
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.thirdIcon = (ImageView) bindings[2];
        this.thirdIcon.setTag(null);
        this.secondIcon = (ImageView) bindings[4];
        this.secondIcon.setTag(null);
        this.firstIcon = (ImageView) bindings[6];
        this.firstIcon.setTag(null);
        this.thirdToggle.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // The full-rebind bit alone is enough, since 0x10 is in every mask, and it is the only
            // bit that attaches the listeners.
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
        // Variable id 11 is the view model; other ids return false.
        if (11 == variableId) {
            setViewModel((VolumeModeViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(VolumeModeViewModel viewModel) {
        // Nothing is registered here; bit 0x8 is in all three masks, so the next pass reads and
        // registers the new model's fields.
        this.viewModel = viewModel;
        synchronized (this) {
            dirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(11);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot numbers match the updateRegistration calls: 0 cropMode, 1 fitMode, 2
        // normalMode.
        switch (localFieldId) {
            case 0:
                return onChangeViewModelCropMode((ObservableBoolean) object, fieldId);
            case 1:
                return onChangeViewModelFitMode((ObservableBoolean) object, fieldId);
            case 2:
                return onChangeViewModelNormalMode((ObservableBoolean) object, fieldId);
        }
        return false;
    }

    private boolean onChangeViewModelCropMode(ObservableBoolean ViewModelCropMode, int fieldId) {
        // Field id 0 is the whole-value change an ObservableBoolean reports when it is set.
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModelFitMode(ObservableBoolean ViewModelFitMode, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModelNormalMode(ObservableBoolean ViewModelNormalMode, int fieldId) {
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
        // The model is read once into a local, so the whole pass works with one object.
        VolumeModeViewModel viewModel = this.viewModel;
        boolean viewModelFitModeGet = false;
        boolean viewModelNormalModeGet = false;
        boolean viewModelCropModeGet = false;

        // Example: setting cropMode to true leaves 0x1, which hits 0x19 but not 0x1a or 0x1c. Only
        // cropMode is read, secondToggle is checked and firstIcon is tinted, and the other four
        // views stay as they were.
        if ((dirtyFlags & 0x1fL) != 0) {
            if ((dirtyFlags & 0x19L) != 0) {
                ObservableBoolean viewModelCropMode = null;
                if (viewModel != null) {
                    viewModelCropMode = viewModel.cropMode;
                }
                // Registering on each pass moves the observer to the current model's field; when
                // the model is null the slot gets null and the flag reads as false.
                updateRegistration(0, viewModelCropMode);

                if (viewModelCropMode != null) {
                    viewModelCropModeGet = viewModelCropMode.get();
                }
            }
            if ((dirtyFlags & 0x1aL) != 0) {
                ObservableBoolean viewModelFitMode = null;
                if (viewModel != null) {
                    viewModelFitMode = viewModel.fitMode;
                }
                updateRegistration(1, viewModelFitMode);

                if (viewModelFitMode != null) {
                    viewModelFitModeGet = viewModelFitMode.get();
                }
            }
            if ((dirtyFlags & 0x1cL) != 0) {
                ObservableBoolean viewModelNormalMode = null;
                if (viewModel != null) {
                    viewModelNormalMode = viewModel.normalMode;
                }
                updateRegistration(2, viewModelNormalMode);

                if (viewModelNormalMode != null) {
                    viewModelNormalModeGet = viewModelNormalMode.get();
                }
            }
        }
        // firstToggle and secondIcon both follow fitMode. firstToggleListener writes firstToggle
        // back into fitMode too.
        if ((dirtyFlags & 0x1aL) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.firstToggle, viewModelFitModeGet);
            ImageUtils.tintIcon(this.secondIcon, viewModelFitModeGet);
        }
        if ((dirtyFlags & 0x10L) != 0) {
            // With a null first listener, a checked change runs only the inverse listener.
            CompoundButtonBindingAdapter.setListeners(this.firstToggle, null, this.firstToggleListener);
            CompoundButtonBindingAdapter.setListeners(this.secondToggle, null, this.secondToggleListener);
            CompoundButtonBindingAdapter.setListeners(this.thirdToggle, null, this.thirdToggleListener);
        }
        // secondToggle and firstIcon follow cropMode, matching secondToggleListener.
        if ((dirtyFlags & 0x19L) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.secondToggle, viewModelCropModeGet);
            ImageUtils.tintIcon(this.firstIcon, viewModelCropModeGet);
        }
        if ((dirtyFlags & 0x1cL) != 0) {
            // thirdIcon and thirdToggle both follow normalMode, matching thirdToggleListener.
            ImageUtils.tintIcon(this.thirdIcon, viewModelNormalModeGet);
            CompoundButtonBindingAdapter.setChecked(this.thirdToggle, viewModelNormalModeGet);
        }
    }

    // Two-way binding: writes the toggle states back into the view model
    private InverseBindingListener firstToggleListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            boolean firstToggleChecked = false;

            // A user tap writes fitMode, which fires slot 1 and marks 0x2. The next pass calls
            // setChecked with the same value, which the adapter skips when the state already
            // matches, so the write does not loop.
            firstToggleChecked = ToggleSettingsBindingImpl.this.firstToggle.isChecked();

            VolumeModeViewModel viewModel = ToggleSettingsBindingImpl.this.viewModel;

            // A null model or flag leaves the toggle's new state unsaved.
            if (viewModel != null) {
                ObservableBoolean viewModelFitMode = viewModel.fitMode;
                if (viewModelFitMode != null) {
                    viewModelFitMode.set(firstToggleChecked);
                }
            }
        }
    };
    /**
     * Writes secondToggle's checked state into cropMode.
     */
    private InverseBindingListener secondToggleListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            boolean secondToggleChecked = false;

            // As with firstToggle, isChecked here gives the state after the user's change.
            secondToggleChecked = ToggleSettingsBindingImpl.this.secondToggle.isChecked();

            VolumeModeViewModel viewModel = ToggleSettingsBindingImpl.this.viewModel;

            if (viewModel != null) {
                ObservableBoolean viewModelCropMode = viewModel.cropMode;
                if (viewModelCropMode != null) {
                    viewModelCropMode.set(secondToggleChecked);
                }
            }
        }
    };
    /**
     * Writes thirdToggle's checked state into normalMode.
     */
    private InverseBindingListener thirdToggleListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            boolean thirdToggleChecked = false;

            thirdToggleChecked = ToggleSettingsBindingImpl.this.thirdToggle.isChecked();

            VolumeModeViewModel viewModel = ToggleSettingsBindingImpl.this.viewModel;

            if (viewModel != null) {
                ObservableBoolean viewModelNormalMode = viewModel.normalMode;
                if (viewModelNormalMode != null) {
                    viewModelNormalMode.set(thirdToggleChecked);
                }
            }
        }
    };
    // dirty flag
    private long dirtyFlags = -1L;

    /**
     * mapBindings collects seven views: the root, three toggles and three icons.
     */
    public ToggleSettingsBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, INCLUDES, VIEWS_WITH_IDS));
    }
}
