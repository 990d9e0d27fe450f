/*
 * Declares the binding for one playlist row: a concrete subclass fills the label image, star
 * image, title text and row layout from the ChannelItem passed to setViewModel, and the views stay
 * public so code outside the binding can reach them.
 */
package tv.branerex.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import tv.branerex.playlist_page.viewmodel.ChannelItem;

public abstract class PlaylistItemBinding extends ViewDataBinding {

    /**
     * Protected, so the concrete subclass reads the current item while binding.
     */
    protected ChannelItem viewModel;
    public final ImageView labelImage;
    public final ImageView starImage;
    public final ConstraintLayout itemLayout;
    public final TextView titleText;

    protected PlaylistItemBinding(Object bindingComponent, View root, int localFieldCount, ImageView labelImage,
                                  ImageView starImage, ConstraintLayout itemLayout, TextView titleText) {
        super(bindingComponent, root, localFieldCount);
        this.labelImage = labelImage;
        this.starImage = starImage;
        this.itemLayout = itemLayout;
        this.titleText = titleText;
    }

    public abstract void setViewModel(ChannelItem viewModel);
}
