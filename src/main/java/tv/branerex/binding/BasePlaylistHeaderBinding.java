/*
 * Abstract data-binding base for a playlist header with a title, an icon and a subtitle. It is fed
 * by an InfoOverlayViewModel that subclasses keep in header.
 */
package tv.branerex.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.databinding.ViewDataBinding;

import tv.branerex.custom_view.ResizebleTextView;
import tv.branerex.playlist_page.viewmodel.InfoOverlayViewModel;

public abstract class BasePlaylistHeaderBinding extends ViewDataBinding {

    public abstract void setHeader(InfoOverlayViewModel head);
    /**
     * Held for subclasses to read during rebinding; it is set only through their setHeader.
     */
    protected InfoOverlayViewModel header;

    // items
    public final ResizebleTextView title;
    public final ImageView icon;
    public final ResizebleTextView subtitle;

    protected BasePlaylistHeaderBinding(Object bindingComponent, View root, int localFieldCount
            , ResizebleTextView title, RelativeLayout head, ImageView icon, ResizebleTextView subtitle) {
        super(bindingComponent, root, localFieldCount);

        this.title = title;
        this.icon = icon;
        this.subtitle = subtitle;
    }
}
