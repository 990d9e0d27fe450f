/*
 * Binds the channel list page layout: the constructor takes the root FrameLayout and the
 * RecyclerView from their slots, and the PlaylistViewModel passed through setVariable or
 * setViewModel is only kept in a field. With nothing bound, a pass just clears the single dirty
 * bit.
 */
package tv.branerex.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import tv.branerex.R;
import tv.branerex.playlist_page.viewmodel.PlaylistViewModel;

/**
 * Binding for the channel list page. The RecyclerView is found by id; PlaylistFragment gives it
 * its adapter and layout manager, so the view model binds no view.
 */
public class FragmentPlaylistBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.recyclerView, 1);
    }
    // views
    @NonNull
    private final FrameLayout rootLayout;
    @NonNull
    public final RecyclerView recyclerView;
    // variables
    @Nullable
    private PlaylistViewModel viewModel;

    private long mDirtyFlags = -1L;

    public FragmentPlaylistBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Two slots: 0 for the root and 1 for the RecyclerView that sViewsWithIds maps by id.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private FragmentPlaylistBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.rootLayout = (FrameLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.recyclerView = (RecyclerView) bindings[1];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from construction until the first pass clears the bit.
            return mDirtyFlags != 0;
        }
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only variable id 11 (vm) is accepted.
        if (11 == variableId) {
            // A value of another type throws ClassCastException here rather than returning false.
            setViewModel((PlaylistViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Only stored: no view of this layout reads the view model.
     */
    public void setViewModel(@Nullable PlaylistViewModel ViewModel) {
        // Sets no dirty bit and requests no pass, so a new view model changes nothing on screen.
        this.viewModel = ViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable is ever registered, so no field change reaches this binding.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
