/*
 * Holds the app-wide menu width and text scale as observable values, loaded from and saved to the
 * "interface_size" preferences. Both are persisted as percentages that default to 100. textSize
 * holds the percentage itself, while menuSize holds the percentage scaled against the menu_width
 * dimension. A change to menuSize is forwarded to a single registered listener.
 */
package tv.branerex;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import androidx.databinding.BaseObservable;
import androidx.databinding.Observable;
import androidx.databinding.ObservableInt;

import tv.branerex.utils.DimensionUtils;

public class InterfaceSize extends BaseObservable {
    public final ObservableInt menuSize = new ObservableInt();
    public final ObservableInt textSize = new ObservableInt();

    public interface OnMenuSizeChangeListener {
        void onMenuSizeChanged(int size);
    }

    private Resources resources;
    private SharedPreferences preferences;

    private OnMenuSizeChangeListener listener;

    public InterfaceSize(Context context) {
        this.resources = context.getResources();
        preferences = context.getSharedPreferences("interface_size", Context.MODE_PRIVATE);
        // Sizes are loaded before the callback is added, so restoring saved values does not reach
        // the listener, which is still null here.
        loadSizes();

        menuSize.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                if (listener != null)
                    listener.onMenuSizeChanged(menuSize.get());
            }
        });
    }

    private void loadSizes() {
        int menuSize = preferences.getInt("menu_size", 100);
        int textSize = preferences.getInt("text_size", 100);
        setMenuSize(menuSize);
        setTextSize(textSize);
    }

    private void saveMenuSize(int menuSize) {
        preferences.edit().putInt("menu_size", menuSize).apply();
    }

    private void saveTextSize(int textSize) {
        preferences.edit().putInt("text_size", textSize).apply();
        // Setting the observable after saving notifies registered text-size callbacks, such as the
        // resizable text views, so they rescale.
        this.textSize.set(textSize);
    }

    public void setListener(OnMenuSizeChangeListener listener) {
        this.listener = listener;
    }

    public void setMenuSize(int menuSize) {
        // This is one percent of the base menu width, so 120 yields 1.2 times the base, truncated
        // to an int. The percentage, not the width, is persisted.
        float oneProcent = DimensionUtils.dp(resources, resources.getDimension(R.dimen.menu_width) / resources.getDisplayMetrics().density) / 100f;
        this.menuSize.set((int) (menuSize * oneProcent));
        saveMenuSize(menuSize);
    }

    public void setTextSize(int textSize) {
        saveTextSize(textSize);
    }

    public int getMenuSize() {
        float oneProcent = DimensionUtils.dp(resources, resources.getDimension(R.dimen.menu_width) / resources.getDisplayMetrics().density) / 100f;
        // Reverses setMenuSize by dividing the stored width by one percent, and rounding absorbs
        // the truncation from the int cast there.
        return Math.round(menuSize.get() / oneProcent);
    }
}
