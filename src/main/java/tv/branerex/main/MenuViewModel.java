/*
 * Holds menu state that is shared with the layout: the search text with a derived hasText flag,
 * the menu's open flag, and a 15 second hide timer that calls the timeout listener. The flag shows
 * or hides nothing by itself; MainActivity sets it next to the panel visibility changes.
 */
package tv.branerex.main;

import android.os.Handler;

import androidx.databinding.Observable;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;

import tv.branerex.BaseViewModel;
import tv.branerex.UserPreferences;

public class MenuViewModel extends BaseViewModel {

    public final ObservableField<String> searchText = new ObservableField<>("");
    public final ObservableBoolean hasText = new ObservableBoolean(false);
    public UserPreferences settings;
    public boolean hasGlobalMessage = false;

    /**
     * Starts true, so the menu counts as open until setMenuVisible(false) is called.
     */
    private boolean menuVisible = true;

    private MenuTimeoutListener timeoutListener;

    private Handler handler = new Handler();


    public MenuViewModel() {
        searchText.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                // Updated on every change, so hasText is true exactly when searchText is
                // non-empty.
                hasText.set(!searchText.get().isEmpty());
            }
        });
    }

    public void clearSearch() {
        searchText.set("");
    }


    public boolean isMenuVisible() {
        return menuVisible;
    }

    public void cancelHideTimer() {
        handler.removeCallbacks(hideRunnable);
    }

    public void restartHideTimer() {
        handler.removeCallbacks(hideRunnable);
        // Removing first keeps a single pending hide. For example, restarts at 0 s and 10 s give
        // one hide at 25 s.
        handler.postDelayed(hideRunnable, 15000);
    }

    public void setTimeoutListener(MenuTimeoutListener timeoutListener) {
        this.timeoutListener = timeoutListener;
    }

    public void setMenuVisible(boolean menuVisible) {
        this.menuVisible = menuVisible;
    }

    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            // With no listener set, the timeout is dropped and the menu state stays as it is.
            if (timeoutListener != null) {
                timeoutListener.onMenuTimeout();
            }
        }
    };

}
