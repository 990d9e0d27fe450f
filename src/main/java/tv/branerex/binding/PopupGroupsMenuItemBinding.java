package tv.branerex.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import tv.branerex.click.PositionClickListener;
import tv.branerex.groupmenu.GroupItem;
import tv.branerex.groupmenu.GroupsViewModel;
import tv.branerex.utils.ImageUtils;

/**
 * One row of the groups popup: the group's icon and title, marked while selected. A click hands
 * the row's GroupItem to GroupsViewModel.onGroupClicked. The mDirtyFlags bits are 0x1 title, 0x2
 * subtitle (the icon), 0x4 selected, 0x8 item, 0x10 vm and 0x20 full invalidate.
 */
public class PopupGroupsMenuItemBinding extends ViewDataBinding implements PositionClickListener.Callback {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    public final ImageView iconImage;
    @NonNull
    public final TextView titleText;
    // variables
    @Nullable
    private GroupItem item;
    @Nullable
    private GroupsViewModel vm;
    // listeners
    private final View.OnClickListener clickListener;

    /**
     * Starts with every bit set, so bindings count as pending until invalidateAll replaces the
     * value.
     */
    private long mDirtyFlags = -1L;

    public PopupGroupsMenuItemBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private PopupGroupsMenuItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 3 local fields match onFieldChange cases 0 to 2: title, subtitle and selected.
        super(bindingComponent, root, 3);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.iconImage = (ImageView) bindings[1];
        this.iconImage.setTag(null);
        this.titleText = (TextView) bindings[2];
        this.titleText.setTag(null);
        setRootTag(root);
        // Built before the first bind, which attaches it to the row.
        this.clickListener = new PositionClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Variable ids 6 (item) and 11 (vm) are accepted, as GroupsViewModel's itemBinding sets
        // them. Any other id returns false.
        if (6 == variableId) {
            setItem((GroupItem) variable);
        }
        else if (11 == variableId) {
            setVm((GroupsViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setItem(@Nullable GroupItem Item) {
        this.item = Item;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    /**
     * The view model is read only when the row is clicked, so no view depends on the 0x10 bit.
     */
    public void setVm(@Nullable GroupsViewModel Vm) {
        this.vm = Vm;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(11);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeItemTitle((ObservableField<String>) object, fieldId);
            case 1 :
                return onChangeItemSubtitle((ObservableField<String>) object, fieldId);
            case 2 :
                return onChangeItemSelected((ObservableBoolean) object, fieldId);
        }
        return false;
    }
    private boolean onChangeItemTitle(ObservableField<String> ItemTitle, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeItemSubtitle(ObservableField<String> ItemSubtitle, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeItemSelected(ObservableBoolean ItemSelected, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        GroupItem item = this.item;
        String itemTitleGet = null;
        String itemSubtitleGet = null;
        boolean itemSelectedGet = false;

        // Each mask is the field's own bit with 0x8 (new item) and 0x20 (full invalidate).
        if ((dirtyFlags & 0x2fL) != 0) {
            if ((dirtyFlags & 0x29L) != 0) {
                // read item.title
                ObservableField<String> itemTitle = item != null ? item.title : null;
                updateRegistration(0, itemTitle);

                if (itemTitle != null) {
                    itemTitleGet = itemTitle.get();
                }
            }
            if ((dirtyFlags & 0x2aL) != 0) {
                // read item.subtitle, the group's icon
                ObservableField<String> itemSubtitle = item != null ? item.subtitle : null;
                updateRegistration(1, itemSubtitle);

                if (itemSubtitle != null) {
                    itemSubtitleGet = itemSubtitle.get();
                }
            }
            if ((dirtyFlags & 0x2cL) != 0) {
                // read item.selected
                ObservableBoolean itemSelected = item != null ? item.selected : null;
                updateRegistration(2, itemSelected);

                if (itemSelected != null) {
                    itemSelectedGet = itemSelected.get();
                }
            }
        }
        // The click listener is attached only on a full rebind; it reads item and vm when clicked.
        if ((dirtyFlags & 0x20L) != 0) {
            this.rootLayout.setOnClickListener(this.clickListener);
        }
        if ((dirtyFlags & 0x29L) != 0) {
            TextViewBindingAdapter.setText(this.titleText, itemTitleGet);
        }
        if ((dirtyFlags & 0x2aL) != 0) {
            ImageUtils.loadImage(this.iconImage, itemSubtitleGet);
        }
        if ((dirtyFlags & 0x2cL) != 0) {
            ImageUtils.tintIcon(this.iconImage, itemSelectedGet);
            this.rootLayout.setSelected(itemSelectedGet);
        }
    }

    @Override
    public final void onItemClick(int position, View callbackArg_0) {
        // A click before the view model is set does nothing.
        GroupItem item = this.item;
        GroupsViewModel vm = this.vm;
        if (vm != null) {
            vm.onGroupClicked(item);
        }
    }
}
