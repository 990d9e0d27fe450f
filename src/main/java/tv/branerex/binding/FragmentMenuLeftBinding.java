/*
 * Binds the left menu layout to a MenuViewModel: five toggles mirror five ObservableBoolean open
 * flags in both directions, three icons show values from the view model's group, video size and
 * volume parts, and five included popup bindings receive those parts. Observable changes arrive in
 * onFieldChange, which sets one dirty bit and lets the runtime schedule a rebind; executeBindings
 * then takes and clears the bits and redoes only the views whose mask matches. setViewModel and
 * invalidateAll set the wider bits that redo everything, and invalidateAll, hasPendingBindings,
 * setLifecycleOwner and executeBindings each pass through to all five included bindings as well.
 */
package tv.branerex.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.lifecycle.LifecycleOwner;

import tv.branerex.R;
import tv.branerex.groupmenu.GroupsViewModel;
import tv.branerex.menu.MenuViewModel;
import tv.branerex.menu.VolumeIconViewModel;
import tv.branerex.menu.VolumeModeViewModel;
import tv.branerex.utils.ImageUtils;

/**
 * Binding for the left menu. Each toggle follows its menu's open flag both ways (one group, two
 * settings, three quality, four video size, five volume), three icons show the chosen group, the
 * video size mode and the volume, and the five popups get their parts of the view model. The
 * mDirtyFlags bits are 0x1 groupMenuOpen, 0x2 settingsMenuOpen, 0x4 videoQualityMenuOpen, 0x8
 * videoMenuOpen, 0x10 volumeMenuOpen, 0x20 selectedTitle, 0x40 modeIndex, 0x80 iconType, 0x100
 * view model and 0x200 full invalidate.
 */
public class FragmentMenuLeftBinding extends ArticleBinding {

    /**
     * Tells mapBindings which slots hold included layouts; built once in the static block and
     * shared by every instance.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps view ids to binding slots for views that mapBindings finds by id rather than by binding
     * tag.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // The five popups are included, in this order, in the container at binding slot 1.
        sIncludes = new ViewDataBinding.IncludedLayouts(16);
        // The first argument is the container's slot; the int array gives slots 10 to 14, where
        // mapBindings stores each popup's binding, which the constructor then casts to the popup
        // binding types.
        sIncludes.setIncludes(1,
            new String[] {"popup_groups", "popup_configure", "popup_video_quality", "popup_video_size", "popup_volume"},
            new int[] {10, 11, 12, 13, 14},
            new int[] {R.layout.popup_groups, R.layout.popup_configure, R.layout.popup_video_quality, R.layout.popup_video_size, R.layout.popup_volume});
        // titleText has an id but no binding expression, so it follows the bound views.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.titleText, 15);
    }
    // views
    @NonNull
    private final FrameLayout rootLayout;
    /**
     * The three icon views from slots 7, 8 and 9; executeBindings draws them when the 0x20, 0x40
     * and 0x80 bits are set.
     */
    @NonNull
    private final ImageView groupIcon;
    @NonNull
    private final ImageView sizeIcon;
    @NonNull
    private final ImageView volumeIcon;

    /**
     * Starts with every bit set, but the constructor's invalidateAll overwrites it with 0x200
     * before the first pass; each later read and write holds the lock on this.
     */
    private long mDirtyFlags = -1L;

