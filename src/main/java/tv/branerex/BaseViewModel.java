/*
 * Base view model whose four lifecycle hooks do nothing until a subclass overrides them;
 * BaseFragment and BaseViewModelActivity call them.
 */
package tv.branerex;

import androidx.lifecycle.ViewModel;

public class BaseViewModel extends ViewModel {
    public BaseViewModel() {
    }

    public void onPaused() {
    }

    public void onStarted() {
    }

    public void onStopped() {
    }

    public void onResumed() {
    }
}
