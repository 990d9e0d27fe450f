/*
 * Binding for a menu row of three clickable labels that pass taps on to a MenuViewModel. The
 * constructor wraps each label's click in a PositionClickListener that reports a fixed position
 * back to onItemClick. onItemClick maps positions 1, 2 and 3 to the settings, about and
 * send-letter actions. The listeners are attached only during the full invalidation, and they read
 * the current menu at click time, so setMenuItem only has to swap the reference.
 */
package tv.branerex.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import tv.branerex.click.PositionClickListener;
import tv.branerex.menu.MenuViewModel;

public class MenuItemBinding extends BaseMenuItemBinding implements PositionClickListener.Callback  {

    /**
     * Does nothing when no menu has been set, or when the position is not 1, 2 or 3.
     */
    @Override
    public final void onItemClick(int position, View v) {
        boolean menuItemLocal = false;
        switch(position) {
            case 1:
                menuItemLocal = (menu != null);
                if (menuItemLocal) {
                    menu.openSettings();
                }
                break;
            case 2:
                menuItemLocal = (menu != null);
                if (menuItemLocal) {
                    menu.openAbout();
                }
                break;
            case 3:
                menuItemLocal = (menu != null);
                if (menuItemLocal) {
                    menu.openSendLetter();
                }
                break;
        }
    }

    @Override
    public void setMenuItem(MenuViewModel menuItem_) {
        this.menu = menuItem_;
        synchronized(this) {
            bindingFlags |= 1L;
        }
        // 11 is the same variable id that setVariable accepts for the menu.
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
            // Bit 2 is the only bit executeBindings acts on, so the listeners are attached only
            // after this call.
            bindingFlags = 2L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object observable, int fieldId) {
        // The constructor passes localFieldCount 0, so no observable is registered and there is
        // nothing to react to.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object menuItem_) {
        boolean res = true;
        if (11 == variableId) {
            setMenuItem((MenuViewModel) menuItem_);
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
        // The wiring crosses over: labelOne gets position 2 (about), labelTwo gets position 3
        // (send letter) and labelThree gets position 1 (settings).
        if ((dirty & 2L) != 0L) {
            this.labelOne.setOnClickListener(this.clickListenerTwo);
            this.labelTwo.setOnClickListener(this.clickListenerThree);
            this.labelThree.setOnClickListener(this.clickListenerOne);
        }
    }


    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    private long bindingFlags = -1L;

    private final LinearLayout container;
    private final View.OnClickListener clickListenerTwo; // two
    private final View.OnClickListener clickListenerThree; // three
    private final View.OnClickListener clickListenerOne; // one

    public MenuItemBinding(DataBindingComponent bindingComponent, View root) {
        // 4 slots: index 0 holds the root LinearLayout and indexes 1 to 3 hold the three labels.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }



    private MenuItemBinding(DataBindingComponent bindingComponent, View root, Object[] boundViewTags) {
        // labelOne comes from slot 2, labelTwo from slot 3 and labelThree from slot 1, which sets
        // up the position pairing seen in executeBindings.
        super(bindingComponent, root, 0
                , (TextView) boundViewTags[2], (TextView) boundViewTags[3], (TextView) boundViewTags[1]);
        this.labelOne.setTag(null);
        this.container = (LinearLayout) boundViewTags[0];
        this.container.setTag(null);
        this.labelTwo.setTag(null);
        this.labelThree.setTag(null);

        setRootTag(root);

        // listeners
        this.clickListenerTwo = new PositionClickListener(this, 2);
        this.clickListenerThree = new PositionClickListener(this, 3);
        this.clickListenerOne= new PositionClickListener(this, 1);

        // Must come after the listeners are created, because the rebind it requests attaches them.
        invalidateAll();
    }


}
