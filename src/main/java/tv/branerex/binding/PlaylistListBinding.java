/*
 * Binding that fills a RecyclerView with the groups of a GroupsViewModel, using the
 * binding-collection-adapter library. It observes the model's groups ObservableList in local slot
 * 0. A list change sets bit 1, a new model bit 2, and invalidateAll bit 4. Any of these makes
 * executeBindings pass the model's itemBinding and current list to
 * BindingRecyclerViewAdapters.setAdapter.
 */
package tv.branerex.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableList;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import me.tatarka.bindingcollectionadapter2.BindingRecyclerViewAdapters;
import me.tatarka.bindingcollectionadapter2.ItemBinding;
import tv.branerex.groupmenu.GroupItem;
import tv.branerex.groupmenu.GroupsViewModel;

public class PlaylistListBinding extends BaseListBinding  {

    @Override
    public void setListModel(GroupsViewModel model) {
        this.listModel = model;
        synchronized(this) {
            // Bit 2 is in mask 7, so the next pass re-reads itemBinding and groups from the new
            // model.
            bindingFlags |= 2L;
        }
        notifyPropertyChanged(11);
        super.requestRebind();
    }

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
            bindingFlags = 4L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object observable, int fieldId) {
        switch (localFieldId) {
            // Slot 0 is the groups list registered in executeBindings.
            case 0: return onItemsChanged(((ObservableList<GroupItem>) observable), fieldId);
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object model) {
        boolean res = true;
        // 11 matches the id reported by notifyPropertyChanged in setListModel.
        if (11 == variableId) {
            setListModel((GroupsViewModel) model);
        }
        else {
            res = false;
        }
        return res;
    }

    @Override
    protected void executeBindings() {
        long dirty = 0;
        synchronized (this) {
            dirty = bindingFlags;
            bindingFlags = 0;
        }

        GroupsViewModel model = this.listModel;
        ItemBinding binding = null;
        ObservableList<GroupItem> items = null;

        // 7 covers all three bits. With no model, binding and items both stay null, and
        // registering null drops the listener on any earlier list.
        if ((dirty & 7L) != 0L) {
            if (model != null) {
                binding = model.itemBinding;
                items = model.groups;
            }
            updateRegistration(0, items);
        }

        if ((dirty & 7L) != 0L) {
            // The trailing nulls leave the library's optional extra arguments unset; any list
            // change rebuilds this call with the current list.
            BindingRecyclerViewAdapters.setAdapter(recyclerView, binding, items, null, null, null, null);
        }
    }

    private boolean onItemsChanged(ObservableList<GroupItem> items, int fieldId) {
        // Only field id 0 counts; other ids return false and leave the flags unchanged.
        boolean res = (fieldId == 0);
        if (res) {
            synchronized (this) {
                bindingFlags |= 1L;
            }
        }
        return res;
    }


    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    private long bindingFlags = -1L;

    private final RelativeLayout container;

    public PlaylistListBinding(DataBindingComponent bindingComponent, View root) {
        // 2 slots: index 0 is the root RelativeLayout and index 1 the RecyclerView.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }

    private PlaylistListBinding(DataBindingComponent bindingComponent, View root, Object[] boundViewTags) {
        // localFieldCount 1 reserves the single slot for the groups list.
        super(bindingComponent, root, 1
                , (RecyclerView) boundViewTags[1]
        );
        this.recyclerView.setTag(null);
        this.container = (RelativeLayout) boundViewTags[0];
        this.container.setTag(null);

        setRootTag(root);
        // Sets bit 4, so the first pass attaches the adapter even before any model is set.
        invalidateAll();
    }


}
