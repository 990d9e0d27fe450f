/*
 * Declares the binding for a player info layout. It keeps the title, subtitle, icon and scroll
 * views as public fields and leaves both setters to a concrete subclass, which takes the
 * InfoViewModel and the InterfaceSize that drive the layout.
 */
package tv.branerex.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import tv.branerex.InterfaceSize;
import tv.branerex.custom_view.ResizebleTextView;
import tv.branerex.info.InfoViewModel;

public abstract class PlayerBinding extends ViewDataBinding {

    /**
     * Protected, so the concrete subclass can read the current model while it binds.
     */
    protected InfoViewModel viewModel;
    public final ResizebleTextView titleText;
    public final ResizebleTextView subtitleText;
    public final ImageView iconView;
    public final ScrollView scrollView;

    /**
     * The root view and the local field count go to ViewDataBinding. Of the views passed in, only
     * the title, subtitle, icon and scroll view are stored as fields.
     */
    protected PlayerBinding(Object bindingComponent, View root, int localFieldCount, ResizebleTextView titleText,
                            ResizebleTextView subtitleText, ConstraintLayout constraintLayout2, ImageView iconView,
                            ResizebleTextView extraText, ScrollView scrollView, RelativeLayout layoutChannelDetail,
                            View overlay
    ) {
        super(bindingComponent, root, localFieldCount);
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.iconView = iconView;
        this.scrollView = scrollView;
    }

    public abstract void setViewModel(InfoViewModel viewModel);

    /**
     * The concrete binding supplies the InterfaceSize alongside the InfoViewModel.
     */
    public abstract void setInterfaceSize(InterfaceSize interfaceSize);
}
