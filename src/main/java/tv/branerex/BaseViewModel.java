package tv.branerex;

import androidx.lifecycle.y;

/**
 * Every hook is a no-op by default. BaseFragment calls all four; BaseViewModelActivity calls
 * onStarted and onStopped.
 */
public class BaseViewModel extends y {
    public BaseViewModel() {
    }

    public void onCreated() {
    }

    public void onStarted() {
    }

    public void onStopped() {
    }

    public void onPaused() {
    }
}
