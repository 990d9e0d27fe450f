/*
 * Binds one playlist row to a ChannelItem: the item's logo goes to labelImage, its name to
 * titleText, and its favorite LiveData picks between the active and the outlined star drawable.
 * Changes are recorded as bits in dirtyFlags under the object lock: 0x1 for favorite, 0x2 for the
 * item and 0x4 for a full rebind. requestRebind later runs executeBindings, which takes and clears
 * the bits and updates only the views whose masks they hit. The item is observed in slot 1 and its
 * favorite LiveData in slot 0, and onFieldChange routes notifications by those slots.
 */
package tv.branerex.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;

import tv.branerex.R;
import tv.branerex.playlist_page.viewmodel.ChannelItem;
import tv.branerex.utils.ImageUtils;

public class PlaylistItemBindingImpl extends PlaylistItemBinding {

    private static final ViewDataBinding.IncludedLayouts INCLUDES = null;

    private static final SparseIntArray VIEWS_WITH_IDS = null;

    /**
     * bindings holds the four views mapBindings found: slot 0 the row layout, 1 the label image, 2
     * the title and 3 the star. The local field count of 2 reserves the two observation slots, and
     * clearing each tag removes the marker mapBindings used to find the view.
     */
    private PlaylistItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 2
                , (ImageView) bindings[1], (ImageView) bindings[3], (ConstraintLayout) bindings[0]
                , (TextView) bindings[2]
        );
        this.labelImage.setTag(null);
        this.starImage.setTag(null);
        this.itemLayout.setTag(null);
        this.titleText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigning rather than ORing is enough, because 0x4 lies in both masks 0x7 and 0x6,
            // so the next pass refreshes every view.
            dirtyFlags = 0x4L;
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
        // Variable id 1 is the row's item; any other id returns false so the caller knows it was
        // not taken.
        if (1 == variableId) {
            setViewModel((ChannelItem) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(ChannelItem viewModel) {
        // Registering the item in slot 1 sends its property changes to onChangeViewModel,
        // replacing whatever was registered in that slot before.
        updateRegistration(1, viewModel);
        this.viewModel = viewModel;
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeViewModelFavorite((androidx.lifecycle.MutableLiveData<Boolean>) object, fieldId);
            case 1:
                return onChangeViewModel((ChannelItem) object, fieldId);
        }
        return false;
    }

    private boolean onChangeViewModelFavorite(androidx.lifecycle.MutableLiveData<Boolean> ViewModelFavorite, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModel(ChannelItem ViewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x2L;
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
        boolean viewModelFavoriteGet = false;
        LiveData<Boolean> viewModelFavorite = null;
        int starImageResource = 0;
        ChannelItem viewModel = this.viewModel;
        java.lang.String viewModelName = null;
        java.lang.String viewModelLogo = null;

        // Example: a favorite change alone leaves dirtyFlags at 0x1, which hits 0x7 but not 0x6,
        // so the star is re-read and redrawn while the label image and title are left as they
        // were.
        if ((dirtyFlags & 0x7L) != 0) {

            // read viewModel.favorite
            if (viewModel != null) {
                viewModelFavorite = viewModel.favorite;
            }
            // Registering the current LiveData on each pass keeps the observer on the item's field
            // when the item is replaced; with a null item the slot is registered with null.
            updateLiveDataRegistration(0, viewModelFavorite);

            if (viewModelFavorite != null) {
                // safeUnbox turns a null value into false, so a missing favorite shows the
                // outlined star.
                viewModelFavoriteGet = ViewDataBinding.safeUnbox(viewModelFavorite.getValue());
            }
            if ((dirtyFlags & 0x7L) != 0) {
                if (viewModelFavoriteGet) {
                    dirtyFlags |= 0x10L;
                } else {
                    dirtyFlags |= 0x8L;
                }
            }
            if ((dirtyFlags & 0x6L) != 0) {

                if (viewModel != null) {
                    // read viewModel.name
                    viewModelName = viewModel.name;
                    // read viewModel.logo
                    viewModelLogo = viewModel.logo;
                }
            }

            starImageResource = viewModelFavoriteGet ? R.drawable.ic_star_active : R.drawable.ic_star_border;
        }

        if ((dirtyFlags & 0x6L) != 0) {
            ImageUtils.loadImage(this.labelImage, viewModelLogo);
            TextViewBindingAdapter.setText(this.titleText, viewModelName);
        }
        if ((dirtyFlags & 0x7L) != 0) {
            ImageUtils.setImageResId(this.starImage, starImageResource);
        }
    }
    // dirty flag
    private long dirtyFlags = -1L;

    public PlaylistItemBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, INCLUDES, VIEWS_WITH_IDS));
    }
}
