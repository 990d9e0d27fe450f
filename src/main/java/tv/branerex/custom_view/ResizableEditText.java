/*
 * An EditText whose text size follows the app-wide text percentage in InterfaceSize. It records
 * its layout size in pixels as a base. Every setTextSize call applies base × percentage / 100,
 * whatever size it is passed. While attached, it listens for textSize changes; it removes the
 * callback on detach so the shared InterfaceSize no longer holds the view.
 */
package tv.branerex.custom_view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.databinding.Observable;

import tv.branerex.BranerexApp;
import tv.branerex.InterfaceSize;

public class ResizableEditText extends AppCompatEditText {

    private float baseTextSize = -1;
    private int textSizeUnit = TypedValue.COMPLEX_UNIT_PX;
    private InterfaceSize settings;

    public ResizableEditText(Context context) {
        super(context);
        initSize();
    }

    public ResizableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSize();
    }

    public ResizableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSize();
    }

    private void initSize() {
        settings = BranerexApp.instance.getInterfaceSize();
        // getTextSize returns pixels, so the base is kept in px. With a base of 30 and a text size
        // of 120, the view shows 36 px.
        baseTextSize = getTextSize();
        textSizeUnit = TypedValue.COMPLEX_UNIT_PX;
        setTextSize(TypedValue.COMPLEX_UNIT_PX, baseTextSize);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reapplies the scale on attach because the percentage may have changed while the view was
        // detached and not listening.
        setTextSize(textSizeUnit, baseTextSize);
        settings.textSize.addOnPropertyChangedCallback(textSizeListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        settings.textSize.removeOnPropertyChangedCallback(textSizeListener);
    }

    @Override
    public void setTextSize(int unit, float size) {
        // The size argument is ignored; the result always derives from baseTextSize, so repeated
        // calls never compound the scale.
        float realSize = baseTextSize * (settings.textSize.get() / 100f);
        super.setTextSize(unit, realSize);
    }

    private Observable.OnPropertyChangedCallback textSizeListener = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            setTextSize(textSizeUnit, baseTextSize);
        }
    };
}
