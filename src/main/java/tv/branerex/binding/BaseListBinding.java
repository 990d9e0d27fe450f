/*
 * Abstract data-binding base for a layout built around one RecyclerView. Subclasses keep the
 * GroupsViewModel in listModel and use it to fill that list when they rebind.
 */
package tv.branerex.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import tv.branerex.groupmenu.GroupsViewModel;

public abstract class BaseListBinding  extends ViewDataBinding {

    public abstract void setListModel(GroupsViewModel model);
    /**
     * Set by the subclass in setListModel and read back in its executeBindings.
     */
    protected GroupsViewModel listModel;

    public final RecyclerView recyclerView;

    protected BaseListBinding(Object bindingComponent, View root, int localFieldCount
            , RecyclerView recyclerView
    ) {
        super(bindingComponent, root, localFieldCount);

        this.recyclerView = recyclerView;

    }
}
