/*
 * Binding for a detailed playlist channel row. The title shows "number. name", the image shows the
 * channel logo, the subtitle follows the item's program-title LiveData, and the frame's visibility
 * follows its selected LiveData. Three local slots are observed, with dirty bits 1, 2 and 4: slot
 * 0 is the program-title LiveData, slot 1 the selected LiveData and slot 2 the ChannelItem itself.
 * invalidateAll uses bit 8. setItem registers the item, and executeBindings registers again
 * whichever LiveData its dirty bits call for before applying the values.
 */
package tv.branerex.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;

import tv.branerex.custom_view.ResizebleTextView;
import tv.branerex.playlist_page.viewmodel.ChannelItem;
import tv.branerex.utils.ImageUtils;

public class PlaylistItemDetailBinding extends BasePlaylistItemBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    private long bindingFlags = -1L;
    private final ConstraintLayout layout;

    public PlaylistItemDetailBinding(DataBindingComponent bindingComponent, View root) {
        // 5 slots: 0 is the root ConstraintLayout, 1 the frame, 2 the image, 3 the title and 4 the
        // subtitle.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (bindingFlags != 0L) {
                return true;
            }
            else {
                return false;
            }
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 8 is in each mask that executeBindings tests (12, 13, 14), so it forces every
            // view to rebind.
            bindingFlags = 8L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object observable, int fieldId) {
        switch (localFieldId) {
            // Slots must match: 0 and 1 are registered in executeBindings, and 2 in setItem.
            case 0: return onSubtitleChanged(((androidx.lifecycle.MutableLiveData<String>) observable), fieldId);
            case 1: return onVisibleChanged(((androidx.lifecycle.MutableLiveData<Boolean>) observable), fieldId);
            case 2: return onItemChanged(((ChannelItem) observable), fieldId);
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object item) {
        boolean res = true;
        // 1 is the only variable id accepted; setItem reports the same id through
        // notifyPropertyChanged.
        if (1 == variableId) {
            setItem((ChannelItem) item);
        }
        else {
            res = false;
        }
        return res;
    }


    @Override
    public void setItem(ChannelItem item) {
        // Registering slot 2 replaces the listener on any previous item, so only the current
        // item's changes set bit 4.
        updateRegistration(2, item);
        this.item = item;
        synchronized (this) {
            this.bindingFlags |= 4L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirty = 0;
        synchronized (this) {
            dirty = bindingFlags;
            bindingFlags = 0;
        }
        ChannelItem item = this.item;

        String titleText = null; // number and name of the item
        String image = null; // logo of the item

        String subtitleText = null; // subtitleLiveData
        boolean imageVisible = false; // imageVisibleLiveData

        // Masks: 12 means the item or a full rebind (number, name, logo); 13 adds subtitle bit 1;
        // 14 adds selected bit 2; 15 covers all four bits.
        if ((dirty & 15L) != 0L) {
            // number, name and logo of the item
            if ((dirty & 12L) != 0L) {
                int number = 0;
                String name = null;
                if (item != null) {
                    number = item.number;
                    name = item.name;
                    image = item.logo;
                }
                // For number 7 and name "News", the title becomes "7. News".
                String prefix = number + ". ";
                titleText = prefix + name;
            }
            if ((dirty & 13L) != 0L) {
                LiveData<String> subtitleLiveData = null;
                if (item != null) {
                    subtitleLiveData = item.programTitle;
                }
                // Observing slot 0 lets a program-title update set bit 1 without a new item.
                updateLiveDataRegistration(0, subtitleLiveData);
                if (subtitleLiveData != null) {
                    subtitleText = subtitleLiveData.getValue();
                }
            }
            if ((dirty & 14L) != 0L) {
                LiveData<Boolean> imageVisibleLiveData = null;
                if (item != null) {
                    imageVisibleLiveData = item.selected;
                }
                updateLiveDataRegistration(1, imageVisibleLiveData);
                if (imageVisibleLiveData != null) {
                    Boolean value = imageVisibleLiveData.getValue();
                    // A null or unset value unboxes to false.
                    imageVisible = ViewDataBinding.safeUnbox(value);
                }
            }
        }

        if ((dirty & 14L) != 0L) {
            // A change in selection alone (dirty 2) touches only this frame and leaves the texts
            // and image as they are.
            ImageUtils.setVisible(frame, imageVisible);
        }
        // image & text
        if ((dirty & 12L) != 0L) {
            // Logo and title change only with the item itself (bit 4) or a full rebind, never with
            // LiveData updates.
            ImageUtils.loadImage(this.image, image);
            TextViewBindingAdapter.setText(this.title, titleText);
        }
        // textview & text
        if ((dirty & 13L) != 0L) {
            TextViewBindingAdapter.setText(this.subtitle, subtitleText);
        }
    }

    /**
     * Only field id 0 sets the subtitle bit; any other id is ignored and reports no change.
     * onVisibleChanged does the same with bit 2.
     */
    private boolean onSubtitleChanged(androidx.lifecycle.MutableLiveData<String> parent, int localId) {
        switch (localId) {
            case 0: {
                synchronized (this) {
                    bindingFlags |= 1L;
                }
                return true;
            }
        }
        return false;
    }

    private boolean onVisibleChanged(androidx.lifecycle.MutableLiveData<Boolean> parent, int localId) {
        switch (localId) {
            case 0: {
                synchronized (this) {
                    bindingFlags |= 2L;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * A whole-item change sets the same bit 4 as setItem, so title, logo, subtitle and visibility
     * are all read again.
     */
    private boolean onItemChanged(ChannelItem item, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    bindingFlags |= 4L;
                }
                return true;
            }
        }
        return false;
    }


    private PlaylistItemDetailBinding(DataBindingComponent bindingComponent, View root, Object[] boundViewTags) {
        // localFieldCount 3 matches the three observed slots.
        super(bindingComponent, root, 3
                , (FrameLayout) boundViewTags[1], (ImageView) boundViewTags[2]
                , (ResizebleTextView) boundViewTags[3], (ResizebleTextView) boundViewTags[4]);
        this.frame.setTag(null);
        this.image.setTag(null);
        this.layout = (ConstraintLayout) boundViewTags[0];
        this.layout.setTag(null);
        this.title.setTag(null);
        this.subtitle.setTag(null);

        setRootTag(root);
        invalidateAll();
    }
}
