package tv.branerex.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;

import tv.branerex.playlist_page.viewmodel.ChannelItem;

/**
 * Shared holder for the add-favourite row: one image, with the item handed over by setItem.
 */
public abstract class BaseImageItemBinding extends ViewDataBinding {

    public abstract void setItem(ChannelItem item);

    public final ImageView image;

    protected BaseImageItemBinding(Object bindingComponent, View root, int localFieldCount
            , ImageView image) {
        super(bindingComponent, root, localFieldCount);
        this.image = image;
    }
}
