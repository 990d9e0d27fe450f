/*
 * Binds five view-model variables to the main screen's views through the data binding runtime.
 * Each setter stores its variable, marks its bit and asks for a rebind. Observables and LiveData
 * registered during a pass report changes through onFieldChange, which marks the bit for that
 * field. executeBindings takes and clears the bits under the lock, re-reads only the fields whose
 * masks match, moves their observers, pushes the values into the views and then runs the included
 * overlay's bindings. All of this state lives in mDirtyFlags, which is guarded by synchronizing on
 * this.
 */
package tv.branerex.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;

import tv.branerex.R;
import tv.branerex.main.ChannelNumberViewModel;
import tv.branerex.main.MenuViewModel;
import tv.branerex.main.VolumeController;
import tv.branerex.playlist_page.viewmodel.InfoOverlayViewModel;
import tv.branerex.utils.ImageUtils;
import tv.branerex.utils.NetworkMonitor;

/**
 * Binding for the main screen: the panels MainActivity shows and hides, the menu's text line, the
 * typed channel number, the volume overlay, the no-connection notice and the included channel
 * overlay (playlist_mini_menu). The mDirtyFlags bits are 0x1 searchText, 0x2 hasText, 0x4
 * channelNumber, 0x8 numberInputVisible, 0x10 maxVolume, 0x20 currentVolume, 0x40 overlayVisible,
 * 0x80 connectionState, 0x100 menu view model, 0x200 info overlay view model, 0x400 channel number
 * view model, 0x800 volume controller, 0x1000 network monitor and 0x2000 full invalidate.
 */
