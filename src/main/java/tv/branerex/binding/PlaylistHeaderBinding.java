/*
 * Binding for a playlist header overlay. It shows a program title, a channel logo and a channel
 * name, and it toggles the root's visibility, all read from observable fields of an
 * InfoOverlayViewModel. Each observable has its own local slot: 0 for visible, 1 for logo, 2 for
 * channel name and 3 for program title. A change in one sets the matching dirty bit 1, 2, 4 or 8,
 * while setHeader sets bit 16 and invalidateAll sets bit 32. executeBindings takes and clears the
 * bits, re-registers and reads only the observables whose masks match, then pushes each value to
 * its view.
 */
package tv.branerex.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import tv.branerex.R;
import tv.branerex.custom_view.ResizebleTextView;
import tv.branerex.playlist_page.viewmodel.InfoOverlayViewModel;
import tv.branerex.utils.ImageUtils;

public class PlaylistHeaderBinding extends BasePlaylistHeaderBinding  {


    @Override
    public void setHeader(InfoOverlayViewModel head) {
        this.header = head;
        synchronized(this) {
            // Bit 16 is in every field mask (49, 50, 52, 56), so a new header rereads and rebinds
            // all four values.
            bindingFlags |= 16L;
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
            // Bit 32 is also in every mask and forces a full rebind; the assignment replaces any
            // bits already pending instead of adding to them.
            bindingFlags = 32L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object observable, int fieldId) {
        switch (localFieldId) {
            // These slot numbers must match the updateRegistration calls in executeBindings.
            case 0: return onVisibleChanged(((ObservableBoolean) observable), fieldId);
            case 1: return onIconChanged(((ObservableField<String>) observable), fieldId);
            case 2: return onSubtitleChanged(((ObservableField<String>) observable), fieldId);
            case 3: return onTitleChanged(((ObservableField<String>) observable), fieldId);
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object header) {
        boolean res = true;
        if (11 == variableId) {
            setHeader((InfoOverlayViewModel) header);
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

        boolean visible = false; // -- visible;
        String logo = null; // -- icon;
        String channel = null; // -- subtitle;
        String program = null; // -- title;

        InfoOverlayViewModel viewModel = this.header;

        // 63 is the union of all six bits. Each inner mask is 48 plus one field bit; for example,
        // visibility uses 49 = 32 + 16 + 1.
        if ((dirty & 63L) != 0L) {
            // visible
            if ((dirty & 49L) != 0L) {
                ObservableBoolean notify = null;
                if (viewModel != null) {
                    notify = viewModel.overlayVisible;
                }
                // Registering again on each pass moves the listener to the current header's field,
                // or drops it when the header or field is null.
                updateRegistration(0, notify);
                if (notify != null) {
                    // With no header, visible stays false, and that false is what setVisible
                    // receives.
                    visible = notify.get(); // visible
                }
            }
            // icon
            if ((dirty & 50L) != 0L) {
                ObservableField<String> notify = null;
                if (viewModel != null) {
                    notify = viewModel.channelLogo;
                }
                updateRegistration(1, notify);
                if (notify != null) {
                    logo = notify.get(); // icon
                }
            }
            // Mask 52 is 48 plus bit 4: the channel name, which is shown in the subtitle view.
            if ((dirty & 52L) != 0L) {
                ObservableField<String> notify = null;
                if (viewModel != null) {
                    notify = viewModel.channelName;
                }
                updateRegistration(2, notify);
                if (notify != null) {
                    channel = notify.get(); // subtitle
                }
            }
            // title
            if ((dirty & 56L) != 0L) {
                ObservableField<String> notify = null;
                if (viewModel != null) {
                    notify = viewModel.programTitle;
                }
                updateRegistration(3, notify);
                if (notify != null) {
                    program = notify.get(); // title
                }
            }
        }

        // textview & text
        if ((dirty & 56L) != 0L) {
            TextViewBindingAdapter.setText(this.title, program);
        }
        // image & text
        if ((dirty & 50L) != 0L) {
            // A null logo is handed to loadImage unchanged.
            ImageUtils.loadImage(this.icon, logo);
        }
        if ((dirty & 49L) != 0L) {
            // container is the root layout, so this applies to the whole header.
            ImageUtils.setVisible(container, visible);
        }
        if ((dirty & 52L) != 0L) {
            TextViewBindingAdapter.setText(this.subtitle, channel);
        }
    }

    /**
     * Only field id 0, the id used for a whole-value change, sets the title bit 8; any other id is
     * ignored. The three handlers below follow the same pattern with bits 4, 2 and 1.
     */
    private boolean onTitleChanged(ObservableField parent, int localId) {
        switch (localId) {
            case 0: {
                synchronized (this) {
                    bindingFlags |= 8L;
                }
                return true;
            }
        }
        return false;
    }

    private boolean onSubtitleChanged(ObservableField parent, int localId) {
        switch (localId) {
            case 0: {
                synchronized (this) {
                    bindingFlags |= 4L;
                }
                return true;
            }
        }
        return false;
    }

    private boolean onIconChanged(ObservableField parent, int localId) {
        switch (localId) {
            case 0: {
                synchronized (this) {
                    bindingFlags |= 2L;
                }
                return true;
            }
        }
        return false;
    }

    private boolean onVisibleChanged(ObservableBoolean parent, int localId) {
        switch (localId) {
            case 0: {
                synchronized (this) {
                    bindingFlags |= 1L;
                }
                return true;
            }
        }
        return false;
    }

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // R.id.head has no binding expression, so it takes slot 4, after the four bound views.
        sViewsWithIds.put(R.id.head, 4);
    }

    private long bindingFlags = -1L;

    private final RelativeLayout container;

    public PlaylistHeaderBinding(DataBindingComponent bindingComponent, View root) {
        // 5 slots: 0 is the root container, 1 the icon, 2 the subtitle, 3 the title and 4 head.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private PlaylistHeaderBinding(DataBindingComponent bindingComponent, View root, Object[] boundViewTags) {
        // localFieldCount 4 reserves one slot for each observable field.
        super(bindingComponent, root, 4
                , (ResizebleTextView) boundViewTags[3]
                , (RelativeLayout) boundViewTags[4] // head from ViewsWithId
                , (ImageView) boundViewTags[1]
                , (ResizebleTextView) boundViewTags[2]
                );
        this.title.setTag(null);
        this.icon.setTag(null);
        this.container = (RelativeLayout) boundViewTags[0];
        this.container.setTag(null);
        this.subtitle.setTag(null);

        setRootTag(root);
        // Sets bit 32, so the first pass binds every view.
        invalidateAll();
    }
}
