/*
 * Declares the binding for a volume control: a concrete subclass wires iconImage and the
 * progressBar seek bar to the VolumeIconViewModel supplied through setViewModel.
 */
package tv.branerex.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.databinding.ViewDataBinding;

import tv.branerex.menu.VolumeIconViewModel;

public abstract class SeekBarBinding extends ViewDataBinding {

    /**
     * Protected, so the subclass and its listeners can read the current model.
     */
    protected VolumeIconViewModel viewModel;
    public final ImageView iconImage;
    public final SeekBar progressBar;

    protected SeekBarBinding(Object bindingComponent, View root, int localFieldCount, ImageView iconImage,
                             SeekBar progressBar) {
        super(bindingComponent, root, localFieldCount);
        this.iconImage = iconImage;
        this.progressBar = progressBar;
    }

    public abstract void setViewModel(VolumeIconViewModel viewModel);
}