public class ActivityMainBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * mapBindings uses these to create the included binding and to find the untagged views by id.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // The channel overlay is included directly under the root, at binding slot 5.
        sIncludes = new ViewDataBinding.IncludedLayouts(11);
        // The three arrays are parallel: include tag, binding slot and layout id. Another include
        // needs an entry at the same index in each array.
        sIncludes.setIncludes(0,
            new String[] {"playlist_mini_menu"},
            new int[] {5},
            new int[] {R.layout.playlist_mini_menu});
        // The panels have ids but no binding expression, so they follow the bound views.
        sViewsWithIds = new SparseIntArray();
        // The private constructor reads slots 6 to 10 in this order, so each slot must stay paired
        // with the cast it gets there.
        sViewsWithIds.put(R.id.bottomPanel, 6);
        sViewsWithIds.put(R.id.menuPanel, 7);
        sViewsWithIds.put(R.id.sidePanel, 8);
        sViewsWithIds.put(R.id.touchArea, 9);
        sViewsWithIds.put(R.id.overlayArea, 10);
    }
    // views
    @NonNull
    private final RelativeLayout rootLayout;
    /**
     * Shows the menu's search text, and its visibility follows hasText.
     */
    @NonNull
    private final TextView messageText;
    @NonNull
    private final TextView channelNumberText;
    @NonNull
    private final ProgressBar volumeBar;
    @NonNull
    private final TextView connectionText;
    /**
     * Its header comes from infoOverlayViewModel, and its own pending bindings run at the end of
     * each pass here.
     */
    @NonNull
    private final PlaylistHeaderBinding infoOverlay;
    @NonNull
    public final FrameLayout bottomPanel;
    @NonNull
    public final LinearLayout menuPanel;
    @NonNull
    public final FrameLayout sidePanel;
    @NonNull
    public final View touchArea;
    @NonNull
    public final View overlayArea;
    // variables
    @Nullable
    private MenuViewModel menuViewModel;
    /**
     * Like menuViewModel, each variable stays null until its setter runs, and executeBindings then
     * falls back to null text, zero and false.
     */
    @Nullable
    private InfoOverlayViewModel infoOverlayViewModel;
    @Nullable
    private ChannelNumberViewModel channelNumberViewModel;
    @Nullable
    private VolumeController volumeController;
    @Nullable
    private NetworkMonitor networkMonitor;

    /**
     * Starts with every bit set, so bindings count as pending until invalidateAll replaces the
     * value.
     */
    private long mDirtyFlags = -1L;

    public ActivityMainBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The 11 slots must cover the highest index in sViewsWithIds, which is 10.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    /**
     * Slot 0 is the root, slots 1 to 4 are the bound views, slot 5 is the included binding and
     * slots 6 to 10 are the views found by id.
     */
    private ActivityMainBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 8 local fields match onFieldChange cases 0 to 7.
        super(bindingComponent, root, 8);
        this.rootLayout = (RelativeLayout) bindings[0];
        // Clears the binding tag that mapBindings used to find the view, so the view holds no
        // stale tag.
        this.rootLayout.setTag(null);
        this.messageText = (TextView) bindings[1];
        this.messageText.setTag(null);
        this.channelNumberText = (TextView) bindings[2];
        this.channelNumberText.setTag(null);
        this.volumeBar = (ProgressBar) bindings[3];
        this.volumeBar.setTag(null);
        this.connectionText = (TextView) bindings[4];
        this.connectionText.setTag(null);
        this.infoOverlay = (PlaylistHeaderBinding) bindings[5];
        // The included binding's pending bindings run with this one's.
        setContainedBinding(this.infoOverlay);
        // Views found by id carry no binding tag, so unlike slots 0 to 4 they need no
        // setTag(null).
        this.bottomPanel = (FrameLayout) bindings[6];
        this.menuPanel = (LinearLayout) bindings[7];
        this.sidePanel = (FrameLayout) bindings[8];
        this.touchArea = (View) bindings[9];
        this.overlayArea = (View) bindings[10];
        // Attaches this binding to the root, so a lookup of the binding from that view finds this
        // object.
        setRootTag(root);
        // Without this step nothing would be marked dirty, and the first pass would leave the
        // views as they were inflated.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        // Only this binding's own bits are read under the lock; the included binding is asked
        // afterwards, outside it.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return infoOverlay.hasPendingBindings();
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The 0x2000 bit is in every mask that executeBindings checks.
                mDirtyFlags = 0x2000L;
        }
        // Marks the overlay's views too, so they rebind even when its header variable is
        // unchanged.
        infoOverlay.invalidateAll();
        // Schedules a pass instead of binding at once, so several setter calls before the next
        // pass merge into one.
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // For an accepted id, an object of the wrong type fails at the cast with a
        // ClassCastException.
        boolean variableSet = true;
        // Variable ids 7 (mainViewModel), 8 (miniMenu), 9 (numPanel), 12 (volumeManager) and 5
        // (internetStatus) are accepted. Any other id returns false.
        if (7 == variableId) {
            setMenuViewModel((MenuViewModel) variable);
        }
        else if (8 == variableId) {
            setInfoOverlayViewModel((InfoOverlayViewModel) variable);
        }
        else if (9 == variableId) {
            setChannelNumberViewModel((ChannelNumberViewModel) variable);
        }
        else if (12 == variableId) {
            setVolumeController((VolumeController) variable);
        }
        else if (5 == variableId) {
            setNetworkMonitor((NetworkMonitor) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setMenuViewModel(@Nullable MenuViewModel MenuViewModel) {
        // The reference is stored before the bit is set, so the pass this triggers reads the new
        // model. The old and new values are not compared, so setting the same model again still
        // rebinds.
        this.menuViewModel = MenuViewModel;
        synchronized(this) {
            // Set under the same lock that executeBindings uses to take and clear the bits, so
            // this bit cannot be lost between its read and its reset.
            mDirtyFlags |= 0x100L;
        }
        // Tells listeners on this binding that the variable changed, using the same id that
        // setVariable accepts for it.
        notifyPropertyChanged(7);
        super.requestRebind();
    }
    public void setInfoOverlayViewModel(@Nullable InfoOverlayViewModel InfoOverlayViewModel) {
        this.infoOverlayViewModel = InfoOverlayViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x200L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }
    public void setChannelNumberViewModel(@Nullable ChannelNumberViewModel ChannelNumberViewModel) {
        // The 0x400 bit is in the masks for both channelNumber and numberInputVisible, so the next
        // pass re-reads both fields of the new model.
        this.channelNumberViewModel = ChannelNumberViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x400L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }
    public void setVolumeController(@Nullable VolumeController VolumeController) {
        // The 0x800 bit re-reads maxVolume, currentVolume and overlayVisible together.
        this.volumeController = VolumeController;
        synchronized(this) {
            mDirtyFlags |= 0x800L;
        }
        notifyPropertyChanged(12);
        super.requestRebind();
    }
    public void setNetworkMonitor(@Nullable NetworkMonitor NetworkMonitor) {
        // The 0x1000 bit reaches only the connection-state mask, 0x3080.
        this.networkMonitor = NetworkMonitor;
        synchronized(this) {
            mDirtyFlags |= 0x1000L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    /**
     * The included binding gets the same lifecycle owner.
     */
    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The connection-state LiveData registered in executeBindings is observed through this
        // owner.
        infoOverlay.setLifecycleOwner(lifecycleOwner);
    }

    /**
     * A true result tells the runtime that the change is handled, and a rebind is requested. For
     * example, a change to channelNumber arrives as case 2 and sets 0x4. Of the masks, only 0x2404
     * matches, so only the channel number text is rewritten.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The case numbers are the local field ids passed to updateRegistration and
        // updateLiveDataRegistration.
        switch (localFieldId) {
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
     * Any fieldId other than 0 returns false, so no bit is set and no rebind follows.
     */
    private boolean onChangeField(int fieldId, long flag) {
        // fieldId 0 is the whole-value change that the observable fields and LiveData report.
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
        // Snapshotting and clearing under the lock means a change that arrives during the pass
        // sets new bits and starts another pass rather than being dropped.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Copying into locals keeps one set of variables through the whole pass, even if a setter
        // runs on another thread meanwhile.
        MenuViewModel menuViewModel = this.menuViewModel;
        InfoOverlayViewModel infoOverlayViewModel = this.infoOverlayViewModel;
        ChannelNumberViewModel channelNumberViewModel = this.channelNumberViewModel;
        VolumeController volumeController = this.volumeController;
        NetworkMonitor networkMonitor = this.networkMonitor;
        String menuViewModelSearchTextGet = null;
        boolean menuViewModelHasTextGet = false;
        String channelNumberViewModelChannelNumberString = null;
        boolean channelNumberViewModelNumberInputVisibleGet = false;
        int volumeControllerMaxVolumeGet = 0;
        int volumeControllerCurrentVolumeGet = 0;
        boolean volumeControllerOverlayVisibleGet = false;
        boolean networkMonitorConnectionDown = false;

        // Each mask is the field's own bit with its variable's bit and 0x2000.
        if ((dirtyFlags & 0x2101L) != 0) {
            // read menuViewModel.searchText
            ObservableField<String> menuViewModelSearchText = menuViewModel != null ? menuViewModel.searchText : null;
            // Moves slot 0's listener from the old observable to this one; a null argument leaves
            // the slot with no observer.
            updateRegistration(0, menuViewModelSearchText);

            if (menuViewModelSearchText != null) {
                menuViewModelSearchTextGet = menuViewModelSearchText.get();
            }
        }
        if ((dirtyFlags & 0x2102L) != 0) {
            // read menuViewModel.hasText
            ObservableBoolean menuViewModelHasText = menuViewModel != null ? menuViewModel.hasText : null;
            updateRegistration(1, menuViewModelHasText);

            if (menuViewModelHasText != null) {
                menuViewModelHasTextGet = menuViewModelHasText.get();
            }
        }
        // Example: after setChannelNumberViewModel sets 0x400, 0x2404 & 0x400 is non-zero, so this
        // block and the 0x2408 block both run.
        if ((dirtyFlags & 0x2404L) != 0) {
            // read channelNumberViewModel.channelNumber
            ObservableInt channelNumberViewModelChannelNumber = channelNumberViewModel != null ? channelNumberViewModel.channelNumber : null;
            updateRegistration(2, channelNumberViewModelChannelNumber);

            if (channelNumberViewModelChannelNumber != null) {
                // Turns the int into text, so a channel number of 0 shows as "0"; with no model
                // the text stays null.
                channelNumberViewModelChannelNumberString = String.valueOf(channelNumberViewModelChannelNumber.get());
            }
        }
        if ((dirtyFlags & 0x2408L) != 0) {
            // read channelNumberViewModel.numberInputVisible
            ObservableBoolean channelNumberViewModelNumberInputVisible = channelNumberViewModel != null ? channelNumberViewModel.numberInputVisible : null;
            updateRegistration(3, channelNumberViewModelNumberInputVisible);

            if (channelNumberViewModelNumberInputVisible != null) {
                channelNumberViewModelNumberInputVisibleGet = channelNumberViewModelNumberInputVisible.get();
            }
        }
        // Example: with maxVolume 15 and currentVolume 7, the bar later gets max 15 and then
        // progress 7.
        if ((dirtyFlags & 0x2810L) != 0) {
            // read volumeController.maxVolume
            ObservableInt volumeControllerMaxVolume = volumeController != null ? volumeController.maxVolume : null;
            updateRegistration(4, volumeControllerMaxVolume);

            if (volumeControllerMaxVolume != null) {
                volumeControllerMaxVolumeGet = volumeControllerMaxVolume.get();
            }
        }
        if ((dirtyFlags & 0x2820L) != 0) {
            // read volumeController.currentVolume
            ObservableInt volumeControllerCurrentVolume = volumeController != null ? volumeController.currentVolume : null;
            updateRegistration(5, volumeControllerCurrentVolume);

            if (volumeControllerCurrentVolume != null) {
                volumeControllerCurrentVolumeGet = volumeControllerCurrentVolume.get();
            }
        }
        if ((dirtyFlags & 0x2840L) != 0) {
            // read volumeController.overlayVisible
            ObservableBoolean volumeControllerOverlayVisible = volumeController != null ? volumeController.overlayVisible : null;
            updateRegistration(6, volumeControllerOverlayVisible);

            if (volumeControllerOverlayVisible != null) {
                volumeControllerOverlayVisibleGet = volumeControllerOverlayVisible.get();
            }
        }
        if ((dirtyFlags & 0x3080L) != 0) {
            // read networkMonitor.connectionState, observed with the lifecycle owner
            LiveData<Integer> networkMonitorConnectionState = networkMonitor != null ? networkMonitor.getConnectionState() : null;
            // Slot 7 is a LiveData registration, so its changes reach case 7 of onFieldChange only
            // while it is observed.
            updateLiveDataRegistration(7, networkMonitorConnectionState);

            // getValue is null until the LiveData holds a value.
            Integer networkMonitorConnectionStateGetValue = networkMonitorConnectionState != null ? networkMonitorConnectionState.getValue() : null;
            // 0 is NetworkMonitor's CONNECTION_DOWN. No monitor or no value shows no notice.
            networkMonitorConnectionDown = networkMonitorConnectionStateGetValue != null && networkMonitorConnectionStateGetValue == 0;
        }
        // Each setter runs under the same mask as the read that fills its value.
        if ((dirtyFlags & 0x2101L) != 0) {
            // TextViewBindingAdapter leaves the text unchanged when the new contents equal the
            // current ones.
            TextViewBindingAdapter.setText(this.messageText, menuViewModelSearchTextGet);
        }
        if ((dirtyFlags & 0x2102L) != 0) {
            ImageUtils.setVisible(this.messageText, menuViewModelHasTextGet);
        }
        if ((dirtyFlags & 0x2404L) != 0) {
            TextViewBindingAdapter.setText(this.channelNumberText, channelNumberViewModelChannelNumberString);
        }
        if ((dirtyFlags & 0x2408L) != 0) {
            ImageUtils.setVisible(this.channelNumberText, channelNumberViewModelNumberInputVisibleGet);
        }
        // The maximum is set before the progress, which the bar clamps to it.
        if ((dirtyFlags & 0x2810L) != 0) {
            this.volumeBar.setMax(volumeControllerMaxVolumeGet);
        }
        if ((dirtyFlags & 0x2820L) != 0) {
            this.volumeBar.setProgress(volumeControllerCurrentVolumeGet);
        }
        if ((dirtyFlags & 0x2840L) != 0) {
            ImageUtils.setVisible(this.volumeBar, volumeControllerOverlayVisibleGet);
        }
        if ((dirtyFlags & 0x3080L) != 0) {
            ImageUtils.setVisible(this.connectionText, networkMonitorConnectionDown);
        }
        // Runs when infoOverlayViewModel is set or on a full invalidate; a null model is passed on
        // as null.
        if ((dirtyFlags & 0x2200L) != 0) {
            this.infoOverlay.setHeader(infoOverlayViewModel);
        }
        // Runs after setHeader, so the overlay binds the new header within this same pass rather
        // than in a later one.
        executeBindingsOn(infoOverlay);
    }
}
