/*
 * Binding for a playlist row that shows only a fixed image. It maps the root RelativeLayout and
 * the image view and accepts a ChannelItem variable, but binds nothing from it. Its dirty-flag
 * bookkeeping matches the other bindings, so hasPendingBindings and rebind requests still behave
 * normally, while executeBindings only clears the flags.
 */
package tv.branerex.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import tv.branerex.R;
import tv.branerex.playlist_page.viewmodel.ChannelItem;

public class ItemPlaylistImageBinding extends BaseImageItemBinding  {

    // nothing of the item is bound in this layout
    @Override
    public void setItem(ChannelItem item) { }

    /**
     * Any set bit, including the starting -1, means a rebind is still owed.
     */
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
            // 2 marks a full invalidation; no bit is ever tested, because executeBindings only
            // resets them.
            bindingFlags = 2L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object observable, int fieldId) {
        switch (localFieldId) {
            case 0:
                // Slot 0 is the single local field reserved by passing 1 as localFieldCount to
                // super.
                return onItemChanged(((ChannelItem) observable), fieldId);
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object item) {
        boolean res = true;
        // Variable id 1 is the only id accepted; any other id returns false.
        if (1 == variableId) {
            setItem((ChannelItem) item);
        }
        else {
            res = false;
        }
        return res;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            bindingFlags = 0;
        }
    }



    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // Gives the image view, which has no binding expression, index 1 in the array that
        // mapBindings returns.
        sViewsWithIds.put(R.id.imageView3, 1);
    }

    /**
     * Starts with all bits set, so the binding counts as pending until the first executeBindings.
     */
    private long bindingFlags = -1L;

    private final RelativeLayout container;


    public ItemPlaylistImageBinding(DataBindingComponent bindingComponent, View root) {
        // 2 is the number of view slots: index 0 holds the root container and index 1 the image.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }

    private ItemPlaylistImageBinding(DataBindingComponent bindingComponent, View root, Object[] boundViewTags) {
        super(bindingComponent, root, 1
                , (ImageView) boundViewTags[1] );
        this.container = (RelativeLayout) boundViewTags[0];
        // Clears the layout tag that mapBindings used to find the root.
        this.container.setTag(null);

        setRootTag(root);
        invalidateAll();
    }

    private boolean onItemChanged(ChannelItem item, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    // Only field id 0 marks the item dirty (bit 1); any other field id returns
                    // false.
                    bindingFlags |= 1L;
                }
                return true;
            }
        }
        return false;
    }
}
