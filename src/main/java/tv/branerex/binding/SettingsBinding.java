/*
 * Holds typed references to the views of a settings screen and binds no data. It keeps the content
 * and config layouts, the plus and minus buttons and text inputs for text size and menu size, the
 * player choice radio buttons and the video-after-stop group. All of these are public final, so
 * code outside the binding can reach them directly.
 */
package tv.branerex.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class SettingsBinding extends ViewDataBinding {

    public final FrameLayout configLayout;
    public final LinearLayout contentLayout;
    public final ImageView menuSizeMinusButton;
    public final ImageView menuSizePlusButton;
    public final EditText menuSizeInput;
    public final RadioButton pictureInPictureRadio;
    public final RadioButton exoPlayerRadio;
    public final RadioButton openMaxPlayerRadio;
    public final RadioButton standardPlayerRadio;
    public final ImageView textSizeAddButton;
    public final ImageView textSizeMinusButton;
    public final EditText textSizeInput;
    public final RadioGroup videoAfterStopGroup;

    /**
     * The constructor receives every view of the layout, labels and scroll view included, and
     * stores as fields only the thirteen listed above.
     */
    protected SettingsBinding(Object bindingComponent, View root, int localFieldCount, FrameLayout configLayout,
                              LinearLayout contentLayout, ImageView imageView9, TextView labelMenuSize, TextView labelTextSize,
                              ImageView menuSizeMinusButton, ImageView menuSizePlusButton, EditText menuSizeInput,
                              RadioButton playAudioRadio, RadioButton pictureInPictureRadio, ScrollView scrollView,
                              RadioButton exoPlayerRadio, RadioButton openMaxPlayerRadio, RadioButton standardPlayerRadio,
                              RadioButton stopPlayingRadio, ImageView textSizeAddButton, ImageView textSizeMinusButton,
                              EditText textSizeInput, TextView textView11, TextView textView14, TextView textView3,
                              RadioGroup videoAfterStopGroup
    ) {
        // The subclass passes a localFieldCount of 0, since this screen observes nothing.
        super(bindingComponent, root, localFieldCount);
        this.configLayout = configLayout;
        this.contentLayout = contentLayout;
        this.menuSizeMinusButton = menuSizeMinusButton;
        this.menuSizePlusButton = menuSizePlusButton;
        this.menuSizeInput = menuSizeInput;
        this.pictureInPictureRadio = pictureInPictureRadio;
        this.exoPlayerRadio = exoPlayerRadio;
        this.openMaxPlayerRadio = openMaxPlayerRadio;
        this.standardPlayerRadio = standardPlayerRadio;
        this.textSizeAddButton = textSizeAddButton;
        this.textSizeMinusButton = textSizeMinusButton;
        this.textSizeInput = textSizeInput;
        this.videoAfterStopGroup = videoAfterStopGroup;
    }

}
