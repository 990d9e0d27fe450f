/*
 * Declares the binding for a row of three toggle buttons driven by a VolumeModeViewModel; a
 * concrete subclass keeps each toggle and an icon in step with one of the model's boolean modes.
 */
package tv.branerex.binding;

import android.view.View;
import android.widget.ToggleButton;

import androidx.databinding.ViewDataBinding;

import tv.branerex.menu.VolumeModeViewModel;

public abstract class ToggleSettingsBinding extends ViewDataBinding {

    /**
     * Protected, so the subclass's write-back listeners can read it.
     */
    protected VolumeModeViewModel viewModel;
    public final ToggleButton firstToggle;
    public final ToggleButton secondToggle;
    public final ToggleButton thirdToggle;

    protected ToggleSettingsBinding(Object bindingComponent, View root, int localFieldCount, ToggleButton firstToggle,
                                    ToggleButton secondToggle, ToggleButton thirdToggle) {
        super(bindingComponent, root, localFieldCount);
        this.firstToggle = firstToggle;
        this.secondToggle = secondToggle;
        this.thirdToggle = thirdToggle;
    }

    public abstract void setViewModel(VolumeModeViewModel viewModel);
}
