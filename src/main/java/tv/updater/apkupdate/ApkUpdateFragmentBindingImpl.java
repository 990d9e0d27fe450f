/*
 * Binds the update screen to an UpdateViewModel. One long, mDirtyFlags, records what needs
 * refreshing: bits 0x1 to 0x80 each mark one of eight LiveData fields as changed, 0x100 marks a
 * new view model and 0x200 a full refresh. setViewModel and LiveData change callbacks set bits and
 * ask for a rebind; executeBindings then takes and clears the flags under a lock, re-reads only
 * the affected LiveData, re-registers observers on them and pushes text, progress and visibility
 * onto the views. The four buttons report clicks through PositionClickListener to onItemClick,
 * which picks a view model action by position.
 */
package tv.updater.apkupdate;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import tv.branerex.utils.ImageUtils;
import tv.updater.BindingIds;
import tv.updater.R;
import tv.updater.click.PositionClickListener;
import tv.updater.apkupdate2.UpdateViewModel;

/**
 * Acts as its own click handler so each PositionClickListener can pass its position back to
 * onItemClick.
 */
public class ApkUpdateFragmentBindingImpl extends ApkUpdateFragmentBinding implements PositionClickListener.ItemClickHandler {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        // linearLayout and logo are found by id and placed in slots 8 and 9 of the 10-slot array
        // that mapBindings fills; slots 0 to 7 hold the bound views.
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.linearLayout, 8);
        sViewsWithIds.put(R.id.logo, 9);
    }

    // view listeners
    private final View.OnClickListener clickCallback4;
    private final View.OnClickListener clickCallback2;
    private final View.OnClickListener clickCallback3;
    private final View.OnClickListener clickCallback1;
    // state
    private long mDirtyFlags = -1L;

    public ApkUpdateFragmentBindingImpl(DataBindingComponent bindingComponent, View root) {
        // mapBindings returns the found views by slot, and the private constructor casts each slot
        // to its field, so slot numbers here and in the cast list must match.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }

    private ApkUpdateFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 8 is the number of LiveData slots later used with updateLiveDataRegistration, ids 0 to 7
        // in onFieldChange; note firstButton comes from slot 5 and fourthButton from slot 4.
        super(bindingComponent, root, 8
                , (Button) bindings[5]
                , (Button) bindings[6]
                , (Button) bindings[7]
                , (Button) bindings[4]
                , (LinearLayout) bindings[8]
                , (ImageView) bindings[9]
                , (TextView) bindings[2]
                , (ProgressBar) bindings[3]
                , (TextView) bindings[1]
                , (ConstraintLayout) bindings[0]
        );
        // The tags used to locate the views are cleared once each view is held in a field.
        this.firstButton.setTag(null);
        this.secondButton.setTag(null);
        this.thirdButton.setTag(null);
        this.fourthButton.setTag(null);
        this.statusText.setTag(null);
        this.progressBar.setTag(null);
        this.titleText.setTag(null);
        this.rootLayout.setTag(null);
        setRootTag(root);
        // listeners
        clickCallback4 = new PositionClickListener(this, 4);
        // Each listener carries a fixed position from 1 to 4, which onItemClick turns into a view
        // model action.
        clickCallback2 = new PositionClickListener(this, 2);
        clickCallback3 = new PositionClickListener(this, 3);
        clickCallback1 = new PositionClickListener(this, 1);
        // Leaves only the full-refresh bit set, so the first executeBindings attaches the click
        // listeners and reads every field.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs because 0x200 alone already matches every mask in
            // executeBindings: 0x200 & 0x301 is 0x200, and the same holds for each 0x3xx mask and
            // 0x3ff.
            mDirtyFlags = 0x200L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Only the vm id is accepted; any other id returns false to show the variable was not set
        // here, and a vm value that is not an UpdateViewModel throws ClassCastException.
        if (BindingIds.vm == variableId) {
            setViewModel((UpdateViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(UpdateViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized (this) {
            // Every field mask in executeBindings includes 0x100, so a new model makes all eight
            // LiveData be read again and their observers move to the new model's objects.
            mDirtyFlags |= 0x100L;
        }
        notifyPropertyChanged(BindingIds.vm);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateLiveDataRegistration: 0 text, 1 dialogVisible, 2
        // progress, 3 permissionErrorVisible, 4 title, 5 loadingVisible, 6 updatePromptVisible, 7
        // errorVisible.
        switch (localFieldId) {
            case 0:
                return onChangeVmText((MutableLiveData<String>) object, fieldId);
            case 1:
                return onChangeVmDialogVisible((MutableLiveData<Boolean>) object, fieldId);
            case 2:
                return onChangeVmProgress((MutableLiveData<Integer>) object, fieldId);
            case 3:
                return onChangeVmPermissionErrorVisible((MutableLiveData<Boolean>) object, fieldId);
            case 4:
                return onChangeVmTitle((MutableLiveData<String>) object, fieldId);
            case 5:
                return onChangeVmLoadingVisible((MutableLiveData<Boolean>) object, fieldId);
            case 6:
                return onChangeVmUpdatePromptVisible((MutableLiveData<Boolean>) object, fieldId);
            case 7:
                return onChangeVmErrorVisible((MutableLiveData<Boolean>) object, fieldId);
        }
        // An unknown slot reports no change, so no rebind is requested for it.
        return false;
    }

    private boolean onChangeVmText(MutableLiveData<String> VmText, int fieldId) {
        // Only a whole-value change (_all) counts; the handler sets bit 0x1, which executeBindings
        // tests with mask 0x301 to refresh statusText.
        if (fieldId == BindingIds._all) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeVmDialogVisible(MutableLiveData<Boolean> VmDialogVisible, int fieldId) {
        if (fieldId == BindingIds._all) {
            synchronized (this) {
                // Bit 0x2 is tested with mask 0x302 and drives secondButton's visibility.
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeVmProgress(MutableLiveData<Integer> VmProgress, int fieldId) {
        if (fieldId == BindingIds._all) {
            synchronized (this) {
                // Bit 0x4 is tested with mask 0x304 and updates the progress bar's value.
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeVmPermissionErrorVisible(MutableLiveData<Boolean> VmPermissionErrorVisible, int fieldId) {
        if (fieldId == BindingIds._all) {
            synchronized (this) {
                // Bit 0x8 is tested with mask 0x308 and drives fourthButton's visibility.
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeVmTitle(MutableLiveData<String> VmTitle, int fieldId) {
        if (fieldId == BindingIds._all) {
            synchronized (this) {
                // Bit 0x10 is tested with mask 0x310 and refreshes titleText.
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeVmLoadingVisible(MutableLiveData<Boolean> VmLoadingVisible, int fieldId) {
        if (fieldId == BindingIds._all) {
            synchronized (this) {
                // Bit 0x20 is tested with mask 0x320 and drives the progress bar's visibility,
                // apart from its value bit 0x4.
                mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeVmUpdatePromptVisible(MutableLiveData<Boolean> VmUpdatePromptVisible, int fieldId) {
        if (fieldId == BindingIds._all) {
            synchronized (this) {
                // Bit 0x40 is tested with mask 0x340 and drives firstButton's visibility.
                mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeVmErrorVisible(MutableLiveData<Boolean> VmErrorVisible, int fieldId) {
        if (fieldId == BindingIds._all) {
            synchronized (this) {
                // Bit 0x80 is tested with mask 0x380 and drives thirdButton's visibility.
                mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Copying and clearing happen under one lock, so a change arriving during this pass
            // sets fresh bits for the next pass instead of being wiped.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These defaults apply when the model or a LiveData is null: false for visibility, 0 for
        // progress, null for text.
        boolean androidDatabindingAdaptersViewBindingsSetVisibleVmUpdatePromptVisibleVmUpdatePromptVisible = false;
        boolean androidDatabindingAdaptersViewBindingsSetVisibleVmErrorVisibleVmErrorVisible = false;
        String vmText = null;
        boolean androidDatabindingAdaptersViewBindingsSetVisibleVmLoadingVisibleVmLoadingVisible = false;
        boolean androidDatabindingAdaptersViewBindingsSetVisibleVmDialogVisibleVmDialogVisible = false;
        String vmTitle = null;
        UpdateViewModel vm = mViewModel;
        boolean androidDatabindingAdaptersViewBindingsSetVisibleVmPermissionErrorVisibleVmPermissionErrorVisible = false;
        int androidDatabindingAdaptersViewBindingsSetVisibleVmProgressVmProgress = 0;

        // 0x3ff covers all ten bits; when none is set no LiveData is read and no view below is
        // touched.
        if ((dirtyFlags & 0x3ffL) != 0) {

            // Example: a title change sets only 0x10; 0x10 & 0x301 is 0, so this block is skipped
            // and only the 0x310 block reads a value.
            if (((dirtyFlags & 0x301L) != 0)) {
                // read vm.text
                {
                    LiveData<String> VmText = null;
                    if (vm != null) {
                        // read vm.getText()
                        VmText = vm.getText();
                    }
                    // Called even when VmText is null, so slot 0 always follows whatever LiveData
                    // the current model gives, or none.
                    updateLiveDataRegistration(0, VmText);

                    if (VmText != null) {
                        // read vm.getText().getValue()
                        vmText = VmText.getValue();
                    }
                }
            }
            if (((dirtyFlags & 0x302L) != 0)) {
                Boolean vmDialogVisible = null;
                // read vm.dialogVisible
                {
                    LiveData<Boolean> VmDialogVisible = null;
                    if (vm != null) {
                        // read vm.getDialogVisible()
                        VmDialogVisible = vm.getDialogVisible();
                    }
                    updateLiveDataRegistration(1, VmDialogVisible);

                    if (VmDialogVisible != null) {
                        // read vm.getDialogVisible().getValue()
                        vmDialogVisible = VmDialogVisible.getValue();
                    }
                }

                // read androidx.databinding.ViewDataBinding.safeUnbox(vm.getDialogVisible().getValue())
                androidDatabindingAdaptersViewBindingsSetVisibleVmDialogVisibleVmDialogVisible = ViewDataBinding.safeUnbox(vmDialogVisible);
            }
            if (((dirtyFlags & 0x304L) != 0)) {
                Integer vmProgress = null;
                // read vm.progress
                {
                    LiveData<Integer> VmProgress = null;
                    if (vm != null) {
                        // read vm.getProgress()
                        VmProgress = vm.getProgress();
                    }
                    updateLiveDataRegistration(2, VmProgress);

                    if (VmProgress != null) {
                        // read vm.getProgress().getValue()
                        vmProgress = VmProgress.getValue();
                    }
                }

                // read androidx.databinding.ViewDataBinding.safeUnbox(vm.getProgress().getValue())
                androidDatabindingAdaptersViewBindingsSetVisibleVmProgressVmProgress = ViewDataBinding.safeUnbox(vmProgress);
            }
            if (((dirtyFlags & 0x308L) != 0)) {
                Boolean vmPermissionErrorVisible = null;
                // read vm.permissionErrorVisible
                {
                    LiveData<Boolean> VmPermissionErrorVisible = null;
                    if (vm != null) {
                        // read vm.getPermissionErrorVisible()
                        VmPermissionErrorVisible = vm.getPermissionErrorVisible();
                    }
                    updateLiveDataRegistration(3, VmPermissionErrorVisible);

                    if (VmPermissionErrorVisible != null) {
                        // read vm.getPermissionErrorVisible().getValue()
                        vmPermissionErrorVisible = VmPermissionErrorVisible.getValue();
                    }
                }

                // read androidx.databinding.ViewDataBinding.safeUnbox(vm.getPermissionErrorVisible().getValue())
                androidDatabindingAdaptersViewBindingsSetVisibleVmPermissionErrorVisibleVmPermissionErrorVisible = ViewDataBinding.safeUnbox(vmPermissionErrorVisible);
            }
            if (((dirtyFlags & 0x310L) != 0)) {
                // read vm.title
                {
                    LiveData<String> VmTitle = null;
                    if (vm != null) {
                        // read vm.getTitle()
                        VmTitle = vm.getTitle();
                    }
                    updateLiveDataRegistration(4, VmTitle);

                    if (VmTitle != null) {
                        // read vm.getTitle().getValue()
                        vmTitle = VmTitle.getValue();
                    }
                }
            }
            if (((dirtyFlags & 0x320L) != 0)) {
                Boolean vmLoadingVisible = null;
                // read vm.loadingVisible
                {
                    LiveData<Boolean> VmLoadingVisible = null;
                    if (vm != null) {
                        // read vm.getLoadingVisible()
                        VmLoadingVisible = vm.getLoadingVisible();
                    }
                    updateLiveDataRegistration(5, VmLoadingVisible);

                    if (VmLoadingVisible != null) {
                        // read vm.getLoadingVisible().getValue()
                        vmLoadingVisible = VmLoadingVisible.getValue();
                    }
                }

                // read androidx.databinding.ViewDataBinding.safeUnbox(vm.getLoadingVisible().getValue())
                androidDatabindingAdaptersViewBindingsSetVisibleVmLoadingVisibleVmLoadingVisible = ViewDataBinding.safeUnbox(vmLoadingVisible);
            }
            if (((dirtyFlags & 0x340L) != 0)) {
                Boolean vmUpdatePromptVisible = null;
                // read vm.updatePromptVisible
                {
                    LiveData<Boolean> VmUpdatePromptVisible = null;
                    if (vm != null) {
                        // read vm.getUpdatePromptVisible()
                        VmUpdatePromptVisible = vm.getUpdatePromptVisible();
                    }
                    updateLiveDataRegistration(6, VmUpdatePromptVisible);

                    if (VmUpdatePromptVisible != null) {
                        // read vm.getUpdatePromptVisible().getValue()
                        vmUpdatePromptVisible = VmUpdatePromptVisible.getValue();
                    }
                }

                // read androidx.databinding.ViewDataBinding.safeUnbox(vm.getUpdatePromptVisible().getValue())
                androidDatabindingAdaptersViewBindingsSetVisibleVmUpdatePromptVisibleVmUpdatePromptVisible = ViewDataBinding.safeUnbox(vmUpdatePromptVisible);
            }
            if (((dirtyFlags & 0x380L) != 0)) {
                Boolean vmErrorVisible = null;
                // read vm.errorVisible
                {
                    LiveData<Boolean> VmErrorVisible = null;
                    if (vm != null) {
                        // read vm.getErrorVisible()
                        VmErrorVisible = vm.getErrorVisible();
                    }
                    updateLiveDataRegistration(7, VmErrorVisible);

                    if (VmErrorVisible != null) {
                        // read vm.getErrorVisible().getValue()
                        vmErrorVisible = VmErrorVisible.getValue();
                    }
                }

                // read androidx.databinding.ViewDataBinding.safeUnbox(vm.getErrorVisible().getValue())
                androidDatabindingAdaptersViewBindingsSetVisibleVmErrorVisibleVmErrorVisible = ViewDataBinding.safeUnbox(vmErrorVisible);
            }
        }
        // Listeners are attached only on a full refresh, and positions do not follow button order:
        // firstButton gets 2, secondButton 3, thirdButton 4 and fourthButton 1.
        if ((dirtyFlags & 0x200L) != 0) {
            this.firstButton.setOnClickListener(clickCallback2);
            this.secondButton.setOnClickListener(clickCallback3);
            this.thirdButton.setOnClickListener(clickCallback4);
            this.fourthButton.setOnClickListener(clickCallback1);
        }
        if ((dirtyFlags & 0x340L) != 0) {
            // setVisible uses GONE, so a hidden button takes no layout space.
            ImageUtils.setVisible(this.firstButton, androidDatabindingAdaptersViewBindingsSetVisibleVmUpdatePromptVisibleVmUpdatePromptVisible);
        }
        if ((dirtyFlags & 0x302L) != 0) {
            ImageUtils.setVisible(this.secondButton, androidDatabindingAdaptersViewBindingsSetVisibleVmDialogVisibleVmDialogVisible);
        }
        if ((dirtyFlags & 0x380L) != 0) {
            ImageUtils.setVisible(this.thirdButton, androidDatabindingAdaptersViewBindingsSetVisibleVmErrorVisibleVmErrorVisible);
        }
        if ((dirtyFlags & 0x308L) != 0) {
            ImageUtils.setVisible(this.fourthButton, androidDatabindingAdaptersViewBindingsSetVisibleVmPermissionErrorVisibleVmPermissionErrorVisible);
        }
        if ((dirtyFlags & 0x301L) != 0) {
            TextViewBindingAdapter.setText(this.statusText, vmText);
        }
        if ((dirtyFlags & 0x304L) != 0) {
            // The progress bar gets two separate updates: its value from bit 0x4 here and its
            // visibility from bit 0x20 below.
            this.progressBar.setProgress(androidDatabindingAdaptersViewBindingsSetVisibleVmProgressVmProgress);
        }
        if ((dirtyFlags & 0x320L) != 0) {
            ImageUtils.setVisible(this.progressBar, androidDatabindingAdaptersViewBindingsSetVisibleVmLoadingVisibleVmLoadingVisible);
        }
        if ((dirtyFlags & 0x310L) != 0) {
            TextViewBindingAdapter.setText(this.titleText, vmTitle);
        }
    }

    // callback impls
    @Override
    public final void onItemClick(int position, View callbackArg_0) {
        // localize variables for thread safety
        UpdateViewModel vm = mViewModel;
        // vm != null
        boolean vmJavaLangObjectNull = false;

        // Positions come from the listener each button was given; a position outside 1 to 4 does
        // nothing, and with no model set every click is ignored.
        switch(position) {
            case 1: {

                vmJavaLangObjectNull = (vm) != (null);
                if (vmJavaLangObjectNull) {


                    // Position 1 belongs to fourthButton, the button shown while
                    // permissionErrorVisible is true.
                    vm.openAppSettings();
                }
                break;
            }
            case 2: {

                vmJavaLangObjectNull = (vm) != (null);
                if (vmJavaLangObjectNull) {


                    // Position 2 belongs to firstButton, shown while updatePromptVisible is true.
                    vm.resetAndStop();
                }
                break;
            }
            case 3: {

                vmJavaLangObjectNull = (vm) != (null);
                if (vmJavaLangObjectNull) {


                    // Position 3 belongs to secondButton, shown while dialogVisible is true.
                    vm.requestClose();
                }
                break;
            }
            case 4: {

                vmJavaLangObjectNull = (vm) != (null);
                if (vmJavaLangObjectNull) {


                    // Position 4 belongs to thirdButton, shown while errorVisible is true.
                    vm.reset();
                }
                break;
            }
        }
    }
}