    public FragmentMenuLeftBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The 16 slots must cover the highest index in sViewsWithIds, which is 15.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }
    /**
     * mapBindings fills the array by slot: 0 the root, 1 the popup container, 2 to 6 the toggle
     * buttons, 7 to 9 the icons, 10 to 14 the popup bindings and 15 the title text.
     */
    private FragmentMenuLeftBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 8 local fields match onFieldChange cases 0 to 7.
        super(bindingComponent, root, 8
            , (TextView) bindings[15]
            , (ToggleButton) bindings[2]
            , (PlaylistListBinding) bindings[10]
            , (FrameLayout) bindings[1]
            , (ToggleButton) bindings[3]
            , (MenuItemBinding) bindings[11]
            , (ToggleButton) bindings[4]
            , (PopupVideoQualityBinding) bindings[12]
            , (ToggleButton) bindings[5]
            , (ToggleSettingsBindingImpl) bindings[13]
            , (ToggleButton) bindings[6]
            , (SeekBarBindingImpl) bindings[14]
            );
        this.rootLayout = (FrameLayout) bindings[0];
        // Each setTag(null) removes the tag by which mapBindings found the view.
        this.rootLayout.setTag(null);
        this.container.setTag(null);
        this.toggleOne.setTag(null);
        this.toggleTwo.setTag(null);
        this.toggleThree.setTag(null);
        this.toggleFour.setTag(null);
        this.toggleFive.setTag(null);
        this.groupIcon = (ImageView) bindings[7];
        this.groupIcon.setTag(null);
        this.sizeIcon = (ImageView) bindings[8];
        this.sizeIcon.setTag(null);
        this.volumeIcon = (ImageView) bindings[9];
        this.volumeIcon.setTag(null);
        // Stores this binding on the root view so it can be looked up again from that view.
        setRootTag(root);
        // Comes after every view field is set, since the pass it schedules writes to all of them.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        // Own bits are checked under the lock first; the popups are asked only when this binding
        // has nothing pending, stopping at the first that reports true.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return headerBinding.hasPendingBindings()
            || footerBinding.hasPendingBindings()
            || contentBinding.hasPendingBindings()
            || bottomBinding.hasPendingBindings()
            || sideBinding.hasPendingBindings();
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The 0x200 bit is in every mask that executeBindings checks, so the next pass
                // rebinds every view and attaches the toggle listeners.
                mDirtyFlags = 0x200L;
        }
        // The popups are invalidated too, so the executeBindingsOn calls at the end of the next
        // pass redo them as well.
        headerBinding.invalidateAll();
        footerBinding.invalidateAll();
        contentBinding.invalidateAll();
        bottomBinding.invalidateAll();
        sideBinding.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only variable id 11 (vm) is accepted. Any other id returns false.
        if (11 == variableId) {
            // A value of another type throws ClassCastException here rather than returning false.
            setViewModel((MenuViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable MenuViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            // The 0x100 bit re-reads every field of the new view model and hands its parts to the
            // popups.
            mDirtyFlags |= 0x100L;
        }
        // Reports id 11 to callbacks registered on this binding; requestRebind then schedules the
        // pass that consumes the 0x100 bit.
        notifyPropertyChanged(11);
        super.requestRebind();
    }

    /**
     * The included popups get the same lifecycle owner.
     */
    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        headerBinding.setLifecycleOwner(lifecycleOwner);
        footerBinding.setLifecycleOwner(lifecycleOwner);
        contentBinding.setLifecycleOwner(lifecycleOwner);
        bottomBinding.setLifecycleOwner(lifecycleOwner);
        sideBinding.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The case numbers are the local field ids passed to updateRegistration.
        switch (localFieldId) {
            // Example: groupMenuOpen is registered as field 0, so its change arrives here as
            // localFieldId 0 and sets 0x1, which makes the next pass redo only toggleOne.
            case 0 :
                return onChangeField(fieldId, 0x1L);
            case 1 :
                return onChangeField(fieldId, 0x2L);
            case 2 :
                return onChangeField(fieldId, 0x4L);
            case 3 :
                return onChangeField(fieldId, 0x8L);
            case 4 :
                return onChangeField(fieldId, 0x10L);
            case 5 :
                return onChangeField(fieldId, 0x20L);
            case 6 :
                return onChangeField(fieldId, 0x40L);
            case 7 :
                return onChangeField(fieldId, 0x80L);
        }
        return false;
    }
    /**
     * Returns true only when a bit was set, which is what makes the runtime request a rebind; any
     * other field id leaves the flags unchanged.
     */
    private boolean onChangeField(int fieldId, long flag) {
        // fieldId 0 is the whole-value change that the observable fields report.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= flag;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and clearing the bits in one locked step means a change that arrives during the
        // pass sets a fresh bit and gets its own pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Read once into a local so every step of this pass works on the same view model even if
        // setViewModel runs meanwhile.
        MenuViewModel viewModel = this.viewModel;
        // Defaults used when the view model or a field is null: toggles unchecked, a null title
        // and index 0 for both icons.
        boolean viewModelGroupMenuOpenGet = false;
        boolean viewModelSettingsMenuOpenGet = false;
        boolean viewModelVideoQualityMenuOpenGet = false;
        boolean viewModelVideoMenuOpenGet = false;
        boolean viewModelVolumeMenuOpenGet = false;
        String viewModelGroupListModelSelectedTitleGet = null;
        int viewModelVideoSizeModelModeIndexGet = 0;
        int viewModelVolumeModelIconTypeGet = 0;
        GroupsViewModel viewModelGroupListModel = null;
        VolumeModeViewModel viewModelVideoSizeModel = null;
        VolumeIconViewModel viewModelVolumeModel = null;

        // The popups' models are final fields of the view model, read again only with it.
        if (viewModel != null) {
            viewModelGroupListModel = viewModel.groupListModel;
            viewModelVideoSizeModel = viewModel.videoSizeModel;
            viewModelVolumeModel = viewModel.volumeModel;
        }
        // Each mask is the field's own bit with 0x100 and 0x200.
        if ((dirtyFlags & 0x301L) != 0) {
            // read viewModel.groupMenuOpen
            ObservableBoolean viewModelGroupMenuOpen = viewModel != null ? viewModel.groupMenuOpen : null;
            // updateRegistration listens to this field and drops the listener on whatever slot 0
            // held before; with a null field it only drops it. Example: with only 0x20 dirty, 0x20
            // & 0x301 is 0, so this block is skipped and toggleOne keeps its state.
            updateRegistration(0, viewModelGroupMenuOpen);

            if (viewModelGroupMenuOpen != null) {
                viewModelGroupMenuOpenGet = viewModelGroupMenuOpen.get();
            }
        }
        if ((dirtyFlags & 0x302L) != 0) {
            // read viewModel.settingsMenuOpen
            ObservableBoolean viewModelSettingsMenuOpen = viewModel != null ? viewModel.settingsMenuOpen : null;
            updateRegistration(1, viewModelSettingsMenuOpen);

            if (viewModelSettingsMenuOpen != null) {
                viewModelSettingsMenuOpenGet = viewModelSettingsMenuOpen.get();
            }
        }
        if ((dirtyFlags & 0x304L) != 0) {
            // read viewModel.videoQualityMenuOpen
            ObservableBoolean viewModelVideoQualityMenuOpen = viewModel != null ? viewModel.videoQualityMenuOpen : null;
            updateRegistration(2, viewModelVideoQualityMenuOpen);

            if (viewModelVideoQualityMenuOpen != null) {
                viewModelVideoQualityMenuOpenGet = viewModelVideoQualityMenuOpen.get();
            }
        }
        if ((dirtyFlags & 0x308L) != 0) {
            // read viewModel.videoMenuOpen
            ObservableBoolean viewModelVideoMenuOpen = viewModel != null ? viewModel.videoMenuOpen : null;
            updateRegistration(3, viewModelVideoMenuOpen);

            if (viewModelVideoMenuOpen != null) {
                viewModelVideoMenuOpenGet = viewModelVideoMenuOpen.get();
            }
        }
        if ((dirtyFlags & 0x310L) != 0) {
            // read viewModel.volumeMenuOpen
            ObservableBoolean viewModelVolumeMenuOpen = viewModel != null ? viewModel.volumeMenuOpen : null;
            updateRegistration(4, viewModelVolumeMenuOpen);

            if (viewModelVolumeMenuOpen != null) {
                viewModelVolumeMenuOpenGet = viewModelVolumeMenuOpen.get();
            }
        }
        if ((dirtyFlags & 0x320L) != 0) {
            // read viewModel.groupListModel.selectedTitle, the chosen group's icon
            ObservableField<String> viewModelGroupListModelSelectedTitle = viewModelGroupListModel != null ? viewModelGroupListModel.selectedTitle : null;
            // With no group list model the title stays null, and slot 5 is left with no listener.
            updateRegistration(5, viewModelGroupListModelSelectedTitle);

            if (viewModelGroupListModelSelectedTitle != null) {
                viewModelGroupListModelSelectedTitleGet = viewModelGroupListModelSelectedTitle.get();
            }
        }
        if ((dirtyFlags & 0x340L) != 0) {
            // read viewModel.videoSizeModel.modeIndex
            ObservableInt viewModelVideoSizeModelModeIndex = viewModelVideoSizeModel != null ? viewModelVideoSizeModel.modeIndex : null;
            updateRegistration(6, viewModelVideoSizeModelModeIndex);

            if (viewModelVideoSizeModelModeIndex != null) {
                viewModelVideoSizeModelModeIndexGet = viewModelVideoSizeModelModeIndex.get();
            }
        }
        if ((dirtyFlags & 0x380L) != 0) {
            // read viewModel.volumeModel.iconType
            ObservableInt viewModelVolumeModelIconType = viewModelVolumeModel != null ? viewModelVolumeModel.iconType : null;
            updateRegistration(7, viewModelVolumeModelIconType);

            if (viewModelVolumeModelIconType != null) {
                viewModelVolumeModelIconTypeGet = viewModelVolumeModelIconType.get();
            }
        }
        if ((dirtyFlags & 0x301L) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.toggleOne, viewModelGroupMenuOpenGet);
        }
        if ((dirtyFlags & 0x302L) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.toggleTwo, viewModelSettingsMenuOpenGet);
        }
        if ((dirtyFlags & 0x304L) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.toggleThree, viewModelVideoQualityMenuOpenGet);
        }
        if ((dirtyFlags & 0x308L) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.toggleFour, viewModelVideoMenuOpenGet);
        }
        if ((dirtyFlags & 0x310L) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.toggleFive, viewModelVolumeMenuOpenGet);
        }
        // The listener objects never change, so they are attached only on the full-invalidate bit
        // that the constructor sets; a new view model needs no new listeners because each listener
        // reads this.viewModel when it fires.
        if ((dirtyFlags & 0x200L) != 0) {
            CompoundButtonBindingAdapter.setListeners(this.toggleOne, null, this.toggleOneListener);
            CompoundButtonBindingAdapter.setListeners(this.toggleTwo, null, this.toggleTwoListener);
            CompoundButtonBindingAdapter.setListeners(this.toggleThree, null, this.toggleThreeListener);
            CompoundButtonBindingAdapter.setListeners(this.toggleFour, null, this.toggleFourListener);
            CompoundButtonBindingAdapter.setListeners(this.toggleFive, null, this.toggleFiveListener);
        }
        if ((dirtyFlags & 0x320L) != 0) {
            ImageUtils.loadImage(this.groupIcon, viewModelGroupListModelSelectedTitleGet);
        }
        if ((dirtyFlags & 0x340L) != 0) {
            // bindScaleIcon is static, so it runs even with no view model, receiving index 0.
            MenuViewModel.bindScaleIcon(this.sizeIcon, viewModelVideoSizeModelModeIndexGet);
        }
        if ((dirtyFlags & 0x380L) != 0) {
            VolumeIconViewModel.setVolumeIcon(this.volumeIcon, viewModelVolumeModelIconTypeGet);
        }
        // Only 0x100 or 0x200 reach here, so a change of a single observable does not hand the
        // popups their models again; the footer receives the whole view model rather than one of
        // its parts.
        if ((dirtyFlags & 0x300L) != 0) {
            this.headerBinding.setListModel(viewModelGroupListModel);
            this.footerBinding.setMenuItem(viewModel);
            this.bottomBinding.setViewModel(viewModelVideoSizeModel);
            this.sideBinding.setViewModel(viewModelVolumeModel);
        }
        // Runs each popup's pending bindings now, after the models above were set, so the popups
        // show the new models in this same pass.
        executeBindingsOn(headerBinding);
        executeBindingsOn(footerBinding);
        executeBindingsOn(contentBinding);
        executeBindingsOn(bottomBinding);
        executeBindingsOn(sideBinding);
    }

    // Two-way binding: writes each toggle's checked state into its menu's open flag. With no view
    // model this does nothing, and the toggle keeps its state until the next bind.
    private InverseBindingListener toggleOneListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            boolean checked = FragmentMenuLeftBinding.this.toggleOne.isChecked();
            MenuViewModel viewModel = FragmentMenuLeftBinding.this.viewModel;
            if (viewModel != null) {
                // Setting the flag comes back through onFieldChange as bit 0x1, and the next pass
                // calls setChecked with the same value, which the adapter skips because the state
                // already matches, so the loop ends there.
                viewModel.groupMenuOpen.set(checked);
            }
        }
    };
    /**
     * Same as toggleOneListener for toggleTwo and settingsMenuOpen, whose change returns as bit
     * 0x2.
     */
    private InverseBindingListener toggleTwoListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            boolean checked = FragmentMenuLeftBinding.this.toggleTwo.isChecked();
            MenuViewModel viewModel = FragmentMenuLeftBinding.this.viewModel;
            if (viewModel != null) {
                viewModel.settingsMenuOpen.set(checked);
            }
        }
    };
    /**
     * Same pattern for toggleThree and videoQualityMenuOpen, returning as bit 0x4.
     */
    private InverseBindingListener toggleThreeListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            boolean checked = FragmentMenuLeftBinding.this.toggleThree.isChecked();
            MenuViewModel viewModel = FragmentMenuLeftBinding.this.viewModel;
            if (viewModel != null) {
                viewModel.videoQualityMenuOpen.set(checked);
            }
        }
    };
    /**
     * Same pattern for toggleFour and videoMenuOpen, returning as bit 0x8.
     */
    private InverseBindingListener toggleFourListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            boolean checked = FragmentMenuLeftBinding.this.toggleFour.isChecked();
            MenuViewModel viewModel = FragmentMenuLeftBinding.this.viewModel;
            if (viewModel != null) {
                viewModel.videoMenuOpen.set(checked);
            }
        }
    };
    /**
     * Same pattern for toggleFive and volumeMenuOpen, returning as bit 0x10.
     */
    private InverseBindingListener toggleFiveListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            boolean checked = FragmentMenuLeftBinding.this.toggleFive.isChecked();
            MenuViewModel viewModel = FragmentMenuLeftBinding.this.viewModel;
            if (viewModel != null) {
                viewModel.volumeMenuOpen.set(checked);
            }
        }
    };
}
