/*
 * Abstract data-binding base for a menu row of three labels. Subclasses keep the MenuViewModel in
 * menu and decide which label triggers which menu action.
 */
package tv.branerex.binding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import tv.branerex.menu.MenuViewModel;

public abstract class BaseMenuItemBinding extends ViewDataBinding {

    protected MenuViewModel menu;
    public abstract void setMenuItem(MenuViewModel menu);

    /**
     * The subclass constructor picks which mapped view fills each label.
     */
    public final TextView labelOne;
    public final TextView labelTwo;
    public final TextView labelThree;

    protected BaseMenuItemBinding(Object bindingComponent, View root, int localFieldCount
            , TextView labelOne, TextView labelTwo, TextView labelThree) {
        super(bindingComponent, root, localFieldCount);

        this.labelOne = labelOne;
        this.labelTwo = labelTwo;
        this.labelThree = labelThree;
    }
}
