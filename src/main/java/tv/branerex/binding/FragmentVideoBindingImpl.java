/*
 * Shows a PlayerController's stopped and connecting flags on the video page: a cover view follows
 * stopped and a progress spinner follows connecting, both through ImageUtils.setVisible.
 * setController sets the 0x4 bit and requests a pass, each ObservableBoolean change sets its own
 * bit through onFieldChange, and executeBindings re-reads and re-registers only the flags whose
 * masks match. The surface and the video layout are taken from their slots and handed to the
 * superclass untouched; the fragment is only stored.
 */
package tv.branerex.binding;

import android.util.SparseIntArray;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;

import tv.branerex.R;
import tv.branerex.player.PlayerController;
import tv.branerex.player.PlayerFragment;
import tv.branerex.player.VideoView;
import tv.branerex.utils.ImageUtils;

/**
 * Binding for fragment_video. A cover hides the picture while the controller is stopped, and a
 * spinner shows while it connects. The mDirtyFlags bits are 0x1 stopped, 0x2 connecting, 0x4
 * controller and 0x8 full invalidate.
 */
public class FragmentVideoBindingImpl extends FragmentVideoBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // The video views have ids but no binding expression, so they follow the two bound views.
        sViewsWithIds.put(R.id.videoLayout, 3);
        sViewsWithIds.put(R.id.surfaceView, 4);
    }
    // views
    @NonNull
    private final FrameLayout rootLayout;
    @NonNull
    private final View stoppedCover;
    @NonNull
    private final ProgressBar connectingProgress;

    private long mDirtyFlags = -1L;

    public FragmentVideoBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Five slots: 0 the root, 1 the cover, 2 the spinner, 3 and 4 the video views found by id.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private FragmentVideoBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 local fields match onFieldChange cases 0 and 1.
        super(bindingComponent, root, 2
            , (SurfaceView) bindings[4]
            , (VideoView) bindings[3]
            );
        this.rootLayout = (FrameLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.stoppedCover = (View) bindings[1];
        this.stoppedCover.setTag(null);
        this.connectingProgress = (ProgressBar) bindings[2];
        this.connectingProgress.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x8 is in both masks, 0xd and 0xe, so the first pass reads both flags and sets
                // both views.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Variable ids 10 (videoVm) and 3 (fr) are accepted. Any other id returns false.
        if (10 == variableId) {
            // A value of the wrong type throws ClassCastException here rather than returning
            // false.
            setController((PlayerController) variable);
        }
        else if (3 == variableId) {
            setFragment((PlayerFragment) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setController(@Nullable PlayerController Controller) {
        this.controller = Controller;
        synchronized(this) {
            // The 0x4 bit re-reads both flags of the new controller and moves the listeners onto
            // them.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }

    /**
     * Only stored: no view of this layout reads the fragment.
     */
    @Override
    public void setFragment(@Nullable PlayerFragment Fragment) {
        // Sets no dirty bit and requests no pass.
        this.fragment = Fragment;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // The object is the registered ObservableBoolean; only the case number decides
                // which bit is set, and the value itself is read again in executeBindings.
                return onChangeControllerStopped((ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeControllerConnecting((ObservableBoolean) object, fieldId);
        }
        return false;
    }
    private boolean onChangeControllerStopped(ObservableBoolean ControllerStopped, int fieldId) {
        // Only fieldId 0, the whole-value change, marks the flag dirty; returning true is what
        // leads the runtime to schedule a rebind.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeControllerConnecting(ObservableBoolean ControllerConnecting, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and clearing the bits under the lock lets a change that arrives during the pass
        // set a fresh bit for the next one.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Read once so both flags come from the same controller within this pass; with no
        // controller both stay false.
        PlayerController controller = this.controller;
        boolean controllerStoppedGet = false;
        boolean controllerConnectingGet = false;

        // 0xd is 0x8, 0x4 and 0x1, and 0xe is 0x8, 0x4 and 0x2. Example: connecting changes, so
        // dirtyFlags is 0x2; 0x2 & 0xf is nonzero, 0x2 & 0xd is 0 so stopped is neither read nor
        // re-registered, and 0x2 & 0xe is nonzero so only the spinner is updated.
        if ((dirtyFlags & 0xfL) != 0) {
            if ((dirtyFlags & 0xdL) != 0) {
                // read controller.stopped
                ObservableBoolean controllerStopped = controller != null ? controller.stopped : null;
                // Moves the slot-0 listener to the new controller's flag and drops the one on the
                // old flag; a null flag only drops it.
                updateRegistration(0, controllerStopped);

                if (controllerStopped != null) {
                    controllerStoppedGet = controllerStopped.get();
                }
            }
            if ((dirtyFlags & 0xeL) != 0) {
                // read controller.connecting
                ObservableBoolean controllerConnecting = controller != null ? controller.connecting : null;
                updateRegistration(1, controllerConnecting);

                if (controllerConnecting != null) {
                    controllerConnectingGet = controllerConnecting.get();
                }
            }
        }
        if ((dirtyFlags & 0xdL) != 0) {
            // Uses the same mask as the read above, so the cover is set only in a pass that read
            // stopped.
            ImageUtils.setVisible(this.stoppedCover, controllerStoppedGet);
        }
        if ((dirtyFlags & 0xeL) != 0) {
            ImageUtils.setVisible(this.connectingProgress, controllerConnectingGet);
        }
    }
}
