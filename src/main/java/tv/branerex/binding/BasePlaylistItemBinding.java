/*
 * Abstract data-binding base for one playlist channel row. The row has a frame around an image,
 * plus title and subtitle texts, all bound from a ChannelItem that subclasses keep in item.
 */
package tv.branerex.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;

import tv.branerex.custom_view.ResizebleTextView;
import tv.branerex.playlist_page.viewmodel.ChannelItem;

public abstract class BasePlaylistItemBinding extends ViewDataBinding {

    public abstract void setItem(ChannelItem item);
    /**
     * Stored by the subclass in setItem and read in its executeBindings.
     */
    protected ChannelItem item;

    /**
     * Kept apart from image so a subclass can change the frame's visibility without touching the
     * image.
     */
    public final FrameLayout frame;
    public final ImageView image;
    public final ResizebleTextView title;
    public final ResizebleTextView subtitle;

    protected BasePlaylistItemBinding(Object bindingComponent, View root, int localFieldCount
            , FrameLayout frame, ImageView image
            , ResizebleTextView title, ResizebleTextView subtitle ) {
        super(bindingComponent, root, localFieldCount);
        this.frame = frame;
        this.image = image;
        this.title = title;
        this.subtitle = subtitle;
    }
}
