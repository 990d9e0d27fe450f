/*
 * Builds the settings screen binding by locating its views through an id-to-slot table and passing
 * them, cast to their types, to the base constructor. The screen binds no variables and observes
 * nothing, so a binding pass only clears the pending flag, and the binding's work is done once the
 * views are found.
 */
package tv.branerex.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import tv.branerex.R;

public class SettingsBindingImpl extends SettingsBinding {

    private static final ViewDataBinding.IncludedLayouts INCLUDES = null;

    /**
     * Each entry maps a view id in the layout to its slot in the array mapBindings fills. Slot 0
     * is left for the root, which is found by its tag.
     */
    private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();

    static {
        VIEWS_WITH_IDS.put(R.id.textView3, 1);
        VIEWS_WITH_IDS.put(R.id.config_close_button, 2);
        VIEWS_WITH_IDS.put(R.id.imageView9, 3);
        VIEWS_WITH_IDS.put(R.id.scrollView, 4);
        VIEWS_WITH_IDS.put(R.id.labelTextSize, 5);
        VIEWS_WITH_IDS.put(R.id.textSizeMinus, 6);
        VIEWS_WITH_IDS.put(R.id.textSizeText, 7);
        VIEWS_WITH_IDS.put(R.id.textSizeAdd, 8);
        VIEWS_WITH_IDS.put(R.id.labelMenuSize, 9);
        VIEWS_WITH_IDS.put(R.id.menuSizeMinus, 10);
        VIEWS_WITH_IDS.put(R.id.menuSizeText, 11);
        VIEWS_WITH_IDS.put(R.id.menuSizePlus, 12);
        VIEWS_WITH_IDS.put(R.id.textView11, 13);
        VIEWS_WITH_IDS.put(R.id.settings_open_max_player, 14);
        VIEWS_WITH_IDS.put(R.id.settings_standart_player, 15);
        VIEWS_WITH_IDS.put(R.id.setting_exoPlayer, 16);
        VIEWS_WITH_IDS.put(R.id.textView14, 17);
        VIEWS_WITH_IDS.put(R.id.video_after_stop_setting, 18);
        VIEWS_WITH_IDS.put(R.id.stop_playing, 19);
        VIEWS_WITH_IDS.put(R.id.play_audio, 20);
        VIEWS_WITH_IDS.put(R.id.play_picture_in_picture, 21);
    }

    public SettingsBindingImpl(DataBindingComponent bindingComponent, View root) {
        // The 22 slots cover the root plus the 21 ids in VIEWS_WITH_IDS.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 22, INCLUDES, VIEWS_WITH_IDS));
    }

    /**
     * Slots go to constructor parameters by view, not in order: slot 0 becomes contentLayout, 11
     * menuSizeInput, 7 textSizeInput and 18 videoAfterStopGroup.
     */
    private SettingsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (FrameLayout) bindings[2], (LinearLayout) bindings[0], (ImageView) bindings[3]
                , (TextView) bindings[9], (TextView) bindings[5], (ImageView) bindings[10]
                , (ImageView) bindings[12], (EditText) bindings[11], (RadioButton) bindings[20]
                , (RadioButton) bindings[21], (ScrollView) bindings[4], (RadioButton) bindings[16]
                , (RadioButton) bindings[14], (RadioButton) bindings[15], (RadioButton) bindings[19]
                , (ImageView) bindings[8], (ImageView) bindings[6], (EditText) bindings[7]
                , (TextView) bindings[13], (TextView) bindings[17], (TextView) bindings[1]
                , (RadioGroup) bindings[18]
        );
        // Only the root carries a binding tag to clear; the other views were found by id.
        this.contentLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Setting 0x1 makes hasPendingBindings return true until the next pass clears it.
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Clearing the flag under the lock is the whole pass; no view is touched.
        synchronized (this) {
            this.dirtyFlags = 0;
        }
    }
    // dirty flag
    private long dirtyFlags = -1L;
}
