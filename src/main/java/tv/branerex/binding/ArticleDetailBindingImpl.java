/*
 * Binds an info view model to a detail layout. Its title and body observables fill two text views,
 * its subtitle string goes to an image loader for the icon view, and its visible flag drives the
 * root layout's visibility. Each observable change or setter call sets a bit in a shared dirty
 * mask under the object's lock. requestRebind later leads to executeBindings, which snapshots and
 * clears the mask, re-reads only the fields whose bits are set, re-registers listeners for them
 * and updates the matching views. The constructor's invalidateAll makes the first pass refresh
 * everything.
 */
package tv.branerex.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import tv.branerex.InterfaceSize;
import tv.branerex.R;
import tv.branerex.custom_view.ResizebleTextView;
import tv.branerex.info.InfoViewModel;
import tv.branerex.utils.ImageUtils;

public class ArticleDetailBindingImpl extends PlayerBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.head, 4);
        sViewsWithIds.put(R.id.view, 5);
        sViewsWithIds.put(R.id.name, 6);
        sViewsWithIds.put(R.id.scrollView, 7);
        sViewsWithIds.put(R.id.text, 8);
    }
    // views
    @NonNull
    private final RelativeLayout rootLayout;

    /**
     * Pending-work bits: 0x1 item, 0x2 visible, 0x4 body, 0x8 title, 0x10 subtitle, 0x20 view
     * model replaced, 0x40 full invalidation. Starts as all ones until the constructor's
     * invalidateAll sets it to 0x40.
     */
    private long mDirtyFlags = -1L;
    public ArticleDetailBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the inflated root and returns a nine-element array, which the private
        // constructor casts into typed views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private ArticleDetailBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 5 is the local field count, matching the registration slots 0 to 4 used by
        // updateRegistration and onFieldChange.
        super(bindingComponent, root, 5
            , (ResizebleTextView) bindings[2]
            , (ResizebleTextView) bindings[3]
            , (ConstraintLayout) bindings[4]
            , (ImageView) bindings[1]
            , (ResizebleTextView) bindings[6]
            , (ScrollView) bindings[7]
            , (RelativeLayout) bindings[8]
            , (View) bindings[5]
            );
        // The tags used for mapping are cleared once the views have been captured.
        this.titleText.setTag(null);
        this.subtitleText.setTag(null);
        this.iconView.setTag(null);
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Links the root view back to this binding so the binding can be found again from the
        // view.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        // The lock guards the mask because setters and observable callbacks may arrive on a
        // different thread from the one running executeBindings.
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs. 0x40 is part of every mask executeBindings tests, so
                // the next pass refreshes all four bound values.
                mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateRegistration: 0 item, 1 visible, 2 body, 3
        // title, 4 subtitle. Unknown slots report no change.
        switch (localFieldId) {
            case 0 :
                return onChangeItem((InterfaceSize) object, fieldId);
            case 1 :
                return onChangeViewModelVisible((ObservableBoolean) object, fieldId);
            case 2 :
                return onChangeViewModelBody((ObservableField<String>) object, fieldId);
            case 3 :
                return onChangeViewModelTitle((ObservableField<String>) object, fieldId);
            case 4 :
                return onChangeViewModelSubtitle((ObservableField<String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelSubtitle(ObservableField<String> ViewModelSubtitle, int fieldId) {
        // fieldId 0 means the observable's whole value changed and returns true so a rebind is
        // requested; any other id is ignored.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelBody(ObservableField<String> ViewModelBody, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelVisible(ObservableBoolean ViewModelVisible, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelTitle(ObservableField<String> ViewModelTitle, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeItem(InterfaceSize Item, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 4 selects the interface size and 2 the view model; any other id returns false, so the
        // caller knows the variable does not belong to this binding.
        if (4 == variableId) {
            setInterfaceSize((InterfaceSize) variable);
        }
        else if (2 == variableId) {
            setViewModel((InfoViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable InfoViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            // 0x20 is in every mask executeBindings tests, so a new model re-reads all four fields
            // and moves listener registrations to the new model's observables.
            mDirtyFlags |= 0x20L;
        }
        // Uses the same property id, 2, that setVariable maps to the view model.
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    @Override
    public void setInterfaceSize(@Nullable InterfaceSize InterfaceSize) {
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshotting and clearing under the lock means changes that arrive during the pass
            // set fresh bits and cause another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        InfoViewModel viewModel = this.viewModel;
        boolean viewModelVisibleGet = false;
        String viewModelSubtitle = null;
        String viewModelBody;
        String viewModelTitle;

        // 0x7e covers every bit except 0x1, so a pass caused only by 0x1 reads nothing and updates
        // nothing.
        if ((dirtyFlags & 0x7eL) != 0) {
            // Each sub-mask is a field's own bit plus 0x20 and 0x40. For example, a title change
            // alone gives 0x8, which matches 0x68 but not 0x62, 0x64 or 0x70, so only the title is
            // re-read and set.
            if ((dirtyFlags & 0x62L) != 0) {
                // read viewModel.visible
                ObservableBoolean viewModelVisible = viewModel != null ? viewModel.visible : null;
                // Re-registering slot 1 drops the listener on any previous observable and listens
                // on the current one; a null observable only unregisters.
                updateRegistration(1, viewModelVisible);

                if (viewModelVisible != null) {
                    // read viewModel.visible.get()
                    viewModelVisibleGet = viewModelVisible.get();
                }
            }
            if ((dirtyFlags & 0x64L) != 0) {
                // read viewModel.body
                ObservableField<String> viewModelBody1 = viewModel != null ? viewModel.body : null;
                updateRegistration(2, viewModelBody1);

                // read viewModel.body.get()
                viewModelBody = viewModelBody1 != null ? viewModelBody1.get() : null;
            } else {
                viewModelBody = null;
            }
            if ((dirtyFlags & 0x68L) != 0) {
                // read viewModel.title
                ObservableField<String> viewModelTitle1 = viewModel != null ? viewModel.title : null;
                updateRegistration(3, viewModelTitle1);

                // read viewModel.title.get()
                viewModelTitle = viewModelTitle1 != null ? viewModelTitle1.get() : null;
            } else {
                viewModelTitle = null;
            }
            if ((dirtyFlags & 0x70L) != 0) {
                // read viewModel.subtitle
                ObservableField<String> viewModelSubtitle1 = viewModel != null ? viewModel.subtitle : null;
                updateRegistration(4, viewModelSubtitle1);

                if (viewModelSubtitle1 != null) {
                    // read viewModel.subtitle.get()
                    viewModelSubtitle = viewModelSubtitle1.get();
                }
            }
        } else {
            // The view updates below are all skipped in this case; the nulls only make sure the
            // locals are assigned.
            viewModelSubtitle = null;
            viewModelBody = null;
            viewModelTitle = null;
        }
        // The icon is loaded from the subtitle string; a null model or field passes null to
        // ImageUtils.loadImage.
        if ((dirtyFlags & 0x70L) != 0) {
            ImageUtils.loadImage(this.iconView, viewModelSubtitle);
        }
        if ((dirtyFlags & 0x64L) != 0) {
            // The body text goes into subtitleText and the title into titleText, each null when
            // the model or its field is null.
            TextViewBindingAdapter.setText(this.subtitleText, viewModelBody);
        }
        if ((dirtyFlags & 0x68L) != 0) {
            TextViewBindingAdapter.setText(this.titleText, viewModelTitle);
        }
        if ((dirtyFlags & 0x62L) != 0) {
            // Visibility is false when the model or its visible field is null.
            ImageUtils.setVisible(this.rootLayout, viewModelVisibleGet);
        }
    }
}
